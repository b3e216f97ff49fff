/*
 * Static helpers that read device, network and package facts, the packaged asset configuration and
 * the channel id. Almost every method catches its own exceptions and returns a neutral value ("",
 * 0 or null) instead, so callers building headers never see a failure. getAssetPropConfig is the
 * one that throws IOException to its caller.
 */
package com.melredor.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Device and package facts for the request headers, and the asset config reader.
 */
public class MLSDKTools {

    public static String getAndroidID(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null id is turned into "", matching the failure result.
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MAC address of wlan0 as aa:bb:cc:dd:ee:ff, or "" when it cannot be read.
     */
    public static String getMac() {
        try {
            // If the interface list cannot be read, the exception is swallowed below and "" is
            // returned. Only the interface named wlan0, in any letter case, is considered.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                // A wlan0 without a readable address ends the search with "" at once.
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two lowercase hex digits, with negative bytes shown as
                    // unsigned: 0x0A gives "0a" and (byte) 0xAB gives "ab". Colons go only between
                    // pairs.
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * "WIFI", "MOBILE" (or the active network's type name), or "" when there is no connection.
     */
    public static String GetNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, reads as no connection.
            if (info == null || !info.isConnected()) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "MOBILE";
            }
            // Any other transport reports the platform's own type name string.
            return info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package without a versionName yields "", as does a failed lookup.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        try {
            return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Failure yields 0, which callers cannot tell apart from a real versionCode of 0.
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isNullOrEmpty(String str) {
        // Only null and zero length count; a string of spaces is not empty here.
        return str == null || str.length() == 0;
    }

    /**
     * The asset as java.util.Properties reads it (ISO-8859-1), key by key.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String assetName) throws IOException {
        Properties properties = new Properties();
        // A missing asset throws here and the exception reaches the caller. The stream is closed
        // in finally whether or not load succeeds.
        InputStream in = context.getAssets().open(assetName);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        Map<String, String> map = new HashMap<String, String>();
        // Copying into a HashMap keeps only string keys and values, with the values untrimmed.
        for (String key : properties.stringPropertyNames()) {
            map.put(key, properties.getProperty(key));
        }
        return map;
    }

    /**
     * The channel id stamped into the installed package (APK) as an entry META-INF/&lt;prefix&gt;&lt;id&gt;,
     * e.g. META-INF/mlchannel_1001 gives "1001"; null when there is none.
     */
    public static String getLogicChannel(Context context, String prefix) {
        if (context == null) {
            return null;
        }
        ZipFile zipFile = null;
        try {
            // The installed APK file itself is opened as a zip so its entry names can be scanned.
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            String start = "META-INF/" + prefix;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // The first entry in zip order that starts with the prefix and has more after it
                // wins; an entry named exactly META-INF/<prefix> is skipped.
                if (name.startsWith(start) && name.length() > start.length()) {
                    return name.substring(start.length());
                }
            }
        } catch (Exception e) {
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached when no entry matches, or when the APK could not be read, since that exception
        // is swallowed.
        return null;
    }
}
