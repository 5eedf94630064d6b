// Plain stand-in for the mobile ads SDK: no ad ever fills (see stubs/README.md).
package com.google.android.gms.ads;

/** A load failure; every load here reports code 3, "No fill.", domain "com.google.android.gms.ads". */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
