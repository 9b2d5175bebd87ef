package com.velbelio.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.Message;
import com.velbelio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LikeMsgAdapter extends ItemListAdapter<Message> {

    private LayoutInflater inflater;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views without a tag are ignored, which keeps parseInt from running on null.
            if (v.getTag() == null) {
                return;
            }

            // The position is parsed before the switch because both cases need the message.
            int pos = Integer.parseInt(v.getTag().toString());
            Message message = getItem(pos);
            switch (v.getId()) {
                case R.id.msg_userImage: {
                    Context context = v.getContext();
                    AppUtils.openUserPage(context, String.valueOf(message.getUid()));
                    break;
                }
                case R.id.msg_userGoodImage:
                    Context context = v.getContext();
                    AppUtils.startGoodDetailWithKeyboard(context, message.getGoods_id(), false);
                    break;
            }
        }
    };

    public LikeMsgAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getItemView(int position, Message item, View convertView) {
        final Message message = item;
        LikeMsgViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.msg_layout, null);
            holder = new LikeMsgViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.msg_userImage);
            holder.goodImage = (ImageView) convertView.findViewById(R.id.msg_userGoodImage);
            holder.content = (TextView) convertView.findViewById(R.id.msg_content);
            holder.time = (TextView) convertView.findViewById(R.id.time_tv);
            convertView.setTag(holder);
        }
        holder = (LikeMsgViewHolder) convertView.getTag();
        ImageLoader.getInstance().displayImage(message.getUser_image(), holder.avatar, LCApplication.getPeopleImageOptions());
        // The goods image uses the default image options, while the avatar uses the people-image
        // options.
        ImageLoader.getInstance().displayImage(message.getGoods_image(), holder.goodImage, LCApplication.getDefaultImageOptions());
        holder.avatar.setTag(position);
        holder.avatar.setOnClickListener(clickListener);
        holder.goodImage.setTag(position);
        holder.goodImage.setOnClickListener(clickListener);
        holder.time.setText(message.getCreateTime());
        // The sentence is the user name followed by a fixed suffix, so both spans are placed by
        // offsets counted from the name's length.
        SpannableString spannableString =new SpannableString(message.getUser_name()+" 喜欢 我的良品");
        // The first span colours the name itself, the range [0, n) where n is the name length.
        spannableString.setSpan(new ForegroundColorSpan(0xFF6F98C3),0,message.getUser_name().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The suffix is 8 characters long: space, two characters, space, four characters. [n+4,
        // n+8) therefore colours its last four characters. For a 3-character name that is offsets
        // 7 to 11 of an 11-character string.
        spannableString.setSpan(new ForegroundColorSpan(0xFF6F98C3),message.getUser_name().length()+4,message.getUser_name().length()+8,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.content.setText(spannableString);
        return convertView;
    }

    class LikeMsgViewHolder {
        TextView content;
        TextView time;
        ImageView avatar;
        ImageView goodImage;
    }
}
