package com.baidu.vslib.update;

public abstract interface UpdateInfoProvider {
	abstract String getNetworkErrorMessage();
	abstract String getIoErrorMessage();
	abstract String getDownloadStartMessage();
}
