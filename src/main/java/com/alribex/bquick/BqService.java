/*
 * Service that queues network tasks and decides which may run. The enqueue methods, called from
 * ServiceBinder.request, wrap a request in a task, and scheduleRequest puts it at the head of
 * pendingRequests before calling dispatchRequests. Each dispatch starts at most one remote task
 * (GET or POST), one file download and one image load, each capped per kind by getMaxConcurrent. A
 * dispatch may also cancel a running download or image load to make room. ServiceHandler moves
 * tasks between the active, finished and pending lists, and the HasActiveNetwork broadcast
 * triggers another dispatch.
 */
package com.alribex.bquick;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.alribex.bquick.task.BaseTask;
import com.alribex.bquick.task.DownloadTask;
import com.alribex.bquick.task.FileDownloadTask;
import com.alribex.bquick.task.HttpGetTask;
import com.alribex.bquick.task.ImageLoadTask;
import com.alribex.bquick.task.PostTask;

import java.util.LinkedList;
import java.util.Map;

public abstract class BqService extends Service {
	/**
	 * scheduleRequest and ServiceHandler add at the head, while a displaced download's copy is
	 * appended at the tail; dispatchRequests takes the first task of each kind.
	 */
	LinkedList<BaseTask> pendingRequests;
	LinkedList<BaseTask> activeRequests;
	LinkedList<BaseTask> finishedRequests;
	private ServiceBinder binder;
	private ActiveNetworkReceiver networkReceiver;
	/**
	 * Set false in onCreate and otherwise written through ServiceBinder; dispatchRequests reads
	 * BqApplication's network type.
	 */
	boolean networkAvailable;
	boolean backgroundAllowed;
	private ServiceHandler handler;
	
	public boolean isNetworkAvailable() {
		return this.networkAvailable;
	}
	
	public boolean isBackgroundAllowed() {
		return this.backgroundAllowed;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		if (binder == null) {
			binder = new ServiceBinder(this);
		}
		
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		networkReceiver = new ActiveNetworkReceiver(this);
		IntentFilter filter = new IntentFilter("HasActiveNetwork");
		this.registerReceiver(networkReceiver, filter);
		
		pendingRequests = new LinkedList<BaseTask>();
		activeRequests = new LinkedList<BaseTask>();
		finishedRequests = new LinkedList<BaseTask>();
		handler = new ServiceHandler(this);
		networkAvailable = false;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		this.unregisterReceiver(networkReceiver);
	}
	
