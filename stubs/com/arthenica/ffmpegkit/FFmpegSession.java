// Stand-in for FFmpegKit's FFmpegSession (FFmpegKit is not served): one ffmpeg command with the
// return code and output of its run.
package com.arthenica.ffmpegkit;

public class FFmpegSession {
    private final String[] arguments;
    private volatile ReturnCode returnCode;
    private volatile String output = "";

    FFmpegSession(String[] arguments) {
        this.arguments = arguments;
    }

    public String[] getArguments() {
        return arguments;
    }

    /** Null while the command still runs. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getOutput() {
        return output;
    }

    void complete(int exitValue, String output) {
        this.output = output;
        this.returnCode = new ReturnCode(exitValue);
    }
}
