/*
 * Plays one audio file with a play/pause toggle, a seek bar and a time label. onCreate resolves a
 * Uri and a title, then creates and starts a MediaPlayer. A Handler ticker runs every 500 ms on
 * the main thread and moves the bar and the label along. The seek bar sends only the user's own
 * drags back to the player. onDestroy stops the ticker and then releases the player.
 */
package com.talletor.slideshowmaker.mnpphototovideo.musicplay_mnp;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.util.PlayerTimeFormatter;

import java.io.File;

/**
 * Plays one audio file: the intent's data Uri, else the "file_path" extra, with play/pause and a
 * seek bar. The converter's service opens it on a new file; the VIEW audio/* filter serves the
 * in-app "play" items.
 */
public class MusicPlayActivityTemp extends AppCompatActivity {

    MediaPlayer player;
    ImageView playPause;
    SeekBar seekBar;
    TextView timeView;
    /**
     * Created on the main thread, so the ticker runs there and can touch views.
     */
    final Handler handler = new Handler();
    /**
     * Reposts itself only while player is non-null, so it stops once onDestroy clears the player.
     */
    final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                // The bar's maximum is the duration in milliseconds, so the current position fits
                // it directly.
                seekBar.setProgress(player.getCurrentPosition());
                timeView.setText(PlayerTimeFormatter.formatTime(player.getCurrentPosition()) + " / "
                        + PlayerTimeFormatter.formatTime(player.getDuration()));
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_play);
        playPause = (ImageView) findViewById(R.id.music_play_pause);
        seekBar = (SeekBar) findViewById(R.id.music_seekbar);
        timeView = (TextView) findViewById(R.id.music_time);
        String path = getIntent().getStringExtra("file_path");
        Uri uri = getIntent().getData();
        // A data Uri wins; the "file_path" extra is only turned into a file Uri when there is no
        // data Uri.
        if (uri == null && path != null) uri = Uri.fromFile(new File(path));
        // Example: a path "/x/song.mp3" gives "song.mp3"; without a path, the Uri's last segment
        // is used, and the query below replaces it where it can.
        String title = path != null ? new File(path).getName() : uri != null ? uri.getLastPathSegment() : "";
        // a content Uri ends in its media row's id: the title is the file's name from that row
        if (path == null && uri != null && "content".equals(uri.getScheme())) {
            // The query can return null or an empty cursor; in either case, and when the column is
            // null, the title from the Uri is kept.
            Cursor row = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (row != null) {
                if (row.moveToFirst() && row.getString(0) != null) title = new File(row.getString(0)).getName();
                row.close();
            }
        }
        ((TextView) findViewById(R.id.music_title)).setText(title);
        // MediaPlayer.create returns null when the source cannot be prepared. In that case no
        // listeners are set and the ticker is not started; onDestroy handles a null player.
        player = uri == null ? null : MediaPlayer.create(this, uri);
        if (player == null) {
            Toast.makeText(this, R.string.error_playing, Toast.LENGTH_SHORT).show();
            return;
        }
        seekBar.setMax(player.getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The ticker's own setProgress calls arrive with fromUser false, so they do not
                // seek the player back into itself.
                if (fromUser) player.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only the icon is reset. The next tap calls start, which after completion plays
                // again from the beginning.
                playPause.setImageResource(R.drawable.ic_play);
            }
        });
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                    playPause.setImageResource(R.drawable.ic_play);
                } else {
                    player.start();
                    playPause.setImageResource(R.drawable.ic_pause);
                }
            }
        });
        // Playback starts right away, so the icon starts as pause and the ticker is started here.
        player.start();
        playPause.setImageResource(R.drawable.ic_pause);
        handler.post(ticker);
    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed before release, so a pending tick cannot call a released player.
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
