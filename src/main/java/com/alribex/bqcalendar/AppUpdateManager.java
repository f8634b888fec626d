/*
 * Tracks an app update through updateStatus and reports each change to the registered
 * UpdateListener objects. checkUpdate starts an UpdateCheckTask thread. Results then arrive
 * through the a(...) and b() overloads that the constructor registers, and these set the status
 * and notify listeners. startDownload acts only at status 2 and installUpdate only at status 4, so
 * callers must wait for the matching callback. One instance is shared through getInstance.
 */
package com.alribex.bqcalendar;

import android.content.Context;

import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * App更新管理器
 *
 * 获取新版本，更新App
 */
public class AppUpdateManager implements com.umeng.update.b, com.umeng.update.l
{
	// 运行变量
	/* 当前App的状态：0 没有更新，1 正在检查是否有更新，2 有更新可以下载，3 正在下载，4 下载后-安装 */
	private int updateStatus= 0;
	/* 更新文件 */
	private File updateFile;
	/* 侦听器 */
	private List<UpdateListener> listeners= new ArrayList<UpdateListener>();

	/* App上下文 */
	Context context= SrlApplication.getContext();
	/* 更新信息 */
	private UpdateResponse updateResponse= new UpdateResponse(new JSONObject());

	public int getUpdateStatus()
	{
		return updateStatus;
	}

	public UpdateResponse getUpdateResponse()
	{
		return updateResponse;
	}

	/**
	 * Null is rejected, so listeners never holds null. Adding the same listener twice makes it
	 * notified twice, and each removeListener call drops one copy.
	 */
	public void addListener(UpdateListener updateListener)
	{
		if (updateListener!=null)
		{
			listeners.add(updateListener);
		}
	}

	public void removeListener(UpdateListener updateListener)
	{
		if (updateListener!=null)
		{
			listeners.remove(updateListener);
		}
	}

	/**
	 * Runs only from status 0. At any other status, including 3 while downloading, the call does
	 * nothing. Listeners are told after the thread starts.
	 */
	public void checkUpdate()
	{
		// 当没有进行更新操作才会去检查版本，否则不做任何处理
		if (updateStatus==0)
		{
			// 状态改为获取更新信息
			updateStatus= 1;
			// 开始检查版本更新操作
			(new Thread(new UpdateCheckTask(this))).start();

			// 通告所有的侦听器-获取更新信息
			for (UpdateListener listener : listeners)
			{
				if (listener!=null)
				{
					listener.onUpdateChecking();
				}
			}
		}
	}

	public void startDownload()
	{
		// 当有更新时方可下载，否则不做任何操作
		if (updateStatus==2)
		{
			// The returned file is kept so that installUpdate can check it later. Status does not
			// change here; only the download callbacks change it.
			updateFile= com.umeng.update.c.a(context, updateResponse);
			com.umeng.update.c.d(context, updateResponse);
		}
	}

	public void installUpdate()
	{
		if (updateStatus==4)
		{
			// A missing file skips the install call, but status still returns to 0 so that a new
			// check can start.
			if (updateFile!=null && updateFile.exists())
			{
				com.umeng.update.c.a(context, updateFile);
			}
			// 状态改为更新完成
			updateStatus= 0;
		}
	}

	@Override
	public void a(int progress)
	{
	}

	@Override
	public void a(int status, UpdateResponse updateResponse)
	{
		// A null response becomes one built from an empty JSON object, so hasUpdate below can be
		// read without a null check.
		if (updateResponse==null)
		{
			this.updateResponse= new UpdateResponse(new JSONObject());
		}
		else
		{
			this.updateResponse= updateResponse;
		}

		// 状态改为更新结果已经出来了
		updateStatus= this.updateResponse.hasUpdate ? 2 : 0;

		// 通告所有的侦听器-更新结果
		for (UpdateListener listener : listeners)
		{
			if (listener!=null)
			{
				listener.onUpdateResult();
			}
		}

		// 检查是否有已经下载的文件
		File downloaded= com.umeng.update.c.a(context, this.updateResponse);
		// This check runs after onUpdateResult. Listeners may first see status 2 and then, when
		// the file exists, a second notice at status 4.
		if (downloaded!=null && downloaded.exists())
		{
			updateFile= downloaded;
			// 状态改为已经下载完成
			updateStatus= 4;
			// 通告所有的侦听器-下载完成
			for (UpdateListener listener : listeners)
			{
				if (listener!=null)
				{
					listener.onUpdateDownloaded(updateFile);
				}
			}
		}
	}

	/**
	 * The download starts: sets status 3. updateFile may still be null here.
	 */
	@Override
	public void b()
	{
		// 状态改为正在下载
		updateStatus= 3;

		// 通告所有的侦听器-开始下载
		for (UpdateListener listener : listeners)
		{
			if (listener!=null)
			{
				listener.onUpdateDownloading(updateFile);
			}
		}
	}

	// 载入完成后的通知
	@Override
	public void a(int status, String filePath)
	{
		// 状态改为下载完成；下载失败（status不是1）则回到有更新可以下载
		updateStatus= status==1 ? 4 : 2;

		// 通告所有的侦听器-下载完成，失败时为更新结果
		for (UpdateListener listener : listeners)
		{
			// Each listener gets exactly one call: onUpdateDownloaded on success, otherwise
			// onUpdateResult. The file passed is updateFile as set by startDownload or by the
			// result callback.
			if (listener!=null && updateStatus==4)
			{
				listener.onUpdateDownloaded(updateFile);
			}
			else if (listener!=null)
			{
				listener.onUpdateResult();
			}
		}
	}

	private static AppUpdateManager instance;

	/**
	 * Creates the single instance lazily and checks null again inside the class lock, so two
	 * racing first calls still build only one.
	 */
	public static AppUpdateManager getInstance()
	{
		if (instance==null)
		{
			synchronized (AppUpdateManager.class)
			{
				if (instance==null)
				{
					instance= new AppUpdateManager();
				}
			}
		}
		return instance;
	}

	private AppUpdateManager(){
        // 配置更新服务及回调
        com.umeng.update.c.a(false);
		// The casts choose which overload of c.a registers this object, one for each callback
		// interface it implements.
		com.umeng.update.c.a((com.umeng.update.l) this);
		com.umeng.update.c.a((com.umeng.update.b) this);
        com.umeng.update.c.b(false);
	}
}
