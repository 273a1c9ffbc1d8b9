/*
 * Runs audio extraction from a video in a background task started through a bound service. A
 * client calls convertVideo on the binder, which copies the request into service fields, loads the
 * native libraries, cancels any unfinished task and starts a new ConvertTask plus a
 * CountDownTimer. ConvertTask builds an ffmpeg-style argument array for aac copy, mp3 CBR or mp3
 * VBR and records whether the native call failed. Back on the main thread it either deletes its
 * own output and shows a toast, or scans the file and opens MusicPlayActivityTemp with its media
 * URI, then stops the service. The static flag converting, the static lastOutputPath and the
 * "v2a_converting" preference are shared state read outside the task.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.Toast;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.ExtractAudio_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.musicplay_mnp.MusicPlayActivityTemp;

import java.io.File;
import java.lang.ref.WeakReference;

import mp3.converter.video.converter.natives.VideoToMp3;

public class VideoToAudioService extends Service {
    /**
     * onStartCommand treats an intent with this action as a request to close.
     */
    private static String CLOSE_ACTION = "videoplayerclose";
    /**
     * Static so the binder can report it; convert sets it at the start and clears it at the end of
     * every run.
     */
    static boolean converting;
    /**
     * The output path of the latest convertVideo call, kept even if that run fails.
     */
    static String lastOutputPath;
    String audioBitrate;
    String bitrateMode;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background writes
     * visible to the main-thread step.
     */
    boolean conversionFailed = false;
    private VideoToMp3 converter;
    ConvertTask converterTask;
    /**
     * Used only to size the progress timer.
     */
    int durationMs;
    String format;
    private final IBinder binder = new ConverterServiceBinder(this);
    String inputPath;
    String outputPath;
    /** Set when outputPath was already there before this conversion: a failed run leaves it alone. */
    boolean outputExisted;
    CountDownTimer progressTimer;
    String quality;
    /**
     * Set by onStartCommand; stopSelf(startId) stops the service only if no newer start request
     * has arrived since.
     */
    private int startId = -1;

    final class ConvertTask extends AsyncTask<String, Void, String> {
        int progressDuration;

        public ConvertTask(int progressDuration) {
            this.progressDuration = progressDuration;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        private String convert() {
            int result = 0;
            // commit() writes the preference synchronously, so the running flag is stored before
            // the native call starts.
            VideoToAudioService.converting = true;
            SharedPreferences.Editor edit = VideoToAudioService.this.getSharedPreferences("all_media_converter_rating", MODE_PRIVATE).edit();
            edit.putBoolean("v2a_converting", true);
            edit.commit();
            if (VideoToAudioService.this.converter != null) {
                VideoToAudioService.this.converter = null;
            }
            VideoToAudioService.this.converter = new VideoToMp3();
            try {
                if (VideoToAudioService.this.format.equals("aac")) {
                    // "-vn" drops the video, and "-acodec copy" keeps the audio stream without
                    // re-encoding. In each call, the number passed with the array equals its
                    // length: 7 here, 10 for CBR and 8 for VBR.
                    String[] copyArgs = {"ffmpeg", "-i", VideoToAudioService.this.inputPath, "-vn", "-acodec", "copy", VideoToAudioService.this.outputPath};
                    // With a null path no command runs, result stays 0 and the run counts as
                    // success.
                    if (!(VideoToAudioService.this.inputPath == null || VideoToAudioService.this.outputPath == null)) {
                        result = VideoToMp3.a(copyArgs, 7);
                    }
                } else if (VideoToAudioService.this.format.equals("mp3")) {
                    boolean convertedCbr = false;
                    // Any mode other than "vbr" takes the CBR route with "-ab" set to the
                    // requested bitrate.
                    if (!VideoToAudioService.this.bitrateMode.equals("vbr")) {
                        String[] cbrArgs = {"ffmpeg", "-i", VideoToAudioService.this.inputPath, "-strict", "-2", "-ab", VideoToAudioService.this.audioBitrate, "-acodec", "libmp3lame", VideoToAudioService.this.outputPath};
                        if (!(VideoToAudioService.this.inputPath == null || VideoToAudioService.this.outputPath == null || VideoToAudioService.this.audioBitrate == null)) {
                            result = VideoToMp3.a(cbrArgs, 10);
                            convertedCbr = true;
                        }
                    }
                    // a cbr request without paths or bitrate falls through to the vbr command
                    if (!convertedCbr) {
                        // The VBR route passes the quality number to "-aq".
                        String[] vbrArgs = {"ffmpeg", "-i", VideoToAudioService.this.inputPath, "-acodec", "libmp3lame", "-aq", VideoToAudioService.this.quality, VideoToAudioService.this.outputPath};
                        if (!(VideoToAudioService.this.inputPath == null || VideoToAudioService.this.outputPath == null || VideoToAudioService.this.quality == null)) {
                            result = VideoToMp3.a(vbrArgs, 8);
                        }
                    }
                }
                // A nonzero return marks failure. A format other than aac or mp3 runs nothing and
                // also counts as success.
                VideoToAudioService.this.conversionFailed = result != 0;
            } catch (Exception e) {
                VideoToAudioService.this.conversionFailed = true;
            }
            // This is reached on both outcomes because every exception is caught above.
            VideoToAudioService.converting = false;
            return null;
        }

        @Override
        public final String doInBackground(String... params) {
            return convert();
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isCancelled() && VideoToAudioService.this.conversionFailed) {
                // A failed run leaves no partial file of its own and opens no player.
                if (!VideoToAudioService.this.outputExisted) {
                    new File(VideoToAudioService.this.outputPath).delete();
                }
                Toast.makeText(VideoToAudioService.this.getApplicationContext(), R.string.try_again, Toast.LENGTH_LONG).show();
            } else if (!isCancelled()) {
                // The scan is only a broadcast; if its row is not there yet, findAudioUri inserts
                // one.
                VideoToAudioService.scanFile(VideoToAudioService.this.getApplicationContext(), new File(VideoToAudioService.this.outputPath));
                Intent intent = new Intent(VideoToAudioService.this.getApplicationContext(), MusicPlayActivityTemp.class);
                // FLAG_ACTIVITY_NEW_TASK is required when a Service starts an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("file_path", VideoToAudioService.this.outputPath);
                intent.setData(VideoToAudioService.findAudioUri(VideoToAudioService.this.getApplicationContext(), new File(VideoToAudioService.this.outputPath)));
                VideoToAudioService.this.startActivity(intent);
            }
            if (!isCancelled()) {
                // Success and failure both end the same way: the notification is removed, the
                // service is stopped and the preference flag is cleared.
                VideoToAudioService.this.stopForeground(true);
                VideoToAudioService.this.stopSelf(VideoToAudioService.this.startId);
                SharedPreferences.Editor edit = VideoToAudioService.this.getSharedPreferences("all_media_converter_rating", MODE_PRIVATE).edit();
                edit.putBoolean("v2a_converting", false);
                edit.commit();
                ExtractAudio_mnp.killApp();
            }
        }

        @Override
        public final void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Holds the service through a WeakReference so a binder kept by a client does not by itself
     * keep the service in memory.
     */
    static final class ConverterServiceBinder extends VideoToAudioInterface.VideoToAudioStub {
        WeakReference<VideoToAudioService> serviceRef;

        ConverterServiceBinder(VideoToAudioService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public final boolean isRunning() {
            return VideoToAudioService.converting;
        }

        @Override
        public final String getName() {
            // "try again" is returned when no conversion has been requested in this process.
            return VideoToAudioService.lastOutputPath != null ? VideoToAudioService.lastOutputPath : "try again";
        }

        @Override
        public final void convertVideo(String inputPath, String outputPath, String format, String bitrateMode, String audioBitrate, int quality, int durationMs) {
            // The quality is kept as text because it goes straight into the "-aq" argument.
            String qualityText = String.valueOf(quality);
            VideoToAudioService service = this.serviceRef.get();
            service.inputPath = inputPath;
            service.outputPath = outputPath;
            // Checked before the task starts, so a failed run can tell its own file from one that
            // was already there.
            service.outputExisted = new File(outputPath).exists();
            VideoToAudioService.lastOutputPath = outputPath;
            service.format = format;
            service.bitrateMode = bitrateMode;
            service.audioBitrate = audioBitrate;
            service.quality = qualityText;
            service.durationMs = durationMs;
            try {
                // A second loadLibrary call with the same name is ignored, so repeated conversions
                // do not reload the libraries.
                System.loadLibrary("ffmpeg");
                System.loadLibrary("video-to-mp3");
            } catch (Exception unused) {
            }
            // The toast only warns; the request still goes ahead, and the running task is
            // cancelled just below.
            if (VideoToAudioService.converting) {
                Toast.makeText(service.getApplicationContext(), service.getString(R.string.wait), Toast.LENGTH_SHORT).show();
            }
            if (!(service.converterTask == null || service.converterTask.getStatus() == AsyncTask.Status.FINISHED)) {
                service.converterTask.cancel(true);
                System.gc();
            }
            // The task is an inner class, so it is created through the service instance whose
            // fields it reads.
            service.converterTask = service.new ConvertTask(durationMs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // No parameters are passed; the task takes its whole request from the service
                // fields.
                service.converterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                service.converterTask.execute();
            }
            // The timer runs for a quarter of the duration in about 100 ticks. For example, 60000
            // ms gives a 15000 ms timer ticking every 150 ms. Its tick count is not read anywhere.
            // The tick is at least 1 ms: with 0 a clip under 400 ms would spin the timer for good.
            int timerMs = durationMs / 4;
            service.progressTimer = new CountDownTimer(timerMs, Math.max(1, timerMs / 100)) {
                int tick = 0;

                @Override
                public final void onTick(long millisUntilFinished) {
                    this.tick++;
                }

                @Override
                public final void onFinish() {
                }
            };
            service.progressTimer.start();
        }

        @Override
        public final void stop() {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept so the finished task can stop the service with the matching start id.
        this.startId = startId;
        if (intent != null) {
            String action = intent.getAction();
            // Logs the action and the "command" extra; a missing value prints as "null".
            StringBuilder sb = new StringBuilder("onStartCommand ");
            sb.append(action);
            sb.append(" / ");
            sb.append(intent.getStringExtra("command"));
            System.out.println(sb.toString());
            // Closing clears the flag and stops the service whether or not a task is running;
            // onDestroy then cancels it.
            if (CLOSE_ACTION.equals(action)) {
                SharedPreferences.Editor edit = getSharedPreferences("all_media_converter_rating", MODE_PRIVATE).edit();
                edit.putBoolean("v2a_converting", false);
                edit.commit();
                ExtractAudio_mnp.killApp();
                stopForeground(true);
                stopSelf();
            }
        }
        // START_STICKY: the system recreates the service after a kill, with a null intent.
        return START_STICKY;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, which does nothing here, when clients
        // bind again.
        return true;
    }

    @Override
    public void onDestroy() {
        if (!(this.converterTask == null || this.converterTask.getStatus() == AsyncTask.Status.FINISHED)) {
            this.converterTask.cancel(true);
            this.converterTask = null;
            // The cancelled task skips onPostExecute, which would have cleared the flag.
            SharedPreferences.Editor edit = getSharedPreferences("all_media_converter_rating", MODE_PRIVATE).edit();
            edit.putBoolean("v2a_converting", false);
            edit.commit();
        }
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Asks the media scanner to index the file through a broadcast; any exception is printed and
     * ignored.
     */
    public static void scanFile(Context context, File file) {
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the file up in the audio table by exact absolute path and returns its content URI with
     * the row id appended. If there is no row and the file exists, it inserts one holding only
     * _data and returns that URI. It returns null when the file is missing.
     */
    public static Uri findAudioUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        Uri uri = null;
        if (cursor != null && cursor.moveToFirst()) {
            uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_data", absolutePath);
                uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
        }
        return uri;
    }
}
