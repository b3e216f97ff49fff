/*
 * Hosts the game page. onCreate sets a full-screen, screen-on window and a splash layout, then 300
 * ms later creates SdkUtil and initializes MelreDorSDK. createWebView later replaces the splash
 * with the WebView, wires in JSBridge and AssetsUtil, and loads the game with the current channel
 * id. Every lifecycle, result, permission and configuration callback is also forwarded to
 * MelreDorSDK, and the back key is routed to SdkUtil.exit.
 */
package qyhx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melredor.MLBaseActivity;
import com.melredor.MelreDorSDK;
import com.melredor.sdk.MLSDK;
import com.tfkj.game.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MainActivity extends MLBaseActivity {

    private WebView _webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AndroidP 适配
        closeAndroidPTip();
        // 全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // These flags lay content out as if the status bar were hidden and keep that layout stable
        // when bars appear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Android 9.0 挖孔屏：内容不延伸到挖孔区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The attributes must be written back with setAttributes to take effect.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }

        setContentView(R.layout.splash_layout);
        // The Handler is created on the main thread, so the runnable runs there, after onCreate
        // returns and with the splash already set as content.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new SdkUtil(MainActivity.this);
                MelreDorSDK.getInstance().init(MainActivity.this);
                MelreDorSDK.getInstance().onCreate();
            }
        }, 300);
    }




    public void createWebView() {
        // Resources are resolved by name; a missing name yields 0, and findViewById then returns
        // null.
        int layoutId = getResources().getIdentifier("activity_main", "layout", getPackageName());
        setContentView(layoutId);
        int webViewId = getResources().getIdentifier("qyhxWebView", "id", getPackageName());
        _webView = (WebView)findViewById(webViewId);
        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);
        //关闭应用页面缓存
        webSettings.setAppCacheEnabled(false);
        // 设置背景色
        _webView.setBackgroundColor(Color.TRANSPARENT);
        // 设置接口
        _webView.addJavascriptInterface(new JSBridge(_webView, this), "qyhx");
        // Needs _webView set; it installs the client that serves assets, and its version files
        // load here on the calling thread.
        AssetsUtil.inst().createWebViewClient(this, _webView);
        String appCachePath = getApplicationContext().getCacheDir().toString();
        Log.i("QYHX", appCachePath);

        // 启动
        int channelId = MLSDK.getInstance().getCurrChannel();
        // The channel id from MLSDK is appended as the last query parameter of the game URL.
        _webView.loadUrl("https://cdn.example/game/index.html?newSdk=true&appId=YOUR_APP_ID&appKey=YOUR_APP_KEY&channelId=" + channelId);
        Log.i("QYHX", "渠道id====================" + channelId);
    }

    /**
     * Uses reflection on platform internals; each step has its own try, so one failing does not
     * skip the other.
     */
    private void closeAndroidPTip() {
        try {
            Class<?> clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = clazz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Marks the hidden-API warning as already shown on the current ActivityThread.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity is not finished by default;
        // SdkUtil.exit decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SdkUtil.inst().exit();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MelreDorSDK", "message:onActivityResult==================");

        // The SDK sees the result before the superclass does; most forwarders below follow the
        // same SDK-then-super order, while onDestroy and onRestart log first.
        MelreDorSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onStart() {
        MelreDorSDK.getInstance().onStart();
        Log.d("MelreDorSDK", "onStart==================");
        super.onStart();
    }

    public void onPause() {
        MelreDorSDK.getInstance().onPause();
        Log.d("MelreDorSDK", "onPause==================");
        super.onPause();
    }

    public void onResume() {
        MelreDorSDK.getInstance().onResume();
        Log.d("MelreDorSDK", "onResume==================");
        super.onResume();
    }

    public void onNewIntent(Intent intent) {
        MelreDorSDK.getInstance().onNewIntent(intent);
        Log.d("MelreDorSDK", "onNewIntent==================");
        super.onNewIntent(intent);
    }

    public void onStop() {
        MelreDorSDK.getInstance().onStop();
        Log.d("MelreDorSDK", "onStop==================");
        super.onStop();
    }

    public void onDestroy() {
        Log.d("MelreDorSDK", "onDestroy==================");
        MelreDorSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    public void onRestart() {
        Log.d("MelreDorSDK", "onRestart==================");
        MelreDorSDK.getInstance().onRestart();
        super.onRestart();
    }

    public void alertExit() {
        AlertDialog isExit = new AlertDialog.Builder(this).create();
        isExit.setTitle("确定退出吗？");
        //取消按钮不做处理
        isExit.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        //为确定按钮添加事件,执行退出应用操作
        isExit.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
                // Ends the process at once, so the stop and destroy callbacks that finish would
                // schedule, including their SDK forwarding, may never run.
                System.exit(0);
            }
        });
        //显示对话框
        isExit.show();
    }

    /**
     * Called only for configuration changes the activity declares it handles; otherwise the
     * activity is recreated.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("MelreDorSDK", "onConfigurationChanged==================" + newConfig.orientation);
        Log.i("sdf001", "newConfig.screenHeightDp:" + newConfig.screenHeightDp+", newConfig.screenWidthDp:"+newConfig.screenWidthDp);

        MelreDorSDK.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Here the superclass runs first, then the SDK.
        MelreDorSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
