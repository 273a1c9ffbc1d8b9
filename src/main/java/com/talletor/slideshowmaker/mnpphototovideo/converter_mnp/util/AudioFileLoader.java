package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the files of a folder: names and paths come in the same order, so one row position
 * indexes both. A missing folder gives empty lists.
 */
public final class AudioFileLoader {

    private static ArrayList<File> listFiles(String dir) {
        ArrayList<File> files = new ArrayList<>();
        // listFiles gives null for a missing or unreadable folder, and the lists then stay empty.
        File[] all = new File(dir).listFiles();
        if (all != null) {
            // Each public call lists the folder again. Sorting gives both calls the same order, so
            // titles and paths line up by position.
            Arrays.sort(all);
            for (File f : all) {
                // Subfolders are skipped.
                if (f.isFile()) files.add(f);
            }
        }
        return files;
    }

    public static ArrayList<String> getAudioTitles(String dir) {
        ArrayList<String> names = new ArrayList<>();
        for (File f : listFiles(dir)) names.add(f.getName());
        return names;
    }

    public static ArrayList<String> getAudioPaths(String dir) {
        ArrayList<String> paths = new ArrayList<>();
        for (File f : listFiles(dir)) paths.add(f.getAbsolutePath());
        return paths;
    }
}
