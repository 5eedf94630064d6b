// Plain stand-in for the mobile ads SDK: every load fills with a plain, empty ad (see stubs/README.md).
package com.google.android.gms.ads;

/** Media of a native ad (no instances exist). */
public interface MediaContent {
}
