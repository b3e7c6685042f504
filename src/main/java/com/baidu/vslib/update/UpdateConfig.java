package com.baidu.vslib.update;

public abstract interface UpdateConfig {
	abstract String getTitle();
	abstract String getFileName();
}
