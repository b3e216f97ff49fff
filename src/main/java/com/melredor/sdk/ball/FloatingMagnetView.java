/*
 * Implements a draggable floating button that lives in its own window, so every move is done by
 * changing the window position through FloatingView.get(...).updateX, updateY and updateXY rather
 * than by moving the view inside a parent. A press records where and when the finger went down,
 * drops any pending snap, and may pull a docked button partly back onto the screen. Moves follow
 * the finger within clamped bounds. Release either fires the click listener or schedules
 * startAnimation after a delay. When the snap animator ends, its listener picks a left, right or
 * top dock position from the last touch point and the orientation, dims the button, and stores the
 * final coordinates in the SDK cache.
 */
package com.melredor.sdk.ball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.melredor.menusdk.UiUtil;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.ball.utils.SystemUtils;

/**
 * 可吸附贴边的悬浮 FrameLayout。
 * <p>
 * 短时间内抬起且未移动视为点击，否则视为拖动。松开手指后，根据所在位置贴左边、右边或顶部停靠。
 */
public class FloatingMagnetView extends FrameLayout {

    public static final int MARGIN_EDGE = 13;

    /**
     * Full screen size from UiUtil, refreshed by updateScreenSize on construction, on
     * configuration change and on every press; used to clamp drags and to split the screen into
     * halves and thirds when docking.
     */
    public int screenWidth;
    public int screenHeight;
    /** 状态栏高度。 */
    public int statusBarHeight;
    /** 虚拟导航键高度。 */
    public int navigationBarHeight;
    /**
     * Limits from SystemUtils, kept apart from screenWidth; maxWidth is the right edge tested on a
     * press and the right dock target in landscape.
     */
    public int maxWidth;
    public int maxHeight;
    /** 停靠尺寸。 */
    public int dockSize;

    /**
     * Set to the raw finger position at the start of every event, then replaced by the clamped
     * window position during a move; onAnimationEnd reads them to choose the dock side, so the
     * last move decides where the button settles.
     */
    public float touchX;
    public float touchY;
    public float viewX;
    public float viewY;
    public float offsetX;
    public float offsetY;

    /** 点击事件的临界值。 */
    public static final int CLICK_WINDOW_MS = 300;
    /** 最后一次手指按下时间戳。 */
    public long lastTouchTime;
    /** 最后一次手指按下时的坐标。 */
    public float downX;
    public float downY;

    /** 停靠状态。 */
    public int dockState;


