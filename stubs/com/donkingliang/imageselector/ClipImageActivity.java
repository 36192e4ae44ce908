// Stand-in for the ImageSelector library (com.donkingliang, JitPack only): the crop page; the stand-in returns the picked image uncropped.
package com.donkingliang.imageselector;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.donkingliang.imageselector.entry.RequestConfig;

public class ClipImageActivity extends ImageSelectorActivity {
    public static void f(Activity activity, int requestCode, RequestConfig config) {
        activity.startActivityForResult(intent(activity, ClipImageActivity.class, config), requestCode);
    }

    public static void g(Fragment fragment, int requestCode, RequestConfig config) {
        fragment.startActivityForResult(intent(fragment.requireContext(), ClipImageActivity.class, config), requestCode);
    }
}
