/*
 * Application base that publishes itself as a static instance, reads cache paths and a service
 * action from manifest meta-data, tracks the active network type and hands requests to a
 * TaskScheduler. onCreate fixes the order: the instance first, then meta-data, cache directories,
 * network type, the connectivity receiver, the scheduler and finally the ImageLoader.
 * updateNetworkType broadcasts HasActiveNetwork whenever a network is present, and BqService
 * listens for that broadcast to resume dispatching.
 */
package com.alribex.bquick;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.alribex.bquick.util.DensityUtil;

import java.io.File;
import java.util.Map;

public abstract class BqApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null until the application has been created;
	 * BqModel's no-argument constructor reads it.
	 */
	private static BqApplication instance;
	private String serviceAction = "";
	private TaskScheduler requestManager;
	/**
	 * -1 means no active network; otherwise this holds NetworkInfo.getType().
	 * BqService.dispatchRequests skips GET, POST and file downloads while it is -1.
	 */
	private int networkType = -1;
	private BqApplicationReceiver receiver;
	private String imageCachePath = "";
	private ImageLoader imageCacheManager;
	private String databaseCachePath = "";
	private String remindReceiverAction = "";
	
	public static BqApplication getInstance() {
		return instance;
	}
	
	public void sendRequest(final String name, final int type, final String url, final Map<String, String> params, 
			final ResponseListener listener, final boolean intercept) {
		// A missing name or URL never reaches the scheduler; the listener, if there is one, gets
		// error code -2 with a null extra.
		if (DensityUtil.isEmpty(name) || DensityUtil.isEmpty(url)) {
			if (listener != null) {
				listener.onError(name, -2, null);
			}
			return;
		}
		
		requestManager.submit(name, type, url, params, listener, intercept);
	}
	
	public boolean hasCache(String name) {
		if (DensityUtil.isEmpty(name)) {
			return false;
		}
		
		return requestManager.hasTask(name);
	}
	
	public int getNetworkType() {
		return networkType;
	}
	
	void updateNetworkType() {
		ConnectivityManager manager = (ConnectivityManager) this.getSystemService(BqApplication.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			this.networkType = -1;
		} else {
			this.networkType = info.getType();
			// Sent on every call that finds a network, not only when the network changes.
			Intent intent = new Intent("HasActiveNetwork");
			this.sendBroadcast(intent);
		}
	}
	
	public String getImageCachePath() {
		return this.imageCachePath;
	}
	
	public ImageLoader getImageCacheManager() {
		return imageCacheManager;
	}
	
	public String getDatabaseCachePath() {
		return this.databaseCachePath;
	}
	
	public String getRemindReceiverAction() {
		return this.remindReceiverAction;
	}
	
	public void readMetaData() {
		PackageManager pm = this.getPackageManager();
		if (pm == null) {
			return;
		}
		
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(this.getPackageName(), 
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (appInfo == null || appInfo.metaData == null) {
			return;
		}
		
		// Bundle.getString returns null for a missing key, so any of these fields can become null
		// here.
		this.serviceAction = appInfo.metaData.getString("BQ_SERVICE_ACTION");
		this.imageCachePath = appInfo.metaData.getString("BQ_IMAGE_CACHE_PATH");
		this.databaseCachePath = appInfo.metaData.getString("BQ_DATABASE_CACHE_PATH");
		this.remindReceiverAction = appInfo.metaData.getString("BQ_REMIND_RECEIVER_ACTION");
	}
	
	public void ensureImageCacheDir() {
		if (DensityUtil.isEmpty(imageCachePath)) {
			// Image and database caches share this same default directory when no path is
			// configured.
			imageCachePath = Environment.getExternalStorageDirectory().getPath() + "/bquick/cache";
		}
		
		File file = new File(imageCachePath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	public void ensureDatabaseCacheDir() {
		if (DensityUtil.isEmpty(databaseCachePath)) {
			databaseCachePath = Environment.getExternalStorageDirectory().getPath() + "/bquick/cache";
		}
		
		File file = new File(databaseCachePath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		
		readMetaData();
		// Runs after readMetaData so a configured path wins, and before the ImageLoader is built
		// so the loader receives the resolved path.
		ensureImageCacheDir();
		ensureDatabaseCacheDir();
		updateNetworkType();
		
		receiver = new BqApplicationReceiver(this);
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
		
		requestManager = new TaskScheduler();
		requestManager.init(this);
		
		imageCacheManager = new ImageLoader(this, getImageCachePath());
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		
		requestManager.destroy();
	}
}
