// Stand-in for the AndroidPicker wheel picker (com.github.gzu-liyujiang.AndroidPicker, JitPack only), under the obfuscated names the app calls:
// the option-picked listener.
package com.github.gzuliyujiang.wheelpicker.d;

public interface d {
    void D1(int position, Object item);
}
