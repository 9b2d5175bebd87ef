/*
 * Collects an after-sale request for one ordered item: a return or an exchange, with quantity, a
 * reason, a written note and photos. It then uploads everything as one multipart call. Photos come
 * from the camera or the gallery through startActivityForResult. onActivityResult copies each one
 * into a cache file, CompressImageTask rotates and re-saves it in the background, and the result
 * is handed back through the shared selectedImagePath field into imagePaths, from which
 * refreshImages rebuilds the two-row thumbnail grid. A single popup list serves both the type
 * picker and the reason picker, with pickerTarget choosing which array fills it and which label
 * receives the choice. A keyboardVisible flag, driven by layout height changes, makes some taps
 * close the soft keyboard instead of acting.
 */
package com.velbelio.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.asyncTask.CommonAsyncTask;
import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.velbelio.R;
import com.velbelio.adapter.ItemListAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.easypermissions.PermissionUtil;
import com.velbelio.util.AppUtils;
import com.velbelio.util.BitmapUtil;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.InputWatchRelativeLayout;
import com.velbelio.view.LoadingDialogFragment;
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
import java.util.TreeMap;

public class RefundActivity extends BaseSlidingActivity implements PermissionUtil.PermissionCallback {

    private TextView commitTv;

    private RelativeLayout refundRl;
    private TextView refundTypeTv;
    private ImageView arrowRefund;
    private EditText refundNumEt;
    private RelativeLayout refundReasonRl;
    private ImageView arrowReason;
    private TextView refundReasonTv;
    private EditText statementEt;
    private LinearLayout firstImgLl;
    private LinearLayout secondImgLl;

    private View popupContainer;
    private ListView popupList;

    private RefundOptionAdapter popupAdapter;

    /**
     * Order matters: the commit button compares the type label with index 0 to choose the return
     * call, and onItemClick maps list positions straight back into this array.
     */
    private static final String[] applyTypeNames = { "退货申请", "换货申请"};
    /**
     * Filled into the popup in this order when pickerTarget is 1, so a clicked position indexes
     * straight back into this array.
     */
    private static final String[] reasonNames = { "个人原因", "商品原因", "发错货", "其他"};

    /**
     * 0 apply type
     * 1 reason
     */
    private int pickerTarget = 0;

    private InputWatchRelativeLayout inputWatch;
    /**
     * Minimum height change in pixels, 100dp converted with the screen density (density 3 gives
     * 300px), that counts as the keyboard opening or closing.
     */
    private int keyboardThreshold;

    /**
     * While true, taps on the reason row or the add tile only hide the soft keyboard; the user
     * must tap again once it is closed.
     */
    private boolean keyboardVisible = false;

    /**
     * One add tile instance, detached by removeAllViews in refreshImages and re-added after the
     * last thumbnail on every rebuild.
     */
    private View imgTipView;

    /**
     * Both are 90dp squares; the other-column params add a 10dp left gap so only the first tile in
     * a row sits flush.
     */
    private LayoutParams firstColumnParams;
    private LayoutParams otherColumnParams;

    /**
     * Local file paths in display and upload order; a thumbnail's delete button removes by this
     * list index, and the upload key imgs[i] uses it too.
     */
    private LinkedList<String> imagePaths = new LinkedList<String>();

    /**
     * Upper bound for the entered quantity in validateInput, and also sent as goods_number by
     * submitReturn.
     */
    private int goodAmount;

    private LoadingDialogFragment loadingDialog;

    private String orderId;
    private String goodId;
    private String skuSn;
    private LayoutInflater inflater;

    private View cameraDialog;

    private ContentResolver contentResolver;

    /**
     * Handed between onActivityResult, the background compressImage and showResult: first the
     * cache copy, then the re-saved file.
     */
    String selectedImagePath = null;

