// Plain stand-in for the mobile ads SDK: every load fills with a plain, empty ad (see stubs/README.md).
package com.google.android.gms.ads.rewarded;

/** A granted reward; it carries nothing the app reads. */
public interface RewardItem {
}
