package com.video.master.function.edit.keytheme.resource;

import android.text.TextUtils;

import com.video.master.function.TrackedFunction;
import com.video.master.function.WowFunction;
import com.video.master.function.edit.keytheme.apply.KeyThemeEditState;
import com.video.master.function.edit.keytheme.data.OneKeyThemeData;
import com.video.master.function.edit.keytheme.event.ThemeDataChangedEvent;
import com.video.master.function.edit.keytheme.event.ThemeDownloadEvent;
import com.video.master.function.edit.keytheme.event.ThemeListLoadFailEvent;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.file.FileUtils2;
import com.video.master.wowhttp.DownloadState;
import com.video.master.wowhttp.FileDownloader;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's one-key themes: the theme list (item 0 is "no theme"), the theme being edited
 * with its intro/outro state, the applying flag that keeps the player from taking two themes at
 * once, and the downloads of a theme's music and resource folder. No theme server is reachable,
 * so the list holds the "no theme" item and the themes of the list that the device keeps
 * ({@code theme_list.json} in the theme folder, a JSON array of themes).
 */
public class KeyThemeManager {
    private static volatile KeyThemeManager instance;

    private final List<OneKeyThemeData> themeList = new ArrayList<>();
    private final KeyThemeEditState editState = new KeyThemeEditState();
    private volatile boolean applying;
    private volatile boolean loadingList;

    private KeyThemeManager() {
        OneKeyThemeData none = new OneKeyThemeData();
        none.setNull(true);
        none.setThemeId(-1);
        none.setSelected(true);
        themeList.add(none);
        readCachedThemes();
    }

    /** Adds the kept list's themes that the list does not hold yet. */
    private void readCachedThemes() {
        String json = FileUtils2.readFile(StoragePaths.getThemeDir() + "theme_list.json");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (indexOfTheme(item.getInt("themeId")) != 0) {
                    continue;
                }
                OneKeyThemeData theme = new OneKeyThemeData();
                theme.setThemeId(item.getInt("themeId"));
                theme.setThemeName(item.optString("themeName"));
                theme.setPro(item.optBoolean("pro"));
                theme.setCoverPath(item.optString("coverPath", null));
                theme.setMusicId(item.optString("musicId"));
                theme.setMusicName(item.optString("musicName"));
                theme.setMusicUrl(item.optString("musicUrl"));
                theme.setZipName(item.optString("zipName"));
                theme.setZipUrl(item.optString("zipUrl"));
                theme.setFunction(themeFunction(theme));
                themeList.add(theme);
            }
        } catch (JSONException e) {
            // an unreadable list: the themes read so far stay
        }
    }

    /** The theme's own entry of WowFunction (by name), else one made for it under Theme. */
    private static TrackedFunction themeFunction(OneKeyThemeData theme) {
        for (WowFunction function : WowFunction.values()) {
            if (function.getParentFunc() == WowFunction.Theme && function.getFuncName().equalsIgnoreCase(theme.getThemeName())) {
                return function;
            }
        }
        return WowFunction.create("theme_id_" + theme.getThemeId(), theme.getThemeName(), WowFunction.Theme);
    }

    public static KeyThemeManager getInstance() {
        if (instance == null) {
            synchronized (KeyThemeManager.class) {
                if (instance == null) {
                    instance = new KeyThemeManager();
                }
            }
        }
        return instance;
    }

    public List<OneKeyThemeData> getThemeList() {
        return themeList;
    }

    /** Position of the theme in the list, 0 (no theme) when it is not there. */
    public int indexOfTheme(int themeId) {
        for (int i = 0; i < themeList.size(); i++) {
            if (themeList.get(i).getThemeId() == themeId) {
                return i;
            }
        }
        return 0;
    }

    /** The state of the theme applied in the editor. */
    public KeyThemeEditState getEditState() {
        return editState;
    }

    public KeyThemeEditState getCurrentState() {
        return editState;
    }

    public KeyThemeEditState getCurrentEditState() {
        return editState;
    }

    /** The selected item of the theme list, null when none is. */
    public OneKeyThemeData getSelectedItem() {
        for (OneKeyThemeData data : themeList) {
            if (data.isSelected()) {
                return data;
            }
        }
        return null;
    }

    /** Position of the selected item of the theme list, -1 when none is. */
    public int getSelectedIndex() {
        return themeList.indexOf(getSelectedItem());
    }

    /** The list item of the theme applied in the editor (item 0 when none is). */
    public OneKeyThemeData getCurrentTheme() {
        return themeList.get(indexOfTheme(editState.getThemeId()));
    }

    public OneKeyThemeData getCurrentThemeData() {
        return getCurrentTheme();
    }

    /** Path of the theme's music file, null when the theme has none ready. */
    public String getThemeMusicPath(int themeId) {
        int index = indexOfTheme(themeId);
        OneKeyThemeData data = themeList.get(index);
        if (index == 0 || !data.isMusicReady()) {
            return null;
        }
        return StoragePaths.getMusicDir() + data.buildMusicFileName();
    }

    /** The unpacked resource folder of a theme, "" when the theme is not in the list. */
    public String getThemeFolder(int themeId) {
        int index = indexOfTheme(themeId);
        return index == 0 ? "" : themeList.get(index).getZipDirPath();
    }

    public boolean isApplying() {
        return applying;
    }

    public void setApplying(boolean applying) {
        this.applying = applying;
    }

    public void setLoadingList(boolean loadingList) {
        this.loadingList = loadingList;
    }

    /** The theme page closed: no list load is waited for, and no theme is left applying. */
    public void release() {
        loadingList = false;
        applying = false;
    }

    /**
     * Refreshes the list from the one the device keeps. With no server to ask, a list being waited
     * for fails: the items shown as downloading are reset.
     */
    public void updateThemes(boolean force) {
        readCachedThemes();
        if (loadingList) {
            loadingList = false;
            EventBus.getDefault().post(new ThemeListLoadFailEvent());
        }
        EventBus.getDefault().post(new ThemeDataChangedEvent());
    }

    /**
     * Downloads the theme's music (when it has one) into the music folder; the theme's list item
     * shows the progress. {@code notify} posts the progress to the theme list.
     */
    public void download(final OneKeyThemeData item, final boolean notify) {
        final int position = themeList.indexOf(item);
        if (item.isMusicReady() || !item.hasRequiredInfo()) {
            finish(item, position, notify, DownloadState.STATE_SUCCESS);
            return;
        }
        String folder = StoragePaths.getMusicDir();
        new File(folder).mkdirs();
        FileDownloader.getInstance().download(new FileDownloader.DownloadRequest()
                        .setUrl(item.getMusicUrl()).setSaveFolder(folder).setFileName(item.buildMusicFileName()),
                new FileDownloader.DownloadListener() {
                    // FileDownloader calls this once the file is written.
                    @Override
                    public void onStart() {
                        item.setProgress(100);
                        finish(item, position, notify, DownloadState.STATE_SUCCESS);
                    }

                    @Override
                    public void onProgress(int percentage) {
                        item.setProgress(percentage);
                        if (notify) {
                            EventBus.getDefault().post(new ThemeDownloadEvent(position, DownloadState.STATE_DOWNLOADING));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        item.setDownloadFail(true);
                        finish(item, position, notify, DownloadState.STATE_FAIL);
                    }
                });
    }

    private void finish(OneKeyThemeData item, int position, boolean notify, DownloadState state) {
        item.setDownloading(false);
        item.setShowProgress(false);
        if (notify) {
            EventBus.getDefault().post(new ThemeDownloadEvent(position, state));
        }
    }
}
