/*
 * Window helpers for full-screen display and focusability. hideNavigationBar hides the navigation
 * bar once, then registers a listener that reapplies full-screen flags on every system UI
 * visibility change. The two focus methods set and clear FLAG_NOT_FOCUSABLE on the window.
 */
package com.melredor.sdk.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class NavigationBarUtil {
	public static void hideNavigationBar(final Window window) {
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // This listener replaces any visibility listener already set on the decor view.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                int uiOptions;
                // From KitKat on, IMMERSIVE_STICKY lets the bars reappear briefly after a swipe
                // and then hide again. Older versions get LOW_PROFILE instead, which dims the
                // bars.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                } else {
                    uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }

                window.getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
	}
	
	public static void clearFocusNotAle(Window window) {
        // Clears only this one flag, so the window can take focus again. All other window flags
        // are left unchanged.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
	public static void focusNotAle(Window window) {
        // Passing the flag as both value and mask sets only that bit and leaves all other window
        // flags unchanged.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
