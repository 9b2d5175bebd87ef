/*
 * Renders one product review: the reviewer's avatar and name, the text, a grid of up to nine media
 * cells, five stars derived from the score, and up to six tags. The grid puts an optional video
 * tile in cell 0 and the images after it. The cell count is rounded up to 3, 6 or 9 so rows stay
 * whole; unused cells inside a used row are invisible, and cells past the count are gone. Tapping
 * an image opens the image browser at that image, and tapping the video tile opens a full-screen
 * player.
 */
package com.velbelio.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.velbelio.R;
import com.velbelio.activity.ImageBrowserActivity;
import com.velbelio.model.GoodEvaluateModel;

import java.util.ArrayList;
import java.util.List;

public class EvalueteAdapter extends ItemListAdapter<GoodEvaluateModel> {

	private LayoutInflater inflater;
	/**
	 * Id tables in on-screen order. Their lengths (6 tags, 5 stars, 9 media cells) match the
	 * arrays filled in getItemView.
	 */
	private int tagIds[] = new int[] { R.id.tag_0, R.id.tag_1, R.id.tag_2,
			R.id.tag_3, R.id.tag_4, R.id.tag_5 };
	private int starIds[] = new int[] { R.id.star_0, R.id.star_1, R.id.star_2,
			R.id.star_3, R.id.star_4 };
	private int imageIds[] = new int[] { R.id.evaluate_iv0, R.id.evaluate_iv1,
			R.id.evaluate_iv2, R.id.evaluate_iv3, R.id.evaluate_iv4,
			R.id.evaluate_iv5, R.id.evaluate_iv6, R.id.evaluate_iv7,
			R.id.evaluate_iv8 };

	private Activity activity;

