/*
 * Tests ManweiSDK's TouTiao path. The three TouTiao parameters are set before startGame; a login
 * should then init AppLog and report a registration, and a paid order should be reported as a
 * purchase. AppLog's calls are read from log lines tagged AppLog, and the server side from
 * SdkServer's recorded requests. The @After hook resets the channel between tests in the same JVM.
 */
package com.melredor.sdk.solnomex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melredor.MelreDorPayTest;
import com.melredor.NetActivity;
import com.melredor.sdk.MLActivityCallback;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import qyhx.AppTest;
import qyhx.MainActivity;
import qyhx.NewPlayer;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ManweiSDKTest extends AppTest {

    /**
     * What closing the game does to the channel: its onDestroy callback stops the heartbeat timer.
     * (MainActivity's own onDestroy would also shut the SDK's thread pool for this whole JVM.)
     */
    @After
    public void closeChannel() {
        MLSDK.getInstance().activityCallbacks.forEach(MLActivityCallback::onDestroy);
        // The flag is static, so without this reset the next test in this JVM would still run as
        // the TouTiao channel.
        ManweiSDK.isContainTouTiao = false;
    }

    private static MainActivity startTouTiaoGame() {
        // The parameters must be in place before startGame, because init reads them.
        MLSDKParams params = MLSDK.getInstance().getSDKParams();
        params.put("TouTiao_channle", "toutiao");
        params.put("TouTiao_appid", "223344");
        params.put("TouTiao_gameName", "game");
        return startGame();
    }

    @Test
    public void touTiaoChannelInitsAppLogAndReportsANewPlayersRegistration() {
        MainActivity game = startTouTiaoGame();
        NewPlayer.login(game);
        String appLog = ShadowLog.getLogsForTag("AppLog").toString();
        assertTrue(appLog, appLog.contains("init aid=223344 channel=toutiao"));
        // The registration carries the user id that ManweiSDK keeps in its static channel_UserId
        // after login.
        assertTrue(appLog, appLog.contains("event register method=phone success=true user=" + ManweiSDK.channel_UserId));
        waitUntil("the register log", () -> String.valueOf(SdkServer.lastRequest("/gameEvent/logRegister")).contains("eventName=logRegister"));
    }

    @Test
    public void aPaidOrderIsReportedAsAPurchaseAfterThePollersFirstCheck() throws Exception {
        MainActivity game = startTouTiaoGame();
        NewPlayer.login(game);
        Thread.sleep(1000); // the order is dropped within 1 s of the last tap (MLSdkUtils.isFastClick)
        bridge(game).pay(MelreDorPayTest.ORDER);
        // The one-element array lets the polling lambda hand out the URL it finds.
        String[] url = new String[1];
        waitUntil("the cashier", () -> {
            Intent next = shadowOf(game).getNextStartedActivity(); // the cashier, after login's bind-phone prompt
            // Each poll consumes one started intent. Intents that are not the cashier are dropped,
            // so polling goes on until a NetActivity appears.
            if (next != null && next.getComponent().getClassName().equals(NetActivity.class.getName())) url[0] = next.getStringExtra("url");
            return url[0] != null;
        });
        // The order id is everything after "orderId=", whose 8 characters are skipped. Marking
        // that id paid on the fake server is what the poller will find.
        SdkServer.markPaid(url[0].substring(url[0].indexOf("orderId=") + 8));
        Thread.sleep(25000); // the poller's first check
        waitUntil("the purchase event", () -> ShadowLog.getLogsForTag("AppLog").toString().contains("event purchase type=gift name=60元宝 id=p6"));
        // The same order is reported to AppLog with amount 6 and to paySuc with amount=600.
        assertTrue(ShadowLog.getLogsForTag("AppLog").toString().contains(" amount=6 "));
        assertTrue(SdkServer.lastRequest("/gameEvent/paySuc").contains("amount=600"));
    }
}
