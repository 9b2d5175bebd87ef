/*
 * Renders the account screen: a black title bar with a settings button, the avatar and display
 * name, a badge with the unread message count, and rows that lead to bonuses, addresses, orders,
 * wish list, messages and customer service. refreshProfile is the central update: when logged in
 * it shows cached user data at once and then refreshes nickname, profile and images from the
 * "user/myAccount" request; when logged out it shows a login prompt. Every tap goes through
 * onClick, which sends users who are not logged in to the login screen. The customer-service popup
 * routes to an online chat, a call dialog or feedback.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.velbelio.R;
import com.velbelio.activity.AddressManageActivity;
import com.velbelio.activity.FeedbackActivity;
import com.velbelio.activity.HuanxinChatActivity;
import com.velbelio.activity.MyBonusListActivity;
import com.velbelio.activity.MyFavoriteListActivity;
import com.velbelio.activity.MyMessageActivity;
import com.velbelio.activity.MyOrderListActivity;
import com.velbelio.activity.MySelfSettingActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.User;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.CustomerServiceSelectPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.TreeMap;

public class SelfFragment extends Fragment implements View.OnClickListener{
    /**
     * Set once in onCreate from the parent fragment's activity. Being non-null also marks that the
     * one-time setup has already run.
     */
    private Activity activity;
    private RelativeLayout titleLayout;
    private TextView titleText;
	private ImageView rightTitleButton;
	
	private RelativeLayout mainContentLayout;
	private TextView nameText;
	private ImageView avatarImage;
	private DisplayImageOptions avatarOptions;

	private TextView msgNumText;
	private View bonusRow;
	private View addrManageRow;
	private View orderRow;
	private View wishListRow;
	private View msgRow;
	private View customerServiceRow;
	/**
	 * A new popup is built on each customer-service tap. popupClickListener dismisses whichever
	 * popup is current.
	 */
	private CustomerServiceSelectPopupWindow customerServicePopup;
	/**
	 * Created once in onCreate and shown by the phone option of the customer-service popup.
	 */
	private CustomDialogFragment callDialog;
	
	/**
	 * Both refresh hooks write into views, so they only work after onCreateView has bound them.
	 */
	public void refreshAfterLogin(){
		refreshProfile();
	}
	
	public void refreshAfterLogout(){
		refreshProfile();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs the setup only on the first onCreate of this instance, so the dialog and image
        // options are not rebuilt.
        if (activity == null){
        	callDialog = CustomDialogFragment.newInstance(10);
        	// Requires this fragment to be nested in a parent fragment, or getParentFragment()
        	// returns null here.
        	activity = getParentFragment().getActivity();
        	// The same avatar drawable is shown while loading, for an empty URI and on failure.
        	// The image is drawn with a 62.5dp rounded-corner radius and cached in memory and on
        	// disk.
        	avatarOptions = new DisplayImageOptions.Builder()
	        .showStubImage(R.drawable.ic_self_avatar)
	        .showImageForEmptyUri(R.drawable.ic_self_avatar)
	        .showImageOnFail(R.drawable.ic_self_avatar)
	        .displayer(new RoundedBitmapDisplayer(AppUtils.dpToPx(getActivity(),62.5f))).cacheInMemory(true).cacheOnDisc(true).build();
        }
        
    }
    
    /**
     * Shows the badge only when a message-count object exists and its amount is positive; an
     * amount of 3 shows "3", while 0 or no count hides it. This needs onCreateView to have bound
     * msgNumText first.
     */
    public void updateMsgBadge(){
    	if (LCApplication.getMessageNum() != null){
    		int msgNum = LCApplication.getMessageNum().getAmount();
    		
    		if (msgNum > 0){
    			msgNumText.setVisibility(View.VISIBLE);
    			msgNumText.setText(String.valueOf(msgNum));
    		}else{
    			msgNumText.setVisibility(View.GONE);
    		}
    	}else{
    		msgNumText.setVisibility(View.GONE);
    	}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with no parent, so the base layout becomes the returned root, and its title bar
		// is restyled below.
		View content = activity.getLayoutInflater().inflate(R.layout.base_layout, null);
		titleLayout = (RelativeLayout) content.findViewById(R.id.mainTitleLayout);
		titleLayout.setBackgroundColor(0xFF000000);
		titleText = (TextView) titleLayout.findViewById(R.id.tv_title);
		titleText.setText(R.string.menu_myaccount);
		titleText.setTextColor(0xFFFFFFFF);
		titleLayout.findViewById(R.id.title_divider).setVisibility(View.GONE);
		
		rightTitleButton = (ImageView) content.findViewById(R.id.btn_right_title);
		rightTitleButton.setImageResource(R.drawable.ic_setting);
		rightTitleButton.setOnClickListener(this);
		
		mainContentLayout = (RelativeLayout) content.findViewById(R.id.base_layout_mainContent);
		// The account layout fills the base layout's content area, so the lookups below search
		// both inflated layouts through content.
		mainContentLayout.addView(inflater.inflate(R.layout.self_fragment, null), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		nameText = (TextView) content.findViewById(R.id.name_tv);
		avatarImage = (ImageView) content.findViewById(R.id.avatar_iv);
		msgNumText = (TextView) content.findViewById(R.id.my_msg_num_tv);
		bonusRow = content.findViewById(R.id.my_bonus_rl);
		bonusRow.setOnClickListener(this);
		addrManageRow = content.findViewById(R.id.addr_manage_rl);
		addrManageRow.setOnClickListener(this);
		orderRow = content.findViewById(R.id.my_order_rl);
		orderRow.setOnClickListener(this);
		wishListRow = content.findViewById(R.id.my_wish_list_rl);
		wishListRow.setOnClickListener(this);
		customerServiceRow = content.findViewById(R.id.customer_service_rl);
		customerServiceRow.setOnClickListener(this);
		msgRow = content.findViewById(R.id.my_msg_ll);
		msgRow.setOnClickListener(this);
		
		
		// Called last because it writes to nameText, avatarImage and msgNumText, which must
		// already be bound.
		refreshProfile();
		
		return content;
	}
	
	private void refreshProfile(){
		if (LCApplication.isLoggedIn()) {
			// Shows the cached original-size image at once; the request below does not reload the
			// avatar.
			ImageLoader.getInstance().displayImage(LCApplication.getCurrentUser().getUserImages().getOrig(),
					avatarImage, avatarOptions);
			
			TreeMap<String,String> params = new TreeMap<String,String>();
			params.put("is_login","1");
			
			// On success the callback parses the items JSON into a User, copies nickname, profile
			// and images onto the cached user and saves it through setUser, then shows the fresh
			// name. Failures leave the cached values on screen.
			NetWebManager.getInstance().request("user/myAccount", params, true, new NetWebManager.ResponseCallback() {

				@Override
				public void onResponse(ApiResponse response) {
					if (response.isSuccess()){
						CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
						User user = JSON.parseObject(commonResponse.getItems(), User.class);
						LCApplication.getCurrentUser().setNickname(user.getNickname());
						LCApplication.getCurrentUser().setProfile(user.getProfile());
						LCApplication.getCurrentUser().setUserImages(user.getUserImages());
						LCApplication.getInstance().setUser(LCApplication.getCurrentUser());
						// Uses the nickname, or the user name when the nickname is empty.
						nameText.setText(TextUtils.isEmpty(LCApplication.getCurrentUser().getNickname()) ? LCApplication.getCurrentUser().getUserName() : LCApplication.getCurrentUser().getNickname());
					}
				}
			});
			
			// Fills the name from cached data straight away; the callback above overwrites it when
			// the response arrives.
			nameText.setText(TextUtils.isEmpty(LCApplication.getCurrentUser().getNickname()) ? LCApplication.getCurrentUser().getUserName() : LCApplication.getCurrentUser().getNickname());
		}else{
			avatarImage.setImageResource(R.drawable.ic_self_avatar);
			nameText.setText(R.string.loginin_register);
			// Name and avatar clicks are wired only in the logged-out branch. The listeners stay
			// attached after login, so taps then open settings.
			nameText.setOnClickListener(this);
			avatarImage.setOnClickListener(this);
		}
		
		// Runs in both branches, so the badge follows the current message count.
		updateMsgBadge();
	}

	@Override
	public void onClick(View v) {
		Intent it = null;

		// Every case first checks login and opens the login screen for users who are not logged
		// in; otherwise it starts the matching screen or shows the popup.
		switch (v.getId()) {
			case R.id.btn_right_title:
				if (!LCApplication.isLoggedIn()){
					AppUtils.openLogin(getActivity());
				}else {
					it = new Intent(getActivity(), MySelfSettingActivity.class);
					startActivity(it);
				}
				break;
			case R.id.avatar_iv:
			case R.id.name_tv:
				if (!LCApplication.isLoggedIn()){
					AppUtils.openLogin(getActivity());
				}else {
					it = new Intent(getActivity(), MySelfSettingActivity.class);
					startActivity(it);
				}
				break;
			case R.id.my_bonus_rl:
				if (!LCApplication.isLoggedIn()){
					AppUtils.openLogin(getActivity());
				}else {
					it = MyBonusListActivity.createIntent(getActivity(), "0", null, false);
					startActivity(it);
				}
			break;
			case R.id.addr_manage_rl:
				if (!LCApplication.isLoggedIn()){
					AppUtils.openLogin(getActivity());
				}else {
					it = new Intent(getActivity(), AddressManageActivity.class);
					startActivity(it);
				}
				break;
			case R.id.my_order_rl:
				if (!LCApplication.isLoggedIn()){
					AppUtils.openLogin(getActivity());
				}else {
					it = new Intent(getActivity(), MyOrderListActivity.class);
					startActivity(it);
				}
				break;
			case R.id.my_wish_list_rl :
				if (!LCApplication.isLoggedIn()){
					AppUtils.openLogin(getActivity());
				}else {
					it = new Intent(getActivity(), MyFavoriteListActivity.class);
					startActivity(it);
				}
				break;
			case R.id.customer_service_rl:
				if (!LCApplication.isLoggedIn()){
					AppUtils.openLogin(getActivity());
				}else {
					// The popup is anchored to the bottom centre of the activity's decor view.
					customerServicePopup = new CustomerServiceSelectPopupWindow(getActivity(), popupClickListener);
					customerServicePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			case R.id.my_msg_ll:
				if (!LCApplication.isLoggedIn()){
					AppUtils.openLogin(getActivity());
				}else {
					it = new Intent(getActivity(), MyMessageActivity.class);
					startActivity(it);
				}
				break;
		}
	}

	private View.OnClickListener popupClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed before handling the choice. It is non-null here because this
			// listener is only given to popups built in onClick.
			customerServicePopup.dismiss();
			Intent it = null;
			switch (v.getId()){
				case R.id.online_cs_rl:
					openHuanxinChat();
					break;
				case R.id.phone_cs_rl:
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					// Uses the callDialog built in onCreate, opened with a fragment-open
					// transition.
					callDialog.show(ft,"custom_callcustomerservice_fragment");
					break;
				case R.id.feedback_cs_rl:
					it = new Intent(getActivity(), FeedbackActivity.class);
					startActivity(it);
					break;
			}
		}
	};

	/**
	 * Requests the chat account from "user/huanxin" and reads the "huanxin" field from the
	 * response items. If the chat client already has a session, it loads conversations and opens
	 * the chat screen. Otherwise it logs in with that value as both user name and password, and
	 * opens the chat on success. A failed request shows a toast.
	 */
	private void openHuanxinChat(){
		NetWebManager.getInstance().request("user/huanxin", null, false, new NetWebManager.ResponseCallback() {
			@Override
			public void onResponse(ApiResponse apiResponse) {
				if (apiResponse.isSuccess()) {
					final String userNameHuanxin = JSON.parseObject(JSON.parseObject(apiResponse.body, CommonResponse.class).getItems()).getString("huanxin");

					if (EMClient.getInstance().isLoggedInBefore()) {
						// Conversations are loaded on a separate thread. The host activity is
						// checked because the fragment may be detached by the time the thread
						// runs.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									EMClient.getInstance().chatManager().loadAllConversations();
								} catch (Exception e) {
									e.printStackTrace();
								}
								Activity host = getActivity();
								if (host == null) {
									return;
								}
								Intent intent = new Intent(host, HuanxinChatActivity.class);
								// Both paths open the chat with the fixed userId extra "ocean".
								intent.putExtra("userId", "ocean");
								host.startActivity(intent);
							}
						}).start();
					} else {
						try {
							EMClient.getInstance().login(userNameHuanxin, userNameHuanxin, new EMCallBack() {
								@Override
								public void onSuccess() {
									// Runs in the login success callback, which also checks for a
									// detached fragment before starting the activity.
									EMClient.getInstance().chatManager().loadAllConversations();
									Activity host = getActivity();
									if (host == null) {
										return;
									}
									final Intent intent = new Intent(host, HuanxinChatActivity.class);
									intent.putExtra("userId", "ocean");
									host.startActivity(intent);
								}

								@Override
								public void onError(int code, final String error) {
								}

								@Override
								public void onProgress(int progress, String status) {

								}
							});
						} catch (Exception e) {
							// Only exceptions thrown synchronously by the login call are logged
							// here.
							LogUtil.logError("MySelfFragment", e.getMessage(), e);
						}
					}
				}else{
					ToastUtil.showToast(getActivity(), R.string.customer_server_init_failed);
				}
			}
		});
	}
	
	/**
	 * Unlike refreshProfile, this does no login check or network request.
	 */
	public void refreshAvatarAndName() {
		// Dereferences the current user directly, so it suits only the logged-in state.
		ImageLoader.getInstance().displayImage(LCApplication.getCurrentUser().getUserImages().getOrig(),
				avatarImage, avatarOptions);
		
		nameText.setText(TextUtils.isEmpty(LCApplication.getCurrentUser().getNickname()) ? LCApplication.getCurrentUser().getUserName() : LCApplication.getCurrentUser().getNickname());
	}
}
