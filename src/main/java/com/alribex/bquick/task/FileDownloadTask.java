/*
 * Downloads a URL into a temporary file and moves the finished body to a target file. The
 * temporary file starts with an 8-byte header holding the expected body length, so that a later
 * run can resume the transfer with a Range request. The constructors take the reserve URL,
 * directory and file name from params and create an empty header. download() then checks the
 * inputs, the network and the wifi rule, probes the URL and resumes or restarts the transfer. It
 * copies the body past the header into the target file and reports the outcome through resultCode
 * and resultMessage.
 */
package com.alribex.bquick.task;

import android.net.ConnectivityManager;
import android.net.http.AndroidHttpClient;
import android.os.Handler;

import com.alribex.bquick.BqApplication;
import com.alribex.bquick.BqService;
import com.alribex.bquick.ResponseListener;
import com.alribex.bquick.RequestCallback;
import com.alribex.bquick.TaskScheduler;
import com.alribex.bquick.util.DensityUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;

/**
 * 执行文件下载请求的任务
 */
public class FileDownloadTask extends BaseTask{
	
	// 下载文件保存路径
	protected String savePath;
	
	// 下载文件名称  
	protected String fileName;
	
	// 目标文件
	protected File targetFile; 
	
	// 临时文件，前8字节保存文件总长度
	protected File tempFile;
	
