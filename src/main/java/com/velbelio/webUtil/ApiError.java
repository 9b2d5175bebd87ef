/*
 * Error code and message for a response; code 0 means success.
 */
package com.velbelio.webUtil;

public class ApiError {
	public int code;
	public String message;

	public ApiError() {
	}

	public ApiError(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
