/*
 * Handles the download button by branching on the activity's launcherInstalled flag, which
 * XThemeActivity.onResume refreshes. Without the launcher, it checks external storage and then
 * hands LauncherApkInfo and UpdateMessages to the update launcher to fetch the APK. With the
 * launcher, it broadcasts a theme-change request naming this package and posts LaunchLauncherTask.
 */
package org.valtelio.xtheme;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import org.valtelio.xtheme.x00001.R;

final class DownloadClickListener implements View.OnClickListener {
    /**
     * Supplies the launcherInstalled flag and serves as the context for toasts, resources and the
     * download.
     */
    final XThemeActivity activity;

    DownloadClickListener(XThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!this.activity.launcherInstalled) {
            // Launcher is missing: download it to external storage
            String sdStatus = Environment.getExternalStorageState();

            // Any state other than MEDIA_MOUNTED, such as shared or removed, only shows the
            // sdnotice toast and starts nothing.
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(
                        this.activity,
                        this.activity.getResources().getString(
                                R.string.sdnotice), Toast.LENGTH_LONG).show();
            } else {
                (new com.baidu.vslib.update.UpdateLauncher(this.activity, new LauncherApkInfo(
                        this.activity), UpdateMessages
                        .getInstance(this.activity))).launch(LauncherUtils.LAUNCHER_APK_URL);
                com.baidu.mobstat.b.a(this.activity,
                        "2", this.activity.getString(R.string.app_name)
                                + ":" + this.activity.getPackageName());
            }

        } else {
            // An exception from the broadcast, toast or posting is printed and swallowed, and the
            // steps after it are skipped.
            try {
                // Ask the launcher to switch to this theme, then open the launcher
                Intent intent = new Intent(
                        "com.baidu.launcherex.changetheme");
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Bundle bundle = new Bundle();
                bundle.putString("theme_package_name", activity.getPackageName());
                intent.putExtras(bundle);
                activity.sendBroadcast(intent);
                Toast.makeText(
                        activity,
                        activity.getString(R.string.seting)
                                + activity.getString(R.string.app_name),
                        Toast.LENGTH_LONG).show();
                // The task runs later on the main thread and does nothing if the activity is
                // already finishing by then.
                com.baidu.vslib.core.Utils.postToMainDelayed(new LaunchLauncherTask(activity));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
