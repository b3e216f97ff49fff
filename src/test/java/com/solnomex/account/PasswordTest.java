/*
 * Tests the two password screens reached from Login. FindPassword resets the password with an SMS
 * code read from the fake server. MotifyPassword then changes it and hands the new one back to
 * Login as an activity result. Both screens are started from Login rather than from the game, so
 * they are awaited on Login's shadow.
 */
package com.solnomex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melredor.RealNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import qyhx.AppTest;
import qyhx.MainActivity;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AppTest {

    @Test
    public void findPasswordResetsWithTheSmsCodeAndMotifyPasswordHandsTheNewOneToLogin() throws Exception {
        MainActivity game = startGame();
        String phone = Accounts.newPhone();
        Accounts.register(phone, "pass1234");
        Login login = Accounts.jsLogin(game, Login.class);

        login.forgetPasswordButton.performClick();
        // FindPassword is started by Login, so next() watches login, not game.
        FindPassword find = Accounts.next(login, FindPassword.class);
        find.nameEdit.setText(phone);
        Accounts.tap(find.getVcodeButton);
        waitUntil("the SMS code", () -> SdkServer.smsTo(phone) != null);
        find.vcodeEdit.setText(SdkServer.smsTo(phone));
        find.newPwEdit.setText("reset5678");
        Accounts.tap(find.submitButton);
        // The screen finishes only after a successful reset, so once it is finishing the latest
        // toast holds the reply.
        waitUntil("the reset", find::isFinishing);
        assertEquals("密码重置成功，请使用新密码登录", ShadowToast.getTextOfLatestToast());

        login.modifyPasswordButton.performClick();
        MotifyPassword modify = Accounts.next(login, MotifyPassword.class);
        modify.nameEdit.setText(phone);
        modify.oldPwEdit.setText("reset5678");
        modify.newPwEdit.setText("change90");
        Accounts.tap(modify.submitButton);
        waitUntil("the change", modify::isFinishing);
        // A successful change ends MotifyPassword with result code 15.
        assertEquals(15, shadowOf(modify).getResultCode());
        // receiveResult runs Login's onActivityResult with MotifyPassword's result intent, and
        // this fills in the password field.
        shadowOf(login).receiveResult(modify.getIntent(), 15, shadowOf(modify).getResultIntent());
        assertEquals("change90", login.passwordEdit.getText().toString());
        assertTrue(SdkServer.lastRequest("/v2/User/ModifyPassword").contains("userName=" + phone));
        Accounts.next(game, RealNameActivity.class); // Login took the reply as a login and finished
        assertTrue(login.isFinishing());
    }
}
