/*
 * Keeps a table of every app version code seen on this device and, on each start, decides from it
 * whether the user is new, upgraded or downgraded. AppCore builds it after DBManager exists and
 * calls checkVersion during start-up; checkVersion records the first-launch time, sets
 * "key_is_update_user" and, on an upgrade, writes further preference flags, updates the
 * subscription A/B test and starts a statistics upload.
 */
package com.video.master.application;

import android.content.Context;

import com.video.master.abtest2.AbTestService;
import com.video.master.greendao.entity.Version;
import com.video.master.greendao.gen.VersionDao;
import com.video.master.preference.ABTestManager;
import com.video.master.statistics.StatisticsScheduler;
import com.video.master.utils.ApkInfoUtils;
import com.video.master.utils.log.DebugLog;
import com.video.master.utils.TimeUtils;

import java.util.List;

/**
 * 检查是否需要做操作，如果用户是升级用户，做升级操作
 */
public class VersionManager {
    private Context context;
    private VersionDao versionDao;
    private ABTestManager prefs;
    private String tag = "VersionManager";

    public VersionManager(Context context, ABTestManager dataManager) {
        this.context = context.getApplicationContext();
        versionDao = DBManager.getInstance().getDaoSession().getVersionDao();
        prefs = dataManager;
    }

    /**
     * Starts from 0, so an empty or null table gives 0 and codes at or below 0 are never the
     * maximum.
     */
    private int getMaxStoredVersion() {
        List<Version> list = versionDao.loadAll();
        int maxVersion = 0;
        if (list != null) {
            for (Version version : list) {
                if (version.getVersionCode() > maxVersion) {
                    maxVersion = version.getVersionCode();
                }
            }
        }
        return maxVersion;
    }

    private void onUpgradeStats() {
        //统计
        StatisticsScheduler.startUpload();

    }

    private void onUserUpgraded() {
        boolean premiumOnce24 = prefs.getBoolean("premium_24", false);
        // "premium_24" makes the A/B update happen at most once, while the other two keys are
        // written on every upgrade.
        if (!premiumOnce24) {
            prefs.saveBooleanNow("premium_24", true);
            AbTestService.getInstance(context).updateSubscribeAb();
        }
        prefs.saveBooleanNow("premium_23", true);
        prefs.saveLongNow("KEY_ONE_KEY_THEME_LOAD_COVER_SUCCESS_TIME", 0L);
    }

    public void checkVersion() {
        int versionCode = ApkInfoUtils.getVersionCode(context);
        String versionName = ApkInfoUtils.getVersionName(context);
        int maxStoredVersion = getMaxStoredVersion();
        // 当前版本已记录过则不再插入
        List<Version> versions = versionDao.queryBuilder()
                .where(VersionDao.Properties.VersionCode.eq(versionCode))
                .list();
        // Already recorded means nothing is inserted. Example: table {10, 15} with current 10 is a
        // downgrade, so the flag is cleared; table {10, 15} with current 15 only logs.
        if (versions != null && versions.size() != 0) {
            if (maxStoredVersion > versionCode) {
                prefs.saveBooleanNow("key_is_update_user", false);
                DebugLog.w(tag, "该用户从版本:" + maxStoredVersion + "降为:" + versionCode);
            } else {
                DebugLog.w(tag, "已经记录过当前版本号，数据库不做操作");
            }
        } else {
            List<Version> list = versionDao.loadAll();
            if (maxStoredVersion == 0) {
                // 只记录应用首次安装时间，不更新以后安装时间
                prefs.saveLongNow("key_first_start_app_time", System.currentTimeMillis());
            }
            // Example: table {10, 12} with current 15 is an upgrade; an empty table with current
            // 15 is a fresh install, not an upgrade; table {10, 15} with a new current 12 is not
            // one either. In each case the current code is then inserted.
            if (versionCode > maxStoredVersion && list != null && list.size() > 0) {
                prefs.saveBooleanNow("key_is_update_user", true);
                onUserUpgraded();
                onUpgradeStats();
            } else {
                prefs.saveBooleanNow("key_is_update_user", false);
            }
            Version version = new Version(versionCode, versionName);
            versionDao.insert(version);
        }
        if (DebugLog.enabled) {
            // Shows the current time when no first-start time has been saved.
            DebugLog.w(tag, "应用首次安装时间 = " + TimeUtils.formatDateTime(prefs.getLong("key_first_start_app_time", System.currentTimeMillis())));
            DebugLog.w(tag, "是否为升级用户 = " + prefs.getBoolean("key_is_update_user", false));
        }
    }

    public int getMinStoredVersion() {
        List<Version> versions = versionDao.queryBuilder()
                .orderAsc(VersionDao.Properties.VersionCode)
                .list();
        if (versions != null && versions.size() != 0) {
            // Ascending order puts the lowest code first: table {10, 12, 15} gives 10, and an
            // empty table gives 0.
            return versions.get(0).getVersionCode();
        }
        return 0;
    }

    public List<Version> getAllVersions() {
        List<Version> list = versionDao.loadAll();
        DebugLog.w(tag, "安装过的应用版本数据：");
        for (Version version : list) {
            DebugLog.w(tag, "id = " + version.getId() + ", versionCode = " + version.getVersionCode() + ", versionName = " + version.getVersionName());
        }
        return list;
    }
}
