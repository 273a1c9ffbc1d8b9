package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.objects;

import android.os.Parcel;
import android.os.Parcelable;

/** A photo on the device: its file path, its album (MediaStore bucket) and whether it is picked. */
public class Image implements Parcelable {
    public String path;
    public String album;
    /**
     * Not part of equals or hashCode, so picked and unpicked copies are equal.
     */
    public boolean selected;

    public Image(String path, String album) {
        this.path = path;
        this.album = album;
    }

    protected Image(Parcel in) {
        path = in.readString();
        album = in.readString();
        // Fields are read in the order writeToParcel writes them: path, album, then the selected
        // byte.
        selected = in.readByte() != 0;
    }

    /** Equal when the path is equal, so parcelled copies still match the originals. */
    @Override
    public boolean equals(Object o) {
        // Album and selected are ignored.
        return o instanceof Image && (path == null ? ((Image) o).path == null : path.equals(((Image) o).path));
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(album);
        // The boolean is sent as a byte; reading treats any non-zero value as true.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
