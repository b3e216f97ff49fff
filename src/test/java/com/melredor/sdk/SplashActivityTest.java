/*
 * Robolectric tests of the screens shown before MainActivity. They cover the consent dialog with
 * its policy links, the stored acceptance, the reminder after a refusal, and the two-second fade
 * that opens the game and finishes the splash. Dialog views are looked up by resource name through
 * ResourceHelper, not through R fields.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melredor.NetMessageActivity;
import com.melredor.sdk.utils.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import qyhx.AppTest;
import qyhx.MainActivity;

/** The screens before the game: MLSplashActivity's consent (and ServiceDialogUtil's), SplashActivity's fade. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTest {

    static void click(Dialog dialog, String id) {
        dialog.findViewById(ResourceHelper.getIdentifier(dialog.getContext(), id)).performClick();
    }

    /**
     * Compares class names, because the started intent holds only a component.
     */
    static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void consentStoresTheAnswerAndOpensTheGame() {
        MLSplashActivity splash = Robolectric.buildActivity(MLSplashActivity.class).setup().get();
        // Nothing starts until the user answers the consent dialog.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // tapLink clicks the span with the given text in the dialog's message, which opens that
        // policy in NetMessageActivity.
        tapLink(ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getIdentifier(splash, "R.id.textMessage_text")), "《儿童个人信息保护指引》");
        Intent kids = shadowOf(splash).getNextStartedActivity();
        assertStarted(NetMessageActivity.class, kids);
        assertEquals("https://sdk.test:8443/v3/uc/privacy/kids?channelId=1000102&bar=0", kids.getStringExtra("url"));
        click(ShadowDialog.getLatestDialog(), "R.id.btn_ok");
        // Acceptance is kept as isAllowService in the AccountVists preferences, and it is already
        // stored by the time the game starts.
        assertTrue(splash.getSharedPreferences("AccountVists", Context.MODE_PRIVATE).getBoolean("isAllowService", false));
        assertStarted(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusingRemindsThenTheSdksConsentDialogShowsThePrivacyPolicyAndOpensTheGame() {
        MLSplashActivity splash = Robolectric.buildActivity(MLSplashActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog(), "R.id.btn_cancel");
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", ((TextView) reminder.findViewById(ResourceHelper.getIdentifier(splash, "R.id.title"))).getText().toString());
        click(reminder, "R.id.btn_ok"); // 我再想想
        // The newest dialog is a fresh consent dialog, and its link and ok button must behave like
        // the first one's.
        Dialog consent = ShadowDialog.getLatestDialog();
        tapLink(consent.findViewById(ResourceHelper.getIdentifier(splash, "R.id.textMessage_text")), "《隐私政策》");
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertStarted(NetMessageActivity.class, page);
        assertEquals("https://sdk.test:8443/v3/uc/privacy?channelId=1000102&bar=0", page.getStringExtra("url"));
        click(consent, "R.id.btn_ok");
        // Here acceptance is checked only through the game opening, not through the stored
        // preference.
        assertStarted(MainActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashFadesInThenOpensTheGame() {
        ActivityController<SplashActivity> screen = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity splash = screen.get();
        ImageView image = splash.findViewById(ResourceHelper.getIdentifier(splash, "R.id.ml_splash_img"));
        // The fade is attached at create, before start, so it can be read before the screen is
        // shown; its 2000 ms matches the idle below.
        assertEquals(2000, image.getAnimation().getDuration());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        screen.start().resume().visible();
        // Advancing the main looper by exactly the fade length runs the delayed start of
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertStarted(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    /** A splash whose content view lacks the image, as when the app's own ml_splash layout has another one. */
    public static class SplashWithoutImage extends SplashActivity {
        /**
         * Every layout id is replaced by an empty FrameLayout. The View overload is called, so it
         * does not recurse.
         */
        @Override public void setContentView(int layoutResID) {
            setContentView(new FrameLayout(this));
        }
    }

    @Test
    public void splashWithoutTheImageInItsContentViewShowsTheSplashLayoutFadesInAndOpensTheGame() {
        ActivityController<SplashWithoutImage> screen = Robolectric.buildActivity(SplashWithoutImage.class).create();
        SplashActivity splash = screen.get();
        // The image is still found with its 2000 ms fade, so the activity adds the splash image
        // even when its content view lacks it.
        ImageView image = splash.findViewById(ResourceHelper.getIdentifier(splash, "R.id.ml_splash_img"));
        assertEquals(2000, image.getAnimation().getDuration());
        screen.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertStarted(MainActivity.class, shadowOf(splash).getNextStartedActivity());
    }
}
