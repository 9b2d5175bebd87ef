/*
 * Lets the user pick a color template from five rows of five swatches, each row's view id being
 * its template id. A row click shows a loading dialog, posts the id to "user/template", and
 * applies the choice at once by redrawing the rows. saveCallback then sets the id the server
 * returns, or on failure restores the template active before the click. ColorManager holds the
 * current template id that the rebuild and both callbacks read and write.
 */
package com.velbelio.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.manager.ApiClient;
import com.velbelio.manager.ApiClient.ApiError;
import com.velbelio.manager.ColorManager;
import com.velbelio.manager.RequestCallback;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.LoadingDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class ColorModeActivity extends BaseSlidingActivity {
	private LoadingDialogFragment loadingDialog;
	private LinearLayout rootLayout;
	private LinearLayout.LayoutParams cellLayoutParams;
	private int cellSize;
	/**
	 * Template id in effect before the latest click, used by the failure callback to roll back.
	 */
	private int previousTemplateId = 0;

	private View.OnClickListener colorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadingDialog.show(getSupportFragmentManager(), "tag");
			// The row id was set to its template id in addColorRow, so it names the chosen
			// template.
			int templateId = v.getId();
			saveTemplate(templateId);
			// The previous id must be captured before setTemplate_id; swapping these would make a
			// rollback restore the new choice.
			previousTemplateId = ColorManager.getInstance().getTemplate_id();
			ColorManager.getInstance().setTemplate_id(templateId);
			buildColorRows();
		}
	};

	private RequestCallback<String> saveCallback = new RequestCallback<String>() {
		@Override
		public void success(String data) {
			onSaveSuccess(data);
		}

		public void onSaveSuccess(String data) {
			loadingDialog.dismiss();
			JSONObject jData = JSON.parseObject(data);
			// The server's id replaces the locally applied one; fastjson's getIntValue yields 0
			// when the key is absent.
			int templateId = jData.getIntValue("template_id");
			ColorManager.getInstance().setTemplate_id(templateId);
			ToastUtil.showToast(ColorModeActivity.this, R.string.pattern_selected_success);
		}

		@Override
		public void failure(ApiError error, String message) {
			loadingDialog.dismiss();
			if (error == ApiError.BAD_TOKEN) {
				onBadToken();
			}else{
				ToastUtil.showToast(ColorModeActivity.this, R.string.pattern_selected_failed);	
			}
			ColorManager.getInstance().setTemplate_id(previousTemplateId);
			buildColorRows();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		setLeftIcon(R.drawable.actionbar_navigation_back);
		
		final int m5 = getResources().getDimensionPixelSize(R.dimen.margin5);
		// Each of five cells has a left and a right margin of m5, hence 10 * m5; e.g. width 1080
		// and m5 10 give (1080 - 100) / 5 = 196 px.
		cellSize = (AppUtils.getScreenWidth(this) - 10 * m5) / 5;
		// One LayoutParams object is shared by every cell in every row.
		cellLayoutParams = new LinearLayout.LayoutParams(cellSize, cellSize);
		// Weight 1 lets the five cells share any width left over in a horizontal row.
		cellLayoutParams.weight = 1;
		cellLayoutParams.topMargin = m5;
		cellLayoutParams.bottomMargin = m5;
		cellLayoutParams.leftMargin = m5;
		cellLayoutParams.rightMargin = m5;
		
		buildColorRows();
		setContentView(rootLayout);
		loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.pattern_selecting));
	}

	private void buildColorRows() {
		// All rows are rebuilt so the highlighted row follows the current template id.
		rootLayout.removeAllViews();
		addColorRow(0, 
				Color.rgb(166, 222, 223), 
				Color.rgb(137, 197, 224),
				Color.rgb(133, 173, 218),
				Color.rgb(104, 149, 186), 
				Color.rgb(81, 118, 159)); 
		addColorRow(1, 
				Color.rgb(128, 222, 98), 
				Color.rgb(128, 201, 74), 
				Color.rgb(20, 204, 77), 
				Color.rgb(26, 152, 72), 
				Color.rgb(17, 129, 73)); 
		addColorRow(2, 
				Color.rgb(255, 192, 171), 
				Color.rgb(237, 143, 122), 
				Color.rgb(247, 127, 119), 
				Color.rgb(255, 102, 94), 
				Color.rgb(255, 76, 78)); 
		addColorRow(3, 
				Color.rgb(253, 234, 79), 
				Color.rgb(255, 216, 80),
				Color.rgb(249, 202, 70), 
				Color.rgb(249, 190, 47),
				Color.rgb(213, 130, 82)); 
		addColorRow(4, 
				Color.rgb(204, 204, 204), 
				Color.rgb(166, 166, 166),
				Color.rgb(128, 128, 128), 
				Color.rgb(102, 102, 102),
				Color.rgb(77, 77, 77)); 
	}

	private void addColorRow(int templateId, int color1, int color2, int color3, int color4, int color5) {
		LinearLayout rowLayout = new LinearLayout(this);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The active template's row is drawn with framed blocks, the others with flat ones.
		if(templateId == ColorManager.getInstance().getTemplate_id()){
			rowLayout.addView(createInsetColorBlock(color1), cellLayoutParams);
			rowLayout.addView(createInsetColorBlock(color2), cellLayoutParams);
			rowLayout.addView(createInsetColorBlock(color3), cellLayoutParams);
			rowLayout.addView(createInsetColorBlock(color4), cellLayoutParams);
			rowLayout.addView(createInsetColorBlock(color5), cellLayoutParams);
		}else{
			rowLayout.addView(createPlainColorBlock(color1), cellLayoutParams);
			rowLayout.addView(createPlainColorBlock(color2), cellLayoutParams);
			rowLayout.addView(createPlainColorBlock(color3), cellLayoutParams);
			rowLayout.addView(createPlainColorBlock(color4), cellLayoutParams);
			rowLayout.addView(createPlainColorBlock(color5), cellLayoutParams);
		}
		// Row ids run 0 to 4, matching the template ids passed in by buildColorRows.
		rowLayout.setId(templateId);
		rowLayout.setOnClickListener(colorClickListener);
		rootLayout.addView(rowLayout);
	}

	private void saveTemplate(int templateId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("template_id", ""+templateId);
		ApiClient.getInstance(this).request("user/template", params, false, saveCallback);
	}

	private View createPlainColorBlock(int color) {
		View block = new View(this);
		block.setBackgroundColor(color);
		return block;
	}
	
	private RelativeLayout createInsetColorBlock(int color){
		RelativeLayout csl = new RelativeLayout(this);
		csl.setBackgroundColor(Color.WHITE);
		// The inner square is 10 px smaller than the cell and centred, leaving a 5 px white
		// border; e.g. 196 gives 186.
		int size = cellSize - 10;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		View view = new View(this);
		view.setBackgroundColor(color);
		csl.addView(view, params);
		return csl;
	}

	@Override
	public void onSlideStart() {
	}

	@Override
	public boolean isSlideEnabled() {
		return false;
	}

	@Override
	public void onLeftClick() {
		finish();
	}
	
	@Override
	public boolean isTitleBarShown() {
		return true;
	}
}
