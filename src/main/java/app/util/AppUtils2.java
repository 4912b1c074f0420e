/*
 * Static helpers that read app and device information from an Android Context: the channel string,
 * the current process name, the app icon resource, an integer meta-data value, and whether a file
 * exists on mounted external storage. Each method catches its own lookup failures and returns a
 * fallback value instead of throwing. The exception is getFirebaseChannel, which throws when the
 * meta-data key is absent.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import app.firebase.FirebaseSdk;

import java.io.File;
import java.util.List;

public class AppUtils2 {

    /**
     * FirebaseSdk.FirebaseChannel takes priority over the manifest. channelId starts as an empty
     * string, so when the PackageManager is null or the package is not found, the result is that
     * empty string. Only a missing meta-data entry, for which get returns null, triggers the
     * exception. Concatenating with an empty string turns non-string meta-data into text, so an
     * integer 100 yields "100".
     */
    public static String getFirebaseChannel(Context context) {
        String channel = FirebaseSdk.FirebaseChannel;
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        PackageManager pm = context.getPackageManager();
        Object channelId = "";
        if (pm != null) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null) {
                    channelId = ai.metaData.get("base_firebase_channel");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (channelId == null) {
            throw new IllegalArgumentException("application base_firebase_channel can not be empty ");
        }

        return "" + channelId;
    }

    /**
     * 获取当前进程名称
     *
     * @param context 上下文
     * @return 进程名称
     */
    public static String getProcessName(Context context) {
        // The process is found by matching this process's pid against the running-process list. An
        // empty string is returned when the list is null or has no matching pid.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
        if (appProcessList == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }

        return "";
    }

    /**
     * 获取应用图标
     *
     * @param context 上下文
     */
    public static int getAppIcon(Context context) {
        // Returns -1 when context is null or the lookup throws.
        try {
            if (context != null) {
                return context.getApplicationInfo().icon;
            }
        } catch (Throwable t) {
        }
        return -1;
    }


    public static int getMetaDataInt(Context context, String key) {
        int value = 0;
        // Returns 0 when the key is absent, the meta-data cannot be read, or any exception occurs.
        try {
            value = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(key); //读取元数据
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    //根据路径判断文件是否存在

    public static boolean isFileExisting(String path) {
        // Returns false whenever external storage is not mounted, even for a path that lies
        // elsewhere.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(path);
            if (file.exists())
                return true;
            else
                return false;
        }
        return false;
    }
}
