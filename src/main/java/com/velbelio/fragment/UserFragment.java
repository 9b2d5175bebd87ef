/*
 * Places a UserView for the user given by setUserId inside the shared title-bar layout, with a
 * back button that finishes the host activity. The UserView is built once in onCreate from userId
 * and self, so setUserId and setSelf must be called before the fragment is created, while setTitle
 * needs the title bar that onCreateView sets up.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.view.UserView;

public class UserFragment extends Fragment {
    private Activity activity;
    private UserView userView;
    private boolean self = false;
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private RelativeLayout mainContent;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is null only on the first onCreate, so the UserView and its loadOwner call
        // happen once per fragment instance.
        if (activity == null) {
            activity = getActivity();

            userView = new UserView(activity, self);
            userView.loadOwner(userId);
        }
    }

    public void setTitle(String title) {
        TextView titleView = (TextView) titleLayout.findViewById(R.id.tv_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = activity.getLayoutInflater().inflate(R.layout.base_layout, null);

        titleLayout = (RelativeLayout) rootView.findViewById(R.id.mainTitleLayout);
        backButton = (ImageView) rootView.findViewById(R.id.btn_left_title);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.actionbar_navigation_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mainContent = (RelativeLayout) rootView.findViewById(R.id.base_layout_mainContent);
        View userRoot = userView.getRootView();
        // The same UserView root is reused each time the view is recreated; an Android view can
        // have only one parent, so it is detached from the old layout before being added.
        if (userRoot.getParent() instanceof ViewGroup) {
            ((ViewGroup) userRoot.getParent()).removeView(userRoot);
        }
        mainContent.addView(userRoot);

        return rootView;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }
}
