/*
 * Shows the audio files found in a fixed folder on external storage and hands a picked file back
 * to the calling activity. onCreateView loads titles and paths through AudioFileLoader and builds
 * a DefaultAudioAdapter over the titles. A row tap opens a one-choice dialog that returns the
 * matching path under the "result" key. The adapter's play button calls playSong, which opens the
 * file by its path in a viewer inside this app.
 */
package com.talletor.slideshowmaker.mnpphototovideo.selectmusicforslideshow_mnp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.Videoeditoractivity_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.util.AudioFileLoader;

import java.io.File;
import java.util.ArrayList;

public final class DefaultAudioFragment extends Fragment {

    /**
     * Built from the external storage root when the fragment is created; a root of
     * /storage/emulated/0 gives /storage/emulated/0/MovieMaker/Custom Music.
     */
    String folderPath = Environment.getExternalStorageDirectory().toString() + "/MovieMaker/Custom Music";
    MediaPlayer mediaPlayer;
    ListView listView;
    DefaultAudioAdapter adapter;
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> paths = new ArrayList<>();

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.default_audio, viewGroup, false);
        listView = view.findViewById(R.id.ex_audio_listview);
        // Titles and paths come from two separate loads, and one row position indexes both, so
        // they must list the folder's files in the same order.
        titles = AudioFileLoader.getAudioTitles(folderPath);
        paths = AudioFileLoader.getAudioPaths(folderPath);
        adapter = new DefaultAudioAdapter(this, getActivity().getApplicationContext(), titles);
        mediaPlayer = new MediaPlayer();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                final String[] choices = {"Use  Song "};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int item) {
                        // Item 0 is the only choice. The path goes back through setResult before
                        // finish so the caller receives it with RESULT_OK.
                        if (item == 0) {
                            String path = paths.get(position);
                            Intent intent = new Intent(getActivity(), Videoeditoractivity_mnp.class);
                            intent.putExtra("result", path);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }
                };
                builder.setItems(choices, onClickListener);
                builder.show();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the player made with the view goes with it
        mediaPlayer.release();
    }

    public void playSong(int position) {
        String path = paths.get(position);
        Uri data = Uri.fromFile(new File(path));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setPackage(getActivity().getPackageName());
        intent.setDataAndType(data, "audio/*");
        startActivity(intent);
    }
}
