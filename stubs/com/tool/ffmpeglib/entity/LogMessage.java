// Stand-in written for this project: replaces the FFmpeg editing library by running Debian's ffmpeg.
package com.tool.ffmpeglib.entity;

/** One line of ffmpeg's stderr. */
public class LogMessage {
    private final String text;

    public LogMessage(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
