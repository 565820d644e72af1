/*
 * Shows every sticker of one category in a grid and returns the chosen sticker's resource id to
 * the caller. onCreate must run initIntent before initUI and initHeader, because both read
 * STICKER_ARRAY_POSITION, which initIntent turns from the zero-based "POSITION" extra into a
 * one-based category number. initUI asks StickerHelper for the category's full image ids and its
 * thumbnail ids. The grid draws the thumbnails, and a tap returns the full id at the same index as
 * "STICKER_ID" with RESULT_OK. The close button finishes with no result.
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
import android.widget.TextView;

import com.dallario.settings.BidoSettings;

import java.util.ArrayList;

//Sticker Details Array Screen
public class StickersDetailsSreen extends Activity{
	private final static String TAG = "StickersDetailsSreen";
	private ImageView imgStickerDetailsClose;
	private TextView tvStickerDetialsName;
	/**
	 * One-based category number: row 0 of the category list becomes 1 here.
	 */
	private int STICKER_ARRAY_POSITION;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_detailed_screen);
		context = this;
		Intent intent = getIntent();
		initIntent(intent);
		initUI();
		initHeader();
	}

	private void initHeader() {
		tvStickerDetialsName = (TextView) findViewById(R.id.tvStickerDetialsName);
		// Subtracts the 1 added in initIntent to index the zero-based name array; for example
		// POSITION 2 becomes 3 and reads Sticker_Name[2].
		tvStickerDetialsName.setText(StickerHelper.Sticker_Name[(STICKER_ARRAY_POSITION -1)]);
		
	}

	//Get Intent details
	private void initIntent(Intent intent) {
		if(intent != null){
			STICKER_ARRAY_POSITION = intent.getExtras().getInt("POSITION");
			STICKER_ARRAY_POSITION =STICKER_ARRAY_POSITION+1;
		}
		
	}

	//Grid view to show all stickers
	private void initUI() {
		imgStickerDetailsClose = (ImageView)findViewById(R.id.imgStickerDetailsClose);
		imgStickerDetailsClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		StickerHelper stickerHelper = new StickerHelper();
		ArrayList<Integer> alImageArr = stickerHelper.getStickerTypeFromMap(STICKER_ARRAY_POSITION);
		ArrayList<Integer> alImageThumbsArr = stickerHelper.getStickerThumbsFromMap(STICKER_ARRAY_POSITION);
		
		// The grid is filled only when both lists are non-empty; otherwise it stays blank.
		if(alImageArr != null && alImageArr.size() > 0 && alImageThumbsArr!= null && alImageThumbsArr.size() > 0){
			Log.v(TAG, "Length of alImageArr: " + alImageArr.size());
			displayStickerDetailsGridView(alImageArr, alImageThumbsArr);
		}
		
	}

	private void displayStickerDetailsGridView(final ArrayList<Integer> alImageArr,final ArrayList<Integer> alImageThumbsArr) {
		GridView gridview = (GridView) findViewById(R.id.gridviewStickerDetails);
		gridview.setAdapter(null);
		// The adapter gets the thumbnail list while the click handler indexes alImageArr, so the
		// two lists must hold the same stickers in the same order.
		gridview.setAdapter(new StickerDetailsGridViewAdapter(alImageThumbsArr));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	
		    	Intent returnIntent = new Intent();
				// position is the grid cell index, which is also the thumbnail index; the
				// full-size id at that index is what the caller receives.
				returnIntent.putExtra("STICKER_ID",alImageArr.get(position));
				int stickerId = alImageArr.get(position);
				Log.v(TAG, "StickerId"+stickerId);
				setResult(RESULT_OK,returnIntent);
		    	finish();
		        
		    }
		});
		
	}
	
	
	//Adapter for Stickers Display
 	public class StickerDetailsGridViewAdapter extends BaseAdapter{
 		/**
 		 * Holds the thumbnail resource ids passed from displayStickerDetailsGridView, even though
 		 * it shares its name with the full-image list.
 		 */
 		private ArrayList<Integer> alImageArr;
 		public StickerDetailsGridViewAdapter(ArrayList<Integer> alImageArr){
 			this.alImageArr = alImageArr;
 		}

 		public int getCount() {
 			return alImageArr.size();
 		}
 		public Object getItem(int position) {
 			return alImageArr.get(position);
 		}
 		public long getItemId(int position) {
 			return position;
 		}
 		public View getView(final int position, View convertView, ViewGroup parent) {
 			
 			ImageView imageView;
 			int deviceWidth = BidoSettings.getDeviceWidth();
 			BidoSettings.getDeviceHeight();
 			// Both branches set the same size, scale and padding and decode the bitmap for the
 			// current position, so a recycled cell never keeps the previous sticker's image or
 			// size.
 			if (convertView == null) {  // if it's not recycled, initialize some attributes
 				imageView = new ImageView(context);
 				// Cell size in pixels follows the device width: 700 or more gives 330×250, 400 to
 				// 699 gives 225×200, and below 400 gives 150×150; for example, a width of 480
 				// yields 225×200.
 				if (deviceWidth >= 700){
 					imageView.setLayoutParams(new GridView.LayoutParams(330, 250));
 				}else if(deviceWidth >= 400 && deviceWidth < 700){
 					imageView.setLayoutParams(new GridView.LayoutParams(225, 200));
 				}else if(deviceWidth < 400){
 					imageView.setLayoutParams(new GridView.LayoutParams(150, 150));
 				}
 				
 				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
 				imageView.setPadding(0, 0, 0, 10);
 				// Decodes the resource into a new Bitmap on every bind; nothing is cached between
 				// calls.
 				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),  alImageArr.get(position));
 				imageView.setImageBitmap(bitmap);
 			}else{
 				imageView = (ImageView) convertView;
 				if (deviceWidth >= 700){
 					imageView.setLayoutParams(new GridView.LayoutParams(330, 250));
 				}else if(deviceWidth >= 400 && deviceWidth < 700){
 					imageView.setLayoutParams(new GridView.LayoutParams(225, 200));
 				}else if(deviceWidth < 400){
 					imageView.setLayoutParams(new GridView.LayoutParams(150, 150));
 				}
 				
 				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
 				imageView.setPadding(0, 0, 0, 10);
 				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),  alImageArr.get(position));
 				imageView.setImageBitmap(bitmap);
 			}
	
 			return imageView;
 			
 		}
 		
 	}
}
