/*
 * Robolectric tests of MLSDK calls made from native code and from the core web page. They cover
 * the captcha dialog, package info, the prompt bridge of EngView's core web view, the ui web
 * view's handling of pay links, and WeChatPayLoading's cancelable flag. Bridge calls go through
 * the prompt helper with a page URL and a JSON object that names an action and its args. Adding a
 * callback name makes the answer arrive as a javascript: call instead of as the return value.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melredor.WebCustomDiaLog;
import com.melredor.sdk.utils.MD5;
import com.melredor.sdk.utils.PhoneIUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.wechat.WeChatPayLoading;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import qyhx.AppTest;
import qyhx.MainActivity;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest extends AppTest {

    /** Keeps what the SDK answers: the result, or "fail: " and the message. */
    static class Answer implements MLMethodCallBack {
        /**
         * volatile because the SDK may answer on another thread while waitUntil polls it; null
         * until an answer arrives.
         */
        volatile String got;
        public void onSuccess(String result) { got = result; }
        public void onFail(String msg) { got = "fail: " + msg; }
    }

    @Test
    public void callMethodShowsTheCaptchaPageAndHandsItsAnswerBack() {
        MainActivity game = startGame();
        Answer answer = new Answer();
        HashMap<String, String> params = new HashMap<>();
        params.put("scene", "login");
        // The dialog is read straight after the call, so callMethod shows it on this thread before
        // returning.
        MLSDK.getInstance().callMethod("captcha", params, answer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(ResourceHelper.getIdentifier(game, "R.id.net_webview"));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://sdk.test:8443/v2/captcha/1000102?"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("scene=login"));
        // The page must refuse mixed content, so the https captcha page loads no http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        // an image of the page that fails leaves the page
        shadowOf(page).getWebViewClient().onReceivedHttpError(page, request("https://sdk.test:8443/bg.png"),
                new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://sdk.test:8443/v2/captcha/1000102?"));
        // the page's button: mlcore.captchaCall(JSON.stringify({ret:0,ticket:...,randstr:...}))
        ((WebCustomDiaLog.Builder.JavaBindInj) shadowOf(page).getJavascriptInterface("mlcore"))
                .captchaCall("{\"ret\":0,\"ticket\":\"t1\",\"randstr\":\"r1\"}");
        // The dialog closes asynchronously, hence the wait; by then the callback holds the page's
        // JSON unchanged.
        waitUntil("the captcha dialog to close", () -> !dialog.isShowing());
        assertEquals("{\"ret\":0,\"ticket\":\"t1\",\"randstr\":\"r1\"}", answer.got);
    }

    @Test
    public void getPackageInfoGivesTheServersConfig() throws Exception {
        startGame();
        Answer answer = new Answer();
        MLSDK.getInstance().getPackageInfo(answer);
        // Polled because the config request is answered on another thread.
        waitUntil("the package info", () -> answer.got != null);
        assertEquals(200, new JSONObject(answer.got).getInt("result"));
        assertNotNull(SdkServer.lastRequest("/v2/config/"));
    }

    @Test
    public void promptBridgeAnswersSynchronousCallsAndCallbacks() throws Exception {
        MainActivity game = startGame();
        EngView.getInstance().init(game);
        WebView core = EngView.getInstance().getCoreWebView();
        String page = "https://sdk.test:8443/core";
        // getBundleId answers at once with a JSON object whose packId is the SDK's bid.
        JSONObject bundle = new JSONObject(prompt(core, page, "{\"action\":\"getBundleId\"}"));
        assertEquals(MLSDK.getInstance().getBid(), bundle.getString("packId"));
        // The args are a parameter map and a key. The expected MD5 shows the rule: keys sorted (a,
        // b, x-app-t), values trimmed (" 9 " to 9), pairs joined as k=v with '&', and the key
        // appended last.
        String sign = "{\"action\":\"calcSign\",\"args\":[{\"b\":\"2\",\"a\":\"1\",\"x-app-t\":\" 9 \"},\"K\"]";
        assertEquals(MD5.toMD5("a=1&b=2&x-app-t=9&K"), prompt(core, page, sign + "}"));
        // With a callback name the prompt returns an empty string, and the signature is loaded
        // into the core view as mlcorev3.<callback>(…).
        assertEquals("", prompt(core, page, sign + ",\"callback\":\"signed\"}"));
        assertEquals("javascript:mlcorev3.signed(" + MD5.toMD5("a=1&b=2&x-app-t=9&K") + ")", shadowOf(core).getLastLoadedUrl());
        prompt(core, page, "{\"action\":\"setCache\",\"args\":[\"lastServer\",\"s1\"]}");
        // setCache followed by getCache returns the value stored under the page's own key.
        assertEquals("s1", prompt(core, page, "{\"action\":\"getCache\",\"args\":[\"lastServer\"]}"));
        prompt(core, page, "{\"action\":\"log\",\"args\":[\"hello\"]}");
        // log writes its args as JSON under the helper's tag, prefixed with "NSLog:".
        assertTrue(ShadowLog.getLogsForTag("MLCoreV3Helper").stream().anyMatch(l -> l.msg.equals("NSLog:[\"hello\"]")));
        // Android 6 and 7 read the IMEI this way; without the phone-state permission there is none
        shadowOf(game.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // The IMEI helper gives an empty string when the permission is withheld, not null and not
        // an exception.
        assertEquals("", PhoneIUtils.getImeiAndroidM(game, 0));
        // the helper's close() is not one of the bridge's methods: a page can't end the game with it
        assertNull(prompt(core, page, "{\"action\":\"close\"}"));
        assertFalse(game.isFinishing());
    }

    @Test
    public void promptBridgeShowsPagesTipsAlertsAndLoading() {
        MainActivity game = startGame();
        EngView.getInstance().init(game);
        WebView core = EngView.getInstance().getCoreWebView(), ui = EngView.getInstance().getuiWebView();
        String page = "https://sdk.test:8443/core";
        prompt(core, page, "{\"action\":\"showpage\",\"args\":[\"https://sdk.test:8443/v3/uc/agreement\"]}");
        // showpage makes the ui web view visible and loads the URL there, not in the core view;
        // closePage then hides it with GONE.
        assertEquals(View.VISIBLE, ui.getVisibility());
        assertEquals("https://sdk.test:8443/v3/uc/agreement", shadowOf(ui).getLastLoadedUrl());
        prompt(core, page, "{\"action\":\"closePage\",\"args\":[]}");
        assertEquals(View.GONE, ui.getVisibility());
        prompt(core, page, "{\"action\":\"shopTips\",\"args\":[\"元宝不足\"]}");
        waitUntil("the tip", () -> "元宝不足".equals(ShadowToast.getTextOfLatestToast()));
        prompt(core, page, "{\"action\":\"showAlert\",\"args\":[\"提示\",\"维护中\",\"好\"]}");
        // The second arg becomes the AlertDialog's message.
        assertEquals("维护中", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        prompt(core, page, "{\"action\":\"showLoading\",\"args\":[\"加载中\"]}");
        TextView loading = ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getIdentifier(game, "R.id.usdk_tipTextView"));
        assertEquals("加载中", loading.getText().toString());
        // A second arg of 1 with empty text dismisses the loading dialog instead of showing
        // another.
        prompt(core, page, "{\"action\":\"showLoading\",\"args\":[\"\",1]}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uiPageFollowsAWeChatPayLinkAfterAnAlipayLink() {
        MainActivity game = startGame();
        EngView.getInstance().init(game);
        WebView ui = EngView.getInstance().getuiWebView();
        WebViewClient client = shadowOf(ui).getWebViewClient();
        // Both links go to other apps, the weixin one even right after an alipays one; a null next
        // intent would mean the second link was dropped.
        client.shouldOverrideUrlLoading(ui, "alipays://platformapi/startApp?orderId=1");
        assertEquals("alipays://platformapi/startApp?orderId=1", shadowOf(game).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(ui, "weixin://wap/pay?orderId=2");
        Intent weChat = shadowOf(game).getNextStartedActivity();
        assertEquals("weixin://wap/pay?orderId=2", weChat == null ? null : weChat.getDataString());
    }

    @Test
    public void weChatPayLoadingTakesTheBuildersCancelable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The builder's setCancelable must carry over to the dialog it creates.
        WeChatPayLoading loading = new WeChatPayLoading.Builder(activity).setCancelable(true).create();
        loading.show();
        assertTrue(shadowOf(loading).isCancelable());
    }
}