	public EvalueteAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public View getItemView(int position, final GoodEvaluateModel item,
			View convertView) {
		View view;

		if (convertView == null) {
			view = inflater.inflate(R.layout.vw_evaluate_item, null);
		} else {
			view = convertView;
		}

		CustomImageView avatar = (CustomImageView) view
				.findViewById(R.id.evaluate_avatar_iv);
		// The avatar uses the mid-size head image, with the default goods drawable as a
		// placeholder.
		avatar.getBuilder().setBlankRes(R.drawable.ic_default_good)
				.build()
				.url(item.getHeadImg().getMid());

		TextView name = (TextView) view.findViewById(R.id.evaluate_name_tv);
		name.setText(item.getUserName());

		// Views are looked up on every bind, because no holder is kept on the row.
		TextView tags[] = new TextView[6];
		ImageView starView[] = new ImageView[5];
		TextView comment = (TextView) view.findViewById(R.id.comment_tv);
		View evaluateImageContainer = view.findViewById(R.id.evaluate_iv_cl);
		CustomImageView imageView[] = new CustomImageView[9];
		ImageView video_play_iv = view.findViewById(R.id.video_play_iv);

		for (int i = 0; i < tags.length; ++i) {
			tags[i] = (TextView) (view.findViewById(tagIds[i]));
		}
		for (int i = 0; i < starView.length; ++i) {
			starView[i] = (ImageView) (view.findViewById(starIds[i]));
		}
		for (int i = 0; i < imageView.length; ++i) {
			imageView[i] = (CustomImageView) (view.findViewById(imageIds[i]));
		}

		if (TextUtils.isEmpty(item.getContent())) {
			comment.setVisibility(View.GONE);
		} else {
			comment.setVisibility(View.VISIBLE);
			comment.setText(item.getContent());
		}
		// The media grid appears when there is at least one image or a video with a non-empty URL;
		// otherwise the whole container is hidden.
		if ((item.getImgs() != null && item.getImgs().size() != 0) ||
				(item.getVideo() != null && !TextUtils.isEmpty(item.getVideoItem().getVideoUrl()))) {
			evaluateImageContainer.setVisibility(View.VISIBLE);
			int imageSizeTmp = 0;
			// a video takes the first cell, the images follow it
			if (item.getVideo() != null && !TextUtils.isEmpty(item.getVideoItem().getVideoUrl())) {
				video_play_iv.setVisibility(View.VISIBLE);
				imageView[imageSizeTmp].setVisibility(View.VISIBLE);
				// Cell 0 becomes the video tile and starts the full-screen player with the video
				// URL when tapped.
				imageView[imageSizeTmp++].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JzvdStd.FULLSCREEN_ORIENTATION = 7;
						JzvdStd.startFullscreen(activity, JzvdStd.class,
								item.getVideoItem().getVideoUrl(), "");
					}
				});;
				imageView[0].getBuilder()
						.setBlankRes(R.drawable.ic_default_good)
						.setMatrixScaleType(CustomImageView.MatrixScaleType.TOP_CROP)
						.build()
						.url(item.getVideoItem().getCoverImg());
				// With a video, cell i shows image i-1 and the grid is rounded to 3, 6 or 9 cells:
				// 1–2 images give 3 cells, 3–5 give 6, and more give 9, so at most 8 images show.
				// For example, a video plus 4 images fills cells 1–4, leaves cell 5 invisible and
				// hides cells 6–8.
				if (item.getImgs() != null && item.getImgs().size() > 0) {
					if(item.getImgs().size() <= 2){
						for (int i = 1; i < 3; i++) {
							if (i < item.getImgs().size()+1) {
								imageView[i].setVisibility(View.VISIBLE);
								// The browser index counts images only, so it skips the video
								// cell.
								final int index = i - 1;
								imageView[i].setOnClickListener(new CustomViewOnlickListener(item,index));
								imageView[i].getBuilder()
										.setBlankRes(R.drawable.ic_default_good)
										.setMatrixScaleType(CustomImageView.MatrixScaleType.TOP_CROP)
										.build()
										.url(item.getImgs().get(index).getOriginImg());
							}else{
								imageView[i].setVisibility(View.INVISIBLE);
							}
						}
						imageSizeTmp = 3;
					}else if(item.getImgs().size() <=5){
						for (int i = 1; i < 6; i++) {
							if (i < item.getImgs().size()+1) {
								imageView[i].setVisibility(View.VISIBLE);
								final int index = i - 1;
								imageView[i].setOnClickListener(new CustomViewOnlickListener(item,index));
								imageView[i].getBuilder()
										.setBlankRes(R.drawable.ic_default_good)
										.setMatrixScaleType(CustomImageView.MatrixScaleType.TOP_CROP)
										.build()
										.url(item.getImgs().get(index).getOriginImg());
							}else{
								imageView[i].setVisibility(View.INVISIBLE);
							}
						}
						imageSizeTmp = 6;
					}else{
						for (int i = 1; i < 9; i++) {
							if (i < item.getImgs().size()+1) {
								imageView[i].setVisibility(View.VISIBLE);
								final int index = i - 1;
								imageView[i].setOnClickListener(new CustomViewOnlickListener(item,index));
								imageView[i].getBuilder()
										.setBlankRes(R.drawable.ic_default_good)
										.setMatrixScaleType(CustomImageView.MatrixScaleType.TOP_CROP)
										.build()
										.url(item.getImgs().get(index).getOriginImg());
							}else{
								imageView[i].setVisibility(View.INVISIBLE);
							}
						}
						imageSizeTmp = 9;
					}
				}else{
					// Video only: the rest of the first row is kept as blank space.
					imageView[1].setVisibility(View.INVISIBLE);
					imageView[2].setVisibility(View.INVISIBLE);
					imageSizeTmp = 3;
				}
			} else {
				video_play_iv.setVisibility(View.GONE);
				// Without a video the list here is non-empty, and the same rounding starts at cell
				// 0: up to 3 images give 3 cells, up to 6 give 6, and more give 9, showing at most
				// 9.
				if (item.getImgs().size() <= 3) {
					for (int i = 0; i < 3; i++) {
						if (i < item.getImgs().size()) {
							imageView[i].setVisibility(View.VISIBLE);
							imageView[i].setOnClickListener(new CustomViewOnlickListener(item,i));
							imageView[i].getBuilder()
									.setBlankRes(R.drawable.ic_default_good)
									.setMatrixScaleType(CustomImageView.MatrixScaleType.TOP_CROP)
									.build()
									.url(item.getImgs().get(i).getOriginImg());
						}else{
							imageView[i].setVisibility(View.INVISIBLE);
						}
					}
					imageSizeTmp = 3;
				} else if (item.getImgs().size() <= 6) {
					for (int i = 0; i < 6; i++) {
						if (i < item.getImgs().size()) {
							imageView[i].setVisibility(View.VISIBLE);
							imageView[i].setOnClickListener(new CustomViewOnlickListener(item,i));
							imageView[i].getBuilder()
									.setBlankRes(R.drawable.ic_default_good)
									.setMatrixScaleType(CustomImageView.MatrixScaleType.TOP_CROP)
									.build()
									.url(item.getImgs().get(i).getOriginImg());
						}else{
							imageView[i].setVisibility(View.INVISIBLE);
						}
					}
					imageSizeTmp = 6;
				} else {
					for (int i = 0; i < 9; i++) {
						if (i < item.getImgs().size()) {
							imageView[i].setVisibility(View.VISIBLE);
							imageView[i].setOnClickListener(new CustomViewOnlickListener(item,i));
							imageView[i].getBuilder()
									.setBlankRes(R.drawable.ic_default_good)
									.setMatrixScaleType(CustomImageView.MatrixScaleType.TOP_CROP)
									.build()
									.url(item.getImgs().get(i).getOriginImg());
						}else{
							imageView[i].setVisibility(View.INVISIBLE);
						}
					}
					imageSizeTmp = 9;
				}
			}
			// Cells past the rounded count are GONE so unused rows collapse, while INVISIBLE cells
			// inside a used row keep the columns aligned.
			for (int j = imageSizeTmp; j < 9; j++) {
				imageView[j].setVisibility(View.GONE);
			}
		} else {
			evaluateImageContainer.setVisibility(View.GONE);
		}
		// The score maps to stars in steps of 20: "80" gives 80 / 20 - 1 = 3, which lights stars
		// 0–3 of five. A score below 20 gives -1, and every star stays gray. A non-numeric score
		// makes Integer.valueOf throw.
		int starLevel = Integer.valueOf(item.getGoodsScore()) / 20 - 1;
		for (int i = 0; i < 5; ++i) {
			if (i <= starLevel) {
				starView[i].setImageResource(R.drawable.ic_star_black_small);
			} else {
				starView[i].setImageResource(R.drawable.ic_star_gray_small);
			}
		}
		// Only the first six tags are shown; unused tag views are removed from the layout.
		for (int i = 0; i < 6; ++i) {
			if (item.getTags().size() > i) {
				tags[i].setVisibility(View.VISIBLE);
				tags[i].setText(item.getTags().get(i));
			} else {
				tags[i].setVisibility(View.GONE);
			}
		}
		return view;
	}

	/**
	 * Copies the review's image URLs when built, then opens the image browser at the given index
	 * within that list.
	 */
	public class CustomViewOnlickListener implements View.OnClickListener {
		List<String> imageUrls = new ArrayList<String>();
		int position;

		public CustomViewOnlickListener(GoodEvaluateModel item,int position) {
			for (int i = 0; i < item.getImgs().size(); i++) {
				imageUrls.add(item.getImgs().get(i).getOriginImg());
			}
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			activity.startActivity(ImageBrowserActivity.createIntent(activity, position,imageUrls));
		}
	}

}
