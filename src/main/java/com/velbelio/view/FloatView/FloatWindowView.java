/*
 * Floating window content added through WindowManager: it inflates a layout with a content frame
 * and an inner video frame, sizes the content from the given params, and moves or resizes the
 * window by rewriting the shared WindowManager.LayoutParams and calling updateViewLayout. Touches
 * on the content frame go through handleTouch, which tells a tap from a drag, moves the window
 * while dragging and reports onClick or onMoveFinished. windowTouchListener handles a diagonal
 * drag that grows or shrinks the content at aspectRatio, and its touching flag makes handleTouch
 * ignore content touches meanwhile. getParams copies the live geometry back into the params object
 * for saving.
 */
package com.velbelio.view.FloatView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velbelio.R;

public class FloatWindowView extends FrameLayout implements FloatViewContract {
	private static final String TAG = "FloatWindowView";

	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	/**
	 * The manager's params object; getParams writes the current geometry back into it.
	 */
	private FloatViewParams params = null;

	private RelativeLayout contentWrap;
	private RelativeLayout videoWrap;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Lowest allowed y for the window; it is also subtracted from screenHeight.
	 */
	private int topInset = 0;
	private Context context;

	private int minWidth;
	private int maxWidth;

	private int edgeSize;
	private float aspectRatio = 1.77F;

