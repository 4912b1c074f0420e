// Stand-in for the maker's base library (lib.base), which is not served by any registry.
package lib.base.util.thread;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public class TaskRunner {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
