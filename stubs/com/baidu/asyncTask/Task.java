package com.baidu.asyncTask;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Baidu's task library (unpublished, the shape of Bolts): hands on to {@code bolts.Task}.
 */
public class Task<T> {

    /** Runs on Android's main looper. */
    public static final Executor UI_EXECUTOR = bolts.Task.UI_THREAD_EXECUTOR;

    private final bolts.Task<T> task;

    private Task(bolts.Task<T> task) {
        this.task = task;
    }

    public static <T> Task<T> runInBackground(Callable<T> callable) {
        return new Task<T>(bolts.Task.callInBackground(callable));
    }

    public <R> Task<R> continueWith(final Continuation<T, R> continuation, Executor executor) {
        return new Task<R>(task.continueWith(new bolts.Continuation<T, R>() {
            @Override
            public R then(bolts.Task<T> t) throws Exception {
                return continuation.then(Task.this);
            }
        }, executor));
    }

    public T getResult() {
        return task.getResult();
    }
}
