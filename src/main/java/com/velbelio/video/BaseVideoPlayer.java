/*
 * Base frame layout for video views that all share the VideoPlayerManager singleton; only the view
 * registered as the manager's listener drives playback. prepareVideo releases the manager,
 * registers this view, adds a fresh TextureView and starts preparing. The manager then reports
 * back through PlayerCallback, and the view moves through integer states in updateState, which
 * subclasses override to update their UI. Surface creation and window focus both lead to
 * syncPlayerState, which reattaches the surface and resumes or copies the manager's state when
 * this view's bean is the current video. adjustVideoSize sizes the container and TextureView from
 * the video's aspect ratio and retries on a later size event when it cannot finish.
 */
package com.velbelio.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.util.LogUtil;
import com.velbelio.util.AppUtils;

public abstract class BaseVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,VideoPlayerManager.PlayerCallback {
    private static final Object releaseLock = new Object();
    /**
     * releaseAllVideos only releases when this is true; when it is false, releaseAllVideos just
     * sets it back to true, so one false value skips exactly one release.
     */
    public static boolean playbackEnabled = true;
    public static boolean fullscreenEnabled = false;

    public CustomImageView thumbView;
    public VideoTextureView videoView;
    public ViewGroup surfaceContainer;
    /**
     * Starts at -1 until the first updateState call.
     */
    public int playState = -1;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Never null: it starts as an empty bean, and setBean swaps a null argument for an empty bean.
     */
    protected VideoBean videoBean = new VideoBean();
    public boolean autoPlay = false;
    protected boolean isLandscape=false;
    public boolean fullscreen = false;
    private boolean alwaysUnMute =false;
    private boolean userWithPadding = true;
    /**
     * Set when adjustVideoSize cannot finish. onVideoSizeChanged ignores the first event after
     * that and redoes the sizing on the second.
     */
    private boolean needsLayoutRetry = false;
    private int layoutRetryCount  = 0;

    /**
     * When true, addSurfaceView sizes each new TextureView straight away through setVideoSize.
     */
    private boolean listSmallVideo = false;
    /**
     * Wraps the TextureView's SurfaceTexture; it is created in onSurfaceTextureAvailable and
     * handed to the manager in syncPlayerState.
     */
    protected Surface surface;

    public BaseVideoPlayer(Context context) {
        super(context);
        initView(context);
    }

    public BaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setIsLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    /**
     * Returns the simple class name of the hosting context, for example the activity class.
     */
    protected String getFromPage() {
        return getContext().getClass().getSimpleName();
    }

