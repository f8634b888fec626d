package com.alribex.bqcalendar;

import java.io.File;

/**
 * Notified by AppUpdateManager as updateStatus changes. The file passed to onUpdateDownloading may
 * be null.
 */
public interface UpdateListener
{
	/* 正在连接服务器获取最新版本号信息 */
	public void onUpdateChecking();
	/* 获取到的最新版本号信息 */
	public void onUpdateResult();
	/* 开始下载了 */
	public void onUpdateDownloading(File updateFile);
	/* 下载完成了 */
	public void onUpdateDownloaded(File updateFile);
}
