/*
 * Lists gift reminders under year headings, using a view holder kept in each row's tag. A reminder
 * with an empty year renders as an empty placeholder View. Tapping a real row opens the editor for
 * that reminder for a result, with request code 1, from the hosting GiftRemindActivity.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.activity.EditGiftRemindActivity;
import com.velbelio.activity.GiftRemindActivity;
import com.velbelio.model.GiftRemind;

public class GiftRemindAdapter extends ItemListAdapter<GiftRemind> {

	private LayoutInflater inflater;
	private Context context;

	public GiftRemindAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		this.context = ctx;
	}

	@Override
	public View getItemView(int i, final GiftRemind giftRemind,
			View convertView) {
		// The placeholder carries no tag. When it comes back as convertView, the tag check below
		// inflates a proper row instead of casting it.
		if (TextUtils.isEmpty(giftRemind.getYear())) {
			View view = new View(context);
			return view;
		}
		if (convertView == null || convertView.getTag()== null) {
			convertView = inflater.inflate(R.layout.vw_remind_item, null);
			GiftRemindViewHolder mViewHolder = new GiftRemindViewHolder();
			mViewHolder.headerDummyView = convertView
					.findViewById(R.id.header_dummy_view);
			mViewHolder.leftView = convertView.findViewById(R.id.left_view);
			mViewHolder.dateView = (TextView) convertView
					.findViewById(R.id.event_date_tv);
			mViewHolder.noteView = (TextView) convertView
					.findViewById(R.id.event_note_tv);
			mViewHolder.yearView = (TextView) convertView
					.findViewById(R.id.year_tv);
			convertView.setTag(mViewHolder);
		}
		GiftRemindViewHolder mViewHolder = (GiftRemindViewHolder) convertView
				.getTag();
		// When the year is hidden, the left column becomes INVISIBLE to keep its width, while the
		// header spacer collapses.
		if (giftRemind.isShowYear()) {
			mViewHolder.leftView.setVisibility(View.VISIBLE);
			mViewHolder.headerDummyView.setVisibility(View.VISIBLE);
			mViewHolder.yearView.setText(giftRemind.getYear());
		} else {
			mViewHolder.leftView.setVisibility(View.INVISIBLE);
			mViewHolder.headerDummyView.setVisibility(View.GONE);
		}
		mViewHolder.noteView.setText(giftRemind.getContents());
		mViewHolder.dateView.setText(giftRemind.getGiftTime());

		// The listener is recreated on each bind to capture the current reminder. The click casts
		// the view's context, so the list must be shown inside a GiftRemindActivity.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((GiftRemindActivity) view.getContext())
						.startActivityForResult(EditGiftRemindActivity
								.createIntent(view.getContext(), true,
										giftRemind), 1);
			}
		});

		return convertView;
	}

	class GiftRemindViewHolder {
		TextView noteView;
		TextView dateView;
		TextView yearView;
		View headerDummyView;
		View leftView;
	}
}
