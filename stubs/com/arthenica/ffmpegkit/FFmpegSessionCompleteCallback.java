// Stand-in for FFmpegKit's FFmpegSessionCompleteCallback (FFmpegKit is not served): called once
// the command of an asynchronous session has ended.
package com.arthenica.ffmpegkit;

public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
