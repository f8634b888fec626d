package com.alribex.bquick.task;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * Writes the download into the given file and records the outcome on the task.
 */
class DownloadResponseHandler extends  FileAsyncHttpResponseHandler {
	final DownloadTask downloadTask;
	DownloadResponseHandler(DownloadTask downloadTask,File file){
		super(file);
		this.downloadTask=downloadTask;
	}
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
		// A failure sets -3, so it is reported as message 23. The error body written to the file
		// is removed, so a rerun does not find it as the download.
		deleteTargetFile();
		downloadTask.resultCode=-3;
		downloadTask.resultMessage="Download File Create Exception !";
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers, File file) {
		downloadTask.resultCode=10000;
		downloadTask.resultMessage="Download File Completed !";
	}
	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		super.onProgress(bytesWritten, totalSize);
		// Progress goes out as {written, total}.
		downloadTask.publishDownloadProgress(new Long[]{(long) bytesWritten, (long) totalSize});
	}
}
