/*
 * Appends timestamped lines to log files under the app's external cache directory, on one
 * background thread so that callers never block on file I/O. log checks DebugLog.enabled, then
 * queues a LogWriteTask on a single-thread executor. Tasks therefore run one at a time in
 * submission order, which lets them share one Time object without locking. Each task writes to the
 * path formed by appending the suffix as text to the log directory's path.
 */
package com.video.master.utils.log;

import android.os.Environment;
import android.text.format.Time;

import com.video.master.application.WowApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLogger {
  private static FileLogger instance = new FileLogger();
  /**
   * Exactly one worker thread, so tasks never overlap and lines land in the order log was called.
   */
  private final ExecutorService executor;
  /**
   * Shared by every task, which is sound only because the executor runs a single thread.
   */
  private final Time time;

  private FileLogger() {
    executor = Executors.newFixedThreadPool(1);
    time = new Time();
  }

  private static FileLogger getInstance() {
    if (instance == null) {
      instance = new FileLogger();
    }
    return instance;
  }

  private static boolean isLoggingEnabled() {
    return DebugLog.enabled;
  }

  /**
   * label becomes the line text and fileSuffix is appended to the file path. Returns at once when
   * logging is off, so no task is queued.
   */
  public static void log(String label, String fileSuffix) {
    if (!isLoggingEnabled()) {
      return;
    }
    FileLogger logger = getInstance();
    logger.writeAsync(label, fileSuffix);
  }

  private void writeAsync(String label, String fileSuffix) {
    executor.execute(new LogWriteTask(label, fileSuffix));
  }

  private class LogWriteTask implements Runnable {
    private final String message;
    private final String suffix;

    public LogWriteTask(String message, String fileSuffix) {
      this.message = message;
      this.suffix = fileSuffix;
    }

    @Override
    public void run() {
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
      // The time is read when the task runs, not when log was called, so a queued line carries the
      // time it was written.
      time.setToNow();
      String str = time.format2445() + " : " + message + "\n";
      // When external storage is not mounted, the line is dropped.
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        File file = new File(WowApplication.getApplication().getExternalCacheDir(), "log");
        if (!file.exists()) {
          file.mkdirs();
        }
        String filePath = file.getAbsolutePath();
        file = new File(filePath);
        if (file.exists()) {
          FileOutputStream fileOutputStream = null;
          // The suffix is joined as plain text, so "/net.txt" names a file inside the log
          // directory while "net.txt" names a sibling called lognet.txt. A missing file has length
          // 0, so the first write appends and creates the file.
          long fileSize = new File(filePath + suffix).length();
          // Over 512 KB the log is overwritten instead of appended
          if (fileSize > 1024 * 512) {
            // Truncating mode, so a 600 KB file is reduced to just this one line.
            boolean append = false;
            try {
              fileOutputStream = new FileOutputStream(filePath + suffix, append);
            } catch (FileNotFoundException e) {
              e.printStackTrace();
            }
          } else {
            boolean append = true;
            try {
              fileOutputStream = new FileOutputStream(filePath + suffix, append);
            } catch (FileNotFoundException e) {
              e.printStackTrace();
            }
          }

          // Stays null when opening the file failed, and the line is then lost.
          if (fileOutputStream != null) {
            try {
              // getBytes uses the platform's default charset.
              fileOutputStream.write(str.getBytes());
              fileOutputStream.flush();
            } catch (IOException e) {
              e.printStackTrace();
            } finally {
              try {
                fileOutputStream.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    }
  }
}
