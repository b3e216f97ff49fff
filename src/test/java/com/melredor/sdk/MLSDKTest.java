package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import qyhx.AppTest;
import qyhx.MainActivity;
import qyhx.NewPlayer;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MLSDKTest extends AppTest {

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private static Dialog dialogWith(String text) {
        waitUntil("a dialog saying " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()).concat(textOf(ShadowDialog.getLatestDialog())).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    private static String textOf(Dialog dialog) {
        android.widget.TextView message = (android.widget.TextView) NewPlayer.view(dialog.getWindow().getDecorView(), "message");
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void failedInitOffersRetryWhichInitsAgain() {
        String appKey = MLSDK.getInstance().getSDKParams().getString("ML_APPKEY");
        MLSDK.getInstance().getSDKParams().put("ML_APPKEY", "not-the-app-key");
        MainActivity game = launch();
        Dialog dialog = dialogWith("初始化失败");
        assertEquals("初始化失败：签名错误 code:403", textOf(dialog));
        MLSDK.getInstance().getSDKParams().put("ML_APPKEY", appKey);
        NewPlayer.click(dialog, "btn_ok");
        waitUntil("the game page", () -> gameUrl(game) != null);
    }

    @Test
    public void outdatedPackageGetsUpdateWhichDownloadsAfterStoragePermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        MainActivity game = launch();
        NewPlayer.click(dialogWith("发现新版本"), "btn_ok");
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        android.database.Cursor download = dm.query(new DownloadManager.Query());
        assertEquals(1, download.getCount());
        download.moveToFirst();
        assertEquals("https://sdk.test:8443/static/game-1.0.apk", download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
    }
}
