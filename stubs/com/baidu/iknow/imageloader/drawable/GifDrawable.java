package com.baidu.iknow.imageloader.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Animated image of Baidu's image loader (replacement); Universal Image Loader, which does the
 * loading here, decodes still images only, so none is made.
 */
public class GifDrawable extends CustomDrawable {

    public GifDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