    /**
     * Rotation changes the screen size, so the cached dimensions are refreshed before the next
     * drag or snap uses them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenSize();
    }

    /**
     * Returns false for every action; all positioning goes through the FloatingView window rather
     * than this view's layout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        viewX = getX();
        viewY = getY();
        touchX = event.getRawX();
        touchY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = rawX;
                downY = rawY;

                // Clearing the listeners in onAnimationCancel stops onAnimationEnd from also
                // running, and the handler drops a snap still waiting, so a touch stops the
                // pending snap and its cache write.
                cancelAnimation();
                handler.removeCallbacksAndMessages(null);
                updateScreenSize();
                // Full opacity while touched; onAnimationEnd dims the button back to 0.7 once it
                // docks again.
                FloatingView.get(MLSDK.getInstance().getContext()).setAlpha(1.0f);
                int l = getLeft();
                int t = getTop();
                offsetX = downX - l;
                offsetY = touchY - t;
                // Starts the click window that isQuickClick measures against CLICK_WINDOW_MS on
                // release.
                lastTouchTime = System.currentTimeMillis();
                // A press within half a dock size of the left, right or top edge counts as
                // pressing a docked button; with dockSize 210 px, halfSize is 105, so a press at
                // rawX 100 is docked on the left.
                int halfSize = dockSize / 2;
                boolean nearestDock = false;
                if (touchX <= halfSize) {
                    nearestDock = true;
                } else if (Math.abs(SystemUtils.getMaxWidth(getContext()) - touchX) < halfSize) {
                    nearestDock = true;
                } else if (touchY <= halfSize) {
                    nearestDock = true;
                }

                if (nearestDock){
                    // State 0 marks a press on a docked button and state 1 a free one; release
                    // uses it to pick the snap delay and to decide whether the click listener
                    // runs.
                    dockState = 0;
                    // The top edge is tested first, so a press in a top corner pulls the button
                    // down to y 80; otherwise a left dock moves to x 80 and a right dock to
                    // maxWidth minus three half sizes, e.g. 1080 - 315 = 765.
                    if (touchY <= halfSize){
                        FloatingView.get(MLSDK.getInstance().getContext()).updateY(80);
                    }else{
                        if (touchX <= halfSize){
                            FloatingView.get(MLSDK.getInstance().getContext()).updateX(80);
                        }else{
                            FloatingView.get(MLSDK.getInstance().getContext()).updateX(maxWidth-halfSize*3);
                        }
                    }
                } else {
                    dockState = 1;
                }
                Log.d("sdf001", "clickTime：" + dockState);
                return false;
            case MotionEvent.ACTION_MOVE:
                // Centres the window on the finger: with a width of 150 and rawX 500 the window x
                // becomes 425.
                int finalX = (int) (event.getRawX() - getWidth() / 2);
                int finalY = (int) (event.getRawY() - getHeight() / 2);
                int newY = finalY;
                int newX = finalX;
                // Clamps vertically: above the top the window goes to the status bar height, and
                // below the navigation bar it stops at screenHeight minus that bar.
                if (newY < 0) {
                    newY = statusBarHeight;
                }
                int maxY = screenHeight - navigationBarHeight;
                if (newY > maxY) {
                    newY = maxY;
                }
                // Clamps horizontally: past the right limit the x jumps to screenWidth, and past
                // the left edge it becomes 40.
                if (newX > screenWidth - getWidth() / 2) {
                    newX = screenWidth;
                }
                if (newX < 0) {
                    newX = 40;
                }
                // Keeps the clamped position so the snap that follows docks from where the window
                // actually is.
                this.touchX = newX;
                this.touchY = newY;
                FloatingView.get(MLSDK.getInstance().getContext()).updateXY(newX, newY);
                return false;

            case MotionEvent.ACTION_UP:
                // Captured now because the posted runnable runs later; it only serves as the
                // animator's start value.
                final int startX = (int) event.getRawX();

                // The raw release y is cached at once; onAnimationEnd later overwrites both cached
                // coordinates with the docked position.
                MLSDK.getInstance().setCache("int_floatview_y", ""+(int) event.getRawY());
                //移动过则延迟贴边，否则视为点击
                if (!(isQuickClick()
                        && !(Math.abs(rawX - downX) >
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        8,
                        MLSDK.getInstance().getContext().getResources().getDisplayMetrics()))
                        && !(Math.abs(rawY - downY) >
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        8,
                        MLSDK.getInstance().getContext().getResources().getDisplayMetrics())))) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startAnimation(startX);
                        }
                    }, 500);
                } else {
                    // For a click, a docked button (state 0) waits 1500 ms before snapping and
                    // does not call the listener; a free button (state 1) snaps after 200 ms and
                    // delivers the click.
                    long delay = 200;
                    if (dockState == 0) {
                        delay = 1500;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startAnimation(startX);
                        }
                    }, delay);
                    if (dockState == 1) {
                        dealClickEvent(false);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /** 更新屏幕尺寸。 */
    public void updateScreenSize() {
        // Two sources are read on purpose: the SystemUtils maxima and the UiUtil screen size,
        // which the dock code uses for different edges.
        maxWidth = SystemUtils.getMaxWidth(getContext());
        maxHeight = SystemUtils.getMaxHeight(getContext());
        screenWidth = UiUtil.getScreenSize(MLSDK.getInstance().getContext())[0];
        screenHeight = UiUtil.getScreenSize(MLSDK.getInstance().getContext())[1];
    }

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor chains here; bar heights are read once, while screen sizes are refreshed
     * later, and dockSize is 70 dp in pixels.
     */
    public final void init() {
        statusBarHeight = SystemUtils.getStatusBarHeight(MLSDK.getInstance().getContext());
        navigationBarHeight = UiUtil.getNavigationBarHeight(MLSDK.getInstance().getContext());

        dockSize = UiUtil.dp2px(MLSDK.getInstance().getContext(), 70.0f);
        setClickable(true);
        updateScreenSize();
    }

