package com.talletor.slideshowmaker.mnpphototovideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.filter.apply.MovieFactory;
import com.filter.apply.animation.AnimationDriver;
import com.filter.apply.MoviePlayer;
import com.filter.apply.SlideMovie;
import com.filter.apply.export.MovieExporter;
import com.filter.apply.filter.StyleFilter;
import com.filter.apply.image.ImageRequest;
import com.filter.apply.image.LoadScheduler;
import com.filter.apply.image.UriImageRequest;
import com.filter.apply.render.TextureViewRenderer;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils.AppFlags;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.MovieFilterView;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.MovieMusicView;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.MovieTransferView;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.MusicItem;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.StyleItem;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.ToolOption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's bridge to the engine: builds the movie from the photo paths, hands it to the player
 * and the preview renderer, and answers the filter, transition and music menus and the export.
 * view is null once the editor is destroyed.
 */
final class MovieController implements AnimationDriver.Listener, MovieFilterView.FilterCallback,
        MovieTransferView.TransferCallback, MovieMusicView.MusicCallback {
    /**
     * Read from the export callbacks after the editor is destroyed, so they must check it for null
     * before touching the activity.
     */
    EditorView view;
    TextureViewRenderer renderer;
    MoviePlayer player;
    SlideMovie movie;
    /** Milliseconds per photo; the duration dialog's first choice. */
    int duration = 1000;
    /**
     * Only build reads this, so a new type takes effect at the next rebuild.
     */
    MovieFactory.MovieType movieType = MovieFactory.MovieType.RANDOM;
    Uri musicUri;

    /**
     * Each path becomes one request, in list order, and the whole movie is rebuilt from the new
     * scheduler.
     */
    void loadPaths(ArrayList<String> paths) {
        List<ImageRequest> requests = new ArrayList<>();
        for (String path : paths) {
            requests.add(new UriImageRequest(view.getActivity(), path));
        }
        build(new LoadScheduler(requests));
    }

    void updatePaths(ArrayList<String> paths) {
        // The flag is set before the rebuild starts.
        AppFlags.photosChanged = 1;
        loadPaths(paths);
    }

    void setDuration(int ms) {
        duration = ms;
        // Reuses the current photo source so the photos are not requested again. A movie must
        // already exist, so loadPaths has to run first or this dereferences null.
        build(movie.photoSource);
    }

    void loadAudio(Uri uri) {
        musicUri = uri;
        player.setMusic(uri);
    }

    /** Builds a movie of the photo source with the current duration and type and prepares it. */
    private void build(LoadScheduler photoSource) {
        // The player is paused before the movie is swapped, so the old movie is not playing while
        // it is replaced.
        player.pause();
        movie = MovieFactory.create(photoSource, duration, movieType);
        player.setMovie(movie);
        player.prepare();
    }

    @Override
    public void onTransferSelected(ToolOption option) {
        movieType = option.type;
        // Needs an existing movie for the same reason as setDuration.
        build(movie.photoSource);
    }

    @Override
    public void onFilterSelected(StyleItem item) {
        // Only the renderer changes and the movie is not rebuilt, so playback is not restarted.
        // The filter is looked up by the enum constant's name.
        renderer.setFilter(StyleFilter.of(item.kind.name()));
    }

    @Override
    public void onMusicSelected(MusicItem item) {
        loadAudio(item.uri);
    }

    // The player's events: the play overlay is hidden whenever playback (re)starts.
    @Override
    public void onStart() {
        Videoeditoractivity_mnp.playPauseButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        Videoeditoractivity_mnp.playPauseButton.setVisibility(View.GONE);
    }

    @Override
    public void onPausedEnd() {
    }

    @Override
    public void onProgress(int ms) {
    }

    @Override
    public void onFinish() {
    }

    /** Starts playback once the movie's first photos are loaded. */
    static class PrepareCallback implements LoadScheduler.Callback {
        private final MovieController controller;

        PrepareCallback(MovieController controller) {
            this.controller = controller;
        }

        @Override
        public void onProgress(float progress) {
        }

        @Override
        public void onBatchReady(LoadScheduler loader, int readSize, List<ImageRequest> fails) {
            // Playback starts on the first ready batch, whatever its size and whether any requests
            // failed.
            controller.player.start();
        }
    }

    /**
     * Moves the progress dialog while the video is written; at the end it closes the dialog, adds
     * the file to MediaStore and opens My Videos on it, or on failure tells the user.
     */
    static class ExportListener implements MovieExporter.ExportListener {
        private final MovieController controller;
        private final File outputFile;
        private final long startTime;
        private final ProgressDialog progressDialog;
        private final MovieExporter exporter;

        ExportListener(MovieController controller, File outputFile, long startTime,
                       ProgressDialog progressDialog, MovieExporter exporter) {
            this.controller = controller;
            this.outputFile = outputFile;
            this.startTime = startTime;
            this.progressDialog = progressDialog;
            this.exporter = exporter;
        }

        @Override
        public void onProgress(int percent) {
            progressDialog.setProgress(percent);
        }

        @Override
        public void onComplete() {
            // The elapsed time counts from startTime, the moment the caller passed in.
            Log.i("MovieController", "video written in " + (System.currentTimeMillis() - startTime) + " ms: " + outputFile);
            // once the editor is destroyed, its dialog is gone with it
            if (controller.view == null) return;
            progressDialog.dismiss();
            Activity activity = controller.view.getActivity();
            // The callback is null, so nothing is told when the scan finishes.
            MediaScannerConnection.scanFile(activity.getApplicationContext(),
                    new String[]{outputFile.getAbsolutePath()}, new String[]{"video/mp4"}, null);
            // The mode is reset before My Videos opens. That screen is named by its class-name
            // string and gets the path as "file_path".
            AppFlags.videoOpenMode = 0;
            activity.startActivity(new Intent().setClassName(activity,
                    "com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.MyVideos").putExtra("file_path", outputFile.getAbsolutePath()));
        }

        @Override
        public void onFailed() {
            // The same null check as onComplete: without a live view there is no activity to show
            // the toast on.
            if (controller.view == null) return;
            progressDialog.dismiss();
            Toast.makeText(controller.view.getActivity(), "Could not save the video", Toast.LENGTH_LONG).show();
        }
    }
}
