/*
 * Refreshes an UpdateDialog's size and percent labels from its progress bar on the UI thread. It
 * holds the dialog only through a weak reference, so a queued message does not keep a closed
 * activity alive.
 */
package com.baidu.vslib.update;

import android.os.Handler;
import android.os.Message;

import com.baidu.vslib.core.Utils;

import java.lang.ref.WeakReference;

final class DialogProgressHandler extends Handler {
	private final WeakReference dialogRef;
	public DialogProgressHandler(UpdateDialog dialog) {
		dialogRef = new WeakReference(dialog);
	}
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		UpdateDialog dialog = (UpdateDialog) dialogRef.get();
		if (dialog != null) {
			int progress = UpdateDialog.getProgressBar(dialog).getProgress();
			int max = UpdateDialog.getProgressBar(dialog).getMax();
			dialog.sizeView.setText(String.format("%1s/%2s", Utils.formatSize(progress),Utils.formatSize(max)));
			// The ratio is computed as a double and then truncated, so 512 of 1024 shows 50% and
			// 1023 of 1024 shows 99%.
			dialog.percentView.setText(((int)(((double)progress)/max * 100)) + "%");
		}
	}
}
