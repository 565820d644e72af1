/*
 * Backs a list of nearby users with one row per NearByBidoBean, reading counts and items straight
 * from the list passed to the constructor. getView inflates a row or reuses one and shows the
 * bean's name and distance. It requests the icon through ImageLoader, and a tap opens ChatActivity
 * with that bean. The list is kept by reference, so whoever changes it must call
 * notifyDataSetChanged.
 */
package com.dallario.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallario.bean.NearByBidoBean;
import com.dallario.imageloader.ImageLoader;
import com.dallario.main.ChatActivity;
import com.dallario.main.R;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;

public class BidoNearByAdapter extends BaseAdapter {
	private static final String TAG = "ContactListAdapter";
	private Context context;
	private ArrayList<NearByBidoBean> frndNearByList;
	private LayoutInflater layout_Inflater;
	private ImageLoader imageLoader;

	/**
	 * Constructor of Adapter Class
	 * 
	 * @param ctx
	 * @param frndNearBy
	 *            ArrayList<NearByBidoBean>
	 */
	public BidoNearByAdapter(Context ctx, ArrayList<NearByBidoBean> frndNearBy) {
		this.context = ctx;
		this.frndNearByList = frndNearBy;
		this.layout_Inflater = LayoutInflater.from(ctx);
		this.imageLoader = new ImageLoader(ctx);
	}

	@Override
	public int getCount() {
		return frndNearByList.size();
	}

	@Override
	public Object getItem(int position) {
		return frndNearByList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the index, so an entry's id changes whenever entries before it are
		// inserted or removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder = new ViewHolder();
		// Only a freshly inflated row looks up its child views and stores them as the view's tag;
		// a recycled convertView already carries the holder from its own inflation, which is read
		// back after this block.
		if (convertView == null) {
			rowView = layout_Inflater.inflate(R.layout.bido_nearby_details, null);
			viewHolder.image_frnd = (ImageView) rowView.findViewById(R.id.img_nearBydefaultpic);
			viewHolder.name_frndMain = (TextView) rowView.findViewById(R.id.tvNearByUserNameMain);
			viewHolder.name_frnd = (TextView) rowView.findViewById(R.id.tv_nearByUserName);
			viewHolder.phone_frnd = (TextView) rowView.findViewById(R.id.tv_nearByUserPhone);
			viewHolder.distance_frnd = (TextView) rowView.findViewById(R.id.tv_nearByDistance);

			/*Set Visibility*/
			try {
				viewHolder.name_frndMain.setVisibility(View.VISIBLE);
				viewHolder.name_frnd.setVisibility(View.GONE);
				viewHolder.phone_frnd.setVisibility(View.GONE);
			} catch(Exception e) {
				e.printStackTrace();
			}

			rowView.setTag(viewHolder);
		}

		rowView.setClickable(true);
		rowView.setFocusable(true);
		// The click listener is replaced on every bind, so a recycled row always opens the entry
		// at the position it is currently bound to.
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					NearByBidoBean frndNearbyDetails = frndNearByList.get(position);
					if (ConstantsBido.APPLICATION_DEBUG)
						Log.v(TAG, "User: " + frndNearbyDetails.getFriendNearbyName() + " selected");

					// The bean is sent as a Serializable under ConstantsBido.KEY_ARRAYLIST_OBJECT
					// with LAUNCHER set to BIDO_NEARBY. FLAG_ACTIVITY_NEW_TASK lets startActivity
					// work even when the constructor's context is not an Activity.
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("LAUNCHER", "BIDO_NEARBY");
					Bundle bundle = new Bundle();
					bundle.putSerializable(ConstantsBido.KEY_ARRAYLIST_OBJECT, frndNearbyDetails);
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.name_frndMain.setText(frndNearByList.get(position).getFriendNearbyName());
		holder.distance_frnd.setText(frndNearByList.get(position).getFriendNearbyDistance());
		// The bean holds only a path relative to the web-service base, which is prefixed here; the
		// same full string is set as the image view's tag and passed to DisplayImage with a size
		// of 70 by 70.
		String frndNearByIconURL = "http://messenger-service.example/webservices/" + frndNearByList.get(position).getFriendNearbyIconURL();
		holder.image_frnd.setTag(frndNearByIconURL);
		imageLoader.DisplayImage(frndNearByIconURL, holder.image_frnd, 70,70);
		return rowView;
	}

	/**
	 * Viewholder class
	 * 
	 */
	static class ViewHolder {
		public ImageView image_frnd;
		public TextView name_frndMain,name_frnd, phone_frnd, distance_frnd;
	}
}
