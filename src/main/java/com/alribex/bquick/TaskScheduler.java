/*
 * Runs network tasks through three lists shared with TaskHandler: queued, active and stopped.
 * submit builds a task for a type code, and addTask puts it at the head of the queue and calls
 * schedule. Each schedule call moves at most one get/post task, one file download and one image
 * load from queued to active and starts them. Get/post and file tasks start only while
 * BqApplication reports a network type other than -1; image tasks start regardless. init must run
 * before any other method, since it creates the lists and the handler.
 */
package com.alribex.bquick;

import android.content.Context;
import android.content.IntentFilter;

import com.alribex.bquick.task.BaseTask;
import com.alribex.bquick.task.DownloadTask;
import com.alribex.bquick.task.FileDownloadTask;
import com.alribex.bquick.task.HttpGetTask;
import com.alribex.bquick.task.ImageLoadTask;
import com.alribex.bquick.task.PostTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public final class TaskScheduler {
    private boolean paused;
    private boolean networkAvailable;
    private Context context;
    private TaskHandler handler;
    private NetworkReceiver receiver;
    /**
     * Cap on running tasks, counted separately for get/post, file and image tasks, so up to 5 of
     * each can run at once; schedule treats 0 or less as 1.
     */
    private int maxTasks = 5;
    /**
     * These lists are changed both here and by TaskHandler.
     */
    LinkedList<BaseTask> activeTasks;
    LinkedList<BaseTask> queuedTasks;
    LinkedList<BaseTask> stoppedTasks;

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public boolean isPaused() {
        return paused;
    }

    private int getMaxTasks() {
        return maxTasks;
    }

    /**
     * Only entries with both a String key and a String value are copied from data. Type codes are
     * 1 get, 2 post, 201 stream download, 11 file download and 21 image load. Any other code is
     * ignored.
     */
    public void submit(String name, int type, String url, Map data, ResponseListener callback, boolean autoCall) {
        // For example, {"a":"1", "b":2} keeps only a; a null or empty map gives an empty one.
        Map<String, String> map = new HashMap<>();
        if (data != null && data.size() > 0) {
            Iterator iterator = data.keySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                Object val = data.get(key);
                if (key instanceof String && val instanceof String) {
                    map.put((String) key, (String) val);
                }
            }
        }

        switch (type) {
            case 1: {
                enqueueGet(name, url, map, callback, autoCall);
                break;
            }
            case 2: {
                enqueuePost(name, url, map, callback, autoCall);
                break;
            }
            case 201: {
                enqueueDownload(name, url, map, callback, autoCall);
                break;
            }
            case 11: {
                enqueueFileDownload(name, url, map, callback, autoCall);
                break;
            }
            case 21: {
                enqueueImageLoad(name, url, map, callback, autoCall);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Looks only at active and stopped tasks, so a task that is still queued reports false.
     */
    public boolean hasTask(String name) {
        for (BaseTask task : activeTasks) {
            if (task.getName().equals(name)) return true;
        }
        for (BaseTask task : stoppedTasks) {
            if (task.getName().equals(name)) return true;
        }
        return false;
    }

    public void init(Context context) {
        this.context = context;
        receiver = new NetworkReceiver(this);
        // Each broadcast with the action "HasActiveNetwork" reruns schedule().
        this.context.registerReceiver(receiver, new IntentFilter("HasActiveNetwork"));
        queuedTasks = new LinkedList<BaseTask>();
        activeTasks = new LinkedList<BaseTask>();
        stoppedTasks = new LinkedList<BaseTask>();
        handler = new TaskHandler(this);
        networkAvailable = false;
    }

    public void destroy() {
        // Only unregisters the receiver; the lists and running tasks are left as they are.
        context.unregisterReceiver(receiver);
    }

    public void schedule() {
        int max = getMaxTasks();
        if (max <= 0) max = 1;

        int activeHttpCount = 0, activeFileCount = 0, activeImageCount = 0;
        // The loops only read the lists; all changes happen after them.
        for (BaseTask task : activeTasks) {
            if (task instanceof HttpGetTask || task instanceof PostTask) ++activeHttpCount;
            else if (task instanceof FileDownloadTask) ++activeFileCount;
            else if (task instanceof ImageLoadTask) ++activeImageCount;
        }
        BaseTask curHttp = null, curFile = null, curImage = null;
        // stops at the first image task, or once both an http and a file task are found
        for (BaseTask task : queuedTasks) {
            if (task instanceof HttpGetTask || task instanceof PostTask) {
                if (curHttp == null) {
                    curHttp = task;
                    if (curFile != null) break;
                }
            } else if (task instanceof FileDownloadTask) {
                if (curFile == null) {
                    curFile = task;
                    if (curHttp != null) break;
                }
            } else if (task instanceof ImageLoadTask) {
                // An image task anywhere in the queue ends the scan, so with a queue of [image,
                // get] no get task is picked this round.
                curImage = task;
                break;
            }
        }
        BaseTask oldFile = null, oldImage = null;
        // only the first running file or image task is picked
        for (BaseTask task : activeTasks) {
            // Whichever kind appears first ends the search, so if an image task runs ahead of
            // every file task, oldFile stays null and no file task is preempted.
            if (task instanceof FileDownloadTask) {
                oldFile = task;
                break;
            } else if (task instanceof ImageLoadTask) {
                oldImage = task;
                break;
            }
        }

        if (BqApplication.getInstance().getNetworkType() != -1) {
            if (activeHttpCount < max && curHttp != null) {
                queuedTasks.remove(curHttp);
                activeTasks.add(curHttp);
                curHttp.start();
            }

            // When the file slots are full and a file task is queued, the first running file task
            // gives up its slot. If it is enabled, a copy goes to the end of the queue, and then it
            // is cancelled.
            if (activeFileCount >= max && oldFile != null && curFile != null) {
                int index = activeTasks.indexOf(oldFile);
                if (index != -1) {
                    activeTasks.remove(index);
                    if (oldFile.isEnabled()) {
                        BaseTask task = BaseTask.copyOf(oldFile);
                        // contains relies on BaseTask's equality, so an equal task already waiting
                        // is not added twice.
                        if (!queuedTasks.contains(task)) queuedTasks.add(task);
                    }
                    oldFile.cancelTask();
                    // Lowering the count frees a slot for the queued file task in this same call:
                    // with max 5 and five file tasks running, one is cancelled and curFile starts
                    // at once.
                    --activeFileCount;
                }
            }

            if (activeFileCount < max && curFile != null) {
                queuedTasks.remove(curFile);
                activeTasks.add(curFile);
                curFile.start();
            }
        }

        // A preempted image task is cancelled and not re-queued. Only a queued image task preempts.
        if (activeImageCount >= max && oldImage != null && curImage != null) {
            int index = activeTasks.indexOf(oldImage);
            if (index != -1) {
                activeTasks.remove(index);
                oldImage.cancelTask();
                --activeImageCount;
            }
        }
        if (activeImageCount < max && curImage != null) {
            queuedTasks.remove(curImage);
            activeTasks.add(curImage);
            curImage.start();
        }
    }

    private void enqueueGet(String name, String url, Map<String, String> data, ResponseListener callback, boolean autoCall) {
        HttpGetTask task = new HttpGetTask(this, name, url, data, callback, handler, autoCall);
        addTask(task);
    }

    private void enqueuePost(String name, String url, Map<String, String> data, ResponseListener callback, boolean autoCall) {
        PostTask task = new PostTask(this, name, url, data, callback, handler, autoCall);
        addTask(task);
    }

    private void enqueueFileDownload(String name, String url, Map<String, String> data, ResponseListener callback, boolean autoCall) {
        FileDownloadTask task = new FileDownloadTask(this, name, url, data, callback, handler, autoCall);
        addTask(task);
    }

    private void enqueueDownload(String name, String url, Map<String, String> data, ResponseListener callback, boolean autoCall) {
        DownloadTask task = new DownloadTask(this, name, url, data, callback, handler, autoCall);
        addTask(task);
    }

    private void enqueueImageLoad(String name, String url, Map<String, String> data, ResponseListener callback, boolean autoCall) {
        ImageLoadTask task = new ImageLoadTask(this, name, url, data, callback, handler, autoCall);
        addTask(task);
    }

    private void addTask(BaseTask task) {

        // An equal task already queued is replaced by the new one at the head, and the check below
        // then finds it and adds nothing more.
        int index = queuedTasks.indexOf(task);
        if (index != -1) {
            queuedTasks.remove(index);
            queuedTasks.add(0, task);
        }
        // A task equal to a running one is not queued at all. New tasks go to the head, so the
        // newest queued task of each kind is picked first.
        if (!queuedTasks.contains(task) && !activeTasks.contains(task))
            queuedTasks.add(0, task);

        schedule();
    }
}
