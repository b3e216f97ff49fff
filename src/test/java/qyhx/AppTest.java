package qyhx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.tfkj.game.R;

import com.melredor.sdk.MLSDK;
import com.solnomex.account.MelreDor;
import com.solnomex.utils.MLSdkUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Starts the server stand-in and the app as its launcher does; waits on the main looper. */
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ShadowLog.stream = System.out;
        SdkServer.start(8443, new File("src/main/assets/melredor_developer_config.properties"));
    }

    /**
     * The SDK is a process-wide singleton: each test starts it again, as a new launch would, with
     * no earlier tap for the 1 s debounces of the login call and the account buttons.
     */
    @Before
    public void resetSdk() throws Exception {
        MLSDK.getInstance().initialized = false;
        for (Class<?> debounced : new Class<?>[] {MelreDor.class, MLSdkUtils.class}) {
            Field last = debounced.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        }
    }

    /** Runs the main looper and waits until the condition holds (10 s at most). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Launches MainActivity and waits until the game page is loaded. */
    public static MainActivity startGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        waitUntil("the game page", () -> gameUrl(activity) != null);
        return activity;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String file) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static WebView gameView(Activity activity) {
        return activity.findViewById(R.id.qyhxWebView);
    }

    public static String gameUrl(Activity activity) {
        WebView webView = gameView(activity);
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    /** What the game page's JS object qyhx is. */
    public static JSBridge bridge(Activity activity) {
        return (JSBridge) shadowOf(gameView(activity)).getJavascriptInterface("qyhx");
    }

    /** A GET of the url by a part of the page (not its main frame), as the WebView hands it to its client. */
    public static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : m.getReturnType() == boolean.class ? false : null);
    }

    /** What a page at pageUrl gets back from prompt(message), as the WebView hands it to its chrome client. */
    public static String prompt(WebView view, String pageUrl, String message) {
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(view).getWebChromeClient().onJsPrompt(view, pageUrl, message, "", result);
        return result.getStringResult();
    }

    /** Taps the link over the first occurrence of name in the text view. */
    public static void tapLink(TextView text, String name) {
        Spanned spanned = (Spanned) text.getText();
        int at = spanned.toString().indexOf(name);
        spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
    }

    public static Activity nextActivity(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
