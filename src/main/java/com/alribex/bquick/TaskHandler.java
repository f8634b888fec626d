/*
 * Applies task lifecycle messages to the scheduler's shared lists on the thread whose Looper the
 * handler was created on. Each message carries its task in obj, and codes 18, 19, 20, 22 and 23
 * move it between the active, stopped and queued lists. Only 19 and 20 call schedule() afterwards.
 * Other codes and non-task payloads change no list.
 */
package com.alribex.bquick;

import android.os.Handler;
import android.os.Message;

import com.alribex.bquick.task.BaseTask;

class TaskHandler extends Handler {

    final TaskScheduler scheduler;

    TaskHandler(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Moves the task from active to stopped; nothing new is started.
            case 18: {
                Object object = msg.obj;
                if (object instanceof BaseTask) {
                    BaseTask task = (BaseTask) object;
                    scheduler.activeTasks.remove(task);
                    scheduler.stoppedTasks.add(task);
                }
                break;
            }
            // Drops the task from active and lets schedule() fill the slot; schedule runs even
            // when obj is not a task.
            case 20: {
                Object object = msg.obj;
                if (object instanceof BaseTask) {
                    BaseTask task = (BaseTask) object;
                    scheduler.activeTasks.remove(task);
                }
                scheduler.schedule();
                break;
            }
            // The task only leaves the stopped list; it is not put back in the queue here.
            case 19: {
                Object object = msg.obj;
                if (object instanceof BaseTask) {
                    BaseTask task = (BaseTask) object;
                    scheduler.stoppedTasks.remove(task);
                }
                scheduler.schedule();
                break;

            }
            // A copy from BaseTask.copyOf goes to the head of the queue, so it is picked ahead of
            // other queued tasks of its kind, but nothing starts until the next schedule() call.
            case 23: {
                Object object = msg.obj;
                if (object instanceof BaseTask) {
                    BaseTask task = (BaseTask) object;
                    scheduler.activeTasks.remove(task);
                    scheduler.queuedTasks.add(0, BaseTask.copyOf(task));
                }

                break;
            }
            // Removes the task from active without rescheduling.
            case 22: {
                Object object = msg.obj;
                if (object instanceof BaseTask) {
                    BaseTask task = (BaseTask) object;
                    scheduler.activeTasks.remove(task);
                }
                break;
            }
            default:
                break;
        }
    }
}
