// Stand-in for the maker's ad SDK (it can't be had here): an interstitial that never loads; the
// listener hears an error on the main thread.
package com.lanlatra.advlib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public interface Ad {
        void show();
    }

    public interface Listener {
        void onError(AdError error);

        void onLoaded(Ad ad);

        void onClose();
    }

    public void load(Activity activity, String placement, Listener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(new AdError()));
    }
}
