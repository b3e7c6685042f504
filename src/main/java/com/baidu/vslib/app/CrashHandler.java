/*
 * Records an uncaught exception to a crash file, then either relaunches the app or hands the
 * exception on. uncaughtException first calls writeCrashLog, which writes the customInfo pairs and
 * stack traces under StoragePaths.logDir when external storage is mounted. It then reads
 * BaseApplication's restart settings and RestartPrefs to choose between a restart and delegation.
 * Restarts are throttled by the last restart time stored in RestartPrefs, so a crash within
 * restartIntervalMs of the last restart goes to the previous handler instead.
 */
package com.baidu.vslib.app;

import android.os.Environment;
import android.util.Log;

import com.baidu.vslib.core.RestartPrefs;
import com.baidu.vslib.core.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class CrashHandler implements Thread.UncaughtExceptionHandler {
  private final Thread.UncaughtExceptionHandler defaultHandler;
  private final DateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
  private final Map customInfo;

  public CrashHandler() {
    customInfo = new HashMap();
    // Captured at construction, before BaseApplication.onCreate installs this handler, so it holds
    // the handler that was in place earlier and delegation never loops back into this class.
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  private String writeCrashLog(Throwable throwable) {
    StringBuffer buffer = new StringBuffer();
    for (Iterator iterator = customInfo.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry e = (Map.Entry) iterator.next();
      String key = (String) e.getKey();
      String value = (String) e.getValue();
      buffer.append(key + "=" + value + "\n");
    }
    Writer out = new StringWriter();
    PrintWriter printer = new PrintWriter(out);
    throwable.printStackTrace(printer);
    for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause()) {
      cause.printStackTrace(printer);
    }
    printer.close();
    buffer.append(out.toString());

    String fileName = null;
    try {
      long timestamp = System.currentTimeMillis();
      // The name joins the formatted local time with the raw epoch milliseconds, so two crashes in
      // the same second still get distinct file names.
      fileName = "crash-" + fileNameFormat.format(new Date()) + "-" + timestamp + ".txt";
      // With no mounted external storage no file is written, but the name is still returned;
      // accessing logDir also triggers StoragePaths' static setup.
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        String dir = StoragePaths.logDir;
        File f = new File(dir);
        if (!f.exists())
          f.mkdirs();
        FileOutputStream output = new FileOutputStream(dir + fileName);
        try {
          output.write(buffer.toString().getBytes());
        } finally {
          output.close();
        }
      }
    } catch (Exception ex) {
      Log.e(BaseApplication.tag, "an error occured while writing file...", ex);
    }
    return fileName;
  }

  public final void uncaughtException(Thread crashedThread, Throwable throwable) {
    Log.e(BaseApplication.tag, "uncaught exception @ thread " + crashedThread.getId() + ", err: "
        + throwable);
    boolean shouldRestart = false;
    try {
      writeCrashLog(throwable);
    } catch (Exception e) {
      Log.w(BaseApplication.tag, "error writing crash log");
    } finally {
      BaseApplication app = BaseApplication.getInstance();
      // The restart time is saved before restarting, so a repeat crash soon after skips the
      // restart. Example: with restartIntervalMs 60000 and a restart 30000 ms ago, 30000 is not
      // greater than 60000, so the default handler runs; on a first crash the stored -1 makes the
      // gap now + 1.
      if (app.restartActivity != null) {
        RestartPrefs prefs = RestartPrefs.getInstance(app);
        long lastRestartMillis = prefs.getLastRestartMillis();
        long now = System.currentTimeMillis();
        if (now - lastRestartMillis > app.restartIntervalMs) {
          shouldRestart = true;
          prefs.setLastRestartMillis(now);
        }
      }
      if (shouldRestart) {
        BaseApplication.restartApp(app.restartActivity);
      } else {
        defaultHandler.uncaughtException(crashedThread, throwable);
      }
    }
  }
}
