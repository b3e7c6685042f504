/*
 * Tells whether the launcher package is installed by asking the package manager for its package
 * info and treating a NameNotFoundException as absence.
 */
package org.valtelio.xtheme;

import android.content.Context;
import android.content.pm.PackageManager;

public final class LauncherUtils {
    /**
     * Read from the system property xtheme.launcher.apk.url; the default resolves nowhere, as the
     * launcher's real address is not known here.
     */
    public static final String LAUNCHER_APK_URL = System.getProperty(
            "xtheme.launcher.apk.url", "http://launcher.invalid/BaiduLauncherEx.apk");

    public static boolean isLauncherInstalled(Context context) {
        try {
            // Flags 0 asks for no extra details, because only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo("com.baidu.launcherex", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
