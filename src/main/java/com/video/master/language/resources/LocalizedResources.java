package com.video.master.language.resources;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.ResourcesImpl;
import android.os.Build;
import android.os.LocaleList;
import android.view.DisplayAdjustments;

import java.util.Locale;

/**
 * The application's Resources: the system's, except that a language picked in the app replaces
 * the system locale. Without a pick it follows the system.
 */
public class LocalizedResources extends Resources {

    private Locale appLocale;

    public LocalizedResources(Resources base) {
        // The framework's own class loader, as on a device: drawables named by class (a progress
        // bar's) load through it.
        super(Resources.class.getClassLoader());
        setImpl(new ResourcesImpl(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration(), new DisplayAdjustments()));
    }

    /**
     * @param locale the app's language, or null to follow the system again
     */
    public void setAppLocale(Locale locale, Locale systemLocale) {
        this.appLocale = locale;
        Configuration config = new Configuration(getConfiguration());
        applyLocale(config, locale != null ? locale : systemLocale);
        super.updateConfiguration(config, getDisplayMetrics());
    }

    /**
     * A system configuration change: taken as is, except for the app's own language.
     */
    public void updateConfiguration(Configuration newConfig) {
        Configuration config = new Configuration(newConfig);
        if (appLocale != null) {
            applyLocale(config, appLocale);
        }
        super.updateConfiguration(config, getDisplayMetrics());
    }

    private static void applyLocale(Configuration config, Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(new LocaleList(locale));
        } else {
            config.locale = locale;
        }
    }
}
