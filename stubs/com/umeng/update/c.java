package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.umeng.LocalSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for umeng's update agent (UmengUpdateAgent, obfuscated as com.umeng.update.c) and its
 * update server. The check reads update/update.json of the local source (com.umeng.LocalSource);
 * the download copies the file it names from the source's update/ folder into the app's own
 * update/ folder; install hands that file to the package installer.
 */
public class c
{
	private static l updateListener;
	private static b downloadListener;

	/** A switch of the agent's own pop-up; this stand-in shows no UI, so it changes nothing. */
	public static void a(boolean on)
	{
	}

	/** A switch of the network kind; this stand-in has one source, so it changes nothing. */
	public static void b(boolean on)
	{
	}

	public static void a(l listener)
	{
		updateListener= listener;
	}

	public static void a(b listener)
	{
		downloadListener= listener;
	}

	/** Checks off the main thread; the update listener hears the answer. */
	public static void a(Context context)
	{
		final Context app= context.getApplicationContext();
		LocalSource.background(() -> {
			File dir= LocalSource.dir(app);
			String text= dir==null ? null : LocalSource.read(new File(dir, "update/update.json"));
			UpdateResponse response= null;
			if (text!=null)
			{
				try
				{
					JSONObject json= new JSONObject(text);
					json.put("update", json.optInt("versionCode")>app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
					response= new UpdateResponse(json);
				}
				catch (JSONException | PackageManager.NameNotFoundException e)
				{
					response= null;
				}
			}
			final UpdateResponse answer= response;
			LocalSource.onMain(() -> {
				l listener= updateListener;
				if (listener!=null)
				{
					listener.a(answer==null ? 2 : answer.hasUpdate ? 0 : 1, answer);
				}
			});
		});
	}

	/** Where the answer's file is downloaded to (it may not be there yet), or null without a file. */
	public static File a(Context context, UpdateResponse response)
	{
		if (response==null || response.file.isEmpty())
		{
			return null;
		}
		return new File(folder(context), response.file);
	}

	/** Downloads off the main thread; the download listener hears start, progress and end. */
	public static void d(Context context, final UpdateResponse response)
	{
		final Context app= context.getApplicationContext();
		LocalSource.background(() -> {
			report(-1, null);
			File dir= LocalSource.dir(app);
			boolean done= false;
			File target= null;
			if (dir!=null && response!=null && !response.file.isEmpty())
			{
				File source= new File(dir, "update/"+response.file);
				target= new File(folder(app), response.file);
				File part= new File(target.getPath()+".part");
				try (InputStream in= new FileInputStream(source); OutputStream out= new FileOutputStream(part))
				{
					long total= source.length();
					long copied= 0;
					int last= -1;
					byte[] buffer= new byte[8192];
					for (int n; (n= in.read(buffer))>0;)
					{
						out.write(buffer, 0, n);
						copied+= n;
						int percent= (int) (copied*100/Math.max(total, copied));
						if (percent!=last)
						{
							report(last= percent, null);
						}
					}
				}
				catch (IOException e)
				{
					part.delete();
				}
				done= part.isFile() && part.renameTo(target);
			}
			report(done ? 1 : 0, done ? target.getPath() : "");
		});
	}

	/** Hands the file to the package installer. */
	public static void a(Context context, File file)
	{
		Intent intent= new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/* With a file (or "" when it failed): the end; else -1: the start; else the progress */
	private static void report(final int value, final String file)
	{
		LocalSource.onMain(() -> {
			b listener= downloadListener;
			if (listener!=null && file!=null)
			{
				listener.a(value, file.isEmpty() ? null : file);
			}
			else if (listener!=null && value<0)
			{
				listener.b();
			}
			else if (listener!=null)
			{
				listener.a(value);
			}
		});
	}

	private static File folder(Context context)
	{
		File base= context.getExternalFilesDir(null);
		File folder= new File(base!=null ? base : context.getFilesDir(), "update");
		folder.mkdirs();
		return folder;
	}
}
