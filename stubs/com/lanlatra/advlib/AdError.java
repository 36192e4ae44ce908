// Stand-in for the maker's ad SDK (it can't be had here): the error a load reports.
package com.lanlatra.advlib;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
