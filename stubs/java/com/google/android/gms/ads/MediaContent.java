// Plain stand-in for the mobile ads SDK: no ad ever fills (see stubs/README.md).
package com.google.android.gms.ads;

/** Media of a native ad (no instances exist). */
public interface MediaContent {
}
