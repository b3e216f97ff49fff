/*
 * Defers a call to startAnimation on the given magnet view with a position fixed at construction,
 * for use wherever a Runnable is expected.
 */
package com.melredor.sdk.ball;

final class MagnetPositionRunnable implements Runnable {
    private final int position;
    final FloatingMagnetView magnetView ;

    MagnetPositionRunnable(FloatingMagnetView magnetView, int position) {
        this.magnetView = magnetView;
        this.position = position ;
    }

    @Override
    public final void run() {
        magnetView.startAnimation(position);
    }
}