    /**
     * Holds the current snap animator so cancelAnimation can stop it; both fields are cleared when
     * it is cancelled.
     */
    public TimeInterpolator interpolator;
    public ValueAnimator animator;
    /**
     * Bound to the looper of the thread that builds the view; delayed snaps are posted here so a
     * new press can drop them all at once.
     */
    public Handler handler = new Handler();

    /**
     * 吸边动画。
     *
     * @param moveToX 抬起时的 x 坐标，作为动画起始值。
     */
    public final void startAnimation(int moveToX) {
        interpolator = new DecelerateInterpolator();
        // Counts from the release x to 0 over 300 ms with no update listener, so it only supplies
        // the delay; the window jumps to its dock position in onAnimationEnd.
        animator = ObjectAnimator.ofInt(moveToX, 0);
        animator.setInterpolator(interpolator);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                animator.removeAllUpdateListeners();
                animator.removeAllListeners();
                interpolator = null;
                animator = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dockState = 0;
                int finalX;
                int finalY;
                int orientation = MLSDK.getInstance().getContext().getResources().getConfiguration().orientation;
                // Any orientation other than portrait or 7 uses the landscape dock rules; portrait
                // and 7 fall to the second branch.
                if (orientation != Configuration.ORIENTATION_PORTRAIT && orientation != 7){
                    //左半边，贴左边
                    if (touchX < screenWidth/2
                            &&
                            touchY > statusBarHeight + 80){
                        finalX = 0 - dockSize / 2;
                        finalY = (int) touchY;
                        if (finalY > screenHeight/3
                                && finalY < screenHeight*2/3
                        ) {
                            touchY = finalY = screenHeight/4;
                            FloatingView.get(MLSDK.getInstance().getContext()).updateY((int) touchY);
                        }
                        if (finalY > screenHeight - statusBarHeight - dockSize){
                            finalY = screenHeight*4/5;
                            FloatingView.get(MLSDK.getInstance().getContext()).updateY(finalY);
                        }
                        FloatingView.get(MLSDK.getInstance().getContext()).updateX(finalX);
                    }else if (touchX > screenWidth/2
                            &&
                            touchY > statusBarHeight + 80){
                        //右半边，贴右边
                        finalX = maxWidth - dockSize / 2;
                        finalY = (int) touchY;
                        if (finalY > screenHeight/3
                                && finalY < screenHeight*2/3
                        ) {
                            touchY = finalY = screenHeight/4;
                            FloatingView.get(MLSDK.getInstance().getContext()).updateY((int) touchY);
                        }
                        if (finalY > screenHeight - statusBarHeight - dockSize - navigationBarHeight){
                            finalY = screenHeight*4/5;
                            FloatingView.get(MLSDK.getInstance().getContext()).updateY(finalY);
                        }
                        FloatingView.get(MLSDK.getInstance().getContext()).updateX(finalX);
                    }else if (touchY < statusBarHeight + 120){
                        //靠近顶部，贴顶部
                        finalX = (int) touchX;
                        if (touchX < 40
                            || touchX > screenWidth - 40) {
                            finalX = 80;
                        }
                        finalY = 0 - getHeight()/2;
                        FloatingView.get(MLSDK.getInstance().getContext()).updateX(finalX);
                        FloatingView.get(MLSDK.getInstance().getContext()).updateY(finalY);
                    }else{
                        // Reached only when touchX equals exactly half the screen width and touchY
                        // is at least statusBarHeight plus 120; it docks left, further out by the
                        // status bar height.
                        finalX = 0 - dockSize / 2 - statusBarHeight;
                        finalY = (int) touchY;
                        if (finalY > screenHeight/3
                                && finalY < screenHeight*2/3
                        ) {
                            touchY = finalY = screenHeight/4;
                            FloatingView.get(MLSDK.getInstance().getContext()).updateY((int) touchY);
                        }
                        if (finalY > screenHeight - statusBarHeight - dockSize){
                            finalY = screenHeight*4/5;
                            FloatingView.get(MLSDK.getInstance().getContext()).updateY(finalY);
                        }
                        FloatingView.get(MLSDK.getInstance().getContext()).updateX(finalX);
                    }
                }else{
                    //竖屏：左半边贴左边
                    if(touchX < screenWidth/2
                        &&
                        touchY > statusBarHeight + 80){
                        // Portrait left dock leaves two thirds of the button on screen, centred on
                        // the finger's y and capped above the bars; e.g. 2340 - 80 - 210 - 130 =
                        // 1920.
                        finalX = 0 - dockSize / 3;
                        finalY = (int) (touchY - dockSize / 2);
                        if (finalY > screenHeight - statusBarHeight - dockSize - navigationBarHeight){
                            finalY = screenHeight - statusBarHeight - dockSize - navigationBarHeight;
                        }
                    }else if (touchX > screenWidth/2
                            &&
                            touchY > statusBarHeight + 80){
                        //右半边贴右边
                        finalX = screenWidth - dockSize * 2/ 3;
                        finalY = (int) (touchY - dockSize / 2);
                        if (finalY > screenHeight - statusBarHeight - dockSize - navigationBarHeight){
                            finalY = screenHeight - statusBarHeight - dockSize - navigationBarHeight;
                        }
                    }else{
                        //贴顶部
                        finalX = (int) touchX;
                        // A top dock in the middle third moves to a third of the width minus a
                        // dock size (1080 wide: 360 - 210 = 150); near either side it is kept one
                        // dock size in from the edge.
                        if ( (touchX > screenWidth/3) && (touchX < screenWidth*2/3)) {
                            finalX = screenWidth/3 - dockSize;
                        }else{
                            if (touchX < dockSize
                                    || touchX > screenWidth - dockSize) {
                                if (touchX < dockSize) {
                                    finalX = dockSize;
                                }
                                if (touchX > screenWidth - dockSize) {
                                    finalX = screenWidth - dockSize;
                                }
                            }
                        }
                        finalY = 0 - dockSize / 2;
                        FloatingView.get(MLSDK.getInstance().getContext()).updateX(finalX);
                        FloatingView.get(MLSDK.getInstance().getContext()).updateY(finalY);
                    }
                    // The left and right portrait branches only compute values, so the window is
                    // moved here; for the top branch this reapplies the same position.
                    FloatingView.get(MLSDK.getInstance().getContext()).updateX(finalX);
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY(finalY);
                }

                // Resting buttons are dimmed; the next press restores full opacity.
                FloatingView.get(MLSDK.getInstance().getContext())
                        .setAlpha(0.7f);

                // Stored as strings; FloatingView.add reads both keys back to place the button
                // where it last docked.
                MLSDK.getInstance().setCache("int_floatview_x", ""+finalX);
                MLSDK.getInstance().setCache("int_floatview_y", ""+finalY);
            }
        });
        animator.setDuration(300).start();
    }

    /** 按下时取消吸边动画。 */
    public final void cancelAnimation() {
        // Only a running animator is cancelled; after a cancel the field is null, so a later press
        // skips this step.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Acts only when needTransform is false, passing this view to the listener; with no listener
     * it just logs.
     */
    public final void dealClickEvent(boolean needTransform) {
        if (!needTransform) {
            if (clickListener != null) {
                Log.e("test", "dealClickEvent");
                clickListener.onClick(this);
            } else {
                Log.e("test", "dealClickEvent is null");
            }
        }
    }

    public boolean isQuickClick() {
        // A release 250 ms after the press is quick; one at 300 ms or later is not.
        return System.currentTimeMillis() - lastTouchTime < CLICK_WINDOW_MS;
    }

    /**
     * 设置悬浮按钮点击监听器。
     *
     * @param listener MLFloatClickListener。
     */
    public void setMagnetViewListener(MLFloatClickListener listener) {
        // Replaces any earlier listener; passing null makes clicks only log.
        clickListener = listener;
    }

    public MLFloatClickListener clickListener;


}
