/*
 * Runs the slideshow editor screen and acts as the EditorView for a MovieController. onCreate
 * copies bundled music tracks to external storage, creates output folders, and hands the
 * controller its filter, transition and music lists. It then wires a watermarked
 * TextureViewRenderer to a looping MoviePlayer and loads the image paths from the launching
 * intent. The filter, transition and music menus are inflated on first use and report selections
 * to the controller; the duration choice goes through a dialog. Saving asks for a file name,
 * rebuilds the movie and passes a GlRenderer to MovieExporter; onPause and onResume sync with the
 * GL thread under the thread manager's lock.
 */
package com.talletor.slideshowmaker.mnpphototovideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.filter.apply.MovieFactory;
import com.filter.apply.MoviePlayer;
import com.filter.apply.SlideMovie;
import com.filter.apply.effect.Effect;
import com.filter.apply.export.MovieExporter;
import com.filter.apply.graphics.AppResources;
import com.filter.apply.render.GLTextureView;
import com.filter.apply.render.GlRenderer;
import com.filter.apply.render.TextureViewRenderer;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.activities.ImagePickerActivity_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.activities.SwapAndEditActivity_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.objects.Image;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils.AppFlags;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.MovieFilterView;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.MovieMusicView;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.MovieTransferView;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.MusicItem;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.StyleItem;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.StyleKind;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.ToolOption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Editor screen for the slideshow. It hosts the GL preview, the filter, transition, music and
 * duration menus, and saving. As the controller's EditorView it provides the GL view and
 * activity and stores the item lists handed to it.
 */
public class Videoeditoractivity_mnp extends AppCompatActivity implements EditorView {
    /**
     * The view returned by getGlView; the preview renderer is bound to it, and the export width,
     * height and bitrate are read from its size.
     */
    private GLTextureView textureView;
    /**
     * The controller shared by every listener in this class: onCreate sets its view, renderer and
     * player, and the menus and export listener report back to it.
     */
    MovieController controller = new MovieController();
    /**
     * Static, and switched between VISIBLE and GONE by the click handlers, the duration dialog and
     * onResume; the play area's handler reads this visibility to decide whether to start or pause.
     */
    public static Button playPauseButton;
    RelativeLayout nextLayout;
    ImageView backView;
    private List<StyleItem> filterItems;
    private List<MusicItem> musicItems;
    private List<ToolOption> transferItems;
    /**
     * Image paths from the launching intent, replaced by each successful picker or rearrange
     * result, and reloaded into the controller when AppFlags.photosChanged is 1.
     */
    private ArrayList<String> paths;
    /**
     * Parcelable image list passed to the picker and rearrange screens, and replaced from their
     * results together with paths.
     */
    private ArrayList<Image> images;
    FrameLayout playPauseView;
    TextView transferText, filterText, musicText,timeText;
    View transitionView, filterView, musicView, timerView;
    /**
     * Each of the three menus stays null until its tab is first opened, when it is inflated from
     * its ViewStub; later clicks reuse the same instance.
     */
    private MovieFilterView filterMenu;
    private MovieTransferView transferMenu;

    /**
     * Kept in a field because the single-choice listener is created before the dialog exists and
     * must dismiss it once a duration is picked.
     */
    AlertDialog dialog;
    /**
     * Index order matches the switch in the duration listener: index i maps to 1000 + 500 * i
     * milliseconds, so index 3 gives 2500 ms.
     */
    CharSequence durations[] = new CharSequence[]{"1 second ", " 1.5 second", " 2 second ", " 2.5 second ", "3 second "};


private MovieMusicView musicMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored in the shared AppResources holder before any filter library object is created in
        // this method.
        AppResources.Holder.getInstance().resources = getResources();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Video Editor Activity-oncreate"));

