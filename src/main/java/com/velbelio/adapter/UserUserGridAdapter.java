/*
 * Shows OtherUser.User entries as rows of three user cells, each with an avatar, a name and a
 * description; getView is overridden so the rows are built here. getCount reports rows and
 * getUserCount the real users. getView fills child slots 0 to 2 of a horizontal row, inflating a
 * cell through getItemView when a slot is empty and rebinding it otherwise. Slots past the last
 * user hold an invisible copy of the row's first user. Each cell carries its user index as its
 * tag, which onClick turns into the user whose page it opens.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.OtherUser;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserUserGridAdapter extends ItemListAdapter<OtherUser.User> implements View.OnClickListener {

    private Context context;
    /**
     * Each cell takes an equal share of the row width through weight 1, which the constructor
     * sets.
     */
    private LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    private LinearLayout.LayoutParams cellParams;

    public UserUserGridAdapter(Context context) {
        this.context = context;
        weightParams.weight = 1;
        // Avatars are squares one third of the screen width minus 48dp wide.
        int itemWidth = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 48)) / 3;
        cellParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
    }

    //改变Count 来达到一行多个元素的目的
    @Override
    public int getCount() {
        int count = super.getCount();
        // Rounds up: 7 users give 3 rows.
        return count % 3 == 0 ? count / 3 : count / 3 + 1;
    }

    public int getUserCount() {
        return getItems().size();
    }

    //重写BaseAdapter的getView并改写ItemView函数来显示每一个元素
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout rowView;
        if (convertView == null) {
            rowView = new LinearLayout(context);
        } else {
            rowView = (LinearLayout) convertView;
            // A recycled view shown as the last row is emptied, so its cells are rebuilt below;
            // getChildAt returns null for the missing slots.
            if (position + 1 == getCount()) {
                rowView.removeAllViews();
            }
        }
        rowView.setPadding(AppUtils.dpToPx(context, 6f), 0, AppUtils.dpToPx(context, 6f), 0);

        int itemPos = position * 3;
        View itemView = rowView.getChildAt(0);
        if (itemView == null) {
            // An empty slot gets a freshly inflated cell at index 0; otherwise the existing cell
            // is rebound in place.
            rowView.addView(getItemView(itemPos, getItem(itemPos), itemView), 0, weightParams);
        } else {
            getItemView(itemPos, getItem(itemPos), itemView);
        }
        itemView = rowView.getChildAt(0);
        itemView.setTag(itemPos);
        itemView.setOnClickListener(this);

        itemPos++;
        itemView = rowView.getChildAt(1);
        if (itemPos < getUserCount()) {
            if (itemView == null) {
                rowView.addView(getItemView(itemPos, getItem(itemPos), itemView), 1, weightParams);
            } else {
                getItemView(itemPos, getItem(itemPos), itemView);
            }
            rowView.getChildAt(1).setVisibility(View.VISIBLE);
        } else {
            if (itemView == null) {
                // Placeholder: itemPos - 1 is the row's first user, bound only so the slot gets
                // the same content size before it is hidden.
                rowView.addView(getItemView(itemPos, getItem(itemPos - 1), itemView), 1, weightParams);
            } else {
                getItemView(itemPos, getItem(itemPos - 1), itemView);
            }
            rowView.getChildAt(1).setVisibility(View.INVISIBLE);
        }
        itemView = rowView.getChildAt(1);
        itemView.setTag(itemPos);
        itemView.setOnClickListener(this);


        itemPos++;
        itemView = rowView.getChildAt(2);
        if (itemPos < getUserCount()) {
            if (itemView == null) {
                rowView.addView(getItemView(itemPos, getItem(itemPos), itemView), 2, weightParams);
            } else {
                getItemView(itemPos, getItem(itemPos), itemView);
            }
            rowView.getChildAt(2).setVisibility(View.VISIBLE);

        } else {

            if (itemView == null) {
                // itemPos - 2 also lands on the row's first user.
                rowView.addView(getItemView(itemPos, getItem(itemPos - 2), itemView), 2, weightParams);
            } else {
                getItemView(itemPos, getItem(itemPos - 2), itemView);
            }
            rowView.getChildAt(2).setVisibility(View.INVISIBLE);

        }
        itemView = rowView.getChildAt(2);
        itemView.setTag(itemPos);
        itemView.setOnClickListener(this);
        return rowView;
    }

    @Override
    public View getItemView(int position, OtherUser.User item, View view) {
        TextView title = null;
        TextView summary = null;
        ImageView image = null;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fans_layout, null);
            image = (ImageView) view.findViewById(R.id.fans_imageUser);
            // Only newly inflated cells get the square avatar params, because reused cells already
            // have them.
            image.setLayoutParams(cellParams);
        } else {
            image = (ImageView) view.findViewById(R.id.fans_imageUser);
        }
        title = (TextView) view.findViewById(R.id.fans_userName);
        summary = (TextView) view.findViewById(R.id.fans_userDesc);
        ImageLoader.getInstance().displayImage(item.getUserImage().getOrig(), image, LCApplication.getPeopleImageOptions());
        title.setText(item.getUserName());
        summary.setText(item.getUserDesc());
        return view;
    }


    @Override
    public void onClick(View v) {
        LogUtil.logDebug("baseThrAdapter", v.getTag());
        if (v.getTag() == null) {
            return;
        }
        // The tag holds the user index set in getView.
        int position = Integer.parseInt(v.getTag().toString());
        OtherUser.User userBean = getItem(position);
        LogUtil.logDebug("baseThrAdapter", userBean);
        // The user is opened as a daren only when getIsDaren() equals "1" exactly.
        AppUtils.openUserActivity(context,userBean.getUserId(),userBean.getIsDaren().equals("1"));

    }
}
