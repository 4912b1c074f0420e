package com.video.master.function.template;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.MediaMetadataRetriever;

import com.video.master.function.edit.EditMedia;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** For the template tests: downloads on the host, template zips, media facts, and a loop that lets other threads work. */
public final class TemplateFiles {
    private TemplateFiles() {
    }

    /** Moves the main looper's clock on while other threads work, until the condition holds. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    /**
     * Android starts the providers that the manifest declares (okdownload takes its context from its
     * own) and tells the free space of the app's folders; here the test does.
     */
    public static void startDownloads(Application app) throws Exception {
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            if (provider.name.startsWith("com.liulishuo.okdownload.")) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class));
            }
        }
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100000, 100000, 100000);
        ShadowStatFs.registerStats(app.getExternalCacheDir(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
    }

    /** The length in seconds of a media file, as Debian's ffprobe reads it. */
    public static double duration(File file) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", file.getAbsolutePath()).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        return Double.parseDouble(out);
    }

    /**
     * What the device's media framework would read from a video made by EditMedia.video once it is
     * at that path (after unpacking, say); the host reads none.
     */
    public static void describeVideo(String path, int seconds) {
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(EditMedia.WIDTH));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(EditMedia.HEIGHT));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
    }

    /** A zip of the given entries: a String value is written as UTF-8, a File by its content. */
    public static byte[] zip(Map<String, Object> entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, Object> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                Object value = entry.getValue();
                zip.write(value instanceof File ? Files.readAllBytes(((File) value).toPath())
                        : ((String) value).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