        //copy resources from raw to custom music folder
        File customMusicDir = new File(Environment.getExternalStorageDirectory() + "/MovieMaker/Custom Music");
        // The bundled tracks are copied only when the Custom Music folder is absent; once the
        // folder exists, even empty or partly filled, nothing is copied again.
        if (!customMusicDir.exists() && !customMusicDir.isDirectory())
            for (int i = 0; i < 9; i++) {
                try {
                    // trackIds runs from m9 down to m1, so index 0 copies m9 to the first name
                    // below and index 8 copies m1 to the last name.
                    int[] trackIds = {R.raw.m9, R.raw.m8, R.raw.m7, R.raw.m6, R.raw.m5, R.raw.m4, R.raw.m3, R.raw.m2, R.raw.m1};

                    String rawAudioPath = Environment.getExternalStorageDirectory() + "/MovieMaker/Custom Music";
                    File rawCustomMusicFolder = new File(rawAudioPath);
                    // mkdirs creates the folder on the first pass and returns false on later
                    // passes, where isDirectory keeps the copy going.
                    if (rawCustomMusicFolder.mkdirs() || rawCustomMusicFolder.isDirectory()) {
                        String audioName = i == 0 ? "Experimental Rock.m4a" :
                                i == 1 ? "Gothic Rock.m4a" :
                                        i == 2 ? "Musique Concrète.m4a" :
                                                i == 3 ? "Progressive Rock.m4a" :
                                                        i == 4 ? "Blues Shouter.m4a" :
                                                                i == 5 ? "Contemporary R&B.m4a" :
                                                                        i == 6 ? "Mass Requiem.m4a" :
                                                                                i == 7 ? "Modern Composition.m4a"
                                                                                        : "Contemporary Bluegrass.m4a";
                        String rawAudioSavePath = rawAudioPath + File.separator + audioName;
                        writeRawResource(trackIds[i], rawAudioSavePath);

                    }
                } catch (IOException e) {
                    // A failed copy is only logged, and the loop moves on to the next track.
                    e.printStackTrace();
                }

            }


        textureView = findViewById(R.id.gl_texture);
        nextLayout = findViewById(R.id.next_layout);
        backView = findViewById(R.id.back_view);
        playPauseView = findViewById(R.id.play_pause_view);
        playPauseButton = findViewById(R.id.play_pause_btn);
        LinearLayout movieFilterMenu = findViewById(R.id.movie_filter);
        LinearLayout movieTransferMenu = findViewById(R.id.movie_transfer);
        LinearLayout movieMusicMenu = findViewById(R.id.movie_music);
        LinearLayout movieTimeMenu = findViewById(R.id.movie_time);
        LinearLayout arrange = findViewById(R.id.arrange_photo);
        LinearLayout addPhoto = findViewById(R.id.add_photo);
        transferText = findViewById(R.id.movie_transfer_txt);
        filterText = findViewById(R.id.movie_filter_txt);
        musicText = findViewById(R.id.movie_music_txt);
        timeText = findViewById(R.id.movie_time_txt);
        transitionView = findViewById(R.id.transition_view);
        filterView = findViewById(R.id.filter_view);
        musicView = findViewById(R.id.music_view);
        timerView = findViewById(R.id.timer_view);

        // Set first, because the item lists, the renderer and the player below are all reached
        // through controller.view.
        controller.view = this;
        List<StyleItem> filters = new LinkedList<>();
        filters.add(new StyleItem(R.drawable.filter_default, "None", StyleKind.NONE));
        filters.add(new StyleItem(R.drawable.gray, "BlachWhite", StyleKind.BLACK_WHITE));
        filters.add(new StyleItem(R.drawable.snow, "Snow", StyleKind.SNOW));
        filters.add(new StyleItem(R.drawable.l1, "Cool", StyleKind.COOL));
        filters.add(new StyleItem(R.drawable.kuwahara, "Water Color", StyleKind.WATER_COLOR));
        filters.add(new StyleItem(R.drawable.l2, "Warm", StyleKind.WARM));
        filters.add(new StyleItem(R.drawable.l3, "Winter", StyleKind.WINTER));
        filters.add(new StyleItem(R.drawable.l4, "Vintage", StyleKind.VINTAGE));
        filters.add(new StyleItem(R.drawable.l5, "Elegant", StyleKind.ELEGANT));
        filters.add(new StyleItem(R.drawable.cameo, "Emboss", StyleKind.EMBOSS));
        // The list is only stored here; the filter menu receives it when first inflated.
        controller.view.setFilterItems(filters);

