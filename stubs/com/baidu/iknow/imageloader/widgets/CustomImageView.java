package com.baidu.iknow.imageloader.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Replacement for the image view of Baidu's unpublished image loader: configured through
 * getBuilder()...build(), it shows the blank image while loading (or when loading fails) and hands
 * loading, caching and corner drawing on to Universal Image Loader.
 */
public class CustomImageView extends ImageView {

    /** Drawer types: rounded corners of the builder's radius, or a circle. */
    private static final int DRAWER_ROUND = 1;
    private static final int DRAWER_CIRCLE = 2;

    public enum MatrixScaleType {
        /** Fills the view's width and height, keeping the top of the image. */
        TOP_CROP
    }

    /** The settings of the last build(); a view never built loads with none. */
    private Builder builder = new Builder();
    private MatrixScaleType matrixScaleType;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A fresh set of settings, taking effect with build(). */
    public Builder getBuilder() {
        return new Builder();
    }

    public void url(String url) {
        display(url);
    }

    public void file(String path) {
        display("file://" + path);
    }

    private void display(String uri) {
        matrixScaleType = null;
        if (builder.blankScaleType != null) {
            setScaleType(builder.blankScaleType);
        }
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .showImageOnLoading(builder.blankRes).showImageOnLoading(builder.blankDrawable)
                .showImageForEmptyUri(builder.blankRes).showImageForEmptyUri(builder.blankDrawable)
                .showImageOnFail(builder.blankRes).showImageOnFail(builder.blankDrawable)
                .cacheInMemory(true).cacheOnDisk(true);
        if (builder.drawerType == DRAWER_ROUND) {
            options.displayer(new RoundedBitmapDisplayer(builder.radius));
        } else if (builder.drawerType == DRAWER_CIRCLE) {
            options.displayer(new CircleBitmapDisplayer());
        }
        final Builder settings = builder;
        ImageLoader.getInstance().displayImage(uri, this, options.build(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                matrixScaleType = settings.matrixScaleType;
                if (matrixScaleType != null) {
                    setScaleType(ScaleType.MATRIX);
                    applyMatrix();
                } else if (settings.scaleType != null) {
                    setScaleType(settings.scaleType);
                }
            }
        });
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        applyMatrix();
        return changed;
    }

    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (matrixScaleType != MatrixScaleType.TOP_CROP || drawable == null
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.max((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }

    public class Builder {

        private int blankRes;
        private Drawable blankDrawable;
        private ScaleType blankScaleType;
        private ScaleType scaleType;
        private MatrixScaleType matrixScaleType;
        private int drawerType;
        private int radius;

        public Builder setBlankRes(int blankRes) {
            this.blankRes = blankRes;
            return this;
        }

        public Builder setBlankDrawable(Drawable blankDrawable) {
            this.blankDrawable = blankDrawable;
            return this;
        }

        public Builder setBlankScaleType(ScaleType blankScaleType) {
            this.blankScaleType = blankScaleType;
            return this;
        }

        public Builder setScaleType(ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public Builder setMatrixScaleType(MatrixScaleType matrixScaleType) {
            this.matrixScaleType = matrixScaleType;
            return this;
        }

        public Builder setDrawerType(int drawerType) {
            this.drawerType = drawerType;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public CustomImageView build() {
            builder = this;
            return CustomImageView.this;
        }
    }
}
