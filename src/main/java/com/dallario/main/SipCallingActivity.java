/*
 * Runs the screen for one SIP voice call, either placing it or answering it depending on the
 * caller flag from the launching intent. onCreate reads the extras, registers a local SIP profile
 * behind a progress dialog, registers three broadcast receivers and starts a 30-second
 * registration deadline. When registration succeeds, a START_CALL broadcast makes the caller poll
 * a status endpoint every 3 seconds until it answers "1" and then dial, while the callee reports
 * its status once and starts a 20-second ring timeout. One SipAudioCall.Listener moves the screen
 * between ringing, in-call and ended, and every alert closes the activity when confirmed. Timer
 * threads reach the UI through runOnUiThread or a Handler, and onDestroy releases the calls,
 * profile, receivers, locks and timers.
 */
package com.dallario.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.dallario.parser.JSONParser;
import com.dallario.settings.BidoSettings;
import com.dallario.settings.ConnectionDetector;
import com.dallario.sip.IncomingCallReceiver;
import com.dallario.util.BidoUtil;
import com.dallario.util.ConstantsBido;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
 The class deals with the sip call
 */
public class SipCallingActivity extends Activity implements View.OnClickListener,
        SensorEventListener {

    private static final String TAG = "SipCallingActivity";
    //UI Related Elements
    private ImageView img_headerbackArrow;
    private TextView tv_headerTitle;
    private ImageView img_CalleePic;
    private TextView tv_CalleeName;
    private TextView tv_CalleeNumber;
    public TextView tv_CallingButton;
    private TextView tvDialTimer;
    private ImageView img_speaker;
    public TextView tv_btn_receive;
    public TextView tv_btn_ignore;
    public LinearLayout ll_callReceive;
    //Extra data passed from the previous screen
    private String LAUNCHER;
    private String calleePhoneStr;
    private String calleeNameStr;
    private String calleeProfilePicURLStr;
    /**
     * Server user ids. onRingingBack passes them to CallDisconnectAsyncTask as callee then caller,
     * while endCall passes caller then callee.
     */
    private String calleeId;
    private String callerId;
    /**
     * Chooses between outgoing and incoming behaviour throughout; a missing extra reads as false,
     * so the screen then acts as the callee.
     */
    private boolean isCaller;
    //Sip server related data
    private String sipAddress = null;
    /**
     * Rewritten as HH:MM:SS on every tick of updateCallingCounter and shown in the alert raised by
     * endCall.
     */
    private String callDuration = "00:00:00";
    /**
     * The same domain serves both the local profile and the remote address.
     */
    private String SIP_DOMAIN = "203.0.113.10";
    private String SIP_PASSWORD = "<sip-password>";
    //Sip objects
    public SipManager manager = null;
    /**
     * Local profile built in initializeLocalProfile; its URI string keys open, close, unregister
     * and the registration listener.
     */
    private SipProfile me = null;
    /**
     * Set only by initiateCall for an outgoing call; an incoming call is reached through
     * IncomingCallReceiver.incomingCall instead.
     */
    public SipAudioCall call = null;
    /**
     * Passed to makeAudioCall, so its callbacks run for the outgoing call.
     */
    public SipAudioCall.Listener listener;
    //Timers,Receivers,Other usability objects
    private Timer registrationWaitTimer;
    private Timer calleeDisconnectionTimer;
    private Timer callerDisconnectionTimer;
    private Timer timerCall;
    private Timer callingTimer;
    /**
     * Receivers registered in onCreate and unregistered in onDestroy when not null.
     */
    private BroadcastReceiver callEndReceiver;
    private BroadcastReceiver callStartReceiver;
    private IncomingCallReceiver callReceiver;
    /**
     * Created by preparingRingtone; stopRingtone stops it once the call is established or ended.
     */
    private MediaPlayer mp;
    private Vibrator vibrator;
    /**
     * Proximity lock created in onCreate with the level in field, acquired and released only by
     * onSensorChanged.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Both are set by wakeDevice; onDestroy releases the wake lock if held and re-enables the
     * keyguard.
     */
    private PowerManager.WakeLock screenWakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;
    //Can use enum to make it more type safe.
    public static final int SPEAKER_AUDIO_MODE = 2;
    public static final int MUTE_AUDIO_MODE = 1;
    public static final int CALL_CONNECTING_MODE = 10;
    public static final int CALL_DISCONNECTING_MODE = 11;
    //Flag Starts, mostly boolean flags
    public boolean iscallReceived = false;
    public boolean iscallIgnored = false;
    /**
     * Set by makeCall and cleared in onCallEnded, so a second "1" reply from the dial task cannot
     * place another call.
     */
    private boolean isCallIntianted = false;
    /**
     * Set by the registration listener and read by initiateCall and by the 30-second wait timer.
     */
    private boolean isSipRegistered = false;
    /**
     * Set when the caller timer hangs up after 30 ticks, which makes endCall show "User not
     * Responding." instead of "Call disconnected".
     */
    private boolean isCallDisconnected = false;
    //Timer Counters
    private int counter = 0;
    /**
     * Number of dial polls so far; each DirectDialAsyncTask copies it, and the tenth poll decides
     * whether to give up.
     */
    private int hitCounter = 0;
    private int callerDisconnectionTimerCounter = 0;
    private int calleeDisconnectionTimerCounter = 0;
    private int waitTimerCounter = 0;
    /**
     * Non-cancelable dialog shown while registering; DirectDialAsyncTask dismisses it on success
     * or when it gives up.
     */
    public ProgressDialog pDialogDialing;
    //Other objects
    private long callStartTime = System.currentTimeMillis();
    private SensorManager sensorManager;
    private PowerManager powerManager;
    public Context context;
    /**
     * Wake-lock level for the proximity lock; it keeps this initial value when the reflective
     * lookup in onCreate throws.
     */
    private int field = 0x00000020;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "Activity  onCreate");
        //Initialize data and objects, UI elements.
        setContentView(R.layout.sip_calling);
        context = this;
        //From here function calling starts
        initUI();
        initializeHeader();
        initIntent(getIntent());
        initializeCalleeCredentials();
        // Starts SIP registration and shows the dialog; its completion is reported by the
        // START_CALL broadcast registered below.
        initializeManager();
        initListener();
        initOtherUserProfile();
        initIncomingCall();
        initCallEndBroadcast();
        initCallInititateBroadcast();
        // Gives registration 30 one-second ticks before the screen reports failure.
        startWaitTimer();
        //Initialized to turn off device light when call is made
        try {
            // Reads the constant reflectively; if that throws, field keeps its initial value.
            Field f = PowerManager.class
                    .getClass()
                    .getField(
                            "PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            field = f.getInt(null);
        } catch (Exception e) {
            // Handle the reflection error
            e.printStackTrace();
        }
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only created here; onSensorChanged decides when it is held.
        wakeLock = powerManager.newWakeLock(field, getLocalClassName());
    }

    /*
     Register the proximity sensor listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "Activity onResume");
        // Proximity readings drive onSensorChanged while the screen is in the foreground; onPause
        // removes the listener again.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /*
     Unregister proximity sensor once activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "Activity onPause");
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "Activity onStart");
    }

    /*
     On activity destroyed close sip, profile, other objects
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "Activity onDestroy");
        // Both the outgoing and the static incoming call are ended; a SipException from the first
        // skips the second and is only logged.
        try {
            if (call != null) {
                call.endCall();
                call.close();
            }
            if (IncomingCallReceiver.incomingCall != null) {
                IncomingCallReceiver.incomingCall.endCall();
                IncomingCallReceiver.incomingCall.close();
            }
        } catch (SipException e) {
            e.printStackTrace();
        }
        // Runs after the calls end so the profile is closed and unregistered last.
        closeLocalProfile();
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
        }
        if (callEndReceiver != null) {
            unregisterReceiver(callEndReceiver);
        }
        // callStartReceiver is null once it has unregistered itself, which keeps it from being
        // unregistered twice.
        if (callStartReceiver != null) {
            unregisterReceiver(callStartReceiver);
        }
        //Release the incoming call wake lock and restore the keyguard.
        if (screenWakeLock != null && screenWakeLock.isHeld()) {
            screenWakeLock.release();
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        //Cancel all timers if running.
        if (callerDisconnectionTimer != null) {
            callerDisconnectionTimer.cancel();
        }
        if (calleeDisconnectionTimer != null) {
            calleeDisconnectionTimer.cancel();
        }
        if (registrationWaitTimer != null) {
            registrationWaitTimer.cancel();
        }
        if (callingTimer != null) {
            callingTimer.cancel();
        }
        if (timerCall != null) {
            timerCall.cancel();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v(TAG, "Activity onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "Activity onStop");
    }

    /*
     Reports a call that ended while the activity was being recreated.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A recreated activity starts with call null, so this fires whenever the persisted call
        // status is still true; clearing the status keeps the alert from repeating.
        if (ConstantsBido.getCallStatus(context) && (call == null || IncomingCallReceiver.incomingCall == null)) {
            showAlert("T-TALK", "Call ended unexpectedly.");
            Log.v("Tag", "call ended unexpectedly");
            ConstantsBido.updateCallStatus(context, false);
        }
    }

    /*
      Incoming call receiver
	  */
    private void initIncomingCall() {
        //Filtering call related notification intent
        IntentFilter intentfilter = new IntentFilter();
        // Same action as the PendingIntent passed to manager.open, so incoming SIP calls for this
        // profile reach IncomingCallReceiver while the screen exists.
        intentfilter.addAction("bido.main.INCOMING_CALL");
        callReceiver = new IncomingCallReceiver();
        registerReceiver(callReceiver, intentfilter);
    }

    /*
    Call Disconnection Broadcast Receiver
     */
    private void initCallEndBroadcast() {
        //Filtering call related notification intent
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("bido.main.END_CALL");
        // Ends whichever call object exists; a SipException from the outgoing call skips ending
        // the incoming one.
        callEndReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.v(TAG, "peer is offline end the call onReceive");
                try {
                    if (call != null) {
                        call.endCall();
                    }
                    if (IncomingCallReceiver.incomingCall != null) {
                        IncomingCallReceiver.incomingCall.endCall();
                    }
                } catch (SipException e) {
                    e.printStackTrace();
                }
            }
        };
        registerReceiver(callEndReceiver, intentfilter);
    }

    /*
    Call For the callers and callee
     */
    private void initCallInititateBroadcast() {
        //Filtering call related notification intent
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("bido.main.START_CALL");
        // Fired by onRegistrationDone; the caller starts polling unless a call is already marked
        // active, and the callee reports its status once.
        callStartReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.v(TAG, "peer is offline end the call onReceive---" + isCaller);
                if (isCaller) {
                    if (!ConstantsBido.getCallStatus(context)) {
                        startRepeatedTimer();
                    }
                }
                if (!isCaller) {
                    //The callee reports its call status to the server
                    new ReceiveAsyncTask().execute();
                }
                //Once broadcast received it is unregistered
                if (callStartReceiver != null) {
                    unregisterReceiver(callStartReceiver);
                    callStartReceiver = null;
                }
            }
        };
        registerReceiver(callStartReceiver, intentfilter);
    }

    /*
   Initializing Listener
     */
    private void initListener() {
        // One listener object serves every state change of the outgoing call; callbacks arrive off
        // the UI thread, hence the runOnUiThread wrappers.
        listener = new SipAudioCall.Listener() {
            @Override
            public void onCallEstablished(SipAudioCall call) {
                Log.v(TAG, "Call State onCallEstablished--" + call.getState());
                // Audio has to be started explicitly once the call is established.
                call.startAudio();
                callStartTime = System.currentTimeMillis();
                // Cancelling both disconnection timers stops the ring timeouts from ending a call
                // that is already answered.
                if (callerDisconnectionTimer != null) {
                    callerDisconnectionTimer.cancel();
                }
                if (calleeDisconnectionTimer != null) {
                    calleeDisconnectionTimer.cancel();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // img_speaker starts with id MUTE_AUDIO_MODE, so this first toggle turns
                        // the speaker off and sets the id to SPEAKER_AUDIO_MODE: calls begin on
                        // the earpiece.
                        toggleSpeaker();
                    }
                });
                visibleSpeaker();
            }

            @Override
            public void onCallEnded(SipAudioCall call) {
                Log.v(TAG, "Call State onCallEnded--" + call.getState());
                // Clears the in-progress flag and the persisted status before endCall so a
                // restored activity will not report this call.
                isCallIntianted = false;
                ConstantsBido.updateCallStatus(context, false);
                if (!iscallIgnored) {
                    endCall();
                }
            }

            @Override
            public void onCallBusy(SipAudioCall call) {
                Log.v(TAG, "Call State onCallBusy--" + call.getState());
                // The alert's OK finishes the activity; the caller timer is cancelled so it cannot
                // hang up a finished attempt.
                showAlert("T-TALK", "User you are trying to reach is currently busy.");
                ConstantsBido.updateCallStatus(context, false);
                if (callerDisconnectionTimer != null) {
                    callerDisconnectionTimer.cancel();
                }
                super.onCallBusy(call);
            }

            @Override
            public void onRinging(SipAudioCall call, SipProfile caller) {
                Log.v(TAG, "Call State onRinging--" + call.getState());
                super.onRinging(call, caller);
            }

            @Override
            public void onRingingBack(SipAudioCall call) {
                Log.v(TAG, "Call State onRingingBack--" + call.getState());
                // Ringing at the far end marks the call active in stored status and tells the
                // server the call was received.
                ConstantsBido.updateCallStatus(context, true);
                new CallDisconnectAsyncTask(calleeId, callerId, "RECEIVED", "direct").execute();
                super.onRingingBack(call);
            }

            @Override
            public void onCallHeld(SipAudioCall call) {
                Log.v(TAG, "Call State onCallHeld--" + call.getState());
                super.onCallHeld(call);
            }

            @Override
            public void onCalling(SipAudioCall call) {
                Log.v(TAG, "Call State onCalling--" + call.getState());
                super.onCalling(call);
            }

            @Override
            public void onChanged(SipAudioCall call) {
                Log.v(TAG, "Call State onChanged--" + call.getState());
                super.onChanged(call);
            }


            @Override
            public void onError(SipAudioCall call, int errorCode,
                                String errorMessage) {
                Log.v(TAG, "Call State onError--" + errorCode + "--" + errorMessage + "--" + call.getState());
                // Persisted status is cleared on any error before the alert, whose OK closes the
                // screen.
                ConstantsBido.updateCallStatus(context, false);
                //Internet removed during call
                if (errorCode == -10) {
                    showAlert("T-TALK", "Network Error.");
                } else {
                    showAlert("T-TALK", "Failed to connect call.");
                }
                super.onError(call, errorCode, errorMessage);
            }

            @Override
            public void onReadyToCall(SipAudioCall call) {
                Log.v(TAG, "Call State onReadyToCall--" + call.getState());
                super.onReadyToCall(call);
            }
        };
    }

    /*
    Get Intent data.
     */
    private void initIntent(Intent intent) {
        // With no intent or no extras every string field stays null and isCaller stays false.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                LAUNCHER = intent.getStringExtra("LAUNCHER");
                calleeProfilePicURLStr = intent.getStringExtra(BidoUtil.PROFILE_PIC_URL);
                calleeNameStr = intent.getStringExtra(BidoUtil.CALLEE_NAME);
                calleePhoneStr = intent.getStringExtra(BidoUtil.CALLEE_PHONE);
                calleeId = intent.getStringExtra(BidoUtil.CALLEE_ID);
                callerId = intent.getStringExtra(BidoUtil.CALLER_ID);
                isCaller = intent.getBooleanExtra(BidoUtil.IS_CALLER, false);
                //ONLY if a call is made show the call button.
                if (isCaller) {
                    tv_CallingButton.setVisibility(View.VISIBLE);
                } else {
                    tv_CallingButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /*
    Initialize header
     */
    private void initializeHeader() {
        tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
        tv_headerTitle.setText(getResources().getString(R.string.bidoCalling));
        img_headerbackArrow = (ImageView) findViewById(R.id.img_headerbackArrow);
        // The back arrow is hidden to match onBackPressed, which ignores the key.
        img_headerbackArrow.setVisibility(View.GONE);
    }

    /*
    Initialize callee credentials
     */
    private void initializeCalleeCredentials() {
        tv_CalleeNumber.setText(calleePhoneStr);
        // The label wording depends on direction: "Call to X" for the caller, "X is calling" for
        // the callee.
        if (isCaller) {
            tv_CalleeName.setText("Call to " + calleeNameStr);
        } else {
            tv_CalleeName.setText(calleeNameStr + " is calling");
        }
        if (LAUNCHER.equals("BIDO_NEARBY")) {
            tv_CalleeNumber.setVisibility(View.GONE);
        }
        setCalleeProfilePic();
    }

    /*
     Set the callee Profile Pic
     */
    private void setCalleeProfilePic() {
        try {
            ImageLoader imageLoader = new ImageLoader(context);
            // The picture path from the intent is appended to a fixed base URL and shown at 100 by
            // 100; failures are only logged.
            String imageURL = "http://callhost.example/webservices/" + calleeProfilePicURLStr;
            imageLoader.DisplayImage(imageURL, img_CalleePic, 100, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
   Initialize ui elements
    */
    private void initUI() {
        img_CalleePic = (ImageView) findViewById(R.id.img_calleePic);
        img_speaker = (ImageView) findViewById(R.id.iv_speaker);
        img_speaker.setOnClickListener(this);
        // Replaces the layout id with the mode constant; toggleSpeaker and onSensorChanged read it
        // as state, so views are compared by reference elsewhere.
        img_speaker.setId(MUTE_AUDIO_MODE);
        tv_CalleeName = (TextView) findViewById(R.id.tv_calleeName);
        tv_CalleeNumber = (TextView) findViewById(R.id.tv_calleeNumber);
        tv_CallingButton = (TextView) findViewById(R.id.tv_calling);
        // makeCall proceeds only while this id is CALL_CONNECTING_MODE.
        tv_CallingButton.setId(CALL_CONNECTING_MODE);
        tv_CallingButton.setOnClickListener(this);
        tvDialTimer = (TextView) findViewById(R.id.tv_dialTimer);
        ll_callReceive = (LinearLayout) findViewById(R.id.ll_callReceive);
        tv_btn_receive = (TextView) findViewById(R.id.tv_callReceive);
        tv_btn_ignore = (TextView) findViewById(R.id.tv_callIgnore);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The result is discarded; onResume looks the sensor up again when registering.
        sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /*
    Initialize the other user Details
     */
    private void initOtherUserProfile() {
        // For example, callee phone "5551234" gives "5551234@" followed by the SIP_DOMAIN value.
        sipAddress = calleePhoneStr + "@" + SIP_DOMAIN;
    }

    /**
     * Overriding this method allows us to respond to clicks on buttons.
     */
    @Override
    public void onClick(View v) {
        ConnectionDetector conn = new ConnectionDetector(getApplicationContext());
        boolean isConnected = conn.isConnectingToInternet();
        // Without connectivity only the call button is handled; the speaker toggle is ignored.
        if (isConnected || v == tv_CallingButton) {
            try {
                //End the call
                if (v == tv_CallingButton) {
                    if (call != null) {
                        call.endCall();
                    }
                } else if (v == img_speaker) {
                    Log.v(TAG, "toggle speaker " + img_speaker.getId());
                    toggleSpeaker();
                }
            } catch (SipException e) {
                e.printStackTrace();
            }
        }
    }


    private void visibleSpeaker() {
        // Switches the screen from its ringing layout to the in-call layout and silences any
        // ringtone, all on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (img_speaker.getVisibility() != View.VISIBLE) {
                    img_speaker.setVisibility(View.VISIBLE);
                }
                if (tvDialTimer.getVisibility() != View.VISIBLE) {
                    tvDialTimer.setVisibility(View.VISIBLE);
                }
                if (tv_CallingButton.getVisibility() != View.VISIBLE) {
                    tv_CallingButton.setVisibility(View.VISIBLE);
                }
                if (ll_callReceive.getVisibility() == View.VISIBLE) {
                    ll_callReceive.setVisibility(View.GONE);
                }
                stopRingtone();
            }
        });
        // Runs on the caller's thread; the timer posts its own UI updates.
        startCallTimer();
    }

    /*
    Stops the system ringtone during call
     */
    public void stopRingtone() {
        try {
            if (mp != null && mp.isPlaying()) {
                mp.stop();
            }
            // If preparingRingtone never ran, vibrator is null and the resulting exception is
            // caught and logged.
            vibrator.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
    Toggle the speaker mode of the current call
     */
    public void toggleSpeaker() {
        if (call != null) {
            // The id means the speaker is currently off: SPEAKER_AUDIO_MODE turns it on and stores
            // MUTE_AUDIO_MODE, and the other branch does the reverse. Nothing happens while call
            // is null.
            if (img_speaker.getId() == SPEAKER_AUDIO_MODE) {
                call.setSpeakerMode(true);
                img_speaker.setImageDrawable(getResources().getDrawable(R.drawable.speaker_mute));
                img_speaker.setId(MUTE_AUDIO_MODE);
                Log.v(TAG, "Speaker started");
            } else {
                call.setSpeakerMode(false);
                img_speaker.setImageDrawable(getResources().getDrawable(R.drawable.speaker_up));
                img_speaker.setId(SPEAKER_AUDIO_MODE);
                Log.v(TAG, "Speaker stopped");
            }
        }
    }

    /*
    The method serves outgoing calls from bido to other users.
     */
    public void initiateCall() {
        Log.v(TAG, "Start Call");
        try {
            // Dialing requires a completed registration; otherwise the failure alert closes the
            // screen.
            if (isSipRegistered) {
                Log.v(TAG, "URI----" + me.getUriString());
                Log.v(TAG, "URI sipAddress----" + sipAddress);
                // The last argument is the call timeout in seconds.
                call = manager.makeAudioCall(me.getUriString(), sipAddress, listener, 11);
            } else {
                showAlert("T-TALK", "Failed to connect call.");
            }
        } catch (Exception e) {
            // On any failure the local profile and partial call are closed before the alert, whose
            // OK finishes the activity.
            if (me != null) {
                try {
                    manager.close(me.getUriString());
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            if (call != null) {
                call.close();
            }
            showAlert("T-TALK", "Failed to connect call.");
        }
    }


    public void updateCallButton(final int res, final String btnTxt, final int id) {
        // Posting to the UI thread lets this be called from listener and timer threads; the new id
        // becomes the state that makeCall checks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "updateCallButton called " + id);
                tv_CallingButton.setBackgroundResource(res);
                tv_CallingButton.setText(btnTxt);
                tv_CallingButton.setId(id);
            }
        });
    }

    /*
    ending the call via sip or as well as the calls
     */
    public void endCall() {
        Log.v(TAG, "End Call METHOD");
        // Both disconnection timers are cancelled first so no later tick can hang up or finish
        // during the end-of-call alert.
        stopRingtone();
        try {
            //calling functionality
            if (callerDisconnectionTimer != null) {
                callerDisconnectionTimer.cancel();
            }
            //receiving functionality
            if (calleeDisconnectionTimer != null) {
                calleeDisconnectionTimer.cancel();
            }
            // Only the caller saves history, with callStartTime as the start.
            if (isCaller) {
                //Save call history
                new SaveCallHistoryAsyncTask(getApplicationContext(), callerId, calleeId, callStartTime, "direct").execute();
            }
            //Disconnect the call
            new CallDisconnectAsyncTask(callerId, calleeId, "END_OF_CALL", "direct").execute();
            if (call != null) {
                call.endCall();
            }
            // counter counts established seconds, so zero means the call never connected; e.g.
            // counter 75 shows "Call Duration : 00:01:15".
            if (counter > 0) {
                showAlert("T-TALK", "Call Duration : " + callDuration);
            } else {
                if (isCallDisconnected) {
                    showAlert("T-TALK", "User not Responding.");
                } else {
                    showAlert("T-TALK", "Call disconnected");
                }
            }
        } catch (SipException e) {
            e.printStackTrace();
        }
    }

    /*
    Closing the api inializations
     */
    public void closeLocalProfile() {
        // Closes and unregisters by the profile URI; any failure is logged and ignored.
        if (manager != null) {
            try {
                if (me != null) {
                    manager.close(me.getUriString());
                    manager.unregister(me, null);
                }
            } catch (Exception ee) {
                Log.d("SipCallingActivity", "Failed to close local profile.", ee);
            }
        }
    }

    /*
   Initialize Manager object
     */
    public void initializeManager() {
        Log.v(TAG, "initializeManager called");
        Log.v(TAG, "Is voip supported---" + SipManager.isApiSupported(context));
        Log.v(TAG, "Is voip supported---" + SipManager.isVoipSupported(context));
        // An existing manager is reused, so repeated initialization keeps one SipManager.
        if (manager == null) {
            manager = SipManager.newInstance(this);
        }
        initializeLocalProfile();
    }

    /**
     * Logs you into your SIP provider, registering this device as the location to
     * send SIP calls to for your SIP address.
     */
    public void initializeLocalProfile() {
        Log.v(TAG, "initializeLocalProfile called");
        if (manager == null) {
            Log.v(TAG, "manager null");
            return;
        }
        // Re-initializing first closes the previous profile so the manager does not hold two.
        if (me != null) {
            closeLocalProfile();
        }
        //the current logged in user phone ==calling user
        String username = BidoSettings.getUserPhone();
        // When settings are not loaded yet, they are filled from preferences and read again.
        if (username == null) {
            //Load the user credentials from preferences
            MainHelper.initUserCredentialPrefValue(context);
            username = BidoSettings.getUserPhone();
        }
        String domain = SIP_DOMAIN;
        String password = SIP_PASSWORD;
        Log.v(TAG, "Registration credentials---" + username + "--" + domain);
        try {
            // Non-cancelable, so the user cannot dismiss it while registration or dialing is
            // pending.
            pDialogDialing = new ProgressDialog(context);
            if (isCaller) {
                pDialogDialing.setMessage(Html.fromHtml("<b>Wait</b><br/>" + "Call is in process..."));
            } else {
                pDialogDialing.setMessage(Html.fromHtml("<b>Wait</b><br/>" + "incoming call..."));
            }
            pDialogDialing.setIndeterminate(true);
            pDialogDialing.setCancelable(false);
            pDialogDialing.show();
            Log.v(TAG, "Registration started");
            Log.v("SipProfile.Builder", "SipProfile.Builder");
            SipProfile.Builder builder = new SipProfile.Builder(username, domain);
            builder.setPassword(password);
            builder.setProtocol("UDP");
            me = builder.build();
            Log.v("me", me.getUriString().toString());
            Intent i = new Intent();
            i.setAction("bido.main.INCOMING_CALL");
            // The broadcast action matches initIncomingCall, so incoming SIP calls reach
            // IncomingCallReceiver.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, Intent.FILL_IN_DATA);
            manager.open(me, pi, null);

            // This listener must be added AFTER manager.open is called,
            // Otherwise the methods aren't guaranteed to fire.
            manager.setRegistrationListener(me.getUriString(), new SipRegistrationListener() {
                public void onRegistering(String localProfileUri) {
                    Log.v(TAG, "Registering with SIP Server...");
                }

                // Registration may complete again on refresh; each time the wait timer is
                // cancelled and START_CALL is sent, but its receiver acts only on the first.
                public void onRegistrationDone(String localProfileUri, long expiryTime) {
                    Log.v(TAG, "Ready----" + isSipRegistered);
                    isSipRegistered = true;
                    if (registrationWaitTimer != null) {
                        registrationWaitTimer.cancel();
                    }
                    Intent intent = new Intent("bido.main.START_CALL");
                    sendBroadcast(intent);
                }


                // Failure only clears the flag; the wait timer reports the problem after 30 ticks.
                public void onRegistrationFailed(String localProfileUri,
                                                 int errorCode, String errorMessage) {
                    isSipRegistered = false;
                    Log.v(TAG, "Registration failed.  Please check settings.");
                }
            });
        } catch (ParseException pe) {
            isSipRegistered = false;
        } catch (SipException se) {
            isSipRegistered = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            Log.v(TAG, "proximity worked");
            // A zero distance means something covers the sensor; the screen lock is taken only
            // during an active call on the earpiece, which toggleSpeaker marks with
            // SPEAKER_AUDIO_MODE.
            if ((event.values[0] == 0) && (call != null && call.isInCall()) && (img_speaker.getId() == SPEAKER_AUDIO_MODE)) {
                Log.v(TAG, "Turn off light");
                // The isHeld checks keep acquire and release paired, since wake locks are
                // reference counted by default.
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            } else {
                Log.v(TAG, "Turn on light");
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    /*
    Restrict user back press
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the key is swallowed; the screen closes through an alert's OK or
        // a timer.
        Log.v(TAG, "Back press called");
    }

    /*
     call screen related methods
     */
    public void makeCall(View view) {
        // Example: the first call sees CALL_CONNECTING_MODE, switches the button to
        // CALL_DISCONNECTING_MODE and dials; later calls find the new id and do nothing.
        if (view.getId() == CALL_CONNECTING_MODE) {
            isCallIntianted = true;
            updateCallButton(R.drawable.red_button, getResources().getString(R.string.end_call_str), CALL_DISCONNECTING_MODE);
            initiateCall();
        }
    }

    /*
        Show users some errors
        */
    private void showAlert(String title, String message) {
        // Every alert is non-cancelable and finishes the activity on OK; posting to the UI thread
        // lets listener and timer threads call this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(title);
                alert.setMessage(message);
                alert.setCancelable(false);
                alert.setIcon(R.drawable.logo_small);
                alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alert.show();
            }
        });
    }

    /**
     * Starts calling time
     */
    private void startCallTimer() {
        try {
            // counter restarts at zero; the first tick runs at once, so the display shows 00:00:01
            // immediately.
            if (timerCall == null) {
                timerCall = new Timer();
            }
            if (counter != 0) {
                counter = 0;
            }
            timerCall.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					updateCallingCounter();
				}
			}, 0, 1000);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /*
    UPdate The call counter
     */
    private void updateCallingCounter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int hour = 0;
                int min = 0;
                int seconds = 0;
                // Incremented on the UI thread, where endCall and the display also read it.
                counter = counter + 1;
                int temp = 0;
                if (counter < 60) {
                    seconds = counter;
                } else if (counter >= 60) {
                    // Example: counter 3725 gives temp 62 and seconds 5; temp is at least 60, so
                    // hour is 1 and min is 2, giving "01:02:05".
                    temp = counter / 60;
                    seconds = counter % 60;
                    if (temp < 60) {
                        min = temp;
                    } else if (temp >= 60) {
                        int hourTemp = temp / 60;
                        min = temp % 60;
                        hour = hourTemp;
                    }
                }
                String hourStr = "";
                String minStr = "";
                String secondStr = "";
                // Each part is padded to two digits; hours above 99 simply print wider.
                if (seconds < 10) {
                    secondStr = "0" + String.valueOf(seconds);
                } else {
                    secondStr = String.valueOf(seconds);
                }
                if (min < 10) {
                    minStr = "0" + String.valueOf(min);
                } else {
                    minStr = String.valueOf(min);
                }
                if (hour < 10) {
                    hourStr = "0" + String.valueOf(hour);
                } else {
                    hourStr = String.valueOf(hour);
                }
                callDuration = hourStr + ":" + minStr + ":" + secondStr;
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
     * Preparing Ringtone
     */
    public void preparingRingtone() {
        try {
            String deviceStatus = getDeviceMode();
            if (ConstantsBido.APPLICATION_DEBUG) {
                Log.v(TAG, "Device Ringing status : " + deviceStatus);
            }
            try {
                // Vibrates once for 500 ms whatever the ringer mode.
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The tone plays only in normal ringer mode; silent and vibrate modes get just the
            // vibration.
            if (deviceStatus != null && deviceStatus.equals("RINGING")) {
                //BIDOToneHelper
                int position = BidoToneHelper.getBidoRingtonePrefValue(context);
                // The stored preference is an index into BidoToneHelper.bido_ringtone_list.
                mp = MediaPlayer.create(getApplicationContext(), BidoToneHelper.bido_ringtone_list[position]);
                mp.start();
                // Restarting on completion loops the tone until stopRingtone stops it.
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


    /**
     * Get Device mode
     */
    private String getDeviceMode() {
        // Stays null for a ringer mode not listed, and preparingRingtone then plays no tone.
        String result = null;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                if (ConstantsBido.APPLICATION_DEBUG) {
                    Log.i("MyApp", "Silent mode");
                }
                result = "SILENT";
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (ConstantsBido.APPLICATION_DEBUG) {
                    Log.i("MyApp", "Vibrate mode");
                }
                result = "VIBRATE";
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (ConstantsBido.APPLICATION_DEBUG) {
                    Log.i("MyApp", "Normal mode");
                }
                result = "RINGING";
                break;
        }
        return result;
    }

    /*
    Wakes the device and shows the activity over the lock screen
     */
    public void wakeDevice() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Turns the screen on as the lock is taken; onDestroy releases it.
        screenWakeLock = pm.newWakeLock((PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK), "TAG");
        screenWakeLock.acquire();
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("TAG");
        // Keyguard stays disabled until onDestroy re-enables it.
        keyguardLock.disableKeyguard();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Window flags must be set on the UI thread; they let the screen appear over the
                // lock screen and stay on.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        });
    }

    /*
 Direct call API calls at every 3 seconds
 */
    private void startRepeatedTimer() {
        // Polls begin 1 s after start and repeat every 3 s, so the tenth poll fires at about 28 s.
        if (callingTimer == null) {
            callingTimer = new Timer();
        }
        // Created on the thread running the START_CALL receiver, which is the main thread, so
        // AsyncTask.execute is called there as it requires.
        final Handler handler = new Handler();
        callingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Incremented before the task is built, so the first task sends
                            // hit_num 1.
                            hitCounter = hitCounter + 1;
                            new DirectDialAsyncTask().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 1000, 3000);
    }

    /**
     * Call Disconnection for caller if ringing for 30 seconds
     */
    public void startCallerTimer() {
        Log.v(TAG, "call Caller Timer started");
        // A new Timer each time with a counter that is not reset; the first tick is immediate, so
        // the 30th comes after about 29 s.
        callerDisconnectionTimer = new Timer();
        try {
            callerDisconnectionTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					try {
						callerDisconnectionTimerCounter = callerDisconnectionTimerCounter + 1;
						Log.v(TAG, "Call caller state----" + callerDisconnectionTimerCounter);
						if (callerDisconnectionTimerCounter == 30) {
							// Set before hanging up so endCall shows "User not Responding.". The
							// counter keeps rising after 30, so the hang-up runs once.
							isCallDisconnected = true;
							call.endCall();
						}
					} catch (SipException e) {
						e.printStackTrace();
					}
				}
			}, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call Disconnection for callee if ringing for 20 second
     */
    private void startCalleeTimer() {
        Log.v(TAG, "call callee Timer started");
        // Ticks once per second from start; the 20th tick finishes the screen if the call was not
        // received, then the timer cancels itself.
        calleeDisconnectionTimer = new Timer();
        try {
            calleeDisconnectionTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					calleeDisconnectionTimerCounter = calleeDisconnectionTimerCounter + 1;
					Log.v(TAG, "Call callee state----" + calleeDisconnectionTimerCounter);
					if (calleeDisconnectionTimerCounter == 20) {
						if (!iscallReceived) {
							finish();
						}
						calleeDisconnectionTimer.cancel();
					}
				}
			}, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Call waits a maximum of 30 seconds for the registration work to be done
     */
    private void startWaitTimer() {
        Log.v(TAG, "call Wait Timer started");
        // Ticks once per second from start; at the 30th tick an unregistered caller sees the
        // failure alert and a callee screen simply closes.
        registrationWaitTimer = new Timer();
        try {
            registrationWaitTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					waitTimerCounter = waitTimerCounter + 1;
					Log.v(TAG, "Call wait state----" + waitTimerCounter);
					if (waitTimerCounter == 30) {
						if (!isSipRegistered) {
							if (isCaller) {
								showAlert("T-TALK", "Failed to connect call.");
							} else {
								finish();
							}
						}
						// The timer stops itself after deciding; onRegistrationDone cancels it
						// earlier on success.
						registrationWaitTimer.cancel();
					}
				}
			}, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    The async task performs the direct call request to the remote server
     */
    private class DirectDialAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Server "statusMsg" text, shown when the tenth poll still answers "0".
         */
        private String STATUS_MESSAGE;
        /**
         * Copied when the task is built on the main thread, so later polls do not change the
         * number this task sends or checks.
         */
        private final int hitNum = hitCounter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when there is no parser or no non-empty reply; a reply without "status"
            // becomes "2".
            String result = null;
            final String DIALING_URL = "http://callhost.example/webservices2/directcallstatus.php";
            String userID = null;
            try {
                userID = BidoSettings.getUserUniqueServerId();
                if (userID == null) {
                    //Load the user credentials from preferences
                    MainHelper.initUserCredentialPrefValue(context);
                    userID = BidoSettings.getUserUniqueServerId();
                }
                final JSONParser jParserObj = JSONParser.getInstanceJSONParser();
                if (jParserObj != null) {
                    final List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2);
                    namePairValue.add(new BasicNameValuePair("userid", userID));
                    namePairValue.add(new BasicNameValuePair("other_user", calleeId));
                    namePairValue.add(new BasicNameValuePair("hit_num", String.valueOf(hitNum)));
                    namePairValue.add(new BasicNameValuePair("usertype", "caller"));
                    Log.v(TAG, "Data send ----" + namePairValue);
                    final JSONObject jsonOBJ = jParserObj.getUserJSONObject(DIALING_URL, namePairValue);
                    if (jsonOBJ != null && jsonOBJ.length() > 0) {
                        if (ConstantsBido.APPLICATION_DEBUG) {
                            Log.v(TAG, "Data: " + jsonOBJ);
                        }
                        if (jsonOBJ.has("status")) {
                            result = jsonOBJ.getString("status");
                        } else {
                            result = "2";
                        }
                        String statusMessage = "";
                        if (jsonOBJ.has("statusMsg")) {
                            statusMessage = jsonOBJ.getString("statusMsg");
                        }
                        Log.v(TAG, "Status Msg: " + statusMessage);
                        STATUS_MESSAGE = statusMessage;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                // "1" means the callee is ready: polling stops, the dialog closes and the caller
                // dials once, since isCallIntianted blocks later "1" replies.
                if (result != null && result.length() > 0 && result.equals("1")) {
                    if (pDialogDialing.isShowing()) {
                        pDialogDialing.dismiss();
                    }
                    Log.v(TAG, "Result: " + result);
                    if (callingTimer != null) {
                        callingTimer.cancel();
                    }
                    if (isCaller && !isCallIntianted) {
                        makeCall(tv_CallingButton);
                    }
                } else if (result != null && result.length() > 0 && result.equals("0")) {
                    // A "0" reply is tolerated until the tenth poll, which stops polling and shows
                    // the server's message.
                    if (hitNum == 10) {
                        if (callingTimer != null) {
                            callingTimer.cancel();
                        }
                        if (pDialogDialing.isShowing()) {
                            pDialogDialing.dismiss();
                        }
                        showAlert("T-TALK", STATUS_MESSAGE);
                    }
                } else if (hitNum == 10) {
                    if (callingTimer != null) {
                        callingTimer.cancel();
                    }
                    if (pDialogDialing.isShowing()) {
                        pDialogDialing.dismiss();
                    }
                    showAlert("T-TALK", "Please dial after some time.");
                }
            } catch (Exception e) {
                if (ConstantsBido.APPLICATION_DEBUG) {
                    Log.e("DialAsyncTask: ", e.toString());
                }
            }
        }
    }

    /*
    Reports the callee status to the remote server
     */
    private class ReceiveAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            final String DIALING_URL = "http://callhost.example/webservices2/directcallstatus.php";
            try {
                final JSONParser jParserObj = JSONParser.getInstanceJSONParser();
                if (jParserObj != null) {
                    final List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2);
                    namePairValue.add(new BasicNameValuePair("userid", calleeId));
                    namePairValue.add(new BasicNameValuePair("other_user", callerId));
                    namePairValue.add(new BasicNameValuePair("hit_num", "1"));
                    namePairValue.add(new BasicNameValuePair("usertype", "callee"));
                    Log.v(TAG, "Data send ----" + namePairValue);
                    final JSONObject jsonOBJ = jParserObj.getUserJSONObject(DIALING_URL, namePairValue);
                    if (jsonOBJ != null && jsonOBJ.length() > 0) {
                        if (ConstantsBido.APPLICATION_DEBUG) {
                            Log.v(TAG, "Data: " + jsonOBJ);
                        }
                        if (jsonOBJ.has("status")) {
                            result = jsonOBJ.getString("status");
                        } else {
                            result = "2";
                        }

                        String statusMessage = "";
                        if (jsonOBJ.has("statusMsg")) {
                            statusMessage = jsonOBJ.getString("statusMsg");
                        }
                        Log.v(TAG, "Status Msg: " + statusMessage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                // Only "1" keeps the callee screen open and starts its 20-second ring timeout; any
                // other reply, including none, closes the screen.
                if (result != null && result.length() > 0 && result.equals("1")) {
                    Log.v(TAG, "Result: " + result);
                    if (!isCaller) {
                        startCalleeTimer();
                    }
                } else {
                    finish();
                }
            } catch (Exception e) {
                if (ConstantsBido.APPLICATION_DEBUG) {
                    Log.e("DirectDialAsyncTask: ", e.toString());
                }
            }
        }
    }
}
