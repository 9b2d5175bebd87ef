/*
 * Shows a full-screen, focusable popup of customer-service choices built from an inflated layout.
 * The caller's single listener receives clicks on the online, phone and feedback rows, so it must
 * tell them apart by the clicked view's id. The cancel button and taps on the popup's own
 * background dismiss it here. The caller still has to display the popup after construction.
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

public class CustomerServiceSelectPopupWindow extends PopupWindow
                                            {

	private View popupView;	
	
	private View onlineRow;
	private View phoneRow;
	private Button cancelButton;
	
	
	public CustomerServiceSelectPopupWindow(Activity context, OnClickListener onClickListener) {
		super(context);
		//获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//调用inflate方法
		popupView = inflater.inflate(R.layout.customer_popup_alert_dialog, null);
		
		onlineRow = popupView.findViewById(R.id.online_cs_rl);
		phoneRow = popupView.findViewById(R.id.phone_cs_rl);

		View feedbackRow = popupView.findViewById(R.id.feedback_cs_rl);
		feedbackRow.setOnClickListener(onClickListener);

		// Cancel is handled inside the popup instead of being passed on, so the caller's listener
		// never sees it.
		cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        CustomerServiceSelectPopupWindow.this.dismiss();
		    }
		});

		onlineRow.setOnClickListener(onClickListener);
		phoneRow.setOnClickListener(onClickListener);

		this.setContentView(popupView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// Focusable lets the popup take focus and key input away from the window beneath.
		this.setFocusable(true);

		// Alpha zero makes the window background fully transparent.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		// 点击弹窗空白区域时关闭
		popupView.setOnClickListener(new OnClickListener() {

			// A clickable child such as a row consumes its own click, so only taps on uncovered
			// parts of the layout reach this and close the popup.
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	
}
