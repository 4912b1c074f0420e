/*
 * The constructor builds the language list once from the bundled codes. Each name is shown in its
 * own language, with its first letter capitalized. A pick is saved in private shared preferences.
 * applyLanguage saves the code, then sets the locale on the application Resources when they are
 * LocalizedResources. It then marks the matching item selected and, unless restoring, posts change
 * events. With nothing saved, getAppLanguage falls back to the system locale's code.
 */
package com.video.master.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.language.event.LanguageChangedEvent;
import com.video.master.language.event.LanguageListEvent;
import com.video.master.language.event.LanguageSwitchEvent;
import com.video.master.language.resources.LocalizedResources;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 应用内语言：可选语言列表（随应用打包的语言，见 R.array.app_language_codes）、用户选择的语言及其保存，
 * 选择后应用的 {@link LocalizedResources} 随之切换。
 */
public class LanguageHelper {
    private static final String PREFS = "language";
    /**
     * An empty value under this key means no language was picked.
     */
    private static final String KEY_APP_LANGUAGE = "key_app_language";

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Filled only in the constructor; accessed through synchronized methods.
     */
    private final ArrayList<LanguageItem> languages = new ArrayList<>();

    public LanguageHelper(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String code : this.context.getResources().getStringArray(R.array.app_language_codes)) {
            Locale locale = LocaleUtils.toLocale(code);
            // The name in the language itself, e.g. Locale("es") gives "español", capitalized
            // below to "Español".
            String name = locale.getDisplayName(locale);
            // Guards substring(0, 1), which would throw on an empty name.
            if (!TextUtils.isEmpty(name)) {
                name = name.substring(0, 1).toUpperCase(locale) + name.substring(1);
            }
            // Every item is marked downloaded because all of them ship with the app.
            languages.add(new LanguageItem(code, name, LanguageItem.STATE_DOWNLOADED));
        }
    }

    /**
     * 当前界面语言的语言部分，如 en
     */
    public static String getCurrentLanguage() {
        return WowApplication.getCurrentLocale().getLanguage();
    }

    /**
     * Restores the language saved by an earlier pick, if any.
     */
    public void loadLanguage() {
        String saved = prefs.getString(KEY_APP_LANGUAGE, "");
        if (!TextUtils.isEmpty(saved)) {
            // restoring is true, so the same value is saved again and no events are posted.
            applyLanguage(saved, true);
        }
    }

    /**
     * Marks the language in use as selected.
     */
    public synchronized void refresh() {
        String current = getAppLanguage();
        // An exact code match wins; otherwise the first item with the same language part, e.g.
        // current pt_PT falls back to a pt_BR item. With no match, every item ends up unselected.
        LanguageItem match = findLanguage(current);
        if (match == null) {
            String lang = LocaleUtils.split(current)[0];
            for (LanguageItem item : languages) {
                if (match == null && item.getLangCode().equals(lang)) {
                    match = item;
                }
            }
        }
        for (LanguageItem item : languages) {
            item.setSelected(item == match);
        }
    }

    public void onConfigurationChanged() {
        refresh();
    }

    public Resources getLocalizedResources() {
        return context.getResources();
    }

    public Resources getResources() {
        return getLocalizedResources();
    }

    public synchronized ArrayList<LanguageItem> getLanguages() {
        // A copy, so callers cannot change the list; the LanguageItem objects themselves are
        // shared.
        return new ArrayList<>(languages);
    }

    /**
     * The languages ship with the app, so the list is answered at once.
     */
    public void requestLanguageList() {
        // The list is never null here, so the event always reports success.
        EventBusHelper.postEvent(new LanguageListEvent(getLanguages()));
    }

    public synchronized LanguageItem findLanguage(String code) {
        for (LanguageItem item : languages) {
            if (item.getCode().equals(code)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 切换应用语言并保存
     *
     * @param restoring true when a saved choice is restored at start: no change is announced
     */
    public void applyLanguage(String code, boolean restoring) {
        // A null or empty code changes and saves nothing.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // SharedPreferences.apply updates the in-memory value at once, so the getAppLanguage call
        // inside refresh already sees the new code.
        prefs.edit().putString(KEY_APP_LANGUAGE, code).apply();
        Resources resources = context.getResources();
        // With other Resources only the saved code and selection change.
        if (resources instanceof LocalizedResources) {
            ((LocalizedResources) resources).setAppLocale(LocaleUtils.toLocale(code), WowApplication.getSystemLocale());
        }
        refresh();
        if (!restoring) {
            // Both events are posted only for a user's switch.
            EventBusHelper.postEvent(new LanguageSwitchEvent());
            EventBusHelper.postEvent(new LanguageChangedEvent(code));
        }
    }

    /**
     * 系统语言代码，如 pt_BR
     */
    public String getSystemLanguage() {
        return LocaleUtils.toCode(WowApplication.getSystemLocale());
    }

    /**
     * 应用内选择的语言代码；未选择时为系统语言
     */
    public String getAppLanguage() {
        String saved = prefs.getString(KEY_APP_LANGUAGE, "");
        // E.g. nothing saved on a device set to en_US gives "en_US".
        return TextUtils.isEmpty(saved) ? getSystemLanguage() : saved;
    }
}
