/*
 * Robolectric tests that follow a pay call from the page through order creation on the test server
 * to the cashier activity and its handling of app links. They also cover the real-name prompt at
 * pay time, an unreachable order server and an order missing a key field. Each test starts the
 * game with AppTest's helpers and polls with waitUntil, because the SDK finishes its work
 * asynchronously.
 */
package com.melredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melredor.sdk.MLPayParams;
import com.solnomex.utils.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qyhx.AppTest;
import qyhx.MainActivity;
import qyhx.NewPlayer;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MelreDorPayTest extends AppTest {

    /**
     * A complete order with every key present; payWithoutAKeyFieldOnlyShowsATip removes
     * productName from it to get an incomplete one.
     */
    public static final String ORDER = "{\"price\":600,\"productId\":\"p6\",\"productName\":\"60元宝\",\"productDesc\":\"60元宝\","
            + "\"roleId\":\"r1\",\"roleName\":\"角色一\",\"serverId\":\"s1\",\"serverName\":\"一服\"}";

    @Test
    public void jsPayOrdersAndOpensTheCashierWhichHandsPayLinksToTheirApps() throws Exception {
        MainActivity game = startGame();
        NewPlayer.login(game);
        Thread.sleep(1000); // the order is dropped within 1 s of the last tap (MLSdkUtils.isFastClick)
        bridge(game).pay(ORDER);
        waitUntil("the cashier", () -> shadowOf(game).peekNextStartedActivity() != null
                && shadowOf(game).peekNextStartedActivity().getComponent().getClassName().equals(NetActivity.class.getName()));
        // The order request carries the price from ORDER as amount, here 600.
        assertTrue(SdkServer.lastRequest("/v2/Pay/Order").contains("amount=600"));
        NetActivity cashier = (NetActivity) nextActivity(game);
        WebView page = cashier.webView;
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://sdk.test:8443/v2/Pay/Page?orderId=ML"));
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Cutting from the '?' gives "?orderId=ML…", so appending it to a scheme path builds a pay
        // link for the same order.
        String order = url.substring(url.indexOf('?')); // the page's pay links carry the order

        // With activity checks on, starting an activity that nothing resolves fails, so the weixin
        // link is expected to end in the pay tip dialog.
        shadowOf(cashier.getApplication()).checkActivities(true); // no app here takes weixin:// links
        client.shouldOverrideUrlLoading(page, "weixin://wap/pay" + order);
        waitUntil("the pay tip", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("支付提示", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());

        // Checks are off again, so the alipays intent is recorded as started and the cashier then
        // finishes.
        shadowOf(cashier.getApplication()).checkActivities(false);
        client.shouldOverrideUrlLoading(page, "alipays://platformapi/startapp" + order);
        Intent alipay = shadowOf(cashier).getNextStartedActivity();
        assertEquals("alipays://platformapi/startapp" + order, alipay.getDataString());
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void anOrderOfAPlayerWithoutRealNameAsksForItFirst() throws Exception {
        MainActivity game = startGame();
        // The property is set only around sign-up, so the prompt is expected at the order and not
        // at login. It is cleared in finally so other tests keep the default.
        System.setProperty("sdkserver.realNameAtPayOnly", "true");
        try {
            NewPlayer.signUp(game);
            waitUntil("platformSdk.loginBack", () -> gameUrl(game).contains("platformSdk.loginBack"));
        } finally {
            System.clearProperty("sdkserver.realNameAtPayOnly");
        }
        Thread.sleep(1000); // the order is dropped within 1 s of the last tap (MLSdkUtils.isFastClick)
        bridge(game).pay(ORDER);
        waitUntil("the real-name notice", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(game).getNextStartedActivity(); // login's bind-phone prompt
        NewPlayer.click(ShadowDialog.getLatestDialog(), "btn_ok");
        // The bind-phone intent has already been taken off the queue, so this is the one started
        // by the notice's ok button.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(RealNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pay", next.getStringExtra("fromActivity"));
    }

    @Test
    public void anOrderRequestThatCannotReachTheServerTellsThePlayer() {
        MainActivity game = startGame();
        // Both halves are called directly on this thread rather than through execute, so the
        // failure reaches onPostExecute without a background thread.
        MLOrderTask task = new MLOrderTask(game, "https://sdk.test:1/v2/Pay/Order", null); // nothing listens there
        task.onPostExecute(task.doInBackground(new MLPayParams()));
        waitUntil("the tip", () -> "获取订单号失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void payWithoutAKeyFieldOnlyShowsATip() {
        MainActivity game = startGame();
        // Order requests are counted before the call, so the final assertion proves that nothing
        // was ordered for the incomplete JSON. No one-second wait is needed, because nothing
        // reaches the server.
        long orders = SdkServer.requests().stream().filter(r -> r.startsWith("/v2/Pay/Order")).count();
        bridge(game).pay(ORDER.replace("\"productName\":\"60元宝\",", ""));
        waitUntil("the tip", () -> "支付关键参数缺失，请参照文档检查".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders, SdkServer.requests().stream().filter(r -> r.startsWith("/v2/Pay/Order")).count());
    }
}
