/*
 * Backs the contact list, where each FriendDetails entry is either a single friend or, when
 * getFrndType is "group", a group chat. getView lays out a row by that type and shows an unread
 * badge from getUnreadMessages. It wires the chat and call icons to ChatActivity and
 * CallingActivity, and makes a tap on a group row open its chat and a long press offer to leave
 * it. Leaving runs DeleteGroupChatAsyncTask, which posts the user and group ids to the service
 * and, on success, removes that index from the shared list and refreshes the adapter.
 */
package com.dallario.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallario.bean.FriendDetails;
import com.dallario.imageloader.ImageLoader;
import com.dallario.main.CallingActivity;
import com.dallario.main.ChatActivity;
import com.dallario.main.MainHelper;
import com.dallario.main.R;
import com.dallario.parser.JSONParser;
import com.dallario.settings.AlertDialogManager;
import com.dallario.settings.BidoSettings;
import com.dallario.settings.ConnectionDetector;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ContactListAdapter extends BaseAdapter {
	private static final String TAG = "ContactListAdapter";
	private Context context;
	/**
	 * Cast from the constructor's context for runOnUiThread in DeleteGroupChatAsyncTask, so
	 * construction throws ClassCastException unless the context is an Activity.
	 */
	private Activity activity;
	/**
	 * Held by reference, not copied; the delete task removes entries from this same list, so the
	 * caller's list shrinks as well.
	 */
	private ArrayList<FriendDetails> frndContactList;
	private LayoutInflater layout_Inflater;
	private ImageLoader imageLoader;

	/**
	 * Constructor of Adapter Class
	 * 
	 * @param ctx
	 * @param frndcontact
	 *            ArrayList<FriendDetails>
	 */
	public ContactListAdapter(Context ctx, ArrayList<FriendDetails> frndcontact) {
		this.context = ctx;
		this.activity = (Activity) ctx;
		this.frndContactList = frndcontact;
		this.layout_Inflater = LayoutInflater.from(ctx);
		this.imageLoader = new ImageLoader(ctx);
	}

	@Override
	public int getCount() {
		return frndContactList.size();
	}

	@Override
	public Object getItem(int position) {
		return frndContactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder = new ViewHolder();
		// Only a freshly inflated row looks up its child views and stores the holder as its tag; a
		// recycled convertView already carries one and it is read back after this block.
		if (convertView == null) {
			rowView = layout_Inflater.inflate(R.layout.contactlist_details,
					null);
			viewHolder.image_frnd = (ImageView) rowView
					.findViewById(R.id.img_calldefaultpic);
			viewHolder.name_frnd = (TextView) rowView
					.findViewById(R.id.tv_callUserName);
			viewHolder.phone_frnd = (TextView) rowView
					.findViewById(R.id.tv_callUserPhone);
			viewHolder.tvCallGroupName = (TextView) rowView
					.findViewById(R.id.tv_callGroupName);

			viewHolder.rlContactDetailsPhoneChat = (RelativeLayout) rowView
					.findViewById(R.id.rlContactDetailsPhoneChat);
			// Initialization of Image View Chat.
			viewHolder.img_chat_frnd = (ImageView) rowView
					.findViewById(R.id.img_chat_frnd);
			viewHolder.img_call_frnd = (ImageView) rowView
					.findViewById(R.id.img_call_frnd);
			// Initialize the chat message counter.
			viewHolder.imgChatCounter = (Button) rowView
					.findViewById(R.id.img_chat_counter);
			// Initialize the chat message counter.
			viewHolder.imgGroupChatCounter = (Button) rowView
					.findViewById(R.id.img_gropChat_counter);
			rowView.setTag(viewHolder);
		}

		// These default listeners do nothing, and the long press returns false so it is not
		// consumed. Setting them on every bind clears whatever a recycled group row had attached;
		// the group branch below replaces them again.
		rowView.setClickable(true);
		rowView.setFocusable(true);
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		rowView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				return false;
			}
		});

		ViewHolder holder = (ViewHolder) rowView.getTag();
		// chat counter
		String chat_counter = frndContactList.get(position).getUnreadMessages();
		if (frndContactList.get(position).getFrndType().equals("group")) {
			holder.imgChatCounter.setVisibility(View.GONE);
			if (chat_counter.equals("0")) {
				holder.imgGroupChatCounter.setVisibility(View.GONE);
			} else {
				holder.imgGroupChatCounter.setVisibility(View.VISIBLE);
				holder.imgGroupChatCounter.setText(chat_counter);
			}
		} else {
			holder.imgGroupChatCounter.setVisibility(View.GONE);
			if (chat_counter.equals("0")) {
				holder.imgChatCounter.setVisibility(View.GONE);
			} else {
				holder.imgChatCounter.setVisibility(View.VISIBLE);
				holder.imgChatCounter.setText(chat_counter);
			}
		}

		/*Visible Group*/
		if (frndContactList.get(position).getFrndType().equals("group")) {
			// Group rows hide the friend name, phone and call/chat area with INVISIBLE rather than
			// GONE, so those views keep their space while the group name is shown in its own text
			// view.
			holder.rlContactDetailsPhoneChat.setVisibility(View.INVISIBLE);
			holder.name_frnd.setVisibility(View.INVISIBLE);
			holder.phone_frnd.setVisibility(View.INVISIBLE);
			holder.tvCallGroupName.setVisibility(View.VISIBLE);
			holder.tvCallGroupName.setText(frndContactList.get(position).getFriendName());

			rowView.setClickable(true);
			rowView.setFocusable(true);
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ConstantsBido.APPLICATION_DEBUG)
						Log.v(TAG, "Group Selected");
					AlertDialogManager alert = new AlertDialogManager();
					ConnectionDetector conn = new ConnectionDetector(context);
					boolean isConnected = conn.isConnectingToInternet();
					// Without a connection the chat is not opened; only the connection alert from
					// AlertDialogManager is shown.
					if (isConnected) {
						try {
							FriendDetails frndDetails = frndContactList.get(position);
							if (ConstantsBido.APPLICATION_DEBUG)
								Log.v(TAG, "User: " + frndDetails.getFriendName()+ " selected");

							Intent intent = new Intent(context, ChatActivity.class);
							intent.putExtra("LAUNCHER", "CONTACTS");
							Bundle bundle = new Bundle();
							bundle.putSerializable(ConstantsBido.KEY_ARRAYLIST_OBJECT, frndDetails);
							intent.putExtras(bundle);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							// The group badge is hidden right after launch, but nothing here
							// changes the entry's unread count, so the next bind shows whatever
							// getUnreadMessages still returns.
							holder.imgGroupChatCounter.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else
						alert.showAlertDialog(
								context,
								context.getResources().getString(
										R.string.NetConnectionTitle),
								context.getResources().getString(
										R.string.NetConnectionMSG), false);
				}

			});
			// Long click inside the Contact list
			rowView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press so the row's click listener is not
					// also triggered.
					FriendDetails frndDetails = frndContactList.get(position);
					deleteGroupDialog(frndDetails);
					return true;
				}

				/** Call the AsyncTask to Delete Group */
				private void deleteGroupDialog(final FriendDetails frndDetails) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					// The dialog cannot be cancelled, so only Yes or No closes it; connectivity is
					// checked when Yes is pressed, not when the dialog opens.
					builder.setTitle("Group Chat")
							.setMessage("Do you want to delete and exit from group?")
							.setCancelable(false)
							.setIcon(R.drawable.logo_small)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											AlertDialogManager alert = new AlertDialogManager();
											ConnectionDetector conn = new ConnectionDetector(
													context);
											boolean isConnected = conn
													.isConnectingToInternet();
											if (isConnected) {
												// The position captured when this row was bound is
												// handed to the task and later used as the index to
												// remove.
												new DeleteGroupChatAsyncTask(
														frndDetails, position).execute();
											} else {
												alert.showAlertDialog(
														context, context
																.getResources()
																.getString(
																		R.string.NetConnectionTitle),
														context.getResources()
																.getString(
																		R.string.NetConnectionMSG),
														false);
											}

										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		} else {
			// Friend rows restore every view the group branch hid or showed, because a recycled
			// view may last have been bound as a group row.
			holder.rlContactDetailsPhoneChat.setVisibility(View.VISIBLE);
			holder.name_frnd.setVisibility(View.VISIBLE);
			holder.phone_frnd.setVisibility(View.VISIBLE);
			holder.tvCallGroupName.setVisibility(View.INVISIBLE);
			holder.name_frnd.setText(frndContactList.get(position)
					.getFriendName());
			holder.phone_frnd.setText(frndContactList.get(position)
					.getFriendPhone());
			// This log runs on every friend bind, regardless of ConstantsBido.APPLICATION_DEBUG.
			Log.v("user online status ",
					"user " + frndContactList.get(position).getFriendName()
							+ " status "
							+ frndContactList.get(position).getOnlineStatus());
		}

		// The call icon opens CallingActivity with the same LAUNCHER value and bundle key as chat,
		// but without a connectivity check.
		holder.img_call_frnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConstantsBido.APPLICATION_DEBUG)
					Log.v(TAG, "Call to Friend");
				try {
					FriendDetails frndDetails = frndContactList.get(position);
					Log.v(TAG, "User: " + frndDetails.getFriendName()
							+ " selected");
					Intent callIntent = new Intent(context,
							CallingActivity.class);
					callIntent.putExtra("LAUNCHER", "CONTACTS");
					Bundle bundle = new Bundle();
					bundle.putSerializable(ConstantsBido.KEY_ARRAYLIST_OBJECT,
							frndDetails);
					callIntent.putExtras(bundle);
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(callIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		/* Chat */
		holder.img_chat_frnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConstantsBido.APPLICATION_DEBUG)
					Log.v(TAG, "Chat with Friend");

				AlertDialogManager alert = new AlertDialogManager();
				ConnectionDetector conn = new ConnectionDetector(context);
				boolean isConnected = conn.isConnectingToInternet();
				if (isConnected) {
					try {
						FriendDetails frndDetails = frndContactList.get(position);
						Log.v(TAG, "User: " + frndDetails.getFriendName() + " selected");

						Intent intent = new Intent(context, ChatActivity.class);
						intent.putExtra("LAUNCHER", "CONTACTS");
						Bundle bundle = new Bundle();
						bundle.putSerializable(ConstantsBido.KEY_ARRAYLIST_OBJECT, frndDetails);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						holder.imgChatCounter.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					alert.showAlertDialog(context, context.getResources().getString(R.string.NetConnectionTitle),
							context.getResources().getString(R.string.NetConnectionMSG), false);
			}
		});

		// The entry stores an icon path relative to the web-service base; the full string is set
		// as the image view's tag and passed to DisplayImage with 100 and 80.
		String frndIconURL = "http://messenger-service.example/webservices/" + frndContactList.get(position).getFriendIconURL();
		holder.image_frnd.setTag(frndIconURL);
		imageLoader.DisplayImage(frndIconURL, holder.image_frnd, 100,80);
		return rowView;
	}

	/**
	 * Viewholder class
	 * 
	 */
	static class ViewHolder {
		public ImageView image_frnd;
		public TextView name_frnd, phone_frnd, tvCallGroupName;
		public RelativeLayout rlContactDetailsPhoneChat;
		public ImageView img_chat_frnd, img_call_frnd;
		public Button imgChatCounter, imgGroupChatCounter;
	}

	/**
	 * AsyncTask for Delete Group
	 * 
	 */
	public class DeleteGroupChatAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Leaves a group in the background: onPreExecute shows a blocking progress dialog,
		 * doInBackground posts userid and groupid, and onPostExecute dismisses the dialog and
		 * reports the outcome. The entry and its list position are fixed when the task is created.
		 */
		private FriendDetails frndDetails;
		/**
		 * Written in doInBackground and read in onPostExecute; statusMsg stays null when no usable
		 * reply arrived, which makes the failure toast fall back to the connection message.
		 */
		private String status, statusMsg;
		private ProgressDialog pDialog;
		private int position;

		/* Constructor Class */
		public DeleteGroupChatAsyncTask(FriendDetails frndDetails, int position) {
			this.frndDetails = frndDetails;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			try {
				// A failure to create or show the progress dialog is only logged, and the request
				// still runs.
				pDialog = new ProgressDialog(context);
				pDialog.setMessage(Html.fromHtml("<b>Wait</b><br/>Deleting group..."));
				pDialog.setIndeterminate(true);
				pDialog.setCancelable(false);
				pDialog.show();
			} catch (Exception e) {
				if (ConstantsBido.APPLICATION_DEBUG)
					Log.e("DeleteGroupChatAsyncTask: ", e.toString());
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// result stays null on every failure path: no parser instance, a null or empty reply,
			// a status other than "1", or any exception.
			String result = null;
			try {
				String DELETE_GROUPCHAT_URL = "http://messenger-service.example/webservices2/delgroupuser.php";
				// Retrieving the value from SharedPreference
				String userId = BidoSettings.getUserUniqueServerId();
				// If the server id is not loaded yet, the user credential preferences are
				// initialised from the context and the id is read again.
				if (userId == null) {
					MainHelper.initUserCredentialPrefValue(context);
					userId = BidoSettings.getUserUniqueServerId();
				}
				String groupId = frndDetails.getFriendId();
				// Create list of NameValuePairs
				JSONParser jParserObj = JSONParser.getInstanceJSONParser();
				if (jParserObj != null) {
					List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2);
					// parameters to delete the user from the group
					namePairValue.add(new BasicNameValuePair("userid", userId));
					namePairValue.add(new BasicNameValuePair("groupid", groupId));

					JSONObject jsonOBJ = jParserObj.getUserJSONObject(DELETE_GROUPCHAT_URL, namePairValue);
					// An empty object counts as no reply. getString throws if status or statusMsg
					// is missing, which lands in the catch below and leaves result null.
					if (jsonOBJ != null && jsonOBJ.length() > 0) {
						if (ConstantsBido.APPLICATION_DEBUG)
							Log.v(TAG, "Data: " + jsonOBJ);
						status = jsonOBJ.getString("status");
						statusMsg = jsonOBJ.getString("statusMsg");
						if (status.equals("1")) {
							// Confirm successful "Delete Group message"
							result = "SUCCESS";
						}
					}
				}
			} catch (Exception ioe) {
				ioe.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			// The dialog is dismissed before the result is checked, so it closes on both success
			// and failure.
			if (pDialog.isShowing())
				pDialog.dismiss();
			try {
				// onPostExecute already runs on the main thread, so runOnUiThread runs this block
				// at once rather than queuing it.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (result != null && result.equals("SUCCESS")) {
								Toast.makeText(context, statusMsg, Toast.LENGTH_LONG).show();
								// Removes by the position captured at bind time; for example, a
								// group bound at position 2 removes entry 2 of the shared list,
								// and notifyDataSetChanged then redraws the rows.
								frndContactList.remove(position);
								notifyDataSetChanged();
							} else
								Toast.makeText(context, statusMsg != null ? statusMsg
										: context.getString(R.string.NetConnectionMSG), Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				if (ConstantsBido.APPLICATION_DEBUG)
					Log.e("SelectAsyncTask: ", e.toString());
			}
			super.onPostExecute(result);
		}
	}
}
