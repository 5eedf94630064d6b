package com.ralbenia.unebpastpapers.utilities;

import android.os.Build;

import java.io.File;

/**
 * Decides from what the device reports whether it is rooted or an emulator. Both checks are
 * heuristics: they look for the common signs only.
 */
public final class RootCheckUtil {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    private RootCheckUtil() {
    }

    /**
     * True when the build is signed with test keys or an su binary exists at one of the usual
     * paths.
     */
    public static boolean isDeviceRooted() {
        return hasTestKeys() || hasSuBinary();
    }

    /**
     * True when the build values match those of the common emulators (Android SDK emulator,
     * Genymotion).
     */
    public static boolean isRunningOnEmulator() {
        String fingerprint = valueOf(Build.FINGERPRINT);
        String model = valueOf(Build.MODEL);
        String manufacturer = valueOf(Build.MANUFACTURER);
        String brand = valueOf(Build.BRAND);
        String device = valueOf(Build.DEVICE);
        String product = valueOf(Build.PRODUCT);
        String hardware = valueOf(Build.HARDWARE);

        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for x86")
                || manufacturer.contains("Genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || product.equals("sdk")
                || product.equals("google_sdk")
                || product.startsWith("sdk_gphone")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu");
    }

    private static boolean hasTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            try {
                if (new File(path).exists()) return true;
            } catch (SecurityException e) {
                // A path that cannot be checked counts as absent.
            }
        }
        return false;
    }

    private static String valueOf(String buildValue) {
        return buildValue != null ? buildValue : "";
    }
}
