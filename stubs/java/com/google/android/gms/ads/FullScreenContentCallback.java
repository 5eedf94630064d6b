// Plain stand-in for the mobile ads SDK: no ad ever fills (see stubs/README.md).
package com.google.android.gms.ads;

/** Events of a full-screen ad; show() only ever reports onAdFailedToShowFullScreenContent. */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
