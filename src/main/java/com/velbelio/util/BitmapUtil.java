/*
 * Reads picked photos at a reduced size and writes bitmaps to JPEGs named by timestamp under an
 * images folder. It can also empty that folder together with the image loader's disk cache.
 */
package com.velbelio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velbelio.base.LCApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photos picked for upload are shrunk and saved as JPEG files in the app's external cache.
 */
public class BitmapUtil {

	private static final int MAX_SIDE = 1280;

	private static File imageDir() {
		// The folder is rebuilt on every call; mkdirs creates it when missing and does nothing
		// when it already exists.
		File dir = new File(LCApplication.getAppContext().getExternalCacheDir(), "images");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Decodes the photo at a power-of-two reduction that brings its longer side to at most
	 * 1280 px; null when the file is not an image.
	 */
	public static Bitmap compressPhotoFileToBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles the sample size until the longer side fits. For 4000x3000 the longer side goes
		// 4000, then 2000, then 1000, so sampleSize is 4 and the bitmap is about 1000x750. When
		// bounds decoding fails the sizes read -1, the loop never runs, and the second decode
		// returns null.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Saves the bitmap as a new JPEG and returns its path, or null when it cannot be written.
	 */
	public static String saveUserName(Bitmap bitmap) {
		// Two saves in the same millisecond get the same name, and the second overwrites the
		// first.
		File file = new File(imageDir(), System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 80 of 100. The try-with-resources block closes the stream on both the
			// success and the failure path.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Deletes the saved photos and the image loader's disk cache.
	 */
	public static void clearAllLoacalCache() {
		for (File file : imageDir().listFiles()) {
			file.delete();
		}
		ImageLoader.getInstance().clearDiskCache();
	}
}
