/*
 * Account settings screen for the signed-in user. It shows nickname, profile text, avatar, phone
 * and four social-platform bindings, and lets the user edit nickname or profile in other
 * activities, change the avatar, open more settings or log out. Views are first filled from the
 * cached user in LCApplication; then loadAccount fetches "user/setAccount", and bindAccount writes
 * the result into that user object and onto the screen. A photo taken or picked through the
 * PhotoBaseActivity hooks arrives in uploadAvatarPath and is uploaded, and a local
 * "user_info_update" broadcast is sent. The receiver registered here reacts to that same broadcast
 * by reloading the account.
 */
package com.velbelio.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.easypermissions.PermissionUtil;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.SetAccount;
import com.velbelio.model.User;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

public class MySelfSettingActivity extends PhotoBaseActivity implements PermissionUtil.PermissionCallback {
    private ImageView leftButton;
    private TextView rightText;
    private RelativeLayout nicknameLayout;
    private TextView nicknameText;
    private RelativeLayout descLayout;
    private TextView descText;
    private ImageView avatarView;
    private TextView phoneText;
    private RelativeLayout phoneLayout;
    private TextView qqText;
    private TextView wechatText;
    private TextView weiboText;
    private TextView doubanText;
    private Button logoutButton;
    private View cameraDialogLayout;
    private TextView takePhotoText;
    private TextView pickAlbumText;
    private TextView cancelText;
    /**
     * Cached user taken once in onCreate; bindAccount mutates this object in place and then hands
     * it back to LCApplication.
     */
    private User currentUser;
    /**
     * Static, but rebuilt in every onCreate; every avatar load uses it, so the loading, empty-URI
     * and failure cases all show the same placeholder drawable.
     */
    private static DisplayImageOptions avatarOptions;
    /**
     * Registered in onCreate and unregistered in onDestroy with the same local broadcast manager;
     * the two calls must stay paired.
     */
    private BroadcastReceiver userInfoReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_setting);
        currentUser = LCApplication.getCurrentUser();
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_avatar_setting)
                .showImageForEmptyUri(R.drawable.user_avatar_setting)
                .showImageOnFail(R.drawable.user_avatar_setting).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        initViews();
        userInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This action is also sent by this activity's own avatar upload, so a successful
                // upload is followed by a full account reload.
                if ("com.velbelio.intent.action.user_info_update".equals(intent.getAction())) {
                    loadAccount();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velbelio.intent.action.user_info_update");
        LCApplication.getLocalBroadcastManager().registerReceiver(userInfoReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LCApplication.getLocalBroadcastManager().unregisterReceiver(userInfoReceiver);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Id 2 is the logout confirmation opened by showDialog(2) from the logout button; any
            // other id yields no dialog.
            case 2:
                AlertDialog.Builder am = new AlertDialog.Builder(this);
                am.setMessage(R.string.areyoulogout);
                am.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Clears the local session first, then broadcasts the logout action for
                        // other listeners, then closes this screen.
                        LCApplication.logout(MySelfSettingActivity.this);
                        LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.logout"));
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                return am.create();

            default:
                break;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.text_right:
                startActivity(new Intent(this, MoreSettingActivity.class));
                break;
            case R.id.nickname_rl:
                // Reads the nickname from LCApplication at click time, so the editor starts from
                // the latest bound or edited value.
                startActivity(NickNameSettingActivity.newIntent(this, LCApplication.getCurrentUser().getNickname()));
                break;
            case R.id.desc_rl:
                startActivity(ProfileSettingActivity.newIntent(this, LCApplication.getCurrentUser().getProfile()));
                break;
            case R.id.phone_rl:
                break;
            case R.id.logout_btn:
                showDialog(2);
                break;
            // The overlay backdrop is itself clickable, so tapping outside the three options
            // dismisses the photo chooser.
            case R.id.camera_dialog_fl:
                cameraDialogLayout.setVisibility(View.GONE);
                break;
            case R.id.take_photo_tv:
                // Taking a photo needs mounted external storage; without it only a toast is shown.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    LogUtil.logDebug(TAG, "11111111111111111");
                    // Without the CAMERA permission, the code requests it with request code 2 and
                    // returns before hiding the chooser. onPermissionsDenied matches on that same
                    // code.
                    if (!PermissionUtil.hasPermissions(this, "android.permission.CAMERA")) {
                        PermissionUtil.requestPermissions(this, getString(R.string.camera_permissions_tip), 2,
                                new String[]{"android.permission.CAMERA"});
                        return;
                    } else {
                        takePhoto();
                    }
                } else {
                    ToastUtil.showToast(this, getString(R.string.noSDCard));
                }
                cameraDialogLayout.setVisibility(View.GONE);
                break;
            case R.id.pick_album_tv:
                pickFromAlbum();
                cameraDialogLayout.setVisibility(View.GONE);
                break;
            case R.id.cancel_tv:
                cameraDialogLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void uploadAvatarPath(String path) {
        LogUtil.logErrorMessage("setting", "path=" + path);
        uploadHeadImage(path);
    }

    private void uploadHeadImage(String path) {
        TreeMap<String, String> params = new TreeMap<>();
        TreeMap<String, File> fileParams = new TreeMap<>();
        // The image is sent as a multipart file part named "headimg", with an empty set of text
        // fields.
        fileParams.put("headimg", new File(path));
        NetWebManager.getInstance().upload("user/changeHeadImg", params, fileParams, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    // The reply's items field holds a User JSON; only its image set is copied into
                    // the cached user, and its original-size URL is displayed.
                    User user = JSON.parseObject(JSON.parseObject(response.body, CommonResponse.class).getItems(), User.class);
                    LCApplication.getCurrentUser().setUserImages(user.getUserImages());
                    ImageLoader.getInstance().displayImage(user.getUserImages().getOrig(), avatarView, avatarOptions);
                    // 通知更改资料
                    LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.user_info_update"));
                    ToastUtil.showToast(MySelfSettingActivity.this, R.string.user_image_edit_success);
                } else {
                    // Error code 20010 is routed to onBadToken; every other failure just shows a
                    // generic toast.
                    if (response.error.code == 20010) {
                        onBadToken();
                    } else {
                        ToastUtil.showToast(MySelfSettingActivity.this, R.string.user_image_edit_failed);
                    }
                }
            }
        });
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Puts the bitmap delivered by PhotoBaseActivity straight onto the avatar view,
        // independent of the upload callback.
        avatarView.setImageBitmap(bitmap);
    }

    private void initViews() {
        // The screen uses its own header views (btn_left, text_right) instead of the base title
        // bar.
        hideTitleBar();
        avatarView = (ImageView) findViewById(R.id.image_user);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCameraDialog();
            }
        });
        leftButton = (ImageView) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        rightText = (TextView) findViewById(R.id.text_right);
        rightText.setOnClickListener(this);
        nicknameLayout = (RelativeLayout) findViewById(R.id.nickname_rl);
        nicknameLayout.setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.avatar_nickname_tv);
        // Initial texts come from the cached user, so the screen is filled before the account
        // request returns.
        nicknameText.setText(LCApplication.getCurrentUser().getNickname());
        descLayout = (RelativeLayout) findViewById(R.id.desc_rl);
        descLayout.setOnClickListener(this);
        descText = (TextView) findViewById(R.id.avatar_desc_tv);
        descText.setText(LCApplication.getCurrentUser().getProfile());
        phoneText = (TextView) findViewById(R.id.phone_tv);
        phoneLayout = (RelativeLayout) findViewById(R.id.phone_rl);
        qqText = (TextView) findViewById(R.id.qq_tv);
        wechatText = (TextView) findViewById(R.id.wechat_tv);
        weiboText = (TextView) findViewById(R.id.sinaweibo_tv);
        doubanText = (TextView) findViewById(R.id.douban_tv);
        logoutButton = (Button) findViewById(R.id.logout_btn);
        logoutButton.setOnClickListener(this);
        cameraDialogLayout = findViewById(R.id.camera_dialog_fl);
        cameraDialogLayout.setOnClickListener(this);
        takePhotoText = (TextView) findViewById(R.id.take_photo_tv);
        takePhotoText.setOnClickListener(this);
        pickAlbumText = (TextView) findViewById(R.id.pick_album_tv);
        pickAlbumText.setOnClickListener(this);
        cancelText = (TextView) findViewById(R.id.cancel_tv);
        cancelText.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(currentUser.getUserImages().getOrig(), avatarView, avatarOptions);
        loadAccount();
    }

    private void loadAccount() {
        // Sends no parameters; on success the items field is parsed as a SetAccount. On failure
        // only code 20010 is acted on, and any other error leaves the cached values on screen.
        NetWebManager.getInstance().request("user/setAccount", null, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                    SetAccount account = JSON.parseObject(commonResponse.getItems(), SetAccount.class);
                    bindAccount(account);
                } else {
                    if (response.error.code == 20010) {
                        onBadToken();
                    }
                }
            }
        });
    }

    /**
     * 显示头像的选择
     */
    public void showCameraDialog() {
        // The chooser is an overlay inside this layout, not a dialog; each of its options and its
        // backdrop hide it again in onClick.
        cameraDialogLayout.setVisibility(View.VISIBLE);
    }

    private void bindAccount(SetAccount account) {
        // 更新当前用户资料
        currentUser.setNickname(account.getUserinfo().getNickname());
        currentUser.setProfile(account.getUserinfo().getProfile());
        currentUser.setMobile(account.getUserinfo().getMobile());
        currentUser.setUserImages(account.getUserImages());
        currentUser.setPlatform(account.getPlatform());
        // Stores the updated object back, so later readers of LCApplication.getCurrentUser() see
        // the server values.
        LCApplication.getInstance().setUser(currentUser);

        nicknameText.setText(account.getUserinfo().getNickname());
        ImageLoader.getInstance().displayImage(account.getUserImages().getOrig(), avatarView, avatarOptions);
        descText.setText(account.getUserinfo().getProfile());
        // The phone row gets its click listener only once account data has arrived.
        phoneLayout.setOnClickListener(this);
        // An empty or null mobile number shows the not-bound label; otherwise the number itself is
        // shown.
        if (TextUtils.isEmpty(account.getUserinfo().getMobile())) {
            phoneText.setText("未绑定");
        } else {
            phoneText.setText(account.getUserinfo().getMobile());
        }
        // Each platform flag is an int where 0 means not bound and any other value means bound;
        // for example, qq = 1 shows the bound label.
        if (account.getPlatform().getQq() == 0) {
            qqText.setText("未绑定");
        } else {
            qqText.setText("已绑定");
        }
        if (account.getPlatform().getWeixin() == 0) {
            wechatText.setText("未绑定");
        } else {
            wechatText.setText("已绑定");
        }
        if (account.getPlatform().getWeibo() == 0) {
            weiboText.setText("未绑定");
        } else {
            weiboText.setText("已绑定");
        }
        if (account.getPlatform().getDouban() == 0) {
            doubanText.setText("未绑定");
        } else {
            doubanText.setText("已绑定");
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a denial for request code 2 whose first permission is CAMERA leads to the settings
        // dialog; any other denial is ignored.
        if (requestCode == 2 && perms.get(0).equals("android.permission.CAMERA")) {
            PermissionUtil.showSettingsDialog(this, getString(R.string.go_system_camera_permissions_setting_tip), R.string.app_settings, R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, perms);
        }
    }
}
