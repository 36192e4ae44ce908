// Stand-in for the AndroidPicker wheel picker (com.github.gzu-liyujiang.AndroidPicker, JitPack only), under the obfuscated names the app calls:
// a date (month 1-12).
package com.github.gzuliyujiang.wheelpicker.e;

public class a_2 {
    public int year;
    public int month;
    public int day;

    public static a_2 g(int year, int month, int day) {
        a_2 date = new a_2();
        date.year = year;
        date.month = month;
        date.day = day;
        return date;
    }
}
