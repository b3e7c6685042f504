/*
 * Computes external-storage directories and package version data once, when the class is first
 * used. The static initializer calls BaseApplication.getInstance(), so the application must
 * already be constructed. The app directory is baiduDir plus getAppDirName(), or the package name
 * when that is null or empty. For example, package "com.example" gives a logDir of externalRoot +
 * "Baidu/com.example/Log/".
 */
package com.baidu.vslib.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.baidu.vslib.app.BaseApplication;

public final class StoragePaths {

  public static final String externalRoot = Environment
      .getExternalStorageDirectory() + "/";
  public static final String baiduDir = externalRoot + "Baidu/";
  public static final String appDir;
  public static final String logDir;
  public static final String launcherDir;
  public static final String channel;
  public static final String versionName;
  public static final int versionCode;

  static {
    final BaseApplication app = BaseApplication.getInstance();
    final Context context = app.getBaseContext();
    final String consumerProvidedName = app.getAppDirName();

    appDir = baiduDir
        + (Utils.isEmpty(consumerProvidedName) ? context.getPackageName()
            : consumerProvidedName) + "/";

    logDir = appDir + "Log/";
    launcherDir = appDir + "Launcherex/";

    int version = -1;
    String vn = "1.2.3";
    String ch = "";
    try {
      final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0);
      version = packageInfo.versionCode;
      vn = packageInfo.versionName;
      ch = ChannelReader.getChannel(context);
    } catch (final PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } finally {
      versionCode = version;
      versionName = vn;
      channel = ch;
    }
  }

}
