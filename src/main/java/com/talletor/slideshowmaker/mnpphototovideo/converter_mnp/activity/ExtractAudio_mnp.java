/*
 * Lets the user preview a video and extract its audio track to MP3 or AAC through a bound
 * conversion service. onCreate binds the service and starts the video in a 16:9 preview. It wires
 * radio groups, a bitrate spinner and a quality slider that set audioFormat, encodingMode, bitrate
 * and quality, reads the clip duration and loads a native ad. The extract button builds an output
 * path from those fields, starts an estimated progress timer and calls convertVideo on the
 * service. The completion broadcast is registered only between onResume and onPause; it reads the
 * result path from the service and opens the player or shows a retry toast.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talletor.slideshowmaker.mnpphototovideo.AdHelper;
import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.model.PlaybackState;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.service.ServiceBinder;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.service.VideoToAudioInterface;
import com.talletor.slideshowmaker.mnpphototovideo.musicplay_mnp.MusicPlayActivityTemp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExtractAudio_mnp extends AppCompatActivity implements ServiceConnection {

    /**
     * Set true in onCreate and false in onDestroy, so it reflects whether an instance of this
     * screen is alive.
     */
    private static boolean isRunning;
    /**
     * Holds the video path taken from the launching intent and the playback position saved in
     * onPause for onResume.
     */
    PlaybackState playback = new PlaybackState();
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; the extract click, back
     * press and onDestroy all check it before use.
     */
    VideoToAudioInterface service;
    /**
     * Clip length in milliseconds from the file metadata; it sets the progress timer length and is
     * passed to convertVideo.
     */
    int duration;
    Button extractButton;
    /**
     * Defaults match the initial controls: 320k is the first spinner item, VBR and MP3 are the
     * preselected choices. outputPath is rebuilt on each extract click.
     */
    String bitrate = "320k", encodingMode = "vbr", audioFormat = "mp3", outputPath;
    LinearLayout progressLayout;
    private LinearLayout encodingBitrateLayout, bitrateLayout, qualityLayout;
    private RadioGroup modeGroup, formatGroup, encodingGroup;
    ProgressBar progressBar;
    CountDownTimer progressTimer;
    int quality = 0, defaultMode = 1;
    /**
     * exitPending is the two-second window in which a second back press may leave while a
     * conversion runs.
     */
    boolean extracting = false, exitPending = false;
    private Toolbar toolbar;
    private SeekBar qualitySeekBar;
    private TextView qualityText;
    private VideoView videoView;
    private IntentFilter receiverFilter;
    /**
     * Handle returned by ServiceBinder.bind in onCreate and handed back to ServiceBinder.unbind in
     * onDestroy.
     */
    private ServiceBinder.ServiceHandle serviceToken;
    /**
     * Runs when the service announces the end of a conversion; it is only registered while the
     * activity is resumed, so a broadcast sent while paused is not seen here.
     */
    private BroadcastReceiver completionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null || !intent.getAction().equals("test_broadcast"))
                return;
            // Forces the bar to full whatever the estimated timer had reached.
            progressBar.setProgress(100);
            Toast.makeText(ExtractAudio_mnp.this, getString(R.string.convetred_to_audio), Toast.LENGTH_LONG).show();
            String resultPath = null;
            try {
                // The service reports the converted file path, or the text "try again" when
                // conversion did not succeed; a RemoteException leaves resultPath null and the
                // handler returns.
                resultPath = service.getName();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (resultPath == null) return;
            if (!"try again".equals(resultPath)) {
                // Announces the new file to the media scanner before the player opens it.
                scanMediaFile(ExtractAudio_mnp.this, new File(resultPath));
                int myPid = android.os.Process.myPid();
                Intent playerIntent = new Intent(ExtractAudio_mnp.this, MusicPlayActivityTemp.class);
                playerIntent.putExtra("file_path", resultPath);
                // Hands the player both the audio path and this process id.
                playerIntent.putExtra("pid", myPid);
                startActivity(playerIntent);
                // Closing this screen means back from the player does not return to the extraction
                // form.
                finish();
            } else {
                Toast.makeText(ExtractAudio_mnp.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }

        }
    };
    PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Playback pauses when a call rings.
            if ((state == TelephonyManager.CALL_STATE_RINGING) &&
                    (videoView.isPlaying())) {
                videoView.pause();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
    /**
     * Keeps the quality field and its label in step with the slider, whose range onCreate sets to
     * 0..9.
     */
    private SeekBar.OnSeekBarChangeListener qualityListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            quality = progress;
            qualityText.setText(new StringBuilder(getString(R.string.quality)).append(": ").append(quality).toString());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Sends ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI; any exception is printed and
     * swallowed, so callers never see a failure.
     */
    public static void scanMediaFile(Context context, File file) {
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the current process by killing its own pid; exceptions are printed and swallowed.
     */
    public static void killApp() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        // Binding starts here; the service field stays null until onServiceConnected delivers the
        // binder.
        this.serviceToken = ServiceBinder.bind(this, this);
        setContentView(R.layout.extract_audio);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with "videofilename"; getExtras returning null
        // would make this line throw.
        playback.videoPath = extras.getString("videofilename");
        videoView = (VideoView) findViewById(R.id.VideoView);

        int screenWidth;
        int screenHeight;
        // Before API 13 the display size comes from getWidth/getHeight; later versions fill a
        // Point through getSize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        } else {
            Display display = this.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }
        // The two literals are equal, so the comparison is always true and the preview width is
        // the screen width.
        double videoWidth = "width".equals("width") ? screenWidth : screenHeight;

        // 16:9 preview sized to the screen width
        videoView.setLayoutParams(new LinearLayout.LayoutParams((int) videoWidth, (int) (videoWidth / 16.0 * 9.0)));

        videoView.setVideoPath(playback.videoPath);
        videoView.setMediaController(new MediaController(this));
        videoView.requestFocus();
        // Playback starts at once; onResume then seeks to the saved position, which is 0 on first
        // launch.
        videoView.start();


        Spinner bitrateSpinner = (Spinner) findViewById(R.id.bitrate_spinner);
        // Labels must read "<number> kbps"; the selection listener turns them into the encoder's
        // bitrate string.
        List<TextItem> spinnerItems = new ArrayList<>(7);
        spinnerItems.add(new TextItem("320 kbps"));
        spinnerItems.add(new TextItem("256 kbps"));
        spinnerItems.add(new TextItem("192 kbps"));
        spinnerItems.add(new TextItem("128 kbps"));
        spinnerItems.add(new TextItem("96 kbps"));
        spinnerItems.add(new TextItem("64 kbps"));
        spinnerItems.add(new TextItem("32 kbps"));
        TextItemAdapter adapter = new TextItemAdapter(this, spinnerItems);
        bitrateSpinner.setAdapter(adapter);
        bitrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String bitrateStr = ((TextItem) parent.getItemAtPosition(position)).text;
                // "192 kbps" cuts at the last space to "192" and becomes "192k"; a label without a
                // space would make lastIndexOf return -1 and substring throw.
                bitrate = bitrateStr.substring(0, bitrateStr.lastIndexOf(" "));
                bitrate = bitrate + "k";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        this.encodingBitrateLayout = (LinearLayout) findViewById(R.id.encoding_bitrate_layout);
        // The VBR/CBR choice stays hidden until advanced mode is picked with MP3 as the format.
        this.encodingBitrateLayout.setVisibility(View.GONE);
        this.qualityLayout = (LinearLayout) findViewById(R.id.qulaity_layout);
        this.bitrateLayout = (LinearLayout) findViewById(R.id.bitrate_layout);
        this.progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        this.progressBar = (ProgressBar) findViewById(R.id.ex_progress);
        this.progressLayout.setVisibility(View.GONE);

        this.modeGroup = (RadioGroup) findViewById(R.id.mode_);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Advanced mode resets encoding to VBR and shows the quality slider and encoding
                // choice, but only when MP3 is selected.
                if (checkedId == R.id.advanced) {
                    ExtractAudio_mnp.this.encodingGroup.check(R.id.vbr);
                    if (ExtractAudio_mnp.this.formatGroup.getCheckedRadioButtonId() == R.id.mp3) {
                        ExtractAudio_mnp.this.qualityLayout.setVisibility(View.VISIBLE);
                        ExtractAudio_mnp.this.encodingBitrateLayout.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(ExtractAudio_mnp.this.getApplicationContext(), ExtractAudio_mnp.this.getString(R.string.advanced_mode), Toast.LENGTH_SHORT).show();

                } else if (checkedId == R.id.simple) {
                    // Simple mode encodes by quality (VBR), whatever the advanced mode had chosen.
                    ExtractAudio_mnp.this.encodingGroup.check(R.id.vbr);
                    if (ExtractAudio_mnp.this.formatGroup.getCheckedRadioButtonId() == R.id.mp3) {
                        ExtractAudio_mnp.this.qualityLayout.setVisibility(View.VISIBLE);
                    } else {
                        ExtractAudio_mnp.this.qualityLayout.setVisibility(View.GONE);
                    }
                    ExtractAudio_mnp.this.encodingBitrateLayout.setVisibility(View.GONE);

                    Toast.makeText(ExtractAudio_mnp.this.getApplicationContext(), ExtractAudio_mnp.this.getString(R.string.simple_mode), Toast.LENGTH_SHORT).show();

                }
            }
        });


        this.formatGroup = (RadioGroup) findViewById(R.id.format);
        this.formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // MP3 shows the quality slider and, outside simple mode, the encoding choice; AAC
                // hides both, and the extract click then ignores encodingMode and quality.
                if (checkedId == R.id.mp3) {
                    ExtractAudio_mnp.this.audioFormat = "mp3";
                    if (ExtractAudio_mnp.this.modeGroup.getCheckedRadioButtonId() != R.id.simple) {
                        ExtractAudio_mnp.this.encodingBitrateLayout.setVisibility(View.VISIBLE);
                    }
                    ExtractAudio_mnp.this.qualityLayout.setVisibility(View.VISIBLE);

                } else if (checkedId == R.id.aac) {
                    ExtractAudio_mnp.this.audioFormat = "aac";
                    ExtractAudio_mnp.this.qualityLayout.setVisibility(View.GONE);
                    ExtractAudio_mnp.this.encodingBitrateLayout.setVisibility(View.GONE);

                }
            }
        });
        this.encodingGroup = (RadioGroup) findViewById(R.id.encoding);
        this.encodingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // encodingGroup.check calls made by the mode listener come through here too when
                // they change the selection, so encodingMode and the visible row stay in step.
                if (checkedId == R.id.vbr) {
                    ExtractAudio_mnp.this.encodingMode = "vbr";
                    ExtractAudio_mnp.this.qualityLayout.setVisibility(View.VISIBLE);
                    ExtractAudio_mnp.this.bitrateLayout.setVisibility(View.GONE);

                } else if (checkedId == R.id.cbr) {
                    ExtractAudio_mnp.this.encodingMode = "cbr";
                    ExtractAudio_mnp.this.qualityLayout.setVisibility(View.GONE);
                    ExtractAudio_mnp.this.bitrateLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        this.qualityText = (TextView) findViewById(R.id.quality_text);
        this.qualitySeekBar = (SeekBar) findViewById(R.id.quality_seekbar);
        // The slider starts at 9 before the listener is attached, so setProgress does not reach
        // it; quality and its label are set by hand to match.
        this.qualitySeekBar.setMax(9);
        this.qualitySeekBar.setProgress(9);
        this.quality = 9;
        this.qualityText.setText(getString(R.string.quality) + ": " + this.quality);
        this.qualitySeekBar.setOnSeekBarChangeListener(this.qualityListener);
        this.extractButton = (Button) findViewById(R.id.extract_button);
        this.extractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview playback stops so it does not run during conversion.
                ExtractAudio_mnp.this.videoView.pause();
                ExtractAudio_mnp.this.extracting = true;
                String videoPath = ExtractAudio_mnp.this.playback.videoPath;
                // Only the last path segment is kept, e.g. "/sdcard/Movies/clip.mp4" gives
                // "clip.mp4".
                String fileName = new File(videoPath).getAbsoluteFile().getName();
                // The output folder under external storage is created on first use, with any
                // missing parents.
                if (!new File(Environment.getExternalStorageDirectory() + "/audio converter/extracted audio").exists()) {
                    new File(Environment.getExternalStorageDirectory() + "/audio converter/extracted audio").mkdirs();
                }
                // "clip.mp4" gives "clip"; the file name must contain a dot, otherwise lastIndexOf
                // returns -1 and substring throws.
                String baseName = fileName.substring(0, fileName.lastIndexOf("."));
                // Produces "<external storage>/audio converter/extracted audio/clip" with no
                // extension yet; the branches below append the suffix and extension.
                outputPath = new File(new StringBuilder(Environment.getExternalStorageDirectory().toString()).append("/audio converter/extracted audio").toString(), baseName).getPath();
                // VBR quality level handed to the encoder (0 = best); stays 0 for other modes
                int qualityValue = 0;
                // AAC output is simply "clip.aac" and passes a quality value of 0.
                if (ExtractAudio_mnp.this.audioFormat.equals("aac")) {
                    outputPath = outputPath + ".aac";
                } else if (ExtractAudio_mnp.this.audioFormat.equals("mp3")) {
                    if (ExtractAudio_mnp.this.encodingMode.equals("cbr")) {
                        // CBR names the file after the bitrate, e.g. "clip_192kbps.mp3".
                        outputPath = outputPath + "_" + ExtractAudio_mnp.this.bitrate + "bps";
                    } else if (ExtractAudio_mnp.this.encodingMode.equals("vbr")) {
                        // The slider is inverted for the encoder: slider 9 gives 0 and
                        // "_high_quality", slider 5 gives 4 and "_medium_quality", slider 1 gives
                        // 8 and "_low_quality". Values 0 to 2 count as high, 3 to 6 as medium, 7
                        // to 9 as low.
                        qualityValue = 9 - ExtractAudio_mnp.this.quality;
                        if (qualityValue < 3) {
                            outputPath = outputPath + "_high_quality";
                        } else if (qualityValue <= 2 || qualityValue >= 7) {
                            outputPath = outputPath + "_low_quality";
                        } else {
                            outputPath = outputPath + "_medium_quality";
                        }
                    }
                    outputPath = outputPath + ".mp3";
                }

                // Without a connected service nothing starts and the button stays visible, though
                // extracting is already true.
                if (ExtractAudio_mnp.this.service != null) {
                    ExtractAudio_mnp.this.extractButton.setVisibility(View.GONE);
                    ExtractAudio_mnp.this.progressLayout.setVisibility(View.VISIBLE);
                    // The timer runs for a quarter of the clip length and ticks about 100 times.
                    // For a 60000 ms clip, timerMs is 15000 and the interval is 150 ms, so the bar
                    // climbs to roughly 100 unless the broadcast sets it first. The interval is
                    // at least 1 ms: with 0 a clip under 400 ms would spin the timer for good.
                    final int timerMs = ExtractAudio_mnp.this.duration / 4;

                    // Estimated progress while the service converts
                    ExtractAudio_mnp.this.progressTimer = new CountDownTimer(timerMs, Math.max(1, timerMs / 100)) {
                        // The bar shows the tick count, not elapsed time, so it only nears 100
                        // when roughly all expected ticks fire.
                        int tick = 0;

                        @Override
                        public void onTick(long millisUntilFinished) {
                            tick++;
                            ExtractAudio_mnp.this.progressBar.setProgress(tick);
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    ExtractAudio_mnp.this.progressTimer.start();
                    try {
                        // Failures are printed and swallowed; the progress layout and timer stay
                        // as they are.
                        ExtractAudio_mnp.this.service.convertVideo(videoPath, outputPath, audioFormat,
                                encodingMode, bitrate, qualityValue, duration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The view's duration is only a first value; the metadata read below replaces it with
        // milliseconds parsed from the file.
        this.duration = this.videoView.getDuration();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(this.playback.videoPath);
            this.duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
            // If the file cannot be read or its duration parsed, the user sees an error and the
            // screen closes.
            Toast.makeText(this, getString(R.string.error_playing), Toast.LENGTH_LONG).show();
            finish();
        }
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        // The filter carries only "test_broadcast"; onResume registers the completion receiver
        // with it.
        this.receiverFilter = new IntentFilter();
        this.receiverFilter.addAction("test_broadcast");

        // AdHelper receives the screen size in pixels; populateNativeAdView reads screenHeight
        // from it to size the ad media.
        AdHelper.init();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AdHelper.screenWidth = metrics.widthPixels;
        AdHelper.screenHeight = metrics.heightPixels;
        String adUnitId = getResources().getString(R.string.native_ad);
        AdLoader.Builder adBuilder = new AdLoader.Builder(this, adUnitId);
        // Each loaded ad makes the placeholder visible and replaces its content with a freshly
        // inflated and filled ad view.
        adBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                FrameLayout placeholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
                placeholder.setVisibility(View.VISIBLE);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_admob_unified, null);
                populateNativeAdView(ad, adView);
                placeholder.removeAllViews();
                placeholder.addView(adView);
            }
        });
        adBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        adBuilder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        adBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the preview where onPause left it.
        this.videoView.seekTo(this.playback.position);
        registerReceiver(this.completionReceiver, this.receiverFilter);
    }

    @Override
    public void onPause() {
        // Paired with registerReceiver in onResume, so the receiver is registered exactly while
        // the activity is resumed.
        unregisterReceiver(this.completionReceiver);
        // The position is captured before pausing so onResume can seek back to it.
        this.playback.position = this.videoView.getCurrentPosition();
        this.videoView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            isRunning = false;
            // The binding is released only when the service is idle; while it is converting the
            // binding is left in place.
            if ((this.service != null) && (!this.service.isRunning())) {
                ServiceBinder.unbind(this.serviceToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar up arrow goes through onBackPressed, so it gets the same conversion guard as
        // the back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Wraps the raw binder in the service interface; if a conversion is already running, the
        // extract button is hidden so a second one cannot be started.
        this.service = VideoToAudioInterface.VideoToAudioStub.asInterface(binder);

        try {
            if (!this.service.isRunning()) return;
            extractButton.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Losing the service connection closes the screen.
        this.service = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        try {
            // While converting, the first press only shows a wait toast and opens a 2000 ms
            // window; for example a press at 0 ms warns, a second at 1500 ms leaves, one at 2500
            // ms warns again.
            if (service != null && service.isRunning()) {
                if (exitPending) {
                    super.onBackPressed();
                } else {
                    exitPending = true;
                    Toast.makeText(ExtractAudio_mnp.this, R.string.wait, Toast.LENGTH_SHORT).show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 2000);
                }
            } else
                super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a loaded native ad's assets to the inflated ad view: the media view for video ads or
     * the first image otherwise, then headline, call to action, icon and advertiser, hiding icon
     * and advertiser when the ad has none. setNativeAd is called last, after every asset view is
     * set.
     */
    private void populateNativeAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        VideoController videoController = ad.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView imageView = (ImageView) adView.findViewById(R.id.ad_image);
        ((LinearLayout.LayoutParams) mediaView.getLayoutParams()).height = AdHelper.screenHeight * 0 / 1280;
        ((LinearLayout.LayoutParams) imageView.getLayoutParams()).height = AdHelper.screenHeight * 0 / 1280;
        // Video ads use the media view and hide the image view; other ads do the reverse.
        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
            videoController.getAspectRatio();
        } else {
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = ad.getImages();
            // An empty image list leaves the image view without a drawable.
            if (images.size() > 0) {
                imageView.setImageDrawable(images.get(0).getDrawable());
            }
        }
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (ad.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(ad);
    }
}
