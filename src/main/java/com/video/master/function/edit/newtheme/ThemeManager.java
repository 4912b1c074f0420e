package com.video.master.function.edit.newtheme;

import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.greendao.entity.NewThemeItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's view of the shooting themes: it tells its listeners of a newly published theme
 * (shown as a notification and a preview on the camera page) and names the theme picked for the
 * shot, which {@link com.video.master.function.edit.theme.ThemeManager} holds.
 */
public class ThemeManager {
    public interface NewThemeListener {
        void onNewThemeLoaded(NewThemeItemBean theme);
    }

    private static volatile ThemeManager instance;

    private final List<NewThemeListener> listeners = new ArrayList<>();
    private NewThemeItemBean newTheme;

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

    /** Adds a listener; one that comes after a new theme was found hears of it at once. */
    public void addNewThemeListener(NewThemeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        if (newTheme != null) {
            listener.onNewThemeLoaded(newTheme);
        }
    }

    /** A new theme was published: every listener hears of it. */
    public void setNewTheme(NewThemeItemBean theme) {
        newTheme = theme;
        List<NewThemeListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (NewThemeListener listener : copy) {
            listener.onNewThemeLoaded(theme);
        }
    }

    /**
     * Asks for the newest theme. No theme server is reachable, so the newest one known is handed
     * again to the given listener, or to every listener when none is given.
     */
    public void requestNewTheme(boolean force, NewThemeListener listener) {
        if (newTheme == null) {
            return;
        }
        if (listener != null) {
            listener.onNewThemeLoaded(newTheme);
        } else {
            setNewTheme(newTheme);
        }
    }

    public VideoThemeItemBean getCurrentThemeBean() {
        return com.video.master.function.edit.theme.ThemeManager.getInstance().getCurrentTheme();
    }

    public void release() {
        synchronized (listeners) {
            listeners.clear();
        }
        newTheme = null;
    }
}
