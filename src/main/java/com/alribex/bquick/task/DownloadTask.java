/*
 * Downloads a URL into the target file set up by FileDownloadTask, using a synchronous HTTP client
 * inside doInBackground. The constructors read basic-auth credentials from params and delete any
 * leftover temp file. download runs guard checks, picks the URL and hands the GET to
 * DownloadResponseHandler. That handler sets resultCode and feeds progress back through
 * publishDownloadProgress into BaseTask's progress path.
 */
package com.alribex.bquick.task;

import android.os.Handler;

import com.alribex.bquick.BqApplication;
import com.alribex.bquick.BqService;
import com.alribex.bquick.RequestCallback;
import com.alribex.bquick.ResponseListener;
import com.alribex.bquick.TaskScheduler;
import com.alribex.bquick.util.DensityUtil;
import com.loopj.android.http.SyncHttpClient;

import java.util.Map;

public class DownloadTask extends FileDownloadTask {

	@Override
	protected Object doInBackground(Object[] objects) {
		return download((String[]) objects);
	}

	public DownloadTask(BqService service, String name, String url, Map<String,String> params, RequestCallback callback, Handler handler, boolean enabled) {
		super(service, name, url, params, callback, handler, enabled);
		if (this.params != null && this.params.size() > 0) {
			this.baseAuthName = this.params.get("base_auth_name");
			this.baseAuthName = DensityUtil.isEmpty(baseAuthName) ? "" : baseAuthName;
			this.baseAuthPass = this.params.get("base_auth_pass");
			this.baseAuthPass = DensityUtil.isEmpty(baseAuthPass) ? "" : baseAuthPass;
		}
		if (tempFile != null && tempFile.exists()) {
			tempFile.delete();
		}
	}



	public DownloadTask(TaskScheduler localService, String name, String url, Map<String, String> params, ResponseListener listener, Handler handler, boolean enabled) {
		super(localService, name, url, params, listener, handler, enabled);
		if (this.params != null && this.params.size() > 0) {
			this.baseAuthName = this.params.get("base_auth_name");
			this.baseAuthName = DensityUtil.isEmpty(baseAuthName) ? "" : baseAuthName;
			this.baseAuthPass = this.params.get("base_auth_pass");
			this.baseAuthPass = DensityUtil.isEmpty(baseAuthPass) ? "" : baseAuthPass;
		}
		if (tempFile != null && tempFile.exists()) {
			tempFile.delete();
		}
	}

	// Lets the response handler report progress through this task
	void publishDownloadProgress(Long... values) {
		// publishProgress is protected in AsyncTask, so DownloadResponseHandler, a separate class
		// in this package, can only reach it through this wrapper.
		publishProgress((Object[]) values);
	}

	protected String download(String... sUrl) {
		// Checks run in a fixed order: params (-2), existing target (-6), no network (-3),
		// download not allowed (-4), then the URL choice.
		if (DensityUtil.isEmpty(savePath) || DensityUtil.isEmpty(fileName) || DensityUtil.isEmpty(url)) {
			resultCode = -2;
			resultMessage = "Download Params Invalid !";
		} else {
			try {
				if (targetFile.exists()) {
					resultCode = -6;
					resultMessage = "Download File Exists !";
				} else {
					if (BqApplication.getInstance().getNetworkType() == -1) {
						resultCode = -3;
						resultMessage = "No Network Exception";
					} else if (!isDownloadAllowed()) {
						resultCode = -4;
						resultMessage = "Only Wifi Download Exception";
					} else {
						if (service!=null) {
							if (service.isBackgroundAllowed()) {
								// When the remote service allows background work, or the local
								// scheduler is paused, the reserve URL replaces url; the
								// assignment also changes what equals and hashCode see for this
								// task.
								url=reserveUrl;
							}
						}else {
							if (localService.isPaused()) {
								url=reserveUrl;
							}
						}
						if (DensityUtil.isEmpty(url)) {
							resultCode = -2;
							resultMessage = "Null Url !";
							return resultMessage;
						}
						// SyncHttpClient blocks this background thread until the response handler
						// has run, so DownloadResponseHandler has set resultCode (10000 on
						// success, -3 on failure) and resultMessage before download returns.
						SyncHttpClient androidAsyncHttpClient=new SyncHttpClient();
						if (!DensityUtil.isEmpty(baseAuthName)&&!DensityUtil.isEmpty(baseAuthPass)) {
							androidAsyncHttpClient.setBasicAuth(baseAuthName, baseAuthPass);
						}
						androidAsyncHttpClient.get(url, new DownloadResponseHandler(this, targetFile));

					}

				}

			} catch (Exception e) {
				// Any exception, including one from checking or opening targetFile, is reported as
				// no network (-3), which BaseTask sends as message 23 since a DownloadTask is a
				// FileDownloadTask.
				resultCode = -3;
				resultMessage = "No Network Exception";
			}
		}
		return resultMessage;
	}

}
