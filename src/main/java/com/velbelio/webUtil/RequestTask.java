/*
 * Mutable holder for one request: URL, parameters, files and callback, plus retry count and timing
 * fields.
 */
package com.velbelio.webUtil;

import java.io.File;
import java.util.Map;

public class RequestTask {

	public int type;
	public int retryCount = 0;
	public long startTime;
	public String tag;
	public String url;
	public boolean signed;
	public Map<String, String> params;
	public Map<String, File> files;
	public NetWebManager.ResponseCallback callback;

}
