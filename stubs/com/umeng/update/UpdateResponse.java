package com.umeng.update;

import org.json.JSONObject;

/**
 * Stand-in for umeng's UpdateResponse: the check's answer, built from the JSON of update.json in
 * the local source (com.umeng.LocalSource), to which the check adds "update".
 */
public class UpdateResponse
{
	/** True when the source's versionCode is above the installed one */
	public boolean hasUpdate;
	/** The new version's name */
	public String version;
	/** The file's name in the source's update/ folder */
	final String file;

	public UpdateResponse(JSONObject json)
	{
		this.hasUpdate= json.optBoolean("update");
		this.version= json.optString("version");
		this.file= new java.io.File(json.optString("file")).getName();
	}
}
