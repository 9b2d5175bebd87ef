/*
 * Builds a full-screen, focusable popup that offers four share targets from an inflated layout.
 * All four share buttons forward to the one listener supplied by the caller, which tells them
 * apart by the clicked view. The cancel button and taps on the popup's background close the window
 * here instead. Nothing appears until the caller displays the popup after construction.
 */
package com.velbelio.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.velbelio.R;

public class ShareSelectPopupWindow extends PopupWindow
                                    {

	private View popupView;	
	private Button sinaWeiboButton;
	private Button weixinFriendsButton;
	private Button weixinCircleButton;
	private Button qqWeiboButton;
	private Button cancelButton;
	
	public ShareSelectPopupWindow(Activity context, OnClickListener onClickListener) {
		super(context);
		//获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//调用inflate方法
		popupView = inflater.inflate(R.layout.popup_alert_dialog, null);
		sinaWeiboButton = (Button) popupView.findViewById(R.id.btn_share_to_sinaweibo);
		weixinFriendsButton = (Button) popupView.findViewById(R.id.btn_share_to_weixinfriends);
		weixinCircleButton = (Button) popupView.findViewById(R.id.btn_share_to_weixincircle);
		qqWeiboButton = (Button) popupView.findViewById(R.id.btn_share_to_qqweibo);
		// Each lookup is cast to Button, so the layout must hold a Button under every one of these
		// ids or the cast or the later listener call fails.
		cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);
		
		// Cancel stays internal, so the shared listener only ever receives share clicks.
		cancelButton.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        ShareSelectPopupWindow.this.dismiss();
		    }
		});
				
		sinaWeiboButton.setOnClickListener(onClickListener);
		weixinFriendsButton.setOnClickListener(onClickListener);
		weixinCircleButton.setOnClickListener(onClickListener);
		qqWeiboButton.setOnClickListener(onClickListener);
		
		this.setContentView(popupView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// Focus lets the popup receive key input ahead of the activity beneath.
		this.setFocusable(true);		
		
	    // Alpha zero keeps the background fully transparent.
	    ColorDrawable dw = new ColorDrawable(0x00000000);	       
	    this.setBackgroundDrawable(dw);
		// 点击弹窗空白区域时关闭
		popupView.setOnClickListener(new OnClickListener() {
			
			// The share buttons consume their own clicks, so only taps outside any clickable child
			// fall through to here and dismiss.
			public void onClick(View v) {
				dismiss();				
			}
		});	       
	}
}
