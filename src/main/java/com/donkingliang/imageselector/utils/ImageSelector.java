/*
 * Collects image-picker options into one RequestConfig and hands that config, together with a
 * request code, to one of two activities. newBuilder creates a Builder whose constructor allocates
 * the config. Each setter writes one field and returns the same builder, so calls can be chained.
 * start records the request code, applies the take-photo override and branches on the crop flag:
 * with crop set it goes to ClipImageActivity, otherwise to ImageSelectorActivity. The Activity and
 * Fragment overloads run the same steps.
 */
package com.donkingliang.imageselector.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.donkingliang.imageselector.ClipImageActivity;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.donkingliang.imageselector.entry.RequestConfig;

public class ImageSelector {
    /**
     * Each call yields a new Builder with its own fresh config, so settings made on one builder
     * never reach another.
     */
    public static ImageSelector.Builder newBuilder() {
        return new ImageSelector.Builder();
    }

    public static class Builder {
        /**
         * The one config this builder owns. Setters and start change it in place, so starting the
         * same builder twice reuses every earlier setting.
         */
        private RequestConfig config;

        /**
         * Private, so builders can only come from newBuilder.
         */
        private Builder() {
            config = new RequestConfig();
        }

        public ImageSelector.Builder setSingle(boolean single) {
            config.e = single;
            return this;
        }

        public ImageSelector.Builder setOnlyTakePhoto(boolean onlyTakePhoto) {
            config.c = onlyTakePhoto;
            return this;
        }

        public ImageSelector.Builder setCrop(boolean crop) {
            config.a = crop;
            return this;
        }

        /**
         * Stored as given, with no range check; zero or negative values are passed on unchanged.
         */
        public ImageSelector.Builder setCropRatio(float ratio) {
            config.h = ratio;
            return this;
        }

        /**
         * Not validated here; a zero or negative count is passed through as is.
         */
        public ImageSelector.Builder setMaxCount(int maxCount) {
            config.f = maxCount;
            return this;
        }

        public ImageSelector.Builder setPreview(boolean preview) {
            config.d = preview;
            return this;
        }

        /**
         * The request code goes both into config and into the launch call, so the launched screen
         * gets it twice.
         */
        public void start(Activity activity, int requestCode) {
            config.i = requestCode;

            // Only taking a photo forces config.b (use camera) to true. So setUseCamera(false) is
            // overridden whenever setOnlyTakePhoto(true) was set, whatever the call order.
            if (config.c) {
                config.b = true;
            }
            // Only the crop flag picks the target; the same config object, with every other
            // setting, goes to whichever activity is chosen.
            if (config.a) {
                ClipImageActivity.f(activity, requestCode, config);
            } else {
                ImageSelectorActivity.b3(activity, requestCode, config);
            }
        }

        public void start(Fragment fragment, int requestCode) {
            // Same steps as the Activity overload; only the launch helpers called differ.
            config.i = requestCode;

            if (config.c) {
                config.b = true;
            }
            if (config.a) {
                ClipImageActivity.g(fragment, requestCode, config);
            } else {
                ImageSelectorActivity.c3(fragment, requestCode, config);
            }
        }

        public ImageSelector.Builder setUseCamera(boolean useCamera) {
            config.b = useCamera;
            return this;
        }
    }
}
