/*
 * Shows the sticker categories in a list and passes the user's sticker pick back to whichever
 * screen started it. onCreate inflates the layout and calls initUI, which fills the list through
 * the inner adapter from StickerHelper.getStickerCatList(). Tapping a row starts
 * StickersDetailsSreen for a result, with the row index as the "POSITION" extra. When that screen
 * returns RESULT_OK under request code STICKER_PICK, onActivityResult copies its "STICKER_ID" into
 * this screen's own result and finishes. The close button finishes without setting any result.
 */
package com.dallario.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallario.bean.StickerCategoryBean;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;

//Stickers Category Details
public class StickersCategoryActivity extends Activity{
	private final static String TAG = "StickersCategoryActivity";
	private ListView lvStickerCategory;
	private ImageView imgStickerCatClose;
	/**
	 * Set to this activity in onCreate before initUI runs; the adapter's inflater and the row
	 * click Intents both read it, so it must be assigned first.
	 */
	private Context context;
	/**
	 * Request code that ties the details-screen launch to the check in onActivityResult; both
	 * places must use this same value.
	 */
	private final int STICKER_PICK = 1005;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_category);
		context = this;
		initUI();
	}

	private void initUI() {
		lvStickerCategory = (ListView) findViewById(R.id.lvStickerCategory);
		
		imgStickerCatClose = (ImageView) findViewById(R.id.imgStickerCClose);
		imgStickerCatClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Close screen
				finish();
				
			}
		});
		//Generate the sticker category
		ArrayList<StickerCategoryBean> stickerCatList = StickerHelper.getStickerCatList();
		
		// With a null or empty category list no adapter is set, so the list simply shows nothing.
		if(stickerCatList != null && stickerCatList.size() > 0){
			StickerCatBaseAdapter adapter = new StickerCatBaseAdapter(stickerCatList);
			lvStickerCategory.setAdapter(adapter);
		}
		
	}
	/**
	 * Binds each StickerCategoryBean to one row; the row index it reports is the same index later
	 * sent as the "POSITION" extra.
	 */
	public class StickerCatBaseAdapter extends BaseAdapter{
		private ArrayList<StickerCategoryBean> stickercatbeanList;
		private LayoutInflater layout_Inflater;
		public StickerCatBaseAdapter(ArrayList<StickerCategoryBean> stickercatbeanList){
			this.stickercatbeanList = stickercatbeanList;
			layout_Inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return stickercatbeanList.size();
		}

		public Object getItem(int position) {
			return stickercatbeanList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			final ViewHolder viewHolder = new ViewHolder();
			
			// Only a fresh inflation builds and tags a holder; a recycled row keeps the holder
			// stored in its tag, which is read back below in both cases.
			if(convertView == null){
				rowView = layout_Inflater.inflate(R.layout.stickers_category_details,null);
				viewHolder.stickerName = (TextView)rowView.findViewById(R.id.tvStickerCatName);
				viewHolder.stickerIcon = (ImageView)rowView.findViewById(R.id.imgStickerCat);
				viewHolder.stickerPrice = (TextView)rowView.findViewById(R.id.tvStickerCatPrice);
				viewHolder.stickerDescription = (TextView)rowView.findViewById(R.id.tvStickerDescription);
				rowView.setTag(viewHolder);
			}
			rowView.setClickable(true);
			rowView.setFocusable(true);
			// The listener is replaced on every bind, outside the inflation branch, so a recycled
			// row opens the details screen for its current position rather than the one it was
			// first built for.
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//Open Stickers  Array detailed Screen
					try {
						if(ConstantsBido.APPLICATION_DEBUG)
							Log.v(TAG,  "Sticker Clicked: " + position);
						Intent stickerDetailsIntent = new Intent(context,StickersDetailsSreen.class);
						stickerDetailsIntent.putExtra("POSITION", position);
						startActivityForResult(stickerDetailsIntent,STICKER_PICK);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			ViewHolder holder = (ViewHolder)rowView.getTag();
			holder.stickerName.setText(stickercatbeanList.get(position).getStickerName());
			holder.stickerPrice.setText(stickercatbeanList.get(position).getStickerPrice());
			holder.stickerDescription.setText(stickercatbeanList.get(position).getStickerDescription());
			holder.stickerIcon.setImageResource(stickercatbeanList.get(position).getStickerImageId());
			return rowView;
		}
		class ViewHolder{
			public ImageView stickerIcon;
			public TextView stickerName;
			public TextView stickerPrice;
			public TextView stickerDescription;
		}
	}
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// A cancelled or other result leaves this screen open.
		if(resultCode == RESULT_OK){
			if(requestCode == STICKER_PICK){
					// Falls back to R.drawable.logo_medium when the returned intent has no
					// "STICKER_ID"; the id is then handed on unchanged to this activity's own
					// caller.
					int sticker_id = data.getIntExtra("STICKER_ID",R.drawable.logo_medium);
					
					Intent returnIntent = new Intent();
					returnIntent.putExtra("STICKER_ID",sticker_id);
					setResult(RESULT_OK, returnIntent);
					finish();
					
				}
		}
	}


}
