/*
 * Small static helpers for type checks, string emptiness, human-readable sizes and posting work to
 * the main thread's looper.
 */
package com.baidu.vslib.core;

import android.os.Handler;
import android.os.Looper;

public class Utils {
	private static final String tag = Utils.simpleNameOf(Utils.class);

	public static Object safeCast(Object obj, Class clazz) {
		if (obj == null) {
			return null;
		}
		if (clazz.isInstance(obj)) {
			return obj;
		}
		return null;
	}

	public static String formatSize(double size) {
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int idx = 0;
		// Divides by 1024 until the value is below 1024 or the last unit is reached; 1536 gives
		// "1.50KB", and values past the TB range stay in TB. String.format uses the default
		// locale, so the decimal separator can vary.
		while (size >= 1024 && idx < units.length - 1) {
			size /= 1024;
			idx++;
		}
		return String.format("%.2f%s", size, units[idx]);
	}

	public static String simpleNameOf(Class<?> clazz) {
		return clazz.getSimpleName();
	}

	public static void postToMain(Runnable run) {
		// A new Handler bound to the main looper is created on each call, so this can be called
		// from any thread.
		new Handler(Looper.getMainLooper()).postDelayed(run, 1);
	}

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	public static boolean isEmpty(String str) {
		return !isNotEmpty(str);
	}

	/*
	 * postToMain but with a forced delay of 1000 ms
	 */
	public static void postToMainDelayed(Runnable run) {
		new Handler(Looper.getMainLooper()).postDelayed(run, 1000);
	}

}
