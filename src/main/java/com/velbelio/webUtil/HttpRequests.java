/*
 * Static helpers over one shared OkHttpClient that build GET, form POST and multipart POST
 * requests from string maps. They run the requests synchronously on the calling thread. execute
 * logs an IOException and returns null, so callers must check for null; responses with error
 * statuses still come back as normal Response objects. In POST bodies, null values become empty
 * strings.
 */
package com.velbelio.webUtil;

import com.velbelio.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain HTTP calls: null when the request could not be made at all.
 */
public class HttpRequests {
    /**
     * One client for every call, so OkHttp can pool connections and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static Response get(String url, Map<String, String> params) {
        // Each entry becomes an encoded query parameter, added after any already in the url.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return execute(new Request.Builder().url(builder.build()).build());
    }

    public static Response post(String url, Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        return execute(new Request.Builder().url(url).post(body.build()).build());
    }

    public static Response upload(String url, Map<String, String> params, Map<String, File> files) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        if (files != null) {
            for (Map.Entry<String, File> file : files.entrySet()) {
                // Each file part uses the map key as field name and the file's own name as
                // filename, typed application/octet-stream.
                body.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
            }
        }
        return execute(new Request.Builder().url(url).post(body.build()).build());
    }

    private static Response execute(Request request) {
        try {
            // execute blocks until the response arrives, so these calls must not run on the main
            // thread.
            return client.newCall(request).execute();
        } catch (IOException e) {
            LogUtil.logError("HttpRequests", String.valueOf(e.getMessage()), e);
            return null;
        }
    }
}
