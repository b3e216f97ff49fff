/*
 * One shared instance downloads an update package and opens it for installation. downloadApk
 * registers a completion receiver once, enqueues the request with DownloadManager and remembers
 * its id. When a completion broadcast for that id arrives, install asks DownloadManager for the
 * file's URI and starts the installer. destroy unregisters the receiver and clears the instance,
 * so the next getInstance starts afresh.
 */
package com.melredor.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.melredor.sdk.log.LogUtil;

/**
 * 软件包更新：初始化返回 301 时弹出更新框，确认后用系统 DownloadManager 下载新包，下载完成后交给系统安装器。
 * 下载完成的广播在 MLSDK 传入的 handler 所在线程（主线程）处理。
 */
public class MLUpdatePackage {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private static MLUpdatePackage instance;

    private Activity activity;
    private Handler handler;
    /**
     * Id of the latest enqueued download, -1 when there is none. A second downloadApk call
     * overwrites it, so only the newer download triggers install.
     */
    private long downloadId = -1;
    private BroadcastReceiver downloadReceiver;

    /**
     * MLSDK 每次 init 都会调用，沿用同一个实例，只更新 activity 和 handler。
     */
    public static MLUpdatePackage getInstance(Activity activity, Handler handler) {
        if (instance == null) {
            instance = new MLUpdatePackage();
        }
        instance.activity = activity;
        instance.handler = handler;
        return instance;
    }

    public void GoUpdatePackage(String url) {
        downloadApk(url);
    }

    public void downloadApk(String url) {
        LogUtil.d("downloadApk:" + url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(APK_MIME_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The saved file name is guessed from the URL under the package MIME type and placed in
        // the public Downloads folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, APK_MIME_TYPE));
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The receiver is registered before enqueue so that a completion arriving right after
        // enqueue is not missed; repeated calls keep the first receiver.
        registerReceiver();
        downloadId = dm.enqueue(request);
        Toast.makeText(activity, "正在下载新版本，请稍候", Toast.LENGTH_SHORT).show();
    }

    private void registerReceiver() {
        if (downloadReceiver != null) {
            return;
        }
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id != downloadId) {
                    return;
                }
                install(id);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // 下载完成的广播由系统下载程序发出，Android 13 起动态注册须声明 RECEIVER_EXPORTED
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered on the application context, so the receiver outlives the activity passed
            // to getInstance and is removed from that same context in destroy.
            activity.getApplicationContext().registerReceiver(downloadReceiver, filter, null, handler, Context.RECEIVER_EXPORTED);
        } else {
            activity.getApplicationContext().registerReceiver(downloadReceiver, filter, null, handler);
        }
    }

    /**
     * DownloadManager 给出的是 content:// 地址，授予读权限后交给安装器，无需 FileProvider。
     */
    private void install(long id) {
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Null when the download did not finish successfully, which is reported with a toast
        // instead of opening the installer.
        Uri apkUri = dm.getUriForDownloadedFile(id);
        if (apkUri == null) {
            LogUtil.d("download failed:" + id);
            Toast.makeText(activity, "下载失败，请重试", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, APK_MIME_TYPE);
        // NEW_TASK lets the installer start as its own task, and the read grant lets it open the
        // content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    public void destroy() {
        if (downloadReceiver != null) {
            activity.getApplicationContext().unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        downloadId = -1;
        activity = null;
        handler = null;
        instance = null;
    }
}
