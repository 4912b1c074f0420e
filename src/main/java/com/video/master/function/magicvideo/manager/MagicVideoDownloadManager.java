package com.video.master.function.magicvideo.manager;

import android.util.SparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.video.master.function.magicvideo.entity.DownloadState2;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.utils.ZipUtils;
import com.video.master.wowhttp.FileDownloader;

import java.io.File;

/**
 * Downloads a vanish-magic theme's resource zip and unpacks it into the theme's folder
 * ({@code getFilePathData().getFilePath()}). Each theme id has one state LiveData: 1 with the
 * percentage while downloading, 0 once unpacked, -1 after a failure.
 */
public class MagicVideoDownloadManager {

    private static final MagicVideoDownloadManager INSTANCE = new MagicVideoDownloadManager();

    private final SparseArray<MutableLiveData<DownloadState2>> states = new SparseArray<>();

    public static MagicVideoDownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized MutableLiveData<DownloadState2> getDownloadLiveData(int magicId) {
        MutableLiveData<DownloadState2> live = states.get(magicId);
        if (live == null) {
            live = new MutableLiveData<>();
            states.put(magicId, live);
        }
        return live;
    }

    /** Starts the theme's download unless one is running; an unknown id fails at once. */
    public synchronized LiveData<DownloadState2> startDownload(int magicId) {
        final MutableLiveData<DownloadState2> live = getDownloadLiveData(magicId);
        DownloadState2 state = live.getValue();
        if (state != null && state.getState() == 1) {
            return live;
        }
        MagicVideoListData data = MagicVideoListCache.getInstance().findById(magicId);
        if (data == null || data.getResourceUrl() == null) {
            live.setValue(DownloadState2.of(-1));
            return live;
        }
        final File folder = new File(data.getFilePathData().getFilePath());
        final File zip = new File(folder.getParent(), folder.getName() + ".zip");
        live.setValue(DownloadState2.downloading(0));
        FileDownloader.DownloadRequest request = new FileDownloader.DownloadRequest()
                .setUrl(data.getResourceUrl())
                .setSaveFolder(zip.getParent())
                .setFileName(zip.getName());
        FileDownloader.getInstance().download(request, new FileDownloader.DownloadListener() {
            // The downloader reports onStart once the file is fully written.
            @Override
            public void onStart() {
                new Thread(() -> {
                    boolean unpacked = ZipUtils.unzip(zip, folder.getAbsolutePath());
                    zip.delete();
                    live.postValue(DownloadState2.of(unpacked ? 0 : -1));
                }).start();
            }

            @Override
            public void onProgress(int percentage) {
                live.setValue(DownloadState2.downloading(percentage));
            }

            @Override
            public void onError(Exception e) {
                zip.delete();
                live.setValue(DownloadState2.of(-1));
            }
        });
        return live;
    }

    /** Forgets the states of the themes not downloading; running downloads go on. */
    public synchronized void release() {
        for (int i = states.size() - 1; i >= 0; i--) {
            DownloadState2 state = states.valueAt(i).getValue();
            if (state == null || state.getState() != 1) {
                states.removeAt(i);
            }
        }
    }
}
