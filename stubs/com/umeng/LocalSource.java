package com.umeng;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in part: the local source that takes the place of umeng's servers for the stand-ins of
 * com.umeng.onlineconfig, com.umeng.fb and com.umeng.update. It is a folder on this machine, named
 * by the Java system property "umeng.local.source" or, when that is unset, by the application
 * meta-data of the same name. Unset or missing, every call fails quietly, like a lost network.
 * The folder's layout is in README.md ("Stand-ins").
 */
public final class LocalSource
{
	public static final String SETTING= "umeng.local.source";

	/* One worker, so fetches and syncs run in the order they were asked for */
	private static final ExecutorService worker= Executors.newSingleThreadExecutor(r -> {
		Thread thread= new Thread(r, "umeng-local-source");
		thread.setDaemon(true);
		return thread;
	});

	private LocalSource()
	{
	}

	/** The source folder, or null when the setting is unset or names no folder. */
	public static File dir(Context context)
	{
		String path= System.getProperty(SETTING);
		if ((path==null || path.isEmpty()) && context!=null)
		{
			try
			{
				Bundle meta= context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
				path= meta==null ? null : meta.getString(SETTING);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				path= null;
			}
		}
		File dir= path==null || path.isEmpty() ? null : new File(path);
		return dir!=null && dir.isDirectory() ? dir : null;
	}

	/** The file's UTF-8 text, or null when it can't be read. */
	public static String read(File file)
	{
		try (InputStream in= new FileInputStream(file))
		{
			ByteArrayOutputStream out= new ByteArrayOutputStream();
			byte[] buffer= new byte[8192];
			for (int n; (n= in.read(buffer))>0;)
			{
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** Writes the text as UTF-8, making the folders; false when it can't. */
	public static boolean write(File file, String text)
	{
		file.getParentFile().mkdirs();
		try (OutputStream out= new FileOutputStream(file))
		{
			out.write(text.getBytes("UTF-8"));
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public static void background(Runnable task)
	{
		worker.execute(task);
	}

	public static void onMain(Runnable task)
	{
		new Handler(Looper.getMainLooper()).post(task);
	}
}
