/*
 * Lists the audio files in a fixed trimmed-audio folder on external storage and carries out the
 * per-item actions: opening one in MusicPlayActivityTemp, sharing, setting it as ringtone,
 * trimming, showing info and deleting. onCreateView loads two parallel lists, titles for display
 * and paths for actions. Every action looks up the path at the tapped position, so both lists must
 * stay in the same order and length. Popup menu choices reach handleMenuAction through
 * MenuClickListener with the row position. The static MediaStore helpers at the end find, insert,
 * update or remove the audio row keyed by a file path. The list is reloaded after a successful
 * delete and when the editor started with request code 1 returns.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result;

import android.annotation.TargetApi;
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

import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.audiotrimmer.AudioEditor;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.adapter.ResultTrimAudioAdapter;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.util.AudioFileLoader;
import com.talletor.slideshowmaker.mnpphototovideo.musicplay_mnp.MusicPlayActivityTemp;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class AudioResultFragment extends Fragment
{

    ListView listView;
    ResultTrimAudioAdapter audioAdapter;
    /**
     * Absolute paths in the same order as fileNames; list positions index into this list, so it is
     * reassigned together with fileNames every time either is loaded.
     */
    ArrayList<String> filePaths;

    ArrayList<String> fileNames;
    MediaPlayer mediaPlayer;
    /**
     * Path of the item whose menu was last used; set at the top of handleMenuAction and read later
     * by the delete dialog's OK callback, after that method has returned.
     */
    String selectedPath;
    /**
     * Folder the list is loaded from, built once per instance from the external storage root; the
     * refresh in onActivityResult rebuilds the same string.
     */
    String trimmedDir = Environment.getExternalStorageDirectory().toString()+"/audio converter/trimmed audio";

    /**
     * Holds the write-settings prompt built in the ringtone branch.
     */
    android.support.v7.app.AlertDialog dialog;

    /**
     * Both lists start empty and are replaced by loader results in onCreateView.
     */
    public AudioResultFragment()
    {
        filePaths = new ArrayList<>();

        fileNames = new ArrayList<>();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, android.os.Bundle savedInstanceState)
    {
        View view = layoutinflater.inflate(com.talletor.slideshowmaker.mnpphototovideo.R.layout.result_ex_audio, viewgroup, false);
        listView = (ListView)view.findViewById(com.talletor.slideshowmaker.mnpphototovideo.R.id.ex_audio_listview);
        // Titles and paths come from two separate loader calls over the same folder; the adapter
        // shows titles while the click handler reads paths at the same index, e.g. tapping row 2
        // opens filePaths.get(2).
        fileNames = AudioFileLoader.getAudioTitles(trimmedDir);
        filePaths = AudioFileLoader.getAudioPaths(trimmedDir);
        audioAdapter = new ResultTrimAudioAdapter(AudioResultFragment.this, getActivity().getApplicationContext(), fileNames);
        mediaPlayer = new MediaPlayer();
        listView.setAdapter(audioAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent  = new Intent(getActivity(), MusicPlayActivityTemp.class);

                // getAudioContentUri turns the file into a MediaStore content Uri, inserting a row
                // if the file exists but is not yet indexed; if the file is gone it returns null
                // and the activity starts with no data.
                intent.setData( getAudioContentUri(getActivity(), new File(filePaths.get(position))) );

                AudioResultFragment.this.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public final void onDestroyView()
    {
        // The player made in onCreateView goes with the view.
        mediaPlayer.release();
        super.onDestroyView();
    }



    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request 1, the editor started from the cut action, triggers a reload, and
        // resultCode is not checked, so the list refreshes even when the editor returns without a
        // result.
        if(requestCode == 1)
        {
            String path = Environment.getExternalStorageDirectory().toString()+"/audio converter/trimmed audio";
            fileNames = AudioFileLoader.getAudioTitles(path);
            filePaths = AudioFileLoader.getAudioPaths(path);
            // A new adapter over the new titles list is bound, so the view rebinds through
            // setAdapter; notifyDataSetChanged then only asks it to redraw.
            audioAdapter = new ResultTrimAudioAdapter(this, getActivity().getApplicationContext(), fileNames);
            listView.setAdapter(audioAdapter);
            audioAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }




    // PopUp Menu Option

    boolean handleMenuAction(MenuItem menuitem, int position)
    {
        // Stored before the switch because dialog callbacks run after this method returns and read
        // the field, not the position.
        selectedPath = filePaths.get(position);
        switch(menuitem.getItemId())
        {
        case com.talletor.slideshowmaker.mnpphototovideo.R.id.menu_share: // share
            // Shares a file Uri of the selected path through the system chooser with a generic
            // audio MIME type.
            Intent intent = new Intent();

            // get path of selected file
            Uri path = Uri.fromFile(new File(filePaths.get(position)));

            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.STREAM", path);
            intent.setType("audio/*");

            startActivity(Intent.createChooser(intent, getResources().getString(com.talletor.slideshowmaker.mnpphototovideo.R.string.share_file)));

            return true;
        // Both version branches build the same MediaStore values and set the default ringtone;
        // they differ only in the write-settings check required from Android 6.
        case com.talletor.slideshowmaker.mnpphototovideo.R.id.menu_set_as_ring_tone: // set as ringtone

            // for android 6 and higher

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Without the write-settings grant a dialog is shown instead; OK opens this app's
                // write-settings screen and nothing else follows, so the user has to pick the menu
                // item again after granting.
                if(!Settings.System.canWrite(getActivity()))
                {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());


                    dialog = builder.create();
                    dialog.setTitle("Permission Required");
                    dialog.setMessage("To set as ringtone System Write Permission Required ,Press OK to open  setting?");

                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The outer branch already guarantees Android 6 or higher, so this
                            // check is always true here.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent settingsPermissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package Uri opens the settings screen for this app only.
                                settingsPermissionIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));

                                getActivity().startActivity(settingsPermissionIntent);
                            }
                        }
                    });

                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else
                {
                    String filePath = selectedPath;

                    File audioFile = new File(filePath);
                    long size = audioFile.length();

                    String fileName = audioFile.getName();
                    // Title is the file name without its last extension, e.g. trim_01.mp3 gives
                    // trim_01; a name with no dot makes lastIndexOf return -1 and substring throw.
                    String title = fileName.substring(0, fileName.lastIndexOf("."));
                    // MIME type defaults to audio/mpeg and is replaced by the first matching
                    // extension, checked case-sensitively: song.wav gives audio/wav, while
                    // song.WAV or song.ogg keep audio/mpeg.
                    String mimeType = "audio/mpeg";


                    if (filePath.endsWith(".m4a"))
                    {
                        mimeType = "audio/mp4a-latm";
                    }
                    else if (filePath.endsWith(".wav"))
                    {
                        mimeType = "audio/wav";
                    }
                    else if (filePath.endsWith(".mp3"))
                    {
                        mimeType = "audio/mp3";
                    }
                    else if (filePath.endsWith(".aac"))
                    {
                        mimeType = "audio/aac";
                    }

                    // The artist column takes the artist_name string resource.
                    String appName = (String) getResources().getText(com.talletor.slideshowmaker.mnpphototovideo.R.string.artist_name);

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, filePath);
                    values.put(MediaStore.MediaColumns.TITLE, title);

                    values.put(MediaStore.MediaColumns.SIZE, size);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                    values.put(MediaStore.Audio.Media.ARTIST, appName);

                    values.put(MediaStore.Audio.Media.DURATION, 230);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, true);

                    // getContentUriForPath picks the internal or external audio table according to
                    // whether the path lies under external storage.
                    Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(filePath);
                    // insert returns null if a row for this path already exists (e.g. from playing
                    // it once); that row is then updated and set instead.
                    Uri ringtoneUri = insertOrUpdateAudioRow(getActivity(), contentUri, values, audioFile);
                    // setActualDefaultRingtoneUri writes a system setting, which is why this
                    // branch runs only after canWrite returned true.
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, ringtoneUri);

                    Toast.makeText(getActivity(), getString(com.talletor.slideshowmaker.mnpphototovideo.R.string.ringtone_changed), android.widget.Toast.LENGTH_SHORT).show();

                }
            }

            // Older than android 6

            else
            {
                // No runtime grant check is made below Android 6; the steps below repeat the
                // branch above.
                String filePath = selectedPath;
                File audioFile = new File(filePath);
                long size = audioFile.length();

                String fileName = audioFile.getName();
                String title = fileName.substring(0, fileName.lastIndexOf("."));
                String mimeType = "audio/mpeg";


                if (filePath.endsWith(".m4a"))
                {
                    mimeType = "audio/mp4a-latm";
                }
                else if (filePath.endsWith(".wav"))
                {
                    mimeType = "audio/wav";
                }
                else if (filePath.endsWith(".mp3"))
                {
                    mimeType = "audio/mp3";
                }
                else if (filePath.endsWith(".aac"))
                {
                    mimeType = "audio/aac";
                }

                String appName = (String) getResources().getText(com.talletor.slideshowmaker.mnpphototovideo.R.string.artist_name);

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, filePath);
                values.put(MediaStore.MediaColumns.TITLE, title);
                values.put(MediaStore.MediaColumns.SIZE, size);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.Audio.Media.ARTIST, appName);

                values.put(MediaStore.Audio.Media.DURATION, 230);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);

                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, true);

                Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(filePath);

                // Through the same helper, the values may lose their DATA entry here if the update
                // path is taken.
                Uri ringtoneUri = insertOrUpdateAudioRow(getActivity(), contentUri, values, audioFile);

                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                Toast.makeText(getActivity(), getString(com.talletor.slideshowmaker.mnpphototovideo.R.string.ringtone_changed), android.widget.Toast.LENGTH_SHORT).show();
            }
            return true;

        case com.talletor.slideshowmaker.mnpphototovideo.R.id.menu_cut: // trim/cut
            try
            {
                Intent editorIntent = new Intent(getActivity(), AudioEditor.class);

                Bundle bundle = new Bundle();
                // The editor receives the file path under the url extra key.
                bundle.putString("url",selectedPath);
                editorIntent.putExtras(bundle);

                // Request 1 reloads the trimmed-audio list on return.
                startActivityForResult(editorIntent, 1);
            }
            catch (Exception e)
            {
            }
            return true;

        case com.talletor.slideshowmaker.mnpphototovideo.R.id.menu_info: // info

            // get path of selected file
            File file = new File(selectedPath);

            // get last modified date of selected file

            Long lastModified = file.lastModified();

            // Month-first order with a 24-hour clock, in the default locale and time zone; a
            // missing file's lastModified of 0 formats as the epoch start.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            String date = dateFormat.format(lastModified);

            // get size of selected file
            String size = ExtractedAudioResultFragment.formatFileSize(file);

            // show information about selected file
            AlertDialog.Builder infoBuilder = new AlertDialog.Builder(getActivity());
            infoBuilder.setTitle(getString(com.talletor.slideshowmaker.mnpphototovideo.R.string.info));
            // setCancelable(false) keeps back presses and outside taps from closing the dialog;
            // only the cancel button does.
            infoBuilder.setMessage("Name: "+file.getName()+"\nDate: "+date+"\nSize: "+size).setCancelable(false).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            infoBuilder.create().show();

            return true;
        case com.talletor.slideshowmaker.mnpphototovideo.R.id.menu_delete: // delete

            // The file is removed only after confirmation; a failed delete changes nothing and
            // shows an error toast.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(com.talletor.slideshowmaker.mnpphototovideo.R.string.are_you_sure));
            builder.setMessage(getString(com.talletor.slideshowmaker.mnpphototovideo.R.string.delete_the_file))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {

                            // get path of selected file
                            File file = new File(selectedPath);
                            // delete file and show toast
                            if (file.delete()) {
                                Toast.makeText(getActivity(), getString(com.talletor.slideshowmaker.mnpphototovideo.R.string.file_deleted), Toast.LENGTH_SHORT).show();
                                // Removing the row stops getAudioContentUri from still finding a
                                // path that no longer exists.
                                removeFromMediaStore(getActivity().getApplicationContext().getContentResolver(), file);
                                // reload files and show in list
                                fileNames = AudioFileLoader.getAudioTitles(trimmedDir);
                                filePaths = AudioFileLoader.getAudioPaths(trimmedDir);
                                audioAdapter = new ResultTrimAudioAdapter(AudioResultFragment.this, getActivity().getApplicationContext(), fileNames);
                                // Both lists are reloaded before rebinding; reloading titles alone
                                // would leave later positions pointing at the wrong or deleted
                                // path.
                                listView.setAdapter(audioAdapter);
                            } else {
                                Toast.makeText(getActivity(), getString(com.talletor.slideshowmaker.mnpphototovideo.R.string.sorry_unable_to_delete),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
            return true;
        // Unhandled items return false so the popup menu can pass them on.
        default:
            return false;
        }
    }

    //End PopUp







    public static void removeFromMediaStore(ContentResolver contentresolver, File file)
    {
        // Deletes the file's row from the MediaStore Files table by its _data path; the canonical
        // path is tried first, and on IOException the absolute path is used instead.
        String canonicalPath;
        try
        {
            canonicalPath = file.getCanonicalPath();
        }
        catch (IOException ioexception)
        {
            canonicalPath = file.getAbsolutePath();
        }
        // MediaStore.Files exists from API 11, so older versions do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            Uri uri = MediaStore.Files.getContentUri("external");
            int deletedRows = contentresolver.delete(uri, "_data=?", new String[] {
                    canonicalPath
            });
            // A second delete by absolute path runs only when the first removed no rows and the
            // two paths differ, e.g. canonical /storage/emulated/0/a.mp3 versus absolute
            // /sdcard/a.mp3.
            if (deletedRows == 0 && !file.getAbsolutePath().equals(canonicalPath))
            {
                contentresolver.delete(uri, "_data=?", new String[] { file.getAbsolutePath() });
            }
        }
    }


    /**
     * Inserts the audio file's row and returns its Uri. A path that has a row already (e.g. from
     * playing it once) gives null on insert; that row is then updated with the values instead.
     */
    public static Uri insertOrUpdateAudioRow(Context context, Uri contentUri, ContentValues values, File audioFile)
    {
        // The lookup can itself insert a minimal row; null is returned when neither the insert nor
        // the lookup yields a Uri.
        Uri uri = context.getContentResolver().insert(contentUri, values);
        if (uri == null && (uri = getAudioContentUri(context, audioFile)) != null)
        {
            // DATA is dropped before the update, so the row's stored path is left as it was; the
            // caller's values object loses that key as well.
            values.remove(MediaStore.MediaColumns.DATA);
            context.getContentResolver().update(uri, values, null, null);
        }
        return uri;
    }

    /**
     * Looks up the external audio row whose DATA equals the file's absolute path and returns its
     * item Uri, e.g. id 42 gives EXTERNAL_CONTENT_URI with /42 appended. With no match, an
     * existing file gets a new row holding only its path and that row's Uri is returned; a missing
     * file gives null.
     */
    public static Uri getAudioContentUri(Context context, File audioFile)
    {
        String filePath = audioFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID },
                MediaStore.Audio.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst())
        {
            // The cursor is closed here and in the no-match branch before returning.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, "" + id);
        }
        else
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (audioFile.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
            else
            {
                return null;
            }
        }
    }


}
