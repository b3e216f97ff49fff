/*
 * Keeps one process-wide FloatingView that owns the WindowManager window holding the floating
 * button. add fills the layout params from cached or default coordinates and then calls
 * recreateView, which drops any earlier button window and adds a new MLFloatingView. After that,
 * updateX, updateY and updateXY move the window and mirror the position in viewX and viewY, which
 * getX and getY return. listener forwards the click listener to the current view, and remove posts
 * the window removal to the main thread.
 */
package com.melredor.sdk.ball;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melredor.menusdk.UiUtil;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.ball.utils.GetApplication;
import com.melredor.sdk.ball.utils.SystemUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.utils.StringUtils;

public class FloatingView implements IFloatingView {
    public static FloatingView instance;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    public FloatingMagnetView magnetView;

    public int viewX;
    public int viewY;

    /**
     * Only the context of the first call is used, to fetch the WindowManager; later calls return
     * the same instance whatever context they pass.
     */
    public static FloatingView get(Context context) {
        if (instance == null) {
            synchronized (FloatingView.class) {
                if (instance == null) {
                    instance = new FloatingView(context);
                }
            }
        }
        return instance;
    }

    public FloatingView(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
    }

    @Override
    public FloatingView add() {
        //先设置WindowManager.LayoutParams的宽和高
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //不获取焦点，允许窗口外的触摸
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        //显示在左上
        layoutParams.gravity = Gravity.TOP | Gravity.START;

        //读取缓存，复用上次floatView的位置
        String storedX = MLSDK.getInstance().getCache("int_floatview_x");
        String storedY = MLSDK.getInstance().getCache("int_floatview_y");
        // The cache is reused only when both keys are present; a value that fails to parse falls
        // back to x = -(45 dp) / 2, e.g. -135 / 2 = -67 at density 3, and y 80.
        if (!StringUtils.isNullorEmpty(storedY)
            && !StringUtils.isNullorEmpty(storedX)
            ) {
            try {
                layoutParams.x =  Integer.valueOf(storedX);
                layoutParams.y = Integer.valueOf(storedY);
            }catch(Exception e){
                layoutParams.x = -UiUtil.dp2px(MLSDK.getInstance().getContext(), 45)/2;
                layoutParams.y = 80;
            }
        }else {
            int orientation = MLSDK.getInstance().getContext().getResources().getConfiguration().orientation;
            // With no cache the button starts half hidden above the top, a sixth of the width in
            // from the left in portrait (180 on a 1080 width) and a quarter in landscape.
            if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == 7) {//竖屏
                layoutParams.x = SystemUtils.getMaxWidth(GetApplication.get()) / 6;
                layoutParams.y = -UiUtil.dp2px(MLSDK.getInstance().getContext(), 45)/2;
            } else {
                layoutParams.x = SystemUtils.getMaxWidth(GetApplication.get()) / 4;
                layoutParams.y = -UiUtil.dp2px(MLSDK.getInstance().getContext(), 45)/2;
            }
        }
        // Mirrored so getX and getY report the start position before any update call.
        viewX = layoutParams.x;
        viewY = layoutParams.y;
        // When SystemUtils.isFlag holds, the window goes full screen and is allowed into the
        // display cutout.
        if (SystemUtils.isFlag(MLSDK.getInstance().getContext())) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            SystemUtils.enableDisplayCutoutMode(layoutParams);
        }

        //居中对齐时另行处理坐标
        if ((layoutParams.gravity & Gravity.CENTER) == Gravity.CENTER) {
            SystemUtils.setCenter(layoutParams);
        }

        //像素格式 RGBA_8888
        layoutParams.format = PixelFormat.RGBA_8888;
        // The layout params must be complete before this, since recreateView adds the window with
        // them.
        recreateView();

        return this;
    }

    @Override
    public FloatingMagnetView getView() {
        return magnetView;
    }

    @Override
    public int getX() {
        return viewX;
    }

    @Override
    public int getY() {
        return viewY;
    }

    /**
     * Accepts the argument but changes nothing and returns this, so builder chains still compile;
     * the same holds for both icon and the layout id form of customView.
     */
    @Override
    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        return this;
    }

    @Override
    public FloatingView icon(@DrawableRes int id) {
        return this;
    }

    @Override
    public FloatingView customView(@LayoutRes int id) {
        return this;
    }

    @Override
    public FloatingView customView(FloatingMagnetView view) {
        magnetView = view;
        return this;
    }

    @Override
    public FloatingView remove() {
        // Posting to the main looper lets remove be called from any thread. The view is taken
        // now, so an add before the runnable runs keeps the view it shows.
        final FloatingMagnetView view = magnetView;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                windowManager.removeView(view);
            }
        });
        return this;
    }

    @Override
    public FloatingView listener(MLFloatClickListener listener) {
        // Must come after add, since before that there is no view to hold the listener.
        if (magnetView != null) {
            magnetView.setMagnetViewListener(listener);
        } else {
            Log.e("MLSDK", "mEnFloatingView is null");
        }
        return this;
    }

    /**
     * The same object as magnetView after recreateView, kept with its own type so setAlpha can
     * call setImageAlaph.
     */
    public MLFloatingView floatView;

    /**
     * Each update writes the shared layoutParams and asks the WindowManager to relayout, so the
     * view must already be added by add.
     */
    @Override
    public void updateXY(int x, int y) {
        layoutParams.x = x;
        viewX = x;
        layoutParams.y = y;
        viewY = y;
        windowManager.updateViewLayout(getView(), layoutParams);
    }

    @Override
    public void updateX(int x) {
        layoutParams.x = x;
        viewX = x;
        windowManager.updateViewLayout(getView(), layoutParams);
    }

    @Override
    public void updateY(int y) {
        layoutParams.y = y;
        viewY = y;
        windowManager.updateViewLayout(getView(), layoutParams);
    }

    public void setAlpha(float alpha) {
        // Does nothing until recreateView has created the button.
        if (floatView != null) {
            floatView.setImageAlaph(alpha);
        }
    }

    public final void recreateView() {
        // Locked on this instance so two recreations cannot add two windows; removal errors are
        // swallowed so a view that is already detached does not stop the new one from being added.
        synchronized (this) {
            if (magnetView != null) {
                try {
                    windowManager.removeView(magnetView);

                    magnetView = null;
                }catch(Exception e){

                }
            }

            // Built from the application context with its layout found by name, and started at 0.7
            // alpha to match the resting look set after each snap.
            this.floatView = new MLFloatingView(
                    GetApplication.get(),
                    ResourceHelper.getIdentifier(GetApplication.get().getApplicationContext(),"R.layout.ml_float_icon_view")
                    );
            floatView.setImageAlaph(0.7f);
            magnetView = this.floatView;

            Log.d("test", "addViewToWindow..."+layoutParams.x);
            windowManager.addView(magnetView, layoutParams);
        }
    }
}
