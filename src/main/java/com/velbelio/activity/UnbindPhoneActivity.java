/*
 * Lets a user confirm the mobile number passed in the "mobile" extra with an SMS code before
 * moving on to BindPhoneActivity. The screen opens showing only the current number and the unbind
 * link. Tapping the link reveals the code field and the Next button, asks the server to send a
 * code and starts a 30-second lockout on the resend link. Next posts the typed code for checking,
 * and only a successful check opens BindPhoneActivity and closes this screen. The resend link and
 * VerifyCodeTimer share resendView, which the timer re-enables when it finishes.
 */
package com.velbelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velbelio.R;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.LoadingDialogFragment;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.XEditText;

import java.util.TreeMap;

public class UnbindPhoneActivity extends BaseSlidingActivity
{
    /**
     * Read once from the launching intent and sent with both the code request and the code check,
     * so both requests refer to the same number.
     */
    private String mobile;
    private String verifyCode;
    private TextView resendView;
    private TextView phoneNumberView;
    private TextView unbindView;
    private Button nextButton;
    private XEditText verifyCodeEdit;
    private View verifyCodeLayout;
    private LoadingDialogFragment loadingDialog;
    /**
     * One listener serves the resend link, the unbind link and the Next button, and tells them
     * apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            switch (id)
            {
                case R.id.resend_verify_code:
                {
                    // The resend link is disabled while the timer runs, so from the UI it can only
                    // restart the countdown after onFinish.
                    requestVerifyCode();
                    startCountDown();
                }
                break;
                case R.id.unbind_tv:
                {
                    // The unbind link hides itself after one tap, so this first send and countdown
                    // happen once; later sends go through the resend link.
                    unbindView.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    verifyCodeLayout.setVisibility(View.VISIBLE);
                    requestVerifyCode();
                    startCountDown();
                }
                break;
                case R.id.next:
                {
                    checkVerifyCode();
                }
                break;
                default:
                    break;
            }
        }
    };
    private VerifyCodeTimer countDownTimer;

    /**
     * Disables the link and swaps its background before starting, so it can't be tapped again
     * until VerifyCodeTimer.onFinish re-enables it.
     */
    private void startCountDown()
    {
        resendView.setBackgroundResource(R.drawable.resend_btn_not_enabled);
        resendView.setEnabled(false);
        countDownTimer.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.sending));
        View mainTitle = findViewById(R.id.mainTitleLayout);
        TextView title = (TextView) mainTitle.findViewById(R.id.tv_title);
        title.setText(R.string.phone_number);
        setLeftBackground(R.drawable.actionbar_navigation_back);
        setContentView(R.layout.phone_unbind);
        // 30 000 ms in total with a tick every 1 000 ms, so the resend label counts down in whole
        // seconds.
        countDownTimer = new VerifyCodeTimer(1000 * 30, 1000);
        resendView = (TextView) findViewById(R.id.resend_verify_code);
        resendView.setOnClickListener(clickListener);
        phoneNumberView = (TextView) findViewById(R.id.phone_number_now);
        phoneNumberView.setText(asActivity().getString(R.string.your_mobile_is, mobile));
        unbindView = (TextView) findViewById(R.id.unbind_tv);
        unbindView.setOnClickListener(clickListener);
        verifyCodeEdit = (XEditText) findViewById(R.id.verifycode_edittext);
        // The right-hand clear icon empties the field and removes itself; the text watcher below
        // brings it back once text is typed again.
        verifyCodeEdit.setDrawableRightListener(new XEditText.DrawableRightListener()
        {
            @Override
            public void onDrawableRightClick(EditText editText)
            {
                editText.setText("");
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The clear icon is shown only while the field holds text.
                if (s.length() > 0)
                {
                    verifyCodeEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.input_cancel_icon_black, 0);
                } else
                {
                    verifyCodeEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        nextButton = (Button) findViewById(R.id.next);
        // The Next button and the code field stay hidden until the unbind link is tapped.
        nextButton.setVisibility(View.GONE);
        nextButton.setOnClickListener(clickListener);
        verifyCodeLayout = findViewById(R.id.verifycode_layout);
        verifyCodeLayout.setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels pending ticks so the timer stops updating resendView once the activity is
        // destroyed.
        countDownTimer.cancel();
    }

    @Override
    public void onLeftClick()
    {
        finish();
    }

    private void checkVerifyCode()
    {
        // An empty field is rejected locally with a toast, and no request is sent.
        if (verifyCodeEdit.getText().length() == 0)
        {
            ToastUtil.showToast(asActivity(), "请输入验证码");
            return;
        }
        // The dialog stays up until the server answers, and it is dismissed in both the success
        // and the failure branch.
        loadingDialog.show(getSupportFragmentManager(), "tag");

        verifyCode = verifyCodeEdit.getText().toString();
        // TreeMap keeps the parameters sorted by key when NetWebManager reads them.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", mobile);
        params.put("code", verifyCode);
        NetWebManager netWebManager = NetWebManager.getInstance();
        netWebManager.request("sms/checkCode", params, true, new NetWebManager.ResponseCallback()
        {
            @Override
            public void onResponse(ApiResponse resp)
            {

                loadingDialog.dismiss();
                if (resp.isSuccess())
                {
                    startActivity(new Intent(UnbindPhoneActivity.this, BindPhoneActivity.class));
                    finish();
                } else
                {
                    // A failed check leaves the typed code in place and shows the server's error
                    // message.
                    Toast.makeText(asActivity(), resp.error.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void requestVerifyCode()
    {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The number is sent twice: once passed through AppUtils.encodeUtf8 under mobile_key, and
        // once unchanged.
        params.put("mobile_key", AppUtils.encodeUtf8(mobile));
        params.put("mobile", mobile);
        params.put("use", "current_mobile");
        NetWebManager netWebManager = NetWebManager.getInstance();
        netWebManager.request("sms/getCode", params, true, new NetWebManager.ResponseCallback()
        {
            @Override
            public void onResponse(ApiResponse resp)
            {

                // Success needs no UI change because the countdown is already running. On failure,
                // error code 20010 goes to onBadToken and any other error shows the server's
                // message.
                if (!resp.isSuccess())
                {
                    if (resp.error.code == 20010)
                    {
                        onBadToken();
                    } else
                    {
                        ToastUtil.showToast(UnbindPhoneActivity.this, resp.error.message);
                    }
                }
            }
        });

    }


    /**
     * Drives the resend lockout. Both callbacks write to resendView, so that view must be bound
     * before the timer starts.
     */
    class VerifyCodeTimer extends CountDownTimer
    {

        public VerifyCodeTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Shows the remaining whole seconds; for example, 12 400 ms left gives 12.
            resendView.setText(asActivity().getString(R.string.resent_verify_code_sec, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish()
        {
            resendView.setBackgroundResource(R.drawable.resend_btn);
            resendView.setEnabled(true);
            resendView.setText(R.string.resent_verify_code);
        }
    }

    @Override
    public boolean isBackMode()
    {
        return false;
    }

    @Override
    public void onRightClick()
    {

    }
}
