/*
 * Stop button handler that broadcasts ACTION_STOP_UPDATE carrying the dialog's package name.
 * ServiceEventReceiver matches that name before setting its binder's stop flag.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.baidu.vslib.update.UpdateDialog;
import com.baidu.vslib.update.UpdateService;

/**
 * Stop: asks the service to halt the download; the dialog closes on the finish that follows.
 */
public final class DialogStopClickListener implements View.OnClickListener {
	private final UpdateDialog dialog;

	public DialogStopClickListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		Intent stop = new Intent(UpdateService.ACTION_STOP_UPDATE);
		// Without this extra, the service's receiver would drop the request at its package check.
		stop.putExtra(UpdateService.INTENT_EXTRA_PACKAGE_NAME, UpdateDialog.getPackageName(dialog));
		dialog.sendBroadcast(stop);
	}
}
