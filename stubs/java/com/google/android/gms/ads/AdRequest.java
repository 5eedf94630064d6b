// Plain stand-in for the mobile ads SDK: every load fills with a plain, empty ad (see stubs/README.md).
package com.google.android.gms.ads;

/** An ad request; it carries nothing. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
