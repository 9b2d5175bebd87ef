/*
 * Edits an existing gift reminder or creates a new one. onCreate reads the edit flag, initViews
 * binds the views, then initData fills them from the passed GiftRemind and wires the listeners.
 * Push and SMS lead times are held as indexes into remindOptions. They are picked in
 * GiftRemindDateSelectActivity, come back through onActivityResult, and are turned into dates by
 * computeRemindTime when saving. Saving or deleting shows the loading dialog and sends a request
 * through NetWebManager; on success it sets RESULT_OK and finishes.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.kyleduo.switchbutton.SwitchButton;
import com.velbelio.R;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.fragment.DateDialogFragment;
import com.velbelio.model.GiftRemind;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class EditGiftRemindActivity extends BaseSlidingActivity{
	/**
	 * Set once in onCreate from the intent. It chooses the title, whether the stored record is
	 * loaded, and whether save calls remind/edit or remind/add.
	 */
	private boolean isEdit = false;
	private GiftRemind giftRemind;
	private EditText noteEditText;
	private TextView dateText;
	private View pushNotificationLayout;
	private View smsNotificationLayout;
	private TextView pushRemindText;
	private TextView smsRemindText;
	private SwitchButton loopSwitch;
	private Button saveButton;
	private Button deleteButton;
	
	/**
	 * Index into remindOptions, and smsRemindIndex works the same way. 0 means no reminder and
	 * leaves the field out of the request; 1 to 8 mean 7 down to 0 days before the gift date.
	 */
	private int pushRemindIndex = 0;
	private int smsRemindIndex = 0;
    /**
     * Gift date as a yyyy-MM-dd string. Save refuses to send while it is empty, and setGiftTime
     * replaces it.
     */
    private String giftTime;
    
    private CustomDialogFragment loadingDialog;
	
	/**
	 * One pattern parses stored dates and formats computed reminder dates, so both sides use
	 * whole-day dates with no time part.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	String[] remindOptions = new String[]{"不推送", "提前一周", "提前6天", "提前5天", "提前4天", "提前3天", "提前2天", "提前1天", "当天"};
	
	/**
	 * Both extras go into the intent even when adding. giftRemind is only read back when isEdit is
	 * true, so a null may be passed when adding.
	 */
	public static Intent createIntent(Context context, boolean isEdit, GiftRemind giftRemind){
		Intent intent = new Intent(context, EditGiftRemindActivity.class);
		intent.putExtra("is_edit", isEdit);
		intent.putExtra("edit_giftremind", giftRemind);
		return intent;
	}
	
	@Override
	public void onLeftClick(){
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftIcon(R.drawable.actionbar_navigation_back);
		isEdit = getIntent().getBooleanExtra("is_edit", false);
		
		if(isEdit)
			setTitle("修改提醒");
		else
			setTitle("添加提醒");
		
		setContentView(R.layout.activity_gift_edit);
		
		initViews();
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both selector launches use request code 0, so the "type" extra tells push (0) from SMS
		// (any other value). The returned position is an index into remindOptions.
		if(requestCode == 0){
			if(resultCode == RESULT_OK){
				if(data.getIntExtra("type", 0) == 0){
					pushRemindIndex = data.getIntExtra("position", 0);
					pushRemindText.setText(remindOptions[pushRemindIndex]);
				}
				else{
					smsRemindIndex = data.getIntExtra("position", 0);
					smsRemindText.setText(remindOptions[smsRemindIndex]);
				}
			}
		}
	}



	private void initViews() {
		loadingDialog = CustomDialogFragment.newInstance(0);
		noteEditText = (EditText) findViewById(R.id.event_note_et);
		dateText = (TextView) findViewById(R.id.event_data_tv);
		pushNotificationLayout = findViewById(R.id.push_notification_rl);
		smsNotificationLayout = findViewById(R.id.sms_notification_rl);
		pushRemindText = (TextView) findViewById(R.id.push_notification_tv);
		smsRemindText = (TextView) findViewById(R.id.sms_notification_tv);
		loopSwitch = (SwitchButton) findViewById(R.id.loop_sb);
		saveButton = (Button) findViewById(R.id.save_btn);
		deleteButton = (Button) findViewById(R.id.delete_btn);
	}
	
	/**
	 * Run after initViews, since every view reference used here is assigned there. Cycling
	 * defaults to on for new reminders; edits take the stored value instead.
	 */
	private void initData(){
		loopSwitch.setChecked(true);
		if(isEdit){
			giftRemind = (GiftRemind) getIntent().getSerializableExtra("edit_giftremind");
			noteEditText.setText(giftRemind.getContents());
			giftTime = giftRemind.getGiftTime();
			dateText.setText(giftRemind.getGiftTime());
			
			// This local Date shadows the giftTime String field inside this block; the field was
			// already set above. An unparsable date leaves it null, so both stored lead times are
			// ignored and stay at index 0.
			Date giftTime = null;
			try {
				giftTime = dateFormat.parse(giftRemind.getGiftTime());
			} catch (ParseException e) {
			}
			if(giftTime != null){
				if(giftRemind.getSmsRemindTime() != null){
					try {
						Date smsRemind = dateFormat.parse(giftRemind.getSmsRemindTime());
						// Whole days between the two dates, with any part day dropped by integer
						// division. For example, a gap of 3 days gives 3, and toRemindIndex turns
						// that into 5.
						long diff = giftTime.getTime() - smsRemind.getTime();
						smsRemindIndex = toRemindIndex((int)(diff / (24 * 3600 * 1000)));
					} catch (ParseException e) {
					}
				}
				
				if(giftRemind.getAppRemindTime() != null){
					Date appRemind;
					try {
						appRemind = dateFormat.parse(giftRemind.getAppRemindTime());
						long diff = giftTime.getTime() - appRemind.getTime();
						pushRemindIndex = toRemindIndex((int)(diff / (24 * 3600 * 1000)));
					} catch (ParseException e) {
					}
					
				}
			}
			
			
			// Compares with "1", the same value the save request sends for a checked switch.
			loopSwitch.setChecked(giftRemind.getIsLoop().equals("1"));
			deleteButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(!isEdit){
						onBackPressed();
					}
					else{
						// The loading dialog is shown before the request, and every branch of the
						// callback dismisses it.
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						transaction.setTransition(4097);
						loadingDialog.show(transaction, "custom_loading_fragment");
						
						Map<String, String> maps = new TreeMap<String, String>();
						// The delete request carries only the record id.
						maps.put("remind_id", giftRemind.getId() + "");
						
						NetWebManager.getInstance().request("remind/del", maps, false, new NetWebManager.ResponseCallback() {

							@Override
							public void onResponse(ApiResponse response) {
								loadingDialog.dismiss();
								if(response.isSuccess()){
									setResult(RESULT_OK, null);
									finish();
								}else if (response.error.code == 20010) {
									onBadToken();
								} else {
									ToastUtil.showToast(EditGiftRemindActivity.this, response.error.message);
								}
							}
						});
					}
					
				}
				
			});
		}
		else{
			deleteButton.setVisibility(View.GONE);
		}
		
		pushNotificationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The 0 passed here matches the push branch of onActivityResult, which reads type
				// 0. The SMS row passes 1, and each row passes its current index along.
				startActivityForResult(GiftRemindDateSelectActivity.createIntent(EditGiftRemindActivity.this, 0, pushRemindIndex), 0);
			}
		});
		
		smsNotificationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(GiftRemindDateSelectActivity.createIntent(EditGiftRemindActivity.this, 1, smsRemindIndex), 0);
			}
		});

		// Runs after the edit branch, so the labels show the indexes derived from the stored
		// reminder times, or index 0 for a new reminder.
		pushRemindText.setText(remindOptions[pushRemindIndex]);
		smsRemindText.setText(remindOptions[smsRemindIndex]);
		
		dateText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DateDialogFragment newFragment = new DateDialogFragment();
		        newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The note is checked first, then the date. Either failure stops the save before
				// the loading dialog appears.
				if(TextUtils.isEmpty(noteEditText.getText().toString())){
					ToastUtil.showToast(EditGiftRemindActivity.this, "提示事项不能为空");
					return;
				}
				if(TextUtils.isEmpty(giftTime)){
					ToastUtil.showToast(EditGiftRemindActivity.this, "请选择送礼时间");
					return;
				}
				
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setTransition(4097);
				loadingDialog.show(transaction, "custom_loading_fragment");
				
				if(!isEdit){
					Map<String, String> maps = new TreeMap<String, String>();
					maps.put("push_uid", JPushInterface.getRegistrationID(EditGiftRemindActivity.this));
					maps.put("contents", noteEditText.getText().toString());
					maps.put("gift_time", giftTime);
					maps.put("is_loop", loopSwitch.isChecked() ? "1" : "0");
					// A zero index omits the field entirely rather than sending an empty string.
					if(pushRemindIndex != 0)
						maps.put("app_remind_time", computeRemindTime(giftTime, pushRemindIndex));
					if(smsRemindIndex != 0)
						maps.put("sms_remind_time", computeRemindTime(giftTime, smsRemindIndex));
					
					NetWebManager.getInstance().request("remind/add", maps, false, new NetWebManager.ResponseCallback() {
	
						@Override
						public void onResponse(ApiResponse response) {
							loadingDialog.dismiss();
							if(response.isSuccess()){
								setResult(RESULT_OK, null);
								finish();
							}else if (response.error.code == 20010) {
								onBadToken();
							} else {
								ToastUtil.showToast(EditGiftRemindActivity.this, response.error.message);
							}
						}
					});
				}
				else{
					Map<String, String> maps = new TreeMap<String, String>();
					// The edit request is the add request plus remind_id.
					maps.put("remind_id", giftRemind.getId() + "");
					maps.put("push_uid", JPushInterface.getRegistrationID(EditGiftRemindActivity.this));
					maps.put("contents", noteEditText.getText().toString());
					maps.put("gift_time", giftTime);
					maps.put("is_loop", loopSwitch.isChecked() ? "1" : "0");
					if(pushRemindIndex != 0)
						maps.put("app_remind_time", computeRemindTime(giftTime, pushRemindIndex));
					if(smsRemindIndex != 0)
						maps.put("sms_remind_time", computeRemindTime(giftTime, smsRemindIndex));
					
					NetWebManager.getInstance().request("remind/edit", maps, false, new NetWebManager.ResponseCallback() {
	
						@Override
						public void onResponse(ApiResponse response) {
							loadingDialog.dismiss();
							if(response.isSuccess()){
								setResult(RESULT_OK, null);
								finish();
							}else if (response.error.code == 20010) {
								onBadToken();
							} else {
								ToastUtil.showToast(EditGiftRemindActivity.this, response.error.message);
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Sets both the string sent by save and the visible label, so the two stay in step.
	 */
	public void setGiftTime(String time){
		giftTime = time;
		dateText.setText(giftTime);
	}
	
	/**
	 * Returns the date (8 - remindIndex) days before giftTime, formatted as yyyy-MM-dd. Index 1
	 * gives 7 days earlier and index 8 gives the same day. Index 0 or an unparsable giftTime gives
	 * an empty string.
	 */
	private String computeRemindTime(String giftTime, int remindIndex){
		String remindTime = "";
		if(remindIndex == 0)
			return remindTime;
		try {
			Date gift = dateFormat.parse(giftTime);
			// The largest offset, 7 * 24 * 3600 * 1000 = 604,800,000 ms, still fits in an int, so
			// this int product stays in range for indexes 1 to 8.
			remindTime = dateFormat.format(new Date(gift.getTime() - ((8 - remindIndex) * 24 * 3600 * 1000)));
		} catch (ParseException e) {
		}
		
		return remindTime;
	}
	
	// Maps the number of days before the gift date to an index in remindOptions.
	private int toRemindIndex(int diff){
		// Inverse of computeRemindTime: a diff of 7 gives 1 and a diff of 0 gives 8. Gaps outside
		// 0..7, meaning a reminder after the gift or more than a week before, fall back to 0.
		if(diff < 0 || diff > 7)
			return 0;
		else
			return 8 - diff;
	}
}
