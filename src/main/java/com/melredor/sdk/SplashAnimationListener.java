/*
 * Animation listener that, when the animation ends, passes the SplashActivity to
 * onAnimationFinished so that it launches the game activity; start and repeat events do nothing.
 */
package com.melredor.sdk;

import android.view.animation.Animation;

class SplashAnimationListener implements Animation.AnimationListener {

  SplashAnimationListener(SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationStart(Animation animation) {

  }

  @Override
  public void onAnimationEnd(Animation animation) {
    SplashActivity.onAnimationFinished(this.activity);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }

  final SplashActivity activity;
}
