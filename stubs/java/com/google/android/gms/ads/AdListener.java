// Plain stand-in for the mobile ads SDK: no ad ever fills (see stubs/README.md).
package com.google.android.gms.ads;

/** Load events of a banner or native ad; only the failure is ever reported. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
