package com.baidu.asyncTask;

/**
 * Baidu's task continuation (unpublished, the shape of {@code bolts.Continuation}).
 */
public interface Continuation<T, R> {

    R then(Task<T> task) throws Exception;
}
