/*
 * Binds each Song of a list to a row showing its title and artist. A tap opens AudioEditor on that
 * song's path.
 */
package com.talletor.slideshowmaker.mnpphototovideo.cutternmergerr_mnp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.audiotrimmer.AudioEditor;
import com.talletor.slideshowmaker.mnpphototovideo.cutternmergerr_mnp.Model.Song;

import java.util.ArrayList;

/**
 * The Mp3 cutter's rows: a song's title and artist; a tap opens the audio cutter on it.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder> {

    final Activity activity;
    /**
     * The caller's list itself is kept, so the caller must notify the adapter when it changes the
     * list.
     */
    final ArrayList<Song> songs;

    public SongAdapter(Activity activity, ArrayList<Song> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(activity).inflate(R.layout.song_row, parent, false));
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        final Song song = songs.get(position);
        holder.title.setText(song.title);
        holder.artist.setText(song.artist);
        // The listener is replaced on every bind because holders are reused; each listener
        // captures the song at the bound position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AudioEditor reads the "url" extra first. It is started without a request code,
                // so the "result" path it sets is not read here.
                activity.startActivity(new Intent(activity, AudioEditor.class).putExtra("url", song.path));
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    static final class SongHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView artist;

        SongHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
        }
    }
}
