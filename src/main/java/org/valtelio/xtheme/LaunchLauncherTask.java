/*
 * Opens the launcher activity by explicit component and finishes the theme activity, unless it is
 * already finishing; it is posted only when launcherInstalled was true.
 */
package org.valtelio.xtheme;

import android.content.Intent;

final class LaunchLauncherTask implements Runnable {
    final XThemeActivity activity;

    LaunchLauncherTask(XThemeActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if (!activity.isFinishing()) {
            Intent intent = new Intent();
            intent.setClassName("com.baidu.launcherex",
                    "com.baidu.launcherex.app.BaiduLauncher");
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
