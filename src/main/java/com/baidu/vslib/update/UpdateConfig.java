/*
 * Supplies the notification title and file name that UpdateInfo copies.
 */
package com.baidu.vslib.update;

public interface UpdateConfig {
	String getTitle();
	String getFileName();
}
