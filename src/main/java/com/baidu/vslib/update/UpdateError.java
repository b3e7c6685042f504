/*
 * The outcomes that DownloadTask returns and onPostExecute acts on.
 */
package com.baidu.vslib.update;

enum UpdateError {
	NETWORK_ERROR, IO_ERROR, DOWNLOAD_STOPPED, DOWNLOAD_COMPLETED, BROWSER_DOWNLOAD;
}
