/*
 * success does nothing by default, so callers that only need errors can override failure alone.
 */
package com.velbelio.manager;

/**
 * Result of an ApiClient request: the response body (or the object parsed from it), or the
 * server's error.
 */
public abstract class RequestCallback<T> {

	public void success(T t) {
	}

	public abstract void failure(ApiClient.ApiError error, String msg);

}
