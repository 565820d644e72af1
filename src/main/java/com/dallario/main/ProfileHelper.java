/*
 * Produces JPEG files of the user's profile picture in the temp folder, named after the user's
 * phone: a default picture made from the app logo, and a thumbnail scaled from a picked image. It
 * also copies a file byte for byte to a destination. One shared instance is handed out; it holds
 * no state, so calls are independent of each other.
 */
package com.dallario.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dallario.settings.BidoSettings;
import com.dallario.settings.FileStorageSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class for the user profile picture files.
 */
public class ProfileHelper {
	private static final String TAG = "ProfileHelper";

	private static ProfileHelper profileHelperObj = null;

	/**
	 * Synchronized so two threads never create two instances; the first call creates it.
	 */
	public static synchronized ProfileHelper getProfileHelperInstance() {
		if (profileHelperObj == null)
			profileHelperObj = new ProfileHelper();
		return profileHelperObj;
	}

	/**
	 * Writes the default profile picture to a JPEG file in the temp folder.
	 * 
	 * @param context
	 * @return the default picture file
	 */
	public File createFileFromInputStream(Context context) {
		OutputStream outputStream = null;
		File file = null;
		try {
			Bitmap bbicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_medium);
			// The name depends on BidoSettings.getUserPhone(), so each call for the same user
			// overwrites the same "<phone>_default.jpg".
			file = new File(FileStorageSetting.getBidoTempFolder(), BidoSettings.getUserPhone() + "_default.jpg");
			outputStream = new FileOutputStream(file);
			// Quality 100 is the highest JPEG quality and gives the largest file.
			bbicon.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			outputStream.flush();
			outputStream.close();
		} catch (IOException e) {
			Log.e(TAG, e.getLocalizedMessage() + "");
			e.printStackTrace();
		} finally {
			try {
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The File is returned even when writing failed, so the caller may get a path whose
		// content is empty or partial.
		return file;
	}

	/**
	 * Scales the picked picture down to a thumbnail of at most 200 px height
	 * and writes it to a temp file, which the caller deletes after copying.
	 * 
	 * @param imageFile
	 * @return the thumbnail file
	 */
	public File getThumbnail(File imageFile) throws IOException {
		Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.toString());

		/** Scaling down of bitmap */
		Float width = new Float(imageBitmap.getWidth());
		Float height = new Float(imageBitmap.getHeight());
		// Width over height keeps the aspect: a 1600 x 1200 picture gives a ratio of 1.333 and is
		// scaled to 266 x 200, with the int cast cutting the width down.
		Float ratio = width / height;
		// Pictures 200 px high or less are written at their own size.
		if (height > 200) {
			imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) (200 * ratio), 200, false);
		}

		// Each call overwrites the same "<phone>_thumb.jpg".
		File thumbFile = new File(FileStorageSetting.getBidoTempFolder(), BidoSettings.getUserPhone() + "_thumb.jpg");
		FileOutputStream fout = new FileOutputStream(thumbFile);
		imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
		fout.flush();
		fout.close();

		Log.v(TAG, "Thumbnail File Length: " + thumbFile.length());
		return thumbFile;
	}

	/**
	 * Copies the user icon from src to dst.
	 */
	public void copyUserIcon(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		byte[] buf = new byte[1024];
		int len;
		// Reads 1 KB at a time until read returns -1 at the end of the stream; the destination is
		// written over from its start.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
}
