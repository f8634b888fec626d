/*
 * Service-side IBqService that works directly on BqService's three task lists. request turns the
 * untyped parameter map into a String map and routes by type code to an enqueue method.
 * cancelByTag drops waiting tasks and cancels running ones by name, and hasRequest looks in the
 * active and finished lists.
 */
package com.alribex.bquick;

import com.alribex.bquick.task.BaseTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ServiceBinder extends BqServiceStub {
	final BqService service;
	
	ServiceBinder(BqService service) {
		this.service = service;
	}
	
	@Override
	public void request(String name, int type, String url, Map params, RequestCallback callback,
			boolean intercept) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Entries whose key or value is not a String are dropped without notice.
		if (params != null && params.size() > 0) {
			for (Object key : params.keySet()) {
				Object value = params.get(key);
				if (key instanceof String && value instanceof String) {
					paramsMap.put((String) key, (String) value);
				}
			}
		}
		
		// Type codes: 1 GET, 2 POST, 11 file download, 201 download, 21 image load; any other code
		// is ignored and the callback is never called.
		switch (type) {
		case 1:
			service.enqueueGet(name, url, paramsMap, callback, intercept);
			break;
		case 2:
			service.enqueuePost(name, url, paramsMap, callback, intercept);
			break;
		case 11:
			service.enqueueFileDownload(name, url, paramsMap, callback, intercept);
			break;
		case 201:
			service.enqueueDownload(name, url, paramsMap, callback, intercept);
			break;
		case 21:
			service.enqueueImageLoad(name, url, paramsMap, callback, intercept);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void cancelByTag(String name) {
		List<BaseTask> deleteTasks = new ArrayList<BaseTask>();
		
		List<BaseTask> pendingRequests = new ArrayList<BaseTask>();
		// Iterates over a copy so the service list can be changed while scanning.
		pendingRequests.addAll(service.pendingRequests);
		for (BaseTask task : pendingRequests) {
			if (task.getName().equals(name)) {
				deleteTasks.add(task);
			}
		}
		
		for (BaseTask task : deleteTasks) {
			service.pendingRequests.remove(task);
		}
		
		List<BaseTask> activeRequests = new ArrayList<BaseTask>();
		activeRequests.addAll(service.activeRequests);
		for (BaseTask task : activeRequests) {
			if (task.getName().equals(name)) {
				// Running tasks are only cancelled here, not removed from activeRequests.
				task.cancelTask();
			}
		}
	}
	
	@Override
	public boolean hasRequest(String name) {
		// Pending tasks are not checked, so a request still waiting in the queue returns false.
		for (BaseTask task : service.activeRequests) {
			if (task.getName().equals(name)) {
				return true;
			}
		}
		
		for (BaseTask task : service.finishedRequests) {
			if (task.getName().equals(name)) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void setNetworkAvailable(boolean available) {
		service.networkAvailable = available;
	}
	
	@Override
	public void setBackgroundAllowed(boolean allowed) {
		service.backgroundAllowed = allowed;
	}
}
