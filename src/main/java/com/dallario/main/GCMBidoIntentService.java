/*
 * Handles pushes from Google Cloud Messaging on the IntentService worker thread and acts on the
 * JSON in the "message" extra according to its "status" field. Status "1" opens BidoReceiver with
 * a ReceiverBean for an incoming call. Status "2" records a call disconnect in BidoUtil's static
 * fields for the call screens. Status "11" posts a chat notification that opens ChatActivity and
 * may play a tone, and "21" stores caller details in fields and then starts a SIP or PjSip calling
 * screen. Each intent ends with completeWakefulIntent.
 */
package com.dallario.main;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.dallario.bean.ChatBean;
import com.dallario.bean.ReceiverBean;
import com.dallario.pjsip.PjSipCallActivity;
import com.dallario.prefs.ReceiverPrefs;
import com.dallario.util.BidoUtil;
import com.dallario.util.ConstantsBido;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMBidoIntentService extends IntentService {

	private static final String TAG = "GCMBidoIntentService";
	/**
	 * Every chat notification uses this id, so a new chat message replaces the previous
	 * notification instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder builder;

	/**
	 * Written by the status "21" branch and read by openCallingScreen. IntentService handles one
	 * intent at a time on one worker thread, so these uses never overlap.
	 */
	private String callerPhone, callerId, calleeId, callerName, callerIconURL;
	
	public GCMBidoIntentService() {
		// IntentService uses this name for its worker thread.
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String gcmMsg = intent.getStringExtra("message");
		if(ConstantsBido.APPLICATION_DEBUG){
			Log.v(TAG, ""+gcmMsg);
		}
		
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		// Send-error and deleted messages pass plain text, not a JSON object, so parsing in
		// sendNotification throws, the exception is caught and no notification is posted.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} 
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted messages on server: " + extras.toString());
				// If it's a regular GCM message, handle its payload.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

				for (int i = 0; i < 5; i++) {

					if(ConstantsBido.APPLICATION_DEBUG){
						Log.i(TAG, "Working... " + (i + 1) + "/5 @ " + SystemClock.elapsedRealtime());								
					}

				}

				if(ConstantsBido.APPLICATION_DEBUG){
					Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				}

				sendNotification(gcmMsg);
				if(ConstantsBido.APPLICATION_DEBUG){
					Log.i(TAG, "Received: " + extras.toString());	
				}

			}
		}
		// Releases the wake lock held for a wakeful start once every branch has run, including
		// empty extras, because JSONExceptions are caught inside sendNotification.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		ArrayList<ReceiverBean> receiverDetailList = new ArrayList<ReceiverBean>();

		// Null or empty payloads are skipped. getString and getJSONObject throw JSONException for
		// a missing key, so an absent status or data drops the message in the outer catch.
		if (msg != null && msg.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(msg);
				String status = jsonObj.getString("status");

				Log.v(TAG, "Status-----" + status);

				// For an incoming call, callid, caller, callee, callername, message, callerlang
				// and calleelang are required, while callerimage and callerphone default to empty
				// strings.
				if (status.equals("1")) {

					JSONObject dataObj = jsonObj.getJSONObject("data");

					try {
						String callId = dataObj.getString("callid");						
						// These locals shadow the fields of the same names, so this branch leaves
						// the values that openCallingScreen reads unchanged.
						String callerId = dataObj.getString("caller");
						String calleeId = dataObj.getString("callee");
						String callerName = dataObj.getString("callername");
						String message = dataObj.getString("message");
						String callerLang = dataObj.getString("callerlang");
						String calleeLang = dataObj.getString("calleelang");
						String callerIconURL = "",callerPhone = "";

						if(dataObj.has("callerimage")){
							callerIconURL = dataObj.getString("callerimage");
						} 

						if (dataObj.has("callerphone")){
							callerPhone = dataObj.getString("callerphone");
						}

						ReceiverBean receiverBean = new ReceiverBean();
						receiverBean.setCallId(callId);						
						receiverBean.setCallerId(callerId);
						receiverBean.setCalleeId(calleeId);
						receiverBean.setCallerName(callerName);
						receiverBean.setCallMessage(message);
						receiverBean.setCallerLanguage(callerLang);
						receiverBean.setCalleeLanguage(calleeLang);						
						receiverBean.setCallerProfileIconURL(callerIconURL);
						receiverBean.setCallerPhone(callerPhone);

						if (receiverDetailList != null && !receiverDetailList.isEmpty()) {
							receiverDetailList.clear();
						}
						
						// Clears a disconnect flag that an earlier status "2" message may have
						// left set before the receiver screen starts.
						try{
							if(BidoUtil.isCallDisconnected)
								BidoUtil.isCallDisconnected = false;
							}catch (Exception e) {
								Log.e(TAG, ""+e.getLocalizedMessage());
								e.printStackTrace();
							}
						
						receiverDetailList.add(receiverBean);

						if (receiverDetailList != null && receiverDetailList.size() > 0) {
							Context c = getApplicationContext();
							// Only the first bean is passed, serialized under
							// KEY_ARRAYLIST_OBJECT, and FLAG_ACTIVITY_NEW_TASK is needed to start
							// an activity from a service.
							Intent intentRec = new Intent(c, BidoReceiver.class);
							Bundle b=new Bundle();
							b.putSerializable(ConstantsBido.KEY_ARRAYLIST_OBJECT,receiverDetailList.get(0));
							intentRec.putExtras(b);
							intentRec.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);							
							startActivity(intentRec);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(status.equals("2")){
					
					// A disconnect is recorded only while ReceiverPrefs marks the dialer or
					// receiver screen as active.
					Context c = BIDOAPP.getContext();
					boolean isDialerActive = ReceiverPrefs.getDialerActivePrefValue(c);
					boolean isReceiverActive = ReceiverPrefs.getReceiverActivePrefValue(c);					
					
					Log.v(TAG, "isDialerActive: " +isDialerActive);
					Log.v(TAG, "isReceiverActive: " +isReceiverActive);
					
					JSONObject dataObj = jsonObj.getJSONObject("data");
					String fromId = dataObj.getString("fromid");
					String message = dataObj.getString("message");
					String disconnectedType = dataObj.getString("disconnect_type");

					if(ConstantsBido.APPLICATION_DEBUG){
						Log.v(TAG, "fromId: " + fromId +" message: " + message +" disconnectedType: " + disconnectedType);
					}
					
					// END_OF_CALL, CANCEL and IGNORE each store the type and message and set the
					// flag when either screen is active. RECEIVED needs the dialer to be active
					// and leaves the stored message as it was, so RECEIVED with only the receiver
					// active changes nothing.
					if(disconnectedType.equals("END_OF_CALL") && (isDialerActive || isReceiverActive)){
						Log.v(TAG, "Call Completed");
						BidoUtil.CALL_DISCONNECT_TYPE = disconnectedType;
						BidoUtil.CALL_DISCONENCT_MESSAGE = message;
						BidoUtil.isCallDisconnected = true;
					} else if(disconnectedType.equals("CANCEL") && (isDialerActive || isReceiverActive)){
						Log.v(TAG, "Call Cancelled");
						BidoUtil.CALL_DISCONNECT_TYPE = disconnectedType;
						BidoUtil.CALL_DISCONENCT_MESSAGE = message;
						BidoUtil.isCallDisconnected = true;
					} else  if(disconnectedType.equals("IGNORE") && (isDialerActive || isReceiverActive)){
						Log.v(TAG, "Call Ignored");
						BidoUtil.CALL_DISCONNECT_TYPE = disconnectedType;
						BidoUtil.CALL_DISCONENCT_MESSAGE = message;
						BidoUtil.isCallDisconnected = true;
					} else if(disconnectedType.equals("RECEIVED") && isDialerActive){
						Log.v(TAG, "Call Received");
						BidoUtil.isCallDisconnected = true;
						BidoUtil.CALL_DISCONNECT_TYPE = disconnectedType;
					}
				} else if (status.equals("11")){
					
					// Set before any key is read, so it stays true even when a required key below
					// is missing and the branch is aborted.
					ConstantsBido.IS_CHAT_UPDATED = true;//Receive New Chat Message
					mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

					ArrayList<ChatBean> chatArrayList = new ArrayList<ChatBean>();

					if (!chatArrayList.isEmpty()) {
						chatArrayList.clear();
					}

					JSONObject dataObj = jsonObj.getJSONObject("data");

					String chatId = dataObj.getString("chatid");
					String message = dataObj.getString("message");
					String chatUserIconUrl = dataObj.getString("senderimage");
					String chatUserType = "RECEIVER";

					long chatTime = System.currentTimeMillis();
					String userName =  dataObj.getString("sendername");
					String senderIdViaNotif = dataObj.getString("sender");
					String receiverIdViaNotif = dataObj.getString("receiver");
					String titleNotif = userName;
					String frndType = dataObj.getString("type");

					String chat_type = "";
					String sender_Status = "";
					// A missing CHAT_TYPE counts as TEXT_CHAT, and a missing up_status counts as
					// "Busy".
					if(dataObj.has("CHAT_TYPE")){
						chat_type = dataObj.getString("CHAT_TYPE");
					}else {
						chat_type = "TEXT_CHAT";
					}
					
					if(dataObj.has("up_status")){
						sender_Status = dataObj.getString("up_status");
					}else {
						sender_Status = "Busy";
					}
					
					ChatBean chatBean = new ChatBean();
					chatBean.setChatId(chatId);
					chatBean.setChatUserMessage(message);
					chatBean.setChatType(chat_type);
					chatBean.setFrndTypeNotif(frndType);
					chatBean.setChatUserType(chatUserType);
					chatBean.setChatTime(String.valueOf(chatTime));
					chatBean.setChatUserIconURL(chatUserIconUrl);
					chatBean.setChatUserName(userName);
					chatBean.setSenderIdViaNotif(senderIdViaNotif);
					chatBean.setReceiverIdViaNotif(receiverIdViaNotif);
					chatBean.setSenderStatusViaNotif(sender_Status);
					
					// For a group, the notification title becomes the group name, and groupimage
					// and groupname become required keys.
					if(frndType.equals("group")){
						String groupImageUrlNotif = dataObj.getString("groupimage");
						String groupNameNotif = dataObj.getString("groupname");
						titleNotif = groupNameNotif;
						chatBean.setGroupImageUrlNotif(groupImageUrlNotif);
						chatBean.setGroupNameNotif(groupNameNotif);
						
					} 
									
					// The bean already holds the original text. Only the notification text is
					// replaced with a fixed label for the listed media types, while TEXT_CHAT and
					// any other type show the message itself.
					if(chat_type.equals("IMAGE")){
						message = "An Image Received.";
					} else if(chat_type.equals("VIDEO")){
						message = "A Video File Received.";
					} else if(chat_type.equals("AUDIO")){
						message = "An Audio File Received.";
					} else if(chat_type.equals("STICKER")){
						message = "An Sticker File Received";
					} else if (chat_type.equals("CONTACT")){
						message = "A Contact Received";
					} else if(chat_type.equals("LOCATION")){
						message = "A Location Received.";
					}
					
					chatArrayList.add(chatBean);	
					Intent chatIntent = new Intent(this, ChatActivity.class);
					chatIntent.putExtra("LAUNCHER", "NOTIF_LAUNCHER");
					Bundle b=new Bundle();
					b.putSerializable(ConstantsBido.KEY_ARRAYLIST_OBJECT,chatArrayList.get(0));
					chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					chatIntent.putExtras(b);
					// FLAG_CANCEL_CURRENT replaces an earlier pending intent with request code 0,
					// so a tap opens ChatActivity with this message's bean.
					PendingIntent contentIntent = PendingIntent.getActivity(this, 0, chatIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
					mBuilder.setSmallIcon(R.drawable.logo_small);
					mBuilder.setContentTitle(titleNotif);
					mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
					mBuilder.setContentText(message);
					mBuilder.setAutoCancel(true);
					mBuilder.setContentIntent(contentIntent);
					mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
					
					// The tone plays only in normal ringer mode, using the saved preference as an
					// index into bido_messagetone_list. A failure here is caught after the
					// notification is already posted.
					try {
						String deviceStatus = getDeviceMode();
						
						if(deviceStatus!=null && deviceStatus.equals("RINGING")){
							int position = BidoToneHelper.getBidoMessagetonePrefValue(BIDOAPP.getContext());
							MediaPlayer mediaPlayer;
							mediaPlayer = MediaPlayer.create(getApplicationContext(), BidoToneHelper.bido_messagetone_list[position]);
							mediaPlayer.start();
							// Each message creates its own player, and this releases it when the
							// tone ends.
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {							
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();							
								}
							});	
						}						
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (status.equals("21")){
					
					JSONObject dataObj = jsonObj.getJSONObject("data");
					
					try {
						
						// Fills the fields that openCallingScreen reads, so every assignment must
						// come before that call. caller, callee and callername are required, while
						// the image and phone default to empty.
						callerId = dataObj.getString("caller");
						calleeId = dataObj.getString("callee");
						callerName = dataObj.getString("callername");
						
						if(dataObj.has("callerimage")){
							callerIconURL = dataObj.getString("callerimage");
						} else {
							callerIconURL = "";
						}						

						if (dataObj.has("callerphone")){
							callerPhone = dataObj.getString("callerphone");
						} else {
							callerPhone = "";
						}
						
						
						openCallingScreen();
						
					}catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns SILENT, VIBRATE or RINGING for the ringer mode, or null for any other value, and the
	 * caller checks for null.
	 */
	private String getDeviceMode(){
		
		String result = null;
		
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (am.getRingerMode()) {            
		case AudioManager.RINGER_MODE_SILENT:
			Log.i("MyApp","Silent mode");
			result = "SILENT";
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Log.i("MyApp","Vibrate mode");
			result = "VIBRATE";
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			Log.i("MyApp","Normal mode");
			result = "RINGING";
			break;
		}
		
		return result;

	}

	
	private void openCallingScreen(){
		
		Intent i = null;
		// Opens SipCallingActivity when checkSIPConfig returns true and PjSipCallActivity
		// otherwise, and both receive the same extras.
		if (ConstantsBido.checkSIPConfig(getApplicationContext())) {
			i = new Intent(getApplicationContext(),SipCallingActivity.class);
		} else {								
			i = new Intent(getApplicationContext(),PjSipCallActivity.class);
		}
		i.putExtra("LAUNCHER", "CONTACTS");
		i.putExtra(BidoUtil.PROFILE_PIC_URL, callerIconURL);
		i.putExtra(BidoUtil.CALLEE_NAME, callerName);
		i.putExtra(BidoUtil.CALLEE_PHONE, callerPhone);		
		i.putExtra(BidoUtil.CALLEE_ID, calleeId);
		i.putExtra(BidoUtil.CALLER_ID, callerId);						
		// IS_CALLER false marks this device as the called side, and CLEAR_TOP removes activities
		// above an existing instance of the chosen screen.
		i.putExtra(BidoUtil.IS_CALLER, false);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);						
		startActivity(i);
		
		
	}
}
