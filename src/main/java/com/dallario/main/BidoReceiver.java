/*
 * Runs the incoming side of a translated call: it reads the call details from the launching
 * intent, shows the caller, rings and vibrates, opens a websocket and reports the pair as engaged,
 * then polls for a remote hang-up. Answering stops the ring, starts a duration counter and shows
 * the speak button. Each speech-recognizer result is translated from the callee's language to the
 * caller's on a worker thread and sent as a "call" message over the socket. Each incoming socket
 * message is spoken aloud after a TTS data check rebuilds the engine. Many fields are static and
 * shared by the static helpers and socket callbacks, so they hold whatever the most recently
 * created screen set.
 */
package com.dallario.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallario.async.CallDisconnectAsyncTask;
import com.dallario.bean.ReceiverBean;
import com.dallario.bean.StatusBean;
import com.dallario.imageloader.ImageLoader;
import com.dallario.prefs.ReceiverPrefs;
import com.dallario.settings.AlertDialogManager;
import com.dallario.settings.ConnectionDetector;
import com.dallario.translate.TranslateHelper;
import com.dallario.util.BidoUtil;
import com.dallario.util.ConstantsBido;
import com.gtranslate.Translator;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the answer, ignore, speak and end-call views, and as the
 * TextToSpeech init listener, so onInit runs on this instance each time onActivityResult builds a
 * new engine.
 */
