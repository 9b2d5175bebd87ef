/*
 * Builds a ListView in code, with the fans_layout header above rows from UserGoodAdapter, and
 * attaches it as the view's root. loadOwner requests user/homePage for an owner id and parses the
 * CommonResponse items as an OtherUser. It fills the avatar, name and description from that user
 * and replaces the adapter's rows with the goods. When the host is a UserActivity, the user's name
 * also becomes its title. A failed response only shows its error message.
 */
package com.velbelio.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velbelio.R;
import com.velbelio.activity.UserActivity;
import com.velbelio.adapter.UserGoodAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.OtherUser;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.TreeMap;

/**
 * A user's page: avatar, name and description over the grid of the goods the user shared.
 */
public class UserView extends BaseView {
    private Activity activity;
    private UserGoodAdapter adapter;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView descText;

    /**
     * self is not read here; the same view is built either way.
     */
    public UserView(Activity activity, boolean self) {
        super(activity);
        this.activity = activity;
        ListView listView = new ListView(activity);
        listView.setDivider(null);
        View header = getLayoutInflater().inflate(R.layout.fans_layout, null);
        avatarImage = (ImageView) header.findViewById(R.id.fans_imageUser);
        nameText = (TextView) header.findViewById(R.id.fans_userName);
        descText = (TextView) header.findViewById(R.id.fans_userDesc);
        // false keeps the header row from being selected; null is its data object.
        listView.addHeaderView(header, null, false);
        adapter = new UserGoodAdapter(activity);
        listView.setAdapter(adapter);
        attachView(listView);
    }

    public void loadOwner(String userId) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("owner_id", userId);
        NetWebManager.getInstance().request("user/homePage", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    OtherUser owner = JSON.parseObject(JSON.parseObject(response.body, CommonResponse.class).getItems(), OtherUser.class);
                    OtherUser.User user = owner.getUser();
                    // Loads the user's orig image with LCApplication's people image options.
                    ImageLoader.getInstance().displayImage(user.getUserImage().getOrig(), avatarImage, LCApplication.getPeopleImageOptions());
                    nameText.setText(user.getUserName());
                    descText.setText(user.getUserDesc());
                    // Other hosts keep their own title.
                    if (activity instanceof UserActivity) {
                        ((UserActivity) activity).setTitle(user.getUserName());
                    }
                    // Clearing first makes each load replace the goods instead of appending them.
                    adapter.clearItems();
                    adapter.addItems(owner.getGoods());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(activity, response.error.message);
                }
            }
        });
    }
}
