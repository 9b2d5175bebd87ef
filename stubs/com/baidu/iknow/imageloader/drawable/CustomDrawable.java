package com.baidu.iknow.imageloader.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Loaded image of Baidu's image loader (replacement): a bitmap drawable.
 */
public class CustomDrawable extends BitmapDrawable {

    public CustomDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public Bitmap asBitmap() {
        return getBitmap();
    }
}
