package com.melredor.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;

public class CustomDialogShow extends Dialog {
    public CustomDialogShow(Context context) {
        super(context);
    }

    public CustomDialogShow(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 全屏
     */
    public void setFullDialog(final Dialog dialog){
        if (dialog == null){
            return;
        }
        int option = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        dialog.getWindow().getDecorView().setSystemUiVisibility(option);
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The flag set chosen depends on the API level. The KITKAT-and-later set includes
                // 0x00001000 and leaves out 0x00000001.
                int uiOptions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ?
                        0x00001000|0x00000400|0x00000200|0x00000100|0x00000004|0x00000002:
                        0x00000400|0x00000200|0x00000100|0x00000004|0x00000002|0x00000001;
                dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
    }

    @Override
    public void show() {
        // The NavigationBarUtil calls bracket super.show(). Keep one before it and the two others
        // after it.
        NavigationBarUtil.focusNotAle(getWindow());
        super.show();
        NavigationBarUtil.hideNavigationBar(getWindow());
        NavigationBarUtil.clearFocusNotAle(getWindow());
    }
}
