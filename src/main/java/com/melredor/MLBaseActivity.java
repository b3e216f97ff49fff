/*
 * Base activity that forces fullscreen with hidden navigation and pins the font scale to 1, so
 * text size ignores the system setting. The window flags are set before super.onCreate and set
 * again whenever the system UI visibility changes. The font scale is fixed both in the context
 * attached at creation and on every configuration change.
 */
package com.melredor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

public class MLBaseActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideBottomUIMenu();
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int uiVisible) {
                    // The flags are hidden again unless the reported value equals one of the two
                    // fullscreen constants. Any exception during this setup is swallowed, so
                    // onCreate still continues.
                    if (uiVisible != View.SYSTEM_UI_FLAG_FULLSCREEN && uiVisible != WindowManager.LayoutParams.FLAG_FULLSCREEN){
                        hideBottomUIMenu();
                    }
                }
            });
        }catch (Exception e){

        }

        super.onCreate(savedInstanceState);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig!=null){
            newConfig.fontScale = 1;
        }
        super.onConfigurationChanged(newConfig);
    }
    //隐藏虚拟按键，并且全屏
    public void hideBottomUIMenu() {
        if(getWindow()==null) {
            return;
        }
        int flag;
        // A different flag word is used on KitKat and later than on older releases.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = 0x00001706;
        }else {
            flag = 0x00000707;
        }
        getWindow().getDecorView().setSystemUiVisibility(flag);
    }
    @Override
    public void attachBaseContext(Context newBase) {
        // 调用父类的方法
        super.attachBaseContext(getConfigurationContext(newBase));
    }

    private Context getConfigurationContext(Context newBase) {
        Configuration configuration = newBase.getResources().getConfiguration();
        // With fontScale 1, sp sizes render at their unscaled size whatever font size the user has
        // chosen.
        configuration.fontScale=1;
        return newBase.createConfigurationContext(configuration);
    }


}
