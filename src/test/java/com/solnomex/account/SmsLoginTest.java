package com.solnomex.account;

import static org.junit.Assert.assertTrue;

import com.melredor.RealNameActivity;
import com.melredor.sdk.MLSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qyhx.AppTest;
import qyhx.MainActivity;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest extends AppTest {

    @Test
    public void theCodeSentToThePhoneLogsItIn() throws Exception {
        MainActivity game = startGame();
        // With the "zhuanduanbao" SDK param, the game's login opens the SMS login screen.
        MLSDK.getInstance().getSDKParams().put("zhuanduanbao", "true");
        SmsLogin sms = Accounts.jsLogin(game, SmsLogin.class);
        String phone = Accounts.newPhone();
        sms.usernameEdit.setText(phone);
        sms.serviceCheckButton.performClick();
        sms.getVcodeButton.performClick();
        waitUntil("the SMS code", () -> SdkServer.smsTo(phone) != null);
        assertTrue(SdkServer.lastRequest("/v2/User/SendVerifyCode").contains("sysType=Login"));

        sms.vcodeEdit.setText(SdkServer.smsTo(phone));
        Accounts.tap(sms.submitButton);
        Accounts.next(game, RealNameActivity.class); // VerifyChannel accepted the session; the new account has no real name yet
        assertTrue(SdkServer.lastRequest("/v2/User/VCodeLogin").contains("userName=" + phone));
        assertTrue(sms.isFinishing());
    }
}
