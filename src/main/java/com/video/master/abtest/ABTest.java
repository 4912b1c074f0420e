/*
 * Assigns the app's A/B test user group and holds the active test plan. After initSingleton
 * creates the single instance, init reads the test plan and the sampling and test windows from
 * ABTestManager, seeding them on first run. checkSamplingUser then keeps the saved user or, inside
 * the sampling window, draws one at random, weighted by TestUserModel annotations on TestUser
 * fields; otherwise it falls back to the default user. checkUserExpired later reverts a
 * non-default user once the test window has passed, and the remaining getters answer plan and user
 * queries.
 */
package com.video.master.abtest;

import android.content.Context;
import android.text.TextUtils;

import com.video.master.application.AppCore;
import com.video.master.preference.ABTestManager;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;
import com.video.master.utils.log.FileLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ABTest {
    private static final String TAG = "ABTestUser";
    private static ABTest sInstance;
    private String mSamplingEndTime;
    private String mSamplingStartTime;
    private String mTestEndTime;
    private String mTestPlan = "";
    private String mTestStartTime;
    private String mUser = "";
    private Context mContext;
    private boolean mIsUpGradeUser = false;
    /**
     * Set only after initLocal completes; it is volatile so that a thread calling checkUserExpired
     * sees the update.
     */
    private volatile boolean mInit = false;

    private ABTest(Context context) {
        mContext = context;
    }

    private void checkSamplingUser(String user, ABTestManager manager) {
        boolean isValidDate = isValidDate(this.mSamplingStartTime, this.mSamplingEndTime);
        // A new user is drawn only when none was saved and the current time is inside the sampling
        // window; a saved user is kept as is.
        if (TextUtils.isEmpty(user) && isValidDate) {
            DebugLog.debug(TAG, "开始生成用户类型");
            user = genUser();
            saveUser(user, manager);
        }
        // Covers an empty saved user outside the window as well as any user that is still empty;
        // the default user is persisted so later launches reuse it.
        if (TextUtils.isEmpty(user)) {
            DebugLog.debug(TAG, "用户类型置为默认类型Z用户");
            user = getDefaultUser();
            saveUser(user, manager);
        }
        this.mUser = user;
        FileLogger.log("用户类型: " + this.mUser, "ab_test.txt");
        DebugLog.debug(TAG, "ABTest用戶类型: " + user);
        DebugLog.debug(TAG, "ABTest开始时间:" + this.mSamplingStartTime + ", 结束时间:" + this.mSamplingEndTime);
        DebugLog.debug(TAG, "是否为ABTest测试时间: " + isValidDate);
    }

    private String createUserByFile() {
        File file = new File(StoragePaths.getRootDir(), "abtest.txt");
        if (file.exists()) {
            return FileUtils2.readFile(file.getPath());
        }
        return null;
    }

    private String genUser() {
        // With debug logging on, a non-empty abtest.txt in the storage root overrides the random
        // draw.
        if (DebugLog.enabled) {
            String createUserByFile = createUserByFile();
            DebugLog.error(TAG, "read file: " + createUserByFile);
            if (!TextUtils.isEmpty(createUserByFile)) {
                return createUserByFile;
            }
        }
        if (isTestCountry()) {
            try {
                List<Field> userList = getUserList();
                // Picks a uniform index into the weighted list and reads that static field's
                // value. For example, odds of 3 and 1 give four entries, so the first field wins 3
                // times in 4. An empty list makes get throw, which is caught and yields the
                // default user.
                return userList.get((int) (Math.random() * userList.size())).get(null).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getDefaultUser();
    }

    private String getDefaultUser() {
        Field[] declaredFields = TestUser.class.getDeclaredFields();
        if (declaredFields == null) {
            throw new RuntimeException("not find test user");
        }
        // Returns the value of the first annotated field marked as default; if none is found or
        // reading fails, it falls back to "z", the same literal that checkUserExpired treats as
        // the default.
        for (Field field : declaredFields) {
            if (field.isAnnotationPresent(TestUserModel.class) && field.getAnnotation(TestUserModel.class).isDefaultUser()) {
                try {
                    return field.get(null).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "z";
    }

    /**
     * Returns null until initSingleton has run.
     */
    public static ABTest getInstance() {
        return sInstance;
    }

    private List<Field> getUserList() {
        Field[] declaredFields = TestUser.class.getDeclaredFields();
        if (declaredFields != null) {
            ArrayList arrayList = new ArrayList();
            for (Field field : declaredFields) {
                if (field.isAnnotationPresent(TestUserModel.class)) {
                    TestUserModel testUserModel = field.getAnnotation(TestUserModel.class);
                    // Only test users whose upgrade flag matches isUpgradeUser, which is read from
                    // the app prefs, enter the pool.
                    if (testUserModel.isTestUser() && testUserModel.isUpGradeUser() == isUpgradeUser()) {
                        // Each field is added "odds" times to weight the random pick.
                        for (int i = 0; i < testUserModel.odds(); i++) {
                            arrayList.add(field);
                        }
                    }
                }
            }
            return arrayList;
        }
        throw new RuntimeException("not find test user");
    }

    private void initLocal(ABTestManager manager, String savedUser, boolean upgraded) {
        boolean dataBaseUpgraded = manager.getBoolean("key_data_base_upgraded", false);
        this.mIsUpGradeUser = upgraded || dataBaseUpgraded;
        // First run only: this starts plan_home, writes the sampling and test windows, and sets
        // the flag so later runs keep the stored values.
        if (!manager.getBoolean("key_ab_test_data_inited", false)) {
            DebugLog.debug(TAG, "new user, write TestData to SP");
            ABTestPlan.startPlan(this.mContext, "plan_home");
            manager.saveStringNow("key_ab_test_sampling_start_time", "2020-07-23 00:00:00");
            manager.saveStringNow("key_ab_test_sampling_end_time", "2020-08-10 23:59:59");
            manager.saveStringNow("key_ab_test_test_start_time", "2020-07-23 00:00:00");
            manager.saveStringNow("key_ab_test_test_end_time", "2020-08-10 23:59:59");
            manager.saveBooleanNow("key_ab_test_data_inited", true);
        }
        this.mTestPlan = manager.getString("key_ab_test_test_plan", "");
        DebugLog.debug(TAG, "mUser: " + this.mUser + " upGrade: " + upgraded + ", plan: " + this.mTestPlan);
        this.mSamplingStartTime = manager.getString("key_ab_test_sampling_start_time", "");
        this.mSamplingEndTime = manager.getString("key_ab_test_sampling_end_time", "");
        this.mTestStartTime = manager.getString("key_ab_test_test_start_time", "");
        this.mTestEndTime = manager.getString("key_ab_test_test_end_time", "");
        DebugLog.debug(TAG, "文件中的user:" + manager.getString("key_ab_test_user", ""));
        // Runs after the window fields are loaded, because the sampling check depends on them.
        checkSamplingUser(savedUser, manager);
    }

    public static void initSingleton(Context context) {
        sInstance = new ABTest(context);
    }

    public static boolean isValidDate(String startTime, String endTime) {
        if (!(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime))) {
            try {
                // Times are parsed as yyyy-MM-dd HH:mm:ss in GMT+8, and the current time must fall
                // strictly between start and end. An empty or unparsable bound returns false.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                Date startDate = dateFormat.parse(startTime);
                Date now = new Date();
                if (now.before(dateFormat.parse(endTime)) && now.after(startDate)) {
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return false;
    }

    private void saveUser(String user, ABTestManager manager) {
        manager.setAbTestUser(user);
    }

    public void checkUserExpired() {
        if (this.mInit) {
            // Outside the test window, any non-default user reverts to the default in memory only;
            // the saved value is left unchanged.
            if (!"z".equals(this.mUser) && !isValidDate(this.mTestStartTime, this.mTestEndTime)) {
                this.mUser = getDefaultUser();
            }
            DebugLog.debug(TAG, "用户为: " + this.mUser);
        }
    }

    public String getTestPlan() {
        return this.mTestPlan;
    }

    public String getUser() {
        return this.mUser;
    }

    public void init(ABTestManager manager, String savedUser, boolean upgraded) {
        initLocal(manager, savedUser, upgraded);
        // The flag is set last, so checkUserExpired does nothing until the fields have been
        // loaded.
        this.mInit = true;
    }

    public boolean isSampleTime() {
        return isValidDate(this.mSamplingStartTime, this.mSamplingEndTime);
    }

    /**
     * Always true, so genUser always attempts the weighted draw.
     */
    public boolean isTestCountry() {
        return true;
    }

    public boolean isTestPlan(String plan) {
        return !TextUtils.isEmpty(plan) && plan.equals(this.mTestPlan);
    }

    public boolean isTestUser(String user) {
        return !TextUtils.isEmpty(user) && user.equals(getUser());
    }

    public boolean isUpgradeUser() {
        return AppCore.getInstance().getPrefs().getBoolean("key_is_update_user", false);
    }
}
