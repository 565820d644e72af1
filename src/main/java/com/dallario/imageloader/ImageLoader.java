/*
 * Each request starts an ImageLoadTask on the shared thread pool, so several images load in
 * parallel. In the background the task downloads and samples the image through getBitmap and can
 * round it with getCircleBitmap. Back on the UI thread it sets the result on the view, and a null
 * result from a failed download leaves the view as it was.
 */
package com.dallario.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.dallario.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a url off the UI thread and sets it on an ImageView.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	/**
	 * The context is neither kept nor used.
	 */
	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView, int width, int height) {
		new ImageLoadTask(url, imageView, width, height, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void setCircularBitmapFromURL(String url, ImageView imageView, int width, int height) {
		new ImageLoadTask(url, imageView, width, height, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns the bitmap scaled to size x size and cut to a circle.
	 */
	public Bitmap getCircleBitmap(Bitmap bitmap, int size) {
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The canvas starts fully transparent, so everything outside the circle stays clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// With SRC_IN the bitmap is drawn only where the circle was painted. The source rectangle
		// covers the whole image, so it is stretched to size x size and not cropped.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * Downloads the image and decodes it, halving it while it stays at least width x height.
	 */
	private Bitmap getBitmap(String url, int width, int height) {
		try {
			InputStream in = new URL(JSONParser.serverUrl(url)).openStream();
			// The whole stream is buffered because the bytes are decoded twice, once for the
			// bounds and once for the pixels.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			byte[] data = out.toByteArray();

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
			int scale = 1;
			// Example: a 1000x800 image with a 200x200 target goes from scale 1 to 2 (500x400) and
			// then to 4 (250x200), and stops before 8 (125x100). The decode is at 250x200, never
			// smaller than the target.
			while (o.outWidth / (scale * 2) >= width && o.outHeight / (scale * 2) >= height) {
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeByteArray(data, 0, data.length, o2);
		} catch (Exception e) {
			Log.e(TAG, "image " + url + ": " + e.toString());
			return null;
		}
	}

	private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
		private String url;
		private ImageView imageView;
		private int width;
		private int height;
		private boolean isCircular;

		ImageLoadTask(String url, ImageView imageView, int width, int height, boolean isCircular) {
			this.url = url;
			this.imageView = imageView;
			this.width = width;
			this.height = height;
			this.isCircular = isCircular;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = getBitmap(url, width, height);
			if (bitmap != null && isCircular) {
				// The circle's size comes from width alone; height affects only the sampling.
				bitmap = getCircleBitmap(bitmap, width);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// List rows tag their ImageView with the url; a recycled row may want another image now.
			Object tag = imageView.getTag();
			// A view with no tag always receives the bitmap.
			if (bitmap != null && (tag == null || url.equals(tag))) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
