package com.solnomex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.melredor.sdk.utils.ResourceHelper;
import com.solnomex.account.Login;
import com.solnomex.account.ServiceGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import qyhx.AppTest;
import qyhx.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MLSdkUtilsTest extends AppTest {

    @Test
    public void loginBeforeAgreeingShowsTheAgreementGateWhoseLinksOpenTheAgreementPage() {
        MainActivity game = startGame();
        bridge(game).login();
        waitUntil("the login screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        Login login = (Login) nextActivity(game);
        login.loginButton.performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        tapLink(gate.findViewById(ResourceHelper.getIdentifier(login, "R.id.message")), "《服务协议》");
        ServiceGame page = (ServiceGame) nextActivity(login);
        assertEquals("https://sdk.test:8443/v3/uc/agreement?channelId=1000102&bar=0", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("服务协议", page.titleTips.getText().toString());
        gate.findViewById(ResourceHelper.getIdentifier(login, "R.id.btn_ok")).performClick();
        assertFalse(gate.isShowing());
        assertTrue(login.serviceAgreed);
    }
}
