/*
 * Pages through the comments of one chapter and lets the user post and delete them. loadComments
 * requests the page in pageNumber and increments it after each success, so pageNumber always names
 * the next page to fetch. Posting, deleting and logging in reset it to 1, which makes the next
 * response replace the list instead of appending to it. Scrolling to the end calls loadComments
 * only while the last page reported more results. Loading needs a logged-in user; otherwise the
 * login screen opens and onLogin restarts from page 1.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.CommentAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.CommentModel;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.ReplyModel;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;

import java.util.List;
import java.util.TreeMap;

public class CommentListActivity extends BaseSlidingActivity {
    private CustomDialogFragment loadingDialog;
    private String chaptId;
    private LoadMoreListView commentListView;
    private CommentAdapter commentAdapter;
    private EditText commentInput;
    /**
     * The next page to request, starting at 1. It is advanced only after a successful load.
     */
    private int pageNumber = 1;
    /**
     * Copied from the last successful page response; it decides whether load-more fetches again or
     * switches itself off.
     */
    private boolean hasMore;
    private View emptyView;
    private TextView sendButton;

    public static Intent createIntent(Context context, String chaptId) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("chapt_id", chaptId);

        return intent;
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    /**
     * After login, paging restarts from the first page so the list is rebuilt rather than appended
     * to.
     */
    @Override
    public void onLogin() {
        pageNumber = 1;

        loadComments();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic_comment);

        setLeftIcon(R.drawable.actionbar_navigation_back);
        setTitleText("全部评论");
        loadingDialog = CustomDialogFragment.newInstance(0);
        chaptId = getIntent().getStringExtra("chapt_id");
        initViews();

        loadComments();
    }

    private void initViews() {
        commentListView = (LoadMoreListView) findViewById(R.id.loadmore_lv);
        commentAdapter = new CommentAdapter(this);
        commentListView.setAdapter(commentAdapter);
        commentListView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // With nothing left, load-more is disabled instead of issuing a request that would
                // return no rows.
                if (hasMore) {
                    loadComments();
                } else {
                    commentListView.setLoadMoreEnabled(false);
                }
            }
        });

        emptyView = findViewById(R.id.empty_rl);
        // Hidden until a first page comes back empty.
        emptyView.setVisibility(View.GONE);

        // 评论框
        commentInput = (EditText) findViewById(R.id.comment_input);
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the send action posts. Blank input is ignored, and false is returned either
                // way so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) { // 回车键
                    if (TextUtils.isEmpty(commentInput.getText().toString()
                            .trim())) {
                        return false;
                    }
                    sendComment(commentInput.getText().toString().trim());
                }

                return false;
            }
        });
        sendButton = (TextView) findViewById(R.id.send_tv);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.send_tv:
                // Same blank check as the keyboard send action, so whitespace-only comments are
                // never posted.
                if (TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                    return;
                }
                sendComment(commentInput.getText().toString().trim());
                break;
        }
    }

    private void sendComment(String comment) {
        FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
        ft1.setTransition(4097);
        loadingDialog.show(ft1, "custom_loading_fragment");

        TreeMap<String, String> params = new TreeMap<String, String>();
        // The chapter id from the intent ties the new comment to the list being shown.
        params.put("chapt_id", chaptId);
        params.put("content", comment);

        NetWebManager.getInstance().request("comments/addchaptcomment", params,
                false, new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse resp) {
                        loadingDialog.dismissAllowingStateLoss();

                        if (resp.isSuccess()) {
                            // The input is cleared only on success, so on failure the typed text
                            // stays for another try.
                            commentInput.setText("");

                            CommonResponse commonResponse = JSON.parseObject(
                                    resp.body, CommonResponse.class);
                            // The confirmation text comes from the "message" key inside the items
                            // JSON string.
                            String message = JSON.parseObject(commonResponse.getItems())
                                    .getString("message");
                            ToastUtil.showToast(CommentListActivity.this,
                                    message);
                            // Reset to page 1 so the reload replaces the list and shows the new
                            // comment in the server's order.
                            pageNumber = 1;
                            loadComments();
                            // 隐藏软键盘
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            // getCurrentFocus can be null when no view has focus; the keyboard is
                            // hidden only when there is a window token to use.
                            if (getCurrentFocus() != null) {
                                imm.hideSoftInputFromWindow(getCurrentFocus()
                                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        } else if (resp.error.code == 20010) {
                            onBadToken();
                        } else {
                            ToastUtil.showToast(CommentListActivity.this,
                                    resp.error.message);
                        }
                    }
                });
    }

    /**
     * Deletes one comment by id, toasts the server's message, and reloads from page 1 so the list
     * and count reflect the removal.
     */
    public void deleteComment(int commentId) {
        FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
        ft1.setTransition(4097);
        loadingDialog.show(ft1, "custom_loading_fragment");

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("comment_id", String.valueOf(commentId));

        NetWebManager.getInstance().request("comments/chaptcommentdel", params, false,
                new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse resp) {
                        loadingDialog.dismissAllowingStateLoss();

                        if (resp.isSuccess()) {
                            // The input box is cleared here too, as after posting.
                            commentInput.setText("");

                            CommonResponse commonResponse = JSON.parseObject(
                                    resp.body, CommonResponse.class);
                            String message = JSON.parseObject(commonResponse.getItems())
                                    .getString("message");
                            ToastUtil.showToast(CommentListActivity.this,
                                    message);

                            pageNumber = 1;
                            loadComments();
                        } else if (resp.error.code == 20010) {
                            onBadToken();
                        } else {
                            ToastUtil.showToast(CommentListActivity.this,
                                    resp.error.message);
                        }
                    }
                });
    }

    /**
     * Fetches the page in pageNumber and merges it into the adapter. Without a login it opens the
     * login screen and sends no request.
     */
    public void loadComments() {
        if (LCApplication.isLoggedIn()) {
            FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
            ft1.setTransition(4097);
            loadingDialog.show(ft1, "custom_loading_fragment");

            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("chapt_id", chaptId);
            params.put("page", String.valueOf(pageNumber));

            NetWebManager.getInstance().request("comments/chaptcommentlist",
                    params, true, new NetWebManager.ResponseCallback() {
                        @Override
                        public void onResponse(ApiResponse resp) {
                            loadingDialog.dismissAllowingStateLoss();

                            if (resp.isSuccess()) {
                                CommonResponse commonResponse = JSON.parseObject(
                                        resp.body, CommonResponse.class);
                                List<CommentModel> commentList = JSON
                                        .parseArray(commonResponse.getItems(),
                                                CommentModel.class);
                                for (CommentModel commentModel : commentList) {
                                    // A reply string of exactly "[]" means no reply. Any other
                                    // string is parsed as a single ReplyModel and attached to the
                                    // comment.
                                    if (!commentModel.getReply().equals("[]")) {
                                        commentModel.setReplyModel(JSON.parseObject(
                                                commentModel.getReply(),
                                                ReplyModel.class));
                                    }
                                }
                                // Page 1 replaces the list. The title shows the server's total,
                                // for example a getNumItems of 12 gives "全部评论 (12)". An empty
                                // first page shows the empty view and leaves the title unchanged.
                                if (pageNumber == 1) {
                                    commentAdapter.clearItems();
                                    if (commentList.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        setTitleText("全部评论 ("
                                                + commonResponse.getNumItems()
                                                + ")");
                                        emptyView.setVisibility(View.GONE);
                                    }
                                }
                                commentAdapter.addItems(commentList);

                                // Load-more is turned on or off to match the server's hasMore
                                // flag, so a later page can re-enable it.
                                hasMore = commonResponse.isHasMore();
                                if (!hasMore) {
                                    commentListView.setLoadMoreEnabled(false);
                                } else {
                                    commentListView.setLoadMoreEnabled(true);
                                }
                                // Incremented only on success, so after a failure the next attempt
                                // asks for the same page again.
                                pageNumber++;
                                commentAdapter.notifyDataSetChanged();
                            } else {
                                if (resp.error.code == 20010) {
                                    onBadToken();
                                } else {
                                    ToastUtil.showToast(CommentListActivity.this,
                                            resp.error.message);
                                }

                                // On failure the list's load-more state is ended; pageNumber is
                                // unchanged.
                                commentListView.onLoadComplete();
                            }
                        }
                    });
        } else {
            AppUtils.openLogin(this);
        }
    }
}
