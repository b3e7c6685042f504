/*
 * A serializable bundle of what the download dialog and its notification need. It holds the title
 * and file name from UpdateConfig, three messages from UpdateInfoProvider, and fixed layout, view
 * and drawable ids from this app's R.
 */
package unnamed;

import com.baidu.vslib.update.UpdateConfig;
import com.baidu.vslib.update.UpdateInfoProvider;

import java.io.Serializable;

import org.valtelio.xtheme.x00001.R;

/**
 * Carried in the update intents: the texts and file name from the caller, and the resources of
 * the download dialog and its notification.
 */
public final class UpdateInfo implements Serializable {
	public final String fileName;
	public final String notificationTitle;
	public final String tickerText;
	public final String networkErrorMessage;
	public final String ioErrorMessage;
	/**
	 * The ids are final instance fields, not static ones, so they are serialized with the object
	 * and reach whoever reads it from the intent.
	 */
	public final int dialogLayoutId = R.layout.update_dialog;
	public final int progressBarId = R.id.update_progress;
	public final int percentViewId = R.id.update_percent;
	public final int sizeViewId = R.id.update_size;
	public final int hideButtonId = R.id.update_hide;
	public final int stopButtonId = R.id.update_stop;
	public final int notificationLayoutId = R.layout.update_notification;
	public final int notificationIconId = R.drawable.icon;
	public final int notificationIconViewId = R.id.notification_icon;
	public final int notificationTitleViewId = R.id.notification_title;
	public final int notificationPercentViewId = R.id.notification_percent;
	public final int notificationProgressBarId = R.id.notification_progress;

	/**
	 * Each getter is called once, here, so later changes in the config or provider are not seen.
	 */
	public UpdateInfo(UpdateConfig config, UpdateInfoProvider provider) {
		fileName = config.getFileName();
		notificationTitle = config.getTitle();
		tickerText = provider.getDownloadStartMessage();
		networkErrorMessage = provider.getNetworkErrorMessage();
		ioErrorMessage = provider.getIoErrorMessage();
	}
}
