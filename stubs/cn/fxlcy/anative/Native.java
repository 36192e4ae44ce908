// Stands for the maker's native library cn.fxlcy.anative (libanative): fixed placeholder values, nothing decoded.
package cn.fxlcy.anative;

public final class Native {

    /** Key handed to the sign encryption. */
    public static String a() {
        return "placeholder-sign-key";
    }

    /** Value of "s" in the sign. */
    public static String b() {
        return "placeholder-sign-secret";
    }

    /** Key handed to the account encryption. */
    public static String gpk() {
        return "placeholder-account-key";
    }
}
