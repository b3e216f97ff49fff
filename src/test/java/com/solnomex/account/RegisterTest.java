package com.solnomex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.melredor.RealNameActivity;
import com.solnomex.utils.CustomDialog;
import com.tfkj.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qyhx.AppTest;
import qyhx.MainActivity;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {

    @Test
    public void generalRegistRegistersTheGeneratedAccountOffersAScreenshotAndFillsInLogin() throws Exception {
        MainActivity game = startGame();
        Login login = Accounts.jsLogin(game, Login.class);
        login.registerText.performClick();
        GeneralRegist reg = Accounts.next(login, GeneralRegist.class);
        String name = reg.nameEdit.getText().toString(), password = reg.pwEdit.getText().toString();
        reg.serviceCheckBtn.performClick();
        Accounts.tap(reg.generalRegBtn);
        waitUntil("the screenshot offer", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.btn_ok).performClick();
        assertEquals("截图成功", ShadowToast.getTextOfLatestToast());

        Login back = Accounts.next(reg, Login.class);
        assertEquals(name, back.usernameEdit.getText().toString());
        assertEquals(password, back.passwordEdit.getText().toString());
        assertTrue(SdkServer.lastRequest("/v2/User/Register").contains("userName=" + name));
        Accounts.next(game, RealNameActivity.class); // logged in with the registration's reply
    }

    @Test
    public void accountRegistRegistersAPhoneWithItsSmsCodeAndFillsInLogin() throws Exception {
        MainActivity game = startGame();
        Login login = Accounts.jsLogin(game, Login.class);
        login.registerText.performClick();
        GeneralRegist general = Accounts.next(login, GeneralRegist.class);
        general.toSaveRegBtn.performClick();
        AccountRegist reg = Accounts.next(general, AccountRegist.class);
        String phone = Accounts.newPhone();
        reg.accountNameEdit.setText(phone);
        Accounts.tap(reg.vcodeButton);
        waitUntil("the SMS code", () -> SdkServer.smsTo(phone) != null);
        assertTrue(SdkServer.lastRequest("/v2/User/SendVerifyCode").contains("sysType=Register"));

        reg.passwordEdit.setText("pass1234");
        reg.vcodeEdit.setText(SdkServer.smsTo(phone));
        reg.serviceCheckButton.performClick();
        Accounts.tap(reg.accountRegButton);
        Login back = Accounts.next(reg, Login.class);
        assertEquals(phone, back.usernameEdit.getText().toString());
        assertEquals("pass1234", back.passwordEdit.getText().toString());
        Accounts.next(game, RealNameActivity.class); // logged in with the registration's reply
    }
}
