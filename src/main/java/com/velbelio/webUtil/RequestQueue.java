/*
 * Holds requests that wait for AntiSpam to have a device token. enqueue adds a task and tries to
 * drain the queue at once. processQueue dispatches tasks from the head in order and stops at the
 * first one that is not ready. dispatchResponse fails every pending task with one shared response.
 * Every access to the task list holds its lock.
 */
package com.velbelio.webUtil;

import com.velbelio.util.LogUtil;

import java.util.LinkedList;

public class RequestQueue {

	private static RequestQueue instance;
	private final LinkedList<RequestTask> tasks;

	public static RequestQueue getInstance() {
		if (instance == null) {
			synchronized (RequestQueue.class) {
				if (instance == null) {
					instance = new RequestQueue();
				}
			}
		}
		return instance;
	}

	public RequestQueue() {
		tasks = new LinkedList<RequestTask>();
	}

	public void enqueue(RequestTask task) {
		LogUtil.logDebugMessage("guizi", "add-queue");
		synchronized (tasks) {
			tasks.offer(task);
		}

		processQueue();
	}

	public void dispatchResponse(ApiResponse response) {
		synchronized (tasks) {
			while (!tasks.isEmpty()) {
				RequestTask task = tasks.removeFirst();
				task.callback.onResponse(response);
			}
		}
	}

	public void processQueue() {
		LogUtil.logDebugMessage("guizi", "queue-start");

		synchronized (tasks) {
			while (!tasks.isEmpty()) {
				// tryExecute returns true to mean "stop" when signing is not ready; otherwise it
				// removes the head task, dispatches it and returns false so the loop continues.
				if (tryExecute(tasks.getFirst())) {
					break;
				}
			}
		}
		LogUtil.logDebugMessage("guizi", "queue-start-finish");
	}

	public boolean tryExecute(RequestTask task) {
		if (isSignReady()) {
			tasks.removeFirst();
			NetWebManager.getInstance().dispatch(task);
			return false;
		} else {
			return true;
		}
	}

	public boolean isSignReady() {
		if (!AntiSpam.isSuccess()) {
			if (!AntiSpam.isSync()) {
				// When there is no token and no fetch in flight, the stored token is reset and a
				// new fetch is started.
				AntiSpam.resetAntiSpam();
				AntiSpam.syncSign();
			}
			return false;
		} else {
			return true;
		}
	}

}
