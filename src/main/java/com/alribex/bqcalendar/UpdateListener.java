package com.alribex.bqcalendar;

import java.io.File;

/**
 * Notified by AppUpdateManager as updateStatus changes. The file passed to onUpdateSkipped may be
 * null.
 */
public interface UpdateListener
{
	/* 正在连接服务器获取最新版本号信息 */
	public void onUpdateChecking();
	/* 获取到的最新版本号信息 */
	public void onUpdateResult();
	/* 跳过了更新 */
	public void onUpdateSkipped(File updateFile);
	/* 下载完成了 */
	public void onUpdateDownloaded(File updateFile);
}
