package com.velbelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.User;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.LoadingDialogFragment;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.HashMap;
import java.util.TreeMap;

public class LoginActivity extends BaseSlidingActivity implements Handler.Callback, PlatformActionListener {

    // Indexed by the ShareSDK platform id minus one
    private static final String[] PLATFORM_NAMES = { "weibo", "qq", "tqq", "douban", "weixin" };
    private EditText mobileEditText;
    private EditText passwordEditText;
    private Handler handler;
    private LoadingDialogFragment loadingDialog;

    private String openUid;
    private String accessToken;
    private String platformName;

    private View overlayView;
    private FindPasswordPopup findPasswordPopup;

    private View.OnClickListener findPasswordClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            findPasswordPopup.dismiss();
            int id = v.getId();
            if (id == R.id.find_by_phone) {
                openForgetPassword();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        hideTitleBar();
        mobileEditText = (EditText) findViewById(R.id.mobile_et);
        passwordEditText = (EditText) findViewById(R.id.password_et);

        findViewById(R.id.title_back_iv).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.forgot_password_tv).setOnClickListener(this);

        loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.logining));

        findViewById(R.id.loginApp_weibo).setOnClickListener(this);
        findViewById(R.id.loginApp_Douban).setOnClickListener(this);
        findViewById(R.id.loginApp_tecentWeixin).setOnClickListener(this);
        findViewById(R.id.loginApp_tencentQQ).setOnClickListener(this);
        findViewById(R.id.user_deal_tv).setOnClickListener(this);
        findViewById(R.id.user_private_tv).setOnClickListener(this);
        overlayView = findViewById(R.id.over_lay_vw);

        handler = new Handler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Platform plat = (Platform) msg.obj;
        switch (msg.arg1) {
        case 1:
            thirdPartyLogin(plat);
            break;
        }
        return false;
    }

    @Override
    public void onCancel(Platform arg0, int arg1) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = arg1;
        msg.obj = arg0;
        handler.sendMessage(msg);
    }

    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = arg1;
        msg.obj = arg0;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        arg2.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = arg1;
        msg.obj = arg0;
        handler.sendMessage(msg);
    }

    public void thirdPartyLogin(Platform plat) {
        accessToken = plat.getDb().getToken();
        openUid = plat.getDb().getUserId() + "";
        platformName = PLATFORM_NAMES[plat.getId() - 1];
        TreeMap<String, String> params = new TreeMap<>();
        params.put("open_uid", openUid);
        params.put("access_token", accessToken);
        params.put("refresh_token", "");
        params.put("expire_time", "");
        if (platformName.equals("weixin")) {
            String wxUID = plat.getDb().get("unionid");
            params.put("union_uid", wxUID);
        }

        NetWebManager.getInstance().request("login/" + platformName, params, false, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    LogUtil.logErrorMessage("sina", "success=" + response.body);
                    CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                    User u = JSON.parseObject(commonResponse.getItems(), User.class);
                    if (u != null) {
                        u.setFromThirdLogin(true);
                        LCApplication.getInstance().setUser(u);
                        LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.login"));
                        TalkingDataAppCpa.onLogin(u.getUserId());
                    }
                } else {
                    Toast.makeText(asActivity(), response.error.message, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    protected void authorizePlatform(String name) {
        Platform login = ShareSDK.getPlatform(name);
        login.removeAccount(true);
        login.setPlatformActionListener(this);
        login.authorize();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        switch (id) {
            case R.id.title_back_iv:
                finish();
                break;

            case R.id.forgot_password_tv:
                overlayView.setVisibility(View.VISIBLE);
                findPasswordPopup = new FindPasswordPopup(asActivity(), findPasswordClickListener);
                findPasswordPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        overlayView.setVisibility(View.GONE);
                    }
                });
                findPasswordPopup.showAtLocation(asActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.login_btn:
                login();
                break;

            case R.id.loginApp_weibo:
                authorizePlatform(SinaWeibo.NAME);
                break;

            case R.id.loginApp_Douban:
                authorizePlatform(Douban.NAME);
                break;

            case R.id.loginApp_tecentWeixin:
                authorizePlatform(Wechat.NAME);
                break;

            case R.id.loginApp_tencentQQ:
                authorizePlatform(QQ.NAME);
                break;
            case R.id.user_deal_tv:
                String initUrl = "https://www.store.example/i/user_agreement/";
                AppUtils.startWebPage(this, initUrl, "", "", false);
                break;
            case R.id.user_private_tv:
                initUrl = "https://www.store.example/i/user_agreement/?act=privacy";
                AppUtils.startWebPage(this, initUrl, "", "", false);
            default:
                break;
        }
    }

    public void openForgetPassword() {
        Intent intent_findpass = new Intent(this, ForgetPasswordActivity.class);
        startActivity(intent_findpass);
    }


    public void login() {

        if (TextUtils.isEmpty(mobileEditText.getText().toString())) {
            ToastUtil.showToast(asActivity(), "请输入用户名/手机号/邮箱");
            return;
        }
        if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
            ToastUtil.showToast(asActivity(), "请输入密码");
            return;
        }

        loadingDialog.show(getSupportFragmentManager(), "tag");
        TreeMap<String, String> params = new TreeMap<>();
        params.put("username", mobileEditText.getText().toString());
        params.put("password", passwordEditText.getText().toString());
        NetWebManager.getInstance().request("login/userLogin", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                loadingDialog.dismiss();
                if (response.isSuccess()) {
                    CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                    User u = JSON.parseObject(commonResponse.getItems(), User.class);
                    if (u == null) {
                        return;
                    }
                    u.setFromThirdLogin(false);
                    LCApplication.getInstance().setUser(u);
                    LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.login"));
                    TalkingDataAppCpa.onLogin(u.getUserId());
                } else {
                    ToastUtil.showToast(asActivity(), response.error.message);
                }
            }
        });
    }

    @Override
    public void onLogin() {
        finish();
    }

    class FindPasswordPopup extends PopupWindow {

        private View contentView;
        private Button findByPhoneButton, cancelButton;

        public FindPasswordPopup(Activity context, View.OnClickListener listener) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 引入窗口配置文件
            contentView = inflater.inflate(R.layout.popup_find_pwd_alert_dialog, null);

            findByPhoneButton = (Button) contentView.findViewById(R.id.find_by_phone);
            findByPhoneButton.setOnClickListener(listener);

            cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            setContentView(contentView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setAnimationStyle(R.style.AnimBottom);
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int height = contentView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) motionEvent.getY();
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }
    }
}
