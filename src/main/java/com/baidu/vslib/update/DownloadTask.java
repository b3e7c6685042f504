/*
 * Downloads the update file named by UpdateInfo into the launcher directory on a worker thread,
 * from the URL given to execute. It reports the byte total and progress by broadcast to the dialog
 * and by updates to the service's notification. The read loop checks the service's stopRequested
 * flag, which UpdateBinder sets from outside the task. The result is an UpdateError that
 * onPostExecute turns into a toast, a browser hand-off or an install prompt before it stops the
 * service.
 */
package com.baidu.vslib.update;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.vslib.core.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

final class DownloadTask extends AsyncTask {
	final UpdateService service;
	private String url = "";
	
	DownloadTask(UpdateService service) {
		this.service = service;
	}
	
	/**
	 * Starts as DOWNLOAD_COMPLETED and keeps that unless the stop flag, an exception or a failed
	 * close changes it. Only the first task string is used, and it is kept in the url field so
	 * onPostExecute can give it to the browser.
	 */
	private UpdateError download(String... updateTasks) {
		url = updateTasks[0];
		File apkFile = new File(StoragePaths.launcherDir, service.updateInfo.fileName);
		UpdateError errorType = UpdateError.DOWNLOAD_COMPLETED;
		FileOutputStream fostream = null;
		HttpURLConnection connection = null;
		InputStream instream = null;
		try {
			// Creates the directory and an empty file when none exists; an existing file is
			// overwritten from its start when the FileOutputStream below opens it.
			if (!apkFile.exists()) {
				new File(StoragePaths.launcherDir).mkdirs();
				apkFile.createNewFile();
			}
			URL downloadUrl = new URL(url);
			connection = (HttpURLConnection) downloadUrl.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(30000);
			connection.setAllowUserInteraction(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod("GET");
			// The length is stored on the service, so the max broadcast and the percent math below
			// both read the same value through getTotalSize.
			service.totalSize = connection.getContentLength();
			connection.connect();
			instream = connection.getInputStream();
			// Sends the byte total for the dialog to use as its progress bar max, with the package
			// name as an extra.
			Intent onMax = new Intent(UpdateService.ACTION_DOWNLOAD_DIALOG_MAX);
			onMax.putExtra(UpdateService.INTENT_EXTRA_VALUE, UpdateService.getTotalSize(service));
			onMax.putExtra(UpdateService.INTENT_EXTRA_PACKAGE_NAME, UpdateService.getPackageName(service));
			service.sendBroadcast(onMax);
			fostream = new FileOutputStream(apkFile);
			byte buffer[] = new byte[1024];
			long progress = 0L;
			int percent = 0;
			int len = 0;
			while ((len = instream.read(buffer)) >= 0) {
				// the stop flag is consumed once the download halts
				if (service.stopRequested) {
					errorType = UpdateError.DOWNLOAD_STOPPED;
					service.stopRequested = false;
					break;
				}
				progress += len;
				// Publishes only when the whole-number percent rises, so at most about 100 updates
				// go out however many 1 KB chunks arrive. For example, 10,240 of 1,024,000 bytes
				// gives 1. Because progress is a long, progress*100 stays in range.
				if ((int) ((progress * 100) / UpdateService.getTotalSize(service)) > percent) {
					percent = (int) ((progress * 100) / UpdateService.getTotalSize(service));
					// The values are the byte count for the dialog bar and the percent for the
					// notification.
					publishProgress(new Integer[] { (int) progress, percent });
				}
				// The write comes after the stop check, so the chunk read when the stop is seen is
				// never written.
				fostream.write(buffer, 0, len);
			}
		} catch (SocketException e) {
			System.out.println("1" + e.getMessage());
			errorType = UpdateError.NETWORK_ERROR;
		} catch (UnknownHostException e2) {
			System.out.println("1" + e2.getMessage());
			errorType = UpdateError.NETWORK_ERROR;
		} catch (IOException e3) {
			errorType = UpdateError.BROWSER_DOWNLOAD;
		} catch (Exception e) {
			errorType = UpdateError.BROWSER_DOWNLOAD;
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
			// A null stream means the output file was never opened, so a result still reading as
			// completed becomes a network error rather than going on to install.
			if (fostream == null) {
				if (errorType.equals(UpdateError.DOWNLOAD_COMPLETED)) {
					errorType = UpdateError.NETWORK_ERROR;
				}
			} else {
				try {
					// A failed close becomes IO_ERROR, replacing whatever result was set before
					// it, including a stop.
					fostream.close();
				} catch (Exception e) {
					errorType = UpdateError.IO_ERROR;
				}
			}
		}
		return errorType;
	}
	@Override
	protected final Object doInBackground(Object... updateTasks) {
		// The cast holds for UpdateService.onStart, which passes a String[] holding the task.
		return download((String[]) updateTasks);
	}
	@Override
	protected final void onPostExecute(Object errorType) {
		UpdateError error = (UpdateError) errorType;
		super.onPostExecute(error);
		if (error.equals(UpdateError.NETWORK_ERROR)) {
			Toast.makeText(
					service,
					service.updateInfo.networkErrorMessage,
					Toast.LENGTH_SHORT).show();
		} else if (error.equals(UpdateError.IO_ERROR)) {
			Toast.makeText(
					service,
					service.updateInfo.ioErrorMessage,
					Toast.LENGTH_SHORT).show();
		} else if (error.equals(UpdateError.BROWSER_DOWNLOAD)) {
			// fall back to letting the browser fetch the update
			Intent browserIntent = new Intent();
			browserIntent.setAction(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(url));
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(browserIntent);
		} else if (!error.equals(UpdateError.DOWNLOAD_STOPPED)) {
			// Any result left, which is DOWNLOAD_COMPLETED, opens the system package installer on
			// the downloaded file in a new task.
			String filePath = StoragePaths.launcherDir + service.updateInfo.fileName;
			Uri uri = Uri.fromFile(new File(filePath));
			Intent installIntent = new Intent(
					Intent.ACTION_VIEW);
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent
					.setDataAndType(uri, "application/vnd.android.package-archive");
			service.startActivity(installIntent);
		}
		Intent onFinish = new Intent(UpdateService.ACTION_DOWNLOAD_FINISH);
		onFinish.putExtra(UpdateService.INTENT_EXTRA_PACKAGE_NAME, UpdateService.getPackageName(service));
		service.sendBroadcast(onFinish);
		service.cancelNotification();
		service.stopSelf();
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected final void onProgressUpdate(Object... values) {
		// publishProgress always passes an Integer[] holding the byte count and then the percent.
		Integer[] downloadValue = (Integer[]) values;
		super.onProgressUpdate(downloadValue);
		service.progress = downloadValue[0];
		Intent onProgress = new Intent(UpdateService.ACTION_DOWNLOAD_DIALOG_VALUE);
		onProgress.putExtra(UpdateService.INTENT_EXTRA_VALUE, downloadValue[0]);
		onProgress.putExtra(UpdateService.INTENT_EXTRA_PACKAGE_NAME, UpdateService.getPackageName(service));
		service.sendBroadcast(onProgress);
		// The notification is null until showProgressNotification builds it and again after
		// cancelNotification. When it is set, its bar and label use a 0..100 scale and it is
		// reposted under the package name's hash, the same id the service uses.
		if (service.notification != null) {
			RemoteViews updateView = service.notification.contentView;
			updateView.setTextViewText(service.updateInfo.notificationPercentViewId, downloadValue[1] + "%");
			updateView.setProgressBar(service.updateInfo.notificationProgressBarId, 100, downloadValue[1], false);
			service.notificationManager.notify(UpdateService.getPackageName(service).hashCode(), service.notification);
		}
	}
}
