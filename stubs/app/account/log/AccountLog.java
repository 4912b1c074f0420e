// Stand-in for the account SDK's logger (app.account.log), which no registry serves and of which the project holds no source.
package app.account.log;

import android.util.Log;

public class AccountLog {
    private static volatile boolean sEnable;

    public static void enableLog(boolean enable) {
        sEnable = enable;
    }

    public static void log(String message) {
        if (sEnable) {
            Log.d("AccountSdk", message);
        }
    }
}
