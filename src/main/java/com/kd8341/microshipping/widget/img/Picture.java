/*
 * Holds one image reference, a path or URL plus a flag saying whether it is a local file, and lets
 * it travel in Intents through Parcelable. The parcel constructor reads the fields in the same
 * order writeToParcel writes them: the string first, then the flag as one byte. CREATOR is what
 * Android uses to rebuild single instances and arrays.
 */
package com.kd8341.microshipping.widget.img;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一张图片：本地文件路径或网络地址。
 * Parcelable, so lists of it travel in Intents under "pics".
 */
public class Picture implements Parcelable {
    public String path;
    public boolean isLocal; //true 为本地文件，false 为网络图片

    public Picture() {
    }

    public Picture(String path, boolean isLocal) {
        this.path = path;
        this.isLocal = isLocal;
    }

    protected Picture(Parcel in) {
        path = in.readString();
        // Any non-zero byte reads back as true, matching the 1 written for local files.
        isLocal = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (isLocal ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };
}
