// Stand-in for the maker's statistics SDK (com.cs.statistic), which is not served by any registry.
// It keeps every record it is given, in order, in memory; it sends nothing anywhere.
package com.cs.statistic;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.cs.statistic.beans.OptionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StatisticsManager {

    /** One record as the app handed it over. basicInfo marks a protocol-19 record. */
    public static class Record {
        public final int logId;
        public final int funId;
        public final String data;
        public final OptionBean[] options;

        Record(int logId, int funId, String data, OptionBean[] options) {
            this.logId = logId;
            this.funId = funId;
            this.data = data;
            this.options = options == null ? new OptionBean[0] : options;
        }
    }

    /** The log id under which basic-info (protocol 19) records are kept. */
    public static final int BASIC_INFO_LOG_ID = 19;

    private static final String PREFS = "cs_statistic_sdk";
    private static volatile StatisticsManager sInstance;
    private static String sProductId;
    private static String sChannel;
    private static String sAuthority;

    private final Context mContext;
    private final List<Record> mRecords = Collections.synchronizedList(new ArrayList<Record>());
    private boolean mLog;
    private boolean mJobScheduler;
    private volatile boolean mStop;

    private StatisticsManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static StatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StatisticsManager.class) {
                if (sInstance == null) {
                    sInstance = new StatisticsManager(context);
                }
            }
        }
        return sInstance;
    }

    public static void initBasicInfo(String productId, String channel, String providerAuthority) {
        sProductId = productId;
        sChannel = channel;
        sAuthority = providerAuthority;
    }

    public static void enableApplicationStateStatistic(Application application) {
    }

    /** A random id made on first use and kept in the app's preferences. */
    public static String getUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("user_id", id).apply();
        }
        return id;
    }

    public void enableLog(boolean enable) {
        mLog = enable;
    }

    public void setJobSchedulerEnable(boolean enable) {
        mJobScheduler = enable;
    }

    /** Once stopped (the user withdrew consent), records are no longer kept. */
    public void setStop(boolean stop) {
        mStop = stop;
    }

    public boolean isStop() {
        return mStop;
    }

    public void upLoadStaticData(String data) {
        keep(0, 0, data, null, null);
    }

    public void upLoadStaticData(int logId, int funId, String data) {
        keep(logId, funId, data, null, null);
    }

    public void uploadStaticData(int logId, int funId, String data, OnInsertDBListener listener) {
        keep(logId, funId, data, listener, null);
    }

    public void uploadStaticDataForOptions(int logId, int funId, String data, OnInsertDBListener listener,
                                           OptionBean... options) {
        keep(logId, funId, data, listener, options);
    }

    /** The basic-info record: the fields joined with "||" in the order given. */
    public void upLoadBasicInfoStaticData(String pkgName, String versionName, boolean isPay, boolean isNew,
                                          String abTestGroup, boolean newUser, int versionCode, String channel,
                                          String extra) {
        String data = pkgName + "||" + versionName + "||" + isPay + "||" + isNew + "||" + abTestGroup
                + "||" + newUser + "||" + versionCode + "||" + channel + "||" + extra;
        keep(BASIC_INFO_LOG_ID, 0, data, null, null);
    }

    private void keep(int logId, int funId, String data, OnInsertDBListener listener, OptionBean[] options) {
        if (mStop) {
            return;
        }
        if (listener != null) {
            listener.onBeforeInsertToDB();
        }
        mRecords.add(new Record(logId, funId, data, options));
    }

    /** The records kept so far, oldest first. */
    public List<Record> getRecords() {
        synchronized (mRecords) {
            return new ArrayList<>(mRecords);
        }
    }
}
