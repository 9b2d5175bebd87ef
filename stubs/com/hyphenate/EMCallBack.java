package com.hyphenate;

/**
 * Hyphenate's result callback (same interface as the SDK's).
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
