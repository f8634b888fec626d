package com.alribex.bquick;

import android.os.IInterface;

import java.util.Map;

/**
 * BqService的接口。
 */
public interface IBqService extends IInterface {
	/**
	 * 发起网络请求。
	 * @param name 网络请求名字。
	 * @param type 网络请求类型，远程、下载、优先级、后台、上传等。
	 * @param url 网络请求地址。
	 * @param params 请求参数。
	 * @param callback 请求回调。
	 * @param intercept 是否响应自定义拦截逻辑。
	 */
	void request(String name, int type, String url, Map params, 
			final RequestCallback callback, boolean intercept);
	/**
	 * 根据指定的tag取消网络请求。
	 * @param tag 请求的名字。
	 */
	void cancelByTag(String tag);
	/**
	 * 检查是否有该名字对应的请求，如果有，则直接返回true。
	 * @param name 网络请求的名字。
	 * @return 如果正在执行、已完成的请求中存在指定请求，则返回true。
	 */
	boolean hasRequest(String name);
	/**
	 * 设置当前网络可用状态。
	 * @param available 当前网络是否可用。
	 */
	void setNetworkAvailable(boolean available);
	/**
	 * 设置后台是否运行。
	 * @param allowed 是否允许后台。
	 */
	void setBackgroundAllowed(boolean allowed);
}
