// Stand-in for the maker's network-probe library (net.probe.upload), which is not served by any registry.
package net.probe.upload;

import android.util.Log;

/** Debug log lines, tagged with the calling class. */
public class CallerLogger {
    public static void log(String message) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String caller = trace.length > 1 ? trace[1].getClassName() : "probe";
        Log.d("Probe", caller + ": " + message);
    }
}
