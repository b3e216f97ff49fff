/*
 * Shared helpers that act for a user on the account side. They make unique phone numbers, send
 * signed account requests the way the screens do, register accounts, and drive the game's JS login
 * through the Login and real-name screens. They read the channel id, public key and app key from
 * the SDK cache, so AppTest.startGame must have run first. Screen changes are awaited through
 * AppTest.waitUntil on the starting activity's shadow.
 */
package com.solnomex.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melredor.RealNameActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;
import com.melredor.sdk.utils.ThirdGetParamsTool;
import com.solnomex.utils.HttpProxy;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qyhx.AppTest;

/** What a user (or the register screen's request) does on the account side, shared by the account tests. */
public final class Accounts {
    /**
     * Seeded from the clock modulo 10^7, so runs start at different numbers; each call counts up,
     * so numbers never repeat within one JVM. For example, 1234567 gives "13901234567".
     */
    private static long next = System.currentTimeMillis() % 10000000;

    /** A phone number (also usable as an account name) no earlier test in this JVM has used. */
    public static String newPhone() {
        return "139" + String.format("%08d", next++);
    }

    /** A /v2/User/<action> request as the account screens send it: channelId added, signed with the given key. */
    public static String post(String action, Map<String, String> params, String appKey) {
        int ch = ThirdGetParamsTool.getInstance().getChannel_Id();
        // channelId is added to the caller's own map before signing, so the signature covers it.
        params.put("channelId", "" + ch);
        Map<String, String> headers = MLHttpUtils.getHeaderParams();
        // The signature is computed over both the parameters and the header set, and it is stored
        // back into those same headers.
        headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, appKey));
        return MLHttpUtils.sendPost(HttpProxy.getLoginUrl() + "/" + action, params, headers);
    }

    /** Registers an account as GeneralRegist does: /v2/User/Register with the init's public key and app key. */
    public static void register(String name, String password) throws Exception {
        int ch = ThirdGetParamsTool.getInstance().getChannel_Id();
        Map<String, String> params = new HashMap<>();
        params.put("userName", name);
        // The password is RSA-encrypted with the public key cached under "publicKey@" plus the
        // channel id. The reply below is signed with the app key cached the same way.
        params.put("password", RSAUtils.encrypt(password, MLSDK.getInstance().getCache("publicKey@" + ch), "utf-8"));
        String reply = post("Register", params, MLSDK.getInstance().getCache("appKey@" + ch));
        // The assertion fails, showing the raw reply, unless the JSON result is 200.
        assertEquals(reply, 200, new JSONObject(reply).optInt("result"));
    }

    /** The game's JS login(), then on the Login screen: the account typed, the agreement ticked, login tapped. */
    public static Login logIn(Activity game, String name, String password) throws InterruptedException {
        Login login = jsLogin(game, Login.class);
        login.usernameEdit.setText(name);
        login.passwordEdit.setText(password);
        login.serviceCheckButton.performClick();
        login.loginButton.performClick();
        return login;
    }

    /** Logs in on the Login screen and gives the real name VerifyChannel asks a new account for; waits for loginBack. */
    public static void logInWithRealName(Activity game, String name, String password) throws InterruptedException {
        logIn(game, name, password);
        RealNameActivity realName = next(game, RealNameActivity.class);
        realName.nameEdit.setText("张三");
        realName.idCardEdit.setText("110101199003071234");
        realName.sureButton.performClick();
        // The wait ends only once the game's WebView has been sent a loginBack call.
        AppTest.waitUntil("loginBack", () -> AppTest.gameUrl(game).startsWith("javascript:platformSdk.loginBack("));
    }

    /** The game's JS login(), a second after any earlier one (MelreDor.Login ignores calls within 1 s), and the screen it opens. */
    public static <T extends Activity> T jsLogin(Activity game, Class<T> screen) throws InterruptedException {
        // The pause keeps this call more than a second after any earlier login.
        Thread.sleep(1000);
        AppTest.bridge(game).login();
        return next(game, screen);
    }

    /** A user's tap, a second after the last one: the screens ignore taps within 1 s of each other. */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(1000);
        view.performClick();
    }

    /** Waits until the activity starts another one, checks it is of the given class, and creates it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // The wait only peeks, so the intent stays queued for nextActivity below to consume.
        AppTest.waitUntil(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // nextActivity creates the started activity, and cast gives it back typed.
        return type.cast(AppTest.nextActivity(from));
    }
}
