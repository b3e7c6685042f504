/*
 * Opens UpdateDialog for an update task and decides whether it continues a running download or
 * starts a new one. It scans the running services for this app's UpdateService. If one is found,
 * the dialog is marked to continue and gets no task. Otherwise the task goes in the intent extras,
 * and the dialog starts the service with it.
 */
package com.baidu.vslib.update;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.vslib.core.Utils;

import unnamed.UpdateInfo;

public class UpdateLauncher {

	private static final String tag = Utils.simpleNameOf(UpdateLauncher.class);
	private boolean launched = false;
	private final Context context;
	private final UpdateConfig info;
	private String updateTask = "";
	private final UpdateInfoProvider provider;
	
	public UpdateLauncher(Context context, UpdateConfig info, UpdateInfoProvider provider) {
		this.context = context;
		this.info = info;
		this.provider = provider;
		launched = false;
	}
	public final void launch(String updateTask) {
		boolean serviceRunning = false;
		// getRunningServices(30) returns at most 30 services, so only those are searched for
		// UpdateService.
		for (ActivityManager.RunningServiceInfo serviceInfo : ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(30)) {
			if (serviceInfo.service.getPackageName().equals(context.getPackageName()) && serviceInfo.service.getClassName().equals(UpdateService.class.getName())) {
				serviceRunning = true;
				break;
			}
		}
		if (serviceRunning) {
			Intent dialog = new Intent(this.context, UpdateDialog.class);
			Bundle bundle = new Bundle();
			// Both branches serialize a new UpdateInfo built from the config and the provider,
			// because the dialog reads its layout ids from it.
			bundle.putSerializable(UpdateService.INTENT_EXTRA_UPDATE_INFO, new UpdateInfo(info, provider));
			dialog.putExtra(UpdateService.INTENT_EXTRA_PACKAGE_NAME, context.getPackageName());
			dialog.putExtras(bundle);
			dialog.putExtra(UpdateService.INTENT_EXTRA_CONTINUE, true);
			context.startActivity(dialog);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString(UpdateService.INTENT_EXTRA_UPDATE_TASK, updateTask);
			bundle.putSerializable(UpdateService.INTENT_EXTRA_UPDATE_INFO, new UpdateInfo(info, provider));
			Intent dialog = new Intent(context, UpdateDialog.class);
			dialog.putExtras(bundle);
			dialog.putExtra(UpdateService.INTENT_EXTRA_PACKAGE_NAME, context.getPackageName());
			context.startActivity(dialog);
		}
	}
}
