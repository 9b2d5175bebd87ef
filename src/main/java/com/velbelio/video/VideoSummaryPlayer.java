/*
 * Extends CommonVideoPlayer with a MoreVideoListener that is told about pause, play, error and
 * completion after each state change. A restartPending flag makes the next prepared callback reset
 * to state 0 instead of playing. Regaining window focus clears the flag, and each play click first
 * syncs with the shared manager.
 */
package com.velbelio.video;

import android.content.Context;
import android.util.AttributeSet;

public class VideoSummaryPlayer extends CommonVideoPlayer {
	MoreVideoListener moreVideoListener;
	public boolean restartPending = false;
	public interface MoreVideoListener {
		void onCompleted();
		void onPlaying();
		void onPaused();
		void onError();
	}
	public VideoSummaryPlayer(Context context) {
		super(context);
	}

	public VideoSummaryPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initView(Context context) {
		if (isInEditMode()) {
			return;
		}
		super.initView(context);
	}

	@Override
	public void updateState(int state) {
		// The old state is captured before the base call overwrites playState. Completion is
		// reported only on 3 to 4, not on 2 to 4, for example.
		int oldPlayState = playState;
		super.updateState(state);
		switch (playState) {
		case 2:
			if (moreVideoListener != null) {
				moreVideoListener.onPaused();
			}
			break;
		case 3:
			if (moreVideoListener != null) {
				moreVideoListener.onPlaying();
			}
			break;
		case 4:
			if (moreVideoListener != null && oldPlayState == 3) moreVideoListener.onCompleted();
			break;
		case 5:
			if (moreVideoListener != null) moreVideoListener.onError();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPrepared() {
		// When restartPending is set, the prepared player is reset through state 0 and the flag is
		// cleared, so only one prepared callback is skipped.
		if (restartPending) {
			updateState(0);
			restartPending = false;
		} else {
			super.onPrepared();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			restartPending = false;
		}
	}

	@Override
	public void onPlayClick() {
		// Syncing first brings playState in line with the manager before the base class chooses
		// between preparing and resuming.
		syncPlayerState();
		super.onPlayClick();
	}


	public void setMoreVideoListener(MoreVideoListener moreVideoListener) {
		this.moreVideoListener = moreVideoListener;
	}
}
