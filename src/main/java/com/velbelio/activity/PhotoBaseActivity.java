/*
 * Lets a subclass obtain a square avatar from the camera or the gallery. takePhoto first creates
 * an empty MediaStore image and keeps its Uri in cameraUri, and the camera result is read from
 * that Uri rather than from the result intent. pickFromAlbum instead gets the Uri back in the
 * result intent. onActivityResult accepts only its two request codes with RESULT_OK, decodes a 300
 * by 300 bitmap, gives it to onBitmapReady, then saves it through BitmapUtil and passes the file
 * path to uploadAvatarPath, in that order. cameraUri is kept in the instance state, so a recreated
 * activity still finds the photo.
 */
package com.velbelio.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.velbelio.easypermissions.PermissionUtil;
import com.velbelio.util.BitmapUtil;
import com.velbelio.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of screens that set an avatar: takePhoto or pickFromAlbum, then the picture comes back
 * cropped to a square through onBitmapReady, and saved to a file through uploadAvatarPath.
 */
public abstract class PhotoBaseActivity extends BaseSlidingActivity {
    protected final String TAG = getClass().getSimpleName();
    /**
     * Told apart in onActivityResult; results of any other request code reaching this activity are
     * ignored there.
     */
    private static final int REQUEST_ALBUM = 3021;
    private static final int REQUEST_CAMERA = 3023;
    /**
     * Edge of the final square in pixels, and also the target size used to choose the sample size.
     */
    private static final int AVATAR_SIZE = 300;
    private Uri cameraUri;

    public abstract void onBitmapReady(Bitmap bitmap);

    public abstract void uploadAvatarPath(String path);

    /**
     * The camera writes the photo into a new MediaStore entry.
     */
    protected void takePhoto() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "avatar_" + System.currentTimeMillis());
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri), REQUEST_CAMERA);
    }

    protected void pickFromAlbum() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ALBUM);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The activity may be destroyed while the camera app is in front; without this, cameraUri
        // would be null after recreation and the photo could not be found.
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraUri = savedInstanceState.getParcelable("cameraUri");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture, or a result meant for another request, returns here without
        // any callback.
        if (resultCode != RESULT_OK || (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CAMERA)) {
            return;
        }
        try {
            Bitmap bitmap = decodeSquare(requestCode == REQUEST_ALBUM ? data.getData() : cameraUri);
            onBitmapReady(bitmap);
            uploadAvatarPath(BitmapUtil.saveUserName(bitmap));
        } catch (IOException e) {
            ToastUtil.showToast(this, e.getMessage());
        }
    }

    /**
     * Decodes at about AVATAR_SIZE and crops the middle square.
     */
    private Bitmap decodeSquare(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so the full picture is not loaded just to
        // learn its size; the stream is then reopened because this read used it up.
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Example: a 4000 by 3000 photo gives 3000 / 300 = 10, so it decodes at roughly a tenth of
        // its size; any picture whose short side is under 600 gives 1, a full-size decode.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / AVATAR_SIZE);
        options.inJustDecodeBounds = false;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // extractThumbnail scales the shorter side to 300 and crops the centre, so the result
            // is exactly 300 by 300.
            return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(in, null, options), AVATAR_SIZE, AVATAR_SIZE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded only when the concrete subclass implements PermissionCallback;
        // otherwise only the superclass sees them.
        if (this instanceof PermissionUtil.PermissionCallback) {
            PermissionUtil.handlePermissionResult(requestCode, permissions, grantResults, (PermissionUtil.PermissionCallback) this);
        }
    }
}
