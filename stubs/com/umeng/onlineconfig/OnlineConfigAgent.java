package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.LocalSource;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for umeng's online-config client (OnlineConfigAgent) and its server. The values come
 * from the file onlineconfig.json of the local source (com.umeng.LocalSource), a JSON object of
 * key -> value; a value that is not a string is kept as its JSON text. They are kept in the
 * SharedPreferences "umeng_onlineconfig".
 */
public class OnlineConfigAgent
{
	private static final OnlineConfigAgent instance= new OnlineConfigAgent();

	private volatile UmengOnlineConfigureListener listener;

	public static OnlineConfigAgent getInstance()
	{
		return instance;
	}

	/** One listener at a time: a new one replaces the last. */
	public void setOnlineConfigListener(UmengOnlineConfigureListener listener)
	{
		this.listener= listener;
	}

	/** Fetches off the main thread; the kept values become those of the source. */
	public void updateOnlineConfig(Context context)
	{
		final Context app= context.getApplicationContext();
		LocalSource.background(() -> fetch(app));
	}

	/** The kept value of the key, or "" when there is none. */
	public String getConfigParams(Context context, String key)
	{
		return prefs(context).getString(key, "");
	}

	private void fetch(Context context)
	{
		File dir= LocalSource.dir(context);
		String text= dir==null ? null : LocalSource.read(new File(dir, "onlineconfig.json"));
		if (text==null)
		{
			return;
		}
		final JSONObject changed= new JSONObject();
		try
		{
			JSONObject source= new JSONObject(text);
			SharedPreferences prefs= prefs(context);
			SharedPreferences.Editor editor= prefs.edit().clear();
			for (Iterator<String> keys= source.keys(); keys.hasNext();)
			{
				String key= keys.next();
				Object value= source.get(key);
				if (!value.toString().equals(prefs.getString(key, null)))
				{
					changed.put(key, value);
				}
				editor.putString(key, value.toString());
			}
			editor.commit();
		}
		catch (JSONException e)
		{
			return;
		}
		if (changed.length()>0)
		{
			LocalSource.onMain(() -> {
				UmengOnlineConfigureListener current= listener;
				if (current!=null)
				{
					current.onDataReceived(changed);
				}
			});
		}
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences("umeng_onlineconfig", Context.MODE_PRIVATE);
	}
}
