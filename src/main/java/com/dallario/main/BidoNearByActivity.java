package com.dallario.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallario.adapter.BidoNearByAdapter;
import com.dallario.bean.NearByBidoBean;
import com.dallario.parser.BidoJsonToListParser;
import com.dallario.parser.JSONParser;
import com.dallario.settings.AlertDialogManager;
import com.dallario.settings.BidoSettings;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * This class is used to view the list of users , who are all nearest to my
 * current location.
 * 
 **/

public class BidoNearByActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "BidoNearByActivity";
	/**
	 * Context of the class
	 */
	private Context context;
	/**
	 * This parameter is used to store the screen title name
	 */
	private TextView tv_headerTitle;
	/**
	 * This parameter is used to take the screen back by pressing image
	 */
	private LinearLayout ll_contactListback;

	/**
	 * This parameter is used to store the listview object, which shows the list
	 * of my friend nearest to my location
	 */
	private ListView lv_BidoNearByList;

	/**
	 * This parameter is used to show if User have no friends near by location
	 */
	private TextView tv_NearByEmptyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bido_nearby);
		this.context = this;
		initUI();
		initializeHeader();
		// The list load starts after initUI, so onPostExecute finds lv_BidoNearByList and
		// tv_NearByEmptyList already assigned.
		initializeBidoNearByList();
	}

	/**
	 * This helper method is used to show the initialize the UI
	 */
	private void initUI() {
		lv_BidoNearByList = (ListView) findViewById(R.id.lv_nearByList);
		tv_NearByEmptyList = (TextView) findViewById(R.id.tv_nearByEmptyList);
		lv_BidoNearByList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.v(TAG, "onScroll State Changed");
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.v(TAG, "onScroll");
			}
		});
	}

	/**
	 * This helper method is used to show the header view of the activity
	 */
	private void initializeHeader() {
		tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tv_headerTitle.setText(getResources().getString(R.string.bidoNearBy));
		ll_contactListback = (LinearLayout) findViewById(R.id.ll_contactListback);
		ll_contactListback.setOnClickListener(this);
	}

	/**
	 * This helper method is used to execute the task to load the bido near by
	 * friends list ( Background process )
	 */
	private void initializeBidoNearByList() {
		try {
			new AsyncBidoNearByList(context).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ll_contactListback) {
			finish();
		}
	}

	/**
	 * This is an inner class, so it holds the activity and reads the activity's views and context
	 * from onPostExecute.
	 */
	public class AsyncBidoNearByList extends
			AsyncTask<String, String, ArrayList<NearByBidoBean>> {

		private static final String TAG = "AsyncBidoNearByList";
		private ProgressDialog pDialogNearBy;

		public AsyncBidoNearByList(Context context) {
		}

		@Override
		protected void onPreExecute() {
			try {
				// The dialog is built on the activity itself, because a dialog needs an activity
				// window to show in.
				pDialogNearBy = new ProgressDialog(BidoNearByActivity.this);
				pDialogNearBy.setMessage(Html
						.fromHtml("<b>Wait</b><br/>Loading list..."));
				pDialogNearBy.setIndeterminate(true);
				// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
				pDialogNearBy.setCancelable(false);
				pDialogNearBy.show();
			} catch (Exception e) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.e("CallHistoryAsyncTask: ", e.toString());
				}
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<NearByBidoBean> doInBackground(String... params) {
			// The result stays null when the request or its reply fails, so onPostExecute reports
			// the failure instead of the empty-list message.
			ArrayList<NearByBidoBean> bidoNearByList = null;
			try {
				String NEAR_BY_URL = "https://service.example/webservices2/bidonearby.php";
				String usrUnqId = BidoSettings.getUserUniqueServerId();
				// When no server id is held, MainHelper.initUserCredentialPrefValue is called once
				// and the id is read again; it may still be null after that.
				if (usrUnqId == null) {
					MainHelper.initUserCredentialPrefValue(context);
					usrUnqId = BidoSettings.getUserUniqueServerId();
				}

				String usrLatitude = BidoSettings.getUserLatitude();
				String usrLongitude = BidoSettings.getUserLongitude();
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.v(TAG, "User Id : " + usrUnqId);
					Log.v(TAG, "Lats: " + usrLatitude);
					Log.v(TAG, "Longs: " + usrLongitude);
				}

				JSONParser jParserObj = JSONParser.getInstanceJSONParser();
				if (jParserObj != null) {

					List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(
							2);
					namePairValue.add(new BasicNameValuePair("userid",
							usrUnqId));
					namePairValue.add(new BasicNameValuePair("latitude",
							usrLatitude));
					namePairValue.add(new BasicNameValuePair("longitude",
							usrLongitude));
					// The request sends userid, latitude and longitude. A null or empty JSON reply
					// leaves bidoNearByList null.
					JSONObject jsonOBJ = jParserObj.getUserJSONObject(
							NEAR_BY_URL, namePairValue);
					if (jsonOBJ != null) {
						if (jsonOBJ.length() > 0) {
							if (ConstantsBido.APPLICATION_DEBUG) {
								Log.v(TAG, "Data: " + jsonOBJ);
							}
							BidoJsonToListParser listParserObj = BidoJsonToListParser
									.getBidoJsontoListParserInstance();
							bidoNearByList = listParserObj
									.getNearByList(jsonOBJ);
						}

					}
				}
			} catch (Exception e) {

			}
			return bidoNearByList;
		}

		@Override
		protected void onPostExecute(
				final ArrayList<NearByBidoBean> frndNearByList) {
			super.onPostExecute(frndNearByList);
			try {
				// The dialog is dismissed before the list is updated, whatever the result.
				if (pDialogNearBy.isShowing()) {
					pDialogNearBy.dismiss();
				}
				// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
				// at once.
				BidoNearByActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							if (frndNearByList == null) {
								new AlertDialogManager().showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle),
										getResources().getString(R.string.NetConnectionMSG), false);
								return;
							}
							// A non-empty result sets a new adapter and hides the empty label.
							// Otherwise the adapter is cleared and the label shown, so no earlier
							// list stays visible.
							if (frndNearByList != null && frndNearByList.size() > 0) {
								lv_BidoNearByList
										.setAdapter(new BidoNearByAdapter(
												context, frndNearByList));
								if (tv_NearByEmptyList != null) {
									if (tv_NearByEmptyList.isShown()) {
										tv_NearByEmptyList
												.setVisibility(View.GONE);
									}
								}
							} else {
								if (lv_BidoNearByList != null) {
									lv_BidoNearByList.setAdapter(null);
								}
								if (tv_NearByEmptyList != null) {
									if (!tv_NearByEmptyList.isShown()) {
										tv_NearByEmptyList
												.setVisibility(View.VISIBLE);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} catch (Exception e) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.e(TAG, e.toString());
				}
			}

		}

	}
}
