/*
 * Reads a channel identifier from the first line of the app's "channel" asset and caches it for
 * the life of the process. getChannel calls readChannel once under a class lock. readChannel
 * substitutes a fixed fallback string when the asset is missing, empty or unreadable, so the
 * cached value is non-null after the first call.
 */
package com.baidu.vslib.core;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChannelReader {

	private static final String tag = Utils.simpleNameOf(ChannelReader.class);

	private static String cachedChannel = null;

	public static String getChannel(final Context context) {
		if (cachedChannel == null) {
			synchronized (ChannelReader.class) {
				if (cachedChannel == null) {
					cachedChannel = readChannel(context);
				}
			}
		}
		return cachedChannel;
	}

	private static String readChannel(final Context context) {
		String s = "8xXx8";
		InputStream inputStream = null;
		BufferedReader bufferedReader = null;
		try {
			inputStream = context.getAssets().open("channel");
			if (null != inputStream) {
				bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				// readLine returns null for an empty asset; isEmpty treats null and "" alike, and
				// both lead to the fallback.
				s = bufferedReader.readLine();
				if (Utils.isEmpty(s)) {
					s = "8xXx8";
				}
			}
		} catch (final Exception exception) {
			s = "8xXx8";
			exception.printStackTrace();
			Log.e(tag, "Error reading channel ID: " + exception.getMessage());
		} finally {
			try {
				if (null != bufferedReader) {
					bufferedReader.close();
				}
				if (null != inputStream) {
					inputStream.close();
				}
			} catch (final Exception exception2) {
				exception2.printStackTrace();
			}
		}
		return s;
	}
}
