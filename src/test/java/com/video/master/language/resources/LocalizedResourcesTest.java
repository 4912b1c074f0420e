/*
 * Tests how LocalizedResources chooses its locale from a picked locale and a system locale. A
 * picked locale stays in force through a system configuration change. With no pick (null), the
 * system's new locale is followed.
 */
package com.video.master.language.resources;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Configuration;
import android.os.LocaleList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocalizedResourcesTest {

    private static Locale localeOf(LocalizedResources resources) {
        return resources.getConfiguration().getLocales().get(0);
    }

    @Test
    public void pickedLanguageSurvivesASystemConfigurationChange() {
        LocalizedResources resources = new LocalizedResources(RuntimeEnvironment.getApplication().getResources());
        // German is picked and US is the system locale, and the picked one wins.
        resources.setAppLocale(Locale.GERMAN, Locale.US);
        assertEquals(Locale.GERMAN, localeOf(resources));

        // A copy of the current configuration with only its locale changed, which is what a system
        // language change passes in.
        Configuration system = new Configuration(resources.getConfiguration());
        system.setLocales(new LocaleList(Locale.FRENCH));
        resources.updateConfiguration(system);

        assertEquals(Locale.GERMAN, localeOf(resources));
    }

    @Test
    public void withoutAPickTheSystemLocaleIsFollowed() {
        LocalizedResources resources = new LocalizedResources(RuntimeEnvironment.getApplication().getResources());
        // A null pick leaves the system's Italian in force.
        resources.setAppLocale(null, Locale.ITALIAN);
        assertEquals(Locale.ITALIAN, localeOf(resources));

        Configuration system = new Configuration(resources.getConfiguration());
        system.setLocales(new LocaleList(Locale.FRENCH));
        resources.updateConfiguration(system);

        // The system's new French replaces Italian because nothing was picked.
        assertEquals(Locale.FRENCH, localeOf(resources));
    }
}
