package com.talletor.slideshowmaker.mnpphototovideo.activityAnim_mnp;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.filter.apply.effect.Effect;

/**
 * Spins the view tagged "text" and bounces it around the renderer bounds at random speeds.
 */
public final class TextWobbleAnimation extends Effect<Activity> {

  private float offsetX;
  private float offsetY;
  private float speedX;
  private float speedY;

  @Override
  public void draw(Activity target, float currentAppliedTime) {
    View rootView = target.findViewById(Window.ID_ANDROID_CONTENT);
    TextView textView = (TextView) rootView.findViewWithTag("text");
    // currentAppliedTime is scaled by 7200 degrees, so 0.5 gives 3600 degrees, ten full turns.
    textView.setRotation(7200.0F * currentAppliedTime);
    int halfWidth = (int) (this.bounds.width() / 2.0F);
    int halfHeight = (int) (this.bounds.height() / 2.0F);
    // At or past an edge, a new speed of 0 to 20 px per frame is drawn and pointed back toward the
    // centre.
    if (this.offsetX <= -halfWidth || this.offsetX >= halfWidth) {
      this.speedX = randomSpeed();
      this.speedX = this.offsetX > 0.0F ? -this.speedX : this.speedX;
    }

    this.offsetX += this.speedX;
    if (this.offsetY <= -halfHeight || this.offsetY >= halfHeight) {
      this.speedY = randomSpeed();
      this.speedY = this.offsetY > 0.0F ? -this.speedY : this.speedY;
    }

    this.offsetY += this.speedY;
    textView.setTranslationX(this.offsetX);
    textView.setTranslationY(this.offsetY);
  }

  public void onStart() {
  }

  public void onEnd() {
  }

  /** The renderer starts the effect when its time comes: it begins from the centre. */
  @Override
  public void start() {
    reset();
    super.start();
  }

  public void reset() {
    // Restarts from the centre with fresh random speeds.
    this.offsetY = this.offsetX = 0.0F;
    this.speedX = randomSpeed();
    this.speedY = randomSpeed();
  }

  private static float randomSpeed() {
    // The absolute value of a number from -20 to 20 gives a magnitude from 0 to 20. The caller
    // chooses the direction.
    return Math.abs((float) (Math.random() * 40.0D - 20.0D));
  }

  public boolean isFinished() {
    return false;
  }

  // It moves a view and loads no photos, so it is ready at once and holds nothing to release.
  @Override
  protected void loadPhoto() {
  }

  @Override
  public void release() {
  }

  @Override
  public int getType() {
    return 0;
  }

  @Override
  protected boolean isReady() {
    return true;
  }

  @Override
  public void prepare() {
  }
}
