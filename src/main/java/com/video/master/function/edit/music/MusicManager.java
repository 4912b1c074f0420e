package com.video.master.function.edit.music;

import android.text.TextUtils;

import com.video.master.application.WowApplication;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.video.master.function.edit.music.bean.MusicItemBean;
import com.video.master.function.edit.music.volume.CategoryDownloadEvent;
import com.video.master.function.edit.music.volume.DownloadFailedEvent;
import com.video.master.function.edit.music.volume.MusicDownloadEvent;
import com.video.master.wowhttp.DownloadState;
import com.video.master.wowhttp.FileDownloader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The editor's music: the online categories with their tracks, the user's own music ("000"), the
 * selection of the music panels, track downloads, and the theme music that plays while a theme is
 * previewed. No music server is reachable: a load reads the list that the device keeps
 * ({@code music_list.json} in the music folder, a JSON array of categories with their tracks) and
 * reports a failure when there is none.
 */
public class MusicManager {
    public static final String MY_MUSIC_ID = "000";

    public interface CategoryLoadCallback {
        void onLoaded(boolean isNetworkSource, List<MusicCategoryBean> list);

        void onFailed();
    }

    private static volatile MusicManager instance;

    private final List<MusicCategoryBean> categories = new ArrayList<>();
    private final MusicCategoryBean myMusic = new MusicCategoryBean(MY_MUSIC_ID, "");
    private final Set<String> downloadingUrls = new HashSet<>();
    private final List<Object> savedMusics = new ArrayList<>();
    private MusicPlayer themeMusicPlayer;
    private boolean lowVolumeWarned;
    private boolean reportPending = true;
    private boolean loading;
    private boolean playing;

    public static MusicManager getInstance() {
        if (instance == null) {
            synchronized (MusicManager.class) {
                if (instance == null) {
                    instance = new MusicManager();
                }
            }
        }
        return instance;
    }

    /** Loads the category list that the device keeps. */
    public void load(boolean force) {
        requestCategories(force, null);
    }

    public void reloadMusicList(boolean force) {
        load(force);
    }

    /** Refreshes the downloaded state of the tracks from the files on the device. */
    public void updateOnlineResources() {
        refreshCategoryStates();
    }

    public void requestCategories(boolean force, CategoryLoadCallback callback) {
        List<MusicCategoryBean> list;
        synchronized (categories) {
            readCachedList();
            list = new ArrayList<>(categories);
        }
        if (callback == null) {
            return;
        }
        if (list.isEmpty()) {
            callback.onFailed();
        } else {
            callback.onLoaded(false, list);
        }
    }

    /** The folder that the tracks are downloaded into, which also keeps the list. */
    private static File musicFolder() {
        return new File(WowApplication.getAppContext().getFilesDir(), "music");
    }

    private static File trackFile(MusicItemBean item) {
        String url = item.getDownloadUrl();
        String name = item.getMusicId() != null ? item.getMusicId() : url == null ? "" : String.valueOf(url.hashCode());
        return new File(musicFolder(), name + ".mp3");
    }

    /**
     * Replaces the categories with the kept list (none when the device keeps none); each track
     * downloaded before is marked so.
     */
    private void readCachedList() {
        List<MusicCategoryBean> read = null;
        try (Reader reader = new FileReader(new File(musicFolder(), "music_list.json"))) {
            read = new Gson().fromJson(reader, new TypeToken<List<MusicCategoryBean>>() {
            }.getType());
        } catch (IOException | RuntimeException e) {
            // no list kept, or not readable
        }
        if (read == null) {
            read = new ArrayList<>();
        }
        for (MusicCategoryBean category : read) {
            for (MusicItemBean item : category.getMusicList()) {
                item.setCategoryId(category.getCategoryId());
                item.setCategoryTypeId(category.getTypeId());
                File track = trackFile(item);
                if (item.getLocalPath() == null && track.isFile()) {
                    item.setLocalPath(track.getAbsolutePath());
                }
            }
        }
        categories.clear();
        categories.addAll(read);
        refreshCategoryStates();
    }

    public MusicCategoryBean getMyMusic() {
        return myMusic;
    }

    public MusicCategoryBean getMyMusicCategory() {
        return myMusic;
    }

