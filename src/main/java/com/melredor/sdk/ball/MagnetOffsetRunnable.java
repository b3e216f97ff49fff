/*
 * Defers a call to startAnimation on the given magnet view with an offset fixed at construction,
 * for use wherever a Runnable is expected.
 */
package com.melredor.sdk.ball;

final class MagnetOffsetRunnable implements Runnable {
    private final int offset;
    final FloatingMagnetView magnetView ;

    MagnetOffsetRunnable(FloatingMagnetView magnetView, int offset) {
        this.magnetView = magnetView;
        this.offset = offset ;
    }

    @Override
    public final void run() {
        magnetView.startAnimation(offset);
    }
}