    /**
     * MediaStore entry the camera writes into; it survives recreation through onSaveInstanceState
     * so a returning camera result can still be read.
     */
    private Uri cameraImageUri;
    /**
     * Subtracted from screen coordinates in the row click handlers so popup offsets are measured
     * below the status bar.
     */
    private int statusBarHeight;

    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refund);

        setTitleRes(R.string.after_sale_apply);
        setLeftIcon(R.drawable.actionbar_navigation_back);

        orderId = getIntent().getStringExtra("orderId");
        goodId = getIntent().getStringExtra("goodId");
        skuSn = getIntent().getStringExtra("skuSn");
        // The extra must hold a decimal integer string, as createRefundIntent supplies; a null or
        // non-numeric value throws NumberFormatException here and the activity does not start.
        goodAmount = Integer.parseInt(getIntent().getStringExtra("goodAmount"));

        inflater = LayoutInflater.from(this);
        loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.committing));

        if (savedInstanceState != null) {
            // Restores the camera target uri when the activity is rebuilt while the camera app is
            // in front.
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }

        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    /**
     * Posts the form as an exchange to swapgoods/add. The only differences from submitReturn are
     * the swap_ key names and the missing goods_number.
     */
    private void submitExchange() {
        if (!validateInput()) {
            return;
        }
        // Shown only after validation passes; the callback dismisses it before checking the
        // outcome, so it closes on success and on failure alike.
        loadingDialog.show(getSupportFragmentManager(), "tag");

        String apiMethod = "swapgoods/add";

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("order_id", orderId);
        params.put("goods_id", goodId);
        params.put("goods_sku_sn", skuSn);
        params.put("swap_number", refundNumEt.getText().toString());
        params.put("swap_reason", refundReasonTv.getText().toString());
        params.put("swap_note", statementEt.getText().toString());

        TreeMap<String, File> fileMap = new TreeMap<String, File>();

        for (int i = 0; i < imagePaths.size(); i++) {
            // Each stored path becomes one file part, keyed by its position in imagePaths; with no
            // images the file map stays empty.
            fileMap.put("imgs[" + i + "]", new File(imagePaths.get(i)));
        }

        NetWebManager.getInstance().upload(apiMethod, params, fileMap, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                loadingDialog.dismiss();
                if (response.isSuccess()) {
                    Toast.makeText(asActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                    // Other screens can listen for this local broadcast to learn that an
                    // after-sale request was accepted, before this screen finishes.
                    LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.aftersale_committed"));
                    finish();
                } else {
                    // On failure the screen stays open with the input intact, so the user can
                    // correct it and commit again.
                    ToastUtil.showToast(asActivity(), response.error.message);
                }
            }
        });
    }

    private boolean validateInput() {
        // Empty or non-numeric text in refundNumEt is rejected with a message. The entered count
        // may not exceed goodAmount; a value equal to it is accepted.
        int refundNum;
        try {
            refundNum = Integer.parseInt(refundNumEt.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtil.showToast(this, "请输入正确的数量");
            return false;
        }
        if (refundNum > goodAmount) {
            ToastUtil.showToast(this, "不能超出商品购买总数");
            return false;
        }
        // The note is checked only for emptiness; whitespace-only text passes.
        if (TextUtils.isEmpty(statementEt.getText().toString())) {
            ToastUtil.showToast(this, "详细原因不能为空");
            return false;
        }
        return true;
    }

    /**
     * Posts the form as a return to returns/add. Besides the validated quantity it also sends the
     * full purchased amount as goods_number.
     */
    private void submitReturn() {
        if (!validateInput()) {
            return;
        }
        loadingDialog.show(getSupportFragmentManager(), "tag");

        String apiMethod = "returns/add";

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("order_id", orderId);
        params.put("goods_id", goodId);
        params.put("goods_sku_sn", skuSn);
        params.put("goods_number", String.valueOf(goodAmount));

        params.put("return_number", refundNumEt.getText().toString());
        params.put("return_reason", refundReasonTv.getText().toString());
        params.put("return_note", statementEt.getText().toString());

        TreeMap<String, File> fileMap = new TreeMap<String, File>();

        for (int i = 0; i < imagePaths.size(); i++) {
            fileMap.put("imgs[" + i + "]", new File(imagePaths.get(i)));
        }

        NetWebManager.getInstance().upload(apiMethod, params, fileMap, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                loadingDialog.dismiss();
                if (response.isSuccess()) {
                    Toast.makeText(asActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                    LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.aftersale_committed"));
                    finish();
                } else {
                    ToastUtil.showToast(asActivity(), response.error.message);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open picker popup and only leaves the screen when no popup is
        // showing.
        if (popupContainer.getVisibility() == View.VISIBLE) {
            hidePopup();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Supplies the rows of the shared picker popup: each row is one option string put into the
     * select_tv text view.
     */
    private class RefundOptionAdapter extends ItemListAdapter<String> {

        @Override
        public View getItemView(int position, String data, View view) {
            // Recycled row views are reused as is; a new row is inflated only when the list offers
            // none.
            if (view == null) {
                view = inflater.inflate(R.layout.vw_select_refund, null);
            }
            TextView countryNameTv = (TextView) view.findViewById(R.id.select_tv);
            countryNameTv.setText(data);
            return view;
        }
    }

    /**
     * The list's top margin is topOffset plus 48dp. Callers pass the row's screen Y minus 48dp
     * minus the status bar, so the margin comes out as the row's Y below the status bar. Example
     * at density 3 with a 75px status bar and a row at y=600: topOffset is 600-144-75=381 and the
     * margin is 381+144=525px.
     */
    private void showPopup(int topOffset) {
        popupContainer.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) popupList.getLayoutParams();
        lp.setMargins(0, topOffset + AppUtils.dpToPx(this, 48), 0, 0);

        // The adapter is refilled on every show because the same list alternates between the two
        // option arrays.
        popupAdapter.clearItems();

        if (pickerTarget == 0) {
            for (String country : applyTypeNames) {
                popupAdapter.addItem(country);
            }
        } else {
            for (String country : reasonNames) {
                popupAdapter.addItem(country);
            }
        }
        popupAdapter.notifyDataSetChanged();
    }

    private void hidePopup() {
        popupContainer.setVisibility(View.GONE);
    }

    private void initViews() {
        // Status bar height is worked out as screen height minus the visible window frame. When
        // that gives 0 it falls back to the platform status_bar_height dimension, and then to
        // 25dp.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        statusBarHeight = dm.heightPixels - rect.height();
        if (statusBarHeight == 0) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }
        if (statusBarHeight == 0) {
            statusBarHeight = AppUtils.dpToPx(this, 25);
        }

        keyboardThreshold = (int) (100 * dm.density);

        commitTv = (TextView) findViewById(R.id.commit_tv);

        commitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exact match with the first apply type goes to the return call; any other
                // label text, including whatever the layout shows at first, goes to the exchange
                // call.
                if (refundTypeTv.getText().toString().equals(applyTypeNames[0])) {
                    submitReturn();
                } else {
                    submitExchange();
                }
            }
        });

        refundRl = (RelativeLayout) findViewById(R.id.refund_rl);
        refundTypeTv = (TextView) findViewById(R.id.refund_type_tv);
        arrowRefund = (ImageView) findViewById(R.id.ic_arrow_refund);
        refundNumEt = (EditText) findViewById(R.id.refund_num_et);
        refundReasonRl = (RelativeLayout) findViewById(R.id.refund_rl_reason);
        arrowReason = (ImageView) findViewById(R.id.ic_arrow_refund_reason);
        refundReasonTv = (TextView) findViewById(R.id.refund_reason_tv);
        statementEt = (EditText) findViewById(R.id.refund_statement_et);

        firstImgLl = (LinearLayout) findViewById(R.id.first_img_ll);
        secondImgLl = (LinearLayout) findViewById(R.id.second_img_ll);

        imgTipView = inflater.inflate(R.layout.refund_img_tip_rl, null);
        imgTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the keyboard is up, the tap only closes it; getCurrentFocus is checked
                // because a window token is needed to hide it.
                if (keyboardVisible) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(RefundActivity.this.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    // The source dialog opens only while fewer than five images are held; at five
                    // the tile stays shown but taps do nothing.
                    if (imagePaths.size() >= 5) {
                        return;
                    }
                    cameraDialog.setVisibility(View.VISIBLE);
                }
            }
        });

        popupContainer = findViewById(R.id.outside_popup_ll);
        // Tapping the dimmed area outside the list closes the popup without changing any label.
        popupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopup();
            }
        });
        popupList = (ListView) findViewById(R.id.popup_lv);
        popupAdapter = new RefundOptionAdapter();
        // Initial fill only; showPopup clears and refills the adapter before each display.
        for (String apply : applyTypeNames) {
            popupAdapter.addItem(apply);
        }
        popupList.setAdapter(popupAdapter);
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position i indexes the same array that showPopup used to fill the
                // adapter, so the label receives the exact option shown.
                if (pickerTarget == 0) {
                    refundTypeTv.setText(applyTypeNames[i]);
                } else {
                    refundReasonTv.setText(reasonNames[i]);
                }
                hidePopup();
            }
        });

        refundRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type row opens the picker even while the keyboard is up, unlike the reason
                // row below.
                pickerTarget = 0;

                int[] locations = new int[2];
                view.getLocationOnScreen(locations);

                showPopup(locations[1] - AppUtils.dpToPx(RefundActivity.this, 48) - statusBarHeight);
            }
        });

        refundReasonRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyboardVisible) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(RefundActivity.this.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    pickerTarget = 1;

                    int[] locations = new int[2];
                    view.getLocationOnScreen(locations);
                    showPopup(locations[1] - AppUtils.dpToPx(RefundActivity.this, 48) - statusBarHeight);
                }
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        inputWatch = (InputWatchRelativeLayout) findViewById(R.id.input_watch);
        inputWatch.setOnKeyboardChangeListener(new InputWatchRelativeLayout.OnKeyboardChangeListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Height growing by more than the threshold means the keyboard closed, and
                // shrinking by more means it opened; smaller changes keep the flag. Example with a
                // 300px threshold: oldh 1800 and h 1100 satisfies 1800-300 > 1100, so
                // keyboardVisible becomes true. Any size change also closes the popup.
                if (oldh < h - keyboardThreshold) {
                    keyboardVisible = false;
                } else if (oldh - keyboardThreshold > h) {
                    keyboardVisible = true;
                }
                hidePopup();
            }
        });

        firstColumnParams = new LayoutParams(AppUtils.dpToPx(this, 90), AppUtils.dpToPx(this, 90));
        otherColumnParams = new LayoutParams(AppUtils.dpToPx(this, 90), AppUtils.dpToPx(this, 90));
        otherColumnParams.setMargins(AppUtils.dpToPx(this, 10), 0, 0, 0);

        // Builds the initial grid, which with no images is just the add tile in the first row.
        refreshImages();

        cameraDialog = findViewById(R.id.camera_dialog_fl);
        // The backdrop and the three dialog buttons all route to this activity's onClick, which
        // dispatches on the view id.
        cameraDialog.setOnClickListener(this);
        TextView take_photo_tv = (TextView) findViewById(R.id.take_photo_tv);
        take_photo_tv.setOnClickListener(this);
        TextView pick_album_tv = (TextView) findViewById(R.id.pick_album_tv);
        pick_album_tv.setOnClickListener(this);
        TextView cancel_tv = (TextView) findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // The base class handles its own views first; ids not matched below fall through
        // unchanged.
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.camera_dialog_fl) {
            cameraDialog.setVisibility(View.GONE);

        } else if (i == R.id.take_photo_tv) {
            // Photos are taken only when external storage is mounted. Without the CAMERA
            // permission a request with code 2 is made and the method returns early, leaving the
            // dialog open; onPermissionsDenied handles the same code 2.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (!PermissionUtil.hasPermissions(this, Manifest.permission.CAMERA)) {
                    PermissionUtil.requestPermissions(this, getString(R.string.camera_permissions_tip), 2, new String[]{Manifest.permission.CAMERA});
                    return;
                } else {
                    takePhoto();
                }
                
            } else {
                ToastUtil.showToast(this, getString(R.string.noSDCard));
            }
            cameraDialog.setVisibility(View.GONE);

        } else if (i == R.id.pick_album_tv) {
            // The dialog is hidden right after the picker is launched, whether or not a picker app
            // was found.
            openImagePicker();
            cameraDialog.setVisibility(View.GONE);

        } else if (i == R.id.cancel_tv) {
            cameraDialog.setVisibility(View.GONE);
        }
    }

    protected void takePhoto() {
        try {
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The quoted IMG is literal text; the rest of the pattern is the current local time,
            // used as the MediaStore title.
            String timeStamp = new SimpleDateFormat("'IMG'_yyyy_MMddHHmmss").format(new Date());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, timeStamp);
            contentResolver = getContentResolver();
            // The camera app writes the photo into this MediaStore entry. The uri is kept in a
            // field, saved with the instance state, so onActivityResult can copy from it under
            // request code REQUEST_TAKEPHOTO.
            cameraImageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Bundle myExtrasBundle = new Bundle();
            myExtrasBundle.putParcelable(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            intent.putExtras(myExtrasBundle);
            startActivityForResult(intent, EvaluateGoodActivity.REQUEST_TAKEPHOTO);

        } catch (final ActivityNotFoundException e) {
            ToastUtil.showToast(this, "没有找到图片选择程序");
        }
    }

    /**
     * Creates a new temporary file, copies the content behind the uri
     * into it, and returns its path. Returns null if the uri is null,
     * cannot be opened or the copy fails.
     */
    public static String copyUriToFile(Context context, Uri uri, ContentResolver resolver) {
        if (uri == null) {
            return null;
        }

        // Declared outside the try so the finally block can close whatever was opened before a
        // failure.
        ParcelFileDescriptor fileDescriptor = null;
        FileInputStream in = null;
        FileOutputStream fos = null;
        try {
            fileDescriptor = resolver.openFileDescriptor(uri, "r");
            if (fileDescriptor == null) {
                return null;
            }

            FileDescriptor fd = fileDescriptor.getFileDescriptor();
            in = new FileInputStream(fd);

            String tempName = createTempImageFile(context);
            fos = new FileOutputStream(tempName);
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at end of stream; a zero-length
            // source yields an empty file.
            while (true) {
                int cnt = in.read(buffer);
                if (cnt == -1) break;
                fos.write(buffer, 0, cnt);
            }

            // The temp name comes from createTempFile in the cache directory with prefix "image"
            // and suffix ".jpg", so the EXIF branch in compressImage reads copied files.
            return new File(tempName).getAbsolutePath();
        } catch (Exception e) {
            // Any failure, including IOException from creating the temp file, ends in null, which
            // onActivityResult treats as no image.
            e.getStackTrace();
            return null;
        } finally {
            // Runs on success and on failure; closeQuietly skips streams that were never opened.
            closeQuietly(in);
            closeQuietly(fos);
        }
    }

    private static String createTempImageFile(Context context) throws IOException {
        // createTempFile adds a unique middle part to the name, so repeated copies never overwrite
        // each other.
        File file = File.createTempFile("image", ".jpg", context.getCacheDir());
        return file.getAbsolutePath();
    }

    /**
     * Null is ignored and any exception thrown while closing is swallowed, so it is usable inside
     * finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable ignored) { }
    }

    protected void openImagePicker() {
        try {
            startActivityForResult(createPickIntent(), EvaluateGoodActivity.REQUEST_GETPHOTO);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(this,
                    "R.string.photoPickerNotFoundText1",
                    Toast.LENGTH_LONG).show();
        }
    }

    private Intent createPickIntent() {
        final Intent picImage = new Intent(Intent.ACTION_GET_CONTENT, null);
        picImage.setType("image/*");
        return picImage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the grid only changes after a real pick or
        // capture.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case EvaluateGoodActivity.REQUEST_GETPHOTO: // picked from album
                selectedImagePath = copyUriToFile(this, data.getData(), getContentResolver());
                break;
            case EvaluateGoodActivity.REQUEST_TAKEPHOTO: // taken with camera
                selectedImagePath = copyUriToFile(this, cameraImageUri, getContentResolver());
                break;
        }
        // Compression starts only for a copy that exists on disk; selectedImagePath now holds that
        // cache copy.
        if (selectedImagePath != null && new File(selectedImagePath).exists()) {

            CompressImageTask compressImageTask = new CompressImageTask();
            compressImageTask.execute(new String[]{selectedImagePath});
        }
    }

    /**
     * Runs compressImage off the main thread and then showResult on it. The useful result travels
     * through selectedImagePath, because compressImage always returns null.
     */
    class CompressImageTask extends CommonAsyncTask {

        long startTime;
        @Override
        protected Object doInBackground(Object... params) {
            return compressImage((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((Bitmap) result);
        }

        protected Bitmap compressImage(final String... params) {
            startTime = System.currentTimeMillis();
            // Reading EXIF only for .jpg or .jpeg names works for every copied file because
            // createTempImageFile always ends names in .jpg. A missing tag reads as -1 and a read
            // error as 0, and both mean no rotation.
            if (params[0] == null) {
                return null;
            }
            float nowOritation = 0;
            int oritation = 0;
            if (params[0].toLowerCase().endsWith(".jpg") || params[0].toLowerCase().endsWith(".jpeg")) {
                try {
                    ExifInterface ei = new ExifInterface(params[0]);
                    oritation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                    LogUtil.logDebug("hai", "org=" + oritation + "  lat=" + ei.getAttributeDouble(ExifInterface.TAG_GPS_LATITUDE, 0)+ "   lon=" +
                            ei.getAttributeDouble(ExifInterface.TAG_GPS_LONGITUDE, 0) +
                            "  " + ei.getAttribute(ExifInterface.TAG_MODEL));

                } catch (IOException e) {
                    oritation = 0;
                }
            }
            // Only the three pure rotation codes set an angle; other orientation values, such as
            // mirrored ones, leave it at 0 and the bitmap is not rotated.
            if (oritation > 0) {
                if (oritation == ExifInterface.ORIENTATION_ROTATE_90) {
                    nowOritation = 90f;
                } else if (oritation == ExifInterface.ORIENTATION_ROTATE_180) {
                    nowOritation = 180f;
                } else if (oritation == ExifInterface.ORIENTATION_ROTATE_270) {
                    nowOritation = 270f;
                }
            }

            // Returning here skips re-saving, so selectedImagePath still holds the uncompressed
            // cache copy and showResult adds that file.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return null;
            }

            LogUtil.logDebug("hai", "time as=" + (System.currentTimeMillis() - startTime));
            Bitmap bitmap = BitmapUtil.compressPhotoFileToBitmap(params[0]);
            if (nowOritation != 0 && bitmap != null) {
                Matrix matrix = new Matrix();
                // Rotating about the bitmap centre and copying it through createBitmap gives
                // upright pixels. For 90 or 270 degrees the width and height of the new bitmap are
                // swapped.
                matrix.setRotate(nowOritation, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            }
            LogUtil.logDebug("hai", "time 11111as=" + (System.currentTimeMillis() - startTime));
            String newFile = BitmapUtil.saveUserName(bitmap);
            // The saved file's path replaces the cache copy path; showResult on the main thread
            // reads it after this background step ends.
            selectedImagePath = newFile;
            LogUtil.logDebug("hai", "selectedImagePath as=" + selectedImagePath);
            LogUtil.logDebug("hai", "time a11121131232133333333333333s=" + (System.currentTimeMillis() - startTime));
            LogUtil.logDebug("hai", "time33333333333333 as=" + (System.currentTimeMillis() - startTime));
            return null;
        }

        protected void showResult(final Bitmap bitmap) {
            // Uses the field, not the bitmap argument, so the path added is whatever compressImage
            // last stored.
            addImagePath(selectedImagePath);
            LogUtil.logDebug("hai", "time222222222222222222222222 as=" + (System.currentTimeMillis() - startTime));
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Appends one path and rebuilds the whole grid, so the new thumbnail lands just before the add
     * tile.
     */
    public void addImagePath(String path) {
        LogUtil.logErrorMessage("setting", "path=" + path);
        imagePaths.add(path);
        refreshImages();
    }

    private void refreshImages() {
        firstImgLl.removeAllViews();
        secondImgLl.removeAllViews();
        // The first row takes indices 0 to 2 and the second row the rest. Example: 2 images hide
        // the second row and put the add tile in column 2 of the first; 3 images show the second
        // row with the add tile alone in its column 0.
        if (imagePaths.size() < 3) {
            secondImgLl.setVisibility(View.GONE);
        } else {
            secondImgLl.setVisibility(View.VISIBLE);
        }
        int i = 0;
        for (; i < imagePaths.size(); i++) {
            if (i < 3) {
                addImageItem(firstImgLl, i);
            } else {
                addImageItem(secondImgLl, i);
            }
        }
        // After the loop i equals the image count, which is also the add tile's grid slot; the
        // tile moves to the second row once the first row is full.
        if (i > 2) {
            addAddButton(secondImgLl, i);
        } else {
            addAddButton(firstImgLl, i);
        }
    }

    private void addImageItem(LinearLayout linearLayout, final int index) {
        // Column 0 of each row gets the flush params and columns 1 and 2 the 10dp gap; index 4
        // lands in column 1 of the second row.
        int column = index % 3;
        RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.refund_img_rl, null);

        CustomImageView cmaImageView = (CustomImageView) item.findViewById(R.id.civ);
        cmaImageView.getBuilder().setBlankDrawable(new ColorDrawable(Color.TRANSPARENT))
                .setBlankScaleType(ImageView.ScaleType.FIT_XY)
                .setMatrixScaleType(CustomImageView.MatrixScaleType.TOP_CROP)
                .build().file(imagePaths.get(index));
        ImageView delete_iv = (ImageView) item.findViewById(R.id.delete_iv);
        delete_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing by the captured index stays correct because refreshImages recreates
                // every thumbnail with fresh indices after each removal.
                imagePaths.remove(index);
                refreshImages();
            }
        });

        if (column == 0) {
            linearLayout.addView(item, firstColumnParams);
        } else {
            linearLayout.addView(item, otherColumnParams);
        }
    }

    private void addAddButton(LinearLayout linearLayout, int i) {
        // Same column rule as the thumbnails, so the add tile lines up with them in whichever slot
        // it lands.
        int column = i % 3;
        if (column == 0) {
            linearLayout.addView(imgTipView, firstColumnParams);
        } else {
            linearLayout.addView(imgTipView, otherColumnParams);
        }
    }


    @Override
    public void onLeftClick() {
        // Sends the toolbar back icon through onBackPressed, so it also closes an open popup
        // before leaving.
        onBackPressed();
    }

    /**
     * goodAmount is carried as a string extra and parsed to an int in onCreate, so it must be a
     * decimal number.
     */
    public static Intent createRefundIntent(Context context, String orderId, String goodId, String skuSn, String goodAmount) {
        Intent intent = new Intent(context, RefundActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("goodId", goodId);
        intent.putExtra("skuSn", skuSn);
        intent.putExtra("goodAmount", goodAmount);
        return intent;
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only reacts to the camera request made with code 2 from the take-photo button, and only
        // checks the first denied permission in the list.
        if (requestCode == 2 && perms.get(0).equals(Manifest.permission.CAMERA)) {
            PermissionUtil.showSettingsDialog(this, getString(R.string.go_system_camera_permissions_setting_tip),
                    R.string.app_settings, R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, perms);
        }
    }
}
