package com.velbelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.MessageChat;
import com.velbelio.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MessageChatAdapter extends ItemListAdapter<MessageChat> {

    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;

    public MessageChatAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // The options are built once and reused for every row. The same drawable is shown while
        // loading, for an empty URI and on failure. The corners are rounded with a 35dp radius
        // converted to pixels.
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_self_avatar)
                .showImageForEmptyUri(R.drawable.ic_self_avatar)
                .showImageOnFail(R.drawable.ic_self_avatar)
                .displayer(new RoundedBitmapDisplayer(AppUtils.dpToPx(context, 35.0F)))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep a left-hand view from being recycled into a right-hand row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        MessageChat chat = getItem(position);
        // The sender uid is turned into a String and compared with the current user's id as text.
        // A match returns 0, the right-hand layout for one's own messages.
        return String.valueOf(chat.getSendUid()).equals(LCApplication.getCurrentUser().getUserId()) ? 0 : 1;
    }

    @Override
    public View getItemView(int position, MessageChat item, View convertView) {
        final MessageChat messageChat = item;
        ChatViewHolder holder;
        int type = getItemViewType(position);
        // The branches differ only in the layout they inflate, and each fills the holder only for
        // a newly inflated view.
        if (type == 1) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vw_message_chat_left, null);
                holder = new ChatViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
                holder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
                holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
                convertView.setTag(holder);
            }
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vw_message_chat_right, null);
                holder = new ChatViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
                holder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
                holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
                convertView.setTag(holder);
            }
        }
        // The holder is read from the tag, so new and recycled views bind the same way.
        holder = (ChatViewHolder) convertView.getTag();
        ImageLoader.getInstance().displayImage(messageChat.getSendUserImage(), holder.avatar, displayOptions);
        holder.dateTv.setText(messageChat.getUpdateTime());
        holder.contentTv.setText(messageChat.getContent());
        return convertView;
    }

    class ChatViewHolder {
        TextView dateTv;
        TextView contentTv;
        ImageView avatar;
    }
}