    protected void initView(Context context) {
        // Returning early in edit mode skips the inflation and the screen-metric reads during
        // layout preview.
        if (isInEditMode()) {
            return;
        }
        View.inflate(context, R.layout.base_video_view, this);
        videoView = (VideoTextureView) findViewById(R.id.video_view);
        thumbView = (CustomImageView) findViewById(R.id.thumb);			//缩略图view
        surfaceContainer = (RelativeLayout) findViewById(R.id.surface_container);

        videoView.setSurfaceTextureListener(this);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isAlwaysUnMute() {
        return alwaysUnMute;
    }

    public void setAlwaysUnMute(boolean alwaysUnMute) {
        this.alwaysUnMute = alwaysUnMute;
    }
    public void setUserWithPadding(boolean userWithPadding) {
        this.userWithPadding = userWithPadding;
    }

    /**
     * Replaces the bean and resets to state 0, returning true, when this view is not the manager's
     * listener, has no URL, or has a different URL. A view that is already the listener and gets
     * the same URL, ignoring case, keeps its bean and state and returns false.
     */
    public boolean setBean(VideoBean bean) {
        boolean isChanged = false;
        if (bean == null) {
            bean = new VideoBean();
        }
        if (this.videoBean == null
                || bean == null
                || !VideoPlayerManager.getInstance().isListener(this)
                || this.videoBean.url == null
                || !this.videoBean.url.equalsIgnoreCase(bean.url)) {
            if (this.videoBean.url != null || this.videoBean.url != bean.url) {
                this.videoBean = bean;
                updateState(0);
                isChanged = true;
            }
        }
        return isChanged;
    }

    public VideoBean getBean() {
        return this.videoBean;
    }

    /**
     * The order matters. Releasing first drops the previous player, registering makes this view
     * receive the callbacks, and adding the surface ensures a TextureView exists before prepare.
     * State 1 is set last; onPrepared ignores callbacks unless playState is 1.
     */
    protected void prepareVideo(boolean autoPlay) {
        LogUtil.logDebug("BaseVideoPlayer", "prepareVideo ["+ this +"] " + videoBean.url );
        VideoPlayerManager.getInstance().release();
        VideoPlayerManager.getInstance().setListener(this);
        addSurfaceView();
        VideoPlayerManager.getInstance().prepare(videoBean,autoPlay);
        updateState(1);
    }

    /**
     * Adds at most one TextureView: any existing child in the container makes this return early.
     * The field is swapped under surfaceLock because adjustVideoSize reads videoView while holding
     * the same lock.
     */
    public void addSurfaceView() {
        LogUtil.logError("BaseVideoPlayer","addSurfaceView ["+ this +"] " + videoBean.url );
        if (surfaceContainer.getChildCount() > 0) {
            return;		//已存在
        }
        synchronized (surfaceLock) {
            videoView = null;
            videoView = new VideoTextureView(getContext());
            videoView.setSurfaceTextureListener(this);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceContainer.addView(videoView, layoutParams);

        if (listSmallVideo) {
            setVideoSize(getLayoutParams());
        }
    }

    /**
     * Runs only for the current video: with no usable surface it adds a TextureView, whose
     * availability callback comes back here. Otherwise it gives the surface to the manager, takes
     * the listener role, and either resumes to state 3 or copies the manager's state. A view with
     * another video drops to state 0 only if it is not the listener.
     */
    protected void syncPlayerState() {
        if (isCurrentVideo()) {
            LogUtil.logDebug("BaseVideoPlayer", "sameVideo set display");
            //该surface是一个错误需要重新创建
            if (surface == null || !surface.isValid()) {
                addSurfaceView();
            } else {
                VideoPlayerManager.getInstance().setDisplay(surface);
                VideoPlayerManager.getInstance().setListener(this);
                if (VideoPlayerManager.getInstance().wasPlaying()) {
                    try {
                        VideoPlayerManager.getInstance().resume();
                        updateState(3);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    updateState(VideoPlayerManager.getInstance().getState());
                }
                if (isAlwaysUnMute()){
                    VideoPlayerManager.getInstance().unMute();
                }
            }
        } else {
            if (!VideoPlayerManager.getInstance().isListener(this)) {
                updateState(0);
            }
        }
    }

    public void setmOnOrientationClickListener(OnOrientationClickListener mOnOrientationClickListener) {
        this.orientationClickListener = mOnOrientationClickListener;
    }

    private OnOrientationClickListener orientationClickListener;

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LogUtil.logDebug("BaseVideoPlayer", "hasfocus =" + hasWindowFocus + "this = " + this);
        // On losing focus, the current video's manager state is saved and togglePlay runs, which
        // pauses a playing video or resets a completed one.
        if (!hasWindowFocus && isCurrentVideo()) {
            VideoPlayerManager.getInstance().saveState();
            togglePlay();
        }

        // On regaining focus, a bean that is still live and has a URL is re-synced with the
        // manager 200 ms later.
        if (hasWindowFocus && !videoBean.isReleased()
                && !TextUtils.isEmpty(videoBean.url)) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncPlayerState();
                }
            }, 200);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        LogUtil.logDebug("BaseVideoPlayer", "what = " + what + " extra = " + extra);
    }

    @Override
    public void onPrepared() {
        // Only a view that started preparing (state 1) handles the callback. Without window focus,
        // the prepared player is reset through state 0 instead of playing.
        if (playState != 1) {
            return;
        }
        if (!hasWindowFocus()) {
            updateState(0);
            return;
        }

        LogUtil.logError("BaseVideoPlayer","prepared");

        syncPlayerState();
        try {
            // Sound is on when autoPlay or alwaysUnMute is set and muted otherwise. If the manager
            // throws IllegalStateException, the view resets to state 0 and does not reach state 3.
            if (autoPlay || isAlwaysUnMute()) {
                VideoPlayerManager.getInstance().unMute();
            } else {
                VideoPlayerManager.getInstance().mute();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            updateState(0);
            return;
        }
        updateState(3);
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onVideoSizeChanged() {
        int videoWidth = VideoPlayerManager.getInstance().getVideoWidth();
        int videoHeight = VideoPlayerManager.getInstance().getVideoHeight();
        // Retry trace: with the flag set and the count at 0, the first event only raises the count
        // to 1. The second event clears the flag and resizes with the manager's reported width and
        // height.
        if (needsLayoutRetry) {
            if (layoutRetryCount < 1) {
                layoutRetryCount++;
                return;
            }
            needsLayoutRetry = false;
            adjustVideoSize(videoWidth, videoHeight, getLayoutParams());
        }
        if (videoView != null) {
            videoView.requestLayout();
        }
    }

    @Override
    public void onPaused() {
        // The manager's pause callback marks this view as state 4 and seeks the player back to
        // position 0.
        updateState(4);
        VideoPlayerManager.getInstance().seekTo(0L);
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onCompletion() {
        LogUtil.logDebug("BaseVideoPlayer", "updateState(STATE_NORMAL) by onCompletion");
        // Besides resetting through state 0, this removes the TextureView, so the next
        // addSurfaceView creates a fresh one.
        updateState(0);
        VideoPlayerManager.getInstance().setState(0);
        if (surfaceContainer.getChildCount() > 0) {
            surfaceContainer.removeAllViews();
        }
    }

    @Override
    public void onError(int what, int extra) {
        LogUtil.logWarning("BaseVideoPlayer", "onError " + what + " - " + extra + " ["+ this +"] " + videoBean.url );
        // With no network the view shows state 5. With a network, any error code other than 38 or
        // -38 ends playback the same way as completion; those two codes leave the state unchanged.
        if (!AppUtils.isNetworkAvailable(LCApplication.getAppContext())) {
           updateState(5);
            return;
        }
        if (what != 38 && what != -38) {
            onCompletion();
        }

    }

    // states: 0 normal, 1 preparing, 2 paused, 3 playing, 4 completed, 5 error
    public void updateState(int state) {
        playState = state;
        LogUtil.logError("BaseVideoPlayer", "updatestate" + state);
        // Every view pushes nonzero states to the manager. On states 0 and 5, the manager is reset
        // only when this view is its listener, so a view that is not the listener leaves the
        // manager untouched on 0.
        if (playState != 0) {
            VideoPlayerManager.getInstance().setState(playState);
        }
            switch (playState) {
                case 0:
                    if (VideoPlayerManager.getInstance().isListener(this)){
                        VideoPlayerManager.getInstance().setState(playState);
                        VideoPlayerManager.getInstance().reset();
                    }
                    break;
                case 5:
                    if (VideoPlayerManager.getInstance().isListener(this)){
                        VideoPlayerManager.getInstance().reset();
                    }
                    break;
                default:
                    break;
            }

    }

    public boolean isCurrentVideo() {
        return VideoPlayerManager.getInstance().isCurrentVideo(videoBean);
    }

    public boolean isPlaying() {
        return playState == 3;
    }

    /**
     * Playing pauses and moves to state 2, completed moves to state 0, and all other states do
     * nothing.
     */
    public void togglePlay() {
        if (isPlaying()) {
            VideoPlayerManager.getInstance().pause();
            updateState(2);
        } else if (playState == 4) {
            updateState(0);
        }

    }

    /**
     * Returns 0 unless the state is playing or paused; an IllegalStateException from the manager
     * also gives 0.
     */
    protected long getCurrentPosition() {
        long position = 0;
        if (playState == 3 || playState == 2) {
            try {
                position = VideoPlayerManager.getInstance().getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return position;
    }

    /**
     * Returns 0 when the manager throws IllegalStateException.
     */
    protected long getDuration() {
        long duration = 0;
        try {
            duration = VideoPlayerManager.getInstance().getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return duration;
    }

    public static void releaseAllVideos() {
        if (playbackEnabled) {
            LogUtil.logError("BaseVideoPlayer", "releaseAllVideos");
            VideoPlayerManager.getInstance().release();
            VideoPlayerManager.getInstance().releaseAll();
        }
        else {
            playbackEnabled = true;
        }
    }
    /**
     * Guards videoView swaps in addSurfaceView and reads in adjustVideoSize.
     */
    private final Object surfaceLock = new Object();
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtil.logError("BaseVideoPlayer", "surfacecreated");
        // A new Surface is wrapped on each availability. The sync runs only with window focus;
        // without focus, onWindowFocusChanged syncs later.
        this.surface =  new Surface(surface);
        if (hasWindowFocus()) {
            syncPlayerState();
        }
    }
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtil.logError("BaseVideoPlayer", "surfacedestroy");
        // Returning true tells the TextureView it may release the SurfaceTexture; the wrapping
        // Surface is released just before.
        this.surface.release();
        return true;
    }


    public void setListSmallVideo(boolean listSmallVideo) {
        this.listSmallVideo = listSmallVideo;
    }

    /**
     * Passing 0 by 0 gives ratio 1, so only the container is sized and a retry is flagged until
     * the real size arrives.
     */
    public void setVideoSize( ViewGroup.LayoutParams containerParam) {
        adjustVideoSize(0,0,containerParam);
    }

    private void adjustVideoSize(int videoWidth, int videoHeight, ViewGroup.LayoutParams containerParam) {
        // Resetting the count makes any later retry wait one size event again.
        layoutRetryCount = 0;
        if (containerParam == null) {
            return;
        }
        ViewGroup.MarginLayoutParams videoParams;
        synchronized (surfaceLock) {
            if (videoView == null) {
                needsLayoutRetry = true;
                // retried on the next onVideoSizeChanged event
                return;
            }
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            if (params != null) {
                // The TextureView sits in a RelativeLayout, whose LayoutParams extend
                // MarginLayoutParams, so this cast holds for views added by addSurfaceView.
                videoParams = (ViewGroup.MarginLayoutParams) params;
            } else {
                videoParams = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        float videoRatio;
        if (videoWidth > 0 && videoHeight > 0) {
            videoRatio = videoWidth * 1f / videoHeight;
        } else {
            videoRatio = 1f;
        }

        // Worked example: a 1080 px screen at density 3 loses 90 px of padding, giving width 990.
        // A 2000x1000 video (ratio 2) takes the wide branch, so both container and video are
        // 990x495.
        int width = getResources().getDisplayMetrics().widthPixels;

        int horizontalPadding = userWithPadding ? (int) (30 * getResources().getDisplayMetrics().density) : 0;
        width = width - horizontalPadding;
        int maxLimitedHeight = AppUtils.dpToPx(LCApplication.getAppContext(), 180.0F);
        if (videoRatio >= 16f / 9f) {
            containerParam.width = width;
            containerParam.height = (int) (width / videoRatio);
            videoParams.width = containerParam.width;
            videoParams.height = containerParam.height;
        } else {

            containerParam.width = width;
            // Worked example for a taller video: 4:3 gives 990/1.333 = 742. If maxLimitedHeight is
            // 540, the container is 990x540, the video 990x742, and both vertical margins are
            // -101, so the video is centred and cropped.
            containerParam.height = Math.min((int)(width / videoRatio), maxLimitedHeight);
            if (videoWidth > 0 && videoHeight > 0) {
                videoParams.width = width;
                videoParams.height = (int) (videoParams.width / videoRatio);
                videoParams.topMargin = - (videoParams.height - containerParam.height) / 2;
                videoParams.bottomMargin = videoParams.topMargin;
                videoParams.rightMargin = 0;
                videoParams.leftMargin = 0;
            } else {
                // The container is still sized and videoParams still applied below; only the
                // video's own size waits for the retry.
                needsLayoutRetry = true;
                // We haven't gotten the onVideoSizeChanged event - try again later
            }
        }
        synchronized (surfaceLock) {
            if (videoView != null) {
                videoView.setLayoutParams(videoParams);
            } else {
                needsLayoutRetry = true;
            }
        }
    }

    private final Handler handler = new Handler();

    /**
     * Measures with EXACTLY at the current width and height and lays out at the current position,
     * so this view's own bounds stay unchanged while its children are measured and laid out again.
     */
    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            measure(
                    MeasureSpec.makeMeasureSpec(BaseVideoPlayer.this.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(BaseVideoPlayer.this.getHeight(), MeasureSpec.EXACTLY));
            layout(
                    BaseVideoPlayer.this.getLeft(),
                    BaseVideoPlayer.this.getTop(),
                    BaseVideoPlayer.this.getRight(),
                    BaseVideoPlayer.this.getBottom());
        }
    };

    @Override
    public void requestLayout() {
        super.requestLayout();
        // re-measure and re-layout once the layout request has been handled
        post(layoutRunnable);
    }

    public interface OnOrientationClickListener {
    }
}
