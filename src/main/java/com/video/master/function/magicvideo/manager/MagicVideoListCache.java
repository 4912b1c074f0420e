package com.video.master.function.magicvideo.manager;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.video.master.function.magicvideo.entity.DownloadState2;
import com.video.master.function.magicvideo.entity.MagicVideoConst;
import com.video.master.function.magicvideo.entity.MagicVideoListData;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * The vanish-magic list, read once from the list file in the magic folder
 * ({@link MagicVideoConst#getMagicVideoJsonPath()}). Its load state is 1 while reading, 0 once
 * the list stands and -1 when the file is missing or unreadable.
 */
public class MagicVideoListCache {

    private static final MagicVideoListCache INSTANCE = new MagicVideoListCache();

    private final MutableLiveData<DownloadState2> loadState = new MutableLiveData<>();
    private List<MagicVideoListData> list = new ArrayList<>();
    private boolean loading;

    public static MagicVideoListCache getInstance() {
        return INSTANCE;
    }

    /** Starts reading the list the first time it is asked for, and again after a failure. */
    public LiveData<DownloadState2> getLoadState() {
        DownloadState2 state = loadState.getValue();
        if (!loading && (state == null || state.getState() == -1)) {
            load();
        }
        return loadState;
    }

    private synchronized void load() {
        loading = true;
        loadState.setValue(DownloadState2.of(1));
        new Thread(() -> {
            List<MagicVideoListData> read = null;
            try (Reader reader = new FileReader(MagicVideoConst.getMagicVideoJsonPath())) {
                read = new Gson().fromJson(reader, new TypeToken<List<MagicVideoListData>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            synchronized (MagicVideoListCache.this) {
                loading = false;
                if (read != null) {
                    list = read;
                }
            }
            loadState.postValue(DownloadState2.of(read != null ? 0 : -1));
        }, "MagicVideoListCache").start();
    }

    public synchronized List<MagicVideoListData> getList() {
        return list;
    }

    @Nullable
    public synchronized MagicVideoListData findById(int magicId) {
        for (MagicVideoListData data : list) {
            if (data.getMagicId() == magicId) {
                return data;
            }
        }
        return null;
    }
}
