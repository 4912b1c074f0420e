/*
 * Keeps app preferences in a PreferenceStore with a static in-memory cache in front of it, and
 * runs A/B test setup as a ScheduledTask. Each save writes through to the store and then to the
 * cache. Getters serve values from the cache; on a miss they read the store and cache the result.
 * Stopping the task, or calling initCache, reloads the A/B test user and two related keys into the
 * cache. It then initialises ABTest with that user and with whether the app version went up since
 * the last run.
 */
package com.video.master.preference;

import android.content.Context;
import android.text.TextUtils;

import com.video.master.abtest.ABTest;
import com.video.master.alarm.ScheduledTask;
import com.video.master.application.EventBusHelper;
import com.video.master.preference.event.ABTestScheduleEvent;
import com.video.master.utils.TimeUtils;
import com.video.master.utils.log.DebugLog;

import java.util.HashMap;

/**
 * Describe：AB test
 *
 */
public class ABTestManager extends ScheduledTask {
    private Context context;


    private String abTestUser = "";
    private PreferenceStore store;

    /**
     * The cache is static, so every instance shares it; a key must be read with the getter for the
     * type it was stored with, or the cast fails.
     */
    private static HashMap<String, Object> cache = new HashMap<>();

    public ABTestManager(Context context) {
        this.context = context;
        store = PreferenceStore.getDefault(context);

    }

    /**
     * Example: with 5 stored and a current version of 6, it saves 6 and returns true, and a later
     * call finds 6 and returns false. With nothing stored, latestVer equals curVer, so a first run
     * is never an upgrade. Current versions below 2 always return false.
     */
    private boolean isVersionUpgraded() {
        boolean isUpgrade = false;
        final String key = "key_statistics_old_version_code";
        int oldVer = getInt(key, 0);
        int curVer = TimeUtils.getVersionCode(context);
        if (oldVer != curVer) {
            saveIntNow(key, curVer);
        }
        if (curVer < 2) {
            return false;
        }
        int latestVer = oldVer == 0 ? curVer : oldVer;
        if (curVer > latestVer) {
            isUpgrade = true;
        }
        DebugLog.debug("ABTest", "is grade: " + isUpgrade);
        return isUpgrade;
    }

    @Override
    public void onStart() {
    }

    private void loadData() {
        abTestUser = store.getString("key_ab_test_user", "");
        DebugLog.debug("ABTest", "loadData: " +abTestUser);
        cache.put("key_ab_test_user", abTestUser);

        cache.put("key_first_start_app_time", store.getLong("key_first_start_app_time", 0));
        // A missing new-user flag counts as true.
        cache.put("key_is_new_user", store.getBoolean("key_is_new_user",true));

    }

    @Override
    public void onSchedule() {
        EventBusHelper.postEvent(new ABTestScheduleEvent());

    }



    @Override
    public void onStop() {
        // Order matters here. loadData fills abTestUser before ABTest is initialised with it.
        // isVersionUpgraded records the current version, so a second stop in the same version
        // passes false.
        loadData();


        DebugLog.debug("ABTest", "old user: " + abTestUser);
        ABTest.getInstance().init(this, abTestUser, isVersionUpgraded());
    }

    /**
     * AppCore starts the task, then loads the cache through the stop hook's work while the task
     * keeps running: the update prompt (UpdateChecker.canUpdate) asks whether it runs.
     */
    public void loadPrefs() {
        start();
    }

    /**
     * Runs the stop work directly, without starting the task.
     */
    public void initCache() {
        onStop();
    }

    public void putString(String key, String value) {
        saveString(key, value);
    }

    public void putLong(String key, long value) {
        saveLong(key, value);
    }

    public void putBoolean(String key, boolean value) {
        saveBoolean(key, value);
    }

    public void putInt(String key, int value) {
        // The put and save variants write asynchronously with apply, while the Now variants commit
        // on a worker thread. Both update the cache at once, so reads see the value before it
        // reaches disk.
        store.beginEdit();
        store.putInt(key, value);
        store.apply();

        cache.put(key, value);
    }

    public void saveBoolean(String key, Boolean value) {
        store.beginEdit();
        store.putBoolean(key, value);
        store.apply();

        cache.put(key, value);
    }

    public void saveLong(String key, Long value) {
        store.beginEdit();
        store.putLong(key, value);
        store.apply();
        cache.put(key, value);

    }

    public void saveString(String key, String value) {
        store.beginEdit();
        store.putString(key, value);
        store.apply();

        cache.put(key, value);
    }

    public void saveBooleanNow(String key, boolean value) {
        store.beginEdit();
        store.putBoolean(key, value);
        store.commitAsync();

        cache.put(key, value);
    }

    public void saveIntNow(String key, int value) {
        store.beginEdit();
        store.putInt(key, value);
        store.commitAsync();

        cache.put(key, value);
    }

    public void saveLongNow(String key, long value) {
        store.beginEdit();
        store.putLong(key, value);
        store.commitAsync();

        cache.put(key, value);
    }

    public void saveStringNow(String key, String value) {
        store.beginEdit();
        store.putString(key, value);
        store.commitAsync();

        cache.put(key, value);
    }

    public boolean containsKey(String key) {
        return store.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        boolean val = defaultVal;
        if (cache.containsKey(key)) {
            Object value = cache.get(key);
            // A cached null falls back to defaultVal.
            if (value != null) {
                return (boolean) value;
            }
        } else if (store != null) {
            val = store.getBoolean(key, defaultVal);
            cache.put(key, val);
        }
        return val;
    }

    public int getInt(final String key, final int defaultVal) {
        int val = defaultVal;
        if (cache.containsKey(key)) {
            val = (int) cache.get(key);
        } else if (store != null) {
            val = store.getInt(key, defaultVal);
            cache.put(key, val);
        }
        return val;
    }

    public long getLong(final String key, final long defVal) {
        long val = defVal;
        if (cache.containsKey(key)) {
            Object value = cache.get(key);
            if (value != null) {
                return (long) value;
            }
        } else if (store != null) {
            val = store.getLong(key, defVal);
            cache.put(key, val);
        }
        return val;
    }

    public String getString(String key, String defValue) {
        String val = defValue;
        if (cache.containsKey(key)) {
            // A cached null is returned as null, not as defValue.
            val = (String) cache.get(key);
        } else if (store != null) {
            val = store.getString(key, defValue);
            cache.put(key, val);
        }
        return val;
    }

    /**
     * The store's remove already commits the removal; commitAsync then writes whatever else is
     * pending on the shared editor.
     */
    public void remove(String key) {
        store.beginEdit();
        store.remove(key);
        store.commitAsync();

        // Dropping the cache entry makes the next get read the store again.
        cache.remove(key);
    }

    public void setAbTestUser(String abTestUser) {

        // Returns early when both values are null or both are the same non-empty value, and a null
        // user is stored as an empty string. The saved value also goes into the cache under the
        // key that loadData uses.
        if (this.abTestUser == null && abTestUser == null) return;
        if (!TextUtils.isEmpty(this.abTestUser) && this.abTestUser.equals(abTestUser)) return;

        this.abTestUser = abTestUser;
        if (abTestUser == null) {
            this.abTestUser = "";
        }
        saveStringNow("key_ab_test_user", this.abTestUser);
    }
}
