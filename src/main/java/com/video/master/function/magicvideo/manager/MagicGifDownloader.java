package com.video.master.function.magicvideo.manager;

import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.utils.ZipUtils;
import com.video.master.wowhttp.FileDownloader;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Downloads the preview gif zips of the vanish-magic items one after another and unpacks each
 * beside its gif path, telling each finished one by a {@link GifDownloadEvent}. Gifs already on
 * disk are skipped.
 */
public class MagicGifDownloader {

    /** An item's preview gif is on disk. */
    public static class GifDownloadEvent {
        public final int magicId;

        public GifDownloadEvent(int magicId) {
            this.magicId = magicId;
        }
    }

    private static final MagicGifDownloader INSTANCE = new MagicGifDownloader();

    private final LinkedList<MagicVideoListData> queue = new LinkedList<>();
    private boolean running;

    public static MagicGifDownloader getInstance() {
        return INSTANCE;
    }

    public synchronized void downloadGifs(List<MagicVideoListData> list) {
        if (list == null) {
            return;
        }
        for (MagicVideoListData data : list) {
            if (data.getGifZipUrl() != null && !new File(data.getGifLocalPath()).exists() && !queue.contains(data)) {
                queue.add(data);
            }
        }
        if (!running) {
            next();
        }
    }

    /** Drops the gifs not yet started; the one downloading finishes. */
    public synchronized void stopDownload() {
        queue.clear();
    }

    private synchronized void next() {
        final MagicVideoListData data = queue.poll();
        if (data == null) {
            running = false;
            return;
        }
        running = true;
        final File folder = new File(data.getGifLocalPath()).getParentFile();
        final File zip = new File(folder.getParent(), folder.getName() + ".zip");
        FileDownloader.DownloadRequest request = new FileDownloader.DownloadRequest()
                .setUrl(data.getGifZipUrl())
                .setSaveFolder(zip.getParent())
                .setFileName(zip.getName());
        FileDownloader.getInstance().download(request, new FileDownloader.DownloadListener() {
            // The downloader reports onStart once the file is fully written.
            @Override
            public void onStart() {
                new Thread(() -> {
                    boolean unpacked = ZipUtils.unzip(zip, folder.getAbsolutePath());
                    zip.delete();
                    if (unpacked) {
                        EventBus.getDefault().post(new GifDownloadEvent(data.getMagicId()));
                    }
                    next();
                }).start();
            }

            @Override
            public void onProgress(int percentage) {
            }

            @Override
            public void onError(Exception e) {
                zip.delete();
                next();
            }
        });
    }
}
