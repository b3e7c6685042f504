/*
 * Click handler for the hide button that only calls finish() on the UpdateDialog, without marking
 * the download finished as DialogEventReceiver does.
 */
package unnamed;

import android.view.View;

import com.baidu.vslib.update.UpdateDialog;

/**
 * Hide: the dialog closes and, as it stops unfinished, the download goes on in a notification.
 */
public final class DialogButtonClickListener implements View.OnClickListener {
	private final UpdateDialog dialog;

	public DialogButtonClickListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		dialog.finish();
	}
}
