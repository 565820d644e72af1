/*
 * Lets the user pick a background from a grid of ten thumbnails. A tap at a grid position decodes
 * the full-size image at the same position and writes it as a JPEG into the background folder. It
 * then stores the file path in preferences and returns it to the caller as the BACKGROUND_PATH
 * extra before closing. The grid adapter sizes each new cell by device width band and reuses
 * recycled cells, while the header back area closes the screen without setting a result.
 */
package com.dallario.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallario.settings.BidoSettings;
import com.dallario.settings.FileStorageSetting;
import com.dallario.util.ConstantsBido;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class BackgroundSettings extends Activity {

	private static final String TAG = "BackgroundSettings";
	private Context context;
	private TextView tv_headerTitle;
	private LinearLayout ll_contactListback;
	/**
	 * Full-size images, matched by index to bgGridImages: tapping thumbnail position 3 saves
	 * background_image4, so both arrays must keep the same order and length.
	 */
	public static int[] backgroundImages = { R.drawable.background_image1,
			R.drawable.background_image2, R.drawable.background_image3,
			R.drawable.background_image4, R.drawable.background_image5,
			R.drawable.background_image6, R.drawable.background_image7,
			R.drawable.background_image8, R.drawable.background_image9,
			R.drawable.background_image10 };

	/**
	 * Thumbnails shown in the grid; the adapter's count comes from this array, so it bounds the
	 * positions used to index backgroundImages.
	 */
	private static int[] bgGridImages = { R.drawable.bg_grid_image1,
			R.drawable.bg_grid_image2, R.drawable.bg_grid_image3,
			R.drawable.bg_grid_image4, R.drawable.bg_grid_image5,
			R.drawable.bg_grid_image6, R.drawable.bg_grid_image7,
			R.drawable.bg_grid_image8, R.drawable.bg_grid_image9,
			R.drawable.bg_grid_iamge10 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backgroundsettings);
		// Kept so the anonymous click listener and its helper can reach resources, preferences and
		// toasts.
		context = this;
		initUI();
		initializeHeader();

	}

	private void initUI() {
		displayBackgroundImageGridView();
	}

	private void displayBackgroundImageGridView() {

		GridView gridview = (GridView) findViewById(R.id.gridviewBackgroundSettings);

		gridview.setAdapter(new BackgroundGridViewAdapter(this, bgGridImages));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				try {
					// setBackgroundImage catches its own failures and tells the user, so finish()
					// runs even when saving fails. In that case no result is set.
					setBackgroundImage(backgroundImages[position]);

					finish();
				} catch (Exception e) {
					if (ConstantsBido.APPLICATION_DEBUG) {
						Log.e(TAG, "" + e.getLocalizedMessage());
					}
					e.printStackTrace();
				}
			}

			private void setBackgroundImage(int backgroundimage) {
				try {
					Bitmap bbicon = BitmapFactory.decodeResource(context
							.getResources(), backgroundimage);
					// The file name is fixed, so each selection overwrites the previously saved
					// background.
					File file = new File(FileStorageSetting
							.getBackgroundImageFolder(),
							"bido_background.jpg");
					OutputStream outputStream = new FileOutputStream(file);
					// The finally block closes the stream even when compression throws; the
					// exception then reaches the outer catch and the failure toast.
					try {
						bbicon.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						outputStream.flush();
					} finally {
						outputStream.close();
					}
					
					// Preference, toast and result are set only when a regular file exists after
					// writing.
					if(file!=null && file.isFile())
					{
						MenuHelper.setBidoBgImagePathPref(context, file.toString());
						Toast.makeText(context,"Background image set successfully.",Toast.LENGTH_LONG).show();
						
						// return the saved background path to the caller
						Intent returnIntent = new Intent();
						returnIntent.putExtra("BACKGROUND_PATH", file.toString());
						// RESULT_OK with the path lets a caller that started this screen for a
						// result pick up the new image.
						setResult(Activity.RESULT_OK, returnIntent);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context,"Background image could not be set.",Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	private void initializeHeader() {
		tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tv_headerTitle.setText(getResources().getString(
				R.string.menuBackgroundSettings));
		ll_contactListback = (LinearLayout) findViewById(R.id.ll_contactListback);

		ll_contactListback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	public class BackgroundGridViewAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Read once per adapter and used only to choose the cell size.
		 */
		int deviceWidth = BidoSettings.getDeviceWidth();
		int deviceHeight = BidoSettings.getDeviceHeight();
		private int[] bgImages;

		public BackgroundGridViewAdapter(Context ctx, int[] bgImages) {
			mContext = ctx;
			this.bgImages = bgImages;
		}

		@Override
		public int getCount() {
			return bgImages.length;
		}

		@Override
		public Object getItem(int position) {
			return bgImages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
				
				// Setting cell size as per device width
				if (deviceWidth >= 700) {
					imageView.setLayoutParams(new GridView.LayoutParams(330,
							233));
				} else if (deviceWidth >= 400 && deviceWidth < 700) {
					imageView.setLayoutParams(new GridView.LayoutParams(225,
							150));
				} 
				else if(deviceWidth < 400){
					imageView.setLayoutParams(new GridView.LayoutParams(150,
							100));
				}
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(0, 0, 0, 10);

			} else {
				// A recycled cell keeps the layout parameters set at creation; only scale type and
				// padding are set again before the image is replaced.
				imageView = (ImageView) convertView;

				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(0, 0, 0, 10);

			}

			imageView.setImageResource(bgImages[position]);

			return imageView;
		}

	}
}
