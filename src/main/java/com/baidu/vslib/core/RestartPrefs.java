/*
 * Wraps a private SharedPreferences file, named from the package plus ".pref_vslib_info", that
 * stores the time of the last crash-triggered restart. getInstance keeps one instance behind a
 * soft reference and builds a new one if memory pressure clears it. Only the application context
 * is held, so no activity is retained.
 */
package com.baidu.vslib.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class RestartPrefs implements SharedPreferences.OnSharedPreferenceChangeListener {
  private static SoftReference instance = null;
  private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  private final Context appContext;
  private final SharedPreferences prefs;

  private RestartPrefs(Context ctx) {
    appContext = ctx.getApplicationContext();
    prefs = appContext.getSharedPreferences(appContext.getPackageName() + ".pref_vslib_info",
        Context.MODE_PRIVATE);
  }

  public static synchronized RestartPrefs getInstance(Context ctx) {
    RestartPrefs obj = instance == null ? null : (RestartPrefs) instance.get();
    if (obj == null) {
      synchronized (RestartPrefs.class) {
        obj = instance == null ? null : (RestartPrefs) instance.get();
        if (obj == null) {
          obj = new RestartPrefs(ctx);
          instance = new SoftReference(obj);
        }
      }
    }
    return obj;
  }

  public final long getLastRestartMillis() {
    // Returns -1 when no restart has been recorded yet.
    return prefs.getLong("last_restart_msecs", -1);
  }

  public final void setLastRestartMillis(long ts) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong("last_restart_msecs", ts);
    // commit writes synchronously, so the value is on disk before the caller goes on to restart
    // and exit the process.
    editor.commit();
  }

  private String cachedUid = null;

  public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    if (preferences == prefs) {
      if ("app_uid".equals(key)) {
        // Drops the cached uid when "app_uid" changes in this same preferences file, so it is read
        // afresh next time.
        cachedUid = null;
      }
    }
  }
}
