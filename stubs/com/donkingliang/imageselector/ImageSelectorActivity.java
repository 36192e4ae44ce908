// Stand-in for the ImageSelector library (com.donkingliang, JitPack only): the picker page. It picks the newest image in this
// machine's public Pictures folder and returns its path as "select_result" (no image: RESULT_CANCELED).
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.donkingliang.imageselector.entry.RequestConfig;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    static Intent intent(android.content.Context context, Class<?> page, RequestConfig config) {
        return new Intent(context, page).putExtra("key_config", config);
    }

    public static void b3(Activity activity, int requestCode, RequestConfig config) {
        activity.startActivityForResult(intent(activity, ImageSelectorActivity.class, config), requestCode);
    }

    public static void c3(Fragment fragment, int requestCode, RequestConfig config) {
        fragment.startActivityForResult(intent(fragment.requireContext(), ImageSelectorActivity.class, config), requestCode);
    }

    /**
     * Unlike the library's picker, which lets the user choose from the device's images, this shows
     * nothing and never reads "key_config", so the count, camera and crop settings go unused.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File newest = null;
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().matches("(?i).*\\.(jpe?g|png|webp)") && (newest == null || f.lastModified() > newest.lastModified())) {
                newest = f;
            }
        }
        if (newest != null) {
            ArrayList<String> result = new ArrayList<>();
            result.add(newest.getAbsolutePath());
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
