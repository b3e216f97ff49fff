/*
 * End-to-end tests of the Login screen against the fake SdkServer: password login through
 * VerifyChannel to the game's loginBack, blank and wrong input, a badly signed request, and WeChat
 * login through the QR path and WXEntryActivity. They also check that remember-password stores AES
 * text and round-trip the RSA and Base64 helpers. Each flow starts with Accounts helpers and reads
 * the server's side back from recorded requests.
 */
package com.solnomex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.melredor.RealNameActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.Base64;
import com.melredor.sdk.utils.RSAUtils;
import com.melredor.sdk.utils.ThirdGetParamsTool;
import com.melredor.sdk.wxapi.WXEntryActivity;
import com.solnomex.utils.AESEncode;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.interfaces.RSAPrivateKey;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import qyhx.AppTest;
import qyhx.MainActivity;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    @Test
    public void passwordLoginVerifiesTheChannelAndCallsTheGameBack() throws Exception {
        MainActivity game = startGame();
        String name = Accounts.newPhone();
        Accounts.register(name, "pass1234");
        Accounts.logInWithRealName(game, name, "pass1234");
        String url = gameUrl(game);
        assertTrue(url.startsWith("javascript:platformSdk.loginBack("));
        // The game gets the session token the server holds for this account.
        String token = new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'))).getString("token");
        assertFalse(token.isEmpty());
        assertEquals(SdkServer.userToken(name), token);

        String login = SdkServer.lastRequest("/v2/User/Login");
        // The Login request names the account but never carries the typed password, which is sent
        // RSA-encrypted.
        assertTrue(login, login.contains("userName=" + name) && !login.contains("pass1234"));
        assertTrue(SdkServer.lastRequest("/v2/User/VerifyChannel").contains("ch_userToken="));
        // Remember-password keeps the password AES-encrypted, never as typed, under a fresh IV each
        // time; a value saved under the former all-zero IV is still read.
        SharedPreferences prefs = game.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
        AESEncode aes = new AESEncode();
        assertNotEquals("pass1234", prefs.getString("password", ""));
        assertEquals("pass1234", aes.decrypt(prefs.getString("password", "")));
        // Encrypting the same text again gives a value that differs from the stored one.
        assertNotEquals(aes.encrypt("pass1234"), prefs.getString("password", ""));
        // The cipher is initialised with the key and the IV from getIV, and only the cipher text
        // is Base64-encoded. decrypt must still return the plain text for that layout.
        aes.cipher.init(Cipher.ENCRYPT_MODE, aes.secretKey, aes.getIV());
        assertEquals("pass1234", aes.decrypt(android.util.Base64.encodeToString(
                aes.cipher.doFinal("pass1234".getBytes("UTF-8")), android.util.Base64.DEFAULT)));
    }

    @Test
    public void blankFieldsOnlyToastAWrongPasswordShowsTheServersMessageAndAWrongSignIsRefused() throws Exception {
        MainActivity game = startGame();
        String name = Accounts.newPhone();
        Accounts.register(name, "pass1234");
        // A lone space still triggers the blank-account toast, so the check ignores whitespace.
        Login login = Accounts.logIn(game, " ", "pass1234");
        waitUntil("the blank account toast", () -> "请输入账号".equals(ShadowToast.getTextOfLatestToast()));
        login.usernameEdit.setText(name);
        login.passwordEdit.setText("");
        // tap keeps a one-second gap after the earlier click; without it the screen would ignore
        // this one.
        Accounts.tap(login.loginButton);
        waitUntil("the blank password toast", () -> "请输入密码".equals(ShadowToast.getTextOfLatestToast()));
        login.passwordEdit.setText("wrong999");
        Accounts.tap(login.loginButton);
        waitUntil("the server's message", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the Login screen open.
        assertFalse(login.isFinishing());

        // The right password, signed with another key than the app's, is refused.
        int ch = ThirdGetParamsTool.getInstance().getChannel_Id();
        Map<String, String> params = new HashMap<>();
        params.put("userName", name);
        params.put("password", RSAUtils.encrypt("pass1234", MLSDK.getInstance().getCache("publicKey@" + ch), "utf-8"));
        // With correct credentials but a signature made from another key than the cached app key,
        // the server answers 403.
        assertEquals(403, new JSONObject(Accounts.post("Login", params, "another-key")).getInt("result"));
    }

    @Test
    public void weChatLoginShowsWithAnAppIdTakesTheQrPathAndHandsTheCodeOn() throws Exception {
        MainActivity game = startGame();
        // The app id is set before jsLogin opens the screen; the WeChat button is expected to be
        // visible once it is set.
        MLSDK.getInstance().getSDKParams().put("weixin_AppId", "wx0123456789abcdef");
        Login login = Accounts.jsLogin(game, Login.class);
        assertEquals(View.VISIBLE, login.wxLoginButton.getVisibility());
        login.serviceCheckButton.performClick();
        login.wxLoginButton.performClick();
        // WeChat is not installed: the QR authorisation asks the server for its signature.
        waitUntil("the QR signature request", () -> SdkServer.lastRequest("/v2/api/1000102/wechat") != null);

        // WeChat hands the authorisation code to WXEntryActivity, which passes it on to VerifyChannel.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode" + Accounts.newPhone();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = game.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=wx0123456789abcdef";
        assertTrue(MMessageActV2.send(game, args));
        // send starts WXEntryActivity from the game. The intent is therefore taken from the game's
        // shadow and built, so that onCreate handles the code.
        Intent fromWeChat = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup();
        Accounts.next(game, RealNameActivity.class); // the new WeChat account is logged in and asked for its real name
        // VerifyChannel receives the WeChat code as ch_code.
        assertTrue(SdkServer.lastRequest("/v2/User/VerifyChannel").contains("ch_code=" + resp.code));
        assertTrue(login.isFinishing());
    }

    @Test
    public void rsaSealsLongChineseTextAndOpensItAgainAndBase64RefusesABadLastGroup() throws Exception {
        Map<String, Object> keys = RSAUtils.generateKeys();
        // Repeating the phrase five times gives a long UTF-8 input for the round trip.
        String text = "这是一个很长的中文密码提示".repeat(5);
        String sealed = RSAUtils.rsaPublicKeyEncrypt(RSAUtils.getPublicKey(keys), text);
        // The text is opened two ways: the raw private key with the Base64-decoded bytes, and the
        // string API with the key from getPrivateKey plus a charset.
        assertEquals(text, RSAUtils.rsaPrivateKeyDecrypt((RSAPrivateKey) keys.get(RSAUtils.PRIVATE_KEY_MAP_KEY), Base64.decode(sealed)));
        assertEquals(text, RSAUtils.decrypt(sealed, RSAUtils.getPrivateKey(keys), "utf-8"));
        // The project's Base64.decode returns null on this input rather than throwing.
        assertNull(Base64.decode("QUé="));
    }
}
