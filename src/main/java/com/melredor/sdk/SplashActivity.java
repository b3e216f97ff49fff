/*
 * Splash screen that fades in the ml_splash image over 2000 ms. When the fade ends, it starts the
 * class qyhx.MainActivity by reflection and finishes itself. Layout and view ids are looked up by
 * name at runtime. If the image id is absent from the content view, the layout is inflated again
 * and its first child is used as the image. A failure to load or start the game class is only
 * printed, which leaves the splash on screen.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.melredor.MLBaseActivity;

public class SplashActivity extends MLBaseActivity {

  public static void onAnimationFinished(SplashActivity activity) {
    activity.launchGameActivity();
  }

  public final void launchGameActivity() {
    try {
      Class clazz = Class.forName("qyhx.MainActivity");
      Intent intent = new Intent(this, clazz);
      startActivity(intent);
      finish();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getResources().getIdentifier("ml_splash", "layout", getPackageName()));

    startSplashAnimation();
  }

  public final void startSplashAnimation() {

    AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
    // With a repeat count of zero, the reverse mode has no effect, and the fade plays once from
    // transparent to opaque.
    aa.setRepeatMode(Animation.REVERSE);
    aa.setRepeatCount(0);
    aa.setDuration(2000);

    ImageView imgView =
        (ImageView) findViewById(getResources().getIdentifier("ml_splash_img", "id", getPackageName()));
    // If the image is not in the content view, the splash layout is inflated and shown instead, and
    // its first child is used.
    if (imgView == null) {
      int layout_id = getResources().getIdentifier("ml_splash", "layout", getPackageName());

      ViewGroup rl = (ViewGroup) LayoutInflater.from(this).inflate(layout_id, null);
      imgView = (ImageView) rl.getChildAt(0);
      setContentView(rl);
    }

    imgView.setAnimation(aa);

    aa.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {

      }

      @Override public void onAnimationEnd(Animation animation) {
        onAnimationFinished(SplashActivity.this);
      }

      @Override public void onAnimationRepeat(Animation animation) {

      }
    });
  }

}
