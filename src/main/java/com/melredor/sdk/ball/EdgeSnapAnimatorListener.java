/*
 * Positions the floating ball when the magnet view's edge-snap animation ends. It picks a docked
 * spot from the last touch point and the screen sizes kept on the magnet view, then pushes that
 * spot to the shared FloatingView. It sets the view to half opacity and saves the coordinates in
 * the SDK cache. Landscape and portrait follow separate rules. A touch on the left or right half,
 * lower than the status bar height plus 80, docks half-hidden on that side; otherwise the ball
 * docks to the top. If the animation is cancelled, the animator is cleared instead.
 */
package com.melredor.sdk.ball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;

/**
 * 贴边动画监听
 */
final class EdgeSnapAnimatorListener extends AnimatorListenerAdapter {
    final FloatingMagnetView magnetView;

    EdgeSnapAnimatorListener(FloatingMagnetView magnetview) {
        super();
        this.magnetView = magnetview;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // All listeners are removed before the fields are set to null, so the cancelled animator
        // keeps no callbacks into this view.
        magnetView.animator.removeAllUpdateListeners();
        magnetView.animator.removeAllListeners();
        magnetView.interpolator = null;
        magnetView.animator = null;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        magnetView.dockState = 0;
        LogUtil.d("imgHeight:" + magnetView.dockSize);
        LogUtil.d("mStatusBarHeight:" + magnetView.statusBarHeight);
        LogUtil.d("navigationHeight:" + magnetView.navigationBarHeight);
        LogUtil.d("mScreenWidth:" + magnetView.screenWidth);
        LogUtil.d("mScreenHeight:" + magnetView.screenHeight);
        LogUtil.d("screenWidth:" + magnetView.maxWidth);
        LogUtil.d("screenHeight:" + magnetView.maxHeight);

        // The orientation comes from the SDK context's configuration when the animation ends, not
        // from when the drag began.
        int screen_orientatation = MLSDK.getInstance().getContext().getResources().getConfiguration().orientation;
        int x = 0;
        int y = 0;
        if (screen_orientatation != Configuration.ORIENTATION_PORTRAIT && screen_orientatation != 7) {
            //横屏
            if (magnetView.touchX < magnetView.screenWidth / 2 && magnetView.touchY > magnetView.statusBarHeight + 80) {
                //出现在左侧
                x = 0 - magnetView.dockSize / 2;
                // Example: with screenHeight 1080, a touch at y 500 lies between 360 and 720.
                // touchY becomes 270 and is applied with updateY. y itself stays 500, and that is
                // the value logged and cached.
                y = (int) magnetView.touchY;
                if (y > magnetView.screenHeight / 3 && y < magnetView.screenHeight * 2 / 3) {
                    magnetView.touchY = magnetView.screenHeight / 4;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY((int) magnetView.touchY);
                }

                // Example: screenHeight 1080, statusBarHeight 60 and dockSize 100 give a limit of
                // 920. A y of 1000 is then moved to 864, which is four fifths of the height.
                if (y > magnetView.screenHeight - magnetView.statusBarHeight - magnetView.dockSize) {
                    y = magnetView.screenHeight * 4 / 5;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY(y);
                }
                // An x of minus half of dockSize leaves half the ball past the left edge; for
                // example, dockSize 100 gives x -50.
                FloatingView.get(MLSDK.getInstance().getContext()).updateX(x);
            } else if (magnetView.touchX > magnetView.screenWidth / 2 && magnetView.touchY > magnetView.statusBarHeight + 80) {
                //出现在右侧
                x = magnetView.maxWidth - magnetView.dockSize / 2;
                y = (int) magnetView.touchY;
                if (y > magnetView.screenHeight / 3 && y < magnetView.screenHeight * 2 / 3) {
                    magnetView.touchY = magnetView.screenHeight / 4;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY((int) magnetView.touchY);
                }

                // Unlike the left side, this bound also subtracts the navigation bar height, so
                // the right side switches to four fifths of the height sooner.
                if (y > magnetView.screenHeight - magnetView.statusBarHeight - magnetView.dockSize - magnetView.navigationBarHeight) {
                    y = magnetView.screenHeight * 4 / 5;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY(y);
                }
                FloatingView.get(MLSDK.getInstance().getContext()).updateX(x);
            } else if (magnetView.touchY < magnetView.statusBarHeight + 120) {
                //出现在顶部
                x = magnetView.touchX < 40 || magnetView.touchX > magnetView.screenWidth - 40 ? 80 : (int) magnetView.touchX;
                // A top dock hides half of the view's measured height above the edge. x is set to
                // 80 when the touch was within 40 of either side.
                y = 0 - magnetView.getHeight() / 2;
                FloatingView.get(MLSDK.getInstance().getContext()).updateX(x);
                FloatingView.get(MLSDK.getInstance().getContext()).updateY(y);
            } else {
                // This branch runs only when touchX equals screenWidth/2 exactly and touchY is at
                // least statusBarHeight + 120. It docks to the left, moved further out by the
                // status bar height.
                x = 0 - magnetView.dockSize / 2 - magnetView.statusBarHeight;
                y = (int) magnetView.touchY;

                if (y > magnetView.screenHeight / 3 && y < magnetView.screenHeight * 2 / 3) {
                    magnetView.touchY = magnetView.screenHeight / 4;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY((int) magnetView.touchY);
                }

                if (y > magnetView.screenHeight - magnetView.statusBarHeight - magnetView.dockSize) {
                    y = magnetView.screenHeight * 4 / 5;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY(y);
                }

                FloatingView.get(MLSDK.getInstance().getContext()).updateX(x);
            }

        } else {
            //竖屏
            if (magnetView.touchX < magnetView.screenWidth / 2 && magnetView.touchY > magnetView.statusBarHeight + 80) {
                //出现在左侧
                x = 0 - magnetView.dockSize / 2;
                // In portrait, the side branches only work out x and y; the calls after the
                // branches apply them.
                y = (int) magnetView.touchY;
                // Example: screenHeight 1920, status 60, dock 100 and navigation 120 give a bound
                // of 1640, so a y of 1700 becomes 1536.
                if (y > magnetView.screenHeight - magnetView.statusBarHeight - magnetView.dockSize - magnetView.navigationBarHeight) {
                    y = magnetView.screenHeight * 4 / 5;
                }
            } else if (magnetView.touchX > magnetView.screenWidth / 2 && magnetView.touchY > magnetView.statusBarHeight + 80) {
                //出现在右侧
                x = magnetView.screenWidth - magnetView.dockSize / 2;
                y = (int) magnetView.touchY;
                if (y > magnetView.screenHeight - magnetView.statusBarHeight - magnetView.dockSize - magnetView.navigationBarHeight) {
                    y = magnetView.screenHeight * 4 / 5;
                }
            } else {//出现在顶部

                x = (int) magnetView.touchX;
                // A touch in the middle third moves x to just left of that third. For example,
                // with screenWidth 1080 and dockSize 100, touchX 500 gives x 260.
                if (magnetView.touchX > magnetView.screenWidth / 3 && magnetView.touchX < magnetView.screenWidth * 2 / 3) {
                    x = magnetView.screenWidth / 3 - magnetView.dockSize;
                } else {
                    // Outside the middle third, x is kept within dockSize and screenWidth minus
                    // dockSize, which keeps the ball away from the corners.
                    if (magnetView.touchX < magnetView.dockSize) {
                        x = magnetView.dockSize;
                    }
                    if (magnetView.touchX > magnetView.screenWidth - magnetView.dockSize) {
                        x = magnetView.screenWidth - magnetView.dockSize;
                    }
                }
                // Half of the ball is hidden above the top edge.
                y = 0 - magnetView.dockSize / 2;

                FloatingView.get(MLSDK.getInstance().getContext()).updateX(x);
                FloatingView.get(MLSDK.getInstance().getContext()).updateY(y);
            }

            // These calls apply the portrait position for every branch, including the top case
            // that was already applied above.
            FloatingView.get(MLSDK.getInstance().getContext()).updateX(x);
            FloatingView.get(MLSDK.getInstance().getContext()).updateY(y);
        }

        LogUtil.d("int_floatview_x:" + x);
        LogUtil.d("int_floatview_y:" + y);

        FloatingView.get(MLSDK.getInstance().getContext()).setAlpha(0.5f);

        // The values are stored as strings under the same keys used in the log lines. A page on
        // the main host can read them back with its getCache action.
        MLSDK.getInstance().setCache("int_floatview_x", String.valueOf(x));
        MLSDK.getInstance().setCache("int_floatview_y", String.valueOf(y));
    }
}
