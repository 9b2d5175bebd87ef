package com.baidu.iknow.imageloader.cache;

/**
 * Cache key of Baidu's image loader (replacement): the image's url.
 */
public class UrlSizeKey {

    public final String url;

    public UrlSizeKey(String url) {
        this.url = url;
    }
}
