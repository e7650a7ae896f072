// Stand-in written for this project: replaces the FFmpeg editing library by running Debian's ffmpeg.
package com.tool.ffmpeglib.util;

import com.tool.ffmpeglib.entity.VideoInfo;
import java.io.BufferedReader;
import java.io.InputStreamReader;

public class VideoUitls {
    /** Reads duration and displayed size with ffprobe; zeros when the file cannot be read. */
    public static VideoInfo getVideoInfo(String path) {
        double sec = 0;
        int w = 0, h = 0, rot = 0;
        if (path == null) return new VideoInfo(0, 0, 0);
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=width,height:stream_tags=rotate:stream_side_data=rotation"
                            + ":format=duration", "-of", "default=nw=1", path)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line; (line = r.readLine()) != null; ) {
                String[] kv = line.split("=", 2);
                if (kv.length < 2 || !kv[1].matches("-?[0-9.]+")) continue;
                switch (kv[0]) {
                    case "width" -> w = Integer.parseInt(kv[1]);
                    case "height" -> h = Integer.parseInt(kv[1]);
                    case "rotation", "TAG:rotate" -> rot = (int) Double.parseDouble(kv[1]);
                    case "duration" -> sec = Double.parseDouble(kv[1]);
                    default -> { }
                }
            }
            p.waitFor();
        } catch (Exception e) {
            return new VideoInfo(0, 0, 0);
        }
        boolean swap = Math.abs(rot) % 180 == 90;
        return new VideoInfo(Math.round(sec * 1000), swap ? h : w, swap ? w : h);
    }
}
