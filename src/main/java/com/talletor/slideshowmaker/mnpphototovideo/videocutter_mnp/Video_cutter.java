package com.talletor.slideshowmaker.mnpphototovideo.videocutter_mnp;

import android.content.Intent;
import android.os.Environment;

import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.audiotrimmer.AudioEditor;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result.PlayVideoActivity_mnp;

import java.io.File;

/**
 * The video cutter: the audio cutter's screen on a video ("videofilename"), saving into the
 * "trim video" folder, which the results tab lists by its MediaStore bucket, and playing the cut.
 */
public class Video_cutter extends AudioEditor {

    @Override
    protected String readInputPath() {
        // The video arrives in the "videofilename" extra, not the "url" extra that SongAdapter
        // sends.
        return getIntent().getStringExtra("videofilename");
    }

    @Override
    protected File outputFolder() {
        // Relative to external storage; the last folder, "trim video", is the bucket name the
        // results tab lists.
        return new File(Environment.getExternalStorageDirectory(), "audio converter/trim video");
    }

    @Override
    protected void onCut(File out) {
        startActivity(new Intent(this, PlayVideoActivity_mnp.class).putExtra("video_path", out.getPath()));
        // Finishing here means Back from the player skips the cutter.
        finish();
    }
}
