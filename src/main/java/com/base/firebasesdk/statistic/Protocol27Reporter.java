/*
 * Builds a protocol 27 ad event record and uploads it through StatisticsManager on a fresh thread,
 * but only while FirebaseSdk reports it is initialized. The record joins fixed codes, device and
 * app fields, the caller's action and ids, and the device's advertising id with '||'. That
 * advertising id is looked up on the same worker thread. A failed lookup yields null and a failed
 * upload is logged at debug level, so the caller never sees an error.
 */
package com.base.firebasesdk.statistic;

import android.content.Context;

import app.firebase.FirebaseSdk;
import app.util.AppUtils2;
import app.util.FirebaseLogger;

import com.base.http.util.DeviceUtils;
import com.cs.statistic.StatisticsManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Protocol27Reporter extends BaseStatistic {

    static String getAdvertisingId(Context context) {
        return fetchAdvertisingId(context);
    }

    /**
     * Every failure of the Play Services lookup, checked or unchecked, is printed and turned into
     * a null result instead of being propagated.
     */
    private static String fetchAdvertisingId(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            // getAdvertisingIdInfo blocks and must not be called on the main thread, which is why
            // reportProtocol27 calls it from its worker thread.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (adInfo != null) {
            return adInfo.getId();
        }
        return null;
    }

    /**
     * A new SimpleDateFormat is created on each call so report threads never share that
     * non-thread-safe class. It formats in the device's default time zone.
     */
    private static String currentTimeText() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static void reportProtocol27(Context context, String advId, String adsPlaceId, String adAction) {

        new Thread () {
            public void run() {
                // When the SDK is not initialized, the thread ends without sending or logging
                // anything, so the event is dropped.
                if (FirebaseSdk.initialized) {
                    // The field order is the record layout: 27, 0, device id, user id, country,
                    // channel, version code, package, time, adAction, advId, empty unit id,
                    // adsPlaceId, 1, 2, looked-up advertising id, 4. Each field is followed by
                    // '||', so the record also ends with a separator.
                    StringBuffer params = new StringBuffer();
                    params.append(27);
                    params.append("||");
                    params.append(0);

                    String unitId = "";
                    params.append("||");
                    params.append(DeviceUtils.getDeviceId(context));
                    params.append("||");
                    params.append(StatisticsManager.getUserId(context));
                    params.append("||");
                    params.append(DeviceUtils.getCountry(context));
                    params.append("||");
                    params.append(AppUtils2.getFirebaseChannel(context));
                    params.append("||");
                    params.append(DeviceUtils.getVersionCode(context));
                    params.append("||");
                    params.append(context.getPackageName());
                    params.append("||");
                    params.append(currentTimeText());
                    params.append("||");
                    params.append(adAction);
                    params.append("||");
                    params.append(advId);
                    params.append("||");
                    params.append(unitId);
                    params.append("||");
                    params.append(adsPlaceId);
                    params.append("||");
                    params.append(1);
                    params.append("||");
                    params.append(2);
                    params.append("||");
                    // A null advertising id is appended by StringBuffer as the text null rather
                    // than as an empty field.
                    params.append(getAdvertisingId(context.getApplicationContext()));
                    params.append("||");
                    params.append(4);
                    params.append("||");

                    FirebaseLogger.logInfo("27协议：" + params);

                    try {
                        // Upload exceptions are logged at debug level and swallowed, so a failed
                        // upload only ends this thread.
                        StatisticsManager.getInstance(context).upLoadStaticData(String.valueOf(params));
                    } catch (Exception e) {
                        FirebaseLogger.logDebug(e.getClass() + ":" + e.getMessage());
                    }
                }
            }
        }.start();
    }
}