    /** The loaded categories, or {@code count} placeholders while none are loaded. */
    public List<MusicCategoryBean> makeDefaultFakeBeans(int count) {
        synchronized (categories) {
            if (!categories.isEmpty()) {
                return new ArrayList<>(categories);
            }
        }
        List<MusicCategoryBean> fakes = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            fakes.add(new MusicCategoryBean());
        }
        return fakes;
    }

    public List<MusicCategoryBean> getCategories(int fakeCount) {
        return makeDefaultFakeBeans(fakeCount);
    }

    public MusicCategoryBean getCategory(String categoryId) {
        if (MY_MUSIC_ID.equals(categoryId)) {
            return myMusic;
        }
        synchronized (categories) {
            for (MusicCategoryBean bean : categories) {
                if (bean.getCategoryId() != null && bean.getCategoryId().equals(categoryId)) {
                    return bean;
                }
            }
        }
        return null;
    }

    /** A category by its id or, failing that, by its name. */
    public MusicCategoryBean findCategory(String key) {
        MusicCategoryBean bean = getCategory(key);
        if (bean != null || key == null) {
            return bean;
        }
        synchronized (categories) {
            for (MusicCategoryBean category : categories) {
                if (key.equals(category.getCategoryName())) {
                    return category;
                }
            }
        }
        return null;
    }

    public MusicCategoryBean getCategoryByTypeId(String typeId) {
        synchronized (categories) {
            for (MusicCategoryBean bean : categories) {
                if (bean.getTypeId() != null && bean.getTypeId().equals(typeId)) {
                    return bean;
                }
            }
        }
        return null;
    }

    /** The tracks of a category, given its id or its type id (as the category tabs hand it on). */
    public List<MusicItemBean> getMusicItems(String categoryId) {
        MusicCategoryBean category = getCategory(categoryId);
        if (category == null) {
            category = getCategoryByTypeId(categoryId);
        }
        return category == null ? new ArrayList<MusicItemBean>() : new ArrayList<>(category.getMusicList());
    }

    public MusicItemBean getMusicItem(String categoryId, String musicId) {
        for (MusicItemBean item : getMusicItems(categoryId)) {
            if (item.getMusicId() != null && item.getMusicId().equals(musicId)) {
                return item;
            }
        }
        return null;
    }

    public MusicCategoryBean getSelectedCategory() {
        synchronized (categories) {
            for (MusicCategoryBean bean : categories) {
                if (bean.isSelected()) {
                    return bean;
                }
            }
        }
        return null;
    }

    public MusicItemBean getSelectedMusic(MusicCategoryBean category) {
        if (category != null) {
            for (MusicItemBean item : category.getMusicList()) {
                if (item.isSelected()) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The name of the category that a statistics event reports as its tab. */
    public String getCategoryTab(String categoryId) {
        MusicCategoryBean category = getCategory(categoryId);
        return category == null || category.getCategoryName() == null ? "" : category.getCategoryName();
    }

    /** "1" for a track of an online category, "2" for the user's own music. */
    public String getSourceLabel(String musicId) {
        synchronized (categories) {
            for (MusicCategoryBean category : categories) {
                for (MusicItemBean item : category.getMusicList()) {
                    if (item.getMusicId() != null && item.getMusicId().equals(musicId)) {
                        return "1";
                    }
                }
            }
        }
        return "2";
    }

    public String getDefaultCategory() {
        synchronized (categories) {
            return categories.isEmpty() ? "" : categories.get(0).getCategoryName();
        }
    }

    /** The name that a track shows: its online name, else its file name without extension. */
    public String getMusicName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        synchronized (categories) {
            for (MusicCategoryBean category : categories) {
                for (MusicItemBean item : category.getMusicList()) {
                    if (path.equals(item.getLocalPath())) {
                        return item.getMusicName();
                    }
                }
            }
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Marks each track downloaded or not from its file, and each category from its tracks. */
    public void refreshCategoryStates() {
        synchronized (categories) {
            for (MusicCategoryBean category : categories) {
                boolean all = !category.getMusicList().isEmpty();
                for (MusicItemBean item : category.getMusicList()) {
                    item.setDownloaded(item.isLocalFileReady());
                    all &= item.isDownloaded();
                }
                category.setDownloaded(all);
            }
        }
    }

    /** Downloads the first track of each category from index {@code from} to {@code to}. */
    public void preloadCategoryRange(int from, int to) {
        List<MusicCategoryBean> list;
        synchronized (categories) {
            list = new ArrayList<>(categories);
        }
        for (int i = Math.max(0, from); i <= to && i < list.size(); i++) {
            List<MusicItemBean> items = list.get(i).getMusicList();
            if (!items.isEmpty() && !items.get(0).isLocalFileReady()) {
                downloadMusic(items.get(0), false, true);
            }
        }
    }

    /**
     * Downloads a track into the app's music folder and reports its progress; a category's first
     * track finishing also reports the category as downloaded.
     */
    public void downloadMusic(final MusicItemBean item, final boolean showFailure, boolean silent) {
        final String url = item.getDownloadUrl();
        if (TextUtils.isEmpty(url) || item.isLocalFileReady()) {
            return;
        }
        synchronized (downloadingUrls) {
            if (!downloadingUrls.add(url)) {
                return;
            }
        }
        File folder = musicFolder();
        final String fileName = trackFile(item).getName();
        final String target = new File(folder, fileName).getAbsolutePath();
        item.setDownloading(true);
        item.setDownloadFailed(false);
        FileDownloader.getInstance().download(new FileDownloader.DownloadRequest()
                .setUrl(url).setSaveFolder(folder.getAbsolutePath()).setFileName(fileName),
                new FileDownloader.DownloadListener() {
                    @Override
                    public void onProgress(int percentage) {
                        item.setDownloadProgress(percentage);
                        EventBus.getDefault().post(new MusicDownloadEvent(item.getMusicId(), DownloadState.STATE_DOWNLOADING, percentage));
                    }

                    // FileDownloader calls this once the file is written.
                    @Override
                    public void onStart() {
                        item.setDownloadProgress(100);
                        synchronized (downloadingUrls) {
                            downloadingUrls.remove(url);
                        }
                        item.setLocalPath(target);
                        item.setDownloading(false);
                        item.setDownloaded(true);
                        EventBus.getDefault().post(new MusicDownloadEvent(item.getMusicId(), DownloadState.STATE_SUCCESS, 100));
                        if (item.getCategoryId() != null) {
                            EventBus.getDefault().post(new CategoryDownloadEvent(item.getCategoryId()));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        synchronized (downloadingUrls) {
                            downloadingUrls.remove(url);
                        }
                        item.setDownloading(false);
                        item.setDownloadFailed(true);
                        EventBus.getDefault().post(new MusicDownloadEvent(item.getMusicId(), DownloadState.STATE_FAIL, 0));
                        if (showFailure) {
                            EventBus.getDefault().post(new DownloadFailedEvent());
                        }
                    }
                });
    }

    /** Forgets a running download: its result is no longer waited for. */
    public void cancelDownload(String url) {
        synchronized (downloadingUrls) {
            downloadingUrls.remove(url);
        }
    }

    /** Keeps the music track list of the last save of the music add page. */
    public void saveMusics(List<?> musics) {
        savedMusics.clear();
        savedMusics.addAll(musics);
    }

    public void playThemeMusic(String path) {
        stopThemeMusic();
        themeMusicPlayer = new MusicPlayer(path, true);
    }

    public void stopThemeMusic() {
        if (themeMusicPlayer != null) {
            themeMusicPlayer.stop();
            themeMusicPlayer = null;
        }
    }

    public boolean isLowVolumeWarned() {
        return lowVolumeWarned;
    }

    public void setLowVolumeWarned(boolean lowVolumeWarned) {
        this.lowVolumeWarned = lowVolumeWarned;
    }

    public boolean isReportPending() {
        return reportPending;
    }

    public void setReportPending(boolean reportPending) {
        this.reportPending = reportPending;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** Clears the selections of the music panels. */
    public void reset() {
        synchronized (categories) {
            for (MusicCategoryBean category : categories) {
                category.setSelected(false);
                for (MusicItemBean item : category.getMusicList()) {
                    item.setSelected(false);
                    item.setPlaying(false);
                }
            }
        }
        savedMusics.clear();
    }

    public void release() {
        stopThemeMusic();
        reset();
    }
}
