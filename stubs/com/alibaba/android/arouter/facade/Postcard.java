// Stand-in for ARouter's Postcard: a route's extras, then a start of its Activity (or a new
// instance of its Fragment, with the extras as arguments). A path with no class reports
// "There's no route matched!" and navigates nowhere.
package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

public final class Postcard {

    private final String path;
    private final String className;
    private final Context appContext;
    private final Bundle extras = new Bundle();

    public Postcard(String path, String className, Context appContext) {
        this.path = path;
        this.className = className;
        this.appContext = appContext;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Postcard withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public Postcard withBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public Postcard withParcelable(String key, Parcelable value) {
        extras.putParcelable(key, value);
        return this;
    }

    public Postcard withSerializable(String key, Serializable value) {
        extras.putSerializable(key, value);
        return this;
    }

    public Object navigation() {
        return navigation(null);
    }

    public Object navigation(Context context) {
        Context from = context != null ? context : appContext;
        Object target = resolve(from);
        if (target instanceof Intent) {
            Intent intent = (Intent) target;
            if (!(from instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            from.startActivity(intent);
            return null;
        }
        return target;
    }

    public void navigation(Activity activity, int requestCode) {
        Object target = resolve(activity);
        if (target instanceof Intent) {
            // Always starts for a result, unlike ARouter, which starts the Activity plainly when
            // requestCode is negative.
            activity.startActivityForResult((Intent) target, requestCode);
        }
    }

    public void navigation(Fragment fragment, int requestCode) {
        Object target = resolve(fragment.requireContext());
        if (target instanceof Intent) {
            fragment.startActivityForResult((Intent) target, requestCode);
        }
    }

    /** An Intent for an Activity route, a Fragment instance for a Fragment route, else null. */
    private Object resolve(Context context) {
        Class<?> type = null;
        try {
            if (className != null) {
                type = Class.forName(className);
            }
        } catch (ClassNotFoundException ignored) {
        }
        if (type == null) {
            String group = path.split("/").length > 1 ? path.split("/")[1] : "";
            String message = "There's no route matched!\n Path = [" + path + "]\n Group = [" + group + "]";
            Log.w("ARouter", message);
            if (context != null) {
                // Shown whenever a context is given, unlike ARouter, which shows this toast only
                // in debug mode.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
            return null;
        }
        if (Fragment.class.isAssignableFrom(type)) {
            try {
                Fragment fragment = (Fragment) type.getDeclaredConstructor().newInstance();
                fragment.setArguments(new Bundle(extras));
                return fragment;
            } catch (ReflectiveOperationException e) {
                // Throws on a Fragment class it can't instantiate, unlike ARouter, which logs the
                // error and returns null.
                throw new IllegalStateException(e);
            }
        }
        return new Intent(context, type).putExtras(extras);
    }
}
