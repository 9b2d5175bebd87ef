/*
 * Turns CommentModel items into comment rows for a CommentListActivity. Each row shows the
 * author's avatar, nickname, time and text, plus an optional reply bubble and a delete control
 * that only the comment's own author sees. Rows are recycled through a CommentHolder kept in the
 * view's tag, and delete clicks call back into the owning activity.
 */
package com.velbelio.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.velbelio.R;
import com.velbelio.activity.CommentListActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommentModel;

public class CommentAdapter extends ItemListAdapter<CommentModel> {
    private LayoutInflater inflater;
    private CommentListActivity activity;

    /**
     * The activity is both the inflater's context and the receiver of delete clicks, so the
     * adapter needs a CommentListActivity.
     */
    public CommentAdapter(CommentListActivity cla) {
        super();
        this.activity = cla;
        inflater = LayoutInflater.from(cla);
    }

    @Override
    public View getItemView(int position, final CommentModel comment, View convertView) {

        // A new row is inflated once and its child views are cached in a holder, so later binds
        // skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_comment, null);

            CommentHolder holder = new CommentHolder();
            holder.avatar = (CustomImageView) convertView.findViewById(R.id.head_iv);
            holder.nickName = (TextView) convertView.findViewById(R.id.nick_name_tv);
            holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
            holder.deleteBar = convertView.findViewById(R.id.delete_ll);
            holder.contentView = (TextView) convertView.findViewById(R.id.content_tv);
            holder.replyTriangle = (ImageView) convertView.findViewById(R.id.triangle_iv);
            holder.replyText = (TextView) convertView.findViewById(R.id.reply_tv);
            convertView.setTag(holder);
        }

        CommentHolder holder = (CommentHolder) convertView.getTag();
        holder.avatar.getBuilder().setBlankRes(0).setDrawerType(2).setScaleType(ImageView.ScaleType.FIT_XY).build().url(comment.getHeadImg().getOrig());
        holder.nickName.setText(comment.getNickName());
        holder.timeView.setText(comment.getAddTime());
        //判断是否登录
        if (!LCApplication.isLoggedIn() || !String.valueOf(comment.getUserId()).equals(LCApplication.getCurrentUser().getUserId())) {
            // Reached when nobody is logged in or when the comment's userId, as a string, differs
            // from the current user's id. The short-circuit means getCurrentUser() is read only
            // while logged in.
            holder.deleteBar.setVisibility(View.GONE);
        } else {
            holder.deleteBar.setVisibility(View.VISIBLE);
            // A new listener is attached on every bind, so a recycled row deletes the comment it
            // now shows.
            holder.deleteBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.deleteComment(comment.getCommentId());
                }
            });
        }

        holder.contentView.setText(comment.getContent());
        // The triangle and the reply text are shown together, only when a reply exists with
        // non-empty content; otherwise both are hidden so a recycled row drops an old reply.
        if (comment.getReplyModel() == null || TextUtils.isEmpty(comment.getReplyModel().getContent())) {
            holder.replyTriangle.setVisibility(View.GONE);
            holder.replyText.setVisibility(View.GONE);
        } else {
            holder.replyTriangle.setVisibility(View.VISIBLE);
            holder.replyText.setVisibility(View.VISIBLE);
            holder.replyText.setText(comment.getReplyModel().getContent());
        }
        return convertView;
    }

    /**
     * Cached child views of one comment row, set when the row is inflated.
     */
    class CommentHolder {
        CustomImageView avatar;
        TextView nickName;
        TextView timeView;
        View deleteBar;
        TextView contentView;
        ImageView replyTriangle;
        TextView replyText;
    }
}
