/*
 * Shows one good's detail page: a header with an image gallery, price, owner and name, a paged
 * list of comments, a reply input bar and a share popup. onCreate reads the good id from the
 * intent, builds the views with initViews (which first shows any copy cached in the local
 * database), then loadGoodDetail fetches the detail and the first comment page in parallel.
 * Comment paging is driven by the shared commentPage counter and by a footer whose Integer tag
 * records its state. Replies that need a login first set awaitingLogin and pendingReplyTarget. The
 * login broadcast then sets resumeRefresh, and onResume uses it to reopen the reply input.
 */
package com.velbelio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.json.util.JsonUtil;
import com.velbelio.R;
import com.velbelio.adapter.ItemListAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.db.LCDBManager;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.BrandItem;
import com.velbelio.model.Comment;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.Good;
import com.velbelio.util.AppUtils;
import com.velbelio.util.KeyboardUtil;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ShareHelper;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.InputWatchRelativeLayout;
import com.velbelio.view.InputWatchRelativeLayout.OnKeyboardChangeListener;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.webUtil.NetWebManager.ResponseCallback;
import com.velbelio.widget.MyGallery;
import com.velbelio.widget.PageIndicator;
import com.velbelio.widget.PullDownView;
import com.velbelio.widget.PullDownView.UpdateHandle;
import com.velbelio.widget.ShareSelectPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as the Handler.Callback for share results, the click listener for header and input-bar
 * buttons, and the pull-down refresh handler.
 */
