/*
 * Holds the state of the theme applied to the edited video: the theme id and title, the start and
 * end intro flags, the prepared and modified flags, and a KeyThemeController that owns the theme's
 * filters. loadTheme chooses from the id how the controller builds the theme, falling back to its
 * default key theme. The apply, update and bind methods push the controller's filters into a
 * FilterGroup supplied by the caller, some of them with a GPUImage for rendering. The player uses
 * the inner ThemeFilter: install first, then attach once the surface is laid out, then
 * getOverlayFilter. reset returns everything to defaults, and restoreState re-applies a loaded
 * theme.
 */
package com.video.master.function.edit.keytheme.apply;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.video.master.application.WowApplication;
import com.video.master.function.edit.keytheme.effect.ThemeBaseEffect;
import com.video.master.function.edit.keytheme.effect.ThemeBlurEffect;
import com.video.master.function.edit.keytheme.effect.ThemeColorEffect;
import com.video.master.function.edit.keytheme.effect.ThemeFilterEffect;
import com.video.master.function.edit.keytheme.effect.ThemeGlitchEffect;
import com.video.master.function.edit.keytheme.effect.ThemeLightEffect;
import com.video.master.function.edit.keytheme.resource.ThemeTitles;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.keytheme.theme.ThemeFactory;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;

/**
 * 片头片尾配置
 */
public class KeyThemeEditState {
    /**
     * Both intro flags start true, and reset sets them back to true.
     */
    private boolean startIntroEnabled = true;

    private boolean endIntroEnabled = true;

    private KeyThemeController themeData = new KeyThemeController();

    /**
     * -1 means no theme: loadTheme stores it for unknown ids, restoreState then does nothing, and
     * isAvailable returns false.
     */
    private int themeId = -1;

    /**
     * loadTheme fills this only while it is null, so a title set earlier survives loading another
     * theme.
     */
    private String themeName;

    /** Set once the player has put the theme into its filter groups. */
    private boolean prepared;

    /** Recorded by the theme panels when they change the theme outside applyIntro. */
    private boolean modified;

    private final ThemeFilter themeFilter = new ThemeFilter();

    /**
     * The theme's filters as the player puts them in: installed into the group the theme draws
     * in, then (once the surface is laid out) its overlay is built for the renderer to draw last.
     */
    public class ThemeFilter {
        private FilterGroup overlay;

        /** A fresh install rebuilds the theme into the group; otherwise its filters are re-added. */
        public void install(FilterGroup group, boolean fresh, GPUImage gpuImage) {
            // The old overlay is dropped first, so getOverlayFilter returns null until attach
            // builds a new one.
            overlay = null;
            if (fresh) {
                refresh(group, gpuImage);
            } else {
                themeData.applyGroup(group);
            }
        }

        public void attach(FilterGroup group) {
            // Must follow install: a new overlay group is filled by the controller, then the given
            // group recomputes its merged filters.
            overlay = new FilterGroup();
            themeData.applyOverlay(overlay);
            group.updateMergedFilters();
        }

        /** Null when the theme has no overlay filters. */
        public ImageFilter getOverlayFilter() {
            // An overlay that exists but holds no filters also gives null, so the renderer has
            // nothing extra to draw.
            return overlay == null || overlay.getFilters().isEmpty() ? null : overlay;
        }
    }

    /**
     * The theme's music as the end panels read it: musicUrl is the engine's intro clip id (0 while
     * the theme plays through the GPUImage editor), musicName the track the editor is given.
     */
    public static class MusicInfo {
        private long musicUrl;

        private String musicName;

        public long getMusicUrl() {
            return musicUrl;
        }

        public String getMusicName() {
            return musicName;
        }
    }

    private final MusicInfo musicInfo = new MusicInfo();

    public MusicInfo getMusicInfo() {
        return musicInfo;
    }

    /** Records the title shown on the theme without re-applying its text. */
    public void setAppliedTitle(String title) {
        // Unlike setThemeName, this only stores the string and does not call setText on the
        // controller.
        this.themeName = title;
    }

