// Stand-in for the maker's skin library: there are no skins to draw, so installing one on a
// screen's inflater leaves inflation as it is.
package cn.fxlcy.skin2;

import androidx.appcompat.app.MoreLayoutInflater;

public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public void install(MoreLayoutInflater inflater) {
    }
}
