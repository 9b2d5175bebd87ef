/*
 * A request result: text body plus an error whose code 0 means success.
 */
package com.velbelio.webUtil;

public class ApiResponse {
	public ApiError error;
	public String body;

	public boolean isSuccess() {
		return error.code == 0;
	}
}
