package com.baidu.vslib.update;

public abstract interface UpdateInfoProvider {
	abstract String getVersionName();
	abstract String getUpdateUrl();
	abstract String getTitle();
}
