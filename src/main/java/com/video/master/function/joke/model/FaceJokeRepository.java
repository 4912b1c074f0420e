/*
 * A process-wide singleton for face jokes. prepare reads the cached list on a worker thread and
 * posts the load state, and lookups by resource id scan that list under its lock. Each joke's
 * package gets one LiveData per id, filled from disk when the package is already unpacked.
 * download fetches the zip, then unpacks and reads it on another thread, and posts the package to
 * that LiveData and to the caller's state. A set of cancelled URLs keeps a download's callbacks
 * silent. The face track and face bitmap for rendering are also held here.
 */
package com.video.master.function.joke.model;

import android.graphics.Bitmap;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.video.master.function.joke.entity.FaceJokeHelper;
import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.entity.FaceTransformParams;
import com.video.master.function.joke.entity.Resource;
import com.video.master.utils.JsonUtils;
import com.video.master.utils.ZipUtils;
import com.video.master.wowhttp.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The face jokes: their list (kept as JSON at {@link FaceJokeHelper#getJsonCachePath()}), and each
 * joke's package, downloaded from its zip URL and unpacked under the joke folder by resource id.
 * The list's load state is 1 while loading, 2 when it failed, 3 once loaded.
 */
public class FaceJokeRepository {
    public static final int LOAD_IDLE = 0;
    public static final int LOAD_RUNNING = 1;
    public static final int LOAD_FAILED = 2;
    public static final int LOAD_DONE = 3;

    /** The face width for the crop screen, in the package's {@value #FACE_CONFIG_FILE}. */
    static final String FACE_CONFIG_FILE = "face_config.json";

    private static final FaceJokeRepository INSTANCE = new FaceJokeRepository();

    /**
     * Starts idle, so the first prepare call always loads.
     */
    private final MutableLiveData<Integer> loadState = new MutableLiveData<>(LOAD_IDLE);
    private final List<FaceJokeListData> listData = new ArrayList<>();
    private final SparseArray<MutableLiveData<FaceJokeResource>> resources = new SparseArray<>();
    private final Set<String> cancelledUrls = new HashSet<>();
    private List<FaceTransformParams> faceTrackData;
    private Bitmap faceBitmap;

    private static class FaceConfig {
        @SerializedName("face_width")
        int faceWidth;
    }

    private FaceJokeRepository() {
    }

    public static FaceJokeRepository getInstance() {
        return INSTANCE;
    }

    public MutableLiveData<Integer> getLoadState() {
        return loadState;
    }

    /** Loads the list once (in the background) unless it is loaded or loading. */
    public void prepare() {
        Integer state = loadState.getValue();
        // Only running or done blocks a new load, so a failed load can be retried by calling
        // prepare again.
        if (state != null && (state == LOAD_RUNNING || state == LOAD_DONE)) {
            return;
        }
        // setValue is the main-thread LiveData setter, so prepare is called on the main thread;
        // the worker below uses postValue instead.
        loadState.setValue(LOAD_RUNNING);
        new Thread(() -> {
            @SuppressWarnings("unchecked")
            List<FaceJokeListData> loaded = (List<FaceJokeListData>) JsonUtils.fromJsonFile(
                    FaceJokeHelper.getJsonCachePath(), new TypeToken<List<FaceJokeListData>>() {
                    }.getType());
            // The worker replaces the list under its lock while getListData and getById may read
            // it from other threads.
            synchronized (listData) {
                listData.clear();
                if (loaded != null) {
                    listData.addAll(loaded);
                }
            }
            // An empty list counts as a failure, the same as a file that could not be read.
            loadState.postValue(loaded == null || loaded.isEmpty() ? LOAD_FAILED : LOAD_DONE);
        }, "face-joke-list").start();
    }

    public List<FaceJokeListData> getListData() {
        synchronized (listData) {
            // Returns a copy, so callers can iterate it while a reload clears and refills the
            // original.
            return new ArrayList<>(listData);
        }
    }

    public FaceJokeListData getById(int resourceId) {
        synchronized (listData) {
            for (FaceJokeListData data : listData) {
                if (data.getResourceId() == resourceId) {
                    return data;
                }
            }
        }
        return null;
    }

    public FaceJokeListData findListData(int resourceId) {
        return getById(resourceId);
    }

    public FaceJokeListData getData(int resourceId) {
        return getById(resourceId);
    }

    /** The joke's folder, where its package is unpacked. */
    public static String getResourceFolder(int resourceId) {
        return FaceJokeHelper.getBaseDir() + File.separator + resourceId;
    }

    /** The joke's unpacked package; its value is null until the package is there. */
    public MutableLiveData<FaceJokeResource> getResourceLiveData(int resourceId) {
        synchronized (resources) {
            // The first call for an id caches an empty LiveData. If the joke is known and its
            // package reads, that entry is replaced by one holding the resource. Later calls
            // return the cached entry, so one created before the list loaded stays empty until a
            // download posts to it. The package is read from disk on the calling thread while the
            // lock is held.
            MutableLiveData<FaceJokeResource> live = resources.get(resourceId);
            if (live == null) {
                live = new MutableLiveData<>();
                resources.put(resourceId, live);
                FaceJokeListData data = getById(resourceId);
                if (data != null) {
                    FaceJokeResource resource = readPackage(data);
                    if (resource != null) {
                        live = new MutableLiveData<>(resource);
                        resources.put(resourceId, live);
                    }
                }
            }
            return live;
        }
    }

    public MutableLiveData<FaceJokeResource> getResource(int resourceId) {
        return getResourceLiveData(resourceId);
    }

    /** Reads an unpacked package: null unless its video and face track are there. */
    private FaceJokeResource readPackage(FaceJokeListData data) {
        String folder = getResourceFolder(data.getResourceId());
        // A package counts as present only if the video exists and the face track parses; the face
        // config is optional.
        if (!new File(folder, FaceJokeResource.VIDEO_FILE).exists()) {
            return null;
        }
        @SuppressWarnings("unchecked")
        List<FaceTransformParams> track = (List<FaceTransformParams>) JsonUtils.fromJsonFile(
                folder + File.separator + FaceJokeResource.FACE_TRACK_FILE,
                new TypeToken<List<FaceTransformParams>>() {
                }.getType());
        if (track == null) {
            return null;
        }
        FaceConfig config = (FaceConfig) JsonUtils.fromJsonFile(folder + File.separator + FACE_CONFIG_FILE, FaceConfig.class);
        // A missing config gives a face width of 0.
        return new FaceJokeResource(data, folder, track, config == null ? 0 : config.faceWidth);
    }

    /**
     * Downloads and unpacks a joke's package, telling the state as it goes (started, progress,
     * ready with the package, or a failure).
     */
    public void download(int resourceId, final MutableLiveData<Resource<FaceJokeResource>> state) {
        final FaceJokeListData data = getById(resourceId);
        // An unknown id or a joke without a zip URL fails at once, and nothing is downloaded.
        if (data == null || data.getResourceZipUrl() == null) {
            state.setValue(Resource.failed(Resource.STATUS_DOWNLOAD_FAILED));
            return;
        }
        final String url = data.getResourceZipUrl();
        synchronized (cancelledUrls) {
            // A new download of a URL that was cancelled before starts reporting again.
            cancelledUrls.remove(url);
        }
        final String zipFolder = FaceJokeHelper.getBaseDir() + File.separator + "zip";
        final String zipName = resourceId + ".zip";
        // Uses setValue, so download is called on the main thread.
        state.setValue(Resource.progress(Resource.STATUS_STARTED, 0));
        FileDownloader.DownloadRequest request = new FileDownloader.DownloadRequest()
                .setUrl(url).setSaveFolder(zipFolder).setFileName(zipName);
        FileDownloader.getInstance().download(request, new FileDownloader.DownloadListener() {
            // The downloader reports onStart once the file is fully written.
            @Override
            public void onStart() {
                // A cancelled download skips the unzip and the zip is left in place.
                if (isCancelled(url)) {
                    return;
                }
                new Thread(() -> {
                    File zip = new File(zipFolder, zipName);
                    boolean unzipped = ZipUtils.unzip(zip, getResourceFolder(data.getResourceId()));
                    // The zip is deleted whether or not the unzip worked.
                    zip.delete();
                    FaceJokeResource resource = unzipped ? readPackage(data) : null;
                    if (resource == null) {
                        state.postValue(Resource.failed(Resource.STATUS_PARSE_FAILED));
                        return;
                    }
                    // Posts to the shared per-id LiveData before the caller's state, so observers
                    // of getResourceLiveData also receive the new package. The state then becomes
                    // ready with progress 100.
                    getResourceLiveData(data.getResourceId()).postValue(resource);
                    state.postValue(Resource.ready(resource));
                }, "face-joke-unzip").start();
            }

            @Override
            public void onProgress(int percentage) {
                if (!isCancelled(url)) {
                    state.setValue(Resource.progress(Resource.STATUS_DOWNLOADING, percentage));
                }
            }

            @Override
            public void onError(Exception e) {
                if (!isCancelled(url)) {
                    state.setValue(Resource.failed(Resource.STATUS_DOWNLOAD_FAILED));
                }
            }
        });
    }

    /** The download of this URL reports nothing more. */
    public void cancelDownload(String url) {
        if (url == null) {
            return;
        }
        synchronized (cancelledUrls) {
            // Only silences the callbacks; the transfer itself is not stopped. The URL stays in
            // the set until download is called for it again.
            cancelledUrls.add(url);
        }
    }

    private boolean isCancelled(String url) {
        synchronized (cancelledUrls) {
            return cancelledUrls.contains(url);
        }
    }

    /** The face track and face picture of the joke being rendered. */
    public void setFaceData(List<FaceTransformParams> faceTrackData, Bitmap faceBitmap) {
        // Plain fields with no lock. They keep their values, held by the singleton, until the next
        // call replaces them.
        this.faceTrackData = faceTrackData;
        this.faceBitmap = faceBitmap;
    }

    public List<FaceTransformParams> getFaceTrackData() {
        return faceTrackData;
    }

    public Bitmap getFaceBitmap() {
        return faceBitmap;
    }
}
