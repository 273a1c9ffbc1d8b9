/*
 * Plays one video file full screen from a path given in the "video_path" intent extra. It uses its
 * own play/pause, two-second skip, seek bar and share controls instead of the stock controller. A
 * Handler created on the main thread polls the VideoView every 100 ms to refresh the time labels
 * and the bar; dragging the bar stops polling until the seek is done, and onDestroy stops it for
 * good. The fields playing, pausePosition, seekPosition and seekPending are shared by the button
 * handlers so that pressing play after a pause, skip or drag resumes at the right place.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.util.PlayerTimeFormatter;

import java.io.File;

public class PlayVideoActivity_mnp extends Activity implements SeekBar.OnSeekBarChangeListener {
    TextView currentTimeView;
    VideoView videoView;
    ImageView forwardButton;
    ImageView playPauseButton;
    ImageView rewindButton;
    TextView titleView;
    String videoPath;
    ImageView shareButton;
    /**
     * Position in ms saved when the play/pause button pauses; set to 0 on completion so the next
     * play starts over.
     */
    int pausePosition;
    private SeekBar seekBar;
    private Handler progressHandler = new Handler();
    /**
     * Reschedules itself at the end of each run, so once posted it repeats every 100 ms until its
     * callbacks are removed.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            long duration = videoView.getDuration();
            long position = videoView.getCurrentPosition();

            durationView.setText(PlayerTimeFormatter.formatTime(duration));
            currentTimeView.setText(PlayerTimeFormatter.formatTime(position));
            seekBar.setProgress(calculateProgressPercent(position, duration));
            progressHandler.postDelayed(this, 100);
        }
    };
    TextView durationView;
    PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public final void onCallStateChanged(int state, String incomingNumber) {
            // Pauses only while ringing. Other states leave playback alone, and nothing here
            // resumes it after the call.
            if (state == TelephonyManager.CALL_STATE_RINGING) {

                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
    /**
     * Intended state of the play/pause button; it starts true because onCreate starts playback.
     */
    boolean playing = true;
    /**
     * Target in ms of the latest skip or seek-bar drag.
     */
    int seekPosition = 0;
    /**
     * Set when forward or rewind is pressed, or the seek bar dragged, while paused. The next play
     * then resumes at seekPosition instead of pausePosition.
     */
    boolean seekPending = false;

    /**
     * Converts ms positions into a 0 to 100 percentage using whole seconds: 45,500 ms of 120,000
     * ms becomes 45 of 120 s, which is 37.5% and truncates to 37. With a duration under 1000 ms,
     * such as -1 before the video is prepared, the total is 0 seconds, and 0/0 gives NaN, which
     * intValue turns into 0.
     */
    public static int calculateProgressPercent(long currentDuration, long totalDuration) {
        long totalSeconds = (int) (totalDuration / 1000);
        long currentSeconds = (int) (currentDuration / 1000);
        double total = totalSeconds;
        double current = currentSeconds;
        return Double.valueOf(current / total * 100.0d).intValue();
    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.play_video);

        videoView = (VideoView) findViewById(R.id.VideoView);
        titleView = (TextView) findViewById(R.id.video_title);
        currentTimeView = (TextView) findViewById(R.id.player_overlay_time);
        durationView = (TextView) findViewById(R.id.player_overlay_length);
        seekBar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
        seekBar.setOnSeekBarChangeListener(this);

         videoPath = getIntent().getStringExtra("video_path");
        String fileName = new File(videoPath).getName();
        videoView.setVideoPath(videoPath);
        titleView.setText(fileName);

        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing records the current position, and resuming seeks before starting. A skip
                // or drag made while paused wins over pausePosition. When the saved position is
                // not below the duration, playback restarts at 0. After completion pausePosition
                // is 0, so the next press seeks to 0 and replays.
                if (playing) {
                    playing = false;
                    playPauseButton.setImageResource(R.drawable.ic_play);
                    pausePosition = videoView.getCurrentPosition();
                    videoView.pause();
                } else {
                    playing = true;
                    playPauseButton.setImageResource(R.drawable.ic_pause);

                    if (pausePosition < videoView.getDuration()) {
                        if (seekPending) {
                            videoView.seekTo(seekPosition);
                            seekPending = false;
                        } else {
                            videoView.seekTo(pausePosition);
                        }
                        videoView.start();
                    } else {
                        videoView.seekTo(0);
                        videoView.start();
                    }
                }

            }
        });

        forwardButton = (ImageView) findViewById(R.id.forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While paused, marking the skip makes the next play resume from it instead of
                // from the older pausePosition.
                if (!playing) {
                    seekPending = true;
                }
                seekPosition = videoView.getCurrentPosition();
                // Jumps 2000 ms ahead and moves the bar at once instead of waiting for the next
                // poll.
                seekPosition = seekPosition + 2000;
                videoView.seekTo(seekPosition);
                seekBar.setProgress(calculateProgressPercent(seekPosition, videoView.getDuration()));
            }
        });

        rewindButton = (ImageView) findViewById(R.id.rewind);
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!playing) {
                    seekPending = true;
                }

                seekPosition = videoView.getCurrentPosition();
                seekPosition = seekPosition - 2000;

                // Clamped so that rewinding from 1500 ms lands at 0 rather than -500.
                if (seekPosition < 0) {
                    seekPosition = 0;
                }

                videoView.seekTo(seekPosition);

                seekBar.setProgress(calculateProgressPercent(seekPosition, videoView.getDuration()));
            }
        });

        shareButton = (ImageView) findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);

                String uriString = videoPath.startsWith("file") || videoPath.startsWith("content") ||
                        videoPath.startsWith("FILE") || videoPath.startsWith("CONTENT") ?
                        videoPath : "file://" + videoPath;

                Uri videoFileUri = Uri.parse(uriString);
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoFileUri);
                shareIntent.setType("video/*");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_file)));

            }
        });

        // The controller is attached but kept hidden, so the custom buttons are the only visible
        // controls.
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        mediaController.setVisibility(View.INVISIBLE);

        videoView.requestFocus();
        // Completion only resets the button and the state; the next play press then restarts from
        // 0.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playPauseButton.setImageResource(R.drawable.ic_play);

                pausePosition = 0;
                playing = false;
            }
        });
        // Playback and polling start right away, matching the initial playing = true.
        videoView.start();

        startProgressUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling so the runnable no longer touches the views of a destroyed activity.
        progressHandler.removeCallbacks(progressRunnable);
    }

    private void startProgressUpdates() {
        progressHandler.postDelayed(progressRunnable, 100);
    }



    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling stops during the drag so it can't overwrite the thumb position the user is
        // moving.
        progressHandler.removeCallbacks(progressRunnable);
    }

    /**
     * When user stops moving the progress handler
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The progress percent is turned back into a position in milliseconds before seeking.
        // Updates restart only after the seek. While paused, the next play resumes there.
        progressHandler.removeCallbacks(progressRunnable);
        if (!playing) {
            seekPending = true;
        }
        seekPosition = PlayerTimeFormatter.progressToPosition(seekBar.getProgress(), videoView.getDuration());
        videoView.seekTo(seekPosition);
        startProgressUpdates();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        videoView.pause();
        finish();
    }
}
