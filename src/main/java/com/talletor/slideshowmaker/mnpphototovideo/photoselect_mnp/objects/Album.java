package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.objects;

import java.util.ArrayList;

/** A MediaStore bucket: its name and its images (never empty). */
public class Album {
    public String name;
    public ArrayList<Image> images = new ArrayList<>();

    public Album(String name) {
        // The name is null for images without a bucket name.
        this.name = name;
    }
}