        List<ToolOption> transfers = new LinkedList<>();
        // Each option pairs an icon and label with the MovieFactory.MovieType applied through the
        // transfer callback; list order is menu order.
        transfers.add(new ToolOption(R.drawable.icon_trans_90019, "Random", MovieFactory.MovieType.RANDOM));
        transfers.add(new ToolOption(R.drawable.icon_trans_90009, "Smooth Line", MovieFactory.MovieType.WINDOW));
        transfers.add(new ToolOption(R.drawable.icon_trans_90011, "Slide", MovieFactory.MovieType.SCALE_TRANS));
        transfers.add(new ToolOption(R.drawable.icon_trans_90010, "Fade", MovieFactory.MovieType.GRADIENT));
        transfers.add(new ToolOption(R.drawable.icon_trans_90005, "Push", MovieFactory.MovieType.PUSH));
        transfers.add(new ToolOption(R.drawable.icon_trans_90006, "Linear", MovieFactory.MovieType.SLIDE_SHOW));
        transfers.add(new ToolOption(R.drawable.icon_trans_90013, "Diagonal", MovieFactory.MovieType.WINDOW_0));
        transfers.add(new ToolOption(R.drawable.icon_trans_90014, "Dynamic", MovieFactory.MovieType.WINDOW_1));
        transfers.add(new ToolOption(R.drawable.icon_trans_90002, "Smooth Slide ", MovieFactory.MovieType.ANIM_A));
        transfers.add(new ToolOption(R.drawable.icon_trans_90003, "Anim in ", MovieFactory.MovieType.ANIM_1));
        transfers.add(new ToolOption(R.drawable.icon_trans_90004, "Anim out ", MovieFactory.MovieType.ANIM_IN));
        transfers.add(new ToolOption(R.drawable.icon_trans_90007, "Left Right", MovieFactory.MovieType.HORIZONTAL_TRANS));
        transfers.add(new ToolOption(R.drawable.icon_trans_90008, "Up Down", MovieFactory.MovieType.VERTICAL_TRANS));
        transfers.add(new ToolOption(R.drawable.icon_trans_90012, "Zoom In Out", MovieFactory.MovieType.SCALE));
        transfers.add(new ToolOption(R.drawable.icon_trans_90001, "Mix ", MovieFactory.MovieType.RAMDOM_FIRST));
        controller.view.setTransferItems(transfers);

        // An empty list; the music menu receives this same list object when it is first inflated.
        LinkedList<MusicItem> musics = new LinkedList<>();
        controller.view.setMusicItems(musics);

        GLTextureView glView = controller.view.getGlView();
        // The preview renderer is bound to the texture view and later wrapped by the export
        // GlRenderer, so both render from the same settings.
        controller.renderer = new TextureViewRenderer(glView);
        Bitmap watermark = BitmapFactory.decodeResource(controller.view.getActivity().getResources(), R.drawable.watermark);
        // With a 1080-pixel screen width and a 200 by 80 watermark, the rectangle below is left
        // 880, top 0, right 1080, bottom 80.
        DisplayMetrics displayMetrics = controller.view.getActivity().getResources().getDisplayMetrics();
        // watermark sits in the top right corner of the screen width
        controller.renderer.setWatermark(watermark,
                new RectF(displayMetrics.widthPixels - watermark.getWidth(), 0f, displayMetrics.widthPixels,
                        watermark.getHeight()));
        controller.player = new MoviePlayer(controller.view.getActivity().getApplicationContext());
        controller.player.setMovieRenderer(controller.renderer);
        // The controller receives player events and the prepare callback, so all of this wiring is
        // done before loadPaths starts preparing the movie.
        controller.player.eventListener = controller;
        controller.player.loop = true;
        controller.player.prepareListener = new MovieController.PrepareCallback(controller);

