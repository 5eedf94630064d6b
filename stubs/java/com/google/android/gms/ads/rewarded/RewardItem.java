// Plain stand-in for the mobile ads SDK: no ad ever fills (see stubs/README.md).
package com.google.android.gms.ads.rewarded;

/** A granted reward (no instances exist). */
public interface RewardItem {

    int getAmount();

    String getType();
}
