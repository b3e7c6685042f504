/*
 * Activity that shows an update's download progress, and starts UpdateService when no download is
 * running yet. It takes its layout and view ids from the UpdateInfo in its launch intent, receives
 * the service's value, max and finish broadcasts through DialogEventReceiver, and redraws labels
 * through DialogProgressHandler. Until it is marked finished, leaving the screen broadcasts a
 * request for a progress notification, and coming back asks for that notification to be hidden.
 * Progress display thus moves between the dialog and the notification.
 */
package com.baidu.vslib.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.vslib.core.Utils;

import unnamed.DialogButtonClickListener;
import unnamed.DialogEventReceiver;
import unnamed.DialogStopClickListener;
import unnamed.UpdateInfo;

public class UpdateDialog extends Activity {

	private BroadcastReceiver updateReceiver;
	private ProgressBar progressBar;
	private Button hideButton;
	private Button stopButton;
	private Intent launchIntent;

	/**
	 * The last max received, passed along in the show-notification broadcasts so the notification
	 * can reopen the dialog with it.
	 */
	private int maxProgress;
	private String packageName;
	/**
	 * Once set through markFinished, stopping or destroying the dialog no longer asks for a
	 * notification.
	 */
	private boolean finished = false;
	
	private Handler progressHandler;
	TextView percentView;
	TextView sizeView;

	/**
	 * Static accessors for helpers in other classes; DialogProgressHandler reads the bar's
	 * progress and max through getProgressBar.
	 */
	public static ProgressBar getProgressBar(UpdateDialog dialog) {
		return dialog.progressBar;
	}

	public static int getMaxProgress(UpdateDialog dialog) {
		return dialog.maxProgress;
	}

	public static String getPackageName(UpdateDialog dialog) {
		return dialog.packageName;
	}

	public static void markFinished(UpdateDialog dialog) {
		dialog.finished = true;
	}

