/*
 * Shows goods comments as list rows (avatar, goods image, user name, text, time) and turns taps
 * into navigation. getItemView writes the row position into tags on the root, avatar and name
 * views. The one shared listener reads that position back to fetch the item. A tap on the row
 * opens the goods detail page, and a tap on the avatar or the name opens the commenter's user
 * page.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommentNewMode;
import com.velbelio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GoodsCommentAdapter extends ItemListAdapter<CommentNewMode> {

    private LayoutInflater inflater;
    /**
     * One listener serves every row, so it can't hold an item itself. It gets the item by turning
     * the tagged position back into an int with toString and parseInt.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }
            switch (v.getId()) {
                // The root's plain tag already holds the view holder, so the root keeps its
                // position under the R.id.position key instead.
                case R.id.private_msg_ll: {
                    int pos = Integer.parseInt(v.getTag(R.id.position).toString());
                    CommentNewMode lastMessage = getItem(pos);
                    Context context = v.getContext();
                    AppUtils.startGoodDetailWithKeyboard(context, String.valueOf(lastMessage.getGoods_id()), false);
                    break;
                }

                case R.id.privateMsgImageUser:
                // The avatar and the name share a case because both keep their position as the
                // plain tag, which is set on every bind.
                case R.id.user_name_tv: {
                    int pos = Integer.parseInt(v.getTag().toString());
                    CommentNewMode msg = getItem(pos);
                    Context context = v.getContext();
                    AppUtils.openUserPage(context, String.valueOf(msg.getUser_id()));
                    break;
                }
            }
        }
    };

    public GoodsCommentAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getItemView(int position, CommentNewMode item, View convertView) {
        final CommentNewMode message = item;
        CommentViewHolder holder = null;
        // Layouts are inflated and children looked up only when there is no recycled view. The
        // holder is then stored as the view's plain tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.newcomment_item, null);
            holder = new CommentViewHolder();
            holder.root = convertView;
            holder.avatar = (ImageView) convertView.findViewById(R.id.privateMsgImageUser);
            holder.content = (TextView) convertView.findViewById(R.id.privateMsgContent);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name_tv);
            holder.time = (TextView) convertView.findViewById(R.id.time_tv);
            holder.goodImage = (ImageView) convertView.findViewById(R.id.good_image);
            convertView.setTag(holder);
        }
        // The holder is read back from the tag, so new and recycled views go through the same
        // binding path.
        holder = (CommentViewHolder) convertView.getTag();
        ImageLoader.getInstance().displayImage(message.getUser_image(), holder.avatar, LCApplication.getPeopleImageOptions());
        ImageLoader.getInstance().displayImage(message.getGoods_image(), holder.goodImage, LCApplication.getPeopleImageOptions());
        // Tags and listeners are set again on every bind because a recycled view may still carry
        // an older row's position.
        holder.avatar.setTag(position);
        holder.avatar.setOnClickListener(clickListener);
        holder.userName.setTag(position);
        holder.userName.setOnClickListener(clickListener);
        holder.userName.setText(message.getUser_name());
        holder.content.setText(message.getMsg());
        holder.time.setText(message.getCreate_time());
        holder.root.setTag(R.id.position,position);
        holder.root.setOnClickListener(clickListener);
        return convertView;
    }

    class CommentViewHolder {
        TextView userName;
        TextView content;
        TextView time;
        ImageView avatar;
        ImageView goodImage;
        View root;
    }
}
