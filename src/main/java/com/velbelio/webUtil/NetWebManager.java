/*
 * Queues and runs HTTP calls to a JSON API, and turns each reply into an ApiResponse that reaches
 * a ResponseCallback on Task.UI_EXECUTOR. request, upload and download only fill a RequestTask
 * with a type (0 plain, 1 upload, 2 download) and put it on RequestQueue. dispatch signs a task,
 * runs the matching do* method in the background, retries one anti-spam rejection and then hands
 * the result on. Each do* call passes its parameters through addCommonParams, which reads the
 * static user fields set by setUser and the cached cuid. parseResponse maps transport failures and
 * non-zero meta statuses to ApiError codes, and the getItem helpers unpack the items field of a
 * body.
 */
package com.velbelio.webUtil;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.common.util.CommonParam;
import com.baidu.asyncTask.Continuation;
import com.baidu.asyncTask.Task;
import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.ErrorData;
import com.velbelio.model.NetData;
import com.velbelio.model.User;
import com.velbelio.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class NetWebManager {
    private static OkHttpClient httpClient;
    private static NetWebManager instance;
    private static String cuid;
    /**
     * Prefixed to the relative URL of plain and upload requests; downloads and fetch differ, see
     * doDownload's caller and fetch.
     */
    public static String baseUrl = "https://api.example/";
    public static String activeCode = "";
    /**
     * Written by setUser and read by addCommonParams on background threads, so a change applies to
     * later requests.
     */
    public static String userId;
    static String userToken;

    /**
     * The instance and the OkHttpClient are created together under the class lock, on the first
     * call only.
     */
    public static synchronized NetWebManager getInstance() {
        if (instance == null) {
            instance = new NetWebManager();
            httpClient = new OkHttpClient();
        }
        return instance;
    }

    /**
     * Passing null clears both fields, so later requests carry no uid or user_token unless the
     * caller supplies uid itself.
     */
    public void setUser(User user) {
        if (user == null) {
            userId = null;
            userToken = null;
        } else {
            userId = user.getUserId();
            userToken = user.getUserToken();
        }
    }

    /**
     * Computed once through CommonParam and then cached. An empty result is fetched again on the
     * next call. addCommonParams sends it as "sig".
     */
    public String getCuid() {
        if (TextUtils.isEmpty(cuid)) {
            cuid = CommonParam.getCUID(LCApplication.getAppContext());
        }
        return cuid;
    }

    /**
     * The get flag is stored in the task's signed field. dispatch passes that field to doRequest
     * as its get argument, so true sends a GET and false a POST.
     */
    public void request(String url, Map<String, String> params, boolean get, ResponseCallback callback) {
        RequestTask task = new RequestTask();
        task.type = 0;
        task.url = url;
        task.params =  params;
        task.signed = get;
        task.callback = callback;
        RequestQueue.getInstance().enqueue(task);
    }

    public void upload(String url, Map<String, String> params, Map<String, File> fileParams, ResponseCallback callback) {
        RequestTask task = new RequestTask();
        task.type = 1;
        task.url = url;
        task.params = params;
        task.files = fileParams;
        task.callback = callback;
        RequestQueue.getInstance().enqueue(task);
    }

    /**
     * saveFile travels in the tag field and is a file name inside the app's private files
     * directory, not a full path.
     */
    public void download(String url, Map<String, String> params, String saveFile, ResponseCallback callback) {
        RequestTask task = new RequestTask();
        task.type = 2;
        task.url = url;
        task.params = params;
        task.tag = saveFile;
        task.callback = callback;
        RequestQueue.getInstance().enqueue(task);

    }

    // Anti-spam rejections (40000, 41000, 42000) reset the anti-spam state and are retried once.
    public void dispatch(final RequestTask request) {
        // Signing comes before the copy, so the copy holds timestamp and sign. A retried task is
        // signed again, and put overwrites the old timestamp and sign with fresh ones.
        signRequest(request);
        if (request.type == 2) {
            // addCommonParams adds to this copy rather than to request.params, so a retried task
            // keeps only its own parameters plus the signature.
            final Map<String, String> copyParams = new TreeMap<>();
            if (request.params != null)
                copyParams.putAll(request.params);
            Task.<ApiResponse>runInBackground(new Callable<ApiResponse>() {
                @Override
                public ApiResponse call() {
                    // request.url is used as given, without baseUrl, unlike the other two
                    // branches.
                    return doDownload(request.url, copyParams, request.tag);
                }
            }).continueWith(new Continuation<ApiResponse, Void>() {
                @Override
                public Void then(Task<ApiResponse> task) {
                    // A null result is passed straight to the callback, so callbacks must accept
                    // null.
                    if (task.getResult() != null) {
                        ApiResponse response = task.getResult();
                        if (response.error.code == 40000 || response.error.code == 42000 || response.error.code == 41000) {
                            // retryCount limits retries to one. The first rejection raises it from
                            // 0 to 1 and re-enqueues the same task. A second rejection reaches the
                            // callback with the error.
                            if (request.retryCount == 0) {
                                request.retryCount++;
                                AntiSpam.resetAntiSpam();
                                RequestQueue.getInstance().enqueue(request);
                            } else {
                                request.callback.onResponse(response);
                            }
                        } else {
                            request.callback.onResponse(response);
                        }
                    } else {
                        request.callback.onResponse(task.getResult());
                    }
                    return null;
                }
            }, Task.UI_EXECUTOR);
        } else if (request.type == 1) {
            // Upload and plain requests both build their full URL from baseUrl.
            final String fullUrl = baseUrl + request.url;
            final Map<String, String> copyParams = new TreeMap<>();
            if (request.params != null)
                copyParams.putAll(request.params);
            Task.<ApiResponse>runInBackground(new Callable<ApiResponse>() {
                @Override
                public ApiResponse call() {
                    return doUpload(fullUrl, copyParams, request.files);
                }
            }).continueWith(new Continuation<ApiResponse, Void>() {
                @Override
                public Void then(Task<ApiResponse> task) {
                    if (task.getResult() != null) {
                        ApiResponse response = task.getResult();
                        if (response.error.code == 40000 || response.error.code == 42000 || response.error.code == 41000) {
                            if (request.retryCount == 0) {
                                request.retryCount++;
                                AntiSpam.resetAntiSpam();
                                RequestQueue.getInstance().enqueue(request);
                            } else {
                                request.callback.onResponse(response);
                            }
                        } else {
                            request.callback.onResponse(response);
                        }
                    } else {
                        request.callback.onResponse(task.getResult());
                    }
                    return null;
                }
            }, Task.UI_EXECUTOR);
        } else {
            final String fullUrl = baseUrl + request.url;
            final Map<String, String> copyParams = new TreeMap<>();
            if (request.params != null)
                copyParams.putAll(request.params);
            Task.<ApiResponse>runInBackground(new Callable<ApiResponse>() {
                @Override
                public ApiResponse call() {
                    // request.signed carries the GET/POST choice set in request.
                    return doRequest(fullUrl, copyParams, request.signed);
                }
            }).continueWith(new Continuation<ApiResponse, Void>() {
                @Override
                public Void then(Task<ApiResponse> task) {
                    if (task.getResult() != null) {
                        ApiResponse response = task.getResult();
                        if (response.error.code == 40000 || response.error.code == 42000 || response.error.code == 41000) {
                            if (request.retryCount == 0) {
                                request.retryCount++;
                                AntiSpam.resetAntiSpam();
                                RequestQueue.getInstance().enqueue(request);
                            } else {
                                request.callback.onResponse(response);
                            }
                        } else {
                            request.callback.onResponse(response);
                        }
                    } else {
                        request.callback.onResponse(task.getResult());
                    }
                    return null;
                }
            }, Task.UI_EXECUTOR);

        }
    }

    /**
     * Skips RequestQueue, signRequest and the anti-spam retry. The result, null or not, goes
     * straight to the callback on the UI executor.
     */
    public void fetch(String url, Map<String, String> params, boolean get, ResponseCallback callback) {
        final String fullUrl = baseUrl + url;
        final Map<String, String> copyParams = new TreeMap<>();
        if (params != null)
            copyParams.putAll(params);
        Task.<ApiResponse>runInBackground(new Callable<ApiResponse>() {
            @Override
            public ApiResponse call() {
                return doRequest(fullUrl, copyParams, get);
            }
        }).continueWith(new Continuation<ApiResponse, Void>() {
            @Override
            public Void then(Task<ApiResponse> task) {
                callback.onResponse(task.getResult());
                return null;
            }
        }, Task.UI_EXECUTOR);
    }

    /**
     * Mutates and returns the caller's map, or a new TreeMap when it is null. If the caller set
     * uid {uid:"42"}, only user_token is added, so uid stays 42. Without uid and with userId "7",
     * both uid 7 and the stored token are added. Without uid and with no userId, neither is added.
     * v and build both carry versionCode.
     */
    Map<String, String> addCommonParams(Map<String, String> params) {
        if (params == null)
            params = new TreeMap<>();
        params.put("v", String.valueOf(LCApplication.versionCode));
        params.put("app_key", "Android");
        params.put("sig", getCuid());
        if (params.containsKey("uid")) {
            if (!TextUtils.isEmpty(userToken))
                params.put("user_token", userToken);
        } else {
            if (!TextUtils.isEmpty(userId)) {
                params.put("uid", userId);
                params.put("user_token", userToken);
            }
        }
        params.put("build", String.valueOf(LCApplication.versionCode));
        params.put("build_channel", LCApplication.channel);
        params.put("sa_distict", "");
        return params;
    }


    /**
     * Both branches add the common parameters and parse the reply the same way; only the HTTP
     * method differs.
     */
    private ApiResponse doRequest(String url, Map<String, String> params, boolean get) {
        if (get) {
            return parseResponse(HttpRequests.get(url, addCommonParams(params)));
        } else {
            return parseResponse(HttpRequests.post(url, addCommonParams(params)));
        }
    }

    /**
     * Always POSTs. Only a successful HTTP status writes a file. Any other status, and any
     * IOException while copying, gives code 2000001 with an empty message, unlike parseResponse,
     * which attaches a localized text.
     */
    private ApiResponse doDownload(String url, Map<String, String> params, String saveFile) {
        Response httpResponse = HttpRequests.post(url, addCommonParams(params));
        ApiResponse apiResponse = new ApiResponse();
        if (httpResponse.isSuccessful()) {
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            FileOutputStream fos = null;
            try {
                bis = new BufferedInputStream(httpResponse.body().byteStream());
                // openFileOutput writes into the app's files directory, so resolve the same location
                File file = LCApplication.getAppContext().getFileStreamPath(saveFile);
                // An existing file of that name is deleted before openFileOutput rewrites it in
                // MODE_PRIVATE.
                if (file.exists()) {
                    file.delete();
                }
                fos = LCApplication.getAppContext().openFileOutput(saveFile, Context.MODE_PRIVATE);
                bos = new BufferedOutputStream(fos);
                // Copies the body in chunks of up to 8192 bytes until read returns -1.
                byte buffer[] = new byte[8192];
                int c = 0;
                while ((c = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, c);
                    bos.flush();

                }
                // Success is set only after the whole body has been copied. The body then holds
                // the saved file's absolute path, not JSON.
                apiResponse.error = new ApiError(0, "");
                apiResponse.body = file.getAbsolutePath();

            } catch (IOException e) {
                LogUtil.logError("NetWebManager", e.getMessage(), e);
                apiResponse.error = new ApiError(2000001, "");
            } finally {
                // Closes the buffered output before its underlying file stream, then the input. A
                // failure here is only logged and does not change the result.
                try {
                    if (bos != null)
                        bos.close();
                    if (fos != null)
                        fos.close();
                    if (bis != null)
                        bis.close();
                } catch (IOException e) {
                    LogUtil.logError("NetWebManager", e.getMessage(), e);
                }
            }
        } else {
            apiResponse.error = new ApiError(2000001, "");
        }
        return apiResponse;
    }

    private ApiResponse doUpload(String url, Map<String, String> params, Map<String, File> files) {
        return parseResponse(HttpRequests.upload(url, addCommonParams(params), files));
    }

    /**
     * Three outcomes: null or non-2xx gives 2000001, a body that cannot be read gives 2000002, and
     * otherwise the meta status decides.
     */
    private ApiResponse parseResponse(Response httpResponse) {
        ApiResponse apiResponse = new ApiResponse();
        if (httpResponse != null && httpResponse.isSuccessful()) {
            String responseString;
            try {
                responseString = httpResponse.body().string();
            } catch (IOException e) {
                apiResponse.error = new ApiError(2000002, LCApplication.getAppContext().getString(R.string.json_parse_error));
                LogUtil.logDebugMessage("NetWebManager", "responseString parse error");
                return apiResponse;
            }
            // The reply is read as NetData. A meta status of 0 means success, and the raw data
            // string becomes the body.
            NetData responseData = JSON.parseObject(responseString, NetData.class);
            if (responseData.getMeta().getStatus() == 0) {
                apiResponse.error = new ApiError(0, "");
                apiResponse.body = responseData.getData();
            } else {
                // For a non-zero status, data is read as ErrorData. Its alertMsg becomes the
                // message and the status becomes the code. This is how codes such as 40000 reach
                // dispatch's retry check.
                ErrorData errorData = JSON.parseObject(responseData.getData(), ErrorData.class);
                String error = errorData.getAlertMsg();
                apiResponse.error = new ApiError(responseData.getMeta().getStatus(), error);
            }

        } else {
            LogUtil.logDebugMessage("NetWebManager", "network error");
            apiResponse.error = new ApiError(2000001, LCApplication.getAppContext().getString(R.string.network_error));
        }
        return apiResponse;
    }

    /**
     * Requires a body that is a JSON object with an items field, as a successful parseResponse
     * gives. Returns that field as a string.
     */
    public String getItems(ApiResponse response) {
        String items = JSON.parseObject(response.body, CommonResponse.class).getItems();
        return items;
    }

    /**
     * Same as getItems, but the items string is also parsed as a JSON object.
     */
    public JSONObject getItemObject(ApiResponse response) {
        String items = JSON.parseObject(response.body, CommonResponse.class).getItems();
        return JSON.parseObject(items);
    }

    /**
     * The items string must be a JSON array whose elements map onto type.
     */
    public <T> List<T> getItemList(ApiResponse response, Class<T> type) {
        String items = JSON.parseObject(response.body, CommonResponse.class).getItems();
        List<T> list = JSON.parseArray(items, type);
        return list;
    }

    /**
     * Invoked on Task.UI_EXECUTOR by dispatch and fetch, and may receive null.
     */
    public interface ResponseCallback {
        void onResponse(ApiResponse response);
    }

    /**
     * Creates params when missing so that put cannot fail. The sign is derived from the same
     * startTime as the timestamp, so the two values always match.
     */
    public void signRequest(RequestTask request) {
        if (request.params == null) {
            request.params = new TreeMap<String, String>();
        }
        request.startTime = System.currentTimeMillis();
        request.params.put("timestamp", String.valueOf(request.startTime));
        request.params.put("sign", AntiSpam.getSign(request.startTime));
    }

}
