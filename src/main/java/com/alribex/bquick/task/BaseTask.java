/*
 * Runs one network or loading job on an AsyncTask and reports its life cycle to a Handler and to a
 * remote RequestCallback and/or a local ResponseListener. Each Handler message carries the task as
 * obj, with codes 17 to 23. Subclasses do the work in doInBackground, fill resultCode and
 * resultMessage, and return the message string. onPreExecute, onProgressUpdate, onPostExecute or
 * onCancelled then report that work on the main thread. Tasks compare equal by name, url and
 * reserveUrl, and copyOf rebuilds an unstarted twin from a task's settings.
 */
package com.alribex.bquick.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.alribex.bquick.BqService;
import com.alribex.bquick.RequestCallback;
import com.alribex.bquick.ResponseListener;
import com.alribex.bquick.TaskScheduler;

import java.util.Map;

public abstract class BaseTask extends AsyncTask {
	protected BqService service;
	protected TaskScheduler localService;
	protected ResponseListener localCallback;
	protected Handler handler;
	protected RequestCallback callback;
	protected boolean enabled;
	protected String name;
	protected int resultCode;
	protected String resultMessage;
	protected String url;
	protected String reserveUrl;
	protected String baseAuthName="";
	protected String baseAuthPass="";
	protected Map<String,String> params;

	public String getName() {
		return name;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
		// Builds a new, not yet started task of the same kind with the same settings
		public static BaseTask copyOf(BaseTask baseTask){
			// Returns null for a null task or an unlisted subtype. DownloadTask is tested before
			// FileDownloadTask because it extends it; tested later, it would be copied as a plain
			// FileDownloadTask. An AsyncTask instance executes only once, so running a task again
			// needs such a copy.
			if (baseTask != null) {
				if(baseTask instanceof HttpGetTask)
				return baseTask.callback!=null?new HttpGetTask(baseTask.service, baseTask.name, baseTask.url, baseTask.params, baseTask.callback, baseTask.handler, baseTask.enabled):new HttpGetTask(baseTask.localService, baseTask.name, baseTask.url, baseTask.params, baseTask.localCallback, baseTask.handler, baseTask.enabled);
				else if(baseTask instanceof PostTask)
					return baseTask.callback!=null?new PostTask(baseTask.service, baseTask.name, baseTask.url, baseTask.params, baseTask.callback, baseTask.handler, baseTask.enabled):new PostTask(baseTask.localService, baseTask.name, baseTask.url,baseTask.params, baseTask.localCallback, baseTask.handler, baseTask.enabled);
				else if(baseTask instanceof DownloadTask)
					return baseTask.callback!=null?new DownloadTask(baseTask.service, baseTask.name, baseTask.url, baseTask.params, baseTask.callback, baseTask.handler, baseTask.enabled):new DownloadTask(baseTask.localService, baseTask.name, baseTask.url,baseTask.params, baseTask.localCallback, baseTask.handler, baseTask.enabled);
				else if(baseTask instanceof FileDownloadTask)
					return baseTask.callback!=null?new FileDownloadTask(baseTask.service, baseTask.name, baseTask.url, baseTask.params, baseTask.callback, baseTask.handler, baseTask.enabled):new FileDownloadTask(baseTask.localService, baseTask.name, baseTask.url,baseTask.params, baseTask.localCallback, baseTask.handler, baseTask.enabled);
				else if(baseTask instanceof ImageLoadTask)
					return baseTask.callback!=null?new ImageLoadTask(baseTask.service, baseTask.name, baseTask.url, baseTask.params, baseTask.callback, baseTask.handler, baseTask.enabled):new ImageLoadTask(baseTask.localService, baseTask.name, baseTask.url,baseTask.params, baseTask.localCallback, baseTask.handler, baseTask.enabled);
				
			}
			return null;
		}

	 protected   void onPostExecute(Object result) {
	    	notifyResult((String) result);
	    } 
	 public void  start() {
	    	// The shared thread pool lets tasks overlap instead of queuing on the serial default
	    	// executor. The empty String array becomes the objects argument of doInBackground,
	    	// which the subclasses here ignore in favour of their fields.
	    	executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	    }
	 public void cancelTask(){
		 
		 if (handler != null) {
		    	Message msg=handler.obtainMessage(18, this);
				handler.sendMessage(msg);
				
			}
		 // cancel(false) does not interrupt a running doInBackground; if it lands before
		 // completion, AsyncTask later calls onCancelled instead of onPostExecute, so message 19
		 // follows 18 and no result is reported.
		 cancel(false);
	 }
		protected   void onProgressUpdate(Object[] values) {
	    	notifyProgress((Long[]) values);
	    } 
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Message 17 marks the start, and the callbacks get onSuccess with only the task name
			// before any work has run.
			if (handler != null) {
		    	Message msg=handler.obtainMessage(17, this);
				handler.sendMessage(msg);
				
			}
			try {
				if (callback != null) {
					callback.onSuccess(name);
				}
				if (localCallback != null) {
					localCallback.onSuccess(name);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (handler != null) {
		    	Message msg=handler.obtainMessage(19, this);
				handler.sendMessage(msg);
				
			}
			try {
				if (callback != null) {
					callback.onCancel(name);
				}
				if (localCallback != null) {
					localCallback.onCancel(name);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	 
	 
	 /**
	  * Receives the string doInBackground returned. Every outcome, whatever resultCode holds,
	  * reaches both callbacks through onError with code and message, so listeners tell success
	  * from failure by the code.
	  */
	 protected void notifyResult(String result) {
	    	super.onPostExecute(result);
			if (handler != null) {
				// -3 means no network; file downloads report that with their own message code
		    	Message msg=handler.obtainMessage(resultCode==-3?(this instanceof FileDownloadTask?23:22):20, this);
				handler.sendMessage(msg);
			}
			try {
				if (callback != null) {
					callback.onError(name, resultCode, resultMessage);
				}
				if (localCallback != null) {
					localCallback.onError(name, resultCode, resultMessage);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
	    }
	 protected void notifyProgress(Long... values) {
			super.onProgressUpdate(values);
	    	// With fewer than two values both sizes are 0. The Handler message holds them cast to
	    	// int in arg1 and arg2, while the callbacks get full longs; e.g. values {512, 2048}
	    	// give arg1 512 and arg2 2048.
	    	long downloadedSize=values.length>=2?values[0]:0;
	    	long contentSize=values.length>=2?values[1]:0;
	    	if (handler != null) {
		    	Message msg=handler.obtainMessage(21, (int)downloadedSize,(int) contentSize,this);
				handler.sendMessage(msg);
			}
	    	try {
				if (callback != null) {
					callback.onProgress(name, downloadedSize, contentSize);
				}
				if (localCallback != null) {
					localCallback.onProgress(name, downloadedSize, contentSize);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    }
	public boolean equals(Object baseTask) {
		boolean ret=false;
		if (baseTask==null||!(baseTask instanceof BaseTask)) {
			return ret;
		}else {
			BaseTask ob=(BaseTask)baseTask;
			if (ob.name.equals(name)&&ob.url.equals(url)&&ob.reserveUrl.equals(reserveUrl)) {
				ret=true;
			}
		}
		return ret;
	}
	public int hashCode() {
		// Hashes the same three fields equals compares, so equal tasks hash alike: 37 + 17 × (sum
		// of the three string hashes), with int overflow wrapping.
		return 37+ 17* name.hashCode()+17* url.hashCode()+17* reserveUrl.hashCode();
	}
}
