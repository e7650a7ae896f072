// Stand-in written for this project: replaces the FFmpeg editing library by running Debian's ffmpeg.
package com.tool.ffmpeglib.entity;

import java.util.ArrayList;
import java.util.List;

public class AVVideo {
    public final String path;
    public final List<AVDraw> draws = new ArrayList<>();
    public float[] crop; // w, h, x, y
    public float clipStart;
    public float clipDuration; // 0: no clip

    public AVVideo(String path) {
        this.path = path;
    }

    public void crop(float w, float h, float x, float y) {
        crop = new float[] {w, h, x, y};
    }

    public void addDraw(AVDraw draw) {
        draws.add(draw);
    }

    public void clip(float startSec, float durationSec) {
        clipStart = startSec;
        clipDuration = durationSec;
    }
}
