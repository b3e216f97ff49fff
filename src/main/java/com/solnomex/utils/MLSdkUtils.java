/*
 * UI helpers shared by the account screens: a 1000 ms double-click guard kept in static state, the
 * agreement dialog that opens ServiceGame, rendering a view to a bitmap and saving a bitmap to the
 * gallery.
 */
package com.solnomex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.solnomex.account.ServiceGame;

import unnamed.ServiceDialogCallback;

public class MLSdkUtils {
    /**
     * Time of the last isFastClick call, shared by every caller in the process; it starts at 0, so
     * the first call is never fast.
     */
    private static long lastClickTime;

    /**
     * True when called again within 1000 ms of the previous call (the time is updated on every
     * call), as MelreDor.isFastClick.
     */
    public static boolean isFastClick() {
        long curTime = System.currentTimeMillis();
        // E.g. calls at 5000 and 5600 ms: the second is fast (600 < 1000); a third at 6500 is also
        // fast, since it is measured from 5600, not 5000.
        boolean fastClick = (curTime - lastClickTime < 1000);
        lastClickTime = curTime;
        return fastClick;
    }

    /**
     * The agreement dialog (ml_tt_service_tips): its 《服务协议》 and 《隐私政策》 links open ServiceGame,
     * OK closes it and answers "ok"; the close button only closes it.
     */
    public static void serviceDialog(final Activity activity, final ServiceDialogCallback callback) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        // The three listeners are, in order, the agreement link, the privacy link and the OK
        // button.
        builder.setListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, ServiceGame.class);
                intent.putExtra("from", "service");
                activity.startActivity(intent);
                // Zero animations make the page appear without a transition; the dialog is not
                // dismissed and stays open behind it.
                activity.overridePendingTransition(0, 0);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, ServiceGame.class);
                intent.putExtra("from", "privacy");
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The callback is optional; with null, OK only closes the dialog.
                if (callback != null) {
                    callback.onFinish("ok");
                }
            }
        });
        // Built and shown at once; no reference is returned, so the caller cannot dismiss it
        // later.
        builder.createServiceDialog().show();
    }

    /**
     * Draws the view as it is laid out now; null when it has no size yet.
     */
    public static Bitmap getViewBitmap(View view) {
        // A zero size means the view is not laid out yet, and createBitmap throws for a zero
        // dimension.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 uses 4 bytes per pixel, e.g. 1080x1920 needs 8,294,400 bytes, about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Renders the view and its children onto the bitmap without touching the screen.
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Saves the image into the system gallery and tells the user (截图成功).
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        try {
            // The title carries the current millisecond time, so successive saves get distinct
            // titles; a null return means nothing was inserted and no toast shows.
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    "ml_" + System.currentTimeMillis(), null);
            if (url != null) {
                Toast.makeText(context, "截图成功", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Exceptions are only printed; the user sees no message.
            e.printStackTrace();
        }
    }
}
