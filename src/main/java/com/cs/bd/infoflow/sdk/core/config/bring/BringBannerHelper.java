package com.cs.bd.infoflow.sdk.core.config.bring;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cs.bd.infoflow.sdk.core.config.AdSettings;

import java.util.concurrent.TimeUnit;

/**
 * When the bring promotion may show (configured, and a day after it was last shown or handled),
 * and where a tap on it goes.
 */
public class BringBannerHelper {
    static final long INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(1);
    private final Context context;

    public BringBannerHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean canShow() {
        AdSettings settings = AdSettings.getInstance(context);
        if (TextUtils.isEmpty(settings.getBringMaterial()) || TextUtils.isEmpty(settings.getBringUrl())) {
            return false;
        }
        BringBannerPrefs prefs = BringBannerPrefs.getInstance(context);
        long last = Math.max(prefs.getLastShowTime(), prefs.getLastActionTime());
        return System.currentTimeMillis() - last >= INTERVAL_MILLIS;
    }

    /** The banner or row was tapped: open the promotion. */
    public void onBannerClicked() {
        BringBannerPrefs.getInstance(context).setLastActionTime(System.currentTimeMillis());
        String url = AdSettings.getInstance(context).getBringUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // Nothing on the device opens the link.
        }
    }

    /** The dialog's picture was tapped. */
    public void onBringClicked() {
        onBannerClicked();
    }
}
