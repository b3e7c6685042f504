/*
 * A receiver tied to one UpdateDialog. It drops intents whose package-name extra differs from the
 * dialog's. By action, it then sets the progress maximum, updates the progress, or marks the
 * download finished and closes the dialog.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.vslib.update.UpdateDialog;
import com.baidu.vslib.update.UpdateService;

/**
 * Carries the service's progress to the dialog, and closes it when the download ends.
 */
public final class DialogEventReceiver extends BroadcastReceiver {
	private final UpdateDialog dialog;

	public DialogEventReceiver(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// equals is called on the dialog's own name, so a broadcast without the extra is ignored
		// rather than failing.
		if (!UpdateDialog.getPackageName(dialog).equals(intent.getStringExtra(UpdateService.INTENT_EXTRA_PACKAGE_NAME))) {
			return;
		}
		String action = intent.getAction();
		// A missing value extra reads as 0.
		int value = intent.getIntExtra(UpdateService.INTENT_EXTRA_VALUE, 0);
		if (UpdateService.ACTION_DOWNLOAD_DIALOG_MAX.equals(action)) {
			UpdateDialog.setMax(dialog, value);
		} else if (UpdateService.ACTION_DOWNLOAD_DIALOG_VALUE.equals(action)) {
			dialog.updateProgress(value);
		} else if (UpdateService.ACTION_DOWNLOAD_FINISH.equals(action)) {
			// The finished mark is set before finish(), so this close counts as a completed
			// download, unlike a close from the hide button.
			UpdateDialog.markFinished(dialog);
			dialog.finish();
		}
	}
}
