/*
 * Keeps a Context given at construction, plus a progress dialog field and a log tag.
 */
package com.velbelio.webUtil;

import android.app.ProgressDialog;
import android.content.Context;

public class CheckUpdataManager {
	String tag = "CheckUpdataManager";
	private Context context;
	private ProgressDialog progressDialog = null;

	public CheckUpdataManager(Context context) {
		this.context = context;
	}
}
