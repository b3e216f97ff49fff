/*
 * Shows the service-agreement consent dialog and a follow-up reminder, and records the answer in
 * the "AccountVists" preferences under isAllowService. Accepting stores true and reports ("ok",
 * true); declining opens the reminder, whose first button reopens consent and whose second stores
 * false and reports ("error", false). The static dialogShowing flag stops a second consent dialog
 * while one is being shown, and prefs is set only once showServiceDialog has run. The three link
 * buttons open NetMessageActivity on agreement, privacy and children's privacy pages built from
 * MLPropertiesUtils.
 */
package com.melredor.sdk.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

import com.melredor.NetMessageActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.ball.utils.SystemUtils;
import com.melredor.sdk.callback.ICallBack;
import com.melredor.sdk.privacyUtil.PrivacyCustomDialog;

public class ServiceDialogUtil {

    /**
     * Assigned in showServiceDialog and null before its first call, which is why the reminder's
     * decline handler checks it.
     */
    public static SharedPreferences prefs;
    /**
     * Guards showServiceDialog against re-entry; each consent handler and the failure path clear
     * it.
     */
    public static boolean dialogShowing = false;

    public static boolean setDialogShowing(boolean dialogShowing) {
        ServiceDialogUtil.dialogShowing = dialogShowing;
        return dialogShowing;
    }
    public static void showReminder(Context context,ICallBack callback){
        showReminderDialog(context, callback);
    }
    public static void showServiceDialog(final Context context , ICallBack callback) {
        Log.d("ServiceDialogUtil","showServiceDialog");
        final Context context1;
        // A null context falls back to the SDK context; if that is also null the call returns
        // without invoking the callback.
        if (context == null){
            Log.d("ServiceDialogUtil","context is null");
            if (MLSDK.getInstance().getContext() == null){
                Log.d("ServiceDialogUtil","getContext is null");
                return;
            }
            context1 = MLSDK.getInstance().getContext();
        } else {
            context1 = context;
        }
        if (dialogShowing) {
            Log.d("ServiceDialogUtil","拉起弹窗中..");
            return;
        }
        // Properties are loaded here because the link handlers below build their URLs from them.
        MLPropertiesUtils.initProperties(context1);
        // Set before the dialog is built, so a repeated call during setup returns early.
        dialogShowing = true;
        prefs = context1.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        PrivacyCustomDialog.Builder builder = new PrivacyCustomDialog.Builder(context1);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                setDialogShowing(false);
                // commit writes synchronously, so the flag is stored before the callback runs.
                getPrefs().edit().putBoolean("isAllowService", true).commit();
                callback.onFinish("ok",true);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                setDialogShowing(false);
                // Declining reports nothing itself; the reminder dialog produces the final result.
                showReminder(context1,callback);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clears the flag without dismissing; the consent dialog stays up while the page
                // activity opens.
                setDialogShowing(false);
                Intent intent = new Intent(context1, NetMessageActivity.class);
                // With server URL U and server ID 7, this produces
                // U/v3/uc/agreement?channelId=7&bar=0.
                String url = MLPropertiesUtils.getServerUrl() + "/v3/uc/agreement?channelId=" + MLPropertiesUtils.getServerId() + "&bar=0";
                intent.putExtra("url", url);
                intent.putExtra("title", "服务协议");
                Log.e("MLSplashActivity", "url:" + url);
                context1.startActivity(intent);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setDialogShowing(false);
                Intent intent = new Intent(context1, NetMessageActivity.class);
                String url = MLPropertiesUtils.getServerUrl() + "/v3/uc/privacy?channelId=" + MLPropertiesUtils.getServerId() + "&bar=0";
                intent.putExtra("url", url);
                intent.putExtra("title", "隐私政策");
                context1.startActivity(intent);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setDialogShowing(false);
                Intent intent = new Intent(context1, NetMessageActivity.class);
                String url = MLPropertiesUtils.getServerUrl() + "/v3/uc/privacy/kids?channelId=" + MLPropertiesUtils.getServerId() + "&bar=0";
                intent.putExtra("url", url);
                intent.putExtra("title", "儿童隐私保护声明");
                context1.startActivity(intent);
            }
        });
        try {
            PrivacyCustomDialog dialog = builder.createCommon();
            //设置对话框的大小
            if(context1.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);//宽度高度
                dialog.getWindow().setGravity(Gravity.CENTER);//中心显示
            }else{
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);//宽度高度
                dialog.getWindow().setGravity(Gravity.CENTER);//中心显示
            }
            dialog.show();
        } catch (Exception error) {
            Log.d("ServiceDialogUtil","Exception");
            dialogShowing = false;
            error.printStackTrace();
            // A failure to create or show the dialog releases the guard and reports ("error",
            // false).
            callback.onFinish("error", false);
        }
    }

    public static void showReminderDialog(final Context context, ICallBack callback) {
        // The reminder is not guarded by dialogShowing; only the consent dialog uses the flag.
        PrivacyCustomDialog.Builder builder = new PrivacyCustomDialog.Builder(context,null,"温馨提示","你需要同意服务条款，隐私政策及数据权限的声明才能继续游戏");
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                showServiceDialog(context,callback);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (getPrefs() != null) {
                    getPrefs().edit().putBoolean("isAllowService", false).commit();
                }
                callback.onFinish("error",false);
            }
        },new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        },new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        try {
            PrivacyCustomDialog dialog = builder.createCommon();
            //设置对话框的大小
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);//宽度高度
                dialog.getWindow().setGravity(Gravity.CENTER);//中心显示
            }else{
                // In landscape the reminder is 400 dp wide, converted to pixels, instead of full
                // width.
                int width = SystemUtils.dip2px(context, 400);
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);//宽度高度
                dialog.getWindow().setGravity(Gravity.CENTER);//中心显示
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFinish("error", false);
        }
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }
}
