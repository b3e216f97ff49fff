/*
 * Tests MelreDor's two paths for logging in again without typing. A cached refresh token leads to
 * AutoLogin, and a remembered password lets the Login screen log in by itself after a logout. Both
 * tests first log in once with a real name, then make a second JS login and check the new
 * loginBack and the server request it used.
 */
package com.solnomex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.ball.XFCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qyhx.AppTest;
import qyhx.MainActivity;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MelreDorTest extends AppTest {

    @Test
    public void aCachedRefreshTokenLogsInAgainWithoutTheLoginScreen() throws Exception {
        MainActivity game = startGame();
        String name = Accounts.newPhone();
        Accounts.register(name, "pass1234");
        Accounts.logInWithRealName(game, name, "pass1234");
        // The token is read before the second login, so the AutoLogin request can be matched
        // against it.
        String refreshToken = MLSDK.getInstance().getCache("userInfo.refreshToken@1000102");
        String firstLogin = gameUrl(game);

        Thread.sleep(1000); // MelreDor.Login ignores a call within 1 s of the last
        bridge(game).login();
        // gameUrl still holds the first loginBack until a new one arrives, so the wait compares
        // against it.
        waitUntil("a new loginBack", () -> !gameUrl(game).equals(firstLogin) && gameUrl(game).startsWith("javascript:platformSdk.loginBack("));
        assertTrue(SdkServer.lastRequest("/v2/User/AutoLogin").contains("refreshToken=" + refreshToken));
        // No Login screen and, the real name given (realNameFlag 0), no real-name screen: only the
        // prompt to bind a phone, as the account has none.
        assertEquals(XFCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRememberedPasswordLogsInOnTheLoginScreenOnceTheAgreementWasTicked() throws Exception {
        MainActivity game = startGame();
        String name = Accounts.newPhone();
        Accounts.register(name, "pass1234");
        Accounts.logInWithRealName(game, name, "pass1234"); // ticks the agreement; remember and auto login are on
        bridge(game).logout(); // drops the refresh token, so the next login opens the Login screen
        waitUntil("loginOutBack", () -> gameUrl(game).equals("javascript:platformSdk.loginOutBack()"));
        while (shadowOf(game).getNextStartedActivity() != null) ; // the bind-phone prompt of the first login

        Login login = Accounts.jsLogin(game, Login.class);
        // No tap is made: the screen logs in from the remembered account on its own.
        waitUntil("the saved account logged in", () -> gameUrl(game).startsWith("javascript:platformSdk.loginBack("));
        assertTrue(SdkServer.lastRequest("/v2/User/Login").contains("userName=" + name));
        assertTrue(login.isFinishing());
    }
}