	private boolean resizing = false;
	/**
	 * Resize gesture: a drag down and to the right shrinks the content, any other direction grows
	 * it, and lifting the finger settles the window around the content.
	 */
	private final OnTouchListener windowTouchListener = new OnTouchListener() {
		float touchX = 0;
		float touchY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				touching = true;
				touchX = event.getRawX();
				touchY = event.getRawY();
				// Reset so each gesture's position shift starts from zero.
				dragOffsetX = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				hideHandle();
				handleMove(event);
				break;
			case MotionEvent.ACTION_UP:
			    if (floatViewListener != null) {
                    floatViewListener.onTouchRelease();
                }
				
				scheduleAutoHide();

				if (!resizing) {
					settleWindow();
				}

				touching = false;
				dragOffsetX = 0;
				break;
			}
			return true;
		}

		private void handleMove(MotionEvent event) {
			touching = true;

			float nowX = event.getRawX();
			float nowY = event.getRawY();
			float movedX = nowX - touchX;
			float movedY = nowY - touchY;
			double distence = Math.sqrt((movedX * movedX) + (movedY * movedY));

			if (distence >= 2) {
				int width = contentWrap.getWidth();
				// Both coordinates increasing means a down-right drag; the negated distance
				// shrinks the width, and the move is dropped once the width sits at the matching
				// limit.
				if (nowY > touchY && nowX > touchX) {
					if (width == minWidth) {
						return;// content 达到最小时不做动作
					}
					distence = -distence;
				} else {
					if (width == maxWidth) {
						return;// content 达到最大时不做动作
					}
				}

				// Math.cos(45) is about 0.525, so a 10 px diagonal step gives (int) 5.25 = 5 px of
				// width.
				double distanceX = distence * Math.cos(45);
				
				// Outside resize mode the window is first widened to maxWidth so the content can
				// grow inside it, then only the content frame changes; settleWindow later shrinks
				// the window back to the content.
				if (!resizing) {
					if (layoutParams.width != maxWidth) {
						setContentWidth(maxWidth);
					}
					resizeContentBy((int) distanceX);
				} else {
					resizeByDelta((int) distanceX);
				}
			}

			// Updated even for moves under 2 px, so each step is measured from the previous event.
			touchX = nowX;
			touchY = nowY;
		}
	};

	private int dragOffsetX = 0;
	private int contentLeft = 0;
	private int contentTop = 0;
	private int anchorX = 0;
	private int anchorY = 0;

	/**
	 * Shifts the window by the content frame's offset inside it, so after the window shrinks to
	 * the content the content keeps its screen position.
	 */
	private final Runnable settleRunnable = new Runnable() {
		@Override
		public void run() {
			updateWindowPosition(layoutParams.x + contentLeft,
					layoutParams.y + contentTop);
		}
	};
	private FloatViewListener floatViewListener;

	public FloatWindowView(Context context, FloatViewParams params,
			WindowManager.LayoutParams layoutParams) {
		super(context);
		this.params = params;
		this.layoutParams = layoutParams;
		init();
	}

	private void init() {
		// applyParams must run first because initView reads contentWidth and aspectRatio.
		applyParams();
		initView();
	}

	private void initView() {
		LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
		View content = layoutInflater.inflate(
				R.layout.float_view_inner_layout, null);
		contentWrap = (RelativeLayout) content.findViewById(R.id.content_wrap);
		videoWrap = (RelativeLayout) content.findViewById(R.id.videoViewWrap);

		contentWrap.setOnTouchListener(contentTouchListener);

		int width = params.contentWidth;
		// Height follows width and ratio, truncated: 153 * 1.2 = 183.6 gives 183.
		int height = (int) (width * aspectRatio);
		setContentSize(width, height);

		addView(content);
	}

	private void applyParams() {
		context = this.getContext();
		windowManager = DisplayUtil.getWindowManager(context);

		topInset = params.topInset;
		screenWidth = params.screenWidth;
		// The usable height leaves out topInset.
		screenHeight = params.screenHeight - topInset;
		edgeSize = params.marginEdge;
		maxWidth = params.maxWidth;
		minWidth = params.minWidth;
		aspectRatio = params.aspectRatio;
		anchorX = params.x;
		anchorY = params.y;
	}


	private void setContentSize(int width, int height) {
		if (contentWrap != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentWrap
					.getLayoutParams();
			layoutParams.height = height;
			layoutParams.width = width;

			contentWrap.setLayoutParams(layoutParams);
		}

	}

	

	/**
	 * Resizes window and content together; width 200 with distance 10 becomes 210 unless clamped.
	 */
	private void resizeByDelta(int distance) {
		int changedW = layoutParams.width + distance;
		int changedD = clampWidth(changedW);
		int changedH = (int) (changedD * aspectRatio);

		setFloatViewXYPostion(distance);
		updateWindowSize(changedD, changedH);
		setContentSize(changedD, changedH);
	}

	
	private void setFloatViewXYPostion(int distance) {
		// Half of each delta accumulates: a distance of 10 adds 5, so x moves 5 left of the anchor
		// and y moves 5 * aspectRatio above it.
		this.dragOffsetX += distance/2;
		int nowX = this.anchorX - this.dragOffsetX;
		int nowY = (int) (this.anchorY - this.dragOffsetX * aspectRatio);
		int width = layoutParams.width;
		// The width tested here is the old one; updateWindowSize applies the new one afterwards.
		if (width<minWidth || width>maxWidth) {
			return;
		}
		layoutParams.x = nowX;
		layoutParams.y = nowY;
	}

	private void settleWindow() {
		// Content offsets are read before clamping and before the window is shrunk to the content.
		contentLeft = contentWrap.getLeft();
		contentTop = contentWrap.getTop();

		clampPosition();
		setContentWidth(contentWrap.getWidth());

		// 调整界面位置
		if (contentLeft > 0 && contentTop > 0) {
			// removeCallbacks keeps at most one pending shift; a delay of 0 runs it from the
			// message queue after the current work.
			removeCallbacks(settleRunnable);
			postDelayed(settleRunnable, 0);
		}

	}

	public int getContentViewWidth() {
		if (contentWrap != null) {
			return contentWrap.getWidth();
		}
		// Falls back to minWidth when the layout has not been inflated.
		return minWidth;
	}

	/**
	 * Only the content frame changes here; the window keeps its size.
	 */
	private void resizeContentBy(int distance) {
		int changedW = contentWrap.getWidth() + distance;
		int changedD = clampWidth(changedW);
		int changedH = (int) (changedD * aspectRatio);

		setContentSize(changedD, changedH);
	}

	private void setContentWidth(int width) {
		int changedD = clampWidth(width);
		int changedH = (int) (changedD * aspectRatio);

		updateWindowSize(changedD, changedH);
	}

	/**
	 * 更新窗口大小的方法
	 */
	private synchronized void updateWindowSize(int layoutWidth,
			int layoutHeight) {
		// Both update methods skip the call when there is no WindowManager and need the view
		// already added to it.
		if (windowManager != null) {
			layoutParams.width = layoutWidth;
			layoutParams.height = layoutHeight;
			windowManager.updateViewLayout(FloatWindowView.this, layoutParams);
		}
	}
	private int clampWidth(int width) {
		if (width > maxWidth) {
			width = maxWidth;
		}
		// The maximum is applied first, then the minimum: with limits 153 and 570, 600 becomes 570
		// and 100 becomes 153.
		return width < minWidth ? minWidth : width;
	}

	private void clampPosition() {
		int right = contentWrap.getWidth();
		// Measured with the content size: a 1080 px screen and 200 px content turn x 900 into 879,
		// and a negative x becomes 0.
		if (layoutParams.x + right >= screenWidth) {
			layoutParams.x = screenWidth - right - 1;
		}
		if (layoutParams.x <= 0) {
			layoutParams.x = 0;
		}

		int bottom = contentWrap.getHeight();
		// y is kept between topInset and screenHeight minus the content height minus 1.
		if (layoutParams.y + bottom >= screenHeight) {
			layoutParams.y = screenHeight - bottom - 1;
		}
		if (layoutParams.y <= topInset) {
			layoutParams.y = topInset;
		}
	}

	private float downX;
	private float downY;
	private float downRawX;
	private float downRawY;
	private boolean isDragging = false;
	private final OnTouchListener contentTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return handleTouch(event);
		}
	};

	private float lastRawX;
	private float lastRawY;
	private boolean touching = false;

	public boolean handleTouch(MotionEvent event) {
		// Content touches are swallowed while the resize gesture is running.
		if (touching) {
			return true;
		}

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			isDragging = false;
			// 获取实时的触摸坐标
			downX = event.getX();
			downY = event.getY();

			// 获取基于原始坐标的触摸坐标，原始坐标是相对于设备窗口左上角的坐标
			downRawX = event.getRawX();
			downRawY = event.getRawY();

			lastRawX = downRawX;
			lastRawY = downRawY;
			break;
		case MotionEvent.ACTION_MOVE:
			hideHandle();

			lastRawX = event.getRawX();
			lastRawY = event.getRawY();

			// The first move past the slop only marks the drag; the window follows from the next
			// move on.
			if (!isDragging) {
				isDragging = !isTap();
			} else {
				dragWindow();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Compares the down position with the last move position, so a drag that ends near its
			// start counts as a tap.
			if (isTap()) {
				if (floatViewListener != null)
					floatViewListener.onClick();
			} else {
				if (floatViewListener != null)
					floatViewListener.onMoveFinished();
			}

			finishTouch();
			
			isDragging = false;
			break;
		}

		return true;
	}

	private boolean isTap() {
		// Both axes must stay within the platform's scaled touch slop.
		int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		return Math.abs(downRawX - lastRawX) <= touchSlop
				&& Math.abs(downRawY - lastRawY) <= touchSlop;
	}

	/**
	 * 拖动窗口
	 */
	private void dragWindow() {
		// A pointer at raw x 500 with downX 40 puts the window at x 460; the anchors are reused by
		// later resizes.
		int nowX = (int) (lastRawX - downX);
		int nowY = (int) (lastRawY - downY);
		if (nowY < topInset) {
			nowY = topInset;
		}
		anchorX = nowX;
		anchorY = nowY;
		updateWindowPosition(anchorX, anchorY);
	}

	private synchronized void updateWindowPosition(int nowX, int nowY) {
		if (windowManager != null) {
			layoutParams.x = nowX;
			layoutParams.y = nowY;
			windowManager.updateViewLayout(FloatWindowView.this, layoutParams);
		}
	}

	/**
	 * 滑动接触后的回调执行
	 */
	private void finishTouch() {
		adjustToEdge();
		scheduleAutoHide();

	}

	private void adjustToEdge() {
		// At the left edge means x at or below 0; at the top edge means y at or below topInset.
		boolean leftEdge = layoutParams.x <= 0;
		boolean topEdge = layoutParams.y <= topInset;

		if (!leftEdge && !topEdge) {
			hideHandle();
		} else {
			resetHidden();
			if (leftEdge && topEdge) {
				// Video margins leave the edge-facing sides at 0 and put edgeSize on the others.
				setVideoMargins(0, 0, edgeSize, edgeSize);
			} else if (leftEdge) {
				setVideoMargins(0, edgeSize, edgeSize, 0);
			} else if (topEdge) {
				setVideoMargins(edgeSize, 0, 0, edgeSize);
			}
		}
	}

	private boolean edgeHidden = false;

	private void hideHandle() {
		// The hidden margins are applied once until resetHidden clears the flag.
		if (!edgeHidden) {
			setVideoMargins(edgeSize, edgeSize, 0, 0);
			edgeHidden = true;
		}
	}

	private void setVideoMargins(int left, int top, int right, int bottom) {
		if (videoWrap != null) {
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoWrap
					.getLayoutParams();
			params2.setMargins(left, top, right, bottom);
			videoWrap.setLayoutParams(params2);
		}
	}

	private void resetHidden() {
		edgeHidden = false;
	}

	/**
	 * Only clears the flag, so the next move applies the hidden margins again.
	 */
	private final Runnable autoHideRunnable = new Runnable() {
		@Override
		public void run() {
			resetHidden();
		}
	};

	private void scheduleAutoHide() {
		// Removing first restarts the 2000 ms countdown on each call.
		removeCallbacks(autoHideRunnable);

		postDelayed(autoHideRunnable, 2000);
	}

	@Override
	public void show() {
	}

	public void setWindowType(int windowType) {
	}

	@Override
	public FloatViewParams getParams() {
		// Writes live values into the object given to the constructor and returns that same
		// object.
		params.contentWidth = this.getContentViewWidth();
		
		params.x = layoutParams.x;
		params.y = layoutParams.y;
		
		params.width = layoutParams.width;
		params.height = layoutParams.height;
		return params;
	}

	@Override
	public void setFloatViewListener(FloatViewListener listener) {
		this.floatViewListener = listener;

	}
}
