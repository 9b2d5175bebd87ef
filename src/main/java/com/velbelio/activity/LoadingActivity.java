package com.velbelio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.velbelio.R;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;
import com.velbelio.easypermissions.PermissionApplyActivity;
import com.velbelio.easypermissions.PermissionList;
import com.velbelio.easypermissions.PermissionUtil;
import com.velbelio.iinterface.IActivity;
import com.velbelio.util.AppUtils;
import com.velbelio.webUtil.AdLotteryManager;
import com.velbelio.webUtil.NetWebManager;

public class LoadingActivity extends IActivity {

    private ImageView loadingIcon;
    private boolean permissionGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JPushInterface.init(LCApplication.getAppContext());
        com.umeng.analytics.MobclickAgent.setDebugMode(true);
        setContentView(R.layout.loading_layout);
        loadingIcon = (ImageView) findViewById(R.id.loading_icon);
        LCApplication.notificationManager.cancelAll();

        Uri uri = getIntent().getData();
        if (uri != null) {
            String query = uri.getQuery();
            if(!TextUtils.isEmpty(query)) {
                String[] data = query.split("&");
                for (String parameterStr : data) {
                    String[] parts = parameterStr.split("=");
                    if (parts.length == 2 && !TextUtils.isEmpty(parts[1])) {
                        if (parts[0].equals("active_code")) {
                            NetWebManager.activeCode = parts[1];
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(!PermissionUtil.hasPermissions(this, PermissionList.permissions)){
            Intent intent = new Intent(this, PermissionApplyActivity.class);
            startActivity(intent);
        }else{




            LCApplication.initEaseUI();
            permissionGranted = true;



            loadingIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GlobalSettings gs = GlobalSettings.getInstance(LoadingActivity.this);
                    long cv = gs.getLong("version_code", 0L);
                    if (cv < LCApplication.versionCode) {  // new version installed
                        Intent intent = new Intent();
                        intent.setClass(LoadingActivity.this, FeatureIntroActivity.class);
                        startActivity(intent);

                        gs.putLong("version_code", (long) LCApplication.versionCode);
                    } else {
                        if (AppUtils.hasAdImage(LoadingActivity.this)) {
                            LoadingActivity.this.startActivities(new Intent[]{new Intent(LoadingActivity.this, MainActivity.class),
                                    new  Intent(LoadingActivity.this, AdActivity.class)});
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(LoadingActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }

                    finish();
                }
            }, 2000);
            AdLotteryManager.getInstance().loadAdvertisementAndLottery();
        }
    }

}
