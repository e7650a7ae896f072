// Stand-in written for this project: replaces the FFmpeg editing library by running Debian's ffmpeg.
package com.tool.ffmpeglib.entity;

/** A picture scaled to w x h and laid at x,y over every frame; isAnimation is ignored. */
public record AVDraw(String picPath, int x, int y, float w, float h, boolean isAnimation) {
}