	@Override
	protected void onStop() {
		if (!finished) {
			Intent showNotification = new Intent(UpdateService.ACTION_SHOW_NOTIFICATION);
			showNotification.putExtra(UpdateService.INTENT_EXTRA_MAX, maxProgress);
			showNotification.putExtra(UpdateService.INTENT_EXTRA_PACKAGE_NAME, packageName);
			sendBroadcast(showNotification);
		}
		super.onStop();
	}
	@Override
	protected void onRestart() {
		// Coming back after a stop undoes the notification request that onStop sent.
		Intent hideIntent = new Intent(UpdateService.ACTION_HIDE_NOTIFICATION);
		hideIntent.putExtra(UpdateService.INTENT_EXTRA_PACKAGE_NAME, packageName);
		sendBroadcast(hideIntent);
		super.onRestart();
	}
	/**
	 * Takes a byte count; the labels are refreshed through the handler, not here.
	 */
	public final void updateProgress(int progress) {
		if (progressBar != null) {
			progressBar.setProgress(progress);
			scheduleRefresh();
		}
	}
	/**
	 * At most one message 0 is queued at a time, so a burst of progress updates leads to a single
	 * label redraw when the handler runs.
	 */
	private void scheduleRefresh() {
		if (progressHandler != null && !progressHandler.hasMessages(0)) {
			progressHandler.sendEmptyMessage(0);
		}
	}
	@Override
	public void onBackPressed() {
		// Unlike onStop and onDestroy, this broadcast does not check the finished flag.
		Intent showNotification = new Intent(UpdateService.ACTION_SHOW_NOTIFICATION);
		showNotification.putExtra(UpdateService.INTENT_EXTRA_MAX, maxProgress);
		showNotification.putExtra(UpdateService.INTENT_EXTRA_PACKAGE_NAME, packageName);
		sendBroadcast(showNotification);
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launch intent is kept because onResume checks its continue extra later.
		launchIntent = getIntent();
		if (launchIntent.hasExtra(UpdateService.INTENT_EXTRA_PACKAGE_NAME)) {
			packageName = launchIntent.getStringExtra(UpdateService.INTENT_EXTRA_PACKAGE_NAME);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must contain the hide and stop buttons, because their listeners are set
		// without null checks.
		UpdateInfo ui = (UpdateInfo) Utils.safeCast(launchIntent.getSerializableExtra(UpdateService.INTENT_EXTRA_UPDATE_INFO), UpdateInfo.class);
		setContentView(ui.dialogLayoutId);
		progressBar = (ProgressBar) findViewById(ui.progressBarId);
		percentView = (TextView) findViewById(ui.percentViewId);
		sizeView = (TextView) findViewById(ui.sizeViewId);
		hideButton = (Button) findViewById(ui.hideButtonId);
		stopButton = (Button) findViewById(ui.stopButtonId);
		hideButton.setOnClickListener(new DialogButtonClickListener(this));
		stopButton.setOnClickListener(new DialogStopClickListener(this));
		// Created before the setMax call below, so setMax can queue a label refresh.
		progressHandler = new DialogProgressHandler(this);
		// reopened from the notification: the service hands on the download's size
		if (launchIntent.hasExtra(UpdateService.INTENT_EXTRA_MAX)) {
			setMax(this, launchIntent.getIntExtra(UpdateService.INTENT_EXTRA_MAX, 0));
		}
		updateReceiver = new DialogEventReceiver(this);
		// The service is addressed by the action packageName + ".UpdateService", so the host app
		// must declare that action for startService to reach it.
		Intent service = new Intent();
		service.setAction(packageName + ".UpdateService");
		// Copies every launch extra, including the task string and the info, so the service's
		// onStart can read them.
		if (launchIntent.getExtras().get(UpdateService.INTENT_EXTRA_UPDATE_INFO) !=null) {
			service.putExtras(launchIntent.getExtras());
		}
		service.putExtra(UpdateService.INTENT_EXTRA_PACKAGE_NAME, packageName);
		// a download already in progress keeps running; only a new one starts the service
		if (!launchIntent.hasExtra(UpdateService.INTENT_EXTRA_CONTINUE)) {
			startService(service);
		}
		// The receiver stays registered until onDestroy, so broadcasts that arrive while the
		// dialog is stopped still update its views.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(UpdateService.ACTION_DOWNLOAD_DIALOG_VALUE);
		filter.addAction(UpdateService.ACTION_DOWNLOAD_DIALOG_MAX);
		filter.addAction(UpdateService.ACTION_DOWNLOAD_FINISH);
		filter.addAction(UpdateService.ACTION_DOWNLOAD_TOAST);
		registerReceiver(updateReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		if (!finished) {
			Intent showNotification = new Intent(UpdateService.ACTION_SHOW_NOTIFICATION);
			showNotification.putExtra(UpdateService.INTENT_EXTRA_MAX, maxProgress);
			showNotification.putExtra(UpdateService.INTENT_EXTRA_PACKAGE_NAME, packageName);
			sendBroadcast(showNotification);
		}
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only a dialog opened for a download already running asks the service to drop its
		// notification on resume.
		if (launchIntent.hasExtra(UpdateService.INTENT_EXTRA_CONTINUE)) {
			Intent hideIntent = new Intent(UpdateService.ACTION_HIDE_NOTIFICATION);
			hideIntent.putExtra(UpdateService.INTENT_EXTRA_PACKAGE_NAME, packageName);
			sendBroadcast(hideIntent);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every ACTION_DOWN is reported as handled; other actions go to the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}
	/**
	 * Sets the bar's max and queues a redraw when the views exist, and always stores max for the
	 * notification hand-off.
	 */
	public static void setMax(UpdateDialog dialog, int max) {
		if (dialog.progressBar != null) {
			dialog.progressBar.setMax(max);
			dialog.scheduleRefresh();
		}
		dialog.maxProgress = max;
	}
}
