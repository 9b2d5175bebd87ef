/*
 * Collects a real name, an ID number and photos of both sides of an ID card, then uploads them
 * either as a new record or as an edit of an existing one. Tapping an upload area sets currentSide
 * and shows the picker overlay. The camera or gallery result comes back to onActivityResult, which
 * turns it into a local file path and starts CompressImageTask. That task rotates and recompresses
 * the image in the background and leaves the new path in selectedImagePath, and onImageSelected
 * then puts it into the slot named by currentSide. In edit mode the server images are shown and
 * their paths are set to the marker "dummy", so confirm accepts them without uploading them again.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.asyncTask.CommonAsyncTask;
import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.velbelio.R;
import com.velbelio.easypermissions.PermissionUtil;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.IdentifyModel;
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
import java.util.List;
import java.util.TreeMap;

/**
 * The listeners in initViews are set to this activity, so every tap lands in onClick. The results
 * of the camera permission request come back through the PermissionCallback methods.
 */
public class IdentifyActivity extends BaseSlidingActivity implements PermissionUtil.PermissionCallback {

    private EditText realNameEdit;
    private EditText idNumberEdit;
    private TextView confirmView;
    private View frontUploadLayout;
    private View backUploadLayout;
    private View frontTipLayout;
    private View backTipLayout;
    private CustomImageView frontImageView;
    private CustomImageView backImageView;
    private ImageView frontDeleteView;
    private ImageView backDeleteView;
    private View pickerDialogLayout;

    /**
     * Set when an upload area is tapped and read only later by onImageSelected, after the picker
     * and compression finish. Any value other than 0 or 1 makes onImageSelected ignore the image.
     */
    private int currentSide = 0; // 0 front side, 1 back side

    /**
     * Read from the "id" extra. It selects the edit URL and supplies the record id that the upload
     * sends.
     */
    private IdentifyModel identifyModel; // not null in update mode

    /**
     * Each path is null when that side has no image, "dummy" when the server image from edit mode
     * is kept, and otherwise a local file path. Confirm requires both paths to be non-empty.
     */
    private String frontImagePath;
    private String backImagePath;
    private CustomDialogFragment loadingDialog;
    /**
     * The media store entry the camera app writes into. onActivityResult copies the photo from
     * here, because a camera result carries no data of its own.
     */
    private Uri cameraImageUri;
    /**
     * Assigned in takePhoto, and also when state is restored in onCreate. onActivityResult reads
     * it to copy the camera photo.
     */
    private ContentResolver contentResolver;

    /**
     * A null identifyModel gives the add flow, because getSerializableExtra then returns null in
     * onCreate.
     */
    public static Intent start(Activity activity, IdentifyModel identifyModel) {
        Intent intent = new Intent(activity, IdentifyActivity.class);
        intent.putExtra("id", identifyModel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify);
        identifyModel = (IdentifyModel) getIntent().getSerializableExtra("id");
        initViews();
        // Restored only on recreation, so that a camera result delivered to a new instance can
        // still find its URI and its side. The resolver is fetched again here because the field
        // itself is not saved.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
            currentSide = savedInstanceState.getInt("currentSide", 0);
            contentResolver = getContentResolver();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without these two values, a result that arrives after the activity was recreated would
        // copy from a null URI or fill the wrong side.
        outState.putParcelable("cameraImageUri", cameraImageUri);
        outState.putInt("currentSide", currentSide);
    }

