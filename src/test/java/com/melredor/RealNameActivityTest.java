/*
 * Drives RealNameActivity after a login that asks for a real name. A blank name is refused on the
 * device, a malformed ID card is refused by the server with its message shown, and a valid one
 * finishes the screen and calls the game's loginBack.
 */
package com.melredor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnomex.account.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import qyhx.AppTest;
import qyhx.MainActivity;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RealNameActivityTest extends AppTest {

    @Test
    public void loginAsksForTheRealNameChecksItAndThenCallsTheGameBack() throws Exception {
        MainActivity game = startGame();
        String name = Accounts.newPhone();
        Accounts.register(name, "pass1234");
        Accounts.logIn(game, name, "pass1234");
        RealNameActivity realName = Accounts.next(game, RealNameActivity.class);

        realName.sureButton.performClick();
        waitUntil("the blank name toast", () -> "请输入真实姓名".equals(ShadowToast.getTextOfLatestToast()));
        realName.nameEdit.setText("张三");
        realName.idCardEdit.setText("12345");
        realName.sureButton.performClick();
        // A server rejection leaves the screen open, so the player can correct the number.
        waitUntil("the server's message", () -> "身份证号码格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(realName.isFinishing());

        realName.idCardEdit.setText("110101199003071234");
        realName.sureButton.performClick();
        waitUntil("loginBack", () -> gameUrl(game).startsWith("javascript:platformSdk.loginBack("));
        assertTrue(realName.isFinishing());
        // Confirms that the server's last real-name request held the ID card that succeeded.
        assertTrue(SdkServer.lastRequest("/v2/User/RealName").contains("idCard=110101199003071234"));
    }
}
