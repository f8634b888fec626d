/*
 * Handler through which tasks report state changes to BqService: msg.what picks the list move and
 * msg.obj carries the task. It is created in BqService.onCreate, so it runs on that thread's
 * looper, the service's main thread.
 */
package com.alribex.bquick;

import android.os.Handler;
import android.os.Message;

import com.alribex.bquick.task.BaseTask;

class ServiceHandler extends Handler {
	final BqService service;
	
	ServiceHandler(BqService service) {
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		// Codes 18, 22 and 23 do not call dispatchRequests, so a freed slot is used only on the
		// next dispatch.
		switch (msg.what) {
		// 从活跃队列移到已完成队列。
		case 18: {
			Object extra = msg.obj;
			if (extra instanceof BaseTask) {
				BaseTask task = (BaseTask) extra;
				service.activeRequests.remove(task);
				service.finishedRequests.add(task);
			}
		}
			
			break;
		// 从活跃队列移除并重新调度。
		case 20: {
			Object extra = msg.obj;
			if (extra instanceof BaseTask) {
				BaseTask task = (BaseTask) extra;
				service.activeRequests.remove(task);
			}
			
			// Dispatches even when msg.obj is not a BaseTask.
			service.dispatchRequests();
		}
			
			break;
		// 从已完成队列移除并重新调度。
		case 19: {
			Object extra = msg.obj;
			if (extra instanceof BaseTask) {
				BaseTask task = (BaseTask) extra;
				service.finishedRequests.remove(task);
			}
			
			service.dispatchRequests();
		}
			
			break;
		// 从活跃队列移除。
		case 22: {
			Object extra = msg.obj;
			if (extra instanceof BaseTask) {
				BaseTask task = (BaseTask) extra;
				service.activeRequests.remove(task);
			}
		}
			
			break;
		// 从活跃队列移除，并把副本放回待请求队列首位。
		case 23: {
			Object extra = msg.obj;
			if (extra instanceof BaseTask) {
				BaseTask task = (BaseTask) extra;
				service.activeRequests.remove(task);
				service.pendingRequests.add(0, BaseTask.copyOf(task));
			}
		}
			
			break;
		}
	}
}
