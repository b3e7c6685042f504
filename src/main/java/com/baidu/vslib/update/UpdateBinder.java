/*
 * Lets a bound client act on its UpdateService directly: it can post or cancel the progress
 * notification and set the stop flag that the download loop reads and clears.
 */
package com.baidu.vslib.update;

import android.os.Binder;

public final class UpdateBinder extends Binder {
	final UpdateService service;
	public UpdateBinder(UpdateService service) {
		this.service = service;
	}
	
	public final void cancelNotification() {
		service.cancelNotification();
	}
	public final void showNotification(int max, int progress) {
		UpdateService.showProgressNotification(service, max, progress);
	}
	public final void setStopRequested(boolean requested) {
		service.stopRequested = requested;
	}
	
}
