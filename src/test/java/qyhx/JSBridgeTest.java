package qyhx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.melredor.NetMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JSBridgeTest extends AppTest {

    @Test
    public void jsLogoutOfALoggedInPlayerCallsLoginOutBack() {
        MainActivity game = startGame();
        NewPlayer.login(game);
        bridge(game).logout();
        waitUntil("platformSdk.loginOutBack", () -> gameUrl(game).equals("javascript:platformSdk.loginOutBack()"));
    }

    @Test
    public void jsOpenWebOpensThePageWithItsTitle() {
        MainActivity game = startGame();
        bridge(game).openWeb("https://sdk.test:8443/v3/uc/agreement", "用户协议");
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(NetMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://sdk.test:8443/v3/uc/agreement", next.getStringExtra("url"));
        assertEquals("用户协议", next.getStringExtra("title"));
    }

    @Test
    public void backKeyAsksBeforeQuitting() {
        MainActivity game = startGame();
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出吗？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(false, game.isFinishing());
    }
}
