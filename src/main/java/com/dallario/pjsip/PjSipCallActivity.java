/*
 * Runs a one-to-one SIP voice call screen on pjsua2 for either the dialling side or the receiving
 * side, chosen by the IS_CALLER extra. onCreate creates the library objects, registers a SIP
 * account and starts a 30-second registration wait. The registration, incoming-call and buddy
 * callbacks are forwarded as Handler messages, while call-state callbacks act directly. A
 * successful registration sends the START_CALL broadcast. The caller then polls a web service
 * every three seconds and dials once it answers status "1", while the callee reports itself once
 * and waits for the INVITE. The static library objects outlive the instance and are freed in
 * onDestroy.
 */
package com.dallario.pjsip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.sip.SipException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallario.async.CallDisconnectAsyncTask;
import com.dallario.async.SaveCallHistoryAsyncTask;
import com.dallario.imageloader.ImageLoader;
import com.dallario.main.BidoToneHelper;
import com.dallario.main.MainHelper;
import com.dallario.main.R;
import com.dallario.main.SipCallingActivity;
import com.dallario.parser.JSONParser;
import com.dallario.settings.BidoSettings;
import com.dallario.settings.ConnectionDetector;
import com.dallario.sip.IncomingCallReceiver;
import com.dallario.util.BidoUtil;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Acts as its own click, proximity-sensor, Handler and MyAppObserver listener, so all of those
 * callbacks read and write the same fields below.
 */