    private void initViews() {
        // A single loading dialog instance is reused for the upload. It is dismissed in the
        // response callback on both success and failure.
        loadingDialog = CustomDialogFragment.newInstance(0);
        setLeftIcon(R.drawable.actionbar_navigation_back);
        TextView textView = (TextView) findViewById(R.id.mainTitleLayout).findViewById(R.id.tv_title);
        textView.setText(R.string.realname_identity);
        realNameEdit = (EditText) findViewById(R.id.real_name_et);
        idNumberEdit = (EditText) findViewById(R.id.id_no_et);
        confirmView = (TextView) findViewById(R.id.confirm_tv);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: name, ID number, then both photos. The first one that
                // fails shows a toast and nothing is sent. The marker "dummy" passes the photo
                // check.
                if (TextUtils.isEmpty(realNameEdit.getText().toString())) {
                    Toast.makeText(IdentifyActivity.this,"真实姓名不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(idNumberEdit.getText().toString())) {
                    Toast.makeText(IdentifyActivity.this,"身份证号码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(frontImagePath) || TextUtils.isEmpty(backImagePath)) {
                    Toast.makeText(IdentifyActivity.this,"需要上传身份证正反面照片",Toast.LENGTH_SHORT).show();
                    return;
                }

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                loadingDialog.show(ft, "custom_loading_fragment");

                // save
                final TreeMap<String,String> contentValues = new TreeMap<String, String>();
                String url;
                // Edit mode posts to editRealName and includes the record id. Add mode posts to
                // addRealName without an id. The realname, idnumber and new="1" fields are sent in
                // both modes.
                if (identifyModel != null) {
                    url = "user/editRealName";
                    contentValues.put("id", String.valueOf(identifyModel.getId()));
                } else {
                    url = "user/addRealName";
                }
                contentValues.put("realname", realNameEdit.getText().toString());
                contentValues.put("idnumber", idNumberEdit.getText().toString());
                contentValues.put("new", "1");

                // Images are keyed id_fg for the front and id_bg for the back. A side still set to
                // "dummy" is left out. For example, in edit mode where only the back was replaced,
                // the map holds only id_bg.
                final TreeMap<String,File> imageFiles = new TreeMap<String, File>();
                if (!frontImagePath.equals("dummy")) {
                    imageFiles.put("id_fg", new File(frontImagePath));
                }
                if (!backImagePath.equals("dummy")) {
                    imageFiles.put("id_bg", new File(backImagePath));
                }

                // On success the activity returns RESULT_OK and closes, so the caller reloads its
                // list. Error code 20010 goes to onBadToken. Any other error shows the server
                // message and keeps the form open for another try.
                NetWebManager.getInstance().upload(url, contentValues, imageFiles,
                        new NetWebManager.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse resp) {
                        loadingDialog.dismiss();
                        if(resp.isSuccess()) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if(resp.error.code == 20010) {
                                onBadToken();
                            }else{
                                ToastUtil.showToast(IdentifyActivity.this, resp.error.message);
                            }
                        }
                    }
                });
            }
        });
        frontUploadLayout = findViewById(R.id.upload_idcard_front_rl);
        backUploadLayout = findViewById(R.id.upload_idcard_back_rl);
        frontTipLayout = findViewById(R.id.id_card_front_tip_ll);
        backTipLayout = findViewById(R.id.id_card_back_tip_ll);
        frontImageView = (CustomImageView) findViewById(R.id.civ_front);
        backImageView = (CustomImageView) findViewById(R.id.civ_back);
        frontDeleteView = (ImageView) findViewById(R.id.delete_front_iv);
        backDeleteView = (ImageView) findViewById(R.id.delete_back_iv);
        frontUploadLayout.setOnClickListener(this);
        backUploadLayout.setOnClickListener(this);
        frontTipLayout.setVisibility(View.VISIBLE);
        backTipLayout.setVisibility(View.VISIBLE);
        frontImageView.setVisibility(View.GONE);
        backImageView.setVisibility(View.GONE);
        frontDeleteView.setVisibility(View.GONE);
        backDeleteView.setVisibility(View.GONE);
        frontDeleteView.setOnClickListener(this);
        backDeleteView.setOnClickListener(this);
        pickerDialogLayout = findViewById(R.id.camera_dialog_fl);
        pickerDialogLayout.setOnClickListener(this);
        findViewById(R.id.take_photo_tv).setOnClickListener(this);
        findViewById(R.id.pick_album_tv).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);

        // Edit mode fills the text fields and shows whichever server images have a URL. A side
        // without a URL stays empty and must be picked before confirm will send.
        if (identifyModel != null) {
            realNameEdit.setText(identifyModel.getRealName());
            idNumberEdit.setText(identifyModel.getID_number());
            if (!TextUtils.isEmpty(identifyModel.getIdBgUrl())) {
                backImageView.getBuilder()
                    .setBlankDrawable(new ColorDrawable(0))
                    .setBlankScaleType(ImageView.ScaleType.FIT_XY)
                    .setMatrixScaleType(CustomImageView.MatrixScaleType.TOP_CROP)
                    .build().url(identifyModel.getIdBgUrl());
                backImageView.setVisibility(View.VISIBLE);
                backDeleteView.setVisibility(View.VISIBLE);
                backTipLayout.setVisibility(View.GONE);
                // This marker lets the confirm check pass for the server image, while the upload
                // map skips this side.
                backImagePath = "dummy";
            }
            if (!TextUtils.isEmpty(identifyModel.getIdFgUrl())) {
                frontImageView.getBuilder()
                    .setBlankDrawable(new ColorDrawable(0))
                    .setBlankScaleType(ImageView.ScaleType.FIT_XY)
                    .setMatrixScaleType(CustomImageView.MatrixScaleType.TOP_CROP)
                    .build().url(identifyModel.getIdFgUrl());
                frontImageView.setVisibility(View.VISIBLE);
                frontDeleteView.setVisibility(View.VISIBLE);
                frontTipLayout.setVisibility(View.GONE);
                frontImagePath = "dummy";
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()) {
            // Tapping the dimmed overlay outside the buttons only hides the picker.
            case R.id.camera_dialog_fl:
                pickerDialogLayout.setVisibility(View.GONE);
                break;
            case R.id.take_photo_tv:
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))//判断是否有可用的SD卡
                {
                    // When the camera permission is missing, it is requested with request code 2
                    // and the method returns, leaving the picker visible. onPermissionsGranted
                    // does not start the camera, so another tap on take photo is needed.
                    if (!PermissionUtil.hasPermissions(this, Manifest.permission.CAMERA)) {
                        PermissionUtil.requestPermissions(IdentifyActivity.this, getString(R.string.camera_permissions_tip), 2, new String[]{Manifest.permission.CAMERA});
                        return;
                    }
                    takePhoto();
                } else {
                    ToastUtil.showToast(IdentifyActivity.this, getString(R.string.noSDCard));
                }
                pickerDialogLayout.setVisibility(View.GONE);
                break;
            case R.id.pick_album_tv:
                openImagePicker();
                pickerDialogLayout.setVisibility(View.GONE);
                break;
            case R.id.cancel_tv:
                pickerDialogLayout.setVisibility(View.GONE);
                break;
            case R.id.upload_idcard_front_rl:
                // Records the side before the picker opens, because the image only comes back
                // later through onActivityResult and the compress task.
                currentSide = 0;
                pickerDialogLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.upload_idcard_back_rl:
                currentSide = 1;
                pickerDialogLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.delete_front_iv:
                // Deleting sets the path to null, which also drops any "dummy" marker, so confirm
                // is blocked until a new image is chosen for this side.
                frontImagePath = null;
                frontImageView.setVisibility(View.GONE);
                frontTipLayout.setVisibility(View.VISIBLE);
                frontDeleteView.setVisibility(View.GONE);
                break;
            case R.id.delete_back_iv:
                backImagePath = null;
                backImageView.setVisibility(View.GONE);
                backTipLayout.setVisibility(View.VISIBLE);
                backDeleteView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Creates a media store entry titled with a timestamp and passes its URI to the camera app as
     * EXTRA_OUTPUT. The photo therefore lands in cameraImageUri and comes back under
     * REQUEST_TAKEPHOTO.
     */
    protected void takePhoto() {
        try {
            // inserts a new media entry again while it cannot be copied, at most four times, then
            // starts the camera once
            for(int peekCount = 0;peekCount <= 3;peekCount++){
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String timeStamp = new SimpleDateFormat("'IMG'_yyyy_MMddHHmmss").format(new Date());
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, timeStamp);
                contentResolver = getContentResolver();
                cameraImageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // The copy serves here only as a check that the new entry can be opened. Its path
                // is not used afterwards.
                String currentPhotoPath=copyUriToFile(this, cameraImageUri, contentResolver);
                // Tries 0, 1 and 2 retry when the copy fails. Try 3 falls through and starts the
                // camera with the URI it got, whether or not the copy worked.
                if (currentPhotoPath == null && peekCount < 3) {
                    continue;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                intent.putExtras(bundle);
                startActivityForResult(intent, EvaluateGoodActivity.REQUEST_TAKEPHOTO);
                return;
            }
        } catch (ActivityNotFoundException e) {
            // Thrown by startActivityForResult when no app handles ACTION_IMAGE_CAPTURE.
            ToastUtil.showToast(IdentifyActivity.this, "没有找到图片选择程序");
        }
    }

    /**
     * Opens the URI read-only through the given resolver and streams it in 4 KB chunks into a new
     * temp file in the cache directory, returning that file's absolute path. A null URI, a null
     * descriptor or any exception gives null. Both streams are closed in finally on every path.
     */
    public static String copyUriToFile(Context context, Uri selectedUri, ContentResolver c) {
        if (selectedUri == null) {
            return null;
        }

        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = c.openFileDescriptor(selectedUri, "r");
            if (parcelFileDescriptor == null) {
                return null;
            }
            FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
            input = new FileInputStream(fd);
            String outputFileName = null;

            outputFileName = createTempImageFile(context);
            output = new FileOutputStream(outputFileName);

            byte[] buffer = new byte[4 * 1024]; // or other buffer size
            int read;

            // read returns -1 at the end. Only the bytes actually read are written, so a last
            // partial chunk, for example 1000 of 4096 bytes, is copied exactly.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return new File(outputFileName).getAbsolutePath();
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
        return null;
    }

    /**
     * Creates a temporary image file in the cache directory.
     *
     * @param context context whose cache directory is used
     * @return absolute path of the created file
     * @throws IOException if the file cannot be created
     */
    private static String createTempImageFile(Context context) throws IOException {

        // The suffix "tmp" has no dot, so names end in "tmp", which is one of the endings
        // decodeImage checks before reading EXIF. Each call makes a new, uniquely named file.
        File file = File.createTempFile("image", "tmp", context.getCacheDir());
        return file.getAbsolutePath();
    }

    /**
     * Accepts null, so finally blocks can close streams that were never opened. Because it
     * swallows errors, closing the first stream cannot skip closing the second.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable == null) {
                return;
            }
            closeable.close();
        } catch (Throwable e) { // NOPMD
            // closing a file should never propagate an exception
        }
    }

    /**
     * Opens a GET_CONTENT chooser for any image type; the result comes back under request code
     * REQUEST_GETPHOTO.
     */
    protected void openImagePicker() {
        try {
            Intent intent = createPickIntent();
            startActivityForResult(intent, EvaluateGoodActivity.REQUEST_GETPHOTO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "R.string.photoPickerNotFoundText1", Toast.LENGTH_LONG).show();
        }
    }

    private Intent createPickIntent() {
        Intent picImageIntent = new Intent("android.intent.action.GET_CONTENT", (Uri)null);
        picImageIntent.setType("image/*");
        return picImageIntent;
    }

    @Override
    public void onLeftClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_CANCELED, so IdentifyManageActivity does not reload its list.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Shared between onActivityResult and CompressImageTask. It first holds the source path.
     * decodeImage then overwrites it with the saved, recompressed file path, and onImageReady
     * reads it to fill the slot.
     */
    String selectedImagePath = null;

    /**
     * Turns a picker URI into a file path. For content URIs it reads the DATA column of the first
     * row, or copies the content to a temp file when no path is found; for file URIs it strips the
     * scheme. Any other scheme, a null URI, or a failed copy gives null.
     */
    private String getPathFromUri(Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme().toString();
            if (scheme.compareTo("content") == 0) {
                // The cursor is closed only when moveToFirst succeeds; a provider without a DATA
                // column leaves the path null.
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (dataIndex >= 0) {
                        path = cursor.getString(dataIndex);
                    }
                    cursor.close();
                }
                if (path == null) {
                    path = copyUriToFile(this, uri, getContentResolver());
                }
            } else if (scheme.compareTo("file") == 0) {
                path = uri.toString().replace("file://", "");
            }
        }
        return path;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick or cancelled camera returns here and leaves the current images
        // untouched.
        if (resultCode != RESULT_OK) return;
        if (requestCode == EvaluateGoodActivity.REQUEST_GETPHOTO) {
            Uri selectedImage = data.getData();
            // Gallery results carry the chosen item as the intent's data URI.
            selectedImagePath = getPathFromUri(selectedImage);
        } else if (requestCode == EvaluateGoodActivity.REQUEST_TAKEPHOTO) {
            // For the camera, the photo was written to cameraImageUri, so it is copied out to a
            // temp file instead of being read from the result intent.
            selectedImagePath=copyUriToFile(this,cameraImageUri,contentResolver);
        }

        // The existence check covers a DATA column path that no longer points to a file. Only a
        // real file is sent on for compression.
        if (selectedImagePath != null && new File(selectedImagePath).exists()) {
            CompressImageTask compressImageTask = new CompressImageTask();
            compressImageTask.execute(new String[]{selectedImagePath});
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only request code 2, the camera request from onClick, is handled. When camera is the
        // first denied permission, a dialog points the user to the app settings. Its cancel button
        // does nothing.
        switch (requestCode) {
            case 2:
                if(perms.get(0).equals(Manifest.permission.CAMERA)){
                    PermissionUtil.showSettingsDialog(this, getString(R.string.go_system_camera_permissions_setting_tip),
                            R.string.app_settings, R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, perms);
                }
                break;

        }
    }

    /**
     * Called through CompressImageTask.onImageReady once the image is processed. It stores the
     * path for the side chosen before picking, loads the image from the file, and swaps the tip
     * for the preview and delete button.
     */
    public void onImageSelected(String filePath) {
        if (currentSide == 0) {
            frontImagePath = filePath;
            frontImageView.getBuilder()
                .setBlankDrawable(new ColorDrawable(0))
                .setBlankScaleType(ImageView.ScaleType.FIT_XY)
                .setMatrixScaleType(CustomImageView.MatrixScaleType.TOP_CROP)
                .build().file(frontImagePath);
            frontImageView.setVisibility(View.VISIBLE);
            frontDeleteView.setVisibility(View.VISIBLE);
            frontTipLayout.setVisibility(View.GONE);
        } else if (currentSide == 1) {
            backImagePath = filePath;
            backImageView.getBuilder()
                .setBlankDrawable(new ColorDrawable(0))
                .setBlankScaleType(ImageView.ScaleType.FIT_XY)
                .setMatrixScaleType(CustomImageView.MatrixScaleType.TOP_CROP)
                .build().file(backImagePath);
            backImageView.setVisibility(View.VISIBLE);
            backDeleteView.setVisibility(View.VISIBLE);
            backTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs with one path in a String array. decodeImage reads the EXIF rotation, recompresses and
     * rotates the image, then saves it and writes the new path into selectedImagePath.
     * doInBackground always returns null, so onImageReady gets its path from that field rather
     * than from the bitmap.
     */
    class CompressImageTask extends CommonAsyncTask {

        /**
         * Set at the start of decodeImage and used only to measure elapsed time in the debug logs.
         */
        long startT;

        @Override
        protected Object doInBackground(Object... params) {
            // execute is given a String[], so params is that same array and the cast holds.
            return decodeImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onImageReady((Bitmap) o);
        }

        protected Bitmap decodeImage(String... params) {
            startT=System.currentTimeMillis();
            // Stays 0 unless the EXIF orientation is exactly rotate 90, 180 or 270. A normal or
            // flipped orientation, or a missing tag read as -1, leaves the image unrotated.
            float degree = 0;
            if (params[0] == null) {
                return null;
            }
            // EXIF orientation is read only for names ending in .jpg, .jpeg or the temp file suffix
            // "tmp"; other files keep degree 0 and are never rotated.
            if (params[0].toLowerCase().endsWith(".jpg") || params[0].toLowerCase().endsWith(".jpeg")
                    || params[0].toLowerCase().endsWith("tmp")) {
                // An IOException while reading EXIF is ignored, so degree stays 0 and the image is
                // used unrotated.
                try {
                    ExifInterface exifInterface = new ExifInterface(params[0]);
                    int result = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

                    double lat_amity=exifInterface.getAttributeDouble( ExifInterface.TAG_GPS_LATITUDE, 0.0f );
                    double lon_amity=exifInterface.getAttributeDouble( ExifInterface.TAG_GPS_LONGITUDE, 0.0f );
                    String model=exifInterface.getAttribute(ExifInterface.TAG_MODEL );
                    LogUtil.logDebug("hai", "org=" + result + "  lat=" + lat_amity+"   lon="+lon_amity+"  "+model);

                    if (result == ExifInterface.ORIENTATION_ROTATE_90) {
                        degree = 90;
                    } else if (result == ExifInterface.ORIENTATION_ROTATE_180) {
                        degree = 180;
                    } else if (result == ExifInterface.ORIENTATION_ROTATE_270) {
                        degree = 270;
                    }
                } catch (IOException e) {

                }
            }
            // Without mounted external storage the task stops before decoding. selectedImagePath
            // then still holds the source path, and onImageReady shows that unprocessed file.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return null;
            }

            LogUtil.logDebug("hai", "time as="+(System.currentTimeMillis()-startT));
            Bitmap bitmap = BitmapUtil.compressPhotoFileToBitmap(params[0]);

            if (degree != 0 && bitmap != null) {
                Matrix matrix = new Matrix();
                // Rotates about the centre. createBitmap sizes the result to the rotated bounds,
                // so for 90 or 270 degrees a 1200x1600 image becomes 1600x1200.
                matrix.setRotate(degree, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            }

            LogUtil.logDebug("hai", "time 11111as="+(System.currentTimeMillis()-startT));
            // The saved file's path goes into the shared field. Because the task returns null,
            // this field is the only route by which the result reaches onImageSelected.
            selectedImagePath = BitmapUtil.saveUserName(bitmap);
            LogUtil.logDebug("hai", "selectedImagePath as="+selectedImagePath);

            LogUtil.logDebug("hai","time a11121131232133333333333333s="+(System.currentTimeMillis()-startT));

            LogUtil.logDebug("hai", "time33333333333333 as="+(System.currentTimeMillis()-startT));
            return null;
        }


        /**
         * Receives the null result from onPostExecute and fills the side chosen earlier with
         * whatever selectedImagePath holds at this point.
         */
        protected void onImageReady(Bitmap bitmap) {
            onImageSelected(selectedImagePath);
            LogUtil.logDebug("hai","time222222222222222222222222 as="+(System.currentTimeMillis()-startT));
            super.onPostExecute(bitmap);
        }
    }
}
