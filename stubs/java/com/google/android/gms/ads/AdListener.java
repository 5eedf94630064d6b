// Plain stand-in for the mobile ads SDK: every load fills with a plain, empty ad (see stubs/README.md).
package com.google.android.gms.ads;

/** Load events of a banner or native ad; a banner's load always reports onAdLoaded. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