public class GoodDetailActivity extends BaseSlidingActivity implements Handler.Callback, OnClickListener,
		UpdateHandle {

	private PullDownView pullDownView;
	private ListView commentList;
	private ImageView userImage, buyButton;
	private MyGallery imageGallery;
	private TextView goodsNameText, ownerNameText, priceText, footerTipText;
	private PageIndicator pageIndicator;
	private BaseAdapter galleryAdapter;
	private LayoutInflater inflater;
	private View footerView, headerView, replyBar, replyInputBar;
	private EditText replyEdit;
	private Button sendButton;
	/**
	 * Comment being replied to; null means a top-level comment, and otherwise its id and user id
	 * are sent as parent_id and parent_uid.
	 */
	private Comment replyTarget;
	private String goodId;
	/**
	 * 1-based page of the last comment request: reset to 1 by reloadComments, incremented by
	 * loadNextComments, and stepped back when a later page fails.
	 */
	private int commentPage = 1;
	private boolean noMoreComments = false;
	/**
	 * Starts as a placeholder holding only the id, then is replaced by the cached copy or by the
	 * server response in showGood.
	 */
	private Good good;
	private DisplayImageOptions imageOptions = null;

	private BroadcastReceiver loginReceiver;
	/**
	 * Taken from the intent; consumed once, after the first successful comment load that returns
	 * items.
	 */
	private boolean openKeyboardOnStart = false;
	/**
	 * Set by showGood and opened by the buy button; stays null until a detail has been shown.
	 */
	private String goodUrl;
	private InputWatchRelativeLayout inputLayout;
	/**
	 * Set by the login receiver only while awaitingLogin is true; onResume reads it and then
	 * clears both flags.
	 */
	private boolean resumeRefresh = false;
	private boolean awaitingLogin = false;
	/**
	 * Comment whose reply was interrupted by the login screen, reused by onResume together with
	 * pendingPosition.
	 */
	private Comment pendingReplyTarget = null;
	private ShareSelectPopupWindow sharePopup;
	private Handler handler;
	private CustomDialogFragment deleteDialog;
	/**
	 * Assigned when the delete dialog is shown, so the confirm callback deletes that comment.
	 */
	private Comment deleteTarget;
	private ItemListAdapter<Comment> commentAdapter;
	/**
	 * Adapter position of pendingReplyTarget; -1 when there is none.
	 */
	private int pendingPosition=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both extras come from the caller; without "key_board_up" the reply input stays closed at
		// start.
		goodId = getIntent().getStringExtra("good_id");
		openKeyboardOnStart = getIntent().getBooleanExtra("key_board_up", false);

		// A placeholder carrying only the id lets requests built before the detail arrives still
		// call getGoodsId().
		if (good == null) {
			good = new Good();
			good.setGoodsId(goodId);
		}

		inflater = LayoutInflater.from(this);
		setContentView(R.layout.item_detail_layout);
		// Avatar options: one default drawable for loading, empty URL and failure, cached in
		// memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_people)
				.showImageForEmptyUri(R.drawable.ic_default_people).showImageOnFail(R.drawable.ic_default_people)
				.cacheInMemory(true).cacheOnDisk(true).build();

		inputLayout = (InputWatchRelativeLayout) findViewById(R.id.input_watch_layout);
		inputLayout.setOnKeyboardChangeListener(new OnKeyboardChangeListener() {

			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				// A layout taller than before is taken as the keyboard closing, so the reply bar
				// returns; a zero old height skips the first layout pass, and posting waits for
				// the current layout to finish.
				if (oldh != 0 && h > oldh) {
					inputLayout.post(new Runnable() {
						@Override
						public void run() {
							hideReplyInput();
						}
					});
				}
			}
		});

		// Passed to ShareHelper so share outcomes reach handleMessage on this thread.
		handler = new Handler(this);

		if (loginReceiver == null) {
			loginReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(android.content.Context context, Intent intent) {
					// After a login the comment list is reloaded, so the Delete or Reply label on
					// each row matches the new user.
					if ("com.velbelio.intent.action.login".equals(intent.getAction())) {
						commentAdapter.markReplaceOnAdd();
						reloadComments();

						// Only a login started from a reply action asks onResume to reopen the
						// input.
						if (awaitingLogin) {
							resumeRefresh = true;
						}
					}
				}
			};
			LCApplication.getLocalBroadcastManager().registerReceiver(loginReceiver,
					new IntentFilter("com.velbelio.intent.action.login"));
		}
		// initViews must run before loadGoodDetail, because the response callbacks write into the
		// views and into commentAdapter.
		initViews();
		loadGoodDetail();

		setLeftIcon(R.drawable.actionbar_navigation_back);
		setRightIcon(R.drawable.forward);
		setTitleRes(R.string.liangpin);
		MobclickAgent.onEvent(getApplicationContext(), "liangpin_detail");

		// Created once and shown again for each delete; the confirm listener reads deleteTarget at
		// the moment it fires.
		deleteDialog = CustomDialogFragment.newInstance(11);
		deleteDialog.setMessage2(asActivity().getString(R.string.makesure_delete_comment));
		deleteDialog.setOnConfirmListener(new CustomDialogFragment.OnConfirmListener() {
			@Override
			public void onConfirm() {
				deleteComment(deleteTarget);
			}
		});
	}

	/**
	 * Requests the detail; on success it parses the items into a Good, saves it to the local
	 * database (read back by bindCachedGood on a later visit), attaches the parsed brand info and
	 * shows it.
	 */
	private void loadGoodDetail() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("goods_id", good.getGoodsId());

		NetWebManager.getInstance().request("goods/goodsDetail", params, true, new ResponseCallback() {

			@Override
			public void onResponse(ApiResponse result) {
				if (result.isSuccess()) {
					CommonResponse response = JsonUtil.parseObject(result.body, CommonResponse.class);
					Good item = JsonUtil.parseObject(response.getItems(), Good.class);
					LCDBManager.getInstance().saveGood(item);
					item.setBrandItem(JsonUtil.parseObject(item.getBrandInfo(), BrandItem.class));
					showGood(item);
				} else {
					// Error code 20010 goes to onBadToken; any other failure is silent here.
					if (result.error.code == 20010) {
						onBadToken();
					}
				}
			}
		});

		// The first comment page is requested at once and does not wait for the detail response.
		reloadComments();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.love_layout:
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					replyEdit.getWindowToken(), 0);
			// An empty name means only the placeholder is loaded, so liking is ignored until a
			// detail is shown.
			if (TextUtils.isEmpty(good.getGoodsName())) {
				break;
			}
			if (LCApplication.isLoggedIn()) {
				// The current liked state ("1" or "0") is passed, then the local flag is flipped
				// right after the call.
				AppUtils.toggleLike(this, good.getLiked().equals("1"), good.getGoodsId());
				good.setLiked(good.getLiked().equals("1") ? "0" : "1");
			} else {
				AppUtils.openLogin(this);
			}
			break;
		case R.id.item_detail_userImage:
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					replyEdit.getWindowToken(), 0);
			if (!TextUtils.isEmpty(good.getGoodsName())) {
				AppUtils.openUserActivity(this, good.getOwnerId(), good.getIsDaren().equals("1"));
			}
			break;
		// Unlike the reply bar, this login branch does not set awaitingLogin, so the input is not
		// reopened after logging in.
		case R.id.send_reply:
			if (!LCApplication.isLoggedIn()) {
				AppUtils.openLogin(this);
				return;
			}
			sendComment();
			break;
		case R.id.item_detail_buy:
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					replyEdit.getWindowToken(), 0);
			MobclickAgent.onEvent(getApplicationContext(), "buy_btn");
			if (!LCApplication.isLoggedIn()) {
				AppUtils.openLogin(this);
				return;
			}
			AppUtils.startWebPage(this, goodUrl, good.getGoodsName(), good.getGoodsImage(), true);
			break;
		// Opens a top-level comment; if a login is needed, awaitingLogin makes the later broadcast
		// set resumeRefresh.
		case R.id.reply_bottom:
			if (!LCApplication.isLoggedIn()) {
				AppUtils.openLogin(this);
				awaitingLogin = true;
				return;
			}
			setReplyTarget(null);
			showReplyInput();
			// Posted so it runs after the input bar is laid out. With one header row, comments
			// occupy rows 1 to count, so with 3 comments setSelection(3) lands on the last
			// comment; with none, row 1 is the footer.
			inputLayout.post(new Runnable() {
				@Override
				public void run() {
					if (commentAdapter.getCount() != 0) {
						commentList.setSelection(commentAdapter.getCount());
					} else {
						commentList.setSelection(1);
					}
				}
			});
			break;
		}
	}

	/**
	 * Clears the typed text in both cases; a comment target puts its user name after a fixed
	 * prefix in the hint.
	 */
	private void setReplyTarget(Comment comment) {
		replyTarget = comment;
		if (comment == null) {
			replyEdit.setHint("");
			replyEdit.setText("");
			return;
		}
		replyEdit.setHint("回复：" + comment.getUserName());
		replyEdit.setText("");
	}

	/**
	 * Empty text only shows a toast. Otherwise the text is stashed in the EditText tag and the
	 * field is cleared at once, and a failed send copies the stash back.
	 */
	private void sendComment() {
		String content = replyEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast(this, "评论不能为空！");
			return;
		}
		replyEdit.setTag(content);
		replyEdit.setText(null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("goods_id", good.getGoodsId());
		// Present only when replying, so a top-level comment sends neither parent key.
		if (replyTarget != null) {
			params.put("parent_id", String.valueOf(replyTarget.getCommentId()));
			params.put("parent_uid", String.valueOf(replyTarget.getUserId()));
		}
		// Reached only after onClick has checked the login, so a current user exists.
		params.put("user_name", LCApplication.getCurrentUser().getUserName());
		params.put("uid", LCApplication.getCurrentUser().getUserId());
		params.put("content", content);
		MobclickAgent.onEvent(getApplicationContext(), "comment");
		NetWebManager.getInstance().request("goods/goodsComment", params, false, new ResponseCallback() {
			@Override
			public void onResponse(ApiResponse result) {

				// On success the list is reloaded from page 1 and the hint is cleared, while
				// replyTarget stays unchanged until setReplyTarget is called again.
				if (result.isSuccess()) {
					commentAdapter.markReplaceOnAdd();
					reloadComments();
					replyEdit.setHint(null);
				} else {
					if (result.error.code == 20010) {
						onBadToken();
					} else {
						ToastUtil.showToast(GoodDetailActivity.this, result.error.message);
					}
					replyEdit.setText(replyEdit.getTag().toString());
				}
			}
		});
		// Hides the keyboard right after the request is queued; any exception from the input
		// service is ignored.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the comment, user and good ids; a success reloads page 1, and a failure shows the
	 * server message or goes to onBadToken.
	 */
	protected void deleteComment(Comment target) {
		HashMap<String, String> prams = new HashMap<String, String>();
		prams.put("comment_id", String.valueOf(target.getCommentId()));
		prams.put("uid", LCApplication.getCurrentUser().getUserId());
		prams.put("goods_id", good.getGoodsId());

		NetWebManager.getInstance().request("goods/delComment", prams, false, new ResponseCallback() {

			@Override
			public void onResponse(ApiResponse result) {
				if (result.isSuccess()) {
					commentAdapter.markReplaceOnAdd();
					reloadComments();
				} else {
					if (result.error.code == 20010) {
						onBadToken();
					} else {
						ToastUtil.showToast(GoodDetailActivity.this, result.error.message);
					}
				}
			}
		});
	}

	@Override
	public boolean isBackMode() {
		return false;
	}

	/**
	 * Ends the pull-down animation and labels it with the current time in the app's date format.
	 */
	public void refreshUpdateTime() {
		String text = LCApplication.getDateFormat().format(System.currentTimeMillis());
		pullDownView.endUpdate(text);
	}

	public void refreshUpdateTimeOnError() {
		String text = LCApplication.getDateFormat().format(System.currentTimeMillis());
		pullDownView.endUpdate(text);
	}

	/**
	 * Header and footer are added before setAdapter, the order ListView requires on older Android
	 * versions.
	 */
	private void initViews() {
		pullDownView = (PullDownView) findViewById(R.id.pd_list);
		pullDownView.setUpdateHandle(this);
		pullDownView.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
		commentList = (ListView) findViewById(R.id.listview);
		commentList.setDivider(null);
		// add header

		headerView = inflater.inflate(R.layout.item_detail_layout_header, null);
		commentList.addHeaderView(headerView);
		commentList.setHeaderDividersEnabled(false);
		// A touch-down anywhere on the list hides the keyboard; returning false lets the list
		// still scroll.
		commentList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				if (m.getAction() == MotionEvent.ACTION_DOWN) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							replyEdit.getWindowToken(), 0);
				}
				return false;
			}
		});

		// add footer
		footerView = inflater.inflate(R.layout.item_detail_layout_footer, null);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Footer tags: 1 processing, 2 no more, 3 load more. Only 3 reacts: it loads the
				// next page when comments exist, otherwise it retries page 1.
				switch ((Integer) v.getTag()) {
				case 3:
					if (commentAdapter.getCount() > 0) {
						showProcessingFooter();
						loadNextComments();
					} else {
						reloadComments();
					}
					break;
				}
			}

		});
		footerTipText = (TextView) footerView.findViewById(R.id.footer_tip);
		replyBar = footerView.findViewById(R.id.reply_bottom);
		replyBar.setOnClickListener(this);
		// Dims the bar while pressed; returning false keeps the click delivered.
		replyBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				if (m.getAction() == MotionEvent.ACTION_DOWN) {
					v.setAlpha(0.5f);
				} else if (m.getAction() == MotionEvent.ACTION_CANCEL || m.getAction() == MotionEvent.ACTION_UP) {
					v.setAlpha(1f);
				}
				return false;
			}
		});

		commentList.addFooterView(footerView);
		// Shows "processing" until the first comment response replaces it.
		showProcessingFooter();

		commentAdapter = new ItemListAdapter<Comment>() {

			@Override
			public View getItemView(int position, Comment item, View convertView) {
				// Rows are reused through a view holder kept in the row's tag.
				CommentViewHolder holder;
				if (convertView == null) {

					convertView = getLayoutInflater().inflate(R.layout.good_detail_comment_item, null);
					holder = new CommentViewHolder();
					holder.userImage = (ImageView) convertView.findViewById(R.id.item_detail_userImage);
					holder.replyButton = (Button) convertView.findViewById(R.id.reply);
					holder.contentText = (TextView) convertView.findViewById(R.id.comment_content);
					holder.timeText = (TextView) convertView.findViewById(R.id.comment_time);
					convertView.setTag(holder);
				} else {
					holder = (CommentViewHolder) convertView.getTag();
				}

				// The current user's own comments get a Delete label; commentClickListener applies
				// the same id comparison to choose between deleting and replying.
				if (LCApplication.isLoggedIn() && LCApplication.getCurrentUser().getUserId().equals(String.valueOf(item.getUserId()))) {
					holder.replyButton.setText(R.string.delete);
				} else {
					holder.replyButton.setText(R.string.reply);
				}

				// The comment rides on the avatar and the button tags, and the button also stores
				// its adapter position under R.id.position for scrolling after a reply.
				holder.userImage.setTag(item);
				holder.userImage.setOnClickListener(commentClickListener);
				ImageLoader.getInstance().displayImage(item.getUserImage(), holder.userImage, imageOptions);
				holder.replyButton.setTag(item);
				holder.replyButton.setTag(R.id.position, position);
				holder.replyButton.setOnClickListener(commentClickListener);

				// A reply reads "user, connector, parent user, colon, message"; the span colors
				// the four-character connector (space, two characters, space) just after the user
				// name. For user "Ann" that is characters 3 to 7.
				if (item.getParentUid() != 0) {

					SpannableString ss = new SpannableString(item.getUserName() + " 回复 " + item.getParentUserName() + ":"
							+ item.getMsg());
					int startPos = item.getUserName().length();
					ss.setSpan(new ForegroundColorSpan(0xff777d80), startPos, startPos + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.contentText.setText(ss);
				} else {
					holder.contentText.setText(item.getUserName() + ":" + item.getMsg());
				}
				holder.timeText.setText(AppUtils.formatRelativeTime(item.getCreateTime()));

				return convertView;
			}
		};
		commentList.setAdapter(commentAdapter);

		replyInputBar = findViewById(R.id.reply_bottom_input);
		replyEdit = (EditText) findViewById(R.id.input_edittext);
		sendButton = (Button) findViewById(R.id.send_reply);
		sendButton.setOnClickListener(this);
		priceText = (TextView) headerView.findViewById(R.id.item_detail_price);
		buyButton = (ImageView) headerView.findViewById(R.id.item_detail_buy);
		buyButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				if (m.getAction() == MotionEvent.ACTION_DOWN) {
					v.setAlpha(0.5f);
				} else if (m.getAction() == MotionEvent.ACTION_CANCEL || m.getAction() == MotionEvent.ACTION_UP) {
					v.setAlpha(1f);
				}
				return false;
			}
		});
		buyButton.setImageResource(R.drawable.buy1);
		buyButton.setOnClickListener(this);
		userImage = (ImageView) headerView.findViewById(R.id.item_detail_userImage);
		userImage.setOnClickListener(this);
		imageGallery = (MyGallery) headerView.findViewById(R.id.item_detail_gallery);
		ownerNameText = (TextView) headerView.findViewById(R.id.item_detail_userName);
		goodsNameText = (TextView) headerView.findViewById(R.id.item_detail_goodsName);
		pageIndicator = (PageIndicator) headerView.findViewById(R.id.page_indicator);
		// Runs last because it writes into the header views found above.
		bindCachedGood();
	}

	/**
	 * Swaps the static reply bar for the input bar, then focuses the field and raises the
	 * keyboard.
	 */
	private void showReplyInput() {
		replyInputBar.setVisibility(View.VISIBLE);
		replyBar.setVisibility(View.GONE);
		replyEdit.requestFocus();
		replyEdit.requestFocusFromTouch();
		KeyboardUtil.showKeyboard(replyEdit);

	}

	private void hideReplyInput() {
		replyInputBar.setVisibility(View.GONE);
		replyBar.setVisibility(View.VISIBLE);
	}

	private void hideFooterTip() {
		footerTipText.setVisibility(View.GONE);
	}

	private void showFooterTip() {
		footerTipText.setVisibility(View.VISIBLE);
	}

	/**
	 * With three or fewer comments the tip is hidden; tag 2 makes footer clicks do nothing.
	 */
	private void showNoMoreFooter() {
		if (commentAdapter.getCount() <= 3) {
			hideFooterTip();
		} else {
			showFooterTip();
		}
		footerTipText.setText(R.string.no_more_comment);
		footerView.setTag(Integer.valueOf(2));
	}

	private void showProcessingFooter() {
		showFooterTip();
		footerTipText.setText(R.string.processing);
		footerView.setTag(Integer.valueOf(1));
	}

	private void showLoadMoreFooter() {
		showFooterTip();
		footerTipText.setText(R.string.load_more_comment);
		footerView.setTag(Integer.valueOf(3));
	}

	/**
	 * Shows the database copy right away if there is one. Otherwise only the placeholder's single
	 * image is shown, and the price only when a name is present.
	 */
	private void bindCachedGood() {
		Good item = LCDBManager.getInstance().getGood(good.getGoodsId());

		if (item != null) {
			item.setBrandItem(JsonUtil.parseObject(item.getBrandInfo(), BrandItem.class));
			showGood(item);
			good = item;
		} else {
			ArrayList<String> images = new ArrayList<String>();
			images.add(good.getGoodsImage());
			showImages(images);
			if (good == null || TextUtils.isEmpty(good.getGoodsName()))
				;
			else {
				priceText.setText("￥" + good.getPrice());
			}
		}
	}

	/**
	 * Uses the image list when it is non-empty, else the single main image. The name goes through
	 * Html.fromHtml, so markup in it is rendered. The shown item becomes good.
	 */
	protected void showGood(Good item) {
		goodUrl = item.getGoodsUrl();
		if (item.getImagesItem() != null && item.getImagesItem().size() > 0) {
			showImages(item.getImagesItem());
		} else {
			ArrayList<String> images = new ArrayList<String>();
			images.add(item.getGoodsImage());
			showImages(images);
		}

		priceText.setText("￥" + item.getPrice());
		ImageLoader.getInstance().displayImage(item.getOwnerImage(), userImage, imageOptions);
		goodsNameText.setText(Html.fromHtml(item.getGoodsName()));
		setTitleRes(R.string.liangpin);
		ownerNameText.setText(item.getOwnerName());
		good = item;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs only after a login that began from a reply action. The 500 ms delay gives the
		// screen time to settle before the input opens.
		if (resumeRefresh&&LCApplication.isLoggedIn()) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setReplyTarget(pendingReplyTarget);
							showReplyInput();
							if(pendingReplyTarget==null){
								inputLayout.post(new Runnable() {
									@Override
									public void run() {
										if (commentAdapter.getCount() != 0) {
											commentList.setSelection(commentAdapter.getCount());
										} else {
											commentList.setSelection(1);
										}
									}
								});
							}else{
								inputLayout.post(new Runnable() {
									@Override
									public void run() {
										// The +1 skips the header row, so the comment at adapter
										// position 2 is list row 3; the position is then reset to
										// -1.
										commentList.setSelection(pendingPosition+1);
										pendingPosition=-1;
									}
								});
							}
							
							pendingReplyTarget=null;
						}
					});

				}
			}, 500);

		}
		// Both flags are cleared on every resume, whether or not the delayed reply ran, so a
		// cancelled login does not reopen the input later.
		resumeRefresh = false;
		awaitingLogin = false;
	};

	/**
	 * 分享
	 */

	@Override
	public void onRightClick() {
		// A new popup is built on each tap and anchored at the bottom centre of the window.
		sharePopup = new ShareSelectPopupWindow(this, shareClickListener);
		sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private OnClickListener shareClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(getApplicationContext(), "share");
			sharePopup.dismiss();
			switch (v.getId()) {
			case R.id.btn_share_to_sinaweibo:
				ShareHelper.shareWishList(GoodDetailActivity.this, good.getGoodsImage(), good.getGoodsName()
						+ "，来自示例应用-随身的生活美学指南 @示例应用" + good.getGoodsUrl(), SinaWeibo.NAME, handler, good.getGoodsUrl());
				break;
			case R.id.btn_share_to_qqweibo:
				ShareHelper.shareWishList(GoodDetailActivity.this, good.getGoodsImage(), good.getGoodsName(),
						QQ.NAME, handler, good.getGoodsUrl());
				break;
			case R.id.btn_share_to_weixinfriends:
				ShareHelper.shareWishList(GoodDetailActivity.this, good.getGoodsImage(), good.getGoodsName(),
						Wechat.NAME, handler, good.getGoodsUrl());
				break;
			case R.id.btn_share_to_weixincircle:
				ShareHelper.shareWishList(GoodDetailActivity.this, good.getGoodsImage(), good.getGoodsName(),
						WechatMoments.NAME, handler, good.getGoodsUrl());
				break;
			}
		}
	};

	/**
	 * A null list is ignored. The adapter is built once, and later calls only refill imageUrls and
	 * notify it.
	 */
	public void showImages(List<String> images) {

		if (images != null) {
			// Square cells sized to the screen width less 12 dp on each side. For example, 1080 px
			// at density 3 gives 1080 − 72 = 1008 px.
			final int width = AppUtils.getScreenWidth(this) - AppUtils.dpToPx(this, 12 * 2);

			if (galleryAdapter == null) {
				galleryAdapter = new BaseAdapter() {

					private Gallery.LayoutParams layoutParams;

					{
						layoutParams = new Gallery.LayoutParams(width, width);
					}

					public View bindImageView(int indexOfList, String item, View convertView) {
						ImageView image;
						if (convertView == null) {
							image = new ImageView(GoodDetailActivity.this);
							image.setScaleType(ImageView.ScaleType.FIT_CENTER);
							image.setLayoutParams(layoutParams);
							LogUtil.logErrorMessage("gallery", "width=" + width);
						} else {
							image = (ImageView) convertView;
						}

						ImageLoader.getInstance().displayImage(item, image, LCApplication.getDefaultImageOptions());
						return image;

					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {

						if (imageUrls.size() > 0) {
							// The modulo maps each position onto the list; since getCount equals
							// the list size, positions in range map to themselves.
							int indexOfList = position % imageUrls.size();
							View view = bindImageView(indexOfList, imageUrls.get(indexOfList), convertView);
							return view;
						} else {
							return null;
						}
					}

					@Override
					public int getCount() {
						return imageUrls.size();
					}

					@Override
					public Object getItem(int position) {
						return null;
					}

					@Override
					public long getItemId(int position) {
						return position;
					}
				};
				imageGallery.setAdapter(galleryAdapter);
			}

			// imageUrls is the list the adapter reads, so it is refilled in place rather than
			// replaced.
			imageUrls.clear();
			imageUrls.addAll(images);
			galleryAdapter.notifyDataSetChanged();

			imageGallery.setFadingEdgeLength(0);
			imageGallery.setSelection(0);
			imageGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					pageIndicator.setCurrentPage(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// The indicator count follows the list just passed; item selection moves the current
			// dot.
			pageIndicator.setPageCount(images.size());
			pageIndicator.setCurrentPage(0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		LCApplication.getLocalBroadcastManager().unregisterReceiver(loginReceiver);
	}

	@Override
	public boolean handleMessage(Message m) {
		switch (m.arg1) {
		case 1: {
			ToastUtil.showToast(this, "分享成功");
		}
			break;
		case 2: {
			// 失败
			ToastUtil.showToast(this, "分享失败 原因" + ((Throwable) m.obj).getMessage());
		}
			break;
		case 3: {
			ToastUtil.showToast(this, " 已取消分享");
		}
			break;
		case 4: {
			ToastUtil.showToast(this, getString(R.string.no_wechat));
		}
		default:
			break;
		}
		return false;
	}

	@Override
	public void onRefresh() {
		commentAdapter.markReplaceOnAdd();
		reloadComments();
	}

	private void reloadComments() {
		commentPage = 1;
		requestComments();
	}

	private void loadNextComments() {
		commentPage++;
		requestComments();
	}

	/**
	 * Asks for 3 comments per page. requestPage captures the page, so a response is dropped if
	 * commentPage changed while it was in flight. A page-2 reply arriving after a pull-down reset
	 * to 1 is ignored because 2 differs from 1.
	 */
	private void requestComments() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("goods_id", good.getGoodsId());
		params.put("page", String.valueOf(commentPage));
		final int commentsPerPage = 3;
		params.put("count", String.valueOf(commentsPerPage));
		final int requestPage = commentPage;
		NetWebManager.getInstance().request("comments/goods", params, true, new ResponseCallback() {
			@Override
			public void onResponse(ApiResponse result) {
				if (requestPage != commentPage) {
					return;
				}
				if (result.isSuccess()) {
					CommonResponse responseContent = JsonUtil.parseObject(result.body, CommonResponse.class);
					// An empty items payload means no comments: the list is emptied (or kept on later
					// pages), the pull-down ends and the footer shows "no more".
					noMoreComments=false;
					if (TextUtils.isEmpty(responseContent.getItems())) {
						noMoreComments = true;
						commentAdapter.addItems(new ArrayList<Comment>());
						commentAdapter.notifyDataSetChanged();
						refreshUpdateTime();
						showNoMoreFooter();
						return;
					}
					final List<Comment> comments = JsonUtil.parseList(responseContent.getItems(), Comment.class);
					// A missing hasMore flag in the response means the footer switches to "no
					// more".
					noMoreComments = !responseContent.isHasMore();

					commentAdapter.addItems(comments);
					commentAdapter.notifyDataSetChanged();
					refreshUpdateTime();
					if (noMoreComments) {
						showNoMoreFooter();
					} else {
						showLoadMoreFooter();
					}
					// Opens the reply input once, 500 ms after the first load that returns
					// comments, or sends the user to log in. An empty first page returns early, so
					// the flag waits for a later load.
					if (openKeyboardOnStart) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(!LCApplication.isLoggedIn()){
											AppUtils.openLogin(GoodDetailActivity.this);
											return;
										}
										
										setReplyTarget(null);
										showReplyInput();
										inputLayout.post(new Runnable() {
											@Override
											public void run() {
												if (commentAdapter.getCount() != 0) {
													commentList.setSelection(commentAdapter.getCount());
												} else {
													commentList.setSelection(1);
												}
											}
										});
									}
								});
							}
						}, 500);
						openKeyboardOnStart = false;
					}
				} else {
					// Steps back the page that loadNextComments advanced, so tapping "load more"
					// retries the same page; page 1 is never lowered.
					if (commentPage > 1) {
						commentPage--;
					}
					refreshUpdateTimeOnError();
					if (result.error.code == 20010) {
						onBadToken();
					} else {
						ToastUtil.showToast(GoodDetailActivity.this, result.error.message);
					}
					showLoadMoreFooter();
				}
			}
		});
	}

	/**
	 * Row clicks. An avatar opens that user's page unless it is the current user. The button
	 * deletes the user's own comment, or else starts a reply, going through login first when
	 * needed.
	 */
	private android.view.View.OnClickListener commentClickListener = new OnClickListener() {

		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
			case R.id.item_detail_userImage:
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						replyEdit.getWindowToken(), 0);
				if (view.getTag() == null) {
					break;
				}
				if (view.getTag() instanceof Comment) {
					Comment comment = (Comment) view.getTag();
					if (LCApplication.getCurrentUser() != null
							&& LCApplication.getCurrentUser().getUserId().equals(String.valueOf(comment.getUserId()))) {
						break;
					}
					AppUtils.openUserPage(GoodDetailActivity.this, String.valueOf(comment.getUserId()));
				}
				break;
			case R.id.reply:
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						replyEdit.getWindowToken(), 0);
				if (view.getTag() instanceof Comment) {
					final Comment comment = (Comment) view.getTag();
					if(LCApplication.isLoggedIn()&&LCApplication.getCurrentUser().getUserId().equals(String.valueOf(comment.getUserId())))
					{
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						deleteDialog.show(ft, "custom_callback_fragment");
						// Set after show but before the user can confirm, so onConfirm sees this
						// comment.
						deleteTarget=comment;
						break;
					}
					// Remembers the comment and its row so onResume can reopen the reply after the
					// login broadcast.
					if(!LCApplication.isLoggedIn()){
						awaitingLogin=true;
						pendingReplyTarget=comment;
						pendingPosition=(Integer) view.getTag(R.id.position);
						AppUtils.openLogin(GoodDetailActivity.this);
						return;
					}
					setReplyTarget(comment);
					showReplyInput();
					if (comment == null) {
						inputLayout.post(new Runnable() {
							@Override
							public void run() {
								if (commentAdapter.getCount() != 0) {
									commentList.setSelection(commentAdapter.getCount());
								} else {
									commentList.setSelection(1);
								}
							}
						});
					} else {
						inputLayout.post(new Runnable() {
							@Override
							public void run() {
								// +1 skips the header row, scrolling the replied-to comment into
								// view once the input bar is laid out.
								commentList.setSelection((Integer) view.getTag(R.id.position) + 1);
							}
						});
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Row views cached per list item so getItemView avoids repeated findViewById calls.
	 */
	private static class CommentViewHolder {
		ImageView userImage;
		Button replyButton;
		TextView contentText, timeText;
	}

	/**
	 * Backing list shared by the gallery adapter and showImages; it is initialized at
	 * construction, before any method runs.
	 */
	private List<String> imageUrls = new ArrayList<String>();
}
