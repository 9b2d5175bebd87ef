/*
 * Base screen that wraps each subclass layout in a shared frame made of a title bar, with title
 * text and left and right icons, plus a content area. Layouts passed to setContentView are placed
 * inside the content area, and the title setters write to the bar's text view. Taps on the two
 * icons go to onLeftClick, onRightClick or finish, depending on isBackMode. A login/logout
 * receiver is registered on the local broadcast manager in onCreate and unregistered in onDestroy.
 */
package com.velbelio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.iinterface.IActivity;
import com.velbelio.iinterface.PhaseCallbacks;
import com.velbelio.receiver.LoginoutReceiver;
import com.velbelio.util.AppUtils;

/**
 * 加了基本标题按钮的基类<br/>
 * 本类将中央区的内容的宽、高设定为填充满手机屏幕<br>
 */
public abstract class BaseActivity extends IActivity implements View.OnClickListener, PhaseCallbacks {


    private LoginoutReceiver loginoutReceiver;

    private int titleState = 0;

    /**
     * TextView: tv_title<br/>
     * 内容，标题
     */
    private TextView titleView;

    /**
     * ImageView: btn_left_title<br/>
     * ImageView: btn_right_title
     */
    private ImageView leftButton, rightButton;

    /**
     * RelativeLayout: base_layout_mainContent<br/>
     * 内容区
     */
    private RelativeLayout contentLayout;

    /**
     * RelativeLayout: mainTitleLayout<br/>
     * 标题栏
     */
    private RelativeLayout titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must call the superclass method, because this class's own setContentView adds into
        // contentLayout, which has not been looked up yet at this point.
        super.setContentView(R.layout.base_layout);

        // These lookups must run before a subclass calls setContentView or setTitle, so subclasses
        // call super.onCreate first.
        contentLayout = (RelativeLayout) findViewById(R.id.base_layout_mainContent);
        titleLayout = (RelativeLayout) findViewById(R.id.mainTitleLayout);
        leftButton = (ImageView) findViewById(R.id.btn_left_title);
        rightButton = (ImageView) findViewById(R.id.btn_right_title);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);


        titleView = (TextView) findViewById(R.id.tv_title);
        // The null check registers at most one receiver per activity instance.
        if (loginoutReceiver == null) {
            loginoutReceiver = new LoginoutReceiver(this);
            LCApplication.getLocalBroadcastManager().registerReceiver(loginoutReceiver, AppUtils.loginBroadcastFilter());
        }
    }

    @Override
    protected void onResume() {
        // In back mode the right icon is reset to the back selector each time the screen resumes.
        if (isBackMode()) {
            setRightIcon(R.drawable.selector_back);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LCApplication.getLocalBroadcastManager().unregisterReceiver(loginoutReceiver);
    }

    /**
     * 设置右侧按钮的背景图标
     * 小于0的给不显示
     *
     * @param rId
     */
    public void setRightIcon(int rId) {
        // Any negative id hides the button, for example setRightIcon(-1); zero or a positive id is
        // treated as a drawable resource and shows the button.
        if (rId < 0) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setImageResource(rId);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left_title: {
                onLeftClick();
                break;
            }
            case R.id.btn_right_title: {
                // In back mode the right button closes the screen and onRightClick is not called.
                if (isBackMode()) {
                    finish();
                } else {
                    onRightClick();
                }

                break;
            }
            default:
                break;
        }
    }

    public abstract boolean isBackMode();

    /**
     * 非返回模式下点击右侧按钮时调用
     */
    public abstract void onRightClick();

    /**
     * 这里需要自己重写所要跳转的操作
     */
    public abstract void onLeftClick();

    @Override
    public Activity asActivity() {
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int title) {
        titleView.setText(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null root, so the layout's own root params are dropped and replaced by
        // the fill-parent params in the overload below.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Any previous content is removed first, so each call replaces the content view instead of
        // stacking a new one.
        contentLayout.removeAllViews();
        contentLayout.addView(view, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentLayout.removeAllViews();
        contentLayout.addView(view, params);
    }


}
