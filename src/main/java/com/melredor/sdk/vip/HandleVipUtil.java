/*
 * Fetches a VIP configuration over HTTP and shows it in a VipFullDialog. get runs the request on a
 * new thread. It then posts either onFinish with the body or onFail with -1 and the exception
 * message to the main looper, so callbacks run on the UI thread. showVipDialog parses the body as
 * JSON and builds the dialog. It calls the caller's OnShowCallBack when either button is tapped,
 * or when loading, parsing or building fails.
 */
package com.melredor.sdk.vip;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class HandleVipUtil {
    /**
     * Bound to the main looper and shared by get and delay, so posted work always runs on the UI
     * thread.
     */
    public static android.os.Handler mainHandler = new android.os.Handler(
            Looper.getMainLooper());
    public interface CallBack {
        public void onFinish(final String responseText);

        public void onFail(final int status, final String info);
    }

    public interface OnShowCallBack {
        public void onFinish();
    }
    /**
     * config is used directly as the request URL, with no query parameters.
     */
    public static void showVipDialog(String config,final OnShowCallBack finishCallback) {
        Log.d("HandleVipUtil", "配置：" + config);
        HandleVipUtil.get(config, null, new CallBack() {
            // Kept as a field so the button listener can still read btn_link after onFinish has
            // returned.
            JSONObject json;

            @Override
            public void onFinish(String responseText) {
                try {
                    json = new JSONObject(responseText);

                    // getString throws when any of the six keys is missing. The dialog is then
                    // skipped, and the catch below still reports finish.
                    VipFullDialog.Builder builder = new VipFullDialog.Builder(MLSDK.getInstance().getContext(),
                            json.getString("vip_service_qrcode"), json.getString("btn_link"),
                            json.getString("vip_title"), json.getString("vip_sub_title"),
                            json.getString("vip_content"), json.getString("btn_text"));
                    builder.setPositiveButton(
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                     // With no link a toast is shown here; the dialog's own click
                                     // handler captures and saves the screenshot after this
                                     // listener returns.
                                     if (!StringUtils.isNullorEmpty(json.optString("btn_link"))) {
                                        Intent intent = new Intent();
                                        intent.setData(Uri.parse(json.optString("btn_link")));
                                        intent.setAction(Intent.ACTION_VIEW);
                                        // When no app can handle the URI, the exception is logged
                                        // and the dialog is still dismissed and reported as
                                        // finished.
                                        try {
                                            MLSDK.getInstance().getContext().startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }else{
                                         Toast.makeText(MLSDK.getInstance().getContext(),"截图成功",Toast.LENGTH_SHORT).show();
                                     }
                                    dialog.dismiss();
                                    if (finishCallback != null) {
                                        finishCallback.onFinish();
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    if (finishCallback != null) {
                                        finishCallback.onFinish();
                                    }
                                }
                            });
                    VipFullDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (finishCallback != null) {
                        finishCallback.onFinish();
                    }
                }
            }
            @Override
            public void onFail(int code, String errorResponseText) {
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        });
    }

    /**
     * param is passed unchanged to httpGet; showVipDialog passes null.
     */
    public static void get(String url,Map<String, String> param,final CallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = MLHttpUtils.httpGet(url,param);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onFinish(body);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onFail(-1, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A null runnable is ignored; otherwise it runs on the main thread after millis milliseconds.
     */
    public static void delay(Runnable runnable, long millis) {
        if (null == runnable)
            return;

        mainHandler.postDelayed(runnable, millis);
    }
}
