/*
 * A receiver owned by an UpdateService. After checking that the package-name extra matches the
 * service's, it shows the download notification with a computed percent, cancels the notification,
 * or sets the stop flag on the service's UpdateBinder.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.vslib.update.UpdateBinder;
import com.baidu.vslib.update.UpdateService;

/**
 * Shows or hides the service's download notification for the dialog, and stops the download.
 */
public final class ServiceEventReceiver extends BroadcastReceiver {
	private final UpdateService service;

	public ServiceEventReceiver(UpdateService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (!UpdateService.getPackageName(service).equals(intent.getStringExtra(UpdateService.INTENT_EXTRA_PACKAGE_NAME))) {
			return;
		}
		String action = intent.getAction();
		UpdateBinder binder = UpdateService.getBinder(service);
		if (UpdateService.ACTION_SHOW_NOTIFICATION.equals(action)) {
			// the notification shows the percent, not the bytes the service counts
			int total = UpdateService.getTotalSize(service);
			// For example, 2048 of 4096 bytes gives 204800 / 4096 = 50. The long multiply keeps
			// progress * 100 from overflowing int. A total of 0, as before the size is known,
			// yields 0 instead of dividing by zero.
			int percent = total > 0 ? (int) (UpdateService.getProgress(service) * 100L / total) : 0;
			binder.showNotification(intent.getIntExtra(UpdateService.INTENT_EXTRA_MAX, 0), percent);
		} else if (UpdateService.ACTION_HIDE_NOTIFICATION.equals(action)) {
			binder.cancelNotification();
		} else if (UpdateService.ACTION_STOP_UPDATE.equals(action)) {
			// This only sets a flag; nothing is stopped within this method.
			binder.setStopRequested(true);
		}
	}
}
