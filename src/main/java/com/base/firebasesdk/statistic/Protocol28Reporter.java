/*
 * Builds a protocol 28 record and uploads it through StatisticsManager. A new thread asks Firebase
 * Analytics for the app instance id, and the '||'-joined record is built and sent only if that
 * task succeeds. If the task fails, nothing is sent or logged. The alarm receiver passes the token
 * from FirebaseSdk.fetchToken as fid and an empty event name.
 */
package com.base.firebasesdk.statistic;

import android.content.Context;

import app.util.AppUtils2;
import app.util.CacheKeys;
import app.util.FirebaseLogger;

import com.base.http.util.DeviceUtils;
import com.cs.statistic.StatisticsManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Protocol28Reporter extends BaseStatistic {

    private static String currentTimeText() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static void reportProtocol28(final Context context, final String fid, final String eventName) {

        // A null context returns before any thread is started, since every field lookup below
        // needs it.
        if (context == null) {
            return;
        }

        new Thread () {
            public void run() {

                // The success listener is added without an executor, so under the Tasks API it
                // runs on the main thread rather than this worker thread. The record building and
                // upload therefore run there too.
                FirebaseAnalytics.getInstance(context)
                        .getAppInstanceId()
                        .addOnSuccessListener(new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(String id) {
                                FirebaseLogger.logInfo("Installations id -> " + id);

                                // Layout: 28, package, device id, local time, two empty fields, OS
                                // version, country, channel, version name, version code, an empty
                                // field, app instance id, GMT time zone, fid, language, eventName
                                // and the fixed 1.1.3. That is 18 values, each followed by '||',
                                // so the record ends with a separator.
                                StringBuffer params = new StringBuffer();
                                params.append(28);
                                params.append("||");
                                params.append(context.getPackageName());
                                params.append("||");
                                params.append(DeviceUtils.getDeviceId(context));
                                params.append("||");
                                params.append(currentTimeText());
                                params.append("||");
                                params.append("");
                                params.append("||");
                                params.append("");
                                params.append("||");
                                params.append(DeviceUtils.getOsVersion());
                                params.append("||");
                                params.append(DeviceUtils.getCountry(context));
                                params.append("||");
                                params.append(AppUtils2.getFirebaseChannel(context));
                                params.append("||");
                                params.append(DeviceUtils.getVersionName(context));
                                params.append("||");
                                params.append(DeviceUtils.getVersionCode(context));
                                params.append("||");
                                params.append("");
                                params.append("||");
                                params.append(id); //firebase iid
                                params.append("||");
                                params.append(CacheKeys.gmtTimezoneKey());
                                params.append("||");
                                // A null fid or eventName is appended as the text null, while the
                                // receiver's empty event name leaves an empty field between
                                // separators.
                                params.append(fid);
                                params.append("||");
                                params.append(CacheKeys.languageKey(context));
                                params.append("||");
                                params.append(eventName);
                                params.append("||");
                                params.append("1.1.3");
                                params.append("||");

                                FirebaseLogger.logInfo("28协议：" + params);

                                // Upload exceptions are logged at debug level and swallowed, so
                                // one failed upload does not throw out of the listener.
                                try {
                                    StatisticsManager.getInstance(context).upLoadStaticData(String.valueOf(params));
                                } catch (Exception e) {
                                    FirebaseLogger.logDebug(e.getClass() + ":" + e.getMessage());
                                }
                            }
                        });
            }
        }.start();
    }
}
