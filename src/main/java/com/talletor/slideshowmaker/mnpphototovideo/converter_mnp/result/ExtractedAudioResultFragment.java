/*
 * Shows the audio files found in one fixed folder on external storage as a list. Tapping a file
 * opens it in the music player activity, and each row's popup menu offers trim, delete, details,
 * set as ringtone and share. Titles and paths are loaded as two separate lists from the same
 * folder and matched by index, so one list position picks both the shown name and the file.
 * ResultAudioMenuListener passes that position to handleMenuItem, which stores the chosen path in
 * selectedPath for dialog callbacks that run later. The static helpers look up, add or remove the
 * file's MediaStore row.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.adapter.ResultAudioAdapter;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.audiotrimmer.AudioEditor;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.util.AudioFileLoader;
import com.talletor.slideshowmaker.mnpphototovideo.musicplay_mnp.MusicPlayActivityTemp;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class ExtractedAudioResultFragment extends Fragment {
    /**
     * Built from audioNames only; after each successful delete it is replaced by a fresh adapter
     * rather than notified of the change.
     */
    ResultAudioAdapter audioAdapter;
    ListView audioListView;
    /**
     * Display titles, aligned by index with audioPaths; the two must always be reloaded together
     * or a position would point at the wrong file.
     */
    ArrayList<String> audioNames = new ArrayList<>();
    ArrayList<String> audioPaths = new ArrayList<>();
    /**
     * Fixed folder under the external storage root that both lists are read from, at view creation
     * and again after a delete.
     */
    String audioDirectory = Environment.getExternalStorageDirectory().toString() + "/audio converter/extracted audio";
    /**
     * Path picked by the latest menu action; the delete dialog reads it when OK is pressed, not
     * when the dialog opens.
     */
    String selectedPath;
   MediaPlayer mediaPlayer;
    /**
     * Holds the write-settings permission dialog built by the ringtone action.
     */
    android.support.v7.app.AlertDialog dialog;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, android.os.Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.result_ex_audio, viewGroup, false);
        this.audioListView = (ListView) view.findViewById(R.id.ex_audio_listview);
        // Titles and paths come from two separate scans of the same folder, and the list relies on
        // both returning the files in the same order.
        this.audioNames = AudioFileLoader.getAudioTitles(this.audioDirectory);
        this.audioPaths = AudioFileLoader.getAudioPaths(this.audioDirectory);
        this.audioAdapter = new ResultAudioAdapter(this, getActivity().getApplicationContext(), this.audioNames);
        this.mediaPlayer = new MediaPlayer();
        this.audioListView.setAdapter(this.audioAdapter);
        this.audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(ExtractedAudioResultFragment.this.getActivity(), MusicPlayActivityTemp.class);
                // The tapped file is handed over as a MediaStore content Uri rather than a path;
                // if the file no longer exists the helper returns null and the intent carries no
                // data.
                Uri uri = findOrInsertAudioUri(ExtractedAudioResultFragment.this.getActivity(), new File(ExtractedAudioResultFragment.this.audioPaths.get(position)));
                intent.setData(uri);

                ExtractedAudioResultFragment.this.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public final void onDestroyView() {
        // The player made in onCreateView goes with the view.
        this.mediaPlayer.release();
        super.onDestroyView();
    }

    /**
     * Resolves a file to its row in the external audio table by an exact match of the _data column
     * against the absolute path. When a row exists, its id is appended to the table Uri, so id 42
     * gives the table Uri followed by /42. Otherwise, and only when the file exists, a new row
     * holding just the path is inserted and the inserted row's Uri returned; a missing file gives
     * null.
     */
    public static Uri findOrInsertAudioUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        // A query with no matching row still returns an open cursor, which is closed here before
        // the insert path runs.
        if (cursor != null) {
            cursor.close();
        }
        if (!file.exists()) {
            return null;
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", absolutePath);
            return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
    }

    /**
     * Runs one popup menu action for the row at position. It returns true when the item id is one
     * of the handled actions and false for any other id, so the caller can treat the click as not
     * handled. position must be valid for the current audioPaths.
     */
    boolean handleMenuItem(MenuItem menuItem, int position) {
        // Stored before the switch so that dialog callbacks firing later still know which file was
        // chosen.
        this.selectedPath = this.audioPaths.get(position);
        switch (menuItem.getItemId()) {
            case R.id.menu_cut:
                try {
                    Intent intent = new Intent(getActivity(), AudioEditor.class);
                    Bundle bundle = new Bundle();

                    // The trimmer activity receives the file path under the "url" key.
                    bundle.putString("url", this.selectedPath);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            case R.id.menu_delete:
                String title = getString(R.string.are_you_sure);
                String message = getString(R.string.delete_the_file);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title);
                // Not cancelable, so only OK or Cancel can close it.
                builder.setMessage(message).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        File file = new File(ExtractedAudioResultFragment.this.selectedPath);
                        // Only a successful delete touches MediaStore and reloads the list; on
                        // failure the list stays as it was and a message is shown.
                        if (file.delete()) {
                            Toast.makeText(ExtractedAudioResultFragment.this.getActivity(), ExtractedAudioResultFragment.this.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                            // Removes the now stale MediaStore row so the deleted file no longer
                            // turns up in media queries.
                            deleteMediaStoreEntry(ExtractedAudioResultFragment.this.getActivity().getApplicationContext().getContentResolver(), file);
                            ExtractedAudioResultFragment.this.audioNames = AudioFileLoader.getAudioTitles(ExtractedAudioResultFragment.this.audioDirectory);
                            ExtractedAudioResultFragment.this.audioPaths = AudioFileLoader.getAudioPaths(ExtractedAudioResultFragment.this.audioDirectory);
                            // Both lists are reread and a new adapter is set, which keeps names
                            // and paths aligned with what is left in the folder.
                            ExtractedAudioResultFragment.this.audioAdapter = new ResultAudioAdapter(ExtractedAudioResultFragment.this, ExtractedAudioResultFragment.this.getActivity().getApplicationContext(), ExtractedAudioResultFragment.this.audioNames);
                            ExtractedAudioResultFragment.this.audioListView.setAdapter(ExtractedAudioResultFragment.this.audioAdapter);
                            return;
                        }
                        Toast.makeText(ExtractedAudioResultFragment.this.getActivity(), ExtractedAudioResultFragment.this.getString(R.string.sorry_unable_to_delete), Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                });
                builder.create().show();
                return true;
            case R.id.menu_info:
                File file = new File(this.selectedPath);
                String sizeText = formatFileSize(file);
                String infoTitle = getString(R.string.info);
                // lastModified is in milliseconds since the epoch and is formatted in the device's
                // default time zone; a missing file reports 0.
                String date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(Long.valueOf(file.lastModified()));
                StringBuilder sb = new StringBuilder("Name: ");
                sb.append(file.getName());
                sb.append("\nDate: ");
                sb.append(date);
                sb.append("\nSize: ");
                sb.append(sizeText);
                String infoMessage = sb.toString();
                AlertDialog.Builder infoBuilder = new AlertDialog.Builder(getActivity());
                infoBuilder.setTitle(infoTitle);
                infoBuilder.setMessage(infoMessage).setCancelable(false).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                });
                infoBuilder.create().show();
                return true;
            case R.id.menu_set_as_ring_tone:
                // From API 23, changing the default ringtone needs the user to grant
                // system-settings write access, so the check comes first and the ringtone is set
                // only when it passes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(getActivity())) {
                        // Without the write-settings permission, offer to open the system settings screen
                        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                          // On this path no ringtone is set; the user has to grant access in
                          // settings and choose the action again.
                          dialog = dialogBuilder.create();
                          dialog.setTitle("Permission Required");
                          dialog.setMessage("To set as ringtone System Write Permission Required ,Press OK to open  setting?");

                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Opens the write-settings screen for this app, addressed by
                                    // "package:" followed by the app's own package name.
                                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("package:");
                                    sb.append(getActivity().getPackageName());
                                    intent.setData(Uri.parse(sb.toString()));
                                    getActivity().startActivity(intent);
                                }
                            }
                        });

                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                    }else {
                        String fPath = this.selectedPath;
                        File audioFile = new File(fPath);
                        long size = audioFile.length();
                        String fileName = audioFile.getName();
                        // The title is the name up to its last dot, so my.song.mp3 gives my.song;
                        // the name is expected to contain a dot.
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                        // The path suffix picks the MIME type: clip.m4a becomes audio/mp4a-latm,
                        // while an unlisted suffix such as .ogg falls to the final audio/mpeg
                        // branch.
                        String mimeType = "audio/mp3";
                        if (fPath.endsWith(".m4a")) {
                            mimeType = "audio/mp4a-latm";
                        } else if (fPath.endsWith(".wav")) {
                            mimeType = "audio/wav";
                        } else if (fPath.endsWith(".mp3")) {
                            mimeType = "audio/mp3";
                        } else if (fPath.endsWith(".aac")) {
                            mimeType = "audio/aac";
                        } else {
                            mimeType = "audio/mpeg";
                        }

                        String artistName = (String) getResources().getText(R.string.artist_name);
                                                ContentValues values = new ContentValues();
                        // The row marks the file as a ringtone and as music, but not as a
                        // notification or alarm sound.
                        values.put("_data", fPath);
                        values.put("title", fileName);
                        values.put("_size", size);
                        values.put("mime_type", mimeType);
                        values.put("artist", artistName);
                        values.put("duration", Integer.valueOf(230));
                        values.put("is_ringtone", Boolean.TRUE);
                        values.put("is_notification", Boolean.FALSE);
                        values.put("is_alarm", Boolean.FALSE);
                        values.put("is_music", Boolean.TRUE);

                        // Audio table Uri matching this path, used as the target for inserting or
                        // updating the row.
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(fPath);

                        // The inserted row's Uri becomes the default ringtone; a path that has a
                        // row already (e.g. from playing it once) gives null, and that row is used.
                        Uri newUri = AudioResultFragment.insertOrUpdateAudioRow(getActivity(), uri, values, audioFile);
                        RingtoneManager.setActualDefaultRingtoneUri(
                                getActivity(), RingtoneManager.TYPE_RINGTONE,
                                newUri);


                        Toast.makeText(getActivity(), getString(R.string.ringtone_changed), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Before API 23 no settings permission is checked, so the same row is built
                    // and set as the default ringtone straight away, exactly as in the granted
                    // branch above.
                    String fPath = this.selectedPath;
                    File audioFile = new File(fPath);
                    long size = audioFile.length();
                    String fileName = audioFile.getName();
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    String mimeType = "audio/mp3";
                    if (fPath.endsWith(".m4a")) {
                        mimeType = "audio/mp4a-latm";
                    } else if (fPath.endsWith(".wav")) {
                        mimeType = "audio/wav";
                    } else if (fPath.endsWith(".mp3")) {
                        mimeType = "audio/mp3";
                    } else if (fPath.endsWith(".aac")) {
                        mimeType = "audio/aac";
                    } else {
                        mimeType = "audio/mpeg";
                    }

                    String artistName = (String) getResources().getText(R.string.artist_name);
                    ContentValues values = new ContentValues();
                    values.put("_data", fPath);
                    values.put("title", fileName);
                    values.put("_size", size);
                    values.put("mime_type", mimeType);
                    values.put("artist", artistName);
                    values.put("duration", Integer.valueOf(230));
                    values.put("is_ringtone", Boolean.TRUE);
                    values.put("is_notification", Boolean.FALSE);
                    values.put("is_alarm", Boolean.FALSE);
                    values.put("is_music", Boolean.TRUE);

                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(fPath);

                    Uri newUri = AudioResultFragment.insertOrUpdateAudioRow(getActivity(), uri, values, audioFile);
                    RingtoneManager.setActualDefaultRingtoneUri(
                            getActivity(), RingtoneManager.TYPE_RINGTONE,
                            newUri);


                    Toast.makeText(getActivity(), getString(R.string.ringtone_changed), Toast.LENGTH_SHORT).show();

                }
                return true;
            case R.id.menu_share:
                startActivity(Intent.createChooser(new Intent().setAction("android.intent.action.SEND").putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(this.audioPaths.get(position)))).setType("audio/*"), getResources().getString(R.string.share_file)));
                return true;
            default:
                return false;
        }
    }

    /**
     * Removes the MediaStore Files row whose _data matches the file. The canonical path is tried
     * first; if that deletes nothing and differs from the absolute path, the absolute path is
     * tried too. If canonicalization throws, the absolute path is used for the first try. Below
     * API 11 nothing is removed.
     */
    public static void deleteMediaStoreEntry(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Uri contentUri = MediaStore.Files.getContentUri("external");
            // The second try covers a row stored under the non-canonical absolute form, for
            // example when the file was reached through a symbolic link.
            if (contentResolver.delete(contentUri, "_data=?", new String[]{canonicalPath}) == 0 && !file.getAbsolutePath().equals(canonicalPath)) {
                contentResolver.delete(contentUri, "_data=?", new String[]{file.getAbsolutePath()});
            }
        }
    }

    /**
     * Formats a file length in binary units with up to two decimals: under 1024 bytes in B, from
     * 1048576 in MB, otherwise in KB. For 1536 bytes, 1536 / 1024 = 1.5, times 100 is 150, rounds
     * to 150, and divided by 100 gives "1.5KB". Directories and missing files give "Unknown".
     */
    public static String formatFileSize(File file) {
        String sizeText;
        if (file.isFile()) {
            double length = file.length();
            if (length < 1024.0d) {
                // length is a double, so 512 bytes prints as "512.0B".
                sizeText = String.valueOf(length).concat("B");
            } else if (length >= 1048576.0d) {
                // Rounds to hundredths: 3,250,000 bytes is about 3.0994 MB, times 100 is 309.94,
                // which rounds to 310 and prints as "3.1MB".
                double roundedMb = Math.round((length / 1048576.0d) * 100.0d);
                sizeText = String.valueOf(roundedMb / 100.0d).concat("MB");
            } else {
                double roundedKb = Math.round((length / 1024.0d) * 100.0d);
                sizeText = String.valueOf(roundedKb / 100.0d).concat("KB");
            }
        } else {
            sizeText = "Unknown";
        }
        return sizeText;
    }
}
