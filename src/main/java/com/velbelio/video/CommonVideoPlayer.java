/*
 * Adds thumbnail handling on top of BaseVideoPlayer. setBean loads the bean's thumbnail into
 * thumbView, updateState maps each state to a show method that shows, hides or fades the
 * thumbnail, and onPlayClick starts or resumes playback. The fade-out registers this view as the
 * animation listener, so onAnimationEnd makes the faded view invisible.
 */
package com.velbelio.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CommonVideoPlayer extends BaseVideoPlayer implements ViewPropertyAnimatorListener {
	private VideoBean currentVideo;

	public CommonVideoPlayer(Context context) {
		super(context);
	}

	public CommonVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initView(Context context) {
		super.initView(context);
	}

	@Override
	public boolean setBean(VideoBean bean) {
		boolean result = false;
		// Beans without a URL are ignored and return false, unlike the base class, which accepts a
		// null bean.
		if (bean != null && bean.url != null) {
			currentVideo = bean;
			try {
				// A failure while loading the thumbnail is printed and swallowed, and the bean is
				// still passed to the base class.
				thumbView.getBuilder()
						.setBlankRes(0)
						.setBlankDrawable(new ColorDrawable(Color.BLACK))
						.setScaleType(ImageView.ScaleType.CENTER_CROP)
						.build()
						.url(bean.thumbUrl);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (super.setBean(bean)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void updateState(int state) {
		super.updateState(state);

		// Reads playState, which the base call has just stored.
		switch (playState) {
		case 0: 
			showNormalState();
			break;
		case 1:
			showPreparingState();
			break;
		case 3:
			showPlayingState();
			break;
		case 2:
			showPausedState();
			break;
		case 5:
			showErrorState();
			break;
		case 4:
			showCompletedState();
			break;
		default:
			break;
		}
	}
	
	private void cancelFadeAnimation(View view) {
		try {
			ViewCompat.animate(view).cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void fadeOutView(View view) {
		try {
			// This view is the animation listener, so onAnimationEnd hides the thumbnail once the fade ends.
			ViewCompat.animate(view).setListener(this).alpha(0f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onPlayClick() {
		if (playState == 0 || playState == 5 || playState == 4) {			//默认，或准备播放时出错，在这才开始第一次播放
			// Prepares with autoPlay false, so onPrepared mutes the sound unless alwaysUnMute is
			// set. Clicks while preparing or playing do nothing.
			prepareVideo(false);
		} else if (playState == 2) {			//暂停后准备继续播放
			try {
				VideoPlayerManager.getInstance().resume();
				updateState(3);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void showNormalState() {
		// States that show the thumbnail cancel any running fade first; otherwise onAnimationEnd
		// could hide the thumbnail again after it is restored.
		cancelFadeAnimation(thumbView);
		thumbView.setAlpha(1f);
		thumbView.setVisibility(View.VISIBLE);
	}
	
	protected void showPreparingState() {
		thumbView.setVisibility(View.VISIBLE);
	}
	
	protected void showPlayingState() {
		cancelFadeAnimation(thumbView);
		fadeOutView(thumbView);
	}
	
	protected void showPausedState() {
		cancelFadeAnimation(thumbView);
		thumbView.setAlpha(1f);
		// Paused leaves the thumbnail invisible but at full alpha, ready to show again without a
		// fade.
		thumbView.setVisibility(View.INVISIBLE);
	}
	
	
	
	protected void showErrorState() {
        thumbView.setVisibility(View.VISIBLE);
	}

	protected void showCompletedState() {
        cancelFadeAnimation(thumbView);
        thumbView.setAlpha(1f);
        thumbView.setVisibility(VISIBLE);
	}

	@Override
	public void onAnimationStart(View arg0) {
	}
	
	@Override
	public void onAnimationEnd(View arg0) {
		arg0.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationCancel(View arg0) {
	}
}
