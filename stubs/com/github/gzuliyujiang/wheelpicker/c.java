// Stand-in for the AndroidPicker wheel picker (com.github.gzu-liyujiang.AndroidPicker, JitPack only), under the obfuscated names the app calls:
// the option picker (SexPicker): a plain list dialog whose OK reports the chosen position and item.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.d.d;

import java.util.ArrayList;
import java.util.List;

public class c {
    /** Told of each item the user moves to before OK. */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int position, Object item);
    }

    public class OptionWheelLayout {
        public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
            selectedListener = listener;
        }
    }

    public class WheelView {
        /** The item's label. */
        public String r(int position) {
            return String.valueOf(data.get(position));
        }
    }

    private final Activity activity;
    private final TextView titleView;
    private final List<Object> data = new ArrayList<>();
    private int position;
    private d pickedListener;
    private OnOptionSelectedListener selectedListener;

    public c(Activity activity, boolean includeSecrecy) {
        this.activity = activity;
        titleView = new TextView(activity);
    }

    /** Body width in dp (the plain dialog keeps its own). */
    public void A(int widthDp) {
    }

    public void H(d listener) {
        pickedListener = listener;
    }

    public OptionWheelLayout B() {
        return new OptionWheelLayout();
    }

    public WheelView C() {
        return new WheelView();
    }

    public TextView w() {
        return titleView;
    }

    public void E(List<?> items) {
        data.clear();
        data.addAll(items);
    }

    public void F(int defaultPosition) {
        position = defaultPosition;
    }

    public void G(Object defaultValue) {
        position = Math.max(0, data.indexOf(defaultValue));
    }

    public void show() {
        String[] labels = new String[data.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = C().r(i);
        new AlertDialog.Builder(activity)
                .setCustomTitle(titleView)
                .setSingleChoiceItems(labels, position, (di, which) -> {
                    position = which;
                    if (selectedListener != null) selectedListener.onOptionSelected(which, data.get(which));
                })
                .setPositiveButton(android.R.string.ok, (di, which) -> {
                    if (pickedListener != null) pickedListener.D1(position, data.get(position));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
