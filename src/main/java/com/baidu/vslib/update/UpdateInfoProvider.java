/*
 * Supplies user-facing messages; UpdateLauncher passes it into each UpdateInfo it builds.
 */
package com.baidu.vslib.update;

public interface UpdateInfoProvider {
	String getNetworkErrorMessage();
	String getIoErrorMessage();
	String getDownloadStartMessage();
}
