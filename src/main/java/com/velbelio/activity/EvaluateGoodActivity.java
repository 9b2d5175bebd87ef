/*
 * Lets the user view or write a review of one ordered goods SKU. On create, the screen fetches the
 * existing review from the server. An empty goods score makes the screen editable: star and tag
 * listeners are attached and a submit handler uploads the scores, tags, text, photos and at most
 * one video. Otherwise the stored review is shown read-only. Photos and videos come from the
 * camera or a picker through onActivityResult. Picked images are copied to a cache temp file and
 * processed on a background task before their path joins imagePaths. refreshImageViews rebuilds
 * the three-column thumbnail grid from imagePaths, videoPath and the model.
 */
package com.velbelio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.util.JsonUtil;
import com.baidu.asyncTask.CommonAsyncTask;
import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.bumptech.glide.Glide;
import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.easypermissions.PermissionUtil;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.EvaluateImage;
import com.velbelio.model.GoodEvaluateTagsModel;
import com.velbelio.model.Video;
import com.velbelio.util.AppUtils;
import com.velbelio.util.BitmapUtil;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements the permission callback so a denied camera request (request code 2) can point the
 * user to system settings.
 */
public class EvaluateGoodActivity extends BaseSlidingActivity implements PermissionUtil.PermissionCallback {
	CustomImageView goodImage;
	/**
	 * The star, tag and checkmark arrays are filled in initViews from the id tables below, five
	 * stars per rating and six tag slots.
	 */
	ImageView[] goodStars;
	TextView[] tagViews;
	/**
	 * The visibility of each checkmark view is the tag selection state; the submit handler reads
	 * it back rather than keeping a separate selection list.
	 */
	ImageView[] tagCheckedViews;
	ImageView[] shipStars;
	TextView submitView;
	TextView contentView;
	TextView commentEditView;

	/**
	 * Read from the launch intent in onCreate and sent as the same four keys with both the load
	 * and the submit requests.
	 */
	String goodsId, goodsSkuSn, recId, orderId;
	GoodEvaluateTagsModel evaluateModel;
	TextView takePhotoView, pickAlbumView, cancelView, dialogTitleView;


	private LinearLayout firstImgLayout, secondImgLayout, thirdImgLayout, pickImgLayout;
	private ImageView videoPickView, imagePickView;
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams firstColumnParams, otherColumnParams;
	private View cameraDialogView;
	/**
	 * 0 sends the chooser overlay's camera and album actions to photo handling; any other value
	 * sends them to video handling. The image and video pick tiles set it before showing the
	 * overlay.
	 */
	private int pickMode;
	private CustomDialogFragment loadingDialog;

