package com.baidu.iknow.imageloader.request;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

import com.baidu.iknow.imageloader.cache.UrlSizeKey;
import com.baidu.iknow.imageloader.drawable.CustomDrawable;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Replacement for the loader of Baidu's unpublished image loader: hands loading on to Universal
 * Image Loader, which decodes still images only (so no GifDrawable comes from it).
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    /** Whether images are shown at all; this replacement has no image-free mode. */
    public boolean getShowImage() {
        return true;
    }

    public void loadImage(String url, final ImageLoadingListener listener) {
        final UrlSizeKey key = new UrlSizeKey(url);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url,
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        listener.onLoadingStarted(key);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        listener.onLoadingFailed(key, new Exception(failReason.getType().name(), failReason.getCause()));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        listener.onLoadingComplete(key, new CustomDrawable(Resources.getSystem(), loadedImage), false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        listener.onLoadingCancelled(key);
                    }
                });
    }
}
