/*
 * Robolectric tests of the floating ball and the user-centre page it opens. The first test feeds
 * synthetic touches straight into the ball, lets the paused main looper run whatever the drag and
 * taps post, and then checks the saved x position and the URL the centre loads. The other tests
 * build the centre on its own and push JS prompts through AppTest's prompt helper. They then read
 * back started activities, the finishing flag or a refresh spinner. Every test first calls
 * startGame so that the SDK is initialised.
 */
package com.melredor.sdk.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;

import com.melredor.CustomerServiceActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import qyhx.AppTest;
import qyhx.MainActivity;
import qyhx.NewPlayer;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewTest extends AppTest {

    /**
     * Both the down time and the event time are now and the meta state is 0. The event goes to
     * dispatchTouchEvent directly, so the ball's own touch handling runs without any window
     * dispatch.
     */
    static void touch(FloatingMagnetView ball, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * The tap point is the FloatingView's x and y plus half the ball's width and height. Down and
     * up land on the same point, so the ball sees no drag.
     */
    static void tapCentre(FloatingView floating) {
        FloatingMagnetView ball = floating.getView();
        int x = floating.getX() + ball.getWidth() / 2, y = floating.getY() + ball.getHeight() / 2;
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        touch(ball, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void afterLoginTheBallDocksAfterADragAndATapOpensTheUserCentre() {
        // The instance is static, so a ball left over from an earlier test in this JVM would
        // satisfy the wait below. Clearing it first means only the ball created by this login
        // counts.
        FloatingView.instance = null;
        MainActivity game = startGame();
        NewPlayer.login(game);
        waitUntil("the floating ball", () -> FloatingView.instance != null && FloatingView.instance.getView() != null);
        FloatingView floating = FloatingView.instance;
        FloatingMagnetView ball = floating.getView();

        touch(ball, MotionEvent.ACTION_DOWN, 100, 100);
        // The drag ends at three quarters of the screen width. For example, a width of 480 gives x
        // 360, right of the middle, and the check below expects the ball to end up within dockSize
        // of the right edge.
        touch(ball, MotionEvent.ACTION_MOVE, ball.screenWidth * 3 / 4, 300);
        touch(ball, MotionEvent.ACTION_UP, ball.screenWidth * 3 / 4, 300);
        // The main looper is paused, so the ball's settling only runs once the looper is advanced
        // by a second here, before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(floating.getX() > ball.screenWidth - ball.dockSize);
        // The docked x is stored in the SDK cache as a decimal string, so the comparison is
        // between strings.
        assertEquals("" + floating.getX(), MLSDK.getInstance().getCache("int_floatview_x"));

        // a tap on the docked ball pulls it out; a tap on it then opens the user centre
        tapCentre(floating);
        // The first tap only moves the ball back left of the docked strip; it does not open
        // anything yet.
        assertTrue(floating.getX() < ball.screenWidth - ball.dockSize);
        tapCentre(floating);
        // nextActivity creates the centre that the second tap started, so its WebView and the URL
        // it last loaded can be inspected.
        XFCenterActivity centre = (XFCenterActivity) nextActivity(game);
        String url = shadowOf(centre.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://sdk.test:8443/v3/float/1000102?"));
        // The access token in the query must be exactly 32 lowercase hex digits.
        assertTrue(url, url.matches(".*accessToken=[0-9a-f]{32}.*"));

        // logging out and in again before the main loop runs keeps the new ball on screen
        floating.remove();
        floating.add();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(floating.getView().isAttachedToWindow());
    }

    @Test
    public void userCentrePromptsGiveTheCacheToItsHostAndOpenPages() {
        startGame();
        // The centre is built directly, without a ball, so only its WebView bridge and chrome
        // client are exercised.
        XFCenterActivity centre = Robolectric.buildActivity(XFCenterActivity.class).setup().get();
        String page = "https://sdk.test:8443/v3/float/1000102";
        // getCache answers only for a prompt from the centre's own page; the same request from
        // another origin gets the empty string.
        assertEquals("1000102", prompt(centre.webView, page, "{\"action\":\"getCache\",\"args\":[\"mlcore@channelId\"]}"));
        assertEquals("", prompt(centre.webView, "https://other.example/", "{\"action\":\"getCache\",\"args\":[\"mlcore@channelId\"]}"));

        // With target webbridge, showView starts CustomerServiceActivity and passes the first
        // argument as the xf_url extra. The title argument is not checked.
        prompt(centre.webView, page, "{\"action\":\"showView\",\"target\":\"webbridge\",\"args\":[\"https://sdk.test:8443/v3/uc/bind\",\"绑定手机\"]}");
        Intent view = shadowOf(centre).getNextStartedActivity();
        assertEquals(CustomerServiceActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("https://sdk.test:8443/v3/uc/bind", view.getStringExtra("xf_url"));
        // openSystemBrowser starts a view intent whose data is the URL, and it also finishes the
        // centre.
        prompt(centre.webView, page, "{\"action\":\"openSystemBrowser\",\"target\":\"webbridge\",\"args\":[\"https://example.com/gift\",\"\"]}");
        assertEquals("https://example.com/gift", shadowOf(centre).getNextStartedActivity().getDataString());
        assertTrue(centre.isFinishing());

        // the bridge's other chrome client keeps the cache from other pages too
        centre.webView.setWebChromeClient(new JsBridgeChromeClient(centre));
        assertEquals("1000102", prompt(centre.webView, page, "{\"action\":\"getCache\",\"args\":[\"mlcore@channelId\"]}"));
        assertEquals("", prompt(centre.webView, "https://other.example/", "{\"action\":\"getCache\",\"args\":[\"mlcore@channelId\"]}"));
    }

    @Test
    public void userCentreCloseFinishesIt() {
        startGame();
        XFCenterActivity centre = Robolectric.buildActivity(XFCenterActivity.class).setup().get();
        assertFalse(centre.isFinishing());
        // A bare close action, with no args, is enough to finish the centre.
        prompt(centre.webView, "https://sdk.test:8443/v3/float/1000102", "{\"action\":\"close\"}");
        assertTrue(centre.isFinishing());
    }

    @Test
    public void webClientStopsThePullToRefreshSpinnerWhenThePageFinishes() {
        startGame();
        XFCenterActivity centre = Robolectric.buildActivity(XFCenterActivity.class).setup().get();
        // A fresh layout is set to refreshing so that only the web client's effect on it is
        // observed.
        SwipeRefreshLayout refresh = new SwipeRefreshLayout(centre);
        refresh.setRefreshing(true);
        new MLWebViewClient(centre, refresh).onPageFinished(centre.webView, "https://sdk.test:8443/v3/float/1000102");
        assertFalse(refresh.isRefreshing());
    }
}
