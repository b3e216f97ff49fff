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
        FloatingMagnetView.getMoveAnimator(magnetView).removeAllUpdateListeners();
        FloatingMagnetView.getMoveAnimator(magnetView).removeAllListeners();
        FloatingMagnetView.releaseMoveAnimator(magnetView);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        FloatingMagnetView.handleMoveEnd(magnetView);
        LogUtil.d("imgHeight:" + FloatingMagnetView.getImgHeight(magnetView));
        LogUtil.d("mStatusBarHeight:" + FloatingMagnetView.getStatusBarHeight(magnetView));
        LogUtil.d("navigationHeight:" + FloatingMagnetView.getNavigationHeight(magnetView));
        LogUtil.d("mScreenWidth:" + magnetView.mScreenWidth);
        LogUtil.d("mScreenHeight:" + FloatingMagnetView.getMScreenHeight(magnetView));
        LogUtil.d("screenWidth:" + magnetView.screenWidth);
        LogUtil.d("screenHeight:" + FloatingMagnetView.getScreenHeight(magnetView));

        int screen_orientatation = MLSDK.getInstance().getContext().getResources().getConfiguration().orientation;
        int x = 0;
        int y = 0;
        if (screen_orientatation != Configuration.ORIENTATION_PORTRAIT && screen_orientatation != 7) {
            //横屏
            if (FloatingMagnetView.getLastX(magnetView) < magnetView.mScreenWidth / 2 && FloatingMagnetView.getLastY(magnetView) > FloatingMagnetView.getStatusBarHeight(magnetView) + 80) {
                //出现在左侧
                x = 0 - FloatingMagnetView.getImgHeight(magnetView) / 2;
                y = (int) FloatingMagnetView.getLastY(magnetView);
                if (y > FloatingMagnetView.getMScreenHeight(magnetView) / 3 && y < FloatingMagnetView.getMScreenHeight(magnetView) * 2 / 3) {
                    FloatingMagnetView.setLastY(magnetView, (float) (FloatingMagnetView.getMScreenHeight(magnetView) / 4));
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY((int) FloatingMagnetView.getLastY(magnetView));
                }

                if (y > FloatingMagnetView.getMScreenHeight(magnetView) - FloatingMagnetView.getStatusBarHeight(magnetView) - FloatingMagnetView.getImgHeight(magnetView)) {
                    y = FloatingMagnetView.getMScreenHeight(magnetView) * 4 / 5;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY(y);
                }
                FloatingView.get(MLSDK.getInstance().getContext()).updateX(x);
            } else if (FloatingMagnetView.getLastX(magnetView) > magnetView.mScreenWidth / 2 && FloatingMagnetView.getLastY(magnetView) > FloatingMagnetView.getStatusBarHeight(magnetView) + 80) {
                //出现在右侧
                x = magnetView.screenWidth - FloatingMagnetView.getImgHeight(magnetView) / 2;
                y = (int) FloatingMagnetView.getLastY(magnetView);
                if (y > FloatingMagnetView.getMScreenHeight(magnetView) / 3 && y < FloatingMagnetView.getMScreenHeight(magnetView) * 2 / 3) {
                    FloatingMagnetView.setLastY(magnetView, (float) (FloatingMagnetView.getMScreenHeight(magnetView) / 4));
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY((int) FloatingMagnetView.getLastY(magnetView));
                }

                if (y > FloatingMagnetView.getMScreenHeight(magnetView) - FloatingMagnetView.getStatusBarHeight(magnetView) - FloatingMagnetView.getImgHeight(magnetView) - FloatingMagnetView.getNavigationHeight(magnetView)) {
                    y = FloatingMagnetView.getMScreenHeight(magnetView) * 4 / 5;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY(y);
                }
                FloatingView.get(MLSDK.getInstance().getContext()).updateX(x);
            } else if (FloatingMagnetView.getLastY(magnetView) < FloatingMagnetView.getStatusBarHeight(magnetView) + 120) {
                //出现在顶部
                x = FloatingMagnetView.getLastX(magnetView) < 40 || FloatingMagnetView.getLastX(magnetView) > magnetView.mScreenWidth - 40 ? 80 : (int) FloatingMagnetView.getLastX(magnetView);
                y = 0 - magnetView.getHeight() / 2;
                FloatingView.get(MLSDK.getInstance().getContext()).updateX(x);
                FloatingView.get(MLSDK.getInstance().getContext()).updateY(y);
            } else {
                x = 0 - FloatingMagnetView.getImgHeight(magnetView) / 2 - FloatingMagnetView.getStatusBarHeight(magnetView);
                y = (int) FloatingMagnetView.getLastY(magnetView);

                if (y > FloatingMagnetView.getMScreenHeight(magnetView) / 3 && y < FloatingMagnetView.getMScreenHeight(magnetView) * 2 / 3) {
                    FloatingMagnetView.setLastY(magnetView, (float) (FloatingMagnetView.getMScreenHeight(magnetView) / 4));
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY((int) FloatingMagnetView.getLastY(magnetView));
                }

                if (y > FloatingMagnetView.getMScreenHeight(magnetView) - FloatingMagnetView.getStatusBarHeight(magnetView) - FloatingMagnetView.getImgHeight(magnetView)) {
                    y = FloatingMagnetView.getMScreenHeight(magnetView) * 4 / 5;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY(y);
                }

                FloatingView.get(MLSDK.getInstance().getContext()).updateX(x);
            }

        } else {
            //竖屏
            if (FloatingMagnetView.getLastX(magnetView) < magnetView.mScreenWidth / 2 && FloatingMagnetView.getLastY(magnetView) > FloatingMagnetView.getStatusBarHeight(magnetView) + 80) {
                //出现在左侧
                x = 0 - FloatingMagnetView.getImgHeight(magnetView) / 2;
                y = (int) FloatingMagnetView.getLastY(magnetView);
                if (y > FloatingMagnetView.getMScreenHeight(magnetView) - FloatingMagnetView.getStatusBarHeight(magnetView) - FloatingMagnetView.getImgHeight(magnetView) - FloatingMagnetView.getNavigationHeight(magnetView)) {
                    y = FloatingMagnetView.getMScreenHeight(magnetView) * 4 / 5;
                }
            } else if (FloatingMagnetView.getLastX(magnetView) > magnetView.mScreenWidth / 2 && FloatingMagnetView.getLastY(magnetView) > FloatingMagnetView.getStatusBarHeight(magnetView) + 80) {
                //出现在右侧
                x = magnetView.mScreenWidth - FloatingMagnetView.getImgHeight(magnetView) / 2;
                y = (int) FloatingMagnetView.getLastY(magnetView);
                if (y > FloatingMagnetView.getMScreenHeight(magnetView) - FloatingMagnetView.getStatusBarHeight(magnetView) - FloatingMagnetView.getImgHeight(magnetView) - FloatingMagnetView.getNavigationHeight(magnetView)) {
                    y = FloatingMagnetView.getMScreenHeight(magnetView) * 4 / 5;
                }
            } else {//出现在顶部

                x = (int) FloatingMagnetView.getLastX(magnetView);
                if (FloatingMagnetView.getLastX(magnetView) > magnetView.mScreenWidth / 3 && FloatingMagnetView.getLastX(magnetView) < magnetView.mScreenWidth * 2 / 3) {
                    x = magnetView.mScreenWidth / 3 - FloatingMagnetView.getImgHeight(magnetView);
                } else {
                    if (FloatingMagnetView.getLastX(magnetView) < FloatingMagnetView.getImgHeight(magnetView)) {
                        x = FloatingMagnetView.getImgHeight(magnetView);
                    }
                    if (FloatingMagnetView.getLastX(magnetView) > magnetView.mScreenWidth - FloatingMagnetView.getImgHeight(magnetView)) {
                        x = magnetView.mScreenWidth - FloatingMagnetView.getImgHeight(magnetView);
                    }
                }
                y = 0 - FloatingMagnetView.getImgHeight(magnetView) / 2;

                FloatingView.get(MLSDK.getInstance().getContext()).updateX(x);
                FloatingView.get(MLSDK.getInstance().getContext()).updateY(y);
            }

            FloatingView.get(MLSDK.getInstance().getContext()).updateX(x);
            FloatingView.get(MLSDK.getInstance().getContext()).updateY(y);
        }

        LogUtil.d("int_floatview_x:" + String.valueOf(x));
        LogUtil.d("int_floatview_y:" + String.valueOf(y));

        FloatingView.get(MLSDK.getInstance().getContext()).setAlpha(0.5f);

        MLSDK.getInstance().setCache("int_floatview_x", new StringBuilder(String.valueOf(x)).toString());
        MLSDK.getInstance().setCache("int_floatview_y", new StringBuilder(String.valueOf(y)).toString());
    }
}
