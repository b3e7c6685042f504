/*
 * Runs after Back is pressed: it opens the launcher by its explicit component when that is
 * installed, then finishes the activity with RESULT_OK.
 */
package org.valtelio.xtheme;

import android.app.Activity;
import android.content.Intent;

final class ExitToLauncherTask implements Runnable {
    final XThemeActivity activity;

    ExitToLauncherTask(XThemeActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Repeated Back presses post several tasks; once the first has called finish, the rest see
        // isFinishing and do nothing.
        if (!this.activity.isFinishing()) {
            if (LauncherUtils.isLauncherInstalled(this.activity)) {
                Intent intent = new Intent();
                intent.setClassName("com.baidu.launcherex",
                        "com.baidu.launcherex.app.BaiduLauncher");
                this.activity.startActivity(intent);
            }
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
        }
    }
}
