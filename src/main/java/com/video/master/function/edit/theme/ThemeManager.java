package com.video.master.function.edit.theme;

import android.text.TextUtils;

import com.video.master.application.AppCore;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.utils.file.FileUtils2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The shooting themes: the list shown in the camera's theme panel, the theme picked for the shot,
 * the ids of new themes (with their red dots) and of themes whose files turned out broken (left
 * out of later lists, kept in the "wrong_theme_items_id" preference). No theme server is
 * reachable, so a load gives the list kept in memory, or the placeholder entries.
 */
public class ThemeManager {
    private static final String KEY_WRONG_IDS = "wrong_theme_items_id";
    private static final String KEY_CLICKED_NEW_IDS = "clicked_new_theme_ids";

    public interface ThemeLoadCallback {
        void onThemesLoaded(List<VideoThemeItemBean> data);
    }

    private static volatile ThemeManager instance;

    private final List<VideoThemeItemBean> themes = new ArrayList<>();
    private final Set<Long> newThemeIds = new LinkedHashSet<>();
    private final Set<Long> unseenThemeIds = new LinkedHashSet<>();
    private Set<Long> wrongThemeIds;
    private VideoThemeItemBean currentTheme;
    private boolean showingDefaultItems;

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public void loadThemes(boolean force, ThemeLoadCallback callback) {
        List<VideoThemeItemBean> data;
        synchronized (themes) {
            data = themes.isEmpty() ? VideoThemeItemBean.getDefaultItems() : new ArrayList<>(themes);
        }
        if (callback != null) {
            callback.onThemesLoaded(data);
        }
    }

    /** The theme picked in the theme panel, or null for none. */
    public VideoThemeItemBean getCurrentTheme() {
        return currentTheme;
    }

    public void setSelectedTheme(VideoThemeItemBean theme) {
        currentTheme = theme;
    }

    public void resetCurrentTheme() {
        currentTheme = null;
    }

    public void setShowingDefaultItems(boolean showingDefaultItems) {
        this.showingDefaultItems = showingDefaultItems;
    }

    public Set<Long> getNewThemeIds() {
        return newThemeIds;
    }

    public void addNewThemeId(long id) {
        newThemeIds.add(id);
    }

    /** A new theme that the user has not opened yet, unless it was clicked before. */
    public void markThemeUnseen(long id) {
        if (!getClickedIds().contains(String.valueOf(id))) {
            unseenThemeIds.add(id);
        }
    }

    /** The new theme was opened: its red dot goes away, also after a restart. */
    public void markNewThemeClicked(long id) {
        newThemeIds.remove(id);
        unseenThemeIds.remove(id);
        List<String> clicked = getClickedIds();
        if (!clicked.contains(String.valueOf(id))) {
            clicked.add(String.valueOf(id));
            AppCore.getInstance().getPrefs().putString(KEY_CLICKED_NEW_IDS, TextUtils.join(",", clicked));
        }
    }

    private List<String> getClickedIds() {
        String saved = AppCore.getInstance().getPrefs().getString(KEY_CLICKED_NEW_IDS, "");
        List<String> ids = new ArrayList<>();
        for (String id : saved.split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Ids of themes whose files were found broken. */
    public synchronized Set<Long> getWrongThemeIds() {
        if (wrongThemeIds == null) {
            wrongThemeIds = new LinkedHashSet<>();
            String saved = AppCore.getInstance().getPrefs().getString(KEY_WRONG_IDS, "");
            for (String id : saved.split(",")) {
                try {
                    wrongThemeIds.add(Long.parseLong(id.trim()));
                } catch (NumberFormatException ignored) {
                    // an empty or damaged entry
                }
            }
        }
        return wrongThemeIds;
    }

    public synchronized void addWrongThemeId(long id) {
        if (getWrongThemeIds().add(id)) {
            AppCore.getInstance().getPrefs().putString(KEY_WRONG_IDS, TextUtils.join(",", wrongThemeIds));
        }
    }

    public void deleteThemeFolder(String path) {
        if (!TextUtils.isEmpty(path)) {
            FileUtils2.deleteDir(path);
        }
    }

    /** Loads finish at once, so none is left running to stop. */
    public void stop() {
    }

    /** Forgets the picked theme (the camera left its themed shot). */
    public void clear() {
        currentTheme = null;
    }

    public void release() {
        synchronized (themes) {
            themes.clear();
        }
        currentTheme = null;
        showingDefaultItems = false;
        unseenThemeIds.clear();
    }
}
