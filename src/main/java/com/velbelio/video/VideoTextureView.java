/*
 * Measuring reads the video size from VideoPlayerManager's single instance each time, so the view
 * follows whatever video that player currently holds.
 */
package com.velbelio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Surface of the shared player; it measures itself to the playing video's aspect ratio within the
 * room it is given.
 */
public class VideoTextureView extends TextureView {

    public VideoTextureView(Context context) {
        super(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int videoWidth = VideoPlayerManager.getInstance().getVideoWidth();
        int videoHeight = VideoPlayerManager.getInstance().getVideoHeight();
        // getDefaultSize uses the video's own size for an UNSPECIFIED spec and the spec's size
        // otherwise. When no player exists both video sizes are 0, the ratio step is skipped, and
        // the view takes these sizes as they are.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // A cross-multiplied ratio test. For a 1920x1080 video in 1080x1080, 1920*1080 exceeds
            // 1080*1080, so height becomes 1080*1080/1920 = 607 after integer division and width
            // stays 1080.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
