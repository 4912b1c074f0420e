/*
 * Debug-only logger that prefixes each message with the thread name and the caller's file, method
 * and line. Every entry point returns immediately unless setDebugEnabled(true) was called.
 * logError and logErrorWithTag write to Log.e, while logDebug and logInfo only build the formatted
 * text and discard it. The caller details are kept in static fields written by recordCaller and
 * then read by formatMessage, so each logging call must record the caller before it formats the
 * message.
 */
package app.util;

import android.util.Log;

import com.base.http.HttpLog;

public class FirebaseLogger {
    static String tag = "FirebaseSdk";
    static boolean debugEnabled;
    static String callerFile;
    static String callerMethod;
    static int callerLine;

    private static String formatMessage(String message) {
        return Thread.currentThread().getName()+"[" + callerFile + ":" + callerMethod + ":" + callerLine + "]" + message;
    }

    public static void logDebug(String message) {
        if (!debugEnabled) {
            return;
        }


        final StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();

        recordCaller(stackTraceElements);

        // 只格式化，不输出
        String msg = formatMessage(message);
    }

    public static void logError(String message) {
        if (!debugEnabled) {
            return;
        }

        final StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        recordCaller(stackTraceElements);

        String msg = formatMessage(message);

        Log.e(tag, msg);
    }

    public static void logErrorWithTag(String tagStr, String message) {
        if (!debugEnabled) {
            return;
        }

        final StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        recordCaller(stackTraceElements);

        String msg = formatMessage(message);

        Log.e(tagStr, msg);
    }

    /**
     * This also switches HTTP library logging on or off with the same value.
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;

        HttpLog.setDebug(enabled);
    }


    /**
     * Index 0 of the trace is the logging method where the Throwable was created, and index 1 is
     * the code that called it. This only holds when recordCaller receives a trace made directly
     * inside a public log method.
     */
    private static void recordCaller(StackTraceElement[] stackTraceElements) {
        callerFile = stackTraceElements[1].getFileName();
        callerMethod = stackTraceElements[1].getMethodName();
        callerLine = stackTraceElements[1].getLineNumber();
    }

    public static void logInfo(String message) {
        if (!debugEnabled) {
            return;
        }

        final StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();

        recordCaller(stackTraceElements);

        // 只格式化，不输出
        String msg = formatMessage(message);
    }
}
