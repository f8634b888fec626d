package com.umeng.fb.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.LocalSource;
import com.umeng.fb.c_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for umeng feedback's conversation (obfuscated as com.umeng.fb.c.a). It keeps the user's
 * replies and those received in the SharedPreferences "umeng_fb_conversation". A sync writes each
 * unsent user reply to feedback/user/ of the local source (com.umeng.LocalSource) and takes each
 * file of feedback/dev/ not yet received as a reply.
 */
public class a
{
	private static final Object lock= new Object();

	private final Context context;

	public a(Context context)
	{
		this.context= context.getApplicationContext();
	}

	/** Adds a user reply, sent at the next sync. */
	public void a(String content)
	{
		synchronized (lock)
		{
			JSONArray replies= load();
			replies.put(reply(System.currentTimeMillis()+"-"+replies.length(), content, true));
			save(replies);
		}
	}

	/** Syncs off the main thread, then tells the listener on the main thread. */
	public void a(final c_2 listener)
	{
		LocalSource.background(() -> sync(listener));
	}

	private void sync(final c_2 listener)
	{
		File dir= LocalSource.dir(context);
		if (dir==null)
		{
			return;
		}
		final List<m> sent= new ArrayList<m>();
		final List<m> received= new ArrayList<m>();
		synchronized (lock)
		{
			JSONArray replies= load();
			Set<String> known= new HashSet<String>();
			for (int i= 0; i<replies.length(); i++)
			{
				JSONObject reply= replies.optJSONObject(i);
				String id= reply.optString("id");
				String content= reply.optString("content");
				known.add(id);
				if (reply.optBoolean("unsent") && LocalSource.write(new File(dir, "feedback/user/"+id+".txt"), content))
				{
					reply.remove("unsent");
					sent.add(new m(content));
				}
			}
			File[] files= new File(dir, "feedback/dev").listFiles();
			if (files!=null)
			{
				Arrays.sort(files);
				for (File file : files)
				{
					String id= "dev/"+file.getName();
					String content= file.isFile() && !known.contains(id) ? LocalSource.read(file) : null;
					if (content!=null)
					{
						replies.put(reply(id, content.trim(), false));
						received.add(new m(content.trim()));
					}
				}
			}
			save(replies);
		}
		LocalSource.onMain(() -> {
			if (listener!=null)
			{
				listener.a(sent);
				listener.b(received);
			}
		});
	}

	/** A kept reply; "unsent" marks a user reply not yet sent, and goes once it is. */
	private static JSONObject reply(String id, String content, boolean unsent)
	{
		try
		{
			return new JSONObject().put("id", id).put("content", content).put("unsent", unsent);
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	private JSONArray load()
	{
		try
		{
			return new JSONArray(prefs().getString("replies", "[]"));
		}
		catch (JSONException e)
		{
			return new JSONArray();
		}
	}

	private void save(JSONArray replies)
	{
		prefs().edit().putString("replies", replies.toString()).commit();
	}

	private SharedPreferences prefs()
	{
		return context.getSharedPreferences("umeng_fb_conversation", Context.MODE_PRIVATE);
	}
}
