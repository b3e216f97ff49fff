/*
 * STAND-IN for the ByteDance Hume channel reader (com.bytedance.hume.readapk), which no package
 * registry serves. It holds only the two calls MLSDK.getHumeSDKChannel makes. It reads the
 * channel from the application meta-data "hume_channel", which packaging can set, and gives null
 * when that is absent. Put the real SDK in place of this stubs/ source root for a release build.
 */
package com.bytedance.hume.readapk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class HumeSDK {
    private static final String VERSION = "stand-in-1.0";
    private static final String CHANNEL_META_DATA = "hume_channel";

    private HumeSDK() {
    }

    public static String getVersion() {
        return VERSION;
    }

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object channel = info.metaData.get(CHANNEL_META_DATA);
            return channel == null ? null : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