	/**
	 * Used with a BqService and RequestCallback; isDownloadAllowed and download then consult
	 * service rather than localService.
	 */
	public FileDownloadTask(BqService mService, String mName, String mUrl, 
			Map<String, String> mParams, RequestCallback mCb, Handler mHandler, boolean mEnabled){
		service = mService;
		name = mName;
		resultCode = -1;
		resultMessage = "";
		
		params = mParams;
		url = mUrl;
		callback = mCb;
		handler = mHandler;
		
		enabled = mEnabled;
		
		reserveUrl = "";
		
		savePath = "";
		fileName = "";
		
		// targetFile and tempFile stay null when params is null or empty, but download stops first
		// with -2 because savePath and fileName are then empty.
		if(params != null && params.size() > 0){
			
			reserveUrl = params.get("reserve_url");
			if(DensityUtil.isEmpty(reserveUrl))
				reserveUrl = "";
			
			savePath = params.get("path");
			if(DensityUtil.isEmpty(savePath))
				savePath = "";
			
			fileName = params.get("name");
			if(DensityUtil.isEmpty(fileName))
				fileName = "";
			
			targetFile = new File(savePath, fileName);	
			tempFile = new File(savePath, fileName + ".bqtmp");	
			// A missing file has length 0, so opening it with "rw" creates it and writes 8 zero
			// bytes. Later code takes length - 8 as the stored body size, so a fresh file counts
			// as 0 stored bytes.
			if(tempFile.length() == 0){
				RandomAccessFile tempStream = null;
		    	try {
		    		tempStream = new RandomAccessFile(tempFile, "rw");
					tempStream.seek(0);  			
					byte[] contentLengthBytes = DensityUtil
							.longToBytes(0);
					tempStream.write(contentLengthBytes, 0, 8);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if (tempStream != null) {
						try {
							tempStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}		
		}
	}
	
	/**
	 * Same setup as the other constructor, but for a TaskScheduler and ResponseListener; with
	 * service left null, the other methods fall back to localService.
	 */
	public FileDownloadTask(TaskScheduler mLocalService, String mName, String mUrl, 
			Map<String, String> mParams, ResponseListener mCbLocal, Handler mHandler, boolean mEnabled){
		localService = mLocalService;
		name = mName;
		resultCode = -1;
		resultMessage = "";
		
		params = mParams;
		url = mUrl;
		localCallback = mCbLocal;
		handler = mHandler;
		
		enabled = mEnabled;
		
		reserveUrl = "";
		
		savePath = "";
		fileName = "";
		
		if(params != null && params.size() > 0){
			
			reserveUrl = params.get("reserve_url");
			if(DensityUtil.isEmpty(reserveUrl))
				reserveUrl = "";
			
			savePath = params.get("path");
			if(DensityUtil.isEmpty(savePath))
				savePath = "";
			
			fileName = params.get("name");
			if(DensityUtil.isEmpty(fileName))
				fileName = "";
			
			targetFile = new File(savePath, fileName);	
			tempFile = new File(savePath, fileName + ".bqtmp");	
			if(tempFile.length() == 0){
				RandomAccessFile tempStream = null;
		    	try {
		    		tempStream = new RandomAccessFile(tempFile, "rw");
					tempStream.seek(0);  			
					byte[] contentLengthBytes = DensityUtil
							.longToBytes(0);
					tempStream.write(contentLengthBytes, 0, 8);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if (tempStream != null) {
						try {
							tempStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}		
		}
	}

	@Override
	protected Object doInBackground(Object... args) {
		// The arguments are cast to String[] and passed on, though download does not read them.
		return download((String[])args);
	}
	
	/**
	 * Returns true when whichever service is set reports no network, or when the network is
	 * wifi. Either service or localService must be non-null.
	 */
	protected boolean isDownloadAllowed(){
		boolean bRet = false;
		boolean bWifiNetwork = (BqApplication.getInstance().getNetworkType() == ConnectivityManager.TYPE_WIFI);
		if (service != null) {
			if(!service.isNetworkAvailable()){
				bRet = true;
			}
		} else{
			if(!localService.isNetworkAvailable()){
				bRet = true;
			}
		}
		
		if(bWifiNetwork){
			bRet = true;
		}
		
		return bRet;
	}
	
	// 复制临时文件内容（跳过前8字节的长度头）到目标文件
	protected boolean copyFile(File sourceFile, File targetFile){
		boolean bCopySuccess = false;
		
		InputStream fis = null;
		OutputStream fos = null;
        try { 
			fis = new FileInputStream(sourceFile);  
			// Creates the target or truncates an existing one before any bytes are copied.
			fos = new FileOutputStream(targetFile);
	        byte[] bytes = new byte[10240];  
	        int size = 0;  
        	// Skips the length header, so only body bytes reach the target.
        	fis.skip(8);
            while((size = fis.read(bytes, 0, bytes.length)) != -1){  
                fos.write(bytes, 0, size);  
            }
            // Reached only if every read and write succeeded; a failure while closing is printed
            // but leaves the result true.
            bCopySuccess = true;
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }finally{
        	try {
	        	if (fis != null)
					fis.close();
	        	if (fos != null)
					fos.close();
        	} catch (IOException e) {
				e.printStackTrace();
			}	          
        }
        
        return bCopySuccess;
	}
	
	protected String download(String... args) {
		// 双地址容错机制
		String sRet = "";
		// These guards also protect the dereferences of targetFile and tempFile below, which are
		// null when params was empty.
		if(DensityUtil.isEmpty(savePath) || DensityUtil.isEmpty(fileName)
				|| DensityUtil.isEmpty(url)){
			resultCode = -2;
			resultMessage = "Download Params Invalid !";
			sRet = resultMessage;
			return sRet;
		}
		
		AndroidHttpClient httpClient = null;
		try{
			//0.目标文件是否已经存在
			if(targetFile.exists()){
				resultCode = -6;
				resultMessage = "Download File Exists !";
				sRet = resultMessage;
				return sRet;
			}
			
			//1.在开始下载文件前，检测网络连接状态
			if(BqApplication.getInstance().getNetworkType() == -1){
				resultCode = -3;
				resultMessage = "No Network Exception";
				sRet = resultMessage;
				return sRet;
			}
			
			//2.在开始下载文件前，检测网络是否可以使用
			if(!isDownloadAllowed()){
				resultCode = -4;
				resultMessage = "Only Wifi Download Exception";
				sRet = resultMessage;
				return sRet;
			}
			
			//3.在开始下载文件前，根据服务状态决定是否改用备用链接
			if(service != null){
				if(service.isBackgroundAllowed()){
					url = reserveUrl;
				}
			}else{
				if(localService.isPaused()){
					url = reserveUrl;
				}
			}
			
			//4.在开始下载文件前，验证原始URL合法性
			if(DensityUtil.isEmpty(url)){
				resultCode = -2;
				resultMessage = "Null Url !";
				sRet = resultMessage;
				return sRet;
			}
			
			//5.开始文件下载,并分段传输
			httpClient = AndroidHttpClient.newInstance("BqDownloadService");
			httpClient.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, true);
			HttpGet downloadRequest = new HttpGet(url);
			// This first GET only supplies the status and the total length used in the checks
			// below.
			HttpResponse response = httpClient.execute(downloadRequest);
			int code = response.getStatusLine().getStatusCode();			
			httpClient.close();
			// A non-200 answer is retried once on reserveUrl when one is given, and that result
			// decides everything after.
			if (HttpStatus.SC_OK != code && !DensityUtil.isEmpty(reserveUrl)) {
				url = reserveUrl;
				httpClient = AndroidHttpClient.newInstance("BqDownloadService");
				httpClient.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, true);
				downloadRequest = new HttpGet(url);
				response = httpClient.execute(downloadRequest);
				code = response.getStatusLine().getStatusCode();				
				httpClient.close();
			}
			
			if (HttpStatus.SC_OK == code) {				
				long contentLength = response.getEntity().getContentLength(); 
				// The stored body already has the full length. For example, a 1000-byte body with
				// a 1008-byte temp file is copied without another request.
				if(tempFile.length() - 8 == contentLength){
					if(copyFile(tempFile, targetFile)){
						tempFile.delete();
						resultCode = 10000;
						resultMessage = "Download File Completed !";
					}else{
						resultCode = -5;
						resultMessage = "Download File Create Exception !";
					}
					
					sRet = resultMessage;
					return sRet;
				}else{
					//4.1在文件下载过程中，获取网络连接状态
					if(BqApplication.getInstance().getNetworkType() == -1){
						resultCode = -3;
						resultMessage = "No Network Exception";
						sRet = resultMessage;
						return sRet;
					}
					//4.2在文件下载过程中，获取网络启用情况
					if(!isDownloadAllowed()){
						resultCode = -4;
						resultMessage = "Only Wifi Download Exception";
						sRet = resultMessage;
						return sRet;
					}
					
					// The same HttpGet object is sent again, so a Range header added here goes out
					// with the resumed request.
					httpClient = AndroidHttpClient.newInstance("BqDownloadService");
					//设置下载起始点
					// Only stored data short of a known length is resumed; else the whole body is
					// fetched anew.
					if(tempFile.length() - 8 < contentLength)
						downloadRequest.addHeader("Range", "bytes=" + (tempFile.length() - 8) + "-");
					httpClient.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, true);
					response = httpClient.execute(downloadRequest);
					code = response.getStatusLine().getStatusCode();							
					// Both 206 and a plain 200 are accepted. A 206 is written at the current end of
					// the temp file; a plain 200 carries the whole body, so it replaces the stored data.
					if (HttpStatus.SC_PARTIAL_CONTENT == code || HttpStatus.SC_OK == code) {
						// For a 206, writing continues at the current end of the file. With 500
						// body bytes stored, startFlag is 508. For a 200 it is 8, and setLength(8)
						// below drops the stored body.
						long startFlag = HttpStatus.SC_PARTIAL_CONTENT == code ? tempFile.length() : 8;
						RandomAccessFile tempStream = new RandomAccessFile(tempFile, "rw");
						tempStream.setLength(startFlag);
						tempStream.seek(0);  			
						byte[] contentLengthBytes = DensityUtil.longToBytes(contentLength);
						// The header is rewritten with the length from the probe, so a later run
						// can compare against it.
						tempStream.write(contentLengthBytes, 0, 8);
						InputStream is = response.getEntity().getContent();
						byte[] bytes = new byte[5120];
						BufferedInputStream bis = new BufferedInputStream(is, bytes.length);
				        int size = 0;
				        try {
				        	// Writes after the header, and after the stored body for a 206.
				        	tempStream.seek(startFlag); 					        	
				        	// Returning here still runs the finally block, which closes the client
				        	// and all streams.
				        	if(BqApplication.getInstance().getNetworkType() == -1){
								resultCode = -3;
								resultMessage = "No Network Exception";
								sRet = resultMessage;
								return sRet;
							}
							if(!isDownloadAllowed()){
								resultCode = -4;
								resultMessage = "Only Wifi Download Exception";
								sRet = resultMessage;
								return sRet;
							}
				        	// On cancellation the loop ends without setting a result, so
				        	// resultCode and resultMessage keep their earlier values.
				        	while (!isCancelled()
				        			&& (!((size = bis.read(bytes, 0, bytes.length)) == -1))) {
				        		//4.1在文件下载过程中，获取网络连接状态
								if(BqApplication.getInstance().getNetworkType() == -1){
									resultCode = -3;
									resultMessage = "No Network Exception";
									// Breaking keeps -3; startFlag then falls short of
									// contentLength, so the finally block does not copy.
									break;
								}
								//4.2在文件下载过程中，获取网络启用情况
								if(!isDownloadAllowed()){
									resultCode = -4;
									resultMessage = "Only Wifi Download Exception";
									sRet = resultMessage;
									return sRet;
								}
				        		tempStream.write(bytes, 0, size);
				        		startFlag += size;
				        		// Progress is reported as body bytes stored so far and the
				        		// expected total, for example 508 - 8 = 500 of 1000.
				        		this.publishProgress(new Long[]{startFlag - 8,contentLength});
				        	}
    					}finally{
	    					httpClient.close();
	    			    	tempStream.close();
	    			    	bis.close();
	    			    	is.close();
				        	// A body of unknown length (-1) is complete when it has been read to its end.
				        	if(startFlag - 8 == contentLength || contentLength < 0 && size == -1){
								if(copyFile(tempFile, targetFile)){
									tempFile.delete();
									resultCode = 10000;
									resultMessage = "Download File Completed !";
								}else{
									resultCode = -5;
									resultMessage = "Download File Create Exception !";
								}				
							}
				        }
					}else{					
						// Any other status becomes resultCode, so callers see codes such as 404 or
						// 416 directly.
						httpClient.close();						
						resultCode = code;
						resultMessage = "Download Response Exception !";
					}
				}
			}else{		
				resultCode = code;
				resultMessage = "Download Response Exception !";
			}
		}catch(IOException ee){
			// Any IOException, including a file write error, is reported as the no-network code
			// -3.
			resultCode = -3;
			resultMessage = "No Network Exception";
		}finally{
			// Closes the last client created on every path, including the early returns inside the
			// try block.
			if(httpClient != null)
				httpClient.close();
		}
		
		sRet = resultMessage;
		return sRet;
	}
	
}