    public ThemeFilter getThemeFilter() {
        return themeFilter;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** Puts the intro transition into the transition group, as applyEffects does. */
    public void bindTransitions(FilterGroup transitionGroup, GPUImage gpuImage) {
        // The transition is added only while the start intro is enabled, but a render is requested
        // in both cases so the group is redrawn.
        if (startIntroEnabled) {
            themeData.applyTransition(transitionGroup);
        }
        gpuImage.requestRender();
    }

    /** Sizes the theme's filters to the surface. */
    public void layoutTheme(int width, int height) {
        // Every filter group of the controller receives the new output size.
        for (ImageFilter filter : themeData.getFilterGroups()) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    /** With no theme loaded, the default key theme's filters are sized the same way. */
    public void layoutDefault(int width, int height) {
        // Behaves exactly like layoutTheme; the controller's current filters are whatever
        // loadTheme or reset last installed.
        layoutTheme(width, height);
    }

    public boolean isStartIntroEnabled() {
        return startIntroEnabled;
    }

    public boolean isEndIntroEnabled() {
        return endIntroEnabled;
    }

    public String getThemeName() {
        return themeName;
    }

    public int getThemeId() {
        return themeId;
    }

    /** A short theme fills the whole frame and draws its own backdrop. */
    public boolean isFullScreenTheme() {
        // Full-screen status depends only on ShortThemeManager recognising the current id.
        return ShortThemeManager.getInstance().isShortTheme(themeId);
    }

    public KeyThemeController getThemeData() {
        return themeData;
    }

    public void setStartIntroEnabled(boolean startIntroEnabled) {
        this.startIntroEnabled = startIntroEnabled;
    }

    public void setEndIntroEnabled(boolean endIntroEnabled) {
        this.endIntroEnabled = endIntroEnabled;
    }

    /**
     * Order is transition (start intro on), then the theme group, then intensity over len (end
     * intro on). With both flags true all three calls run; with both false only applyGroup runs.
     */
    public void applyEffects(FilterGroup filterGroup, int len) {
        if (startIntroEnabled) {
            themeData.applyTransition(filterGroup);
        }

        themeData.applyGroup(filterGroup);

        if (endIntroEnabled) {
            themeData.applyIntensity(filterGroup, len);
        }
    }

    public void applyMusic(String themeName, FilterGroup filterGroup, GPUImage gpuImage) {
        // The name is recorded even when empty or null, but the controller's text is updated only
        // for a non-empty name.
        this.themeName = themeName;
        if (!TextUtils.isEmpty(themeName)) {
            themeData.updateText(themeName, filterGroup, gpuImage);
        }
    }

    public void updateStartIntro(boolean intro, FilterGroup filterGroup, GPUImage gpuImage) {
        // The flag is stored even when unchanged. The secondary component is re-applied in both
        // branches, and the transition is added only when the intro is on.
        this.startIntroEnabled = intro;

        if (startIntroEnabled) {
            themeData.applySecondaryComponent(filterGroup, gpuImage);

            themeData.applyTransition(filterGroup);
        } else {
            themeData.applySecondaryComponent(filterGroup, gpuImage);
        }
    }

    public void updateEndIntro(FilterGroup filterGroup, GPUImage gpuImage, boolean intro, int len) {
        // Nothing happens when the flag already has the requested value; otherwise the primary
        // component is re-applied, plus intensity over len when the outro is turned on.
        if (this.endIntroEnabled != intro) {
            this.endIntroEnabled = intro;

            if (endIntroEnabled) {
                themeData.applyPrimaryComponent(filterGroup, gpuImage);

                themeData.applyIntensity(filterGroup, len);
            } else {
                themeData.applyPrimaryComponent(filterGroup, gpuImage);
            }
        }
    }

    public void refresh(FilterGroup filterGroup, GPUImage gpuImage) {
        // 通过 themeId 重新生成 theme
        if (themeData.getThemeType() != themeId) {
            themeData.releaseKeyTheme();
        }

        themeData.applySecondaryComponent(filterGroup, gpuImage);

        themeData.applyPrimaryComponent(filterGroup, gpuImage);

        themeData.applyComponents(filterGroup, gpuImage);
    }

    public void loadTheme(int themeId) {
        this.themeId = themeId;

        // The application context is used to construct the single-effect themes and the default
        // key theme.
        Application app = WowApplication.getApplication();

        // Five ids get fixed titles; any other id, including an unsupported one, gets
        // ThemeTitles.randomTitle(id).
        if (themeName == null) {
            if (this.themeId == 18835) {
                themeName = "Happy Easter";
            } else if (this.themeId == 19064) {
                themeName = "Foodie";
            } else if (this.themeId == 19760) {
                themeName = "Wedding Bliss";
            } else if (this.themeId == 19762) {
                themeName = "Love Story";
            } else if (this.themeId == 21140) {
                themeName = "URBAN";
            } else {
                themeName = ThemeTitles.randomTitle(this.themeId);
            }
        }

        // Thirteen ids are built by ThemeFactory from the controller's current start value, end
        // value, intensity and the title; six ids get a single effect class; any other id falls to
        // default.
        switch (this.themeId) {
            case 18703:
            case 18835:
            case 19064:
            case 19760:
            case 19762:
            case 21140:
            case 32594:
            case 18551:
            case 18552:
            case 21230:
            case 21231:
            case 21232:
            case 21233:
                themeData.setTheme(ThemeFactory.create(themeId, themeData.getStartValue(), themeData.getEndValue(), themeData.getIntensity(), themeName));
                break;
            case 18549:
                themeData.setKeyTheme(new ThemeFilterEffect(app));
                break;
            case 18547:
                themeData.setKeyTheme(new ThemeGlitchEffect(app));
                break;
            case 18545:
                themeData.setKeyTheme(new ThemeLightEffect(app));
                break;
            case 18550:
                themeData.setKeyTheme(new ThemeColorEffect(app));
                break;
            case 18548:
                themeData.setKeyTheme(new ThemeBaseEffect(app));
                break;
            case 18544:
                themeData.setKeyTheme(new ThemeBlurEffect(app));

                break;
            default:
                // For example, loadTheme(5) stores -1 and re-initialises the default key theme,
                // but the title chosen above is kept.
                this.themeId = -1;
                themeData.initKeyTheme(app);
                break;
        }
    }

    public void setIntensity(float value) {
        // setIntensity, setLooping, setCrop and setRange only forward to the controller's
        // setScale, setReversed, setOffsets and setThemeParams; nothing is re-applied to a filter
        // group here.
        themeData.setScale(value);
    }

    public void setLooping(boolean value) {
        themeData.setReversed(value);
    }

    public void setCrop(int dx, int dy) {
        themeData.setOffsets(dx, dy);
    }

    public void setThemeName(String name) {
        themeName = name;
        // setText is called only for a non-empty name, so a null name clears the stored title and
        // leaves the controller's text as it was.
        if (!TextUtils.isEmpty(themeName)) {
            themeData.setText(themeName);
        }
    }

    public void setRange(int start, int end) {
        themeData.setThemeParams(start, end);
    }

    public void applyBlend(FilterGroup filterGroup, GPUImage gpuImage) {
        themeData.refreshEffect(filterGroup, gpuImage);
    }

    /**
     * 重置片头片尾信息
     */
    public void reset(Context context) {
        // The controller is re-initialised with the given context after the id, flags and title
        // are cleared.
        themeId = -1;
        startIntroEnabled = endIntroEnabled = true;

        // 重置主题名称
        setThemeName(null);

        // 重置主题
        themeData.initKeyTheme(context);
    }

    /**
     * A no-op while no theme is loaded. Otherwise it pushes the stored title back into the
     * controller, sets looping and crop, then applies effects using the current intro flags and
     * len.
     */
    public void restoreState(FilterGroup filterGroup, boolean loop, int dx, int dy, int len) {
        if (themeId == -1) {
            return;
        }

        setThemeName(themeName);

        setLooping(loop);

        setCrop(dx, dy);

        applyEffects(filterGroup, len);
    }

    public boolean isAvailable() {
        return isSupportedTheme(themeId);
    }

    /**
     * False for -1 and for exactly the six ids that loadTheme maps to single effect classes.
     */
    private boolean isSupportedTheme(int themeId) {
        return (themeId != -1
                && themeId != 18549//这几个主题不可用
                && themeId != 18547
                && themeId != 18545
                && themeId != 18550
                && themeId != 18548
                && themeId != 18544);
    }
}
