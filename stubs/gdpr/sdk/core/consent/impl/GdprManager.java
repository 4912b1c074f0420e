// Stand-in for the maker's GDPR consent SDK (a consent server that is not had): consent is kept on the device, and a request to the server fails as with no network (code -12).
package gdpr.sdk.core.consent.impl;

import android.content.Context;
import android.content.SharedPreferences;

import gdpr.sdk.core.consent.api.GdprListeners;
import gdpr.sdk.core.consent.api.GdprParams;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class GdprManager {
    /** No network: what a failed request to the consent server reports. */
    public static final int CODE_NETWORK_ERROR = -12;

    private static final Set<String> EU_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "IS", "LI",
            "NO"));
    private static final GdprManager instance = new GdprManager();

    private SharedPreferences prefs;
    private GdprParams params = new GdprParams();
    private boolean agreed;
    private boolean shown;

    public static GdprManager getInstance() {
        return instance;
    }

    public void setup(Context context, GdprParams params) {
        this.params = params;
        prefs = context.getSharedPreferences("gdpr_consent", Context.MODE_PRIVATE);
        agreed = prefs.getBoolean("agree", false);
        shown = prefs.getBoolean("shown", false);
    }

    private void save() {
        if (prefs != null) {
            prefs.edit().putBoolean("agree", agreed).putBoolean("shown", shown).apply();
        }
    }

    public void markShown() {
        shown = true;
        save();
    }

    /** 1 when the consent page must be shown, else 0. */
    public int getNeedShow() {
        return isLocalEUCountry() && !agreed ? 1 : 0;
    }

    public void checkNeedShow(GdprListeners.NeedShowCallback callback) {
        if (callback != null) {
            callback.onNeedShow(getNeedShow() == 1);
        }
    }

    public boolean isOldUser() {
        return params.isOldUser();
    }

    public boolean isLocalEUCountry() {
        return EU_COUNTRIES.contains(Locale.getDefault().getCountry().toUpperCase(Locale.US));
    }

    public boolean isUserAgree() {
        return agreed;
    }

    public void userAgree() {
        agreed = true;
        save();
    }

    public void requestDisagree(GdprListeners.DeleteResultListener listener) {
        agreed = false;
        save();
        if (listener != null) {
            listener.onResult(CODE_NETWORK_ERROR, false);
        }
    }

    public void requestDeleteData(GdprListeners.DeleteResultListener listener) {
        if (listener != null) {
            listener.onResult(CODE_NETWORK_ERROR, false);
        }
    }
}
