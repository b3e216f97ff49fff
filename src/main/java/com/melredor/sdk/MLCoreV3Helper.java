/*
 * Serves calls from web pages: each bridge method takes its positional arguments as a JSONArray,
 * except getBundleId, which takes none, and either returns a string or acts on the Android side.
 * Signing runs calcSign, then getMapParams, then sign, which splits the posted JSON into plain and
 * x-app- entries before building a sorted query string. Page display and closing go to the EngView
 * singleton's secondary WebView. Storage uses the private SharedPreferences file named by
 * prefsName, while dialogs and toasts go through the bound activity.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.solnomex.account.MLFunc;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.LoadingDialog;
import com.melredor.sdk.utils.PhoneIUtils;
import com.melredor.sdk.utils.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLCoreV3Helper {

    /**
     * Singleton slot filled by getInstance; helpers built with the public constructor do not touch
     * it.
     */
    public static MLCoreV3Helper instance;
    public static final String jsBridgePrefix = "javascript:mlcorev3";
    public Activity activity;
    public static Dialog loadingDialog; // shared: each prompt gets its own helper
    /**
     * SharedPreferences file shared by setCache and getCache, opened in MODE_PRIVATE.
     */
    public final String prefsName = "AccountVists";
    public final String logTag = "MLCoreV3Helper";
    /** The methods a page may call through EngView's prompt bridge. */
    public static final List<String> bridgeMethods = Arrays.asList("log", "calcSign", "showpage", "closePage",
            "getBundleId", "setCache", "getCache", "shopTips", "showAlert", "showLoading");


    /**
     * Lazily creates the helper on the first call and returns it afterwards; the activity passed
     * on later calls is ignored, so the helper stays bound to the first one.
     */
    public static MLCoreV3Helper getInstance(Activity activity) {
        if (instance == null) {
            instance = new MLCoreV3Helper(activity);
        }
        return instance;
    }

    public MLCoreV3Helper(Activity activity) {
        this.activity = activity;
    }

    public void log(JSONArray jsonArray) {
        //打印日志
        Log.d(logTag, "NSLog:" + jsonArray.toString());
    }

    /**
     * Element 0 is the request body object and element 1 the sign key; the body is split by
     * getMapParams and the result of sign is returned to the page.
     */
    public String calcSign(JSONArray jsonArray) {
        //sign生产方式
        Log.d(logTag, "calcSign:" + jsonArray.optJSONObject(0));
        JSONObject postBody = jsonArray.optJSONObject(0);
        String signKey = jsonArray.optString(1);

        Map<String, String> params = new HashMap<>();
        Map<String, String> assistant = new HashMap<>();
        getMapParams(postBody, params, assistant);
        String sign = sign(params, assistant, signKey);
        Log.d(logTag, "sign:" + sign);
        return sign;
    }

    //show
    public void showpage(JSONArray jsonArray) {
        // Element 0 is either a JSON object string with url, width, height, x and y, or a bare URL
        // that is loaded as is.
        String url = jsonArray.optString(0);
        if (StringUtils.isJsonObject(url)) {
            try {
                JSONObject jsonObject = new JSONObject(url);
                String urlString = jsonObject.optString("url");
                String pageId = jsonObject.optString("pageId");
                int width = jsonObject.optInt("width");
                int height = jsonObject.optInt("height");
                int x = jsonObject.optInt("x");
                int y = jsonObject.optInt("y");

                WebView uiWebView = EngView.getInstance().getuiWebView();
                ViewGroup.LayoutParams layoutParams = uiWebView.getLayoutParams();
                // optInt yields 0 for absent keys, so geometry is applied only when width or
                // height is non-zero; e.g. {"width":600,"height":400} sizes the view 600 by 400
                // and moves it to (0,0).
                if (width != 0 || height != 0) {
                    layoutParams.width = width;
                    layoutParams.height = height;

                    // The title bar follows only when it exists and x or y is non-zero; it takes
                    // the new width but keeps its own height.
                    if (EngView.getInstance().getTitleLayout() != null && (x != 0 || y != 0)) {
                        EngView.getInstance().getTitleLayout().getLayoutParams().width = width;
                        EngView.getInstance().getTitleLayout().setX(x);
                        EngView.getInstance().getTitleLayout().setY(y);
                        EngView.getInstance().getTitleLayout().setLayoutParams(EngView.getInstance().getTitleLayout().getLayoutParams());
                    }

                    uiWebView.setX(x);
                    uiWebView.setY(y);
                }

                uiWebView.setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);
                uiWebView.setVerticalFadingEdgeEnabled(false);
                uiWebView.setHorizontalFadingEdgeEnabled(false);

                // Passing the params back is what makes the view apply the size changed above.
                uiWebView.setLayoutParams(layoutParams);
                EngView.getInstance().uiWebViewLoadUrl(urlString, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            EngView.getInstance().uiWebViewLoadUrl(url, "");
        }
    }

    //close
    public void closePage(JSONArray jsonArray) {
        EngView.getInstance().closeUiWebView();
    }

    //close
    public void close() {
        // Finishes the activity and then ends the process with System.exit(0), which does not
        // return.
        if (activity != null) {
            activity.finish();
            System.exit(0);
        } else {
            Log.e(logTag, "close fail activity is null");
        }
    }

    //getBundleId
    public String getBundleId() {
        // Slots 0 and 1 are joined as "A|B" only when slot 1 is non-null and differs; identical
        // slots give just "A".
        String imei = PhoneIUtils.getIMEI(activity, 0);
        String imei1 = PhoneIUtils.getIMEI(activity, 1);
        if (imei1 != null && !imei1.equals(imei)) {
            imei = imei + "|" + imei1;
        }
        Log.d(logTag, "imei:" + imei);
        Log.d(logTag, "imei1:" + MLSDK.getInstance().getImei(activity));
        Log.d(logTag, "imei2:" + imei1);
        String mac = MLSDKTools.getMac();
        String packageId = MLSDK.getInstance().getBid();
        String androidId = MLSDKTools.getAndroidID(activity);
        String adId = MLSDK.getInstance().getAdVertisingID(activity);
        int version = MLSDKTools.getVersionCode(activity);


        // The page receives a JSON object string with keys IEMI, MAC, AdId, androidId, packId and
        // version, the version code sent as a string; null if building it throws.
        JSONObject dict = new JSONObject();
        try {
            dict.put("IEMI", imei);
            dict.put("MAC", mac);
            dict.put("AdId", adId);
            dict.put("androidId", androidId);
            dict.put("packId", packageId);
            dict.put("version", version + "");
            return dict.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    //setCache
    public void setCache(JSONArray jsonArray) {
        String key = jsonArray.optString(0);
        String value = jsonArray.optString(1);
        LogUtil.e("setCache Stringkey:" + key + "               value:" + value);
        // commit writes to disk on the calling thread before returning.
        activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    //getCache
    public String getCache(JSONArray jsonArray) {
        String key = jsonArray.optString(0);
        SharedPreferences sharedPreferences = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Absent keys come back as the empty string rather than null.
        String value = sharedPreferences.getString(key, "");
        LogUtil.e("String getCache value:" + value);
        return value;
    }

    //shopTips
    public void shopTips(JSONArray jsonArray) {
        if (activity == null) {
            return;
        }
        final String message = jsonArray.optString(0);
        // Toasts are shown from the UI thread; the message is held in a final local so the
        // runnable can read it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    //showAlert
    public String showAlert(JSONArray jsonArray) {
        try {
            int count = jsonArray.length();
            // Only three or four arguments open a dialog: title, message and one button, or title,
            // message, confirm and cancel; any other count returns "" and shows nothing.
            if (count == 3) {
                String title = jsonArray.optString(0, "");
                String msg = jsonArray.optString(1, "");
                String okTitle = jsonArray.optString(2, "确定");
                // The dialog is not cancelable, so the user has to tap a button; every button only
                // dismisses it, and the page always gets the empty string back.
                new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
                        .setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            } else if (count == 4) {
                String title = jsonArray.optString(0, "");
                String msg = jsonArray.optString(1, "");
                String confirmBtnTitle = jsonArray.optString(2, "YES");
                String cancelBtnTitle = jsonArray.optString(3, "NO");
                new AlertDialog.Builder(activity).setTitle(title).setCancelable(false).setMessage(msg)
                        .setPositiveButton(confirmBtnTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton(cancelBtnTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
            }
            return "";
        } catch (Exception ex) {
            return "";
        }
    }

    //showLoading
    public void showLoading(JSONArray jsonArray) {
        String message = jsonArray.optString(0);
        // A dialog is created only when none is current, so a call made while one is up keeps the
        // first dialog and drops the new message.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(activity, message);
            loadingDialog.show();
        }
        // Status 1 dismisses and clears the current dialog; any other value, including an absent
        // one (0), leaves it up.
        int status = jsonArray.optInt(1);// 1：隐藏
        if (status == 1) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }

        // 8秒后自动关闭 (only the dialog this call showed or kept, not a newer one)
        final Dialog shown = loadingDialog;
        // e.g. a call at t=0 shows dialog D; if a status-1 call closes D at t=3s, D's timer at
        // t=8s finds loadingDialog null and does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog == shown) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        }, 8000);
    }

    /**
     * 计算签名
     *
     * @param params    map参数
     * @param assistant 辅助参数(x-app-开头)
     * @param signKey   签名key
     * @return 签名
     */
    public String sign(Map<String, String> params, Map<String, String> assistant, String signKey) {
        // TreeMap keeps keys in ascending String order, which fixes the order of pairs in the
        // signed string.
        Map<String, String> sortParams = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0) {
                sortParams.put(entry.getKey(), entry.getValue());
            }
        }
        // x-app- entries are lowercased and trimmed here; a value made only of spaces passes this
        // check but becomes empty, and the check in the next loop then drops it.
        for (Map.Entry<String, String> entry : assistant.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0) {
                sortParams.put(entry.getKey().toLowerCase(), entry.getValue().trim());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sortParams.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }
        Log.i(logTag, sb.toString());
        // e.g. params {b=2, a=1, c=""} and assistant {x-app-Id=" 7 "} give "a=1&b=2&x-app-id=7&"
        // with the sign key appended right after the trailing &, and that string goes to
        // MLFunc.getSolnomexSign.
        sb.append(signKey);
        return MLFunc.getSolnomexSign(sb.toString());
    }

    /**
     * Each body key goes into assistant when it starts with lowercase "x-app-" and into params
     * otherwise; values equal to the text "undefined" are skipped, and an exception ends the walk
     * but keeps the entries added so far.
     */
    public void getMapParams(JSONObject postBody, Map<String, String> params, Map<String, String> assistant) {
        try {
            Iterator<String> iterator = postBody.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = postBody.optString(key);
                if (value != null && !value.equals("undefined")) {
                    Log.i(logTag, "key:" + key + " value:" + value);
                    if (key.startsWith("x-app-")) {
                        assistant.put(key, value);
                    } else {
                        params.put(key, value);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
