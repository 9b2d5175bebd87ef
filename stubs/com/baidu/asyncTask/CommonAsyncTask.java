package com.baidu.asyncTask;

import android.os.AsyncTask;

/**
 * Baidu's untyped async task (unpublished): {@code android.os.AsyncTask} over plain Objects.
 */
public abstract class CommonAsyncTask extends AsyncTask<Object, Object, Object> {
}
