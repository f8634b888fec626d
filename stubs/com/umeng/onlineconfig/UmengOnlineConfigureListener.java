package com.umeng.onlineconfig;

import org.json.JSONObject;

/**
 * Stand-in for umeng's online-config listener: hears, on the main thread, the keys whose values
 * changed in a fetch, with their new values.
 */
public interface UmengOnlineConfigureListener
{
	void onDataReceived(JSONObject data);
}