	/**
	 * Builds the launch intent; the four extra keys must match the ones read back in onCreate.
	 */
	public static Intent newIntent(Context context, String goodsId, String goodsSkuSn, String recId, String orderId) {
		Intent intent = new Intent(context, EvaluateGoodActivity.class);
		intent.putExtra("GOODS_ID", goodsId);
		intent.putExtra("GOODS_SKU_SN", goodsSkuSn);
		intent.putExtra("REC_ID", recId);
		intent.putExtra("ORDER_ID", orderId);
		return intent;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.camera_dialog_fl) {
			cameraDialogView.setVisibility(View.GONE);
		} else if (id == R.id.take_photo_tv) {
			// Camera capture is refused with a toast when external storage is not mounted, since
			// the photo is written through MediaStore external content.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (!PermissionUtil.hasPermissions(this, Manifest.permission.CAMERA)) {
					PermissionUtil.requestPermissions(this, getString(R.string.camera_permissions_tip), 2, new String[]{Manifest.permission.CAMERA});
					// Returns before hiding the overlay, so it stays open while the permission
					// prompt runs; the user must tap again once permission is granted.
					return;
				}
				if (pickMode == 0) {
					takePhoto();
				} else {
					takeVideo();
				}
			} else {
				ToastUtil.showToast(this, getString(R.string.noSDCard));
			}
			cameraDialogView.setVisibility(View.GONE);
		} else if (id == R.id.pick_album_tv) {
			if (pickMode == 0) {
				openImagePicker();
			} else {
				openVideoPicker();
			}
			cameraDialogView.setVisibility(View.GONE);
		} else if (id == R.id.cancel_tv) {
			cameraDialogView.setVisibility(View.GONE);
		}
	}


	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; each
	 * must stay distinct.
	 */
	public static final int REQUEST_TAKEPHOTO = 3023;
	public static final int REQUEST_GETPHOTO = 3021;
	public static final int REQUEST_VIDEO = 3022;
	public static final int REQUEST_TAKEVIDEO = 3024;

	protected void takePhoto() {
		try {
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// The timestamp only titles the new MediaStore row; the quoted IMG is literal text in
			// the pattern.
			String curTime = new SimpleDateFormat("'IMG'_yyyy_MMddHHmmss")
					.format(new Date());
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, curTime);
			// outputUri and contentResolver are kept in fields because the camera app writes to
			// outputUri and onActivityResult later reads that URI back; outputUri is also saved
			// across recreation in onSaveInstanceState.
			contentResolver = getContentResolver();
			outputUri = contentResolver.insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Bundle dd = new Bundle();
			dd.putParcelable(MediaStore.EXTRA_OUTPUT, outputUri);
			intent.putExtras(dd);
			startActivityForResult(intent, REQUEST_TAKEPHOTO);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(this, "没有找到图片选择程序");
		}
	}

	protected void takeVideo() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// The 15-second and 1024*1024*35 = 36,700,160-byte limits here match the checks
			// getVideoPath applies to any chosen video; quality 1 requests high quality.
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (1024 * 1024 * 35));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, REQUEST_TAKEVIDEO);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(this, "没有找到视频录制");
		}
	}

	/**
	 * Resolves a video content URI to its file path, returning null (after a toast for a limit
	 * breach) if the row is missing, larger than 36,700,160 bytes or longer than 15,000 ms.
	 */
	public String getVideoPath(Context context, Uri contentUri) {
		String[] proj = {MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
		CursorLoader loader;
		// Documents-provider URIs carry a document id rather than a MediaStore row, so that id is
		// mapped to a query on the video table.
		if ("com.android.providers.media.documents".equals(contentUri.getAuthority())
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String docId = DocumentsContract.getDocumentId(contentUri);
			// The document id is split at ':' and its second part is used as the row id, for
			// example "video:42" gives "42".
			String[] split = docId.split(":");
			String idStr = split[1];
			String selection = MediaStore.Video.Media._ID + "=?";
			String[] selectionArgs = {idStr};
			loader = new CursorLoader(context,
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
					selection, selectionArgs, null);
		} else {
			loader = new CursorLoader(context, contentUri, proj, null, null,
					null);
		}
		// loadInBackground runs the query synchronously on the calling thread, here the UI thread
		// from onActivityResult.
		Cursor cursor = loader.loadInBackground();
		if (cursor != null && cursor.moveToFirst()) {
			int sizeIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
			int durationIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
			int fileSize = cursor.getInt(sizeIndex);
			// Same byte limit as takeVideo, so picked videos obey the recorder's limits too.
			if (fileSize > (1024 * 1024 * 35)) {
				ToastUtil.showLongToast(this, "视频大小请控制在35M以内");
				return null;
			}
			int duration = cursor.getInt(durationIndex);
			// Duration is in milliseconds, so 15 * 1000 is the 15-second cap.
			if (duration > 15 * 1000) {
				ToastUtil.showLongToast(this, "视频时长请控制在15秒以内");
				return null;
			}

			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			return cursor.getString(column_index);
		} else {
			return null;
		}
	}

	/**
	 * Copies the content behind a URI into a new cache temp file and returns its absolute path, or
	 * null for a null URI, a null descriptor or any exception during the copy.
	 */
	public static String copyUriToTempFile(Context context, Uri uri,
										   ContentResolver resolver) {
		String mTempDir;
		FileInputStream input = null;
		FileOutputStream output = null;
		if (uri == null) {
			return null;
		}
		try {
			// Reading through a file descriptor works for both document URIs and MediaStore URIs,
			// so the later steps only ever deal with a plain local file.
			ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
			if (pfd == null) {
				return null;
			}
			FileDescriptor fd = pfd.getFileDescriptor();
			input = new FileInputStream(fd);
			mTempDir = createTempImageFile(context);
			output = new FileOutputStream(mTempDir);
			// Copies in 4096-byte chunks until read returns -1; both streams are closed in the
			// finally block whether or not the copy succeeds.
			byte[] buffer = new byte[4096];
			int len;
			while (true) {
				len = input.read(buffer);
				if (len == -1) {
					break;
				}
				output.write(buffer, 0, len);
			}
			String tmp = new File(mTempDir).getAbsolutePath();
			return tmp;
		} catch (Exception e) {
			e.getStackTrace();
		} finally {
			closeQuietly(input);
			closeQuietly(output);
		}

		return null;
	}

	/**
	 * The suffix "tmp" has no dot, so names end in "tmp", which is the form compressImage checks
	 * before reading EXIF data.
	 */
	private static String createTempImageFile(Context context)
			throws IOException {
		File temp = File.createTempFile("image", "tmp",
				context.getCacheDir());
		return temp.getAbsolutePath();
	}

	/**
	 * Closes the stream and swallows any Throwable, so cleanup in a finally block cannot replace
	 * the original outcome; null is ignored.
	 */
	public static void closeQuietly(Closeable stream) {
		if (stream == null) {
			return;
		}

		try {
			stream.close();
		} catch (Throwable throwable) {
			// ignore
		}
	}

	protected void openVideoPicker()
	{
		try {
			startActivityForResult(createVideoPickIntent(), REQUEST_VIDEO);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有获取到对应视频文件",
					Toast.LENGTH_LONG).show();
		}
	}

	private Intent createVideoPickIntent() {
		// ACTION_GET_CONTENT with a video MIME filter lets any content provider answer; the result
		// URI goes through getVideoPath.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("video/*");
		return intent;
	}

	protected void openImagePicker()
	{
		try {
			startActivityForResult(createImagePickIntent(), REQUEST_GETPHOTO);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有获取到对应图片文件",
					Toast.LENGTH_LONG).show();
		}
	}

	private Intent createImagePickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Only set by takePhoto or restored from saved state; REQUEST_TAKEPHOTO reads it with
	 * contentResolver, which onCreate restores alongside it.
	 */
	private Uri outputUri;
	/**
	 * Holds the temp copy path and is then overwritten by ImageCompressTask on its worker thread;
	 * onImageCompressed reads it back on the UI thread.
	 */
	String selectedImagePath = null;
	private ContentResolver contentResolver;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case Activity.RESULT_OK:
				switch (requestCode) {
					case REQUEST_GETPHOTO:
						// The picked image is copied to a local temp file first, so the compress
						// task can open it by path and read EXIF data.
						selectedImagePath = copyUriToTempFile(this,
								data.getData(), getContentResolver());
						if (selectedImagePath != null
								&& new File(selectedImagePath).exists()) {
							new ImageCompressTask()
									.execute(new String[]{selectedImagePath});
						}
						break;
					case REQUEST_VIDEO:
					case REQUEST_TAKEVIDEO:
						// Recorded and picked videos share one path. A non-empty result replaces
						// any earlier videoPath, and the grid is rebuilt straight away with no
						// compression step.
						String path = getVideoPath(this, data.getData());
						if (!TextUtils.isEmpty(path)) {
							videoPath = path;
							refreshImageViews();
						}
						break;
					case REQUEST_TAKEPHOTO: {
						// Reads back the URI the camera app wrote to, which survives process
						// recreation through the saved instance state.
						selectedImagePath = copyUriToTempFile(this,
								outputUri, contentResolver);
						if (selectedImagePath != null
								&& new File(selectedImagePath).exists()) {
							new ImageCompressTask()
									.execute(new String[]{selectedImagePath});
						}
					}
					break;
					default:
						break;
				}
				break;
			case Activity.RESULT_CANCELED:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The non-cancelable loading dialog is created once here and shown only while a submit
		// upload is in flight.
		loadingDialog = CustomDialogFragment.newInstance(0);
		loadingDialog.setCancelable(false);
		setContentView(R.layout.activity_evaluate_good);
		setLeftIcon(R.drawable.actionbar_navigation_back);
		setTitleRes(R.string.good_evaluate);
		inflater = LayoutInflater.from(this);
		initViews();
		goodsId = getIntent().getStringExtra("GOODS_ID");
		goodsSkuSn = getIntent().getStringExtra("GOODS_SKU_SN");
		recId = getIntent().getStringExtra("REC_ID");
		orderId = getIntent().getStringExtra("ORDER_ID");
		// After recreation (for example while the camera app is in front), outputUri and
		// contentResolver are restored so the REQUEST_TAKEPHOTO branch can read the captured
		// photo.
		if (arg0 != null) {
			outputUri = arg0.getParcelable("outputUri");
			contentResolver = getContentResolver();
		}
		loadEvaluateData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("outputUri", outputUri);
	}

	private void loadEvaluateData() {
		// A TreeMap sends the parameters in sorted key order.
		Map<String, String> params = new TreeMap<>();
		params.put("goods_id", goodsId);
		params.put("goods_sku_sn", goodsSkuSn);
		params.put("rec_id", recId);
		params.put("order_id", orderId);
		NetWebManager.getInstance().request("goods/goodsEvaluate", params, true, new NetWebManager.ResponseCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				if (response.isSuccess()) {
					CommonResponse commonResponse = JsonUtil.parseObject(response.body, CommonResponse.class);
					evaluateModel = JsonUtil.parseObject(commonResponse.getItems(), GoodEvaluateTagsModel.class);
					// The video field arrives as a JSON string; an empty string or "[]" means no
					// video, and only a non-empty object is parsed into the video item.
					if (!TextUtils.isEmpty(evaluateModel.getVideo()) && !evaluateModel.getVideo().equals("[]")) {
						evaluateModel.setVideoItem(JsonUtil.parseObject(evaluateModel.getVideo(), Video.class));
					}

					goodImage.getBuilder()
							.setBlankRes(R.drawable.ic_default_good)
							.build()
							.url(evaluateModel.getGoodsImg());
					//先隐藏所有评论标签
					for (int i = 0; i < 6; i++) {
						// All six tag slots start hidden; which ones appear depends on the
						// selected goods score in edit mode, or on the stored score in view mode.
						tagCheckedViews[i].setVisibility(View.GONE);
						tagViews[i].setVisibility(View.GONE);
					}
					// An empty goods score means no review exists yet, so the screen switches to
					// edit mode (editable = 1); otherwise it shows the stored review.
					if (TextUtils.isEmpty(evaluateModel.getGoodsScore())) {
						editable = 1;
						//可编辑状态
						for (int i = 0; i < 5; i++) {
							goodStars[i].setImageResource(R.drawable.ic_star_gray);
							goodStars[i].setOnClickListener(new StarOnclickListener(0, i));

							shipStars[i].setImageResource(R.drawable.ic_star_gray);
							shipStars[i].setOnClickListener(new StarOnclickListener(1, i));
						}

						for (int i = 0; i < 6; i++) {
							tagViews[i].setOnClickListener(new TagOnclickListener(i));
						}

						contentView.setVisibility(View.GONE);
						commentEditView.setVisibility(View.VISIBLE);
						submitView.setVisibility(View.VISIBLE);
						submitView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A score index of -1 means no star has been tapped for that
								// rating.
								if (goodScoreIndex == -1) {
									ToastUtil.showToast(EvaluateGoodActivity.this, "请选择商品评分");
									return;
								}
								if (shipScoreIndex == -1) {
									ToastUtil.showToast(EvaluateGoodActivity.this, "请选择物流评分");
									return;
								}
								// Tags are taken from the list for the current goods score level,
								// one entry per visible checkmark, each followed by a comma.
								StringBuilder tag = new StringBuilder();
								for (int i = 0; i < 6; i++) {
									if (tagCheckedViews[i].getVisibility() == View.VISIBLE) {
										tag.append(evaluateModel.getTags().get(goodScoreIndex).get(i));
										tag.append(',');
									}
								}
								if (TextUtils.isEmpty(tag.toString())) {
									ToastUtil.showToast(EvaluateGoodActivity.this, "请选择至少一个评价标签");
									return;
								}

								// Drops the trailing comma, so checked slots 0 and 2 give "a,c"
								// rather than "a,c,".
								String tags = tag.toString().substring(0, tag.toString().length() - 1);
								if (TextUtils.isEmpty(tags)) {
									ToastUtil.showToast(EvaluateGoodActivity.this, "请选择至少一个评价标签");
									return;
								}
								Map<String, String> params = new TreeMap<>();
								params.put("goods_id", goodsId);
								params.put("goods_sku_sn", goodsSkuSn);
								params.put("rec_id", recId);
								params.put("order_id", orderId);
								// Star index maps to a 20-point scale: the third star (index 2)
								// sends 60 and the fifth sends 100.
								params.put("goods_score", String.valueOf((goodScoreIndex + 1) * 20));
								params.put("logistics_score", String.valueOf((shipScoreIndex + 1) * 20));
								params.put("tags", tags);
								params.put("content", commentEditView.getText().toString().trim());

								// 图片
								Map<String, File> fileParams = new TreeMap<>();
								// Images are sent as imgs[0], imgs[1] and so on in imagePaths
								// order; the video, if any, goes under the single key video.
								for (int i = 0; i < imagePaths.size(); i++) {
									fileParams.put("imgs[" + i + "]", new File(imagePaths.get(i)));
								}
								if (!TextUtils.isEmpty(videoPath)) {
									fileParams.put("video", new File(videoPath));
								}


								// The transition value 4097 is passed straight to the transaction;
								// the dialog is shown before the upload starts and dismissed in
								// its callback.
								FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
								ft.setTransition(4097);
								loadingDialog.show(ft,
										"custom_loading_fragment");
								NetWebManager.getInstance().upload("goods/addGoodsEvaluate", params, fileParams, new NetWebManager.ResponseCallback() {
									@Override
									public void onResponse(ApiResponse response) {
										// dismissAllowingStateLoss lets the dismissal happen even
										// if the response arrives after the activity saved its
										// state.
										loadingDialog.dismissAllowingStateLoss();
										if (response.isSuccess()) {
											// A local broadcast tells listeners in the app that a
											// review was added before the screen closes.
											LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.goodevaluate"));
											finish();
										} else {
											// Error code 20010 goes to onBadToken; any other
											// failure shows the server's message, and the page
											// stays open so the user can retry.
											if (response.error.code == 20010) {
												onBadToken();
											} else {
												ToastUtil.showToast(EvaluateGoodActivity.this, response.error.message);
											}
										}
									}
								});
							}
						});
						refreshImageViews();
					} else {
						editable = 0;
						//只可查看状态
						if (TextUtils.isEmpty(evaluateModel.getContent())) {
							contentView.setVisibility(View.GONE);
						} else {
							contentView.setVisibility(View.VISIBLE);
							contentView.setText(evaluateModel.getContent());
						}
						commentEditView.setVisibility(View.GONE);
						submitView.setVisibility(View.GONE);
						// Turns the stored score back into a star index, for example "80" gives 80
						// / 20 - 1 = 3, so stars 0 to 3 are filled and four stars show.
						goodScoreIndex = Integer.valueOf(evaluateModel.getGoodsScore()) / 20 - 1;
						shipScoreIndex = Integer.valueOf(evaluateModel.getLogisticsScore()) / 20 - 1;
						for (int i = 0; i < 5; i++) {
							if (i <= goodScoreIndex) {
								goodStars[i].setImageResource(R.drawable.ic_star_black);
							} else {
								goodStars[i].setImageResource(R.drawable.ic_star_gray);
							}
							if (i <= shipScoreIndex) {
								shipStars[i].setImageResource(R.drawable.ic_star_black);
							} else {
								shipStars[i].setImageResource(R.drawable.ic_star_gray);
							}
						}
						for (int i = 0; i < 6; i++) {
							// Shows each tag the stored score level defines, and marks it checked
							// when its text equals one of the review's checked tags.
							if (i < evaluateModel.getTags().get(goodScoreIndex).size()) {
								tagViews[i].setVisibility(View.VISIBLE);
								tagViews[i].setText(evaluateModel.getTags().get(goodScoreIndex).get(i));
								tagCheckedViews[i].setVisibility(View.GONE);
								for (String tag : evaluateModel.getCheckedTags()) {
									if (tag.equals(evaluateModel.getTags().get(goodScoreIndex).get(i))) {
										tagCheckedViews[i].setVisibility(View.VISIBLE);
									}
								}
							} else {
								tagCheckedViews[i].setVisibility(View.GONE);
								tagViews[i].setVisibility(View.GONE);
							}
						}
						refreshImageViews();
					}
				} else {
					if (response.error.code == 20010) {
						onBadToken();
					} else {
						ToastUtil.showToast(EvaluateGoodActivity.this, response.error.message);
					}
				}
			}
		});
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	/**
	 * Layout id tables walked by index in initViews; their lengths (five stars, six tags) match
	 * the loop bounds used across the class.
	 */
	int[] goodStarIds = {R.id.good_star_0, R.id.good_star_1, R.id.good_star_2, R.id.good_star_3, R.id.good_star_4};
	int[] tagIds = {R.id.tag_0, R.id.tag_1, R.id.tag_2, R.id.tag_3, R.id.tag_4, R.id.tag_5};
	int[] tagSelectedIds = {R.id.tag_selected_0, R.id.tag_selected_1, R.id.tag_selected_2, R.id.tag_selected_3, R.id.tag_selected_4, R.id.tag_selected_5};
	int[] shipStarIds = {R.id.ship_star_0, R.id.ship_star_1, R.id.ship_star_2, R.id.ship_star_3, R.id.ship_star_4};

	/**
	 * starType 0 drives the goods rating and 1 the shipping rating; starIndex is the tapped star's
	 * position from 0 to 4.
	 */
	class StarOnclickListener implements View.OnClickListener {
		private int starType, starIndex;

		public StarOnclickListener(int starType, int starIndex) {
			this.starType = starType;
			this.starIndex = starIndex;
		}

		@Override
		public void onClick(View v) {
			// Changing the goods score swaps in a different tag list, so every checkmark is
			// cleared and the slots are relabelled.
			if (starType == 0) {
				//商品评分
				if (goodScoreIndex == starIndex)//没有改变
				{
					// Returning early when the same star is tapped again keeps the current tag
					// selections instead of clearing them.
					return;
				}
				goodScoreIndex = starIndex;
				for (int i = 0; i < 5; i++) {
					if (i <= goodScoreIndex) {
						goodStars[i].setImageResource(R.drawable.ic_star_black);
					} else {
						goodStars[i].setImageResource(R.drawable.ic_star_gray);
					}
				}
				//刷新评论标签
				for (int i = 0; i < 6; i++) {
					tagCheckedViews[i].setVisibility(View.GONE);
					// A score level may have fewer than six tags, so the slots beyond the list
					// are hidden.
					if (i < evaluateModel.getTags().get(goodScoreIndex).size()) {
						tagViews[i].setVisibility(View.VISIBLE);
						tagViews[i].setText(evaluateModel.getTags().get(goodScoreIndex).get(i));
					} else {
						tagViews[i].setVisibility(View.GONE);
					}
				}
			} else {
				// The shipping rating has no tags attached, so only the stars are repainted.
				shipScoreIndex = starIndex;
				for (int i = 0; i < 5; i++) {
					if (i <= shipScoreIndex) {
						shipStars[i].setImageResource(R.drawable.ic_star_black);
					} else {
						shipStars[i].setImageResource(R.drawable.ic_star_gray);
					}
				}

			}

		}

	}

	/**
	 * Toggles one tag slot's checkmark; the checkmark visibility is what submit treats as
	 * selected.
	 */
	class TagOnclickListener implements View.OnClickListener {
		private int tagIndex;

		public TagOnclickListener(int tagIndex) {
			this.tagIndex = tagIndex;
		}

		@Override
		public void onClick(View v) {
			if (tagCheckedViews[tagIndex].getVisibility() == View.VISIBLE) {
				tagCheckedViews[tagIndex].setVisibility(View.GONE);
			} else {
				tagCheckedViews[tagIndex].setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Finds all views, sizes the grid cells and adds the video and image pick tiles, which must
	 * exist before the first refreshImageViews call.
	 */
	private void initViews() {
		goodImage = (CustomImageView) findViewById(R.id.good_iv);
		goodStars = new ImageView[5];
		shipStars = new ImageView[5];
		tagViews = new TextView[6];
		tagCheckedViews = new ImageView[6];
		for (int i = 0; i < 5; i++) {
			goodStars[i] = (ImageView) findViewById(goodStarIds[i]);
			shipStars[i] = (ImageView) findViewById(shipStarIds[i]);
		}
		for (int i = 0; i < 6; i++) {
			tagViews[i] = (TextView) findViewById(tagIds[i]);
			tagCheckedViews[i] = (ImageView) findViewById(tagSelectedIds[i]);
		}

		submitView = (TextView) findViewById(R.id.submit_tv);
		contentView = (TextView) findViewById(R.id.comment_tv);
		commentEditView = (TextView) findViewById(R.id.comment_et);
		firstImgLayout = (LinearLayout) findViewById(R.id.first_img_ll);
		secondImgLayout = (LinearLayout) findViewById(R.id.second_img_ll);
		thirdImgLayout = (LinearLayout) findViewById(R.id.third_img_ll);
		pickImgLayout = (LinearLayout) findViewById(R.id.pick_img_ll);
		// Three cells share the screen width less 32 dp. For example, if the screen is 1080 px
		// wide and 32 dp is 96 px, each square cell is (1080 - 96) / 3 = 328 px.
		int perImgWidth = (AppUtils.getScreenWidth(this) - AppUtils.dpToPx(this, 32.0F)) / 3;
		firstColumnParams = new LinearLayout.LayoutParams(perImgWidth, perImgWidth);
		otherColumnParams = new LinearLayout.LayoutParams(perImgWidth, perImgWidth);
		// Only non-first columns get a 6 dp left margin, so each row starts flush with the grid's
		// edge.
		otherColumnParams.setMargins(AppUtils.dpToPx(this, 6.0F), 0, 0, 0);

		imagePickView = new ImageView(this);
		imagePickView.setImageResource(R.drawable.bg_image_pick);
		imagePickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A review holds at most 9 images, or 8 images plus one video, so the image tile
				// does nothing once the current limit is reached.
				if (TextUtils.isEmpty(videoPath)) {
					if (imagePaths.size() >= 9) {
						return;
					}
				} else {
					if (imagePaths.size() >= 8) {
						return;
					}
				}
				pickMode = 0;
				takePhotoView.setText("立即拍照");
				dialogTitleView.setText("上传图片");
				cameraDialogView.setVisibility(View.VISIBLE);
			}
		});
		videoPickView = new ImageView(this);
		videoPickView.setImageResource(R.drawable.bg_video_pick);
		videoPickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A video is refused with a toast if one is already set, or if 9 images already
				// fill every slot.
				if (TextUtils.isEmpty(videoPath)) {
					if (imagePaths.size() >= 9) {
						ToastUtil.showToast(EvaluateGoodActivity.this, "每个评价最多上传9张图片或1个视频及8张图片");
						return;
					}
				} else {
					ToastUtil.showToast(EvaluateGoodActivity.this, "每个评价只能上传一条视频");
					return;
				}
				pickMode = 1;
				takePhotoView.setText("立即录制");
				dialogTitleView.setText("上传视频");
				cameraDialogView.setVisibility(View.VISIBLE);
			}

		});

		// The pick row is video tile first, image tile second, which is why the video tile uses
		// the margin-free first-column params.
		pickImgLayout.addView(videoPickView, firstColumnParams);
		pickImgLayout.addView(imagePickView, otherColumnParams);
		refreshImageViews();

		// The chooser overlay views are looked up after refreshImageViews, which does not touch
		// them; their clicks all go to this activity's onClick.
		cameraDialogView = findViewById(R.id.camera_dialog_fl);
		cameraDialogView.setOnClickListener(this);
		takePhotoView = (TextView) findViewById(R.id.take_photo_tv);
		takePhotoView.setOnClickListener(this);
		pickAlbumView = (TextView) findViewById(R.id.pick_album_tv);
		pickAlbumView.setOnClickListener(this);
		cancelView = (TextView) findViewById(R.id.cancel_tv);
		cancelView.setOnClickListener(this);
		dialogTitleView = (TextView) findViewById(R.id.dialog_title_tv);
	}

	/**
	 * -1 means no star chosen yet; valid values are 0 to 4, set by the star listeners or derived
	 * from the stored scores.
	 */
	int goodScoreIndex = -1;
	int shipScoreIndex = -1;
	/**
	 * Local file paths of processed images in display and upload order; delete buttons remove
	 * entries by position.
	 */
	private LinkedList<String> imagePaths = new LinkedList<>();
	/**
	 * An empty string means no video; otherwise it holds a local file path in edit mode or the
	 * model's cover image URL.
	 */
	private String videoPath = "";
	private int editable = 0;//0-只查看,1-可编辑

	/**
	 * Appends a processed image path and rebuilds the grid; it is called from the compress task's
	 * post-execute step on the UI thread.
	 */
	public void addImagePath(String path) {
		LogUtil.logErrorMessage("setting","path="+path);
		imagePaths.add(path);
		refreshImageViews();
	}

	/**
	 * Rebuilds the thumbnail grid from scratch. The video, when present, takes the first cell, and
	 * images fill the remaining cells three per row.
	 */
	private void refreshImageViews() {
		firstImgLayout.removeAllViews();
		secondImgLayout.removeAllViews();
		thirdImgLayout.removeAllViews();
		int imgNum;
		// Edit mode counts local picks; view mode counts the server images, and treats a missing
		// model as zero images.
		if (editable == 1) {
			imgNum = imagePaths.size();
		} else {
			if (evaluateModel == null) {
				imgNum = 0;
			} else {
				imgNum = evaluateModel.getImgs().size();
			}
		}
		firstImgLayout.setVisibility(View.GONE);
		secondImgLayout.setVisibility(View.GONE);
		thirdImgLayout.setVisibility(View.GONE);
		// Whenever the model carries a video item, videoPath is reset to its cover image on every
		// refresh, in either mode.
		if (evaluateModel != null && evaluateModel.getVideoItem() != null) {
			videoPath = evaluateModel.getVideoItem().getCoverImg();
		}
		// The video occupies one grid cell, so it is added to the count that decides how many rows
		// to show.
		if (!TextUtils.isEmpty(videoPath)) {
			imgNum++;
		}
		// Rows shown follow the cell count: 1 to 3 cells give one row, 4 to 6 give two, and any
		// other count shows all three.
		if (imgNum > 0 && imgNum <= 3) {
			firstImgLayout.setVisibility(View.VISIBLE);
		} else if (imgNum > 3 && imgNum <= 6) {
			firstImgLayout.setVisibility(View.VISIBLE);
			secondImgLayout.setVisibility(View.VISIBLE);
		} else {
			firstImgLayout.setVisibility(View.VISIBLE);
			secondImgLayout.setVisibility(View.VISIBLE);
			thirdImgLayout.setVisibility(View.VISIBLE);
		}

		// Without a video, image i goes to row i / 3, for example images 3 to 5 fill the second
		// row.
		if (TextUtils.isEmpty(videoPath)) {
			for (int i = 0; i < imgNum; i++) {
				if (i < 3) {
					addThumbnailView(firstImgLayout, i);
				} else if (i < 6) {
					addThumbnailView(secondImgLayout, i);
				} else if (i < 9) {
					addThumbnailView(thirdImgLayout, i);
				}
			}
		} else {
			// With a video, the first row holds the video plus images 0 and 1. For example, a
			// video plus four images shows images 2 and 3 in the second row.
			addPickedImageView(firstImgLayout);
			for (int i = 0; i < imgNum - 1; i++) {
				if (i < 2) {
					addThumbnailView(firstImgLayout, i);
				} else if (i < 5) {
					addThumbnailView(secondImgLayout, i);
				} else if (i < 8) {
					addThumbnailView(thirdImgLayout, i);
				}
			}
		}
		if (editable == 1) {
			pickImgLayout.setVisibility(View.VISIBLE);
		} else {
			pickImgLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the video cell; it is always added with first-column params because it is always the
	 * first cell of the first row.
	 */
	private void addPickedImageView(LinearLayout layout) {
		RelativeLayout rel = (RelativeLayout) inflater.inflate(
				R.layout.refund_img_rl, null);
		CustomImageView imageView = (CustomImageView) rel.findViewById(R.id.civ);
		ImageView delImageView = (ImageView) rel.findViewById(R.id.delete_iv);
		if (editable == 1) {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			// In edit mode the local video file is loaded through Glide as a bitmap, which shows a
			// frame of the video.
			Glide.with(this).load(Uri.fromFile(new File(videoPath))).asBitmap().fitCenter().into(imageView);

			// The delete button clears only the video; the images stay and shift one cell left on
			// the rebuild.
			delImageView.setOnClickListener(this::clearVideo);
			delImageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			imageView
					.getBuilder()
					.setBlankDrawable(new ColorDrawable(0))
					.setBlankScaleType(ImageView.ScaleType.FIT_XY)
					.setMatrixScaleType(CustomImageView.MatrixScaleType.TOP_CROP)
					.build()
					.url(videoPath);
			delImageView.setVisibility(View.GONE);
		}
		layout.addView(rel, firstColumnParams);
	}

	/**
	 * Setting videoPath to empty returns the grid to the no-video layout and re-enables the video
	 * pick tile.
	 */
	private void clearVideo(View v) {
		videoPath = "";
		refreshImageViews();
	}

	/**
	 * Builds one image cell; index is the image's position in imagePaths or in the model's image
	 * list, depending on the mode.
	 */
	private void addThumbnailView(LinearLayout layout, final int index) {
		// The column within a row before any shift caused by the video.
		int k = index % 3;
		RelativeLayout rel = (RelativeLayout) inflater.inflate(
				R.layout.refund_img_rl, null);
		CustomImageView imageView = (CustomImageView) rel.findViewById(R.id.civ);
		ImageView delImageView = (ImageView) rel.findViewById(R.id.delete_iv);
		if (editable == 1) {
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			imageView
					.getBuilder()
					.setBlankDrawable(new ColorDrawable(0))
					.setBlankScaleType(ImageView.ScaleType.FIT_XY)
					.setMatrixScaleType(CustomImageView.MatrixScaleType.TOP_CROP)
					.build()
					.file(imagePaths.get(index));
			delImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeImageAt(index, v);
				}
			});
			delImageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			imageView
					.getBuilder()
					.setBlankDrawable(new ColorDrawable(0))
					.setBlankScaleType(ImageView.ScaleType.FIT_XY)
					.setMatrixScaleType(CustomImageView.MatrixScaleType.TOP_CROP)
					.build()
					.url(evaluateModel.getImgs().get(index).getOriginImg());
			delImageView.setVisibility(View.GONE);
		}


		// The first cell of a row gets margin-free params. With a video the images shift one cell,
		// so index 2 (k = 2) starts the second row and index 5 the third.
		if ((TextUtils.isEmpty(videoPath) && k == 0) || (!TextUtils.isEmpty(videoPath) && k == 2)) {
			layout.addView(rel, firstColumnParams);
		} else {
			layout.addView(rel, otherColumnParams);
		}
	}

	/**
	 * The captured index stays valid because every removal rebuilds the grid, recreating each
	 * delete listener with fresh positions.
	 */
	private void removeImageAt(int index, View v) {
		imagePaths.remove(index);
		refreshImageViews();
	}

	/**
	 * Nothing happens on grant; the user taps the camera entry again to go on.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
		// Only camera request code 2 is handled, and the settings dialog appears only when the
		// first denied permission is the camera.
		if (requestCode == 2) {
			if (list.get(0).equals(Manifest.permission.CAMERA)) {
				PermissionUtil.showSettingsDialog(this, getString(R.string.go_system_camera_permissions_setting_tip), R.string.app_settings, R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}, list);
			}
		}
	}

	/**
	 * Runs image processing off the UI thread; the outcome reaches the activity through the
	 * selectedImagePath field, not through the task's result.
	 */
	class ImageCompressTask extends CommonAsyncTask {
		long startTime;

		@Override
		protected Object doInBackground(Object[] params) {
			// The varargs array passed to execute is cast back to String[]; only its first element
			// is used.
			return compressImage((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The result is always null here because compressImage returns null on every path.
			onImageCompressed((Bitmap) result);
		}

		protected Bitmap compressImage(String... paths) {
			startTime = System.currentTimeMillis();
			float orientation = 0;
			Bitmap bitmap;
			// A null first path returns before anything else runs, and onImageCompressed still
			// adds the current selectedImagePath.
			if (paths[0] == null) {
				return null;
			}
			// EXIF orientation is only read for paths ending in .jpg, .jpeg or the temp file
			// suffix "tmp". If reading fails, the image keeps orientation 0.
			if (paths[0].toLowerCase().endsWith(".jpg")
					|| paths[0].toLowerCase().endsWith(".jpeg")
					|| paths[0].toLowerCase().endsWith("tmp")) {
				try {
					ExifInterface ei = new ExifInterface(paths[0]);
					int org = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							-1);
					if (org == ExifInterface.ORIENTATION_ROTATE_90) {
						orientation = 90;
					} else if (org == ExifInterface.ORIENTATION_ROTATE_180) {
						orientation = 180;
					} else if (org == ExifInterface.ORIENTATION_ROTATE_270) {
						orientation = 270;
					}
					// 经纬度
					double lat = ei.getAttributeDouble(
							ExifInterface.TAG_GPS_LATITUDE, 0);
					double lon = ei.getAttributeDouble(
							ExifInterface.TAG_GPS_LONGITUDE, 0);
					String model = ei.getAttribute(ExifInterface.TAG_MODEL);
					LogUtil.logDebug("devlog", "org=" + org
							+ "  lat=" + lat + "   lon=" + lon
							+ "  " + model);
				} catch (IOException e) {
				}
			}
			// When storage is not mounted, selectedImagePath keeps the temp copy path from
			// onActivityResult, and that path is what gets added.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return null;
			}

			LogUtil.logDebug("devlog", "time as=" + (System.currentTimeMillis() - startTime));
			// Any EXIF rotation is applied after compression, turning the bitmap about its centre
			// so the saved image is upright.
			bitmap = BitmapUtil.compressPhotoFileToBitmap(paths[0]);
			if (orientation != 0 && bitmap != null) {
				Matrix matrix = new Matrix();
				matrix.setRotate(orientation, bitmap.getWidth() / 2.0F,
						bitmap.getHeight() / 2.0F);
				bitmap = Bitmap
						.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
								bitmap.getHeight(), matrix, false);
			}
			LogUtil.logDebug("devlog", "time 11111as=" + (System.currentTimeMillis() - startTime));
			// The path returned for the saved bitmap replaces the temp copy path in the shared
			// field that onImageCompressed reads.
			selectedImagePath = BitmapUtil.saveUserName(bitmap);
			LogUtil.logDebug("devlog", "selectedImagePath as=" + selectedImagePath);
			LogUtil.logDebug("devlog", "time a11121131232133333333333333s=" + (System.currentTimeMillis() - startTime));
			LogUtil.logDebug("devlog", "time33333333333333 as=" + (System.currentTimeMillis() - startTime));
			return null;
		}

		protected void onImageCompressed(Bitmap bitmap) {
			// Runs on the UI thread after the background work, so appending to imagePaths and
			// rebuilding views is done from the main thread.
			addImagePath(selectedImagePath);
			LogUtil.logDebug("devlog", "time222222222222222222222222 as=" + (System.currentTimeMillis() - startTime));
			super.onPostExecute(bitmap);
		}
	}

}