        // videoDir and workDir are created only inside this branch; if baseDir already exists
        // without them, they are not created here.
        File baseDir = new File(AppFlags.baseDir);
        if(!baseDir.exists())
        {
            baseDir.mkdirs();
            File videoDir = new File(AppFlags.videoDir);
            if (!videoDir.exists())
                videoDir.mkdirs();
            File workDir = new File(AppFlags.workDir);
            if (!workDir.exists())
                workDir.mkdirs();
        }
        File test = new File(AppFlags.videoDir + "test.mp4");
        File test1 = new File(AppFlags.videoDir + "test1.mp4");
        // Opening an output stream creates a missing file and truncates an existing one, so when
        // either file is missing both end up empty.
        if (!test.exists() || !test1.exists()) {
            try {
                FileOutputStream os = new FileOutputStream(test);
                FileOutputStream os1 = new FileOutputStream(test1);
                os.close();
                os1.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // When the intent carries no paths, nothing is loaded and the preview stays empty until a
        // picker result arrives.
        paths = getIntent().getStringArrayListExtra("IMAGE_ARR");
        images = getIntent().getExtras().getParcelableArrayList("IMAGE");

        if (paths != null) {
            controller.loadPaths(paths);
        }

        // The transition tab is highlighted at start to match the transfer menu that the end of
        // onCreate shows.
        transferText.setTextColor(getResources().getColor(R.color.bk1));
        transitionView.setVisibility(View.VISIBLE);


        // A visible button means playback is paused, so a tap hides it and resumes or reloads; a
        // hidden button means playing, so a tap shows it and pauses.
        playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playPauseButton.getVisibility() == View.VISIBLE) {
                    playPauseButton.setVisibility(View.GONE);
                    // After the photos changed elsewhere, the flag is cleared and the current
                    // paths are reloaded instead of resuming the old movie.
                    if (AppFlags.photosChanged == 1) {
                        AppFlags.photosChanged = 0;
                        controller.loadPaths(paths);
                    } else {
                        controller.player.start();
                    }

                } else {

                    playPauseButton.setVisibility(View.VISIBLE);
                    controller.player.pause();
                }
            }
        });
        // The button itself only starts playback, with the same reload rule as the play area.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPauseButton.setVisibility(View.GONE);
                if (AppFlags.photosChanged == 1) {
                    AppFlags.photosChanged = 0;
                    controller.loadPaths(paths);
                } else {
                    controller.player.start();
                }

            }
        });
        // Saving runs in two stages: a name dialog, then an export posted to the main thread once
        // a non-blank name is confirmed.
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentType("Save Clicked-VE activity"));
                final AppCompatActivity activity = Videoeditoractivity_mnp.this;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Save Video");

                final LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                final EditText text = new EditText(activity);
                layout.addView(text);
                text.setSelectAllOnFocus(true);
                // The default name is VID_ followed by the current time in yyyy_MM_dd_HH_mm_ss
                // form.
                final String defaultName = String.format("VID_%s", (new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")).format(System.currentTimeMillis()));
                text.setText(defaultName);
                builder.setView(layout);

                // A button listener set through the builder always closes the dialog; it is
                // replaced after show so a blank name can keep the dialog open.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                final AlertDialog alertDialog = builder.create();

                alertDialog.show();
                // Replacing the listener on the shown dialog's button bypasses the automatic
                // dismiss, so this handler decides when the dialog closes.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = text.getText().toString().trim();
                        // Whitespace-only input counts as blank because it is trimmed before the
                        // check.
                        if ("".equals(value)) {
                            text.setError("Please Enter Text!");
                        } else {
                            View view = activity.getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            // The untrimmed text is used, so leading or trailing spaces pass into
                            // the output file name.
                            String name = text.getText().toString();
                            alertDialog.dismiss();

                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    // Runs on the main thread 100 ms after the click returns; the
                                    // preview is paused before any export object is built.
                                    controller.player.pause();
                                    ProgressDialog progressDialog = new ProgressDialog(controller.view.getActivity());
                                    progressDialog.setMessage("Slideshow in progress,Please wait...");
                                    progressDialog.setMax(100);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    // Not cancelable; the dialog is handed to the export listener
                                    // with the start time and exporter.
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    long startTime = System.currentTimeMillis();
                                    MovieExporter exporter = new MovieExporter(controller.view.getActivity());
                                    String moviePath = Environment.getExternalStorageDirectory() + "/MovieMaker";
                                    File movieDir = new File(moviePath);
                                    if (!movieDir.exists()) {
                                        movieDir.mkdirs();
                                    }
                                    // If the MovieMaker folder still does not exist after mkdirs,
                                    // the video is written to the app's cache directory instead.
                                    File targetDir = !movieDir.exists() ? controller.view.getActivity().getCacheDir() : movieDir;
                                    File outputFile = new File(targetDir, name + ".mp4");
                                    GLTextureView exportView = controller.view.getGlView();
                                    // A 1080 by 1920 view has 2,073,600 pixels, above 1,500,000,
                                    // so it gets 8,000,000 bps; 720 by 1280 has 921,600 and gets
                                    // 4,000,000.
                                    int bitRate = exportView.getWidth() * exportView.getHeight() > 1500000 ? 8000000 : 4000000;
                                    int width = exportView.getWidth();
                                    int height = exportView.getHeight();
                                    String absolutePath = outputFile.getAbsolutePath();
                                    exporter.width = width;
                                    exporter.height = height;
                                    exporter.bitRate = bitRate;
                                    // Export runs at 60 frames per second with an I-frame interval
                                    // of 1.
                                    exporter.frameRate = 60;
                                    exporter.iFrameInterval = 1;
                                    exporter.outputPath = absolutePath;
                                    exporter.outputConfigured = true;
                                    // A new SlideMovie is built from the controller's current
                                    // photo source, duration and transition type, so the export
                                    // uses the latest settings.
                                    SlideMovie movie = MovieFactory.create(controller.movie.photoSource, controller.duration,
                                            controller.movie.movieType);
                                    GlRenderer exportRenderer = new GlRenderer(controller.renderer);
                                    exportRenderer.setMovie(movie);
                                    Uri contentUri = null;
                                    String audioPath = null;
                                    // With no music chosen, audioPath stays null and the video is
                                    // exported without audio.
                                    if (controller.musicUri != null) {
                                        Activity ownerActivity = controller.view.getActivity();
                                        Uri musicUri = controller.musicUri;
                                        // resolve the chosen music uri to a file path
                                        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(ownerActivity, musicUri)) {
                                            // For a document id such as primary:Music/a.m4a,
                                            // split[1] is Music/a.m4a, appended to the external
                                            // storage root.
                                            if ("com.android.externalstorage.documents".equals(musicUri.getAuthority())) {
                                                String[] split = DocumentsContract.getDocumentId(musicUri).split(":");
                                                // Document ids on any other volume leave audioPath
                                                // null, so no audio is mixed.
                                                if ("primary".equalsIgnoreCase(split[0])) {
                                                    audioPath = Environment.getExternalStorageDirectory() + "/" + split[1];
                                                }
                                            } else if ("com.android.providers.downloads.documents".equals(musicUri.getAuthority())) {
                                                // The download document id is parsed with
                                                // Long.valueOf, so a non-numeric id throws
                                                // NumberFormatException.
                                                String documentId = DocumentsContract.getDocumentId(musicUri);
                                                audioPath = MediaPathUtils.getDataColumn(ownerActivity,
                                                        ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                                                Long.valueOf(documentId)), null, null);
                                            } else if ("com.android.providers.media.documents".equals(musicUri.getAuthority())) {
                                                // For an id such as audio:42, the type picks the
                                                // audio content uri and 42 becomes the argument for
                                                // the _id=? selection.
                                                String[] split = DocumentsContract.getDocumentId(musicUri).split(":");
                                                String type = split[0];
                                                if ("image".equals(type)) {
                                                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                                } else if ("video".equals(type)) {
                                                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                                } else if ("audio".equals(type)) {
                                                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                                }
                                                audioPath = MediaPathUtils.getDataColumn(ownerActivity, contentUri, "_id=?", new String[]{split[1]});
                                            }
                                        } else if ("content".equalsIgnoreCase(musicUri.getScheme())) {
                                            // Other content uris are queried directly for their
                                            // data column, and file uris use their path as is.
                                            audioPath = MediaPathUtils.getDataColumn(ownerActivity, musicUri, null, null);
                                        } else if ("file".equalsIgnoreCase(musicUri.getScheme())) {
                                            audioPath = musicUri.getPath();
                                        }
                                    }
                                    if (!TextUtils.isEmpty(audioPath)) {
                                        // Below API 18 a toast is shown and export continues
                                        // without audio.
                                        if (Build.VERSION.SDK_INT < 18) {
                                            Toast.makeText(controller.view.getActivity().getApplicationContext(),
                                                    "Mix audio needs api18!", Toast.LENGTH_LONG).show();
                                        } else {
                                            exporter.audioPath = audioPath;
                                        }
                                    }
                                    exporter.renderer = exportRenderer;
                                    // The listener is given the controller, output file, start
                                    // time, progress dialog and exporter.
                                    MovieController.ExportListener exportListener = new MovieController.ExportListener(
                                            controller, outputFile, startTime, progressDialog, exporter);
                                    // Both checks require output settings and a renderer before
                                    // the first segment is loaded.
                                    if (!exporter.outputConfigured) {
                                        throw new RuntimeException("please configOutput first.");
                                    }
                                    if (exporter.renderer == null) {
                                        throw new RuntimeException("please setDataSource first.");
                                    }
                                    // Loading happens on the exporter's work thread; the movie
                                    // must have at least one segment, or get(0) throws.
                                    Handler handler = new Handler(exporter.workThread.getLooper());
                                    Effect effect = (Effect) exporter.renderer.getMovie().segments.get(0);
                                    effect.setLoadListener(new MovieExporter.SegmentLoadListener(exporter, effect, handler, exportListener));
                                    // The load listener set just above continues the export once
                                    // this first segment is loaded.
                                    effect.load();
                                }
                            }, 100L);
                        }
                    }
                });
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Filter tab: highlights its label, hides the other menus, inflates the filter menu on
        // first use, then animates it in.
        movieFilterMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentType("Filter-VE activity"));
                transferText.setTextColor(getResources().getColor(R.color.white));
                filterText.setTextColor(getResources().getColor(R.color.bk1));
                musicText.setTextColor(getResources().getColor(R.color.white));
                timeText.setTextColor(getResources().getColor(R.color.white));
                transitionView.setVisibility(View.GONE);
                filterView.setVisibility(View.VISIBLE);
                musicView.setVisibility(View.GONE);
                timerView.setVisibility(View.GONE);
                if (musicMenu != null && musicMenu.getVisibility() == View.VISIBLE) {
                    musicMenu.hideWithAnimation();
                }
                if (transferMenu != null && transferMenu.getVisibility() == View.VISIBLE) {
                    transferMenu.hideWithAnimation();
                }
                // inflate replaces the stub in the layout and works once, so the field's null
                // check keeps later clicks from inflating again.
                if (filterMenu == null) {
                    ViewStub stub = findViewById(R.id.movie_menu_filter_stub);
                    filterMenu = (MovieFilterView) stub.inflate();
                    filterMenu.setVisibility(View.GONE);
                    filterMenu.setItemList(filterItems);
                    filterMenu.setFilterCallback(controller);
                }
                // The other menus are set to GONE here, whether or not a hide animation was
                // started on them above.
                if (transferMenu != null) transferMenu.setVisibility(View.GONE);
                if (musicMenu != null) musicMenu.setVisibility(View.GONE);
                MovieFilterView menu = filterMenu;
                // The menu starts one menu height below its place and fully transparent, then
                // slides up and fades in over 400 ms.
                menu.setTranslationY(menu.getResources().getDimensionPixelSize(R.dimen.demo_menu_height));
                menu.setAlpha(0f);
                menu.setVisibility(View.VISIBLE);
                menu.animate()
                        .setDuration(400)
                        .alpha(1f)
                        .translationY(0f)
                        .setListener(null)
                        .start();
            }
        });
        // Transition tab: same flow as the filter tab, but the transfer menu animates in through
        // its own showWithAnimation.
        movieTransferMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentType("Trasition-VE activity"));
                transferText.setTextColor(getResources().getColor(R.color.bk1));
                filterText.setTextColor(getResources().getColor(R.color.white));
                musicText.setTextColor(getResources().getColor(R.color.white));
                timeText.setTextColor(getResources().getColor(R.color.white));
                transitionView.setVisibility(View.VISIBLE);
                filterView.setVisibility(View.GONE);
                musicView.setVisibility(View.GONE);
                timerView.setVisibility(View.GONE);


                if (filterMenu != null && filterMenu.getVisibility() == View.VISIBLE) {
                    filterMenu.hideWithAnimation();
                }
                if (musicMenu != null && musicMenu.getVisibility() == View.VISIBLE) {
                    musicMenu.hideWithAnimation();
                }
                if (transferMenu == null) {
                    ViewStub stub = findViewById(R.id.movie_menu_transfer_stub);
                    transferMenu = (MovieTransferView) stub.inflate();
                    transferMenu.setVisibility(View.GONE);
                    transferMenu.setItemList(transferItems);
                    transferMenu.setTransferCallback(controller);
                }
                if (filterMenu != null) filterMenu.setVisibility(View.GONE);
                if (musicMenu != null) musicMenu.setVisibility(View.GONE);

                transferMenu.showWithAnimation();

            }
        });
        // Music tab: same flow, and the music menu also receives this activity along with the
        // shared music list.
        movieMusicMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentType("Music-VE activity"));
                transferText.setTextColor(getResources().getColor(R.color.white));
                filterText.setTextColor(getResources().getColor(R.color.white));
                musicText.setTextColor(getResources().getColor(R.color.bk1));
                timeText.setTextColor(getResources().getColor(R.color.white));
                transitionView.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);
                musicView.setVisibility(View.VISIBLE);
                timerView.setVisibility(View.GONE);
                if (filterMenu != null && filterMenu.getVisibility() == View.VISIBLE && transferMenu != null) {
                    filterMenu.hideWithAnimation();
                }
                if (transferMenu != null && transferMenu.getVisibility() == View.VISIBLE) {
                    if (transferMenu != null) transferMenu.hideWithAnimation();
                }
                if (musicMenu == null) {
                    ViewStub stub = findViewById(R.id.movie_menu_music_stub);
                    musicMenu = (MovieMusicView) stub.inflate();
                    musicMenu.setVisibility(View.GONE);
                    musicMenu.setItemList(musicItems,Videoeditoractivity_mnp.this);
                    musicMenu.setMusicCallback(controller);
                }
                if (filterMenu != null) filterMenu.setVisibility(View.GONE);
                if (transferMenu != null) transferMenu.setVisibility(View.GONE);
                MovieMusicView menu = musicMenu;
                menu.setTranslationY(menu.getResources().getDimensionPixelSize(R.dimen.demo_menu_height));
                menu.setAlpha(0f);
                menu.setVisibility(View.VISIBLE);
                menu.animate()
                        .setDuration(400)
                        .alpha(1f)
                        .translationY(0f)
                        .setListener(null)
                        .start();

            }
        });

        // Duration tab: highlights its label and opens a single-choice dialog whose selection is
        // saved and applied to the controller.
        movieTimeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentType("Time Duratoin-VE activity"));
                transferText.setTextColor(getResources().getColor(R.color.white));
                filterText.setTextColor(getResources().getColor(R.color.white));
                musicText.setTextColor(getResources().getColor(R.color.white));
                timeText.setTextColor(getResources().getColor(R.color.bk1));
                transitionView.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);
                musicView.setVisibility(View.GONE);
                timerView.setVisibility(View.VISIBLE);

                final Activity activity = Videoeditoractivity_mnp.this;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Select Duration");
                // The saved index defaults to 0, so on first use the one-second entry is
                // preselected.
                SharedPreferences prefs = activity.getSharedPreferences("DURATION_SAVE", Context.MODE_PRIVATE);
                int saved = prefs.getInt("SNOW_DENSITY", 0);
                // single choice list of slide durations
                builder.setSingleChoiceItems(durations, saved, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = activity.getSharedPreferences("DURATION_SAVE", Context.MODE_PRIVATE).edit();
                        editor.putInt("SNOW_DENSITY", which);

                        // commit writes synchronously, so the saved index is in place before the
                        // dialog is dismissed.
                        editor.commit();
                        playPauseButton.setVisibility(View.GONE);
                        // Choosing index 2 sets a duration of 2000 ms; any index outside 0 to 4
                        // would set nothing.
                        switch (which) {
                            case 0:
                                controller.setDuration(1000);
                                break;
                            case 1:
                                controller.setDuration(1500);
                                break;
                            case 2:
                                controller.setDuration(2000);
                                break;
                            case 3:
                                controller.setDuration(2500);
                                break;
                            case 4:
                                controller.setDuration(3000);
                                break;
                        }
                        Videoeditoractivity_mnp.this.dialog.dismiss();
                    }
                });
                dialog = builder.create();
                dialog.show();

            }
        });
        // Opens the picker in mode 2; request code 70 is shared with rearrange, so both results
        // land in the same branch of onActivityResult.
        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentType("Add Photo-VE activity"));

                AppFlags.pickerMode = 2;
                Intent intent = new Intent(Videoeditoractivity_mnp.this, ImagePickerActivity_mnp.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("IMAGE", images);
                intent.putExtras(bundle);
                startActivityForResult(intent, 70);

            }
        });
        // Opens the rearrange screen in mode 1 with the current images, also with request code 70.
        arrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentType("Rearrange-VE activity"));
                AppFlags.pickerMode = 1;
                Intent intent = new Intent(Videoeditoractivity_mnp.this, SwapAndEditActivity_mnp.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("IMAGE", images);
                intent.putExtras(bundle);
                startActivityForResult(intent, 70);

            }
        });

        // At startup the filter and music menus are still null, so only the transfer branch acts:
        // the transfer menu is inflated and shown to match the highlighted tab.
        if (filterMenu != null && filterMenu.getVisibility() == View.VISIBLE) {
            filterMenu.hideWithAnimation();
        }
        if (musicMenu != null && musicMenu.getVisibility() == View.VISIBLE) {
            musicMenu.hideWithAnimation();
        }
        if (transferMenu == null) {
            ViewStub stub = findViewById(R.id.movie_menu_transfer_stub);
            transferMenu = (MovieTransferView) stub.inflate();
            transferMenu.setVisibility(View.GONE);
            transferMenu.setItemList(transferItems);
            transferMenu.setTransferCallback(controller);
        }
        if (filterMenu != null) filterMenu.setVisibility(View.GONE);
        if (musicMenu != null) musicMenu.setVisibility(View.GONE);

        transferMenu.showWithAnimation();


        // Points at the first file named in the copy loop, and loads it only above API 19.
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/MovieMaker/Custom Music/Experimental Rock.m4a"));
        if (Build.VERSION.SDK_INT > 19)
            controller.loadAudio(uri);

        AdHelper.showAd();
    }

    /**
     * Gives the controller the GL view that the renderer and exporter are sized from.
     */
    @Override
    public final GLTextureView getGlView() {
        return textureView;
    }

    @Override
    public final Activity getActivity() {
        return this;
    }

    @Override
    public void onDestroy() {
        // Clears the controller's reference to this activity once it is destroyed.
        super.onDestroy();
        controller.view = null;
    }

    /**
     * Handles two requests: a custom music result and the shared picker and rearrange request code
     * 70.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //custom music result
        if(requestCode == MovieMusicView.REQUEST_MUSIC && resultCode==RESULT_OK){
            // The path in the result extra is wrapped as a file Uri, and is loaded only above API
            // 19, as at startup.
            String path =data.getStringExtra("result");
            Uri uri = Uri.fromFile(new File(path));
            if (Build.VERSION.SDK_INT > 19)
                controller.loadAudio(uri);
        }

        if (resultCode == RESULT_OK && requestCode == 70) {
            // Both lists are replaced, and the controller gets the new paths through updatePaths
            // rather than loadPaths.
            paths = data.getStringArrayListExtra("IMAGE_ARR");
            images = data.getExtras().getParcelableArrayList("IMAGE");
            if (paths != null) {
                controller.updatePaths(paths);
            }
        }
    }

    /**
     * Only stores the reference; a menu already inflated keeps the list it was given.
     */
    @Override
    public final void setFilterItems(List<StyleItem> items) {
        this.filterItems = items;
    }

    @Override
    public final void setMusicItems(List<MusicItem> items) {
        this.musicItems = items;
    }

    @Override
    public final void setTransferItems(List<ToolOption> items) {
        this.transferItems = items;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is paused first, then the GL thread is asked to pause.
        controller.player.pause();

        final GLTextureView.GLThread thread = textureView.glThread;
        synchronized (GLTextureView.getThreadManager()) {
            // The pause request is set under the thread manager's lock and notifyAll wakes the GL
            // thread; this thread then waits until the GL thread reports it is paused or has
            // exited.
            thread.requestPaused = true;

            GLTextureView.getThreadManager().notifyAll();
            while (!thread.exited && !thread.paused) {
                try {
                    GLTextureView.getThreadManager().wait();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the loop keeps waiting, so onPause does
                    // not return before the GL thread responds.
                    Thread.currentThread().interrupt();
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
            // Playback resumes before the GL thread is woken.
            controller.player.start();

        final GLTextureView.GLThread thread = textureView.glThread;
        synchronized (GLTextureView.getThreadManager()) {
            // Clears the pause request and asks for one render, then waits while the thread is
            // still paused and has not finished rendering, unless it exits.
            thread.requestPaused = false;
            thread.requestRender = true;
            thread.renderComplete = false;
            GLTextureView.getThreadManager().notifyAll();
            while (!thread.exited && thread.paused && !thread.renderComplete) {
                try {
                    GLTextureView.getThreadManager().wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Hidden because playback was restarted above, so the play area treats the next tap as
        // pause.
        playPauseButton.setVisibility(View.GONE);
    }

    /**
     * Copies a raw resource to the given path in 1 KB chunks, creating or overwriting the file.
     */
    private void writeRawResource(int id, String outPutName) throws IOException {
        InputStream is = getResources().openRawResource(id);
        FileOutputStream fos = new FileOutputStream(outPutName);
        byte[] buffer = new byte[1024];
        int count = 0;
        try {
            // read returns -1 at end of stream; the loop also stops if a read returns 0.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
        } finally {
            // The finally block closes both streams whether the copy finished or a read or write
            // threw.
            is.close();
            fos.close();
        }
    }

    static {
        // Runs once when the class is loaded, before any instance inflates its layout, so
        // AppCompat can load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }



}
