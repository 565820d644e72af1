/*
 * Runs one conversation. onCreate reads the launching intent into the partner fields and CHAT_ID,
 * builds the list and header from them, then opens a web socket and registers on CHAT_ID. Typed
 * text is shown at once and sent after an optional translation; stickers are sent directly, and
 * media is uploaded first so that the returned url can be sent. Frames from others arrive in
 * onTextMessage and are added to chatList, which the adapter renders. onResume and onPause report
 * the screen as open or closed, and onNewIntent can switch the screen to another chat.
 */
package com.dallario.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallario.async.AsyncContentUpload;
import com.dallario.async.UpdateChatScreenStatusAsync;
import com.dallario.async.UpdateReadNotifAsync;
import com.dallario.bean.ChatBean;
import com.dallario.bean.FriendDetails;
import com.dallario.bean.NearByBidoBean;
import com.dallario.database.BidoDBHandler;
import com.dallario.imageloader.ImageLoader;
import com.dallario.settings.BidoSettings;
import com.dallario.translate.TranslateHelper;
import com.dallario.util.ConstantsBido;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

/**
 * Chat window for one friend, a group, a nearby user or a notification. Messages go over the web
 * socket as "broadcast" frames; the list lives only while the screen is open.
 */
@SuppressWarnings("deprecation")
public class ChatActivity extends Activity implements View.OnClickListener {
	private static final String 			TAG = "ChatActivity";
	/**
	 * Request codes: PICK_IMAGE, PICK_VIDEO and PICK_AUDIO must stay consecutive, because the
	 * media dialog starts PICK_IMAGE + which, where which is 0, 1 or 2.
	 */
	private static final int 				PICK_STICKER = 21;
	private static final int 				PICK_DOODLE = 22;
	private static final int 				PICK_IMAGE = 23;
	private static final int 				PICK_VIDEO = 24;
	private static final int 				PICK_AUDIO = 25;
	private Context 						context;
	private ListView 						lvChatList;
	private EditText 						etChatMessage;
	private TextView 						tvChatSend, tvHeaderTitle, tvChatGroupEdit;
	private ImageView 						imgChatSticker, imgChatDoodle, imgChatMedia, imgChatCall, imgMenuChatScreen;
	private LinearLayout 					llContactListback;
	/**
	 * Tells which screen started this one; it decides how initIntent reads the extra and which
	 * bean the call button passes on.
	 */
	private String							LAUNCHER;
	private FriendDetails					frndDetails;
	private NearByBidoBean					frndNearByDetails;
	private ChatBean						notifBean;
	/**
	 * CHAT_ID is the same at both ends of a conversation and keys every socket frame and status
	 * call; notifSenderId names the user whose notifications are marked read.
	 */
	private String							CHAT_ID, myId, partnerId, partnerName, partnerLanguages, notifSenderId;
	private String							chatWindowType;// "user" or "group"
	/**
	 * Holds only this session's messages, so it starts empty or with the notification message.
	 */
	private ArrayList<ChatBean>				chatList = new ArrayList<ChatBean>();
	private ChatListAdapter					chatAdapter;
	/**
	 * Replaced, not reused, when onNewIntent changes chat, so the new handler registers on the new
	 * CHAT_ID.
	 */
	private WebSocketConnection 			mConnection = new WebSocketConnection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chat_screen);

		context = ChatActivity.this;

		// The id may not be loaded yet, so MainHelper.initUserCredentialPrefValue is called and
		// the id is read again.
		myId = BidoSettings.getUserUniqueServerId();
		if (myId == null) {
			MainHelper.initUserCredentialPrefValue(context);
			myId = BidoSettings.getUserUniqueServerId();
		}

		// initIntent must run first, because initUI and initializeHeader read partnerName and
		// chatWindowType, and the socket's first frame carries CHAT_ID.
		initIntent(getIntent());
		// When the screen was opened from a notification, that message becomes the first row.
		if (notifBean != null)
			chatList.add(notifBean);
		initUI();
		initializeHeader();
		stablishSocketConnection();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A notification of another chat turns this screen to that chat; a message of this chat
		// has reached the list over the socket.
		String oldChatId = CHAT_ID;
		initIntent(intent);
		// A launch without usable extras leaves CHAT_ID unchanged, so nothing is reset. CHAT_ID
		// must be non-null here.
		if (!CHAT_ID.equals(oldChatId)) {
			chatList.clear();
			chatList.add(notifBean);
			chatAdapter.notifyDataSetChanged();
			initializeHeader();
			// The old connection is dropped so that frames of the previous chat stop arriving.
			mConnection.disconnect();
			mConnection = new WebSocketConnection();
			stablishSocketConnection();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A static flag, cleared first so that the new group name and members from GroupChatHelper
		// are applied only once.
		if (ConstantsBido.GROUP_CHAT_EDITED) {
			ConstantsBido.GROUP_CHAT_EDITED = false;
			if (frndDetails != null && chatWindowType.equals("group")) {
				frndDetails.setFriendName(GroupChatHelper.GroupUpdateName);
				frndDetails.setGroupMembers(GroupChatHelper.GroupUpdateMembers);
				partnerName = GroupChatHelper.GroupUpdateName;
				tvHeaderTitle.setText(partnerName);
			}
		}
		// Status "1" marks this user as on this chat screen and is matched by "0" in onPause. The
		// second task marks notifications from notifSenderId on this chat as read.
		new UpdateChatScreenStatusAsync(CHAT_ID, myId, "1", chatWindowType).execute();
		new UpdateReadNotifAsync(CHAT_ID, notifSenderId, myId, chatWindowType).execute();
		ConstantsBido.IS_CHAT_READ = true;

		// Chat background chosen in BackgroundSettings.
		String bgPath = MenuHelper.getBidoBgImagePathPref(context);
		// A missing or empty preference keeps the layout's own background.
		if (bgPath != null && bgPath.length() > 0) {
			lvChatList.setBackgroundDrawable(Drawable.createFromPath(bgPath));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		new UpdateChatScreenStatusAsync(CHAT_ID, myId, "0", chatWindowType).execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mConnection.isConnected()) {
			mConnection.disconnect();
		}
	}

	private void initIntent(Intent in) {
		// A missing intent, bundle or launcher leaves every field as it was.
		if (in == null)
			return;
		Bundle bundle = in.getExtras();
		if (bundle == null)
			return;

		LAUNCHER = bundle.getString(ConstantsBido.KEY_LAUNCHER);
		if (LAUNCHER == null || LAUNCHER.length() <= 0)
			return;

		// Contact list entries can be friends or groups; a FriendDetails whose frndType is "group"
		// opens a group chat.
		if (LAUNCHER.equals(ConstantsBido.CONTACTLIST_LAUNCHER)) {
			frndDetails = (FriendDetails) in.getSerializableExtra(ConstantsBido.KEY_ARRAYLIST_OBJECT);
			partnerId = frndDetails.getFriendId();
			partnerName = frndDetails.getFriendName();
			partnerLanguages = frndDetails.getFriendLangugaes();
			chatWindowType = "group".equals(frndDetails.getFrndType()) ? "group" : "user";
		} else if (LAUNCHER.equals(ConstantsBido.NEARBYBIDO_LAUNCHER)) {
			frndNearByDetails = (NearByBidoBean) in.getSerializableExtra(ConstantsBido.KEY_ARRAYLIST_OBJECT);
			partnerId = frndNearByDetails.getFriendNearbyId();
			partnerName = frndNearByDetails.getFriendNearbyName();
			partnerLanguages = frndNearByDetails.getFriendNearbyLanguages();
			chatWindowType = "user";
		} else if (LAUNCHER.equals(ConstantsBido.NOTIF_LAUNCHER)) {
			// A notification carries CHAT_ID ready-made, so this branch returns before CHAT_ID is
			// built below.
			notifBean = (ChatBean) in.getSerializableExtra(ConstantsBido.KEY_ARRAYLIST_OBJECT);
			CHAT_ID = notifBean.getChatId();
			notifSenderId = notifBean.getSenderIdViaNotif();
			// In a group notification the receiver id is the group, so the group is the partner;
			// otherwise the sender is the partner.
			if ("group".equals(notifBean.getFrndTypeNotif())) {
				chatWindowType = "group";
				partnerId = notifBean.getReceiverIdViaNotif();
				partnerName = notifBean.getGroupNameNotif();
			} else {
				chatWindowType = "user";
				partnerId = notifBean.getSenderIdViaNotif();
				partnerName = notifBean.getChatUserName();
			}
			// The friend (or group) as the contact list stored it, for the call and group edit.
			frndDetails = new BidoDBHandler(context).getFriendData(partnerId);
			// A bean with a null id means no stored entry, so the fields the call and group edit
			// screens need are filled from the notification.
			if (frndDetails.getFriendId() == null) {
				frndDetails.setFriendId(partnerId);
				frndDetails.setFriendName(partnerName);
				frndDetails.setFriendIconURL(notifBean.getChatUserIconURL());
				frndDetails.setFriendStatus(notifBean.getSenderStatusViaNotif());
				frndDetails.setFrndType(chatWindowType);
			}
			partnerLanguages = frndDetails.getFriendLangugaes();
			return;
		}
		// For contact and nearby launches, the notifications to mark read are the partner's.
		notifSenderId = partnerId;
		// Both ends build the same id: the two user ids in order, or the group id.
		if (chatWindowType.equals("group")) {
			CHAT_ID = "group_" + partnerId;
		} else if (myId.compareTo(partnerId) < 0) {
			CHAT_ID = myId + "_" + partnerId;
		} else {
			CHAT_ID = partnerId + "_" + myId;
		}
	}

	private void initUI() {
		// The adapter exists before the socket opens, which matters because addChatRow notifies
		// it.
		lvChatList = (ListView) findViewById(R.id.lv_chatList);
		chatAdapter = new ChatListAdapter();
		lvChatList.setAdapter(chatAdapter);

		etChatMessage = (EditText) findViewById(R.id.et_chatMessage);
		tvChatSend = (TextView) findViewById(R.id.tv_chatSend);
		tvChatSend.setOnClickListener(this);
		imgChatSticker = (ImageView) findViewById(R.id.img_chatSticker);
		imgChatSticker.setOnClickListener(this);
		imgChatDoodle = (ImageView) findViewById(R.id.img_chatDoodle);
		imgChatDoodle.setOnClickListener(this);
		imgChatMedia = (ImageView) findViewById(R.id.img_chatMedia);
		imgChatMedia.setOnClickListener(this);
	}

	/**
	 * Also called from onNewIntent after a chat switch, so it only sets views from the current
	 * fields.
	 */
	private void initializeHeader() {
		llContactListback = (LinearLayout) findViewById(R.id.ll_contactListback);
		llContactListback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvHeaderTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tvHeaderTitle.setText(partnerName);

		imgChatCall = (ImageView) findViewById(R.id.img_chatCall);
		imgChatCall.setOnClickListener(this);
		tvChatGroupEdit = (TextView) findViewById(R.id.tv_chatGroupEdit);
		tvChatGroupEdit.setOnClickListener(this);
		imgMenuChatScreen = (ImageView) findViewById(R.id.imgMenuChatScreen);
		imgMenuChatScreen.setOnClickListener(this);
		// A group is edited, a user is called.
		if (chatWindowType.equals("group")) {
			imgChatCall.setVisibility(View.GONE);
			tvChatGroupEdit.setVisibility(View.VISIBLE);
		} else {
			imgChatCall.setVisibility(View.VISIBLE);
			tvChatGroupEdit.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tvChatSend) {
			String text = etChatMessage.getText().toString();
			// Blank or whitespace-only text is ignored.
			if (text.trim().length() == 0)
				return;
			etChatMessage.setText("");
			// The row shows the original text at once; only the text sent over the socket is
			// translated.
			addChatRow("SENDER", ChatBean.CHAT_TYPE_TEXT, text, null);
			new TranslateChatAsyncTask(text).execute();
		} else if (v == imgChatSticker) {
			startActivityForResult(new Intent(context, StickersCategoryActivity.class), PICK_STICKER);
		} else if (v == imgChatDoodle) {
			startActivityForResult(new Intent(context, DoodleActivity.class), PICK_DOODLE);
		} else if (v == imgChatMedia) {
			final Uri[] mediaUris = { MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };
			new AlertDialog.Builder(context).setItems(new String[] { "Image", "Video", "Audio" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which = 0, 1 or 2 maps to PICK_IMAGE, PICK_VIDEO or PICK_AUDIO.
							startActivityForResult(new Intent(Intent.ACTION_PICK, mediaUris[which]), PICK_IMAGE + which);
						}
					}).show();
		} else if (v == imgChatCall) {
			Intent intent = new Intent(context, CallingActivity.class);
			Bundle bundle = new Bundle();
			// A nearby user is passed on as its NearByBidoBean; every other launch, including a
			// notification, passes frndDetails as a contact-list launch.
			if (LAUNCHER.equals(ConstantsBido.NEARBYBIDO_LAUNCHER)) {
				intent.putExtra(ConstantsBido.KEY_LAUNCHER, ConstantsBido.NEARBYBIDO_LAUNCHER);
				bundle.putSerializable(ConstantsBido.KEY_ARRAYLIST_OBJECT, frndNearByDetails);
			} else {
				intent.putExtra(ConstantsBido.KEY_LAUNCHER, ConstantsBido.CONTACTLIST_LAUNCHER);
				bundle.putSerializable(ConstantsBido.KEY_ARRAYLIST_OBJECT, frndDetails);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == tvChatGroupEdit) {
			Intent intent = new Intent(context, GroupChatActivity.class);
			intent.putExtra(ConstantsBido.KEY_LAUNCHER, ConstantsBido.CHAT_LAUNCHER);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ConstantsBido.KEY_ARRAYLIST_OBJECT, frndDetails);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == imgMenuChatScreen) {
			openOptionsMenu();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.chat_screen_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_language)
			startActivity(new Intent(context, BidoLanguageActivity.class));
		// Returns true for every item, so no selection is handled anywhere else.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers and results without data are ignored.
		if (resultCode != RESULT_OK || data == null)
			return;

		if (requestCode == PICK_STICKER) {
			// A sticker travels as its drawable resource id written as a decimal string, and
			// getView parses it back. logo_medium is used when the extra is missing.
			String stickerId = String.valueOf(data.getIntExtra("STICKER_ID", R.drawable.logo_medium));
			addChatRow("SENDER", ChatBean.CHAT_TYPE_STICKER, stickerId, null);
			sendChatMessage(ChatBean.CHAT_TYPE_STICKER, stickerId);
		} else if (requestCode == PICK_DOODLE) {
			// A doodle is sent as an image straight from the path the doodle screen returned,
			// without being copied.
			uploadMedia(ChatBean.CHAT_TYPE_IMAGE, data.getStringExtra("DOODLE_PATH"));
		} else if (requestCode >= PICK_IMAGE && requestCode <= PICK_AUDIO) {
			Uri mediaUri = data.getData();
			// When the media store gives no path, the uri's own path is used.
			String fileSrc = getRealPathFromURI(mediaUri.toString());
			if (fileSrc == null)
				fileSrc = mediaUri.getPath();
			File sourceFile = new File(fileSrc);
			ChatHelper chatHelper = ChatHelper.getInstanceChatHelper();
			String chatType = requestCode == PICK_IMAGE ? ChatBean.CHAT_TYPE_IMAGE
					: requestCode == PICK_VIDEO ? ChatBean.CHAT_TYPE_VIDEO : ChatBean.CHAT_TYPE_AUDIO;
			// ChatHelper copies the picked file before the upload; a null result means it could
			// not be saved, so nothing is sent.
			File saved = requestCode == PICK_IMAGE ? chatHelper.saveMediaImageSent(sourceFile)
					: requestCode == PICK_VIDEO ? chatHelper.saveMediaVideoSent(sourceFile) : chatHelper.saveMediaAudioSent(sourceFile);
			if (saved == null)
				Toast.makeText(this, "File currupted.", Toast.LENGTH_LONG).show();
			else
				uploadMedia(chatType, saved.getPath());
		}
	}

	private String getRealPathFromURI(String contentURI) {
		Uri contentUri = Uri.parse(contentURI);
		String res = "";
		String[] proj = { MediaStore.MediaColumns.DATA };
		// With no cursor, the uri's path is returned; otherwise the DATA column of the first row
		// is.
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null) {
			res = contentUri.getPath();
		} else {
			cursor.moveToFirst();
			int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			res = cursor.getString(column_index);
			cursor.close();
		}
		return res;
	}

	/** Uploads the file to savechatcontent.php and sends the url it gets back. */
	private void uploadMedia(final String chatType, String mediaPath) {
		ChatBean chatBean = new ChatBean();
		chatBean.setChatId(CHAT_ID);
		chatBean.setChatSenderId(myId);
		chatBean.setChatReceiverId(partnerId);
		chatBean.setChatType(chatType);
		chatBean.setChatTime(String.valueOf(System.currentTimeMillis()));
		chatBean.setChatTask(chatWindowType.equals("group") ? "groupchat" : "userchat");
		chatBean.setChatMediaPath(mediaPath);

		// The row is added only after the upload and holds the server's url, not the local path,
		// so a failed upload shows no row.
		new AsyncContentUpload(context, chatBean, mediaPath) {
			@Override
			protected void onPostExecute(String url) {
				super.onPostExecute(url);
				if (url != null) {
					addChatRow("SENDER", chatType, url, null);
					sendChatMessage(chatType, url);
				} else {
					Log.e(TAG, "Upload failed: " + chatType);
				}
			}
		}.execute();
	}

	/**
	 * Must run on the UI thread because it notifies the adapter. userType "SENDER" or "RECEIVER"
	 * sets the row's side in getView.
	 */
	private void addChatRow(String userType, String chatType, String message, String userName) {
		ChatBean chatBean = new ChatBean();
		chatBean.setChatUserType(userType);
		chatBean.setChatType(chatType);
		chatBean.setChatUserMessage(message);
		chatBean.setChatUserName(userName);
		chatList.add(chatBean);
		chatAdapter.notifyDataSetChanged();
	}

	/** Translates a text from my language to the other user's, then sends it. */
	private class TranslateChatAsyncTask extends AsyncTask<String, String, String> {
		private String text;

		public TranslateChatAsyncTask(String text) {
			this.text = text;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String myLanguages = BidoSettings.getLanguageSelected();
			try {
				// Only one-to-one chats are translated, from the first of my languages to the
				// first of the partner's: with "en, fr" and "de" the call is en to de.
				if (chatWindowType.equals("user") && myLanguages != null && partnerLanguages != null
						&& partnerLanguages.length() > 0) {
					result = TranslateHelper.getTranslation(text, myLanguages.split(",")[0].trim(),
							partnerLanguages.split(",")[0].trim(), context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result, which comes from a group chat, missing languages or a failed call,
			// sends the original text instead.
			sendChatMessage(ChatBean.CHAT_TYPE_TEXT, result != null ? result : text);
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends a chat message as a "broadcast" frame. The server relays it to the others on CHAT_ID
	 * and pushes it (status 11) to those not on it.
	 */
	private void sendChatMessage(String chatType, String message) {
		final JSONObject jObj = new JSONObject();
		try {
			// chatid routes the frame, userid lets receivers drop their own echo, and sendername
			// is shown on group rows.
			jObj.put("chatid", CHAT_ID);
			jObj.put("chat_task", "broadcast");
			jObj.put("userid", myId);
			jObj.put("RECEIVER_ID", partnerId);
			jObj.put(ChatBean.KEY_CHAT_TYPE, chatType);
			jObj.put("message", message);
			jObj.put("sendername", BidoSettings.getUserName());
			Log.v(TAG, "JSON: " + jObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// When not connected, a new connection is started and the frame is sent once after 3000
		// ms, only if the connection is up by then.
		if (mConnection.isConnected()) {
			mConnection.sendTextMessage(jObj.toString());
		} else {
			stablishSocketConnection();
			Log.v(TAG, "Reconnect to Server called");
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (mConnection.isConnected()) {
						mConnection.sendTextMessage(jObj.toString());
					}
				}
			}, 3000);
		}
	}

	private void stablishSocketConnection() {
		// The address is the socket_ip and socket_port string resources joined by a colon.
		final String wsuri = getString(R.string.socket_ip) + ":" + getString(R.string.socket_port);
		try {
			mConnection.connect(wsuri, new WebSocketHandler() {
				@Override
				public void onOpen() {
					Log.d(TAG, "Status: Connected to " + wsuri);
					// This first frame registers the device on CHAT_ID so the server can relay
					// this chat's broadcasts to it.
					JSONObject jObj = new JSONObject();
					try {
						jObj.put("chatid", CHAT_ID);
						jObj.put("chat_task", "connectDevice");
						jObj.put("userid", myId);
						jObj.put("message", "request to connect with chat");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mConnection.sendTextMessage(jObj.toString());
				}

				@Override
				public void onTextMessage(String payload) {
					Log.d(TAG, "Got: " + payload);
					try {
						JSONObject jObj = new JSONObject(payload);
						// Only broadcast frames from another user become rows, since own messages
						// were added when sent. The type defaults to text, and a frame without a
						// message throws and is logged.
						if ("broadcast".equals(jObj.optString("chat_task")) && !myId.equals(jObj.optString("userid"))) {
							addChatRow("RECEIVER", jObj.optString(ChatBean.KEY_CHAT_TYPE, ChatBean.CHAT_TYPE_TEXT),
									jObj.getString("message"), jObj.optString("sendername"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onClose(int code, String reason) {
					// Only logs; a new connection is made on the next send.
					Log.d(TAG, "Connection lost. " + code + " " + reason);
				}
			});
		} catch (WebSocketException e) {
			Log.d(TAG, e.toString());
		}
	}

	public class ChatListAdapter extends BaseAdapter {
		private LayoutInflater 			layout_Inflater;
		private ImageLoader 			imageLoader;

		public ChatListAdapter() {
			layout_Inflater = LayoutInflater.from(context);
			imageLoader = new ImageLoader(context);
		}

		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				// Each new row gets a holder in its tag, so a recycled row skips the findViewById
				// calls.
				rowView = layout_Inflater.inflate(R.layout.chat_screen_details, null);
				ViewChatHolder viewHolder = new ViewChatHolder();
				viewHolder.llChatRow = (LinearLayout) rowView.findViewById(R.id.ll_chatRow);
				viewHolder.tvChatRowMessage = (TextView) rowView.findViewById(R.id.tv_chatRowMessage);
				viewHolder.imgChatRowMedia = (ImageView) rowView.findViewById(R.id.img_chatRowMedia);
				rowView.setTag(viewHolder);
			}
			ViewChatHolder holder = (ViewChatHolder) rowView.getTag();
			ChatBean chatBean = chatList.get(position);
			// Received rows sit on the left and sent rows on the right.
			boolean received = "RECEIVER".equals(chatBean.getChatUserType());
			holder.llChatRow.setGravity(received ? Gravity.LEFT : Gravity.RIGHT);

			String text = chatBean.getChatUserMessage();
			String chatType = chatBean.getChatType();
			if (ChatBean.CHAT_TYPE_STICKER.equals(chatType)) {
				holder.imgChatRowMedia.setVisibility(View.VISIBLE);
				// A sticker row holds a resource id, shown as an image with no text.
				holder.imgChatRowMedia.setImageResource(Integer.parseInt(text));
				text = "";
			} else if (ChatBean.CHAT_TYPE_IMAGE.equals(chatType)) {
				holder.imgChatRowMedia.setVisibility(View.VISIBLE);
				// An image row holds the uploaded url, loaded at about 200x200.
				imageLoader.DisplayImage(text, holder.imgChatRowMedia, 200, 200);
				text = "";
			} else {
				holder.imgChatRowMedia.setVisibility(View.GONE);
			}
			// In a group, a received message names its sender.
			if (received && chatWindowType.equals("group") && chatBean.getChatUserName() != null) {
				text = chatBean.getChatUserName() + ": " + text;
			}
			holder.tvChatRowMessage.setText(text);
			// Empty text hides the text view, so a sticker or image shows only the picture unless
			// a group sender name was added.
			holder.tvChatRowMessage.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
			return rowView;
		}

		class ViewChatHolder {
			public LinearLayout 	llChatRow;
			public TextView 		tvChatRowMessage;
			public ImageView 		imgChatRowMedia;
		}
	}
}
