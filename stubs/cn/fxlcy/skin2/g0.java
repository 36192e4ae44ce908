// Stand-in for the maker's skin library, under the obfuscated name DialogLoginPage calls (the skin
// manager): there are no skins to switch, so the current skin is one fixed palette.
package cn.fxlcy.skin2;

public class g0 {
    private static final g0 INSTANCE = new g0();
    private final Palette palette = new Palette();

    /** The current skin's colours: 1 primary, 2 button normal. */
    public static class Palette {
        public int c(int number) {
            return number == 1 ? 0xFFFF6D00 : 0xFFFFAB40;
        }
    }

    public static g0 k() {
        return INSTANCE;
    }

    public Palette j() {
        return palette;
    }
}
