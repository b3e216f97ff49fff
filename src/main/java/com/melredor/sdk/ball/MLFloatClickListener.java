/*
 * Single-method callback that receives the magnet view that was clicked.
 */
package com.melredor.sdk.ball;

/**
 * 悬浮球点击回调，由 FloatingMagnetView 在判定为点击时调用。
 */
public interface MLFloatClickListener {
    void onClick(FloatingMagnetView magnetView);
}
