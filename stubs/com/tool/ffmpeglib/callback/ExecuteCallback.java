// Stand-in written for this project: replaces the FFmpeg editing library by running Debian's ffmpeg.
package com.tool.ffmpeglib.callback;

import com.tool.ffmpeglib.entity.LogMessage;

public interface ExecuteCallback {
    void onStart(Long executionId);

    void onProgress(float percent);

    void onSuccess(long executionId);

    void onFailure(long executionId, String error);

    void onCancel(long executionId);

    void onFFmpegExecutionMessage(LogMessage message);
}
