// Stand-in for the maker's skin library, under the obfuscated name DialogLoginPage calls: the
// drawable of one state of a StateListDrawable, and one layer of a LayerDrawable.
package cn.fxlcy.skin2;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

public class t {
    public static Drawable c(StateListDrawable drawable, int index) {
        return drawable.getStateDrawable(index);
    }

    public static Drawable b(LayerDrawable drawable, int index) {
        return drawable.getDrawable(index);
    }
}
