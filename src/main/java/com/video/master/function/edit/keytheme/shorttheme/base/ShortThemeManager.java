package com.video.master.function.edit.keytheme.shorttheme.base;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.punk.PunkThemeInfo;
import com.video.master.function.edit.keytheme.shorttheme.theme1.ShortTheme1Info;
import com.video.master.function.edit.keytheme.shorttheme.theme3.ShortTheme3Info;
import com.video.master.function.edit.keytheme.shorttheme.theme4.ShortTheme4Info;
import com.video.master.function.edit.keytheme.theme.text.TextThemeData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The short themes (one-key themes whose titles the user edits): their infos by one-key theme id,
 * the texts of each with what the user typed, and the text being edited in the theme text panel.
 */
public class ShortThemeManager {
    private static volatile ShortThemeManager instance;

    private final SparseArray<IShortThemeInfo> infos = new SparseArray<>();
    private final SparseArray<List<TextThemeData>> texts = new SparseArray<>();
    private final MutableLiveData<TextThemeData> currentItem = new MutableLiveData<>();
    private final MutableLiveData<TextThemeData> selectedLayer = new MutableLiveData<>();

    public static ShortThemeManager getInstance() {
        if (instance == null) {
            synchronized (ShortThemeManager.class) {
                if (instance == null) {
                    instance = new ShortThemeManager();
                    instance.init();
                }
            }
        }
        return instance;
    }

    /** Registers the short themes; each one's texts are made when the theme is first asked for. */
    public synchronized void init() {
        infos.clear();
        texts.clear();
        for (IShortThemeInfo info : new IShortThemeInfo[]{
                new PunkThemeInfo(), new ShortTheme1Info(), new ShortTheme3Info(), new ShortTheme4Info()}) {
            infos.put(info.getOneKeyThemeId(), info);
        }
    }

    private void resetTexts(IShortThemeInfo info) {
        List<TextThemeData> list = new ArrayList<>();
        info.prepareThemeTextData(list);
        texts.put(info.getOneKeyThemeId(), list);
    }

    public boolean isShortTheme(int themeId) {
        return infos.get(themeId) != null;
    }

    public boolean isSupportedTheme(int themeId) {
        return isShortTheme(themeId);
    }

    /** True for a short theme: it draws its own backdrop (reported with the theme's title). */
    public boolean getThemeType(int themeId) {
        return isShortTheme(themeId);
    }

    /** A short theme is usable when the edited video is long enough for it; others always are. */
    public boolean isAvailable(int themeId) {
        IShortThemeInfo info = infos.get(themeId);
        return info == null || VideoEditDataManager.getInstance().sumTrimmedLength() >= info.getRequireMinVideoDuration();
    }

    public List<TextThemeData> getTextItems(int themeId) {
        IShortThemeInfo info = infos.get(themeId);
        if (info != null && texts.get(themeId) == null) {
            resetTexts(info);
        }
        List<TextThemeData> list = texts.get(themeId);
        return list == null ? new ArrayList<TextThemeData>() : list;
    }

    /** A text, by its id, of the short themes asked for so far. */
    public TextThemeData getTextTheme(int textId) {
        for (int i = 0; i < texts.size(); i++) {
            for (TextThemeData data : texts.valueAt(i)) {
                if (data.getId() == textId) {
                    return data;
                }
            }
        }
        return null;
    }

    public int[] getTimeRange(int themeId) {
        IShortThemeInfo info = infos.get(themeId);
        return info == null ? new int[]{0, 0} : info.getTextCompleteShowTimeRange();
    }

    /** The text shown: the user's, or the theme's default when the user left it empty. */
    public String resolveText(int themeId, String text, String defaultText) {
        return TextUtils.isEmpty(text) ? defaultText : text;
    }

    /** The user's font when one was picked, else the theme's font file, else the default. */
    public Typeface getTypeface(int themeId, String fontName, String fontPath) {
        String path = fontPath;
        if (TextUtils.isEmpty(path) && !TextUtils.isEmpty(fontName)) {
            path = KeyThemeManager.getInstance().getThemeFolder(themeId) + File.separator + fontName;
        }
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            try {
                return Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                // a damaged font file: the default font shows
            }
        }
        return Typeface.DEFAULT;
    }

    public MutableLiveData<TextThemeData> getCurrentItem() {
        return currentItem;
    }

    public MutableLiveData<TextThemeData> getSelectedLayer() {
        return selectedLayer;
    }

    /** A theme was picked: its texts start again from their defaults, and no text is edited. */
    public void onThemeSelected(Context context, int themeId) {
        IShortThemeInfo info = infos.get(themeId);
        if (info != null) {
            resetTexts(info);
        }
        currentItem.setValue(null);
        selectedLayer.setValue(null);
    }
}
