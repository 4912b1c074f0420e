package com.video.master.function.edit;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Media for the editor's tests, made with the machine's ffmpeg. The host has no media decoder, so
 * each video's facts (length, size, sound track, first frame) are also handed to the framework's metadata
 * reader and extractor, as a device's decoder would report them.
 */
public final class EditMedia {
    public static final int WIDTH = 160, HEIGHT = 120, SAMPLE_RATE = 44100;

    private EditMedia() {
    }

    /** Runs ffmpeg with the arguments; fails the test when it does not succeed. */
    public static void ffmpeg(String... args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-hide_banner";
        command[2] = "-loglevel";
        command[3] = "error";
        System.arraycopy(args, 0, command, 4, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new AssertionError("ffmpeg failed: " + new String(output));
        }
    }

    /** A video of the given length with a 440 Hz tone as its sound. */
    public static File video(File dir, String name, int seconds) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        ffmpeg("-y", "-f", "lavfi", "-i", "testsrc=size=" + WIDTH + "x" + HEIGHT + ":rate=15",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=" + SAMPLE_RATE,
                "-t", String.valueOf(seconds), "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-ac", "2",
                "-shortest", file.getAbsolutePath());
        describe(file, seconds);
        return file;
    }

    /** Hands a video's facts (as video() makes them) to the metadata reader and extractor, as a decoder reports them. */
    public static void describe(File file, int seconds) {
        String path = file.getAbsolutePath();
        Bitmap firstFrame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        firstFrame.eraseColor(0xff808080);
        // read by its path or by its file uri (as the album's preview reads it)
        for (String source : new String[]{path, Uri.fromFile(file).toString()}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(WIDTH));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(HEIGHT));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            ShadowMediaMetadataRetriever.addFrame(source, 0, firstFrame);
        }
        MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, WIDTH, HEIGHT);
        videoFormat.setLong(MediaFormat.KEY_DURATION, seconds * 1000_000L);
        MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 2);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), videoFormat, new byte[0]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audioFormat, new byte[0]);
    }

    /** A one-colour JPEG photo. */
    public static File photo(File dir, String name, int color) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The loudness of a media file's sound, in dB (ffmpeg's volumedetect mean volume). */
    public static double meanVolume(File file) throws Exception {
        Process process = new ProcessBuilder("ffmpeg", "-hide_banner", "-i", file.getAbsolutePath(), "-af", "volumedetect",
                "-f", "null", "-").redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor(60, TimeUnit.SECONDS);
        int at = output.indexOf("mean_volume:");
        if (at < 0) {
            throw new AssertionError("no sound in " + file + ": " + output);
        }
        return Double.parseDouble(output.substring(at + 12, output.indexOf(" dB", at)).trim());
    }
}