public class PjSipCallActivity extends Activity implements
		View.OnClickListener, SensorEventListener, Handler.Callback, MyAppObserver {

	private final static String TAG = "pjSipCallingActivity";
	public LinearLayout ll_callReceive;
	private TextView tv_CalleeNumber, tvDialTimer;
	public TextView tv_CallingButton;
	public TextView tv_btn_ignore, tv_btn_receive;
	private TextView tv_CalleeName;
	private TextView tv_headerTitle;
	private ImageView img_CalleePic, img_headerbackArrow,img_speaker;
	private MediaPlayer mp;
	public Context context;
	private ProgressDialog mDialog;
	/**
	 * Static so that code outside the activity can reach the running library, account and call.
	 * onCreate builds a new MyApp only when app is null, and onDestroy deletes the account objects
	 * and the call and clears app so that the next launch rebuilds it.
	 */
	public static MyApp app = null;
	public static MyAccount account = null;
	public static AccountConfig accCfg = null;
	/**
	 * The call being shown. It is set only after an outgoing makeCall returns or an incoming
	 * INVITE has been answered with 180. notifyCallState compares call ids against it to ignore
	 * any other call.
	 */
	public static MyCall currentCall = null;
	private String SIP_DOMAIN = "203.0.113.10";
	private String SIP_PASSWORD = "YOUR_SIP_PASSWORD";
	private String sipAddress = null;
	/**
	 * Last text written by updateCallingCounter in hh:mm:ss form; endCall shows it in the
	 * end-of-call alert.
	 */
	private String callDuration = "00:00:00";
	private Timer registrationWaitTimer, timerCall, callingTimer, callerDisconnectionTimer, calleeDisconnectionTimer;
	private SensorManager sensorManager;
	private PowerManager.WakeLock wakeLock;
	private PowerManager.WakeLock screenWakeLock;
	private KeyguardManager.KeyguardLock keyLOck;
	private PowerManager powerManager;
	/**
	 * Starts as the construction time and is reset when the call is confirmed; endCall passes it
	 * to the call-history task.
	 */
	private long callStartTime = System.currentTimeMillis();
	/**
	 * field holds the wake-lock level for the proximity lock; onCreate tries to replace it by
	 * reflection and keeps this starting value if that throws. counter counts the seconds of the
	 * connected call and stays 0 if the call was never confirmed, which lets endCall and
	 * notifyCallState tell a finished call from an unanswered one. hitCounter numbers the status
	 * polls. The other three counters count one-second ticks of their timers, and each timer acts
	 * at 30.
	 */
	private int field = 0x00000020, counter = 0,hitCounter = 0,callerDisconnectionTimerCounter = 0,calleeDisconnectionTimerCounter = 0,waitTimerCounter = 0;
	/**
	 * iscallReceived becomes true as soon as an incoming INVITE is shown, not when the user
	 * accepts it. iscallIgnored stops the disconnect callback from running endCall after the user
	 * has rejected the call.
	 */
	public boolean iscallReceived = false,iscallIgnored=false;
	private boolean isCallIntianted = false,isCaller,isSipRegistered = false,isCallDisconnected = false;
	private Vibrator vibrator;
	private BroadcastReceiver callEndReceiver,callStartReceiver;
	private String LAUNCHER,callerId,calleeId,calleeProfilePicURLStr,calleeNameStr,calleePhoneStr;
	/**
	 * Built when the activity is constructed, so its messages are handled on that thread's looper
	 * and handleMessage can touch views.
	 */
	private final Handler handler = new Handler(this);

	/**
	 * The order of these calls matters. initUI must run before initIntent, which sets the calling
	 * button's visibility, and initIntent must run before the callee texts and the SIP address are
	 * built from its extras. accCfg and account must exist before registerUser edits and applies
	 * them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sip_calling);
		context = PjSipCallActivity.this;
		mDialog = new ProgressDialog(context);
		Log.v(TAG, "Activity  onCreate");
		Intent intent = getIntent();
		initUI();
		initializeHeader();
		initIntent(intent);
		initializeCalleeCredentials();
		initOtherUserProfile();
		initCallEndBroadcast();
		initCallInititateBroadcast();
		startWaitTimer();

		// Only the first instance, or the first one after onDestroy cleared app, initialises the
		// library; later instances reuse it.
		if(app == null) {
			app = new MyApp();

			// In debuggable builds the thread sleeps five seconds before the library is
			// initialised.
			if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				try { Thread.sleep(5000); } catch (InterruptedException e) {}
	        }

			app.init(this, getFilesDir().getAbsolutePath());
		}
		
		// A fresh config replaces any earlier one; registerUser overwrites this id with the user's
		// own SIP address.
		accCfg = new AccountConfig();
		accCfg.setIdUri("sip:localhost");
		accCfg.getNatConfig().setIceEnabled(true);

		account = app.addAcc(accCfg);
		registerUser();
		
		try {
			// If the lookup throws, the stack trace is printed and field keeps its starting value.
			field = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here but not acquired; onSensorChanged acquires and releases it.
		wakeLock = powerManager.newWakeLock(field, getLocalClassName());

	}

	protected void onResume() {
		super.onResume();
		Log.v(TAG, "Activity onResume");
		// The listener is registered only while the activity is in the foreground and is removed
		// in onPause, so proximity events never arrive in the background.
		sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),SensorManager.SENSOR_DELAY_NORMAL);

	}

	protected void onPause() {
		super.onPause();
		Log.v(TAG, "Activity onPause");
		sensorManager.unregisterListener(this);
	}

	public void onStart() {
		super.onStart();
		Log.v(TAG, "Activity onStart");
	}

	/**
	 * Clears the shared call-in-progress flag and unregisters whichever receivers are still
	 * registered. It then undoes wakeDevice and cancels every timer so that no tick runs after the
	 * activity is gone, and finally deletes the native pjsua2 objects. callStartReceiver is
	 * usually already null here because it unregisters itself after its first broadcast.
	 */
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "Activity onDestroy");
		
		ConstantsBido.updateCallStatus(context,false);
		
		if(callEndReceiver!=null){
			unregisterReceiver(callEndReceiver);
		}
		
		if(callStartReceiver!=null){
			unregisterReceiver(callStartReceiver);
		}
		
		// Release the incoming call wake lock and restore the keyguard
		if (screenWakeLock != null && screenWakeLock.isHeld()) {
			screenWakeLock.release();
		}
		
		if (keyLOck != null) {
			keyLOck.reenableKeyguard();
		}
		
		if (callerDisconnectionTimer != null){
			callerDisconnectionTimer.cancel();
    	}
		
		if (calleeDisconnectionTimer != null){
			calleeDisconnectionTimer.cancel();
    	}
		
		if (registrationWaitTimer != null){
			registrationWaitTimer.cancel();
    	}

		if (callingTimer != null){
			callingTimer.cancel();
    	}

		if (timerCall != null){
			timerCall.cancel();
    	}
		
		// Delete Account
		if (accCfg != null) {
			accCfg.delete();
		}

		if (account != null) {
			account.delete();
		}
		
		// The field is nulled after deletion so that code which checks currentCall for null does
		// not use the deleted object.
		if(currentCall != null) {
			currentCall.delete();
			currentCall = null;
		}
		
		if (app!=null){
			app = null;
		}
		
	}

	protected void onRestart() {
		super.onRestart();

		Log.v(TAG, "Activity onRestart");

	}

	protected void onStop() {
		super.onStop();

		Log.v(TAG, "Activity onStop");

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The stored status may say a call was in progress while neither this activity's call nor
		// the receiver's incoming call exists. In that case the call was lost while the activity
		// was being recreated, so the user is told and the flag is cleared.
		if(ConstantsBido.getCallStatus(context) && (currentCall == null || IncomingCallReceiver.incomingCall==null)){
			showAlert("T-TALK","Call ended unexpectedly.");
			Log.v("Tag","call ended unexpectedly");
			ConstantsBido.updateCallStatus(context,false);
		}
	}
	
	/**
	 * Listens for the END_CALL broadcast and ends both this activity's pjsua2 call and any call
	 * held by IncomingCallReceiver. currentCall is deleted before endCall runs. It is nulled
	 * afterwards so that the OK button of the alert does not delete it a second time.
	 */
	private void initCallEndBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bido.main.END_CALL");
		
		callEndReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.v(TAG, "peer is offline end the call onReceive");
				try {
					if(currentCall != null){
						currentCall.delete();
						endCall();
						currentCall = null;
					}
					
					if(IncomingCallReceiver.incomingCall!=null){
						// A SipException from ending the receiver's call is only logged.
						IncomingCallReceiver.incomingCall.endCall();
					}
				} catch (SipException e) {
					e.printStackTrace();
				}
								
			}
			
		};
		
		registerReceiver(callEndReceiver, intentFilter);
		
	}
	
	/**
	 * Fires once per activity, after handleMessage sees a successful registration. It cancels the
	 * registration wait so the 30-second failure path cannot run, then starts the caller's polling
	 * or the callee's single status report. It unregisters itself so that later re-registrations
	 * do not start a second poll.
	 */
	private void initCallInititateBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bido.main.START_CALL");
		
		callStartReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.v(TAG, "Registration peer is offline end the call onReceive---"+isCaller);
				
				if(registrationWaitTimer!=null){
					registrationWaitTimer.cancel();
				}
				
				Log.v(TAG, "Registration Flags---"+ isCaller+"----"+ ConstantsBido.getCallStatus(context));
				// The caller starts polling only when no call is already marked in progress.
				if(isCaller && !ConstantsBido.getCallStatus(context)){
					startRepeatedTimer();
				}
				
				if (!isCaller) {
					new ReceiveAsyncTask().execute();
				}
				
				if(callStartReceiver!=null){
					unregisterReceiver(callStartReceiver);
					// Nulling the field keeps onDestroy from unregistering the same receiver a
					// second time, which would throw.
					callStartReceiver = null;
				}
								
			}
			
		};
		
		registerReceiver(callStartReceiver, intentFilter);
		
	}

	/**
	 * Reads the callee and caller data from the launching intent. With no intent or no extras
	 * every value stays null and isCaller stays false, so the screen behaves as the receiving
	 * side.
	 */
	private void initIntent(final Intent intent) {

		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				LAUNCHER = intent.getStringExtra("LAUNCHER");
				calleeProfilePicURLStr = intent.getStringExtra(BidoUtil.PROFILE_PIC_URL);
				calleeNameStr = intent.getStringExtra(BidoUtil.CALLEE_NAME);
				calleePhoneStr = intent.getStringExtra(BidoUtil.CALLEE_PHONE);
				calleeId = intent.getStringExtra(BidoUtil.CALLEE_ID);
				callerId = intent.getStringExtra(BidoUtil.CALLER_ID);
				isCaller = intent.getBooleanExtra(BidoUtil.IS_CALLER, false);
					
				// On the receiving side the end button stays hidden until visibleSpeaker shows it
				// once the call is confirmed.
				if (isCaller) {
					tv_CallingButton.setVisibility(View.VISIBLE);
				} else {
					tv_CallingButton.setVisibility(View.GONE);
				}

			}
		}
	}
	
	private void initializeHeader(){

		tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tv_headerTitle.setText(getResources().getString(R.string.bidoCalling));
		img_headerbackArrow = (ImageView) findViewById(R.id.img_headerbackArrow);
		img_headerbackArrow.setVisibility(View.GONE);
		
	}
	
	/**
	 * On the receiving side calleeNameStr holds the caller's name, so the text reads "<name> is
	 * calling". Launches from BIDO_NEARBY hide the phone number.
	 */
	private void initializeCalleeCredentials() {
		tv_CalleeNumber.setText(calleePhoneStr);
		
		if(isCaller){
			tv_CalleeName.setText("Call to " + calleeNameStr);	
		}else{
			tv_CalleeName.setText(calleeNameStr +" is calling");
		}
		
		if("BIDO_NEARBY".equals(LAUNCHER)){
			tv_CalleeNumber.setVisibility(View.GONE);
		}

		setCalleeProfilePic();
	}

	/**
	 * The picture is loaded from the web service's folder at 100 by 100; any exception is only
	 * logged and the default image stays.
	 */
	private void setCalleeProfilePic() {

		try {
			ImageLoader  imageLoader = new ImageLoader(context);
			String imageURL = "http://app.example/webservices/"+calleeProfilePicURLStr;
			imageLoader.DisplayImage(imageURL, img_CalleePic, 100, 100);
	    }  catch (Exception e) {
	        e.printStackTrace();
	    }
		
	}

	/**
	 * The ids of the speaker icon and the calling button are overwritten with mode constants and
	 * later used as state. toggleSpeaker and onSensorChanged read img_speaker's id, and
	 * updateCallButton rewrites the button's id. onClick compares view references, so the changed
	 * ids do not affect click dispatch.
	 */
	private void initUI() {
		img_CalleePic = (ImageView) findViewById(R.id.img_calleePic);
		
		img_speaker = (ImageView) findViewById(R.id.iv_speaker);
		img_speaker.setOnClickListener(this);
		img_speaker.setId(SipCallingActivity.MUTE_AUDIO_MODE);

		tv_CalleeName = (TextView) findViewById(R.id.tv_calleeName);
		tv_CalleeNumber = (TextView) findViewById(R.id.tv_calleeNumber);
		tv_CallingButton = (TextView) findViewById(R.id.tv_calling);
		tv_CallingButton.setId(SipCallingActivity.CALL_CONNECTING_MODE);
		tv_CallingButton.setOnClickListener(this);
		tvDialTimer = (TextView) findViewById(R.id.tv_dialTimer);
		ll_callReceive = (LinearLayout) findViewById(R.id.ll_callReceive);
		tv_btn_receive = (TextView) findViewById(R.id.tv_callReceive);
		tv_btn_ignore = (TextView) findViewById(R.id.tv_callIgnore);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	
	private void initOtherUserProfile() {
		
		// The peer's SIP URI is its phone number at the same domain the user registers with;
		// makeCall dials it.
		sipAddress = "sip:"+calleePhoneStr+"@"+SIP_DOMAIN;
		
	}

	/**
	 * Without internet only the calling button still responds, so the user can always hang up,
	 * while the speaker toggle needs a connection. The calling button does nothing until a call
	 * object exists.
	 */
	@Override
	public void onClick(View view) {

		ConnectionDetector conn = new ConnectionDetector(getApplicationContext());
		boolean isConnected = conn.isConnectingToInternet();
		if (isConnected || view == tv_CallingButton) {
			if (view == tv_CallingButton) {
				if(currentCall != null){
					endCall();
				}
					
			}else if (view == img_speaker) {
				Log.v(TAG, "toggle speaker "+img_speaker.getId());
				toggleSpeaker();
				
			}
		} 
		
		
	}
	
	/**
	 * Switches the screen to the connected-call layout on the UI thread and starts the duration
	 * timer. startCallTimer runs on the calling thread right away, possibly before the Runnable
	 * has executed.
	 */
	private void visibleSpeaker() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(img_speaker.getVisibility()!=View.VISIBLE){
					img_speaker.setVisibility(View.VISIBLE);
				}
				if(tvDialTimer.getVisibility()!=View.VISIBLE){
					tvDialTimer.setVisibility(View.VISIBLE);
				}
				if(tv_CallingButton.getVisibility()!=View.VISIBLE){
					tv_CallingButton.setVisibility(View.VISIBLE);
				}
				if(ll_callReceive.getVisibility() == View.VISIBLE){
					ll_callReceive.setVisibility(View.GONE);
				}
				stopRingtone();
			}
		});
		
		startCallTimer();
	}

	/**
	 * Stops the looping ringtone and any vibration, and does nothing when neither was started.
	 */
	public void stopRingtone() {
		try {
			if (mp != null && mp.isPlaying()){
				 mp.stop();
			}
			if(vibrator!=null){
				 vibrator.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses img_speaker's id as the current state. The id SPEAKER_AUDIO_MODE means the earpiece is
	 * in use, so a tap turns the speakerphone on and flips the id to MUTE_AUDIO_MODE, and the
	 * reverse. The id starts as MUTE_AUDIO_MODE, so the automatic call from notifyCallState on
	 * connection routes audio to the earpiece. Does nothing before a call exists.
	 */
	public void toggleSpeaker() {
		if(currentCall != null){
			AudioManager audioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			if (img_speaker.getId() == SipCallingActivity.SPEAKER_AUDIO_MODE) {
				audioManager.setSpeakerphoneOn(true);
				img_speaker.setImageDrawable(getResources().getDrawable(R.drawable.speaker_mute));
				img_speaker.setId(SipCallingActivity.MUTE_AUDIO_MODE);
				Log.v(TAG, "Speaker started");
			} else {
				audioManager.setSpeakerphoneOn(false);
				img_speaker.setImageDrawable(getResources().getDrawable(R.drawable.speaker_up));
				img_speaker.setId(SipCallingActivity.SPEAKER_AUDIO_MODE);
				Log.v(TAG, "Speaker stopped");
			}
		}
	}
	
	/**
	 * Changes the calling button on the UI thread, so pjsua2 or timer threads may call it; the new
	 * id also changes what id-based checks on the button see.
	 */
	public void updateCallButton(final int res,final String btnTxt,final int id) {
        runOnUiThread(new Runnable() {
            public void run() {
                Log.v(TAG, "updateCallButton called "+id);
            	tv_CallingButton.setBackgroundResource(res);
            	tv_CallingButton.setText(btnTxt);
            	tv_CallingButton.setId(id);
            }
        });
    }
	
	
	/**
	 * Stops ringing on the receiving side, cancels both disconnect timers, records call history
	 * (caller only) and tells the server the call ended. It then shows a modal alert whose OK
	 * button deletes the call and finishes the activity. If counter is above zero the alert shows
	 * the duration. Otherwise isCallDisconnected, which the caller's 30-second timer sets, chooses
	 * "User not Responding." over "Call disconnected".
	 */
	public void endCall() {

		Log.v(TAG, "End Call METHOD");
		
		if(!isCaller){
			stopRingtone();
		}
		
		if (callerDisconnectionTimer != null){
			callerDisconnectionTimer.cancel();
    	}
		
		if (calleeDisconnectionTimer != null){
			calleeDisconnectionTimer.cancel();
    	}
		
		if (isCaller) {
			new SaveCallHistoryAsyncTask(getApplicationContext(), callerId,calleeId, callStartTime, "direct").execute();
		}
	
		new CallDisconnectAsyncTask(callerId, calleeId, "END_OF_CALL", "direct").execute();
		
		if (counter > 0){
            showAlert("T-TALK", "Call Duration : "+ callDuration);
        } else {
        	if (isCallDisconnected){
        		showAlert("T-TALK", "User not Responding.");
        	} else {
        		showAlert("T-TALK", "Call disconnected");
        	}
            
        }

		
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	/**
	 * A reading of 0 means the proximity sensor is covered. The screen-off lock is then held only
	 * while an active call uses the earpiece, that is while the speaker id is SPEAKER_AUDIO_MODE.
	 * Every other reading or state releases the lock, and the isHeld checks keep acquire and
	 * release from repeating.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			Log.v(TAG, "proximity worked");

			if (event.values[0] == 0 && currentCall!=null && currentCall.isActive() && img_speaker.getId() == SipCallingActivity.SPEAKER_AUDIO_MODE) {
				Log.v(TAG,"Turn off light");
				
				if (!wakeLock.isHeld())
					wakeLock.acquire();
			} else {
				Log.v(TAG, "Turn on light");
				
				if (wakeLock.isHeld())
					wakeLock.release();
			}

		}

	}
	
	/**
	 * Back is swallowed while this screen is up because super is not called; the user leaves
	 * through the call buttons or an alert.
	 */
	@Override
	public void onBackPressed() {
		Log.v(TAG, "Back press called");
	}
	
	/**
	 * Always built on the UI thread, so timer and pjsua2 threads may call it. The dialog cannot be
	 * cancelled. Its OK button deletes currentCall if present and finishes the activity, so every
	 * alert here ends the screen.
	 */
	private void showAlert(final String title,final String message) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(title);
				dialog.setMessage(message);
				dialog.setCancelable(false);
		        dialog.setIcon(R.drawable.logo_small);
		           
		        dialog.setNeutralButton("OK",
		            new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (currentCall!=null){
								currentCall.delete();
							}
							
							finish();
						}

		            });
		 
		        dialog.show();
				
			}
		});
		
	}

	/**
	 * Reuses the Timer if one exists and resets counter, then schedules a tick every second
	 * starting at once.
	 */
	private void startCallTimer() {

		try {
			if (timerCall == null) {
				timerCall = new Timer();
			}

			if (counter != 0){
				counter = 0;
			}

			timerCall.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					updateCallingCounter();
				}
			}, 0, 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * counter is incremented inside the UI Runnable, so only the UI thread writes it. Example:
	 * counter 3725 gives tmp 62 and seconds 5. Since tmp is at least 60, hour becomes 1 and
	 * minutes 2, and padding single digits yields "01:02:05". Hours above 99 are shown unpadded
	 * with more digits.
	 */
	private void updateCallingCounter() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				counter++;

				String seconds = "00";
				String minutes = "00";
				String hour = "00";
				String secondsStr = "", hourStr = "", minutesStr = "";
				int tmp;

				if (counter < 60) {
					seconds = String.valueOf(counter);
				} else if (counter >= 60) {
					tmp = counter / 60;
					seconds = String.valueOf(counter % 60);

					if (tmp < 60) {
						minutes = String.valueOf(tmp);
					} else if (tmp >= 60) {
						int tmp1 = 0;
						tmp1 = tmp / 60;
						minutes = String.valueOf(tmp % 60);
						hour = String.valueOf(tmp1);
					}
				}

				if ((seconds.length() == 1) && (Integer.valueOf(seconds) < 10)) {
					secondsStr = "0" + String.valueOf(seconds);
				} else {
					secondsStr = String.valueOf(seconds);
				}

				if ((minutes.length() == 1) && (Integer.valueOf(minutes) < 10)) {
					minutesStr = "0" + String.valueOf(minutes);
				} else {
					minutesStr = String.valueOf(minutes);
				}

				if ((hour.length() == 1) && (Integer.valueOf(hour) < 10)) {
					hourStr = "0" + String.valueOf(hour);
				} else {
					hourStr = String.valueOf(hour);
				}

				callDuration = hourStr + ":" + minutesStr + ":" + secondsStr;

				// If the field is null, the view is looked up again before it is written.
				if (tvDialTimer != null) {
					tvDialTimer.setText(callDuration);
				} else if (tvDialTimer == null) {
					tvDialTimer = (TextView) findViewById(R.id.tv_dialTimer);
					tvDialTimer.setText(callDuration);
				}

			}
		});

	}
	
	/**
	 * Always vibrates once for 500 ms, and plays the ringtone only when the ringer mode is normal.
	 * The sound comes from the user's chosen index into bido_ringtone_list and restarts whenever
	 * it completes, so it loops until stopRingtone runs. Any failure is only logged.
	 */
	public void preparingRingtone(){
		try {
			String deviceStatus = getDeviceMode();
			
			if (ConstantsBido.APPLICATION_DEBUG){
				Log.v(TAG, "Device Ringing status : "+deviceStatus);
			}
			
			try {
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (deviceStatus != null && deviceStatus.equals("RINGING")){
				int position = BidoToneHelper.getBidoRingtonePrefValue(context);
				mp = MediaPlayer.create(getApplicationContext(), BidoToneHelper.bido_ringtone_list[position]);
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.start();
					}
				});
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Method used to check the current mode of the device
	 * @return
	 */
	private String getDeviceMode() {
		// Stays null for any ringer mode other than the three handled, and preparingRingtone
		// treats null as no ringtone.
		String result = null;
		
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    switch (am.getRingerMode()) {
	    case AudioManager.RINGER_MODE_SILENT:
	    	if (ConstantsBido.APPLICATION_DEBUG){
	    		Log.i("MyApp", "Silent mode");
	    	}
	        result = "SILENT";
	        break;
	    case AudioManager.RINGER_MODE_VIBRATE:
	    	if (ConstantsBido.APPLICATION_DEBUG){
	    		Log.i("MyApp", "Vibrate mode");
	    	}
	        result = "VIBRATE";
	        break;
	    case AudioManager.RINGER_MODE_NORMAL:
	    	if (ConstantsBido.APPLICATION_DEBUG){
		        Log.i("MyApp", "Normal mode");
	    	}
	        result = "RINGING";
	        break;
	    }
	    
	    return result;
	}
	
	/**
	 * Method called to wake device
	 */
	@SuppressWarnings("deprecation")
	public void wakeDevice() {
		// Wakes and unlocks the screen for an incoming call. It takes a full wake lock that forces
		// the screen on and disables the keyguard, and onDestroy undoes both. It also adds the
		// window flags that keep the screen on and show it over the lock screen, on the UI thread.
		PowerManager pm = (PowerManager) getSystemService(this.POWER_SERVICE);
		
		screenWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,"TAG");
        screenWakeLock.acquire();
        
		KeyguardManager km = (KeyguardManager) getSystemService(this.KEYGUARD_SERVICE);
        keyLOck = km.newKeyguardLock("TAG"); 
        keyLOck.disableKeyguard(); 
        
        
        runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				
			}
		});
        
	}
	
	/** Make repeated timer call   */
    private void startRepeatedTimer(){
    	// After a one-second delay and then every three seconds, increments hitCounter and starts
    	// a DirectDialAsyncTask. The task is posted through a Handler of the calling thread so
    	// that it starts there. Ticks do not wait for earlier requests to finish; the task cancels
    	// callingTimer when the server says the peer is ready or when the tenth poll fails.
    	Log.v(TAG, "Registration repeated timer started");
    	
        if (callingTimer == null){
        	callingTimer = new Timer();
        }
        
        final Handler handler = new Handler();
    	TimerTask doAsynchronousTask = new TimerTask() {       
	        public void run() {       
	            handler.post(new Runnable() {                
	              @Override                
	              public void run() {       
	            	  try {      
	            		  hitCounter++;
	            		  new DirectDialAsyncTask().execute();
	                    
	            		  } catch (Exception e) {
	                    	e.printStackTrace();
	                    }    
	              }                
	         });  
	          
	        }    
	    };    
	    callingTimer.scheduleAtFixedRate(doAsynchronousTask, 1000, 3000); 
    }
    
    /**
     * One status poll for the caller. hitNum copies hitCounter when the task is created, right
     * after the timer incremented it. The first poll therefore sends 1, and each task keeps its
     * own number even if the counter moves on.
     */
    private class DirectDialAsyncTask extends AsyncTask<String, String, String> {
    	
    	private String STATUS_MESSAGE;
    	private final int hitNum = hitCounter;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String status = null;
			try {
				String DIALING_URL = "http://app.example/webservices2/directcallstatus.php";

				// The user's server id is reloaded from preferences when the cached value is null.
				String callerId = BidoSettings.getUserUniqueServerId();
				if (callerId==null){
					MainHelper.initUserCredentialPrefValue(context);
					callerId = BidoSettings.getUserUniqueServerId();
				}
				
				JSONParser jParserObj = JSONParser.getInstanceJSONParser();
				JSONObject jsonOBJ ;
				if (jParserObj!=null){
					List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2);
					namePairValue.add(new BasicNameValuePair("userid", callerId));
					namePairValue.add(new BasicNameValuePair("other_user", calleeId));
					namePairValue.add(new BasicNameValuePair("hit_num", String.valueOf(hitNum)));
					namePairValue.add(new BasicNameValuePair("usertype", "caller"));

               		Log.v(TAG, "Registration Data send ----"+namePairValue);
					
					jsonOBJ = jParserObj.getUserJSONObject(DIALING_URL, namePairValue);
					if (jsonOBJ!=null && jsonOBJ.length()>0){
						if (ConstantsBido.APPLICATION_DEBUG){
							Log.v(TAG, "Registration Data call: "+jsonOBJ);
						}
						
						// A response without a status counts as "2", which onPostExecute handles
						// like any other result that is neither 0 nor 1.
						if (jsonOBJ.has("status")){
							status = jsonOBJ.getString("status");
						} else {
							status = "2";
						}
						
						String statusMsg = "";
						
						if (jsonOBJ.has("statusMsg")){
							statusMsg = jsonOBJ.getString("statusMsg");
						}
						
						Log.v(TAG, "Status Msg: "+statusMsg);
						STATUS_MESSAGE = statusMsg;
					}
				}
			} catch(Exception ex){
				ex.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissMyDialog();
			try {
				if (ConstantsBido.APPLICATION_DEBUG){
					Log.v(TAG, "Registration Data call: "+result);
				}
				if(result!=null && result.length()>0 && result.equals("1")){
					Log.v(TAG, "Result: "+result);
					if (callingTimer != null){
						callingTimer.cancel();
					}
					
					if(isCaller && !isCallIntianted){
						makeCall();
					}

				} else if(result!=null && result.length()>0 && result.equals("0")){
					if(hitNum==10){
						if (callingTimer != null){
							callingTimer.cancel();
						}
						showAlert("T-TALK", STATUS_MESSAGE);
					}
				} else{
					
					if(hitNum==10){
						if (callingTimer != null){
							callingTimer.cancel();
						}
						showAlert("T-TALK", "Please dial after some time.");
					}
				}
			} catch (Exception ex){
				if (ConstantsBido.APPLICATION_DEBUG){
					Log.e("DialAsyncTask: ", ex.toString());
				}
			}
	    }
	}
    
    /**
     * After 30 one-second ticks, marks the call as unanswered for endCall's alert and deletes
     * currentCall. The ticks run on the Timer's thread and the timer does not cancel itself;
     * endCall and onDestroy cancel it.
     */
    public void startCallerTimer(){
    	Log.v(TAG, "call Caller Timer started");
    	callerDisconnectionTimer = new Timer(); 
        try {                
        	callerDisconnectionTimer.scheduleAtFixedRate(new TimerTask() {       
	        	  @Override       
	        	  public void run() {
	        		  callerDisconnectionTimerCounter ++;
	        		  
	         		  Log.v(TAG, "Call caller state----"+callerDisconnectionTimerCounter);
	        		  
	        		  if (callerDisconnectionTimerCounter==30){
	        			  isCallDisconnected = true;
	            		  currentCall.delete();	
		        	  }
	        	  }        
	        }, 0, 1000);
        } catch (Exception ex){
        	ex.printStackTrace();
        }

    }
    
    /**
     * Started once the server confirms the callee's report. At 30 ticks the activity finishes if
     * no INVITE has arrived (iscallReceived is false), and either way the timer cancels itself.
     */
    private void startCalleeTimer(){
    	Log.v(TAG, "Registration call callee Timer started");
    	calleeDisconnectionTimer = new Timer(); 
        try {                
        	calleeDisconnectionTimer.scheduleAtFixedRate(new TimerTask() {       
	        	  @Override       
	        	  public void run() {
	        		  calleeDisconnectionTimerCounter ++;
	        		  
        		  		Log.v(TAG, "Registration Call callee state----"+calleeDisconnectionTimerCounter);
		        		  
	        		  	if (calleeDisconnectionTimerCounter==30){
	        		  		if(!iscallReceived){
	        		  			finish();
	        		  		}
	        		  		calleeDisconnectionTimer.cancel();
	        		  	}
		        	}        
	        }, 0, 1000);
        } catch (Exception ex){
        	ex.printStackTrace();
        }

    }
    
    /**
     * Gives registration 30 seconds. If isSipRegistered is still false by then, the caller sees a
     * failure alert and the callee's screen simply closes. callStartReceiver cancels this timer on
     * success, so normally it never reaches 30.
     */
    private void startWaitTimer(){
    	Log.v(TAG, "call Wait Timer started");
    	registrationWaitTimer = new Timer(); 
        try {                
        	registrationWaitTimer.scheduleAtFixedRate(new TimerTask() {       
	        	  @Override       
	        	  public void run() {
	        		  waitTimerCounter ++;
	        		  
	        			Log.v(TAG, "Call wait state----"+waitTimerCounter);
		        		  
	        			if (waitTimerCounter==30){
	            		  	if(!isSipRegistered){
	            		  		if(isCaller){
	            		  			showAlert("T-TALK", "Failed to connect call.");
	            		  		}else{
	            		  			finish();
	            		  		}
	            		  	}
	            		  	registrationWaitTimer.cancel();
	        		  	}
		        	}        
	        }, 0, 1000);
        } catch (Exception ex){
        	ex.printStackTrace();
        }

    }
    
    /**
     * Shared by the polling task and the incoming-call path; whichever comes first closes the
     * dialog that registerUser opened.
     */
    private void dismissMyDialog() {
    	 if(mDialog!=null){
    		 mDialog.dismiss();
    	 }
    }

    /**
     * Shows a non-cancellable progress dialog. It then points the shared account config at the
     * user's phone-number SIP address and the domain's UDP registrar, with one digest credential
     * for any realm, and applies it with account.modify. The result arrives asynchronously through
     * notifyRegState, and a failure to modify is only logged.
     */
    private void registerUser() {
    	
		Log.v(TAG, "Registration Started----");
		
    	mDialog.setCancelable(false);
    	if(isCaller){
    		mDialog.setMessage(Html.fromHtml("<b>Wait</b><br/>Call is in process..."));
    		mDialog.show();
    	}else{
    		mDialog.setMessage(Html.fromHtml("<b>Wait</b><br/>incoming call..."));
    		mDialog.show();
    	}
    	
    	String username = BidoSettings.getUserPhone();
    	if(username==null){
    		// The phone number is reloaded from preferences when the cached value is null.
    		MainHelper.initUserCredentialPrefValue(context);
    		username = BidoSettings.getUserPhone();
    	}
		String acc_id = "sip:"+username+"@"+SIP_DOMAIN;
        String registrar = "sip:"+SIP_DOMAIN+";transport=udp";
        String password = SIP_PASSWORD;
        
        accCfg.setIdUri(acc_id);
	    accCfg.getRegConfig().setRegistrarUri(registrar);
	    AuthCredInfoVector creds = accCfg.getSipConfig().getAuthCreds();
	    creds.clear();
	    // An empty username registers without any credentials.
	    if (username.length() != 0) {
	    	creds.add(new AuthCredInfo("Digest", "*", username, 0, password));
	    }
	    accCfg.getNatConfig().setIceEnabled(true);
	    try{
	    	account.modify(accCfg);
	    } catch (Exception ex){
	    	ex.printStackTrace();
	    }
        
    }
    
    /**
     * Places an audio-only call (one audio stream, no video) to sipAddress, and -1 asks for a new
     * call id. currentCall is set only when makeCall returns. On an exception the native call is
     * deleted and the failure alert ends the screen.
     */
    public void makeCall() {
    	System.out.println("Registration make call called");
    	MyCall call = new MyCall(account, -1);
        CallOpParam prm = new CallOpParam();
        CallSetting opt = prm.getOpt();
        opt.setAudioCount ( 1 );
        opt.setVideoCount ( 0 );

        try {
            call.makeCall(sipAddress, prm);
        } catch (Exception ex) {
        	ex.printStackTrace();
            call.delete();
            showAlert("T-TALK", "Failed to connect call.");
            return;
        }
        currentCall = call;
    }
    
    /**
     * Message codes passed from the MyAppObserver callbacks to handleMessage; 0 is handled
     * separately as the exit request.
     */
    public class MSG_TYPE {
	    public final static int INCOMING_CALL = 1;
	    public final static int CALL_STATE = 2;
	    public final static int REG_STATE = 3;
	    public final static int BUDDY_STATE = 4;
    }


	/**
	 * Runs on the handler's looper. Code 0 deinitialises the library, finishes and kills the
	 * process. A REG_STATE text of exactly "Registration successful", as built in notifyRegState,
	 * marks registration and sends START_CALL. INCOMING_CALL answers with 180 Ringing, keeps the
	 * call and shows the accept/ignore buttons; if answering throws, currentCall is left
	 * unchanged. CALL_STATE and BUDDY_STATE change nothing, and unknown codes return false.
	 */
	@Override
	public boolean handleMessage(Message m) {

		if (m.what == MSG_TYPE.CALL_STATE) {
                    
		} else if (m.what == 0) {
		    //Activity.EXIT 
		    app.deinit();
		    finish();
		    Runtime.getRuntime().gc();
		    android.os.Process.killProcess(android.os.Process.myPid());
		    return true;
		} else if (m.what == MSG_TYPE.BUDDY_STATE) {
		    MyBuddy buddy = (MyBuddy)m.obj;
		    @SuppressWarnings("unused")
			int idx = account.buddyList.indexOf(buddy);
		} else if (m.what == MSG_TYPE.REG_STATE) {
	            
		    String msg_str = (String) m.obj;
		    Log.v(TAG, "Registration Status----"+msg_str);
		    
		    if(msg_str.trim().equalsIgnoreCase("Registration successful")){
	    		Log.v(TAG, "Ready----"+isSipRegistered);
		    	isSipRegistered = true;
		    	
		    	Intent intent = new Intent("bido.main.START_CALL");
				sendBroadcast(intent);
		    }
		} else if (m.what == MSG_TYPE.INCOMING_CALL) {
			MyCall call = (MyCall) m.obj;
			System.out.println("Incoming Call----handleMessage");
			CallOpParam prm = new CallOpParam();
			prm.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
			
			try {
				call.answer(prm);
				currentCall = call;
				callReceiveAction(currentCall, prm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
            return false;
        }
		
		
		return true;

	}

	@Override
	public void notifyIncomingCall(MyCall call) {
		System.out.println("Incoming Call----notifyIncomingCall");
		Message m = Message.obtain(handler, MSG_TYPE.INCOMING_CALL,call);
		m.sendToTarget();
		
	}

	/**
	 * Builds the text that handleMessage matches. Expiration 0 means an unregistration. A status
	 * whose hundreds digit is 2 counts as success: 200/100 = 2 gives "Registration successful",
	 * while 403 gives "Registration failed: " plus the reason.
	 */
	@Override
	public void notifyRegState(pjsip_status_code code, String reason, int expiration) {
		String msg_str = "";
		if (expiration == 0) {
		    msg_str += "Unregistration";
		} else {
		    msg_str += "Registration";
		}
		if (code.swigValue()/100 == 2) {
		    msg_str += " successful";
		} else {
		    msg_str += " failed: " + reason;
		}
		Message m = Message.obtain(handler, MSG_TYPE.REG_STATE, msg_str);
		m.sendToTarget();
		
	}

	/**
	 * Runs on the pjsua2 callback thread rather than through the handler, so UI work goes through
	 * runOnUiThread or helpers that use it. Callbacks for any call other than currentCall are
	 * dropped, and any exception is swallowed.
	 */
	@Override
	public void notifyCallState(MyCall call) {
		
		if (currentCall == null || call.getId() != currentCall.getId())
		    return;
		
        try {
			CallInfo ci = call.getInfo();
			if (ci !=null){
				Log.v(TAG, "call State----"+ci.getStateText()+"----"+ci.getState().swigValue());
				
				// Confirmed means connected. The start time is reset, toggleSpeaker routes audio
				// to the earpiece, and the connected layout and the duration timer start.
				if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
					Log.v(TAG, "Call State onCallEstablished");

					callStartTime = System.currentTimeMillis();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toggleSpeaker();
						}
					});
					visibleSpeaker();
					
		        } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
	                // A caller's call that ends with counter still 0 never connected, so it is
	                // reported as busy instead of going through endCall.
	                if (isCaller && counter==0){
						Log.v(TAG, "Call State onCallBusy");
	                	showAlert("T-TALK", "User you are trying to reach is currently busy.");
	                	ConstantsBido.updateCallStatus(context,false);
	                	
	                	if (callerDisconnectionTimer != null){
	            			callerDisconnectionTimer.cancel();
	                	}
	                	
	                } else {
						Log.v(TAG, "Call State onCallEnded");
					
	                	isCallIntianted = false;
	                	ConstantsBido.updateCallStatus(context, false);
	                	// After the user pressed Ignore the activity is already finishing, so
	                	// endCall's alert and server calls are skipped.
	                	if(!iscallIgnored){
	                		endCall();
	                	}
	                	
	                }
		        } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
					Log.v(TAG, "Call State onRingingBack");
		        	ConstantsBido.updateCallStatus(context, true);
		        	
		        	new CallDisconnectAsyncTask(calleeId, callerId, "RECEIVED", "direct").execute();
    				
		        } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
					Log.v(TAG, "Call State reached");
		        	
		        } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
					Log.v(TAG, "Call State connecting");
                }
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void notifyBuddyState(MyBuddy buddy) {
		Message m = Message.obtain(handler, MSG_TYPE.BUDDY_STATE, buddy);
		m.sendToTarget();
		
	}
	
	/**
	 * Closes the progress dialog, shows the accept/ignore row, rings and wakes the device, and
	 * marks the call in progress. Both buttons reuse the prm that carried 180. Accept answers with
	 * 200 OK, after which pjsua2 reports CONFIRMED and notifyCallState switches to the connected
	 * layout. Ignore answers 486 Busy Here, stops ringing and finishes.
	 */
	private void callReceiveAction(final MyCall call,final CallOpParam prm) {
		System.out.println("Incoming Call----callReceiveAction-------------");
		Log.v(TAG, "Call Received incoming receiver");
		
		dismissMyDialog();
		ll_callReceive.setVisibility(View.VISIBLE);
		preparingRingtone();
		wakeDevice();
		iscallReceived = true;
		ConstantsBido.updateCallStatus(context, true);
		// call receive button action here //
		tv_btn_receive.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				try {
					Log.v(TAG, "Call Received clicked");
					try {
						prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
						call.answer(prm);
					} catch (Exception ex) {
						System.out.println(ex);
					}
				} catch (Exception e) {
					finish();
					e.printStackTrace();
				}
			}
		});

		tv_btn_ignore.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				Log.v(TAG, "Call Ignore clicked");
				iscallIgnored = true;
				prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
				try {
					call.answer(prm);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				stopRingtone();
				finish();
				
			}
		});
	}
	
	/**
	 * The callee's single status report, always sent with hit number 1. A status of "1" starts the
	 * 30-second wait for the INVITE, and any other answer, including no response, closes the
	 * screen.
	 */
	private class ReceiveAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String status = null;
			try {
				String DIALING_URL = "http://app.example/webservices2/directcallstatus.php";
				JSONParser jParserObj = JSONParser.getInstanceJSONParser();
				JSONObject jsonOBJ ;
				if (jParserObj!=null){
					List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2);
					namePairValue.add(new BasicNameValuePair("userid", calleeId));
					namePairValue.add(new BasicNameValuePair("other_user", callerId));
					namePairValue.add(new BasicNameValuePair("hit_num", "1"));
					namePairValue.add(new BasicNameValuePair("usertype", "callee"));

               		Log.v(TAG, "Registration Receiver Data send ----"+namePairValue);
					
					jsonOBJ = jParserObj.getUserJSONObject(DIALING_URL, namePairValue);
					if (jsonOBJ!=null && jsonOBJ.length()>0){
						if (ConstantsBido.APPLICATION_DEBUG){
							Log.v(TAG, "Registration Receiver Data: "+jsonOBJ);
						}
						
						if (jsonOBJ.has("status")){
							status = jsonOBJ.getString("status");
						} else {
							status = "2";
						}
						
						String statusMsg = "";
						
						if (jsonOBJ.has("statusMsg")){
							statusMsg = jsonOBJ.getString("statusMsg");
						}
						
						Log.v(TAG, "Status Msg: "+statusMsg);
					}
				}
			} catch(Exception ex){
				ex.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
	
			try {
				if(result!=null && result.length()>0 && result.equals("1")){
					Log.v(TAG, "Result: "+result);
					
					if(!isCaller){
						startCalleeTimer();
					}
				} else {
					finish();
				}
			} catch (Exception ex){
				if (ConstantsBido.APPLICATION_DEBUG){
					Log.e("DirectDialAsyncTask: ", ex.toString());
				}
			}
	    }
	}

}
