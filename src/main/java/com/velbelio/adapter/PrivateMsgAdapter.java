/*
 * Lists private message threads, one MessageChat per row, always showing the other party: when the
 * current user sent the message, the recipient's avatar and name appear, otherwise the sender's. A
 * single shared listener handles taps. The avatar and name carry the row position as their default
 * tag and open that user's page, and the row root carries it under R.id.position and opens the
 * chat screen with that user.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.activity.MessageChatActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.model.MessageChat;
import com.velbelio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PrivateMsgAdapter extends ItemListAdapter<MessageChat> {

	private LayoutInflater inflater;
	
	public PrivateMsgAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	/**
	 * One listener instance serves every row; the clicked view's id picks the action and its tag
	 * gives the position for getItem.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Views without a default tag are ignored.
			if (v.getTag()==null) return;
			
			switch (v.getId()) {
				case R.id.privateMsgImageUser:
				case R.id.user_name_tv:{
					
						// The tag is the boxed int set in getItemView, turned back via its string
						// form, e.g. 3 to "3" to 3.
						int position = Integer.parseInt(v.getTag().toString());
						MessageChat chat = getItem(position);
						if(isSentByMe(chat)){
							AppUtils.openUserPage(v.getContext(), String.valueOf(chat.getToUid()));
						}else{
							AppUtils.openUserPage(v.getContext(), String.valueOf(chat.getSendUid()));
						}
					}
					break;
				case R.id.private_msg_ll:
					// The row position is read from the keyed tag because the root's default tag
					// holds the view holder.
					int position = Integer.parseInt(v.getTag(R.id.position).toString());
					MessageChat chat = getItem(position);
					
					if(isSentByMe(chat)){
						v.getContext().startActivity(MessageChatActivity.createIntent(v.getContext(), String.valueOf(chat.getToUid()), chat.getToUserName()));
					}else{
						v.getContext().startActivity(MessageChatActivity.createIntent(v.getContext(), String.valueOf(chat.getSendUid()), chat.getSendUserName()));
					}
					
					break;
			}
		}
	};
	
	@Override
	public View getItemView(int position, MessageChat data, View convertView) {
		
		View view = convertView;
		if(view==null){
			view = inflater.inflate(R.layout.private_msg_layout, null);
			
			PrivateMsgHolder holder = new PrivateMsgHolder();
			holder.rootView = view;
			holder.avatar = (ImageView) view.findViewById(R.id.privateMsgImageUser);
			holder.contentView = (TextView) view.findViewById(R.id.privateMsgContent);
			holder.nameView = (TextView) view.findViewById(R.id.user_name_tv);
			holder.timeView = (TextView) view.findViewById(R.id.time_tv);
			
			view.setTag(holder);
		}

		PrivateMsgHolder privateMsgHolder = (PrivateMsgHolder) view.getTag();
		
		// Chooses which party to show; both branches set the same position tag and listener, so
		// taps work either way.
		if(isSentByMe(data)){
			ImageLoader.getInstance().displayImage(data.getToUserImage(), privateMsgHolder.avatar, LCApplication.getPeopleImageOptions());
			privateMsgHolder.avatar.setTag(position);
			privateMsgHolder.avatar.setOnClickListener(itemClickListener);
			
			privateMsgHolder.nameView.setTag(position);
			privateMsgHolder.nameView.setOnClickListener(itemClickListener);
			privateMsgHolder.nameView.setText(data.getToUserName());
			
		}else{
			ImageLoader.getInstance().displayImage(data.getSendUserImage(), privateMsgHolder.avatar, LCApplication.getPeopleImageOptions());
			privateMsgHolder.avatar.setTag(position);
			privateMsgHolder.avatar.setOnClickListener(itemClickListener);
			
			privateMsgHolder.nameView.setTag(position);
			privateMsgHolder.nameView.setOnClickListener(itemClickListener);
			privateMsgHolder.nameView.setText(data.getSendUserName());
		}
		
		privateMsgHolder.contentView.setText(data.getContent());
		privateMsgHolder.timeView.setText(data.getUpdateTime());
		
		// The key keeps the position separate from the holder in the root's default tag.
		privateMsgHolder.rootView.setTag(R.id.position, position);
		privateMsgHolder.rootView.setOnClickListener(itemClickListener);

		return view;
	}

	private boolean isSentByMe(MessageChat msg){
		// Compares the sender id as a string with the current user's id, so a numeric uid 42
		// matches "42"; getCurrentUser must not return null.
		if(String.valueOf(msg.getSendUid()).equals(LCApplication.getCurrentUser().getUserId())){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Row views cached at inflate time; rootView lets the binder set the row's tag and listener
	 * directly.
	 */
	class PrivateMsgHolder {
		ImageView avatar;
		TextView nameView;
		TextView contentView;
		TextView timeView;
		View rootView;
	}
}
