package org.valtelio.xtheme;

import com.baidu.vslib.app.BaseApplication;

public final class ThemeApp extends BaseApplication {

	public ThemeApp() {
		super.a = XThemeActivity.class;
		// The constructor sets these inherited fields so they already hold before onCreate runs.
		super.b_2 = 300000L;
	}

	@Override
	public final String b() {
		return "Theme";
	}

	@Override
	public final void onCreate() {
		super.onCreate();
	}

}