	public void dispatchRequests() {
		int maxConcurrent = getMaxConcurrent();
		// A non-positive limit would start nothing, so it is raised to 1.
		if (maxConcurrent <= 0) {
			maxConcurrent = 1;
		}
		
		// 先统计出活跃的不同类型请求的数量。
		int remoteActiveCount = 0;
		int downloadActiveCount = 0;
		int backgroundActiveCount = 0;
		for (BaseTask task : activeRequests) {
			if (task instanceof HttpGetTask 
					|| task instanceof PostTask) {
				remoteActiveCount++;
			} else if (task instanceof FileDownloadTask) {
				downloadActiveCount++;
			} else if (task instanceof ImageLoadTask) {
				backgroundActiveCount++;
			}
		}
		
		// 取出排在最前面的未激活的请求。
		BaseTask pendingRemoteRequest = null;
		BaseTask pendingDownloadRequest = null;
		BaseTask pendingBackgroundRequest = null;
		// One pass picks the first pending remote task and the first pending download, and stops
		// once both are found. The first ImageLoadTask it meets ends the scan, so any kind not yet
		// seen stays null for this dispatch.
		for (BaseTask task : pendingRequests) {
			if (task instanceof HttpGetTask 
					|| task instanceof PostTask) {
				if (pendingRemoteRequest == null && pendingDownloadRequest != null) {
					pendingRemoteRequest = task;
					break;
				} else if (pendingRemoteRequest == null) {
					pendingRemoteRequest = task;
				}
			} else if (task instanceof FileDownloadTask) {
				if (pendingDownloadRequest == null && pendingRemoteRequest != null) {
					pendingDownloadRequest = task;
					break;
				} else if (pendingDownloadRequest == null) {
					pendingDownloadRequest = task;
				}
			} else if (task instanceof ImageLoadTask) {
				if (pendingBackgroundRequest == null) {
					pendingBackgroundRequest = task;
					break;
				}
			}
		}
		
		// 取出最早激活的请求。
		// 包括前台和后台两种。
		BaseTask activeDownloadRequest = null;
		BaseTask activeBackgroundRequest = null;
		// The loop stops at the first download or image load it meets, so at most one of these two
		// ends up non-null.
		for (BaseTask task : activeRequests) {
			// 判断当前网络状态和最大下载数，如果超过
			// 就取消最久的下载任务。
			if (task instanceof FileDownloadTask) {
				if (activeDownloadRequest == null) {
					activeDownloadRequest = task;
					break;
				} else if (activeDownloadRequest == null) {
					activeDownloadRequest = task;
				}
			} else if (task instanceof ImageLoadTask) {
				if (activeBackgroundRequest == null) {
					activeBackgroundRequest = task;
					break;
				}
			}
		}
		
		BqApplication application = BqApplication.getInstance();
		// GET, POST and file downloads need a network; image loads below are started even when the
		// type is -1.
		if (application.getNetworkType() != -1) {
			if (remoteActiveCount < maxConcurrent 
					&& pendingRemoteRequest != null) {
				pendingRequests.remove(pendingRemoteRequest);
				activeRequests.add(pendingRemoteRequest);
				pendingRemoteRequest.start();
			}
			
			// 下载数已满且有待下载时，终止最早的下载并重新排队。
			if (downloadActiveCount >= maxConcurrent && activeDownloadRequest != null
					&& pendingDownloadRequest != null) {
				// 终止下载。
				int index = activeRequests.indexOf(activeDownloadRequest);
				if (index != -1) {
					activeRequests.remove(index);
					
					if (activeDownloadRequest.isEnabled()) {
						BaseTask copy = BaseTask.copyOf(activeDownloadRequest);
						// contains uses BaseTask equality, so an equal task already waiting is not
						// queued twice.
						if (!pendingRequests.contains(copy)) {
							pendingRequests.add(copy);
						}
					}	
					
					activeDownloadRequest.cancelTask();
					downloadActiveCount--;
				}
			}
			
			// 有空闲的，激活新的。
			if (downloadActiveCount < maxConcurrent 
					&& pendingDownloadRequest != null) {
				pendingRequests.remove(pendingDownloadRequest);
				activeRequests.add(pendingDownloadRequest);
				pendingDownloadRequest.start();	
			}
		}
		
		// 后台已满且有待执行的后台请求时，后台停止。
		if (backgroundActiveCount >= maxConcurrent && activeBackgroundRequest != null
				&& pendingBackgroundRequest != null) {
			// 终止后台。
			int index = activeRequests.indexOf(activeBackgroundRequest);
			if (index != -1) {
				activeRequests.remove(index);
				
				activeBackgroundRequest.cancelTask();
				backgroundActiveCount--;
			}
		}
		
		// 如果有空闲，就激活排在首位的请求。
		if (backgroundActiveCount < maxConcurrent 
				&& pendingBackgroundRequest != null) {
			pendingRequests.remove(pendingBackgroundRequest);
			activeRequests.add(pendingBackgroundRequest);
			pendingBackgroundRequest.start();
		}
	}
	
	final void enqueueGet(String name, String url, Map<String, String> params, 
			RequestCallback callback, boolean intercept) {
		BaseTask task = new HttpGetTask(this, name, url, params, 
				callback, handler, intercept);
		scheduleRequest(task);
	}
	
	final void enqueuePost(String name, String url, Map<String, String> params, 
			RequestCallback callback, boolean intercept) {
		BaseTask task = new PostTask(this, name, url, params, 
				callback, handler, intercept);
		scheduleRequest(task);
	}
	
	final void enqueueFileDownload(String name, String url, Map<String, String> params, 
			RequestCallback callback, boolean intercept) {
		BaseTask task = new FileDownloadTask(this, name, url, params, 
				callback, handler, intercept);
		scheduleRequest(task);
	}
	
	final void enqueueDownload(String name, String url, Map<String, String> params, RequestCallback callback, boolean intercept) {
		BaseTask task = new DownloadTask(this, name, url, params, callback, handler, intercept);
		scheduleRequest(task);
	}
	
	final void enqueueImageLoad(String name, String url, Map<String, String> params, 
			RequestCallback callback, boolean intercept) {
		BaseTask task = new ImageLoadTask(this, name, url, params, 
				callback, handler, intercept);
		scheduleRequest(task);
	}
	
	private void scheduleRequest(BaseTask task) {
		int index = pendingRequests.indexOf(task);
		// An equal task already waiting is replaced by the new one and moved to the head, so a
		// repeated request jumps the queue; the check below then finds it and adds nothing.
		if (index != -1) {
			pendingRequests.remove(index);
			pendingRequests.add(0, task);
		}
		
		// A task equal to one already running is not queued, but dispatchRequests still runs.
		if (!pendingRequests.contains(task) 
				&& !activeRequests.contains(task)) {
			pendingRequests.add(0, task);
		}
		
		dispatchRequests();
	}
	
	protected abstract int getMaxConcurrent();
}
