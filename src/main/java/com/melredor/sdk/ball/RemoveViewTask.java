/*
 * A Runnable that removes the magnet view from the floating view's window manager.
 */
package com.melredor.sdk.ball;

final class RemoveViewTask implements Runnable {
    final FloatingView floatingView;

    RemoveViewTask(FloatingView floatingview) {
        super();
        this.floatingView = floatingview;
    }

    public final void run() {
        floatingView.windowManager.removeView(floatingView.magnetView);
    }
}
