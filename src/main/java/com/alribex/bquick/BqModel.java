/*
 * BroadcastReceiver base for models that receive network results. Its private ResponseListener
 * forwards success, progress, error and cancel to overridable no-op methods, and always answers
 * onIntercept with false. It also keeps the list of BqActivity objects registered through
 * addActivity and removeActivity.
 */
package com.alribex.bquick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class BqModel extends BroadcastReceiver {
	protected List<BqActivity> activities;
	protected BqApplication application;
	private ResponseListener responseListener = new ResponseListener() {
		@Override
		public void onProgress(String name, long current, long total) {
			BqModel.this.onProgress(name, current, total);
		}
		@Override
		public void onError(String name, int code, String extra) {
			BqModel.this.onError(name, code, extra);
		}
		@Override
		public void onSuccess(String response) {
			BqModel.this.onSuccess(response);
		}
		@Override
		public void onCancel(String name) {
			BqModel.this.onCancel(name);
		}
		@Override
		public boolean onIntercept(String name, String response, String extra) {
			return false;
		}
	};
	
	void addActivity(BqActivity activity) {
		// Duplicates are allowed; removeActivity drops only the first matching entry.
		activities.add(activity);
	}
	
	void removeActivity(BqActivity activity) {
		activities.remove(activity);
	}
	
	public BqModel(BqApplication application) {
		this.application = application;
		this.activities = new ArrayList<BqActivity>();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
	}
	
	/**
	 * 一般网络请求成功，通知BqModel.
	 */
	public void onSuccess(String response) {
		
	}
	
	/**
	 * 网络请求进度更新通知。
	 */
	public void onProgress(String name, long current, long total) {
		
	}
	
	/**
	 * 网络请求失败调用，code 是错误代码，extra 为附加的错误信息。
	 */
	public void onError(String name, int code, String extra) {
		
	}
	
	/**
	 * 网络请求被取消，name为请求名。
	 */
	public void onCancel(String name) {
		
	}
	
	/**
	 * Takes the application from BqApplication.getInstance(), so it must only be built after the
	 * application's onCreate has run; before that it gets null.
	 */
	public BqModel() {
		this(BqApplication.getInstance());
	}
}
