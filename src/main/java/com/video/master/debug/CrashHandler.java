/*
 * Installs itself as the process-wide default uncaught exception handler through a lazily created
 * singleton, and keeps whatever handler was installed before it. When a thread dies,
 * uncaughtException first writes a log file through writeLog and then passes the same thread and
 * throwable to the kept handler. init must run before any crash is logged, because writeLog builds
 * the directory from logDir.
 */
package com.video.master.debug;

import android.content.Context;

import com.video.master.utils.TimeUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 未捕获异常处理：把崩溃堆栈写入日志目录中的一个文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created only inside the synchronized getInstance, so threads that call it at the same time
     * share one object.
     */
    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private String logDir;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context, String logDir) {
        this.context = context;
        this.logDir = logDir;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this handler as its own previous handler,
        // and uncaughtException would then call itself again and again.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The log is written first because the handler passed to next may end the process.
        writeLog(thread, throwable);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * @return the file written, or null when it could not be written
     */
    File writeLog(Thread thread, Throwable throwable) {
        File dir = new File(logDir);
        // A directory that can't be created gives null without throwing, so uncaughtException
        // still reaches defaultHandler.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        long now = TimeUtils.getTimeMillis();
        // Named by the millisecond time, as crash_<millis>.log; two crashes in the same
        // millisecond share one name, and FileWriter truncates, so the later log replaces the
        // earlier one.
        File file = new File(dir, "crash_" + now + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println(TimeUtils.formatDateTime(now) + " " + (context != null ? context.getPackageName() : "")
                    + " thread " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            return null;
        }
        return file;
    }
}
