/*
 * Sends params as a URL-encoded form in an HTTP POST and stores the raw status code and response
 * body for BaseTask to report. The form fields are built once in the constructor. postRequest, run
 * from doInBackground, checks the network, executes the request on a fresh DefaultHttpClient and
 * shuts that client down on every exit.
 */
package com.alribex.bquick.task;

import android.os.Handler;

import com.alribex.bquick.BqApplication;
import com.alribex.bquick.BqService;
import com.alribex.bquick.RequestCallback;
import com.alribex.bquick.ResponseListener;
import com.alribex.bquick.TaskScheduler;
import com.alribex.bquick.util.DensityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class PostTask extends BaseTask {
protected List<NameValuePair> formParams;
	@Override
	protected Object doInBackground(Object[] objects) {
		return postRequest((String[]) objects);
	}

	public PostTask(BqService service, String name, String url, Map<String,String> params, RequestCallback callback, Handler handler, boolean enabled) {
		this.service = service;
		this.name=name;
		this.resultCode = -1;
		this.resultMessage = "";
		this.params=params;
		this.url=url;
		// Built from the whole map, so the reserve_url and base_auth entries are also sent as form
		// fields.
		this.formParams=buildParams(params);
		this.callback=callback;
		this.handler=handler;
		this.enabled=enabled;
		this.reserveUrl="";
		if (this.params!=null&&this.params.size()>0) {
			reserveUrl=this.params.get("reserve_url");
			reserveUrl=DensityUtil.isEmpty(reserveUrl)?"":reserveUrl;
			this.baseAuthName=this.params.get("base_auth_name");
			baseAuthName=DensityUtil.isEmpty(baseAuthName)?"":baseAuthName;
			this.baseAuthPass=this.params.get("base_auth_pass");
			baseAuthPass=DensityUtil.isEmpty(baseAuthPass)?"":baseAuthPass;
		}
	}
	public PostTask(TaskScheduler service, String name, String url, Map<String,String> params, ResponseListener callback, Handler handler, boolean enabled) {
		this.localService = service;
		this.name=name;
		this.resultCode = -1;
		this.resultMessage = "";
		this.params=params;
		this.url=url;
		this.formParams=buildParams(params);
		this.localCallback=callback;
		this.handler=handler;
		this.enabled=enabled;
		this.reserveUrl="";
		if (this.params!=null&&this.params.size()>0) {
			reserveUrl=this.params.get("reserve_url");
			reserveUrl=DensityUtil.isEmpty(reserveUrl)?"":reserveUrl;
			this.baseAuthName=this.params.get("base_auth_name");
			baseAuthName=DensityUtil.isEmpty(baseAuthName)?"":baseAuthName;
			this.baseAuthPass=this.params.get("base_auth_pass");
			baseAuthPass=DensityUtil.isEmpty(baseAuthPass)?"":baseAuthPass;
		}
	}
	
	
	
		    protected String postRequest(String... sUrl) {
		    	HttpPost httpPost = new HttpPost(url);
		    	httpPost.addHeader("Accept-Encoding", "gzip");
		    	HttpClient  httpClient = new DefaultHttpClient();
		    	try {
					// The entity is set before the network check; an encoding failure here is an
					// IOException and is caught below.
					httpPost.setEntity(new UrlEncodedFormEntity(formParams));
					if(BqApplication.getInstance().getNetworkType()==-1){
						resultCode=-3;
						resultMessage="No Network Exception";
						return resultMessage;
					}
					HttpResponse response = httpClient.execute(httpPost);
					// Unlike the other tasks, resultCode here is the HTTP status, e.g. 200 or 404,
					// not 10000, and resultMessage is the response body as text.
					resultCode=response.getStatusLine().getStatusCode();
					resultMessage=DensityUtil.entityToString(response.getEntity());
				} catch (IOException e) {
					// Connection, timeout and read errors all end as -5 with the exception text as
					// the message.
					resultCode=-5;
					resultMessage=e.toString();
				} finally {
					// Runs on every exit, including the early no-network return, releasing the
					// connections of the client created for this call.
					httpClient.getConnectionManager().shutdown();
				}
		        return resultMessage;
		    }
		    private List<NameValuePair> buildParams(Map<String, String> params) {
				List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
				if (params!=null&&params.size()>0) {
					// Field order follows the map's key iteration; e.g. {a=1, b=x y} is sent as
					// a=1&b=x+y, while a null or empty map gives an empty body.
					for (Iterator<String> it=params.keySet().iterator(); it.hasNext();) {
						String key = it.next();
						String value=params.get(key);
						NameValuePair np=new BasicNameValuePair(key, value);
						nameValuePairs.add(np);
					}
				}
				return nameValuePairs;
			}
}
