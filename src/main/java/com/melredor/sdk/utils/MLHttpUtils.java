/*
 * Signs, builds and sends HTTPS requests for the SDK. getHeaderParams gathers device, channel and
 * time values into a header map. Sign folds a parameter map and a header map into one sorted
 * string and signs it. sendPost and httpGet both encode their parameters with buildQuery, then
 * return the response body as a single string with line breaks removed. The static timeOffset, set
 * through setTimeOffset, shifts the X-App-Time header that getHeaderParams produces.
 */
package com.melredor.sdk.utils;

import android.os.Build;

import com.solnomex.account.MLFunc;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKTools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;

public class MLHttpUtils {

    /**
     * Builds the signing string from params and headers, sorted by key, then signs it with
     * MLFunc.getSolnomexSign. Entries with null or empty values are left out. Example: param {b=2,
     * a=1}, header {X-T=" 9 "}, key K gives "a=1&b=2&x-t=9&K".
     */
    public static String Sign(Map<String, String> param, Map<String, String> header, String secretKey) {
        TreeMap ptreeMap = new TreeMap();
        Iterator<Map.Entry<String, String>> pIt = param.entrySet().iterator();
        while (pIt.hasNext()) {
            final Map.Entry<String, String> pEntry = pIt.next();
            if (pEntry.getValue() == null || pEntry.getValue().length() <= 0) {
                continue;
            }
            ptreeMap.put(pEntry.getKey(), pEntry.getValue());
        }

        Iterator<Map.Entry<String, String>> hIt = header.entrySet().iterator();
        while (hIt.hasNext()) {
            final Map.Entry<String, String> hEntry = hIt.next();
            if (hEntry.getValue() == null || hEntry.getValue().length() <= 0) {
                continue;
            }
            // Header keys are lower-cased and values trimmed. Headers go in after params, so a
            // header whose lower-cased key equals a param key replaces that param's value.
            ptreeMap.put(hEntry.getKey().toLowerCase(), hEntry.getValue().trim());
        }

        StringBuilder sb = new StringBuilder();
        Iterator treeIt = ptreeMap.entrySet().iterator();
        while (treeIt.hasNext()) {
            Map.Entry treeEntry = (Map.Entry) treeIt.next();
            if (treeEntry.getValue() == null || ((String) treeEntry.getValue()).length() <= 0)
                continue;
            sb.append(treeEntry.getKey()).append("=").append(treeEntry.getValue()).append("&");
        }
        sb.append(secretKey);
        String str = sb.toString();
        String md5 = MLFunc.getSolnomexSign(str);
        return md5;
    }

