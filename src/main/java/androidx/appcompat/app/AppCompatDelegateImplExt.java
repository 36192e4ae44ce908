/*
 * Subclasses AppCompat's AppCompatDelegateImpl to expose its package-private constructor publicly
 * and to tag the delegate with the MoreLayoutInflater marker interface.
 */
package androidx.appcompat.app;

import android.app.Activity;

/**
 * AppCompat's own delegate, made reachable from outside its package (its constructor is
 * package-private) and marked as one a skin can install on.
 */
public class AppCompatDelegateImplExt extends AppCompatDelegateImpl implements MoreLayoutInflater {

    public AppCompatDelegateImplExt(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
    }
}
