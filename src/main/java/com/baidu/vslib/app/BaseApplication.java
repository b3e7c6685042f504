package com.baidu.vslib.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.baidu.mobstat.b;
import com.baidu.vslib.core.ChannelReader;
import com.baidu.vslib.core.Utils;

import java.lang.ref.WeakReference;

public class BaseApplication extends Application {
	static final String tag = Utils
			.simpleNameOf(BaseApplication.class);
	private static WeakReference instance = null;
	public Class restartActivity = null;
	public long restartIntervalMs = 0L;

	/**
	 * Registered at construction so static code such as StoragePaths and CrashHandler can reach
	 * the application without a Context.
	 */
	public BaseApplication() {
		instance = new WeakReference(this);
	}

	/**
	 * Returns the weakly referenced application instance. This may return null if the weak reference
	 * has already been garbage collected.
	 */
	public static BaseApplication getInstance() {
		return instance != null ? (BaseApplication) instance.get() : null;
	}

	/**
	 * Call this method to restart the app with the given activity to be
	 * launched.
	 */
	public static void restartApp(final Class appCls) {
		Log.e(tag, "about to restart the app with: " + appCls.getName());
		final BaseApplication app = BaseApplication.getInstance();
		final Intent intent = new Intent(app.getApplicationContext(),
				appCls);
		final PendingIntent pintent = PendingIntent.getActivity(
				app.getBaseContext(), 0, intent, 0);
		final AlarmManager alarm = (AlarmManager) app
				.getSystemService(ALARM_SERVICE);
		// The alarm fires 100 ms from now and relaunches appCls in a new process after
		// System.exit(2) ends this one.
		alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pintent);
		System.exit(2);
	}

	/**
	 * Subclasses override this to name their folder under Baidu/; null or empty uses the package
	 * name.
	 */
	public String getAppDirName() {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed before the channel read, so exceptions thrown by it reach CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		b.a(ChannelReader.getChannel(getBaseContext()));
	}
}
