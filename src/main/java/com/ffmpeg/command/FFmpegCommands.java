package com.ffmpeg.command;

/**
 * ffmpeg command lines for FFmpegKit, paths in double quotes.
 */
public class FFmpegCommands {

    /**
     * Cuts duration seconds from startSecond on out of src into dst, scaled to scale ("WxH") when
     * one is given, re-encoded as H.264 video and AAC audio.
     */
    public static String buildCutCommand(String src, String dst, long startSecond, float duration, String scale) {
        StringBuilder command = new StringBuilder("-y -ss ").append(startSecond)
                .append(" -t ").append(duration)
                .append(" -i \"").append(src).append('"');
        if (scale != null && !scale.isEmpty()) {
            command.append(" -s ").append(scale);
        }
        command.append(" -c:v libx264 -preset ultrafast -c:a aac \"").append(dst).append('"');
        return command.toString();
    }

    /**
     * Re-encodes all of src into dst at scale ("WxH"), as H.264 video and AAC audio.
     */
    public static String buildConvertCommand(String src, String dst, String scale) {
        StringBuilder command = new StringBuilder("-y -i \"").append(src).append('"');
        if (scale != null && !scale.isEmpty()) {
            command.append(" -s ").append(scale);
        }
        command.append(" -c:v libx264 -preset ultrafast -c:a aac \"").append(dst).append('"');
        return command.toString();
    }
}
