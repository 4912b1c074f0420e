package com.video.master.utils.clientinfo;

import android.content.Context;
import android.provider.Settings;

import com.cs.statistic.StatisticsManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.video.master.utils.TimeUtils;

public class DeviceIds {
  /**
   * Delegates to the statistics SDK's StatisticsManager.
   */
  public static String getUserId(Context context) {
    return StatisticsManager.getUserId(context);
  }

  /**
   * Returns null for a null context. Otherwise returns the ANDROID_ID secure setting.
   */
  public static String getAndroidId(Context context) {
    if (context != null) {
      return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    return null;
  }

  /**
   * The Google advertising id, from a blocking Play Services call that must run off the main
   * thread. Null when it can't be had.
   */
  public static String getAdvertisingId(Context context) {
    try {
      AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
      return adInfo != null ? adInfo.getId() : null;
    } catch (Throwable e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Get the app's version code.
   */
  public static int getVersionCode(Context context) {
    return TimeUtils.getVersionCode(context);
  }
}
