/*
 * Loads an image by passing url, path and name to a listener's onIntercept rather than fetching
 * anything itself, then records success (10000) or failure (-5) for BaseTask to report. Both
 * constructors read reserve_url, path and name from params, turning missing or empty values into
 * empty strings.
 */
package com.alribex.bquick.task;

import android.os.Handler;
import android.os.RemoteException;

import com.alribex.bquick.BqService;
import com.alribex.bquick.RequestCallback;
import com.alribex.bquick.ResponseListener;
import com.alribex.bquick.TaskScheduler;
import com.alribex.bquick.util.DensityUtil;

import java.util.Map;

public class ImageLoadTask extends BaseTask {
	private String imageName;
	private String imagePath;
	public ImageLoadTask(BqService service, String name, String url, Map<String,String> params, RequestCallback callback, Handler handler, boolean enabled) {
		this.service = service;
		this.name=name;
		this.resultCode = -1;
		this.resultMessage = "";
		this.params=params;
		this.url=url;
		this.callback=callback;
		this.handler=handler;
		this.enabled=enabled;
		this.reserveUrl="";
		this.imageName="";
		this.imagePath="";
		// Keys are read only from a non-empty map; a null or empty map leaves reserveUrl,
		// imagePath and imageName as empty strings.
		if (this.params!=null&&this.params.size()>0) {
			reserveUrl=this.params.get("reserve_url");
			reserveUrl=DensityUtil.isEmpty(reserveUrl)?"":reserveUrl;
			imagePath=this.params.get("path");
			imagePath=DensityUtil.isEmpty(imagePath)?"":imagePath;
			imageName=this.params.get("name");
			imageName=DensityUtil.isEmpty(imageName)?"":imageName;
		}
	}
	public ImageLoadTask(TaskScheduler service, String name, String url, Map<String,String> params, ResponseListener callback, Handler handler, boolean enabled) {
		this.localService = service;
		this.name=name;
		this.resultCode = -1;
		this.resultMessage = "";
		this.params=params;
		this.url=url;
		this.localCallback=callback;
		this.handler=handler;
		this.enabled=enabled;
		this.reserveUrl="";
		this.imageName="";
		this.imagePath="";
		if (this.params!=null&&this.params.size()>0) {
			reserveUrl=this.params.get("reserve_url");
			reserveUrl=DensityUtil.isEmpty(reserveUrl)?"":reserveUrl;
			imagePath=this.params.get("path");
			imagePath=DensityUtil.isEmpty(imagePath)?"":imagePath;
			imageName=this.params.get("name");
			imageName=DensityUtil.isEmpty(imageName)?"":imageName;
		}
	}
	@Override
	protected Object doInBackground(Object[] objects) {
		// The String array from start is unused; loadImage works from the fields set at
		// construction.
		return loadImage((String[]) objects);
	}
		    protected String loadImage(String... sUrl) {
		    	boolean ret=false;
				try {
					// The remote callback is used when set, otherwise the local one, and a
					// RemoteException counts as a refusal; e.g. onIntercept returning false gives
					// resultCode -5 and message "Image Load Failed".
					ret=callback!=null?callback.onIntercept(url, imagePath, imageName):localCallback.onIntercept(url, imagePath, imageName);
				} catch (RemoteException e) {
					ret=false;
					e.printStackTrace();
				}
				if (ret) {
					resultCode=10000;
					resultMessage="Image Load Success";
				}else {
					resultCode=-5;
					resultMessage="Image Load Failed";
				}
				return resultMessage;
		    }
}