public class BidoReceiver extends Activity implements View.OnClickListener,
		TextToSpeech.OnInitListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell a
	 * recognizer result (1) from a TTS voice-data check (101).
	 */
	protected static final int RESULT_SPEECH = 1;
	protected static final int RESULT_CODE_TRANSLATE = 101;

	private final static String TAG = "BidoReceiver";

	private ImageView img_callerPicReceive;
	private TextView tvCallerNameReceive;
	private TextView tvCallerPhoneReceive;
	private LinearLayout llCallReceive;
	private TextView tv_CallReceive;
	private TextView tv_CallIgnore;
	private ImageButton btnSpeakReceiver;
	private LinearLayout ll_speakReceiver;
	private TextView tvEndCallReceiver;
	private TextView tvReceiveTimer;

	/**
	 * Static so the static updateCallStatus, called from the socket callback, can reach it; it
	 * points at the status view of whichever screen last ran initializeHeader.
	 */
	private static TextView tvCallStatus;

	/**
	 * Holds at most one string, because each writer clears it before adding: either the last
	 * incoming socket message or the last outgoing translation. speekTTS always speaks element 0.
	 */
	private static ArrayList<String> speechTranslated = new ArrayList<String>();

	private MediaPlayer mp;
	private ReceiverBean receiverbean;
	/**
	 * One connection object for the whole process, created with the class; every screen instance
	 * connects, sends and disconnects through this same object.
	 */
	private static final WebSocketConnection mConnection = new WebSocketConnection();
	/**
	 * Set to the current activity in onCreate; static helpers read resources through it and cast
	 * it to Activity to start activities and post to the UI thread.
	 */
	private static Context context;

	private static String callId;
	private static String callerId;
	private static String calleeId;
	private String callername;
	private String callerPhone;
	private static String callerLanguage;
	private static String calleeLanguage;
	/**
	 * Marker passed as the text argument of sendCallMessage; when it matches, the payload carries
	 * an empty message plus a status string instead of speech text.
	 */
	private static String speeakingMsgPattern = "speaking_status";

	private Vibrator vibrator;
	private ArrayList<String> speechAl = new ArrayList<String>();
	private TextToSpeech mTts;
	private TextView tv_headerTitle;
	private ImageView img_headerBackArrow;
	/**
	 * Copied from the callee language in initializeIntent; onInit compares it with case-sensitive
	 * equals against upper-case names such as "FRENCH".
	 */
	private static String RECEIVER_LOCALE_LANGUAGE;
	/**
	 * Index of the callee language in the select_language array, set by setCalleeLangPosition; it
	 * stays 0 when no entry matches.
	 */
	private int CALLEE_LANG_POSITION;
	private String callerIconURLStr;
	/**
	 * Recognizer language code taken from select_language_code at the same index; it stays null
	 * when no entry matches.
	 */
	private String CALLEE_LOCALE_LANG_CODE;
	/**
	 * Ticks once per second after the call is answered to drive the on-screen duration.
	 */
	private Timer timerCall;
	private boolean isTimerStarted = false;
	/**
	 * Seconds elapsed since the call was answered; reset to 0 in startCallTimer and incremented on
	 * each tick.
	 */
	private int counter = 0;
	/**
	 * Guards against scheduling a second disconnect-polling task, since both onCreate and onStart
	 * try to start it.
	 */
	private boolean isCallDetectorStarted = false;
	private PowerManager.WakeLock wakeLock;
	private KeyguardManager.KeyguardLock keyguardLock;
	private Timer callDetectorTimer;

	/**
	 * Setup order matters: intent data before the views that display it, the status view before
	 * any socket message can arrive, and context before the static socket helper reads resources
	 * through it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiver_activity);

		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must precede stablishSocketConnection and any other static helper, which all go through
		// this static reference.
		context = this;
		Intent intent = getIntent();
		// Fills ids, names and languages that initUI displays and that the socket's onOpen sends
		// as chatid and userid.
		initializeIntent(intent);
		initUI();

		// Binds the static status view before the socket opens, since incoming messages may call
		// updateCallStatus.
		initializeHeader();
		preparingRingtone();

		stablishSocketConnection();
		// Reports ENGAGE through the async task while the phone is still ringing, before the user
		// answers or ignores.
		estalishUsersEngaged();

		// On a fresh instance the flag is false, so the detector starts here and the check in
		// onStart then skips it.
		if (!isCallDetectorStarted) {
			startCallDetectTimer();
		}

		try {

			// Wrapped so that a failure to get the wake or keyguard lock only prints a trace and
			// the receiver flag below is still set.
			wakeDevice();

		} catch (Exception e) {
			e.printStackTrace();
		}

		setReceiverStatus(true);

	}

	/**
	 * Sets the receiver-active preference again on each return to the foreground; the detector is
	 * not restarted once the flag is set.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (!isCallDetectorStarted) {
			startCallDetectTimer();
		}

		setReceiverStatus(true);

	}

	/**
	 * Once the screen is in front, the wake lock is released and the window flags set in
	 * wakeDevice keep the screen on. If wakeDevice failed before creating the lock, the resulting
	 * exception is caught and printed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Tears down everything the screen started: ringtone, vibration, the shared socket, both
	 * timers, the TTS engine and the keyguard lock, then clears the receiver-active preference.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mp != null && mp.isPlaying()) {
				mp.stop();
			}
			// Inside the try because vibrator is null if preparingRingtone could not get the
			// service; the exception is only printed.
			vibrator.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Disconnects the process-wide connection, so any other screen using mConnection loses it
		// too.
		if (mConnection.isConnected()) {
			mConnection.disconnect();
		}
		if (callDetectorTimer != null) {
			callDetectorTimer.cancel();
		}
		if (timerCall != null) {
			timerCall.cancel();
		}
		if (mTts != null) {
			mTts.shutdown();
		}
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
		setReceiverStatus(false);

	}

	/**
	 * Returning true consumes the Back key, so the screen is left only through ignore, end call or
	 * the disconnect dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Answering stops the ring, hides the answer row, starts the duration timer, reports RECEIVED
	 * both through the async task and over the socket, and reveals the speak controls. Ignore and
	 * end call report their status and then finish, leaving cleanup to onDestroy.
	 */
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.tv_callReceive) {
			try {
				if (mp != null && mp.isPlaying()) {
					mp.stop();
				}
				vibrator.cancel();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Hides the answer/ignore row so the call cannot be answered twice from the UI.
			if (llCallReceive != null && llCallReceive.isShown())
				llCallReceive.setVisibility(View.GONE);

			if (!isTimerStarted) {
				startCallTimer();
			}

			try {
				new CallDisconnectAsyncTask(calleeId, callerId, "RECEIVED",
						"translated").execute();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!ll_speakReceiver.isShown())
				ll_speakReceiver.setVisibility(View.VISIBLE);

			// Updates only the local status line; the caller learns of the answer through the
			// async task and updateCaller below.
			updateCallStatus("in call");
			updateCaller(calleeId, callerId, "RECEIVED");
		} else if (viewId == R.id.tv_callIgnore) {
			try {
				if (mp != null && mp.isPlaying()) {
					mp.stop();
				}
				vibrator.cancel();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				new CallDisconnectAsyncTask(calleeId, callerId, "IGNORE",
						"translated").execute();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// finish triggers onDestroy, which stops the ring again and disconnects the socket.
			finish();
		} else if (viewId == R.id.btnSpeakReceiver) {
			startSpeechRecognizer();
		} else if (viewId == R.id.tv_endCallReceiver) {

			try {
				new CallDisconnectAsyncTask(calleeId, callerId,
						"END_OF_CALL", "translated").execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}

	}

	/**
	 * Writes the flag to ReceiverPrefs; any exception there is printed and does not affect the
	 * call screen.
	 */
	private void setReceiverStatus(boolean isReceiverActive) {
		try {
			if (ConstantsBido.APPLICATION_DEBUG)
				Log.v(TAG, "isActive: " + isReceiverActive);
			ReceiverPrefs.setReceiverActivePrefValue(context,
					isReceiverActive);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from onCreate; the locks it stores are released in onResume (wake lock) and onDestroy
	 * (keyguard).
	 */
	public void wakeDevice() {
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on for a locked, sleeping
		// device. The keyguard is disabled so the call screen is reachable, and onDestroy
		// re-enables it.
		wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
		wakeLock.acquire();
		keyguardLock = ((KeyguardManager) this
				.getSystemService(Context.KEYGUARD_SERVICE))
				.newKeyguardLock("TAG");
		keyguardLock.disableKeyguard();

		// Window flags must be set on the UI thread; SHOW_WHEN_LOCKED, TURN_SCREEN_ON and
		// DISMISS_KEYGUARD let the activity appear over the lock screen.
		runOnUiThread(new Runnable() {
			public void run() {

				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

			}

		});

	}

	/**
	 * Polls BidoUtil.isCallDisconnected right away and then every 2000 ms on the UI thread. The
	 * timer is cancelled after the first disconnect it sees or in onDestroy, and because
	 * isCallDetectorStarted stays true it is never rescheduled.
	 */
	private void startCallDetectTimer() {

		try {
			// Set before scheduling, so even if scheduling throws, onStart will not try again.
			isCallDetectorStarted = true;
			if (callDetectorTimer == null) {
				callDetectorTimer = new Timer();
			}

			callDetectorTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// A static flag in BidoUtil; it is read on the UI thread every 2
								// seconds until it is seen true.
								if (BidoUtil.isCallDisconnected) {
									// Clears the flag and shows the dialog before the timer is
									// cancelled and the ring stops.
									shutDownCallOperation();
									callDetectorTimer.cancel();
									try {
										if (mp != null && mp.isPlaying()) {
											mp.stop();
										}
										vibrator.cancel();
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

							} catch (Exception e) {
								Log.e(TAG,
										"" + e.getLocalizedMessage());
								e.printStackTrace();
							}

						}
					});
				}
			}, 0, 2000);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Resets the shared flag first so a later screen does not react to this same disconnect, then
	 * shows a non-cancelable dialog whose OK button finishes the activity.
	 */
	private void shutDownCallOperation() {

		try {
			BidoUtil.isCallDisconnected = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(
					BidoReceiver.this);
			builder.setTitle("Call Disconnect");
			builder.setMessage(BidoUtil.CALL_DISCONENCT_MESSAGE);
			builder.setCancelable(false);

			builder.setIcon(R.drawable.logo_small).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							finish();
						}

					});

			AlertDialog alert = builder.create();

			alert.show();

		} catch (Exception e) {

		}

	}

	/**
	 * With a null intent or a missing ReceiverBean extra nothing is assigned: the instance fields
	 * stay null and the static ones keep the previous call's values.
	 */
	private void initializeIntent(Intent intent) {

		if (intent != null) {
			receiverbean = (ReceiverBean) intent
					.getSerializableExtra(ConstantsBido.KEY_ARRAYLIST_OBJECT);
			if (receiverbean != null) {
				callId = receiverbean.getCallId();
				callerId = receiverbean.getCallerId();
				calleeId = receiverbean.getCalleeId();
				callername = receiverbean.getCallerName();
				callerIconURLStr = receiverbean.getCallerProfileIconURL();
				callerLanguage = receiverbean.getCallerLanguage();
				calleeLanguage = receiverbean.getCalleeLanguage();
				callerPhone = receiverbean.getCallerPhone();

				setCalleeLangPosition(calleeLanguage);

				// The same language string drives both the recognizer code and the TTS branch in
				// onInit.
				RECEIVER_LOCALE_LANGUAGE = calleeLanguage;
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.v(TAG, "callerLang: " + callerLanguage);
					Log.v(TAG, "calleeLang: " + calleeLanguage);
				}

			}
		}
	}

	/**
	 * Scans select_language case-insensitively and takes the code at the same index from
	 * select_language_code, so both arrays must stay in the same order. The loop does not break,
	 * so a later duplicate wins. For example, if "French" is at index 2 and the language is
	 * "FRENCH", the position becomes 2 and the code becomes select_language_code[2].
	 */
	private void setCalleeLangPosition(String language) {
		try {
			String selectLangCodes[] = getResources().getStringArray(
					R.array.select_language_code);
			String[] selectLangs = getResources().getStringArray(
					R.array.select_language);

			for (int i = 0; i < selectLangs.length; i++) {
				if (selectLangs[i].equalsIgnoreCase(language)) {
					CALLEE_LANG_POSITION = i;
					CALLEE_LOCALE_LANG_CODE = selectLangCodes[i];
					if (ConstantsBido.APPLICATION_DEBUG)
						Log.v(TAG, "CalleeLangPosition " + i);
					if (ConstantsBido.APPLICATION_DEBUG)
						Log.v(TAG, "CalleeLangLocaleCode "
								+ CALLEE_LOCALE_LANG_CODE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Vibrates for 500 ms in every ringer mode but plays the tone only in normal mode. The player
	 * is kept in mp so answer, ignore, disconnect and onDestroy can stop it.
	 */
	private void preparingRingtone() {
		try {
			String deviceStatus = getDeviceMode();

			if (ConstantsBido.APPLICATION_DEBUG) {
				Log.v(TAG, "Device Ringing status : " + deviceStatus);
			}
			try {
				vibrator = (Vibrator) this
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (deviceStatus != null && deviceStatus.equals("RINGING")) {
				// Saved index into BidoToneHelper.bido_ringtone_list, the user's chosen tone.
				int position = BidoToneHelper.getBidoRingtonePrefValue(context);
				mp = MediaPlayer.create(getApplicationContext(),
						BidoToneHelper.bido_ringtone_list[position]);
				mp.start();
				// Restarting on completion loops the tone until something calls mp.stop().
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
						mp.start();

					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	// check whether device ringer is in normal, vibrate or silent mode
	private String getDeviceMode() {
		// Maps the ringer mode to "SILENT", "VIBRATE" or "RINGING"; any other mode value returns
		// null, which preparingRingtone's null check treats as not ringing.
		String result = null;
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			if (ConstantsBido.APPLICATION_DEBUG)
				Log.i("MyApp", "Silent mode");
			result = "SILENT";
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			if (ConstantsBido.APPLICATION_DEBUG)
				Log.i("MyApp", "Vibrate mode");
			result = "VIBRATE";
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			if (ConstantsBido.APPLICATION_DEBUG)
				Log.i("MyApp", "Normal mode");
			result = "RINGING";
			break;

		}
		return result;
	}

	/**
	 * Relies on initializeIntent having run; null name or phone values are shown as empty text.
	 */
	private void initUI() {
		img_callerPicReceive = (ImageView) findViewById(R.id.img_callerPicReceive);
		tvCallerNameReceive = (TextView) findViewById(R.id.tv_callerNameReceive);
		tvCallerNameReceive.setText(callername);

		tvCallerPhoneReceive = (TextView) findViewById(R.id.tv_callerPhoneReceive);
		tvCallerPhoneReceive.setText(callerPhone);

		llCallReceive = (LinearLayout) findViewById(R.id.ll_callReceive);

		tv_CallReceive = (TextView) findViewById(R.id.tv_callReceive);
		// All four interactive views route to this activity's onClick, which tells them apart by
		// view id.
		tv_CallReceive.setOnClickListener(this);
		tv_CallIgnore = (TextView) findViewById(R.id.tv_callIgnore);
		tv_CallIgnore.setOnClickListener(this);

		btnSpeakReceiver = (ImageButton) findViewById(R.id.btnSpeakReceiver);
		btnSpeakReceiver.setOnClickListener(this);
		ll_speakReceiver = (LinearLayout) findViewById(R.id.ll_speakReceiver);

		tvEndCallReceiver = (TextView) findViewById(R.id.tv_endCallReceiver);
		tvEndCallReceiver.setOnClickListener(this);

		tvReceiveTimer=(TextView)findViewById(R.id.tv_receiveTimer);

		// Loads the picture last, after img_callerPicReceive is bound.
		setCallerProfilePic();
	}

	private void setCallerProfilePic() {
		try {
			ImageLoader imageLoader = new ImageLoader(context);
			// Appends the caller's icon path from the bean to a fixed web-service base, then loads
			// it as a 100 x 100 circular bitmap.
			String imageURL = "http://app.example/webservices/"
					+ callerIconURLStr;
			imageLoader.setCircularBitmapFromURL(
					imageURL, img_callerPicReceive, 100,
					100);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initializeHeader() {
		tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tv_headerTitle.setText(getResources().getString(R.string.bidoReceiver));

		// Assigns the static status view used by updateCallStatus.
		tvCallStatus = (TextView) findViewById(R.id.tvCallStatus);

		img_headerBackArrow = (ImageView) findViewById(R.id.img_headerbackArrow);
		img_headerBackArrow.setVisibility(View.GONE);

	}

	/**
	 * Schedules a tick every 1000 ms starting immediately, and resets the counter first so the
	 * first tick shows 00:00:01.
	 */
	private void startCallTimer() {
		try {
			// reset Counter

			if (timerCall == null) {
				timerCall = new Timer();
			}
			if (counter != 0)
				counter = 0;

			timerCall.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Timer threads cannot touch views, so each tick posts the update to the UI
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								updateCallingCounter();
							} catch (Exception e) {
								Log.e(TAG,
										"" + e.getLocalizedMessage());
								e.printStackTrace();
							}

						}
					});
				}
			}, 0, 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Splits the running seconds into hours, minutes and seconds and zero-pads each below 10.
	 * Example: counter 3725 gives tmpMin 62 and second 5, then hour 1 and minute 2, displayed as
	 * "01:02:05".
	 */
	private void updateCallingCounter() {
		counter = counter + 1;
		int hour = 0;
		int minute = 0;
		int second = 0;
		String secondStr, minuteStr, hourStr;

		if (counter < 60)
			second = counter;
		else if (counter >= 60) {
			int tmpMin = counter / 60;
			second = counter % 60;

			if (tmpMin < 60)
				minute = tmpMin;
			else if (tmpMin >= 60) {

				int tmpHour = tmpMin / 60;
				minute = tmpMin % 60;
				hour = tmpHour;
			}
		}

		if (second < 10) {
			secondStr = "0" + String.valueOf(second);
		} else {
			secondStr = String.valueOf(second);
		}

		if (minute < 10) {
			minuteStr = "0" + String.valueOf(minute);
		} else {
			minuteStr = String.valueOf(minute);
		}

		if (hour < 10) {
			hourStr = "0" + String.valueOf(hour);
		} else {
			hourStr = String.valueOf(hour);
		}

		if (tvReceiveTimer != null) {
			tvReceiveTimer.setText(hourStr + ":" + minuteStr + ":"
					+ secondStr);
		} else if (tvReceiveTimer == null) {
			// Falls back to looking up the tv_dialTimer id when the field is null.
			tvReceiveTimer = (TextView) findViewById(R.id.tv_dialTimer);
			tvReceiveTimer.setText(hourStr + ":" + minuteStr + ":"
					+ secondStr);
		}

	}

	private static void stablishSocketConnection() {

		String wsIP = context.getResources().getString(R.string.socket_ip);
		String wsPort = context.getResources().getString(R.string.socket_port);
		final String wsuri = wsIP + ":" + wsPort;
		try {
			mConnection.connect(wsuri, new WebSocketHandler() {

				// Once open, this device announces itself as calleeId in chat callId with
				// chat_task "connectDevice".
				@Override
				public void onOpen() {
					if (ConstantsBido.APPLICATION_DEBUG) {
						Log.d(TAG, "Status: Connected to " + wsuri);
					}
					JSONObject jObj = new JSONObject();
					try {
						jObj.put("chatid", BidoReceiver.callId);
						jObj.put("chat_task", "connectDevice");
						jObj.put("userid", BidoReceiver.calleeId);
						jObj.put("message",
								"request to connect with caller");
						Log.v(TAG, "JSON: " + jObj.toString());

					} catch (JSONException e) {
						e.printStackTrace();
					}

					mConnection.sendTextMessage(jObj.toString());
				}

				// Every parsed payload is spoken: a payload without "message" speaks "no reply".
				// chat_task is only logged. A non-blank extra_status_message replaces the status
				// line. A payload that is not JSON is printed and nothing is spoken.
				@Override
				public void onTextMessage(String payload) {

					if (ConstantsBido.APPLICATION_DEBUG) {
						Log.d(TAG, "Got echo: " + payload);
					}
					String msg;
					try {
						JSONObject jObj = new JSONObject(payload);

						if (jObj.has("message"))
							msg = jObj.getString("message");
						else
							msg = "no reply";

						String extraStatusMsg;
						if (jObj.has("extra_status_message"))
							extraStatusMsg = jObj
									.getString("extra_status_message");
						else
							extraStatusMsg = "";
						if (ConstantsBido.APPLICATION_DEBUG) {
							Log.v(TAG, "MSG: " + msg);
						}
						String chatType;
						if (jObj.has("chat_task"))
							chatType = jObj.getString("chat_task");
						else
							chatType = "abc";
						Log.v(TAG, "chatType: " + chatType);

						// Replaces any previous entry so speekTTS speaks this message.
						if (!speechTranslated.isEmpty())
							speechTranslated.clear();
						speechTranslated.add(msg);
						startTextToSpeech();
						if (!(extraStatusMsg == null || extraStatusMsg
								.trim().equals(""))) {
							updateCallStatus(extraStatusMsg);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// Only logs; nothing reconnects here. The send helpers reconnect when they find
				// the socket closed.
				@Override
				public void onClose(int code, String reason) {

					if (ConstantsBido.APPLICATION_DEBUG) {
						Log.d(TAG, "Reason: " + reason);
						Log.d(TAG,
								"Reason Code: " + String.valueOf(code));
						Log.d(TAG, "Connection lost.");
					}
				}
			});
		} catch (WebSocketException e) {

			// A connect failure, such as a malformed URI, is only logged and the screen carries on
			// without a socket.
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * METHOD FOR SPEECH RECOGNIZING INTO TEXT
	 */

	private void startSpeechRecognizer() {

		// Tells the other side the callee is speaking before the recognizer opens;
		// onActivityResult sets the status back to "in call".
		sendCallMessage(speeakingMsgPattern, "speaking...");

		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Up to 5 candidates are requested, but only the first is used in onActivityResult.
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		if (ConstantsBido.APPLICATION_DEBUG) {
			Log.v(TAG, "Callee Locale Lang code: "
					+ CALLEE_LOCALE_LANG_CODE);
		}
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, CALLEE_LOCALE_LANG_CODE);
		try {
			startActivityForResult(intent, RESULT_SPEECH);

		} catch (ActivityNotFoundException a) {
			// With no recognizer installed, the speaking status is withdrawn at once and a toast
			// explains why.
			sendCallMessage(speeakingMsgPattern, "in call");
			Toast t = Toast.makeText(getApplicationContext(),
					"Oops! Your device doesn't support Speech to Text",
					Toast.LENGTH_SHORT);
			t.show();

		}

	}

	/**
	 * When text equals the marker (trimmed, case-insensitive), it sends an empty message with
	 * extraMsg as the status; otherwise it sends text as the message and ignores extraMsg.
	 * Example: ("speaking_status", "speaking...") sends message "" and extra_status_message
	 * "speaking...".
	 */
	private static void sendCallMessage(String text, String extraMsg) {

		final JSONObject jObj = new JSONObject();
		try {
			jObj.put("chatid", callId);
			jObj.put("chat_task", "call");
			jObj.put("userid", calleeId);

			if (text.trim().equalsIgnoreCase(speeakingMsgPattern)) {
				jObj.put("message", "");
				jObj.put("extra_status_message", extraMsg);
			} else
				jObj.put("message", text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mConnection.isConnected()) {
			mConnection.sendTextMessage(jObj.toString());
		} else {
			// When the socket is closed it reconnects and retries once after 3000 ms; if the
			// socket is still not connected then, the message is dropped.
			stablishSocketConnection();
			// new Handler() binds to the calling thread's Looper, so this path needs a Looper
			// thread; every shown caller runs on the UI thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (mConnection.isConnected()) {
							mConnection.sendTextMessage(jObj.toString());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}, 3000);
		}

	}

	public static void translateAndSend(String text) {
		// permitAll lifts StrictMode checks on the calling thread, because getTranslation below
		// runs synchronously there. It is reached from onActivityResult on the translation
		// thread that it starts, never on the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// Requires the static context to be an Activity that is still set; it is used for the
		// translation and for posting back to the UI thread.
		final Activity screen = (Activity) context;

		Translator.getInstance();
		// Translates from the callee's language to the caller's, since the callee is the one
		// speaking.
		String fromLang = calleeLanguage;
		String toLang = callerLanguage;

		if (ConstantsBido.APPLICATION_DEBUG) {
			Log.v(TAG, "fromLang: " + fromLang);
			Log.v(TAG, "toLang: " + toLang);
		}
		System.out.println("Original text: " + text);
		
		// Blocks this worker thread until the translation returns.
		final String translatedText = TranslateHelper.getTranslation(text, fromLang, toLang, context);
		// The rest runs on the UI thread, and only while the screen that asked is still open.
		screen.runOnUiThread(new Runnable() {
			public void run() {
				if (screen.isFinishing())
					return;
				if (!speechTranslated.isEmpty())
					speechTranslated.clear();
				speechTranslated.add(translatedText);
				Log.v(TAG, "Translated Text : " + translatedText);
				try {
					sendCallMessage(translatedText, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Called from the socket's onTextMessage for each incoming message; the actual speaking
	 * happens later in onInit, once the rebuilt engine is ready.
	 */
	private static void startTextToSpeech() {
		Intent checkIntent = new Intent();
		// The answer arrives in onActivityResult under RESULT_CODE_TRANSLATE, and each pass there
		// shuts down the previous TextToSpeech and builds a new one.
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		((Activity) context).startActivityForResult(checkIntent,
				RESULT_CODE_TRANSLATE);
	}

	/**
	 * Routes the two request codes: recognizer results start a translation thread, and the TTS
	 * data check either rebuilds the engine or opens the voice-data installer.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case RESULT_SPEECH: {
			// Sent for every recognizer result, including cancel and error, so the other side
			// never stays on "speaking...".
			sendCallMessage(speeakingMsgPattern, "in call");			
			if (resultCode == RESULT_OK && null != data) {
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// speechAl is replaced with the new candidates, never appended to.
				if (!speechAl.isEmpty()) {
					speechAl.clear();
				}
				speechAl.addAll(matches);
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.v(TAG, "Speech: " + speechAl.get(0));
				}
				// Only the top-ranked of up to 5 recognizer results is translated and sent, on its
				// own thread because the translation waits on the network.
				final String said = speechAl.get(0);
				new Thread(new Runnable() {
					public void run() {
						try {
							translateAndSend(said);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

			}
		}

		break;
		case RESULT_CODE_TRANSLATE: {
			if (ConstantsBido.APPLICATION_DEBUG)
				Log.v(TAG, "Inside Result Code Translate....");
			if (requestCode == RESULT_CODE_TRANSLATE) {

				// Data exists, so we instantiate the TTS engine
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {

					if (mTts != null) {
						mTts.shutdown();
					}
					// Passing this as the listener makes onInit speak the current speechTranslated
					// entry once the engine is ready.
					mTts = new TextToSpeech(this, this);
					Log.v(TAG, "Text to Speech Object initialized");

				} else {

					// Missing data, installing it
					Intent installIntent = new Intent();
					// The installer is launched instead of building an engine, so this message is
					// not spoken.
					installIntent
							.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(installIntent);
					Log.v(TAG, "activity started");
				}

			}

		}
		break;

		}

	}

	/**
	 * The init status is not checked. isLanguageAvailable returns negative codes for a missing or
	 * unsupported language, so LANG_AVAILABLE or above means some support. A language with no
	 * available voice, or one not listed here, falls through every branch and nothing is spoken.
	 */
	@Override
	public void onInit(int status) {
		if (ConstantsBido.APPLICATION_DEBUG) {
			Log.v(TAG, "inside onInit");
		}
		Log.v(TAG,
				""
						+ mTts.isLanguageAvailable(new Locale(
								"tr", "TR")));
		// Only the exact upper-case names below are matched; an ENGLISH language takes the final
		// branch, and every other language must match one of the listed names.
		if (!RECEIVER_LOCALE_LANGUAGE.equals("ENGLISH")) {
			if (RECEIVER_LOCALE_LANGUAGE.equals("FRENCH")
					&& mTts.isLanguageAvailable(Locale.FRENCH) >= TextToSpeech.LANG_AVAILABLE) {

				mTts.setLanguage(Locale.FRENCH);
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);

				speekTTS();

			} else if (RECEIVER_LOCALE_LANGUAGE.equals("LATIN")
					&& mTts.isLanguageAvailable(new Locale("la")) >= TextToSpeech.LANG_AVAILABLE) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.v(TAG,
							"Latin Locale available? "
									+ mTts.isLanguageAvailable(new Locale(
											"la")));
				}

				// LATIN checks that "la" is available but then speaks with the English locale at
				// half pitch and half rate.
				mTts.setLanguage(Locale.ENGLISH);
				mTts.setPitch(.5f);
				mTts.setSpeechRate(.5f);

				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("RUSSIAN")
					&& mTts.isLanguageAvailable(new Locale("ru", "RU")) >= TextToSpeech.LANG_AVAILABLE) {

				mTts.setLanguage(new Locale("ru", "RU"));
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);

				speekTTS();

			} else if (RECEIVER_LOCALE_LANGUAGE.equals("PERSIAN")
					&& mTts.isLanguageAvailable(new Locale("fa", "IR")) >= TextToSpeech.LANG_AVAILABLE) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.v(TAG,
							"Farsi Locale available? "
									+ mTts.isLanguageAvailable(new Locale(
											"fa")));
				}
				mTts.setLanguage(new Locale("fa", "IR"));
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);

				speekTTS();

			} else if (RECEIVER_LOCALE_LANGUAGE.equals("CHINESE")
					&& mTts.isLanguageAvailable(new Locale("zh", "CN")) >= TextToSpeech.LANG_AVAILABLE) {

				mTts.setLanguage(new Locale("zh", "CN"));
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);

				speekTTS();

			} else if (RECEIVER_LOCALE_LANGUAGE.equals("TURKISH")
					&& mTts.isLanguageAvailable(new Locale("tr", "TR")) >= TextToSpeech.LANG_AVAILABLE) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.v(TAG, "Speech Selected TURKISH");
				}
				mTts.setLanguage(new Locale("tr", "TR"));
				// Turkish is spoken slower and lower, at 0.4 pitch and rate.
				mTts.setPitch(0.4f);
				mTts.setSpeechRate(0.4f);
				speekTTS();

			} else if (RECEIVER_LOCALE_LANGUAGE.equals("JAPANESE")
					&& mTts.isLanguageAvailable(new Locale("ja", "JP")) >= TextToSpeech.LANG_AVAILABLE) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.v(TAG, "Speech Selected JAPANESE");
				}
				mTts.setLanguage(new Locale("ja", "JP"));
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);

				speekTTS();

			} else if (RECEIVER_LOCALE_LANGUAGE.equals("KOREAN")
					&& mTts.isLanguageAvailable(new Locale("ko", "KR")) >= TextToSpeech.LANG_AVAILABLE) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.v(TAG, "Speech Selected KOREAN");
				}
				mTts.setLanguage(new Locale("ko", "KR"));
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);

				speekTTS();
			}

			else if (RECEIVER_LOCALE_LANGUAGE.equals("GERMAN")
					&& mTts.isLanguageAvailable(new Locale("de", "DE")) >= TextToSpeech.LANG_AVAILABLE) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.v(TAG, "Speech Selected GERMAN");
				}
				mTts.setLanguage(new Locale("de", "DE"));
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);

				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("ITALIAN")
					&& mTts.isLanguageAvailable(Locale.ITALIAN) >= TextToSpeech.LANG_AVAILABLE) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.v(TAG, "Speech Selected ITALIAN");
				}
				mTts.setLanguage(Locale.ITALIAN);
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);

				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("SPANISH")
					&& mTts.isLanguageAvailable(new Locale("es", "ES")) >= TextToSpeech.LANG_AVAILABLE) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.v(TAG, "Speech Selected SPANISH");
				}
				mTts.setLanguage(new Locale("es", "ES"));
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);
				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("PORTUGUESE")
					&& mTts.isLanguageAvailable(new Locale("pt", "PT")) >= TextToSpeech.LANG_AVAILABLE) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.v(TAG, "Speech Selected PORTUGUESE");
				}
				mTts.setLanguage(new Locale("pt", "PT"));
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);
				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("POLISH")
					&& mTts.isLanguageAvailable(new Locale("pl", "PL")) >= TextToSpeech.LANG_AVAILABLE) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.v(TAG, "Speech Selected POLISH");
				}
				mTts.setLanguage(new Locale("pl", "PL"));
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);

				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("SWEDISH")
					&& mTts.isLanguageAvailable(new Locale("sv", "SE")) >= TextToSpeech.LANG_AVAILABLE) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.v(TAG, "Speech Selected SWEDISH");
				}
				mTts.setLanguage(new Locale("sv", "SE"));
				// Swedish uses half pitch and half rate.
				mTts.setPitch(.5f);
				mTts.setSpeechRate(.5f);

				speekTTS();
			}

		} else if (RECEIVER_LOCALE_LANGUAGE.equals("ENGLISH")
				&& mTts.isLanguageAvailable(Locale.ENGLISH) >= TextToSpeech.LANG_AVAILABLE) {

			// Plain English at normal pitch and rate.
			mTts.setLanguage(Locale.ENGLISH);
			mTts.setPitch(1f);
			mTts.setSpeechRate(1f);

			speekTTS();
		}

	}

	/**
	 * Speaks speechTranslated element 0, which every caller fills before startTextToSpeech runs.
	 * QUEUE_FLUSH drops anything still being spoken.
	 */
	@SuppressWarnings("deprecation")
	private void speekTTS() {
		HashMap<String, String> myHashAlarm = new HashMap<String, String>();
		// Routes speech to the alarm stream, so it plays at alarm volume.
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
				String.valueOf(AudioManager.STREAM_ALARM));
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
		mTts.speak(speechTranslated.get(0), TextToSpeech.QUEUE_FLUSH,
				myHashAlarm);

	}

	/**
	 * METHOD FOR UPDATING THE STATUS BAR MESSAGE
	 */

	private static void updateCallStatus(String message) {
		// Touches a view, so it must run on the UI thread; it also reveals the status line the
		// first time a message arrives.
		tvCallStatus.setVisibility(View.VISIBLE);
		tvCallStatus.setText(message);

	}

	/**
	 * Checks the internet connection first; when offline it shows an alert and sends nothing. When
	 * the socket is closed it reconnects and tries again after 3000 ms through
	 * sendStatusViaSocket, which drops the status if the socket is still closed.
	 */
	private void sendChatStatusToReceiver(final StatusBean statusBean) {

		AlertDialogManager alert = new AlertDialogManager();
		ConnectionDetector conn = new ConnectionDetector(context);
		boolean isConnected = conn.isConnectingToInternet();

		if (isConnected) {
			if (ConstantsBido.APPLICATION_DEBUG) {
				Log.v(TAG, "sendChatTextToReceiver isSocketConnected? "
						+ mConnection.isConnected() + "   " + statusBean);
			}

			if (mConnection.isConnected()) {

				sendStatusViaSocket(statusBean);

			} else {
				stablishSocketConnection();
				Log.v(TAG,
						"Socket Connected in sendChatTextToReceiver");
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							sendStatusViaSocket(statusBean);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}, 3000);

			}
		} else {
			// Internet connection is not present
			// Ask user to connect to Internet
			alert.showAlertDialog(
					context,
					getResources().getString(R.string.NetConnectionTitle),
					getResources().getString(R.string.NetConnectionMSG), false);
		}

	}

	/**
	 * Packs the StatusBean into a "broadcast" task. If the socket is closed it only starts a
	 * reconnect, and this status is not sent.
	 */
	private void sendStatusViaSocket(StatusBean statusBean) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("CHAT_TYPE", statusBean.getChatType());
			jObj.put("message", statusBean.getMessage());
			jObj.put("chatid", statusBean.getChatId());
			jObj.put("userid", statusBean.getChatSenderId());
			jObj.put("RECEIVER_ID", statusBean.getChatReceiverId());
			jObj.put("chat_task", "broadcast");

			if (ConstantsBido.APPLICATION_DEBUG)
				Log.v(TAG, "JSON Status: " + jObj.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (mConnection.isConnected()) {
			mConnection.sendTextMessage(jObj.toString());
			Log.v(TAG, "Already connected");
		} else {
			stablishSocketConnection();
			Log.v(TAG,
					"Socket Reconnect to Server called");
		}

	}

	/**
	 * Sends the call status of the given users to the server over the socket.
	 * 
	 * @param from
	 *            id of the user sending the update
	 * @param to
	 *            id of the user the update is meant for
	 * @param call_disconnect_type
	 *            call status, e.g. "RECEIVED"
	 */
	private void updateCaller(final String from, final String to,
			String call_disconnect_type) {

		// Called when the call is answered; the same RECEIVED status also goes through
		// CallDisconnectAsyncTask in onClick.
		Log.v(TAG, "updateCaller called");
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("from", from);
			jObj.put("to", to);
			jObj.put("disconnect_type", call_disconnect_type);
			jObj.put("chat_task", "updateCaller");

			if (ConstantsBido.APPLICATION_DEBUG)
				Log.v(TAG, "JSON Status: " + jObj.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// With a closed socket the update is dropped and only a reconnect is started.
		if (mConnection.isConnected()) {
			mConnection.sendTextMessage(jObj.toString());
			Log.v(TAG, "Already connected");
		} else {
			stablishSocketConnection();
			Log.v(TAG,
					"Socket Reconnect to Server called");
		}

	}

	/**
	 * Reports the callee and caller as engaged in this call.
	 */
	private void estalishUsersEngaged() {

		// Runs from onCreate while the phone is still ringing; a failure to start the task is
		// printed and the screen carries on.
		try {
			new CallDisconnectAsyncTask(calleeId, callerId, "ENGAGE",
					"translated").execute();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

}
