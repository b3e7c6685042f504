/*
 * Service that owns the download. onStart records the package name and UpdateInfo from its intent
 * and runs a DownloadTask when the intent carries a non-empty task string. Fields such as
 * totalSize, progress, stopRequested and the notification are shared package-wide with
 * DownloadTask and UpdateBinder. ServiceEventReceiver handles the show, hide and stop broadcasts
 * registered in onCreate. The notification built here reopens UpdateDialog in continue mode, and
 * DownloadTask stops the service when it finishes.
 */
package com.baidu.vslib.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.baidu.vslib.core.Utils;

import unnamed.ServiceEventReceiver;
import unnamed.UpdateInfo;

public class UpdateService extends Service {
	/**
	 * Action and extra keys shared by the dialog, launcher, task and receivers; each broadcast
	 * also carries the package name as an extra.
	 */
	public static final String ACTION_SHOW_NOTIFICATION = "com.baidu.vslib.update.update_service.show_notification";
	public static final String ACTION_HIDE_NOTIFICATION = "com.baidu.vslib.update.update_service.hide_notification";
	public static final String ACTION_STOP_UPDATE = "com.baidu.vslib.update.update_service.stop_update";
	public static final String ACTION_DOWNLOAD_DIALOG_VALUE = "com.baidu.vslib.update.download_dialog.value";
	public static final String ACTION_DOWNLOAD_DIALOG_MAX = "com.baidu.vslib.update.download_dialog.max";
	public static final String ACTION_DOWNLOAD_FINISH = "com.baidu.vslib.update.download_dialog.finish";
	static final String ACTION_DOWNLOAD_TOAST = "com.baidu.vslib.update.download_dialog.toast";
	public static final String INTENT_EXTRA_MAX = "com.baidu.vslib.update.intent_extra.max";
	public static final String INTENT_EXTRA_PACKAGE_NAME = "com.baidu.vslib.update.intent_extra.packageName";
	static final String INTENT_EXTRA_UPDATE_INFO = "com.baidu.vslib.update.intent_extra.update_info";
	static final String INTENT_EXTRA_CONTINUE = "com.baidu.vslib.update.intent_extra.continue";
	static final String INTENT_EXTRA_UPDATE_TASK = "com.baidu.vslib.update.intent_extra.update_task";
	public static final String INTENT_EXTRA_VALUE = "com.baidu.vslib.update.intent_extra.value";

	NotificationManager notificationManager;
	Notification notification;
	private BroadcastReceiver receiver;
	int totalSize;
	UpdateInfo updateInfo = null;
	/**
	 * Set through UpdateBinder; the download loop reads it and resets it to false when it halts.
	 */
	boolean stopRequested = false;
	private final UpdateBinder binder = new UpdateBinder(this);
	String packageName = "";
	/**
	 * The last byte count published by DownloadTask, readable through getProgress.
	 */
	int progress = 0;
	/**
	 * Does nothing when no notification is posted. Otherwise it cancels the id taken from the
	 * package name's hash and clears the field, which also stops DownloadTask from updating the
	 * notification.
	 */
	final void cancelNotification() {
		if (notificationManager != null && notification != null) {
			notificationManager.cancel(packageName.hashCode());
			notification = null;
		}
	}

	/**
	 * Builds a new ongoing notification on every call. The progress argument is treated as a
	 * percent: the label and the 0..100 bar are filled only when it is nonzero. Max is a byte
	 * count that is only passed on in the reopen intent.
	 */
	static void showProgressNotification(UpdateService service, int max, int progress) {
		service.notificationManager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
		// updateInfo must already have been set by onStart, since every id and text here comes
		// from it.
		service.notification = new Notification(service.updateInfo.notificationIconId, service.updateInfo.tickerText, System.currentTimeMillis());
		service.notification.flags |= Notification.FLAG_ONGOING_EVENT;
		RemoteViews updateView = new RemoteViews(service.getPackageName(), service.updateInfo.notificationLayoutId);
		updateView.setImageViewResource(service.updateInfo.notificationIconViewId, service.updateInfo.notificationIconId);
		updateView.setTextViewText(service.updateInfo.notificationTitleViewId, service.updateInfo.notificationTitle);
		if (progress != 0) {
			updateView.setTextViewText(service.updateInfo.notificationPercentViewId, progress + "%");
			updateView.setProgressBar(service.updateInfo.notificationProgressBarId, 100, progress, false);
		}
		service.notification.contentView = updateView;
		// tapping the notification reopens the dialog for the running download
		Intent intent = new Intent(service, UpdateDialog.class);
		intent.putExtra(INTENT_EXTRA_MAX, max);
		intent.putExtra(INTENT_EXTRA_UPDATE_INFO, service.updateInfo);
		intent.putExtra(INTENT_EXTRA_PACKAGE_NAME, service.packageName);
		intent.putExtra(INTENT_EXTRA_CONTINUE, true);
		PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, 0);
		service.notification.contentIntent = pendingIntent;
		// The notification id is packageName.hashCode(), the same one that cancelNotification and
		// DownloadTask use.
		service.notificationManager.notify(service.packageName.hashCode(), service.notification);
	}

	public static int getTotalSize(UpdateService service) {
		return service.totalSize;
	}
	public static String getPackageName(UpdateService service) {
		return service.packageName;
	}
	public static UpdateBinder getBinder(UpdateService service) {
		return service.binder;
	}
	public static int getProgress(UpdateService service) {
		return service.progress;
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the single UpdateBinder created with the service.
		return binder;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new ServiceEventReceiver(this);
		// Listens for media-mount events and the show, hide and stop requests for as long as the
		// service exists.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(ACTION_SHOW_NOTIFICATION);
		filter.addAction(ACTION_HIDE_NOTIFICATION);
		filter.addAction(ACTION_STOP_UPDATE);
		registerReceiver(receiver, filter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any notification still posted before dropping the receiver.
		cancelNotification();
		unregisterReceiver(receiver);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent has nothing to act on, so the call returns without changes.
		if (intent == null) {
			return;
		}
		if (intent.hasExtra(INTENT_EXTRA_PACKAGE_NAME)) {
			packageName = intent.getStringExtra(INTENT_EXTRA_PACKAGE_NAME);
		}
		// Values persist between starts: a later start without these extras leaves the earlier
		// package name and info in place.
		if (intent.hasExtra(INTENT_EXTRA_UPDATE_INFO)) {
			updateInfo = (UpdateInfo) intent.getExtras().get(
					INTENT_EXTRA_UPDATE_INFO);
		}
		// Only a start with a non-empty task string begins a download, and each such start runs a
		// new DownloadTask.
		if (intent.getExtras() != null
				&& intent.getExtras().get(INTENT_EXTRA_UPDATE_TASK) != null) {
			String updateTask = intent.getStringExtra(INTENT_EXTRA_UPDATE_TASK);
			if (Utils.isNotEmpty(updateTask)) {
				new DownloadTask(this).execute(new String[] { updateTask });
			}
		}
	}

}
