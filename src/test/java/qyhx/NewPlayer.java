package qyhx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.solnomex.utils.CustomDialog;

import org.robolectric.shadows.ShadowDialog;

/** A new player signs in through the app's own screens: Login -> 快速注册 -> back to Login -> real name. */
public final class NewPlayer {

    public static void login(MainActivity game) {
        signUp(game);
        AppTest.waitUntil("the real-name screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        Activity realName = AppTest.nextActivity(game);
        ((TextView) view(realName.getWindow().getDecorView(), "edt_IDname")).setText("张三");
        ((TextView) view(realName.getWindow().getDecorView(), "edt_IDcard")).setText("110101199001011234");
        click(realName, "btn_sure");
        AppTest.waitUntil("platformSdk.loginBack", () -> AppTest.gameUrl(game).contains("platformSdk.loginBack"));
    }

    /** Registers a new account; Login then logs it in (VerifyChannel and the real-name step follow). */
    public static void signUp(MainActivity game) {
        try {
            Thread.sleep(1000); // the SDK ignores a login or register tap within 1 s of the one before (isFastClick)
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        AppTest.bridge(game).login();
        AppTest.waitUntil("the login screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        Activity login = AppTest.nextActivity(game);
        click(login, "btn_toregist");
        Activity register = AppTest.nextActivity(login);
        click(register, "ml_general_btn_sel_service");
        click(register, "btn_general_reg");
        AppTest.waitUntil("the screenshot offer", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing() && view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "btn_cancel") != null);
        click(ShadowDialog.getLatestDialog(), "btn_cancel");
        AppTest.nextActivity(register);
    }

    public static void click(Activity activity, String id) {
        view(activity.getWindow().getDecorView(), id).performClick();
    }

    public static void click(Dialog dialog, String id) {
        view(dialog.getWindow().getDecorView(), id).performClick();
    }

    public static View view(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }
}
