// Stand-in written for this project: replaces the FFmpeg editing library by running Debian's ffmpeg.
package com.tool.ffmpeglib;

import android.os.Handler;
import android.os.Looper;
import com.tool.ffmpeglib.callback.ExecuteCallback;
import com.tool.ffmpeglib.entity.*;
import com.tool.ffmpeglib.util.VideoUitls;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs ffmpeg on a background thread; callbacks arrive on the main thread. */
public class AVEditor {
    private static final AtomicLong IDS = new AtomicLong();
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):([\\d.]+)");
    private static final String[] X264 = {"-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p"};

    public static void exec(AVVideo video, OutputOption option, ExecuteCallback cb) {
        VideoInfo info = VideoUitls.getVideoInfo(video.path);
        int vw = info.getVideoWidth(), vh = info.getVideoHeight();
        double total = info.getDuration() / 1000.0;
        List<String> cmd = new ArrayList<>();
        if (video.clipDuration > 0) {
            add(cmd, "-ss", video.clipStart, "-t", video.clipDuration);
            total = Math.min(video.clipDuration, total - video.clipStart);
        }
        add(cmd, "-i", video.path);
        String f = "", last = "0:v";
        if (video.crop != null) {
            float[] c = video.crop;
            int x = clamp(Math.round(c[2]), 0, vw - 2), y = clamp(Math.round(c[3]), 0, vh - 2);
            int w = even(Math.min((int) c[0], vw - x)), h = even(Math.min((int) c[1], vh - y));
            f += "[0:v]crop=" + w + ":" + h + ":" + x + ":" + y + "[c];";
            last = "c";
        }
        for (int i = 0; i < video.draws.size(); i++) {
            AVDraw d = video.draws.get(i);
            add(cmd, "-i", d.picPath());
            f += "[" + (i + 1) + ":v]scale=" + even((int) d.w()) + ":" + even((int) d.h()) + "[p" + i + "];"
                    + "[" + last + "][p" + i + "]overlay=" + d.x() + ":" + d.y() + "[o" + i + "];";
            last = "o" + i;
        }
        if (f.isEmpty()) add(cmd, "-map", "0:v:0");
        else add(cmd, "-filter_complex", f.substring(0, f.length() - 1), "-map", "[" + last + "]");
        add(cmd, (Object[]) X264);
        add(cmd, "-map", "0:a:0?", "-c:a", "aac");
        run(cmd, option.outPath(), total, cb);
    }

    /** A .jpg/.png/... output gets one image, anything else an mp4. */
    public static void delogo(String in, String out, float x, float y, float w, float h, ExecuteCallback cb) {
        VideoInfo info = VideoUitls.getVideoInfo(in);
        int vw = info.getVideoWidth(), vh = info.getVideoHeight();
        int ix = clamp(Math.round(x), 1, vw - 2), iy = clamp(Math.round(y), 1, vh - 2);
        int iw = clamp(Math.round(w), 1, vw - 1 - ix), ih = clamp(Math.round(h), 1, vh - 1 - iy);
        List<String> cmd = new ArrayList<>();
        add(cmd, "-i", in, "-map", "0:v:0", "-vf", "delogo=" + ix + ":" + iy + ":" + iw + ":" + ih);
        if (String.valueOf(out).toLowerCase().matches(".*\\.(jpe?g|png|bmp|webp)")) {
            add(cmd, "-frames:v", "1", "-update", "1", "-q:v", "2");
        } else {
            add(cmd, (Object[]) X264);
            add(cmd, "-map", "0:a:0?", "-c:a", "aac");
        }
        run(cmd, out, info.getDuration() / 1000.0, cb);
    }

    /** Joins in order, scaled to the first one's size; keeps sound only if every input has it. */
    public static void merge(List<AVVideo> videos, OutputOption option, ExecuteCallback cb) {
        VideoInfo first = VideoUitls.getVideoInfo(videos.get(0).path);
        int w = even(first.getVideoWidth()), h = even(first.getVideoHeight()), n = videos.size();
        boolean audio = true;
        double total = 0;
        List<String> cmd = new ArrayList<>();
        String f = "", pads = "", apads = "";
        for (int i = 0; i < n; i++) {
            String path = videos.get(i).path;
            add(cmd, "-i", path);
            total += VideoUitls.getVideoInfo(path).getDuration() / 1000.0;
            audio &= hasAudio(path);
            f += "[" + i + ":v]scale=" + w + ":" + h + ",setsar=1[v" + i + "];";
            pads += "[v" + i + "]";
            apads += "[v" + i + "][" + i + ":a:0]";
        }
        f += audio ? apads + "concat=n=" + n + ":v=1:a=1[v][a]" : pads + "concat=n=" + n + ":v=1:a=0[v]";
        add(cmd, "-filter_complex", f, "-map", "[v]");
        add(cmd, (Object[]) X264);
        add(cmd, "-fps_mode", "vfr"); // inputs may differ in frame rate
        if (audio) add(cmd, "-map", "[a]", "-c:a", "aac");
        run(cmd, option.outPath(), total, cb);
    }

    private static void run(List<String> args, String out, double totalSec, ExecuteCallback cb) {
        long id = IDS.incrementAndGet();
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> cb.onStart(id));
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-hide_banner", "-nostdin", "-y"));
        cmd.addAll(args);
        add(cmd, out);
        Thread t = new Thread(() -> {
            ArrayDeque<String> tail = new ArrayDeque<>();
            try {
                new File(String.valueOf(out)).getAbsoluteFile().getParentFile().mkdirs();
                Process p = new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                BufferedReader r = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                StringBuilder line = new StringBuilder();
                for (int c = r.read(); ; c = r.read()) {
                    if (c != '\r' && c != '\n' && c != -1) {
                        line.append((char) c);
                        continue;
                    }
                    if (line.length() > 0) onLine(line.toString(), totalSec, tail, main, cb);
                    line.setLength(0);
                    if (c == -1) break;
                }
                int rc = p.waitFor();
                String err = tail.isEmpty() ? "ffmpeg exit code " + rc : String.join("\n", tail);
                main.post(() -> {
                    if (rc != 0) {
                        cb.onFailure(id, err);
                        return;
                    }
                    cb.onProgress(100f);
                    cb.onSuccess(id);
                });
            } catch (Exception e) {
                main.post(() -> cb.onFailure(id, String.valueOf(e)));
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void onLine(String s, double totalSec, ArrayDeque<String> tail, Handler main, ExecuteCallback cb) {
        main.post(() -> cb.onFFmpegExecutionMessage(new LogMessage(s)));
        Matcher m = TIME.matcher(s);
        if (!m.find()) {
            tail.addLast(s);
            if (tail.size() > 4) tail.removeFirst();
        } else if (totalSec > 0) {
            double sec = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                    + Double.parseDouble(m.group(3));
            main.post(() -> cb.onProgress((float) Math.min(100, sec * 100 / totalSec)));
        }
    }

    private static boolean hasAudio(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a",
                    "-show_entries", "stream=index", "-of", "csv=p=0", String.valueOf(path)).start();
            return p.getInputStream().readAllBytes().length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Adds each value as text; null becomes "null", which ffmpeg then reports as missing. */
    private static void add(List<String> cmd, Object... values) {
        for (Object v : values) cmd.add(String.valueOf(v));
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(v, hi));
    }

    private static int even(int v) {
        return Math.max(2, v & ~1);
    }
}
