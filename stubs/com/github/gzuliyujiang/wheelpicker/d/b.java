// Stand-in for the AndroidPicker wheel picker (com.github.gzu-liyujiang.AndroidPicker, JitPack only), under the obfuscated names the app calls:
// the date-picked listener (year, month 1-12, day).
package com.github.gzuliyujiang.wheelpicker.d;

public interface b {
    void f0(int year, int month, int day);
}
