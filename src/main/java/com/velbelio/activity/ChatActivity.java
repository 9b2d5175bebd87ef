/*
 * Hosts a ChatView for one private conversation, configured from the "Message_id" and "ower_id"
 * extras, and hides the base title bar in favour of the view's own left title. updateTitleCount
 * lets other code add a count to that title, and configuration changes are passed on to the view's
 * refresh.
 */
package com.velbelio.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.manager.ColorManager;
import com.velbelio.view.ChatView;

public class ChatActivity extends BaseSlidingActivity {
	private ChatView chatView;
	private TextView titleText;
	private String messageId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageId=getIntent().getStringExtra("Message_id");
		String other_id=getIntent().getStringExtra("ower_id");
		chatView=new ChatView(this);
		chatView.setData(other_id, messageId);
		setContentView(chatView.getRootView());
		// The title is looked up after setContentView because it lives inside the ChatView's root
		// view.
		titleText=(TextView) findViewById(R.id.text_left_title);
		titleText.setTextColor(ColorManager.getInstance().getDefaultColor());
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.private_msg);
		setLeftIcon(ColorManager.getInstance().getDrawableIDByNameOffset("navigation_close"));
	}
	
	public void updateTitleCount(int num){
		// The number is appended right after the label with no separator, e.g. 3 gives the label
		// followed by "3".
		titleText.setText(getString(R.string.private_msg)+num);
	}
	
	@Override
	public boolean isTitleBarShown() {
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		chatView.refresh();
	}
	
	@Override
	public void onSlideStart() {
		finish();
	}

	@Override
	public boolean isSlideEnabled() {
		return false;
	}

	@Override
	public void onLeftClick() {
		finish();
	}
	
}
