package com.melredor.sdk.solnomex;

import static org.junit.Assert.assertTrue;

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
        ManweiSDK.isContainTouTiao = false;
    }

    @Test
    public void touTiaoChannelInitsAppLogAndReportsANewPlayersRegistration() {
        MLSDKParams params = MLSDK.getInstance().getSDKParams();
        params.put("TouTiao_channle", "toutiao");
        params.put("TouTiao_appid", "223344");
        params.put("TouTiao_gameName", "game");
        MainActivity game = startGame();
        NewPlayer.login(game);
        String appLog = ShadowLog.getLogsForTag("AppLog").toString();
        assertTrue(appLog, appLog.contains("init aid=223344 channel=toutiao"));
        assertTrue(appLog, appLog.contains("event register method=phone success=true user=" + ManweiSDK.channel_UserId));
        waitUntil("the register log", () -> String.valueOf(SdkServer.lastRequest("/gameEvent/logRegister")).contains("eventName=logRegister"));
    }
}
