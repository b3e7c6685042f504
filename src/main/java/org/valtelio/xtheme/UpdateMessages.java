/*
 * Supplies the update library's network-error, I/O-error and download-start texts from string
 * resources, through one shared instance held in a soft reference.
 */
package org.valtelio.xtheme;

import android.content.Context;

import java.lang.ref.SoftReference;

import org.valtelio.xtheme.x00001.R;

public final class UpdateMessages implements com.baidu.vslib.update.UpdateInfoProvider {
    /**
     * The soft reference lets the instance be collected under memory pressure; getInstance then
     * builds a new one.
     */
    private static SoftReference instanceRef = null;

    private final Context appContext;

    private UpdateMessages(Context context) {
        appContext = context;
    }

    /**
     * While an instance is cached, the context passed here is ignored and the first caller's
     * context stays in use.
     */
    public static UpdateMessages getInstance(Context context) {
        UpdateMessages msg = instanceRef == null ? null
                : (UpdateMessages) instanceRef.get();
        if (msg == null) {
            msg = new UpdateMessages(context);
            instanceRef = new SoftReference(msg);
        }
        return msg;
    }

    @Override
    public final String getNetworkErrorMessage() {
        return appContext
                .getString(R.string.settings_update_downloading_toast_error_network);
    }

    @Override
    public final String getIoErrorMessage() {
        return appContext
                .getString(R.string.settings_update_downloading_toast_error_io);
    }

    @Override
    public final String getDownloadStartMessage() {
        return appContext.getString(R.string.update_notification_start);
    }
}
