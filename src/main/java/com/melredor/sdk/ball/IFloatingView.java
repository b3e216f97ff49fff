/*
 * Fluent contract for the floating ball: configuring calls (layout params, icon, custom view,
 * listener) return the FloatingView so they chain, add and remove attach and detach it, and the
 * update calls move it.
 */
package com.melredor.sdk.ball;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

/**
 * 悬浮窗操作，FloatingView 实现。
 */
public interface IFloatingView {

    FloatingView add();

    FloatingMagnetView getView();

    int getX();

    int getY();

    FloatingView layoutParams(ViewGroup.LayoutParams params);

    FloatingView icon(@DrawableRes int id);

    FloatingView customView(@LayoutRes int id);

    FloatingView customView(FloatingMagnetView view);

    FloatingView remove();

    FloatingView listener(MLFloatClickListener listener);

    void updateXY(int x, int y);

    void updateX(int x);

    void updateY(int y);
}
