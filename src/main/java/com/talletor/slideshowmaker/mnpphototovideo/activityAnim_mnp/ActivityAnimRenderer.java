/*
 * Renders effects against an Activity: setTarget sizes the drawing bounds to the display's pixel
 * width and height before handing the target to the base renderer, and drawAt passes each frame
 * time to renderAt.
 */
package com.talletor.slideshowmaker.mnpphototovideo.activityAnim_mnp;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.filter.apply.effect.Effect;
import com.filter.apply.render.SegmentRenderer;

import java.util.List;

public final class ActivityAnimRenderer extends SegmentRenderer<Activity> {

  @Override
  public void drawAt(int timeMS) {
    this.renderAt(timeMS);
  }

  @Override
  public void setSegments(List<Effect<Activity>> segments) {
  }

  @Override
  public SegmentRenderer<Activity> setTarget(Activity target) {
    DisplayMetrics metrics = target.getResources().getDisplayMetrics();
    this.setBounds(0, 0, metrics.widthPixels, metrics.heightPixels);
    return super.setTarget(target);
  }
}
