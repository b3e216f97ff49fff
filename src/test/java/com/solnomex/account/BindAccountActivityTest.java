/*
 * Tests phone binding for an account that is logged in on this device. The account is registered
 * and logged in up to the real-name prompt, and then BindAccountActivity is built on its own. The
 * test asks for an SMS code, reads the code from the fake server, and submits the bind. The
 * outcome is checked in the encrypted AccountInfo preferences and in the recorded BindUser
 * request.
 */
package com.solnomex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.melredor.RealNameActivity;
import com.solnomex.utils.AESEncode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qyhx.AppTest;
import qyhx.MainActivity;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class BindAccountActivityTest extends AppTest {

    @Test
    public void bindUserBindsAPhoneWithItsCodeAndRemembersItEncrypted() throws Exception {
        MainActivity game = startGame();
        // A letter before a fresh number keeps the account name distinct from the phone bound
        // below.
        String name = "g" + Accounts.newPhone();
        Accounts.register(name, "pass1234");
        Accounts.logIn(game, name, "pass1234");
        Accounts.next(game, RealNameActivity.class); // the server now knows this device's account

        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        String phone = Accounts.newPhone();
        bind.nameEdit.setText(phone);
        bind.getVcodeButton.performClick();
        // The code request runs asynchronously, so the test polls until the fake server has
        // recorded an SMS to this number.
        waitUntil("the SMS code", () -> SdkServer.smsTo(phone) != null);
        bind.pwEdit.setText("bind5678");
        bind.vcodeEdit.setText(SdkServer.smsTo(phone));
        // tap waits one second after the code button's click, since the screen ignores quicker
        // taps.
        Accounts.tap(bind.regButton);

        SharedPreferences prefs = bind.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
        // Values that cannot be decrypted come back as null and simply fail to match, so the poll
        // continues.
        waitUntil("the bound phone remembered", () -> phone.equals(decrypt(prefs.getString("username", ""))));
        assertEquals("bind5678", decrypt(prefs.getString("password", "")));
        assertTrue(SdkServer.lastRequest("/v2/User/BindUser").contains("userName=" + phone));
    }

    /**
     * Any decryption failure becomes null, so the polling lambda needs no try block.
     */
    private static String decrypt(String text) {
        try {
            return new AESEncode().decrypt(text);
        } catch (Exception e) {
            return null;
        }
    }
}
