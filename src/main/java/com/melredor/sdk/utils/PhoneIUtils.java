/*
 * Collects device and network identifiers for the SDK: IMEI or MEID per SIM slot, IMSI, the first
 * non-loopback IPv4 address, a default device ID, and an OAID obtained from a class loaded by
 * name. getIMEI picks one of three readers by API level and stores the result, or the marker
 * "None", in the SDK cache so later calls skip the telephony lookup. The OAID methods share the
 * static oaidClass: initMsaId must run first, since getMsaId and setMsaId do nothing while it is
 * null. Most failures are swallowed and turn into null or an empty string.
 */
package com.melredor.sdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melredor.sdk.MLSDK;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PhoneIUtils {
    public static final String LOG_TAG = "PhoneIUtils";
    public static String cachedValue;
    public static PhoneIUtils instance;
    public static Class<?> oaidClass;
    public static boolean oaidInitialized = false;

    @TargetApi(26)
    public static String getIMEIAndroidO(Context context, int slot) {
        try {
            TelephonyManager telephonyManager;
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // When the slot has no IMEI (null or empty), the MEID is read instead; any exception,
            // such as a missing permission, makes the method return null.
            String imei = telephonyManager.getImei(slot);
            if (TextUtils.isEmpty(imei)) {
                Log.e(LOG_TAG, "Meid：" +telephonyManager.getMeid());
                return telephonyManager.getMeid();
            }

            return imei;
        } catch (Exception e) {
            return null;

        }
    }

    /**
     * 获取 IP 地址
     */
    public static String getIPAddress() {
        try {
            // Returns the first IPv4 address that is not loopback, in interface enumeration order;
            // IPv6 addresses are skipped, and an empty string is returned when none exists or the
            // enumeration throws.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (isIPv4) {
                            return sAddr;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }


    /**
     * 初始化移动安全联盟号
     */
    public static void initMsaId(Context context) {
        try {
            if (oaidInitialized) {
                return;
            }
            // Marked before the load, so a failed lookup or invoke is never retried on later
            // calls; oaidClass stays null only when the class itself cannot be found.
            oaidInitialized = true;
            oaidClass = Class.forName("com.melredor.sdk.deviceUtils.OAIDUtils");
            Method m = oaidClass.getDeclaredMethod("initMsaId", Context.class);
            // The target method is static, so the class object passed as receiver is ignored by
            // invoke.
            m.invoke(oaidClass, context);
        }  catch (Exception e) {
            e.printStackTrace();
        }  catch (Throwable e) {

        }
    }

    /**
     * 获取移动安全联盟号
     */
    public static String getMsaId() {
        // Null until initMsaId has found the class, so calls made before it return null without
        // any reflection.
        if (oaidClass == null) {
            return null;
        }
        try {
            Method m = oaidClass.getDeclaredMethod("getMsaId");
            return (String)m.invoke(oaidClass);
        }  catch (Exception e) {
            e.printStackTrace();
        }   catch (Throwable e) {
            
        }
        return null;
    }

    /**
     * 设置移动安全联盟号
     */
    public static void setMsaId(String msaId) {
        if (oaidClass == null) {
            return;
        }
        try {
            Method m = oaidClass.getDeclaredMethod("setMsaId", String.class);
            m.invoke(oaidClass, msaId);
        }  catch (Exception e) {
            e.printStackTrace();
        }   catch (Throwable e) {

        }
    }

    /**
     * 获取系统可显示的默认设备号
     */
    public static String getDefaultId() {
        // Each Build field adds one digit, its length mod 10, so the prefix is always 15
        // characters; for example, a 12-character BOARD adds 2.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

        // Random fallback, so the returned ID differs on every call when no advertising ID is
        // available.
        String serial = UUID.randomUUID().toString().toUpperCase();
        try {
            String adid = MLSDK.getInstance().getAdVertisingID(MLSDK.getInstance().getContext());
            if (adid != null && adid.length() != 0) {
                int len = adid.length();
                // Keeps the last 12 characters, giving a 27-character ID; an ID shorter than 12
                // makes substring throw, and the random UUID is returned instead.
                adid = adid.substring(len - 12, len);
                adid=m_szDevIDShort + adid;
                Log.d(LOG_TAG, adid);
                return adid;
            }

        } catch (Exception e) {
            return serial;
        }
        return serial;
    }

    @TargetApi(23)
    public static String getImeiAndroidM(Context context, int slot) {
        TelephonyManager tm;
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // Both system properties are read through reflection with an empty string as the
            // default.
            String gsm = (String) (get.invoke(c, "ril.gsm.imei", ""));
            String meid = (String) (get.invoke(c, "ril.cdma.meid", ""));
            if (!TextUtils.isEmpty(gsm)) {
                // A comma list holds one IMEI per slot, e.g. "A,B" with slot 1 gives "B"; a single
                // entry is returned for every slot, and a slot beyond the list length throws
                // ArrayIndexOutOfBoundsException, which is not caught here.
                String[] imeis = gsm.split(",");
                if (imeis != null && imeis.length > 0) {
                    if (imeis.length > 1) {
                        return imeis[slot];
                    }
                    return imeis[0];
                }
                // Reached when the property holds only commas, since split drops trailing empty
                // strings and returns an empty array.
                return tm.getDeviceId(slot);
            } else {
                return tm.getDeviceId(slot);
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Reflection failures return an empty string rather than null.
        return "";
    }

    public static String getImeiOrMeid(Context context) {
        String DeviceID = null;
        TelephonyManager telephonyManger = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManger != null) {
            // Single-slot call with no slot argument; returns null when the telephony service is
            // unavailable.
            DeviceID = telephonyManger.getDeviceId();
        }
        return DeviceID;
    }

    public static String getIMEI(Context context, int slot) {
        // Each SIM slot keeps its own cached IMEI; slot 0 uses the key without a number.
        String cacheKey = slot == 0 ? "ImeiCache" : "ImeiCache" + slot;
        // A cached "None" means an earlier lookup found nothing, so the empty result is returned
        // without querying the device again.
        if (!TextUtils.isEmpty(MLSDK.getInstance().getCache(cacheKey))) {
            if (MLSDK.getInstance().getCache(cacheKey).equals("None")) {
                return "";
            }
            return MLSDK.getInstance().getCache(cacheKey);
        }
        String imei = "";
        // Below API 23 only the default identifier is read and slot is ignored; API 23 to 25 use
        // the reflective property reader, and 26 and up use getImei with the MEID fallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            imei = getImeiOrMeid(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            imei = getImeiAndroidM(context, slot);
        } else {
            imei = getIMEIAndroidO(context, slot);
        }
        if (TextUtils.isEmpty(imei)) {
            // Stored as "None" because an empty cache value would read as not cached at all, and
            // every call would query again.
            MLSDK.getInstance().setCache(cacheKey, "None");
            return "";
        } else {
            MLSDK.getInstance().setCache(cacheKey, imei);
        }
        return imei;
    }

    public static String getImsi(Context context) {
        String Imsi = null;
        TelephonyManager telephonyManger = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManger != null) {
            // Returns null when the telephony service is unavailable.
            Imsi = telephonyManger.getSubscriberId();
        }
        return Imsi;
    }
}
