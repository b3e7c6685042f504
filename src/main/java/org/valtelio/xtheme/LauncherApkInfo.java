/*
 * Gives the update library the launcher download's title, read from a string resource on each
 * call, and a fixed APK file name.
 */
package org.valtelio.xtheme;

import android.content.Context;

import org.valtelio.xtheme.x00001.R;

public final class LauncherApkInfo implements com.baidu.vslib.update.UpdateConfig {
    private final Context context;

    public LauncherApkInfo(Context context) {
        this.context = context;
    }

    @Override
    public final String getTitle() {
        return context.getString(R.string.baidulauncherex);
    }

    @Override
    public final String getFileName() {
        return "BaiduLauncherEx.apk";
    }
}
