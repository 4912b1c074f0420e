package com.video.master.function.joke.model;

import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.wowhttp.FileDownloader;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Downloads the animated covers of the face jokes one after another, telling each finished one
 * by a {@link GifDownloadEvent}. Covers already on disk are skipped.
 */
public class JokeGifDownloader {

    /** A joke's cover gif is on disk. */
    public static class GifDownloadEvent {
        public final int resourceId;

        public GifDownloadEvent(int resourceId) {
            this.resourceId = resourceId;
        }
    }

    private static final JokeGifDownloader INSTANCE = new JokeGifDownloader();

    private final LinkedList<FaceJokeListData> queue = new LinkedList<>();
    private boolean running;

    public static JokeGifDownloader getInstance() {
        return INSTANCE;
    }

    public synchronized void downloadGifs(List<FaceJokeListData> list) {
        if (list == null) {
            return;
        }
        for (FaceJokeListData data : list) {
            if (data.getGifUrl() != null && !new File(data.getGifLocalPath()).exists() && !queue.contains(data)) {
                queue.add(data);
            }
        }
        if (!running) {
            next();
        }
    }

    /** Drops the covers not yet started; the one downloading finishes. */
    public synchronized void stopDownload() {
        queue.clear();
    }

    private synchronized void next() {
        final FaceJokeListData data = queue.poll();
        if (data == null) {
            running = false;
            return;
        }
        running = true;
        final File target = new File(data.getGifLocalPath());
        FileDownloader.DownloadRequest request = new FileDownloader.DownloadRequest()
                .setUrl(data.getGifUrl())
                .setSaveFolder(target.getParent())
                .setFileName(target.getName());
        FileDownloader.getInstance().download(request, new FileDownloader.DownloadListener() {
            // The downloader reports onStart once the file is fully written.
            @Override
            public void onStart() {
                EventBus.getDefault().post(new GifDownloadEvent(data.getResourceId()));
                next();
            }

            @Override
            public void onProgress(int percentage) {
            }

            @Override
            public void onError(Exception e) {
                target.delete();
                next();
            }
        });
    }
}
