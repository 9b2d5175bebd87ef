/*
 * Shows a feature intro pager whose exit button and back key both lead to the main screen,
 * sometimes with the ad screen stacked over it, and then close the intro. The screen is locked to
 * portrait on each resume.
 */
package com.velbelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velbelio.R;
import com.velbelio.util.AppUtils;
import com.velbelio.widget.DynamicHorizontalScrollLayout;

public class FeatureIntroActivity extends Activity {
	private DynamicHorizontalScrollLayout scrollLayout;
	private Button exitButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_feature);
		scrollLayout = (DynamicHorizontalScrollLayout) findViewById(R.id.ScrollLayoutDemo);
		scrollLayout.setOutBoundary(false);
		scrollLayout.setPageListener(new DynamicHorizontalScrollLayout.PageListener() {

			@Override
			public void onPageChanged(int page) {
				FeatureIntroActivity.this.onPageChanged(page);
			}
		});
		exitButton = (Button) scrollLayout.findViewById(R.id.exitBtn);

		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToMain();
			}
		});
	}

	private void goToMain() {
		// With an ad image, both activities start in one call. The last intent, AdActivity, ends
		// up on top with MainActivity beneath it, so leaving the ad returns to the main screen.
		if (AppUtils.hasAdImage(this)) {
			Intent[] intents = { new Intent(this, MainActivity.class),
					new Intent(this, AdActivity.class) };
			startActivities(intents);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}
		// Finishing removes the intro from the back stack, so going back from the main screen does
		// not return here.
		finish();
	}

	/**
	 * Empty hook that receives every page change from the scroll layout; subclasses can override
	 * it.
	 */
	protected void onPageChanged(int page) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onBackPressed() {
		goToMain();
	}
}
