// Stand-in written for this project: replaces the FFmpeg editing library by running Debian's ffmpeg.
package com.tool.ffmpeglib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoEntity implements Parcelable {
    private final int id;
    private final String name;
    private final String videoPath;
    private final long duration;
    private final long size;
    private final boolean checked;

    public VideoEntity(int id, String name, String videoPath, long duration, long size, boolean checked) {
        this.id = id;
        this.name = name;
        this.videoPath = videoPath;
        this.duration = duration;
        this.size = size;
        this.checked = checked;
    }

    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        out.writeString(videoPath);
        out.writeLong(duration);
        out.writeLong(size);
        out.writeInt(checked ? 1 : 0);
    }

    public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel in) {
            return new VideoEntity(in.readInt(), in.readString(), in.readString(),
                    in.readLong(), in.readLong(), in.readInt() != 0);
        }

        @Override
        public VideoEntity[] newArray(int n) {
            return new VideoEntity[n];
        }
    };
}
