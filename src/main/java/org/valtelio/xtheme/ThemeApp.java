/*
 * Application class that passes the base application XThemeActivity and a 300000 ms (five-minute)
 * interval through its restart fields.
 */
package org.valtelio.xtheme;

import com.baidu.vslib.app.BaseApplication;

public final class ThemeApp extends BaseApplication {

	public ThemeApp() {
		super.restartActivity = XThemeActivity.class;
		super.restartIntervalMs = 300000L;
	}

	@Override
	public final String getAppDirName() {
		return "Theme";
	}

	@Override
	public final void onCreate() {
		super.onCreate();
	}

}
