/*
 * Runs an HTTP GET whose query string is built from the params map at construction time. It
 * optionally sends basic-auth credentials and stores the status code and response body as the task
 * result. request() performs the call on the background path and always shuts the client down
 * afterwards.
 */
package com.alribex.bquick.task;

import android.os.Handler;

import com.alribex.bquick.BqApplication;
import com.alribex.bquick.BqService;
import com.alribex.bquick.ResponseListener;
import com.alribex.bquick.RequestCallback;
import com.alribex.bquick.TaskScheduler;
import com.alribex.bquick.util.DensityUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 * 执行HttpGet请求的任务 
 */
public class HttpGetTask extends BaseTask{	
	
	public HttpGetTask(BqService mService, String mName, String mUrl, 
			Map<String, String> mParams, RequestCallback mCb, Handler mHandler, boolean mEnabled){
		service = mService;
		name = mName;
		resultCode = -1;
		resultMessage = "";
		
		params = mParams;
		url = String.format(mUrl.contains("?")? "%s&%s" : "%s?%s", mUrl, buildQuery(params));
		callback = mCb;
		handler = mHandler;
		
		enabled = mEnabled;
		
		reserveUrl = "";
		
		if(params != null && params.size() > 0){
			
			reserveUrl = params.get("reserve_url");
			if(DensityUtil.isEmpty(reserveUrl))
				reserveUrl = "";
			
			baseAuthName = params.get("base_auth_name");
			if(DensityUtil.isEmpty(baseAuthName))
				baseAuthName = "";
			
			baseAuthPass = params.get("base_auth_pass");
			if(DensityUtil.isEmpty(baseAuthPass))
				baseAuthPass = "";
		}
	}
	
	public HttpGetTask(TaskScheduler mLocalService, String mName, String mUrl, 
			Map<String, String> mParams, ResponseListener mCbLocal, Handler mHandler, boolean mEnabled){
		localService = mLocalService;
		name = mName;
		resultCode = -1;
		resultMessage = "";
		
		params = mParams;
		url = String.format(mUrl.contains("?")? "%s&%s" : "%s?%s", mUrl, buildQuery(params));
		localCallback = mCbLocal;
		handler = mHandler;
		
		enabled = mEnabled;
		
		reserveUrl = "";
		
		if(params != null && params.size() > 0){
			
			reserveUrl = params.get("reserve_url");
			if(DensityUtil.isEmpty(reserveUrl))
				reserveUrl = "";
			
			baseAuthName = params.get("base_auth_name");
			if(DensityUtil.isEmpty(baseAuthName))
				baseAuthName = "";
			
			baseAuthPass = params.get("base_auth_pass");
			if(DensityUtil.isEmpty(baseAuthPass))
				baseAuthPass = "";
		}
	}

	@Override
	protected Object doInBackground(Object... args) {
		return request((String[])args);
	}
	
	protected String request(String... args) {
		HttpGet request = new HttpGet(url);
		request.addHeader("Accept-Encoding", "gzip");
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		try {			
			//0.在开始请求前，检测网络连接状态
			if(BqApplication.getInstance().getNetworkType() == -1){
				resultCode = -3;
				resultMessage = "No Network Exception";
				return resultMessage;
			}
		
			// Credentials are set only when both name and password are non-empty, and they apply
			// to any host and realm.
			if (!DensityUtil.isEmpty(baseAuthName) && !DensityUtil.isEmpty(baseAuthPass)) {
				httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY,
						new UsernamePasswordCredentials(baseAuthName, baseAuthPass));
			}
			HttpResponse response = httpClient.execute(request); 
            // resultCode is the raw HTTP status, so error statuses also come back with their body
            // as resultMessage.
            resultCode = response.getStatusLine().getStatusCode(); 
            // find entity of the response
            resultMessage = DensityUtil.entityToString(response.getEntity());
		} catch (IOException e) {
			// Transport failures use -5 and carry the exception text as the message.
			resultCode = -5;
			resultMessage = e.toString();
		} finally {
			// Runs on every path, including the early no-network return, so the connection manager
			// is always released.
			httpClient.getConnectionManager().shutdown();
		}
		
		return resultMessage; 
	}
	
	/**
	 * Keys are appended as they are, and values are URL-encoded as UTF-8. For example, {a=1, b=x
	 * y} gives "a=1&b=x+y", in the map's key order. The basic-auth entries are left out. If the
	 * encoding fails, "" is returned.
	 */
	private String buildQuery(Map<String, String> params) {
		if (params != null && params.size() > 0) {
			try {
				StringBuilder sb = new StringBuilder();
				for (String key : params.keySet()) {
					String value = params.get(key);
					// The basic-auth entries are credentials for the client, not part of the address.
					if (key.equals("base_auth_name") || key.equals("base_auth_pass"))
						continue;
					sb.append('&').append(key).append('=')
							.append(URLEncoder.encode(value, HTTP.UTF_8));
				}
				// Every entry is written with a leading '&', so the first character is dropped; if
				// only auth entries were present, the builder is empty and "" is returned.
				return sb.length() > 0 ? sb.substring(1) : sb.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

}
