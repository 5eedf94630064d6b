// Plain stand-in for the mobile ads SDK: every load fills with a plain, empty ad (see stubs/README.md).
package com.google.android.gms.ads;

/** An error code with a message (no error arises here). */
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
