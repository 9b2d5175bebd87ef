package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * ShareSDK's result listener (same interface as the SDK's).
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
