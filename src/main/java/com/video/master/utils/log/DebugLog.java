package com.video.master.utils.log;

import android.util.Log;

import java.util.Arrays;

/**
 * Debug打印辅助类。
 * 
 * 将日志打印以抽象的形式来写，以实现统一管理。
 */
public class DebugLog {
	/**
	 * Master switch, false by default as a static boolean. FileLogger also checks it before
	 * queuing any write.
	 */
	public static boolean enabled;

	/**
	 * Resolves the simple class name of the object; produces no output.
	 * 
	 * @param object
	 *            the object to inspect
	 * @param tag
	 *            the tag
	 */
	public static void logClass(Object object, String tag) {
		if (!enabled) {
			return;
		}
		if (object == null) {
			return;
		}
		object.getClass().getSimpleName();
	}

	/**
	 * Debug-level entry point; produces no output.
	 * 
	 * @param tag
	 *            the class tag or just the class name
	 * @param message
	 *            the message
	 */
	public static void debug(final String tag, final String message) {
		if (!enabled) {
			return;
		}
	}

	/**
	 * Debug-level entry point with a throwable; produces no output.
	 *
	 * @param tag
	 *            the class tag or just the class name
	 * @param message
	 *            the message
	 * @param t
	 *            the throwable
	 */
	public static void debugThrowable(final String tag, final String message,
			final Throwable t) {
		if (!enabled) {
			return;
		}
	}

	/**
	 * Debug-level entry point for objects; produces no output.
	 * 
	 * @param tag
	 *            the class tag or just the class name
	 * @param objects
	 *            the objects
	 */
	public static void debugObjects(final String tag,
			final Object... objects) {
		if (!enabled) {
			return;
		}
		Arrays.toString(objects);
	}

	/**
	 * Logs the message as a error message with the defined tag.
	 * 
	 * @param tag
	 *            the class tag or just the class name
	 * @param message
	 *            the message to log
	 */
	public static void error(final String tag, final String message) {
		if (!enabled) {
			return;
		}
		Log.e(tag, message);
	}

	/**
	 * Logs the throwable as an error message with the defined tag.
	 * 
	 * @param tag
	 *            the class tag or just the class name
	 * @param message
	 *            the message to log
	 * @param t
	 *            the throwable to log
	 */
	public static void errorThrowable(final String tag, final String message, final Throwable t) {
		if (!enabled) {
			return;
		}
		Log.e(tag, message, t);
	}

	/**
	 * Logs all objects as a error message with the defined tag.
	 * 
	 * @param tag
	 *            the class tag or just the class name
	 * @param objects
	 *            the objects to log
	 */
	public static void errorObjects(final String tag, final Object... objects) {
		if (!enabled) {
			return;
		}
		// Arrays.toString prints each element's toString inside brackets, and prints "null" for a
		// null array.
		final String result = Arrays.toString(objects);
		Log.e(tag, result);
	}
	
	/**
	 * Passes the current executing location, including file, line number and method, to {@link #debug}.
	 */
	public static void logCallerLocation() {
		if (!enabled) {
			return;
		}
		// Index 0 is this method's own frame, so index 1 is the method that called
		// logCallerLocation. Moving this code into a helper would shift the index.
		final StackTraceElement caller = new Exception().getStackTrace()[1];
		String fileName = caller.getFileName();
		// getFileName can be null when the class carries no source info. Using "" keeps the
		// "method (:line)" shape.
		if (fileName == null) {
			fileName = "";
		}
		final String location = 
				caller.getMethodName() + " (" + fileName + ":" + caller.getLineNumber() + ")";
		debug(DebugLog.class.getSimpleName(), location);
	}

	/**
	 * Passes the caller position to {@link #debug}.
	 * 
	 * @param tag
	 *            the class tag or just the class name
	 */
	public static void logCaller(final String tag) {
		if (!enabled) {
			return;
		}
		// Index 1 is the caller of logCaller, as in logCallerLocation.
		final StackTraceElement caller = new Exception().getStackTrace()[1];
		String fileName = caller.getFileName();
		if (fileName == null) {
			fileName = "";
		}
		final String location = caller.getMethodName() + " ("
				+ fileName + ":" + caller.getLineNumber() + ")";
		debug(tag, location);
	}

	/**
	 * Passes the message to {@link #debug} with the caller position prepended.
	 * 
	 * @param tag
	 *            the class tag or just the class name
	 * @param message
	 *            the message
	 */
	public static void logCallerMessage(final String tag,
			final String message) {
		if (!enabled) {
			return;
		}
		// Index 1 is the caller of logCallerMessage, so the location printed before the message is
		// the call site.
		final StackTraceElement caller = new Exception().getStackTrace()[1];
		String fileName = caller.getFileName();
		if (fileName == null) {
			fileName = "";
		}
		final String location = caller.getMethodName() + " ("
				+ fileName + ":" + caller.getLineNumber() + ")";
		debug(tag, location + ": " + message);
	}

	/**
	 * Info-level entry point; produces no output.
	 * 
	 * @param tag
	 *            the class tag or just the class name
	 * @param message
	 *            the message
	 */
	public static void info(final String tag, final String message) {
		if (!enabled) {
			return;
		}
	}

	/**
	 * Info-level entry point for objects; produces no output.
	 * 
	 * @param tag
	 *            the class tag or just the class name
	 * @param objects
	 *            the objects
	 */
	public static void infoObjects(final String tag,
			final Object... objects) {
		if (!enabled) {
			return;
		}
		Arrays.toString(objects);
	}

	/**
	 * Verbose-level entry point; produces no output.
	 * 
	 * @param tag
	 *            the class tag or just the class name
	 * @param message
	 *            the message
	 */
	public static void trace(final String tag, final String message) {
		if (!enabled) {
			return;
		}
	}

	/**
	 * Logs the message as a warning message with the defined tag.
	 * 
	 * @param tag
	 *            the class tag or just the class name
	 * @param message
	 *            the message to log
	 */
	public static void warn(final String tag, final String message) {
		if (!enabled) {
			return;
		}
		Log.w(tag, message);
	}

	/** Short form of {@link #debug}. */
	public static void d(final String tag, final String message) {
		debug(tag, message);
	}

	/** Short form of {@link #error}. */
	public static void e(final String tag, final String message) {
		error(tag, message);
	}

	/** Short form of {@link #warn}. */
	public static void w(final String tag, final String message) {
		warn(tag, message);
	}
}