    /**
     * Returns a new map on each call, filled from MLSDK and MLSDKTools, for use as request headers
     * and as input to Sign.
     */
    public static Map<String, String> getHeaderParams() {
        Map<String, String> headParam = new HashMap<String, String>();

        String channel = Integer.toString(MLSDK.getInstance().getCurrChannel());
        // Takes the last two digits of the channel number, so the channel must have at least two
        // digits or substring throws. For example, 1033 gives "33", which selects the overseas
        // branch, and 1002 gives "02", which Integer.valueOf reads as 2.
        String indexStr = channel.substring(channel.length() - 2, channel.length());
        if (Integer.valueOf(indexStr) == 33 || MLSDK.getInstance().isOverseasChannel() == true){
            String adVertisingID = MLSDK.getInstance().getAdVertisingID(MLSDK.getInstance().getContext());
            headParam.put("X-App-AdvId", adVertisingID);
            headParam.put("X-App-Solnomex", "haiwai");
        } else if (Integer.valueOf(indexStr) == 2) {
            headParam.put("X-App-SolnoMex", "solnomex");
            headParam.put("X-App-OAID", MLSDK.getInstance().getOAID());
        } else {
            headParam.put("X-App-OAID",MLSDK.getInstance().getOAID());
        }
        headParam.put("X-App-AndroidId", MLSDKTools.getAndroidID(MLSDK.getInstance().getContext()));
        headParam.put("X-App-MAC", MLSDKTools.getMac());
        headParam.put("X-App-DeviceId", MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
        headParam.put("X-App-DeviceModel", android.os.Build.BRAND + " " + android.os.Build.MODEL);
        headParam.put("X-App-PackId", MLSDK.getInstance().getCurrChannelBid());
        String packageName = MLSDKTools.getPackageName(MLSDK.getInstance().getContext());
        headParam.put("X-App-BId", packageName);
        headParam.put("X-App-OS", "Android");
        headParam.put("X-App-OSVersion", android.os.Build.VERSION.RELEASE);
        headParam.put("X-App-IMEI", MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
        headParam.put("X-App-NetType", MLSDKTools.GetNetworkType(MLSDK.getInstance().getContext()));
        // Only a positive offset set through setTimeOffset is used. Zero or a negative offset
        // falls back to MLSDK's getCurTime. For example, a clock at 1000 with an offset of 50
        // sends "1050".
        if(timeOffset > 0) {
            headParam.put("X-App-Time", (System.currentTimeMillis() + timeOffset) + "");
        } else {
            headParam.put("X-App-Time", (System.currentTimeMillis() + MLSDK.getInstance().getCurTime()) + "");
        }

        String extInfo =  MLSDK.getInstance().getExtInfo();
        // The ext-info header is left out entirely when the value is null or empty, rather than
        // being sent blank.
        if(extInfo != null && extInfo.length() > 0) {
            headParam.put("X-App-ExtInfo", extInfo);
        }

        headParam.put("X-App-Vists", MLSDK.getInstance().getVists() + "");
        headParam.put("X-App-IMEI", MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
        return headParam;
    }

    /**
     * Posts the form-encoded params with the headers in map and returns the body, or "" when url
     * is null. The map must be non-null because it is iterated before any other check.
     */
    public static String sendPost(String url, Map<String, String> param, Map<String, String> map) {
        String ret = "";
        HttpsURLConnection conn = null;
        InputStreamReader reader = null;
        String query = "";
        if (param != null) {
            query = buildQuery(param);
        }

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage() + "-" + locale.getCountry();
        int resultCode = 0;
        try {
            if (url == null) {
                return ret;
            }
            // Caller headers are set first, so the Content-Type and Accept-Language set below
            // replace any caller value with the same key.
            Iterator iter = map.keySet().iterator();
            URL httpUrl = new URL(url);
            // The cast requires an https URL. An http URL fails here, and the failure lands in the
            // catch below.
            conn = (HttpsURLConnection) httpUrl.openConnection();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String value = map.get(key);
                conn.setRequestProperty(key, value);
            }
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("Accept-Language", language);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low byte of each char, which fits the percent-encoded
            // ASCII that buildQuery produces.
            dos.writeBytes(query);
            dos.flush();
            dos.close();
            resultCode = conn.getResponseCode();
            // For a response code of 400 or above, getInputStream throws, so the catch returns the
            // error text carrying that code.
            reader = new InputStreamReader(conn.getInputStream());
            BufferedReader bufReader = new BufferedReader(reader);
            String line = null;
            StringBuffer strBuffer = new StringBuffer();
            while ((line = bufReader.readLine()) != null) {
                strBuffer.append(line);
            }
            ret = strBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // resultCode stays 0 when the failure happens before a response arrives, for example
            // on a connect timeout. It holds the HTTP code when the body read fails.
            ret = "sdkerror1: 网络异常，请切换网络后重启游戏:" + resultCode;
        } finally {

            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Joins key=value pairs with "&" in the map's iteration order. Values are UTF-8 URL-encoded
     * but keys are not, and a null value becomes "key=". For example, {a="x y", b=null} gives
     * "a=x%20y&b=".
     */
    public static String buildQuery(Map<String, String> param) {
        if (param == null) {
            return "";
        }
        String query = "";
        try {
            StringBuffer sb = new StringBuffer();
            for (String key : param.keySet()) {
                if (sb.length() != 0) {
                    sb.append("&");
                }
                if (param.get(key) != null) {
                    String arg = param.get(key);
                    sb.append(key).append("=").append(URLEncoder.encode(arg, "utf-8"));
                } else {
                    sb.append(key).append("=").append("");
                }
            }
            query = sb.toString();
            // URLEncoder writes a space as "+" and a literal plus as "%2B", so this replacement
            // turns only spaces into %20.
            query = query.replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            // falls back to an empty query
        }
        return query;
    }

    /**
     * Returns "" for a null or empty url, and null when the request or the read throws.
     */
    public static String httpGet(String url, Map<String, String> param) {
        if (url == null || url.length() == 0) {
            return "";
        }
        String ret = null;
        String query = "";
        if (param != null) {
            query = buildQuery(param);
        }

        // When the url already contains "?", the query is appended directly with no separator
        // added.
        if (url.indexOf("?") != -1) {
            url = url + query;
        } else
            url = url + "?" + query;

        HttpsURLConnection conn = null;
        InputStreamReader reader = null;

        try {
            URL httpUrl = new URL(url);
            conn = (HttpsURLConnection) httpUrl.openConnection();

            // Only a connect timeout is set, so reads wait for the platform default. The method
            // stays GET because nothing is written.
            conn.setConnectTimeout(20000);
            reader = new InputStreamReader(conn.getInputStream());
            BufferedReader bufReader = new BufferedReader(reader);
            String line = null;
            StringBuffer strBuffer = new StringBuffer();
            while ((line = bufReader.readLine()) != null) {
                strBuffer.append(line);
            }
            ret = strBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static void setTimeOffset(long timeOffset) {
        MLHttpUtils.timeOffset = timeOffset;
    }

    /**
     * Shared by all callers. A value of 0 means no offset has been set, in which case
     * getHeaderParams uses MLSDK's time instead.
     */
    public static long timeOffset;
}
