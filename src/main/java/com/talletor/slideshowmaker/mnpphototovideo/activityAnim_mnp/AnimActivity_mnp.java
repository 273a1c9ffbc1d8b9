/*
 * Plays a text animation on this Activity: a full-screen centred TextView tagged "text" is the
 * view the effect moves, a one-effect Movie is the pipeline, and an EffectPlayer drawing through
 * ActivityAnimRenderer plays it with the raw m9 track as its data source. The player is prepared
 * at the end of onCreate and starts itself from onPrepared; onDestroy releases it.
 */
package com.talletor.slideshowmaker.mnpphototovideo.activityAnim_mnp;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.filter.apply.EffectPlayer;
import com.filter.apply.Movie;
import com.filter.apply.image.LoadScheduler;
import com.talletor.slideshowmaker.mnpphototovideo.R;

import java.util.ArrayList;
import java.util.List;

public class AnimActivity_mnp extends Activity {

  private TextView textView;
  private EffectPlayer player;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      FrameLayout rootView = new FrameLayout(this);
      rootView.setBackgroundColor(Color.WHITE);
      setContentView(rootView);
    textView = new TextView(this);
    textView.setText("testtesttest");
    textView.setTextColor(Color.BLUE);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
    // TextWobbleAnimation finds this view by looking up the tag "text" under the content root, so
    // both must change together.
    textView.setTag("text");
    textView.setGravity(Gravity.CENTER);
      rootView.addView(textView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    // A single effect lasting 15000 ms is run through the pipeline, with a preload count of
    // 1000.
    List effects = new ArrayList<>();
    effects.add(new TextWobbleAnimation().setDuration(15000));
    Movie pipeline = new Movie(new LoadScheduler(null), effects,1000);


    player = new EffectPlayer(getApplicationContext());
    // setTarget sizes the renderer bounds to the display, which the effect uses as the limits of
    // its wandering.
    player.setRenderer(new ActivityAnimRenderer().setTarget(this));
    AssetFileDescriptor track = getResources().openRawResourceFd(R.raw.m9);
    player.decoder.setDataSource(track.getFileDescriptor(), track.getStartOffset(), track.getLength());
    player.setPipeline(pipeline);
    player.progressListener = new EffectPlayer.ProgressListener() {
      @Override
      public void onProgress(float progress) {
      }

      @Override
      public void onPrepared(int width, int height) {
        player.start();
      }
    };
    player.prepare();
  }

  @Override
  protected void onDestroy() {
    // The animation and the track stop with the screen.
    player.release();
    super.onDestroy();
  }
}
