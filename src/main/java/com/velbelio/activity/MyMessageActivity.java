/*
 * Shows a MessageHomeView built with argument 0 as the whole content of a sliding activity, titled
 * with the my_msg string; the back icon closes the screen.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.view.MessageHomeView;

public class MyMessageActivity extends BaseSlidingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MessageHomeView view = new MessageHomeView(this, 0);
		setContentView(view.getRootView());
		hideTitleDivider();
		
        setLeftIcon(R.drawable.actionbar_navigation_back);
        final View mainLayout = findViewById(R.id.mainTitleLayout);
        ((TextView)mainLayout.findViewById(R.id.tv_title)).setText(R.string.my_msg);
	}

	@Override
	public void onLeftClick() {
		finish();
	}
}
