package com.baidu.iknow.imageloader.request;

import com.baidu.iknow.imageloader.cache.UrlSizeKey;
import com.baidu.iknow.imageloader.drawable.CustomDrawable;

/**
 * Load callbacks of Baidu's image loader (replacement, see ImageLoader).
 */
public interface ImageLoadingListener {

    void onLoadingStarted(UrlSizeKey key);

    void onLoadingFailed(UrlSizeKey key, Exception exception);

    void onLoadingComplete(UrlSizeKey key, CustomDrawable drawable, boolean fromCache);

    void onLoadingCancelled(UrlSizeKey key);
}
