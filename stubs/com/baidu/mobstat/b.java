package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the statistics service's SDK, which can't be had here: it sends nothing and only
 * logs what it is given.
 */
public final class b {
	private static final String tag = "mobstat";

	/** Sets the channel that later events are reported under. */
	public static void a(String channel) {
		Log.i(tag, "channel " + channel);
	}

	/** Reports an event with its label. */
	public static void a(Context context, String event, String label) {
		Log.i(tag, "event " + event + " " + label);
	}
}
