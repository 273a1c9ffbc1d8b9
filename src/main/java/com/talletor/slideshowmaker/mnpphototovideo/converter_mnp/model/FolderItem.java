package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.model;

/**
 * One MediaStore video bucket as the pickers list it.
 */
public class FolderItem {
    /**
     * The MediaStore bucket id shared by every video in this folder.
     */
    public long bucketId;
    public String bucketName;
    public String dateTaken;
    public String dataPath;
    public int videoCount;
}
