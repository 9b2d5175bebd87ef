/*
 * Shows a grid of on/off switches for push notifications, with one row per event kind, a phone
 * column and a message column, and keeps the grid in step with the server. onCreate binds every
 * switch image to one shared click listener and then fetches the current settings behind a loading
 * dialog. A tap turns the tapped switch's current value into an update request for one type code.
 * The callback that answers replaces pushSettings with the server's parsed reply and redraws every
 * image from it. So no switch is flipped locally: each image shows what the last successful
 * response said.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.manager.ApiClient;
import com.velbelio.manager.ColorManager;
import com.velbelio.manager.RequestCallback;
import com.velbelio.model.PushSettings;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.LoadingDialogFragment;

public class PushSettingActivity extends BaseSlidingActivity {

    /**
     * Two dialogs are kept so the first fetch and later updates show different messages; each is
     * dismissed by the callback of the request that showed it.
     */
    private LoadingDialogFragment getDialog;
    private LoadingDialogFragment setDialog;
    /**
     * Holds the settings parsed from the last server reply and stays null until the first fetch
     * succeeds. Values read through getM() drive the phone column and values read through getE()
     * drive the message column; a value of 1 means on, and any other value means off.
     */
    private PushSettings pushSettings;
    /**
     * Holds one image per event kind and column; fields ending in PhoneImg belong to the phone
     * column and fields ending in MsgImg belong to the message column.
     */
    private ImageView commentPhoneImg;
    private ImageView commentMsgImg;
    private ImageView privateMsgPhoneImg;
    private ImageView privateMsgMsgImg;
    private ImageView newFansPhoneImg;
    private ImageView newFansMsgImg;
    private ImageView belikedPhoneImg;
    private ImageView belikedMsgImg;
    private ImageView sysMsgPhoneImg;
    private ImageView sysMsgMsgImg;
    private ImageView dyncPhoneImg;
    private ImageView dyncMsgImg;
    private ImageView newTopicPhoneImg;
    private ImageView newTopicMsgImg;

    /**
     * Maps each switch id to a type code and a new value. Both columns share the same codes: 1
     * activity (dync), 2 follow (new fans), 3 like (beliked), 4 comment, 5 message (private msg),
     * 6 other (sys msg), 7 topic. The new value is 1 minus the stored one, so 1 becomes 0 and 0
     * becomes 1. Because it reads pushSettings, a tap relies on a fetch having filled it.
     */
    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                // Phone-column ids go to updatePhoneSetting and message-column ids go to
                // updateMessageSetting; the two methods answer through different callbacks.
                case R.id.dync_phone_img:
                    updatePhoneSetting(1,
                            1 - pushSettings.getM().getActivity());
                    break;
                case R.id.dync_msg_img:
                    updateMessageSetting(1,
                            1 - pushSettings.getE().getActivity());
                    break;
                case R.id.beliked_phone_img:
                    updatePhoneSetting(3,
                            1 - pushSettings.getM().getLike());
                    break;
                case R.id.beliked_msg_img:
                    updateMessageSetting(3,
                            1 - pushSettings.getE().getLike());
                    break;
                case R.id.new_fans_phone_img:
                    updatePhoneSetting(2,
                            1 - pushSettings.getM().getFollow());
                    break;
                case R.id.new_fans_msg_img:
                    updateMessageSetting(2,
                            1 - pushSettings.getE().getFollow());
                    break;
                case R.id.comment_phone_img:
                    updatePhoneSetting(4,
                            1 - pushSettings.getM().getComment());
                    break;
                case R.id.comment_msg_img:
                    updateMessageSetting(4,
                            1 - pushSettings.getE().getComment());
                    break;
                case R.id.privatemsg_phone_img:
                    updatePhoneSetting(5,
                            1 - pushSettings.getM().getMessage());
                    break;
                case R.id.privatemsg_msg_img:
                    updateMessageSetting(5,
                            1 - pushSettings.getE().getMessage());
                    break;
                case R.id.sysmsg_phone_img:
                    updatePhoneSetting(6,
                            1 - pushSettings.getM().getOther());
                    break;
                case R.id.sysmsg_msg_img:
                    updateMessageSetting(6,
                            1 - pushSettings.getE().getOther());
                    break;
                case R.id.newtopic_phone_img:
                    updatePhoneSetting(7,
                            1 - pushSettings.getM().getTopic());
                    break;
                case R.id.newtopic_msg_img:
                    updateMessageSetting(7,
                            1 - pushSettings.getE().getTopic());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.push_setting);
        setLeftIcon(R.drawable.actionbar_navigation_back);

        // All fourteen images share switchClickListener, which tells them apart only by view id,
        // so each id here must match a case in its switch.
        commentPhoneImg = (ImageView)findViewById(R.id.comment_phone_img);
        commentPhoneImg.setOnClickListener(switchClickListener);

        commentMsgImg = (ImageView)findViewById(R.id.comment_msg_img);
        commentMsgImg.setOnClickListener(switchClickListener);

        privateMsgPhoneImg = (ImageView)findViewById(R.id.privatemsg_phone_img);
        privateMsgPhoneImg.setOnClickListener(switchClickListener);

        privateMsgMsgImg = (ImageView)findViewById(R.id.privatemsg_msg_img);
        privateMsgMsgImg.setOnClickListener(switchClickListener);

        newFansPhoneImg = (ImageView)findViewById(R.id.new_fans_phone_img);
        newFansPhoneImg.setOnClickListener(switchClickListener);

        newFansMsgImg = (ImageView)findViewById(R.id.new_fans_msg_img);
        newFansMsgImg.setOnClickListener(switchClickListener);

        belikedPhoneImg = (ImageView)findViewById(R.id.beliked_phone_img);
        belikedPhoneImg.setOnClickListener(switchClickListener);

        belikedMsgImg = (ImageView)findViewById(R.id.beliked_msg_img);
        belikedMsgImg.setOnClickListener(switchClickListener);

        sysMsgPhoneImg = (ImageView)findViewById(R.id.sysmsg_phone_img);
        sysMsgPhoneImg.setOnClickListener(switchClickListener);

        sysMsgMsgImg = (ImageView)findViewById(R.id.sysmsg_msg_img);
        sysMsgMsgImg.setOnClickListener(switchClickListener);

        dyncPhoneImg = (ImageView)findViewById(R.id.dync_phone_img);
        dyncPhoneImg.setOnClickListener(switchClickListener);

        dyncMsgImg = (ImageView)findViewById(R.id.dync_msg_img);
        dyncMsgImg.setOnClickListener(switchClickListener);

        newTopicPhoneImg = (ImageView)findViewById(R.id.newtopic_phone_img);
        newTopicPhoneImg.setOnClickListener(switchClickListener);

        newTopicMsgImg = (ImageView)findViewById(R.id.newtopic_msg_img);
        newTopicMsgImg.setOnClickListener(switchClickListener);

        // Both dialogs are built once and reused. loadSettings runs last because its callback
        // writes into the image fields looked up above.
        getDialog = LoadingDialogFragment.newInstance(getString(R.string.get_push_setting));

        setDialog = LoadingDialogFragment.newInstance(getString(R.string.get_push_setting_set));
        loadSettings();
    }


    @Override
    public boolean isSlidingEnabled() {
        return true;
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onLeftClick() {
        // The back arrow simply closes the screen; nothing needs saving, because every toggle has
        // already been sent when it was tapped.
        finish();
    }

    private void loadSettings() {
        // The reply to this fetch comes back through getCallback, which sets pushSettings for the
        // first time.
        getDialog.show(getSupportFragmentManager(), "tag");
        // -1 for type and value fetches the current settings
        ApiClient.getInstance(this).setMessagePushSetting(-1, -1, getCallback);
    }

    private void updatePhoneSetting(int type, int value) {
        // The tag "tag1" keeps the update dialog apart from the fetch dialog's "tag". Phone
        // updates answer through swapCallback, not setCallback.
        setDialog.show(getSupportFragmentManager(), "tag1");
        ApiClient.getInstance(this).setPhonePushSetting(type, value, swapCallback);
    }

    private void updateMessageSetting(int type, int value) {
        setDialog.show(getSupportFragmentManager(), "tag1");
        // Message updates answer through setCallback, which uses the parsed reply as it arrives.
        ApiClient.getInstance(this).setMessagePushSetting(type, value, setCallback);
    }

    /**
     * Handles the first fetch: on success, the parsed reply becomes pushSettings and every switch
     * is redrawn from it.
     */
    private RequestCallback<String> getCallback = new RequestCallback<String>() {
        @Override
        public void success(String s) {
            handleSettings(s);
        }

        public void handleSettings(String response) {
            getDialog.dismiss();
            pushSettings = JSON.parseObject(response, PushSettings.class);
            refreshSwitchImages();
        }

        @Override
        public void failure(ApiClient.ApiError error, String message) {
            getDialog.dismiss();
            // Any fetch failure other than a bad token closes the screen after the toast, because
            // without pushSettings the switches have nothing to show or toggle.
            if (error == ApiClient.ApiError.BAD_TOKEN) {
                onBadToken();
            } else {
                ToastUtil.showToast(PushSettingActivity.this, R.string.get_push_setting_failed);
                finish();
            }
        }
    };

    /**
     * Handles message-column updates: the server's reply, not the value that was requested,
     * becomes the new state of every switch.
     */
    private RequestCallback<String> setCallback = new RequestCallback<String>() {
        @Override
        public void success(String s) {
            handleUpdate(s);
        }

        public void handleUpdate(String response) {
            LogUtil.logDebug("PushSettingActivity", response);
            setDialog.dismiss();
            pushSettings = JSON.parseObject(response, PushSettings.class);
            refreshSwitchImages();
        }

        @Override
        public void failure(ApiClient.ApiError error, String message) {
            // On failure pushSettings is left as it was, so the switches keep showing the last
            // confirmed state and the user can tap again.
            setDialog.dismiss();
            if (error == ApiClient.ApiError.BAD_TOKEN) {
                onBadToken();
            } else {
                ToastUtil.showToast(PushSettingActivity.this, R.string.get_push_setting_set_failed);
            }
        }
    };

    /**
     * Handles phone-column updates the same way as setCallback, except that it calls swap() on the
     * parsed settings before redrawing.
     */
    private RequestCallback<String> swapCallback = new RequestCallback<String>() {
        @Override
        public void success(String s) {
            handleSwapUpdate(s);
        }

        public void handleSwapUpdate(String response) {
            LogUtil.logDebug("PushSettingActivity", response);
            setDialog.dismiss();
            pushSettings = JSON.parseObject(response, PushSettings.class);
            // swap() has to run before refreshSwitchImages, because the redraw reads pushSettings
            // directly.
            pushSettings.swap();
            refreshSwitchImages();
        }

        @Override
        public void failure(ApiClient.ApiError error, String message) {
            setDialog.dismiss();
            if (error == ApiClient.ApiError.BAD_TOKEN) {
                onBadToken();
            } else {
                ToastUtil.showToast(PushSettingActivity.this, R.string.get_push_setting_set_failed);
            }
        }
    };

    /**
     * Sets all fourteen images from pushSettings. A field equal to 1 shows the themed on drawable,
     * and any other value, such as 0, shows the fixed off drawable.
     */
    private void refreshSwitchImages() {
        // Phone Notification
        int phoneDrawableID = ColorManager.getInstance().getDrawableIDByNameOffset(
                "phone_on");
        if (pushSettings.getM().getActivity() == 1) {
            dyncPhoneImg.setImageResource(phoneDrawableID);
        } else {
            dyncPhoneImg.setImageResource(R.drawable.phone_off);
        }
        if (pushSettings.getM().getLike() == 1) {
            belikedPhoneImg.setImageResource(phoneDrawableID);
        } else {
            belikedPhoneImg.setImageResource(R.drawable.phone_off);
        }
        if (pushSettings.getM().getFollow() == 1) {
            newFansPhoneImg.setImageResource(phoneDrawableID);
        } else {
            newFansPhoneImg.setImageResource(R.drawable.phone_off);
        }
        if (pushSettings.getM().getComment() == 1) {
            commentPhoneImg.setImageResource(phoneDrawableID);
        } else {
            commentPhoneImg.setImageResource(R.drawable.phone_off);
        }
        if (pushSettings.getM().getMessage() == 1) {
            privateMsgPhoneImg.setImageResource(phoneDrawableID);
        } else {
            privateMsgPhoneImg.setImageResource(R.drawable.phone_off);
        }
        if (pushSettings.getM().getOther() == 1) {
            sysMsgPhoneImg.setImageResource(phoneDrawableID);
        } else {
            sysMsgPhoneImg.setImageResource(R.drawable.phone_off);
        }
        if (pushSettings.getM().getTopic() == 1) {
            newTopicPhoneImg.setImageResource(phoneDrawableID);
        } else {
            newTopicPhoneImg.setImageResource(R.drawable.phone_off);
        }

        // Message Notification
        int msgDrawableID = ColorManager.getInstance().getDrawableIDByNameOffset(
                "msg_on");
        // The message column repeats the same test against the values read through getE(), using
        // the msg drawables.
        if (pushSettings.getE().getActivity() == 1) {
            dyncMsgImg.setImageResource(msgDrawableID);
        } else {
            dyncMsgImg.setImageResource(R.drawable.msg_off);
        }
        if (pushSettings.getE().getLike() == 1) {
            belikedMsgImg.setImageResource(msgDrawableID);
        } else {
            belikedMsgImg.setImageResource(R.drawable.msg_off);
        }
        if (pushSettings.getE().getFollow() == 1) {
            newFansMsgImg.setImageResource(msgDrawableID);
        } else {
            newFansMsgImg.setImageResource(R.drawable.msg_off);
        }
        if (pushSettings.getE().getComment() == 1) {
            commentMsgImg.setImageResource(msgDrawableID);
        } else {
            commentMsgImg.setImageResource(R.drawable.msg_off);
        }
        if (pushSettings.getE().getMessage() == 1) {
            privateMsgMsgImg.setImageResource(msgDrawableID);
        } else {
            privateMsgMsgImg.setImageResource(R.drawable.msg_off);
        }
        if (pushSettings.getE().getOther() == 1) {
            sysMsgMsgImg.setImageResource(msgDrawableID);
        } else {
            sysMsgMsgImg.setImageResource(R.drawable.msg_off);
        }
        if (pushSettings.getE().getTopic() == 1) {
            newTopicMsgImg.setImageResource(msgDrawableID);
        } else {
            newTopicMsgImg.setImageResource(R.drawable.msg_off);
        }
    }

    @Override
    public boolean isOverlayEnabled() {
        return false;
    }
}
