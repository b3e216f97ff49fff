/*
 * Answers true when any one of several Build fields matches a known emulator pattern.
 */
package com.melredor.sdk.utils;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a device by the build properties the stock emulators report.
 */
public class EmulatorUtils {

    /**
     * The Context is not read; the answer comes only from static Build fields. One match is
     * enough, e.g. HARDWARE ranchu alone gives true, while BRAND and DEVICE count only when both
     * start with generic.
     */
    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.PRODUCT.startsWith("sdk_");
    }
}
