/*
 * Robolectric tests of MLSDK behaviour as the game sees it. They cover a failed init and its
 * retry, the update prompt and its download, the heartbeat started by enterGame and the notice for
 * a lapsed session, a verified login's stored flag, the kf and hwkf screens, and the VIP notice.
 * Tests that change SDK params or package info do so before launching MainActivity, because the
 * launch uses them. dialogWith polls until the newest showing dialog contains a given text.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melredor.CustomerServiceActivity;
import com.melredor.menusdk.KFActivity;
import com.melredor.sdk.plugin.UMLUser;
import com.melredor.sdk.vip.VipFullDialog;
import com.squareup.picasso.PicassoProvider;
import com.tfkj.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qyhx.AppTest;
import qyhx.MainActivity;
import qyhx.NewPlayer;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MLSDKTest extends AppTest {

    /**
     * Builds and sets up MainActivity from a MAIN intent with no AppTest helper, so the test
     * observes the launch's own init result.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private static Dialog dialogWith(String text) {
        waitUntil("a dialog saying " + text, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && textOf(ShadowDialog.getLatestDialog()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * An AlertDialog keeps its text in the shadow's message. Other dialogs are searched for a view
     * named "message", and a dialog without one gives an empty string, so dialogWith keeps
     * polling.
     */
    private static String textOf(Dialog dialog) {
        if (dialog instanceof AlertDialog) return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
        TextView message = (TextView) NewPlayer.view(dialog.getWindow().getDecorView(), "message");
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void failedInitOffersRetryWhichInitsAgain() {
        // The real key is saved so it can be put back before the retry; the wrong key makes the
        // server answer with a 403 signature error.
        String appKey = MLSDK.getInstance().getSDKParams().getString("ML_APPKEY");
        MLSDK.getInstance().getSDKParams().put("ML_APPKEY", "not-the-app-key");
        MainActivity game = launch();
        Dialog dialog = dialogWith("初始化失败");
        assertEquals("初始化失败：签名错误 code:403", textOf(dialog));
        // Restored before tapping retry, so the second init is signed with the right key and
        // reaches the game page.
        MLSDK.getInstance().getSDKParams().put("ML_APPKEY", appKey);
        NewPlayer.click(dialog, "btn_ok");
        waitUntil("the game page", () -> gameUrl(game) != null);
    }

    @Test
    public void outdatedPackageGetsUpdateWhichDownloadsAfterStoragePermission() {
        Application app = RuntimeEnvironment.getApplication();
        // Lowering the installed versionName below the version the test server offers makes the
        // launch show the update prompt.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        MainActivity game = launch();
        NewPlayer.click(dialogWith("发现新版本"), "btn_ok");
        // The download waits for storage permission. Robolectric shows no permission dialog, so
        // the grant and the result callback are both supplied by hand.
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor download = dm.query(new DownloadManager.Query());
        // Exactly one download was queued, and it points at the server's package file.
        assertEquals(1, download.getCount());
        download.moveToFirst();
        assertEquals("https://sdk.test:8443/static/game-1.0.apk", download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    private static final String ROLE = "\"roleId\":\"r1\",\"roleName\":\"角色一\",\"serverId\":\"s1\",\"serverName\":\"一服\"}";

    @Test
    public void enterGameIsSentAndStartsTheHeartbeat() {
        MainActivity game = startGame();
        NewPlayer.login(game);
        bridge(game).cusEvent("{\"eventName\":\"enterGame\"," + ROLE);
        // The ping must carry the logged-in user's cached access token, read under the key shown,
        // so the heartbeat is tied to the login's session.
        waitUntil("the heartbeat", () -> String.valueOf(SdkServer.lastRequest("/gameEvent/Ping")).contains("accessToken=" + MLSDK.getInstance().getCache("userInfo.accessToken@1000102")));
        assertTrue(SdkServer.lastRequest("/gameEvent/enterGame").contains("roleId=r1"));
        // A new pingTimer means the answer to the ping scheduled the next one.
        waitUntil("the next heartbeat scheduled (after data.nextPing)", () -> MLSDK.getInstance().pingTimer != null);
    }

    @Test
    public void heartbeatOfAnEndedSessionShowsANoticeThatMustBeAnswered() {
        MainActivity game = startGame();
        NewPlayer.login(game);
        // Logging out first leaves a session the server no longer accepts, so the heartbeat is
        // answered with the expired-login notice.
        bridge(game).logout();
        bridge(game).cusEvent("{\"eventName\":\"enterGame\"," + ROLE);
        AlertDialog notice = (AlertDialog) dialogWith("登录状态已失效，请重新登录");
        // The notice cannot be cancelled, so the player can leave it only through its one button.
        assertFalse(shadowOf(notice).isCancelable());
        assertEquals(game.getString(R.string.ml_tt_ping_btn), notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the notice closed", () -> !notice.isShowing());
    }

    @Test
    public void verifiedLoginKeepsTheServersRealNameFlagAndTakesAnExtDataOfNull() {
        MainActivity game = startGame();
        bridge(game).login();
        waitUntil("the login screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        // what VerifyChannel answers, as RealNameActivity hands it on once the real name is given
        UMLUser.getInstance().getCall().onResponse("{\"result\":200,\"msg\":\"ok\",\"data\":{\"userId\":\"7\",\"chUserId\":\"7\","
                + "\"userToken\":\"t7\",\"accessToken\":\"a7\",\"realNameFlag\":1,\"extData\":\"null\"}}");
        // Waiting for the token t7 in loginBack makes sure this response, and not an earlier one,
        // reached the page.
        waitUntil("platformSdk.loginBack", () -> gameUrl(game).contains("platformSdk.loginBack") && gameUrl(game).contains("t7"));
        // The flag stored on the manager's user info is the server's 1, not a default.
        assertEquals(1, MLSDK.getInstance().getManager().getZDUserInfo().getRealNameFlag());
    }

    @Test
    public void customerServiceEventsOpenTheirScreens() {
        MainActivity game = startGame();
        bridge(game).cusEvent("{\"eventName\":\"kf\"," + ROLE);
        Activity[] kf = new Activity[1];
        // The array lets the lambda keep the activity it found, because a lambda can capture only
        // effectively final locals.
        waitUntil("customer service", () -> (kf[0] = nextActivity(game)) instanceof CustomerServiceActivity);
        // a link that no app here takes goes back to the page as one string
        WebView page = kf[0].findViewById(R.id.net_webview);
        shadowOf(kf[0].getApplication()).checkActivities(true);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mqqwpa://im/chat?msg=\"hi\"");
        // Read from the Java literal, the loaded URL calls webViewErr with the link quoted, each
        // slash written as \/ and each quote as \".
        assertEquals("javascript:webViewErr(\"mqqwpa:\\/\\/im\\/chat?msg=\\\"hi\\\"\")", shadowOf(page).getLastLoadedUrl());
        // Checks are off again, so hwkf's activity start is recorded instead of failing for want
        // of a resolver.
        shadowOf(kf[0].getApplication()).checkActivities(false);
        bridge(game).cusEvent("{\"eventName\":\"hwkf\"," + ROLE);
        waitUntil("the hwkf menu", () -> nextActivity(game) instanceof KFActivity);
    }

    @Test
    public void vipNoticeShowsTheConfiguredQrCodeAndSavesAScreenshot() {
        // Set before startGame so that the signed-up player is expected to get the VIP notice.
        MLSDK.getInstance().getSDKParams().put("ML_ZHIBO_TYPE", "1");
        // Android creates the manifest's providers at launch; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.tfkj.game.com.squareup.picasso");
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY); // the device's gallery
        MainActivity game = startGame();
        NewPlayer.signUp(game);
        waitUntil("the VIP notice", () -> ShadowDialog.getLatestDialog() instanceof VipFullDialog);
        // The notice comes after the server's config for the channel has been fetched.
        assertNotNull(SdkServer.lastRequest("/v2/config/1000102"));
        Dialog notice = ShadowDialog.getLatestDialog();
        ImageView qrCode = (ImageView) NewPlayer.view(notice.getWindow().getDecorView(), "ml_notice_vip_image");
        waitUntil("the QR code image", () -> qrCode.getDrawable() != null);
        // Toasts are counted before the tap so that exactly two new ones can be asserted.
        int toasts = ShadowToast.shownToastCount();
        NewPlayer.click(notice, "ml_notice_vip_get_btn");
        // This is asserted right after the tap with no wait, so the save to the fake gallery
        // finishes within the click.
        assertEquals("截图成功", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 2, ShadowToast.shownToastCount()); // the button's, then the saved screenshot's
        assertFalse(notice.isShowing());
    }
}
