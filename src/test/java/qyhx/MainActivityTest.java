package qyhx;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import com.solnomex.account.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void startInitsTheSdkAndLoadsTheGamePageWithTheChannel() {
        MainActivity activity = startGame();
        assertNotNull(SdkServer.lastRequest("/v2/Init"));
        assertTrue(gameUrl(activity), gameUrl(activity).endsWith("channelId=1000102"));
        System.out.println("game page: " + gameUrl(activity));
        screenshot(activity, "target/start.png");
    }

    @Test
    public void jsLoginOpensTheLoginScreen() {
        MainActivity activity = startGame();
        bridge(activity).login();
        waitUntil("the login screen", () -> {
            android.content.Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(Login.class.getName());
        });
    }
}
