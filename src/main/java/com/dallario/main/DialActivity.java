/*
 * Runs the caller's side of a translated voice call. The launching intent supplies the callee and
 * both languages, and one static WebSocket connection carries connect frames, speaking-status
 * frames and translated call messages to the server, and brings back the callee's messages and
 * call-control frames. Pressing the speak button sends a speaking status and starts the platform
 * speech recognizer; its first result is translated on a background thread and sent as the call
 * message. Incoming messages are buffered in speechTranslated and spoken by a TextToSpeech engine
 * that is recreated after each voice-data check. Call-control frames only set flags in BidoUtil,
 * which a two-second timer polls on the UI thread to start the call clock or close the screen.
 */
package com.dallario.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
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
import com.dallario.async.SaveCallHistoryAsyncTask;
import com.dallario.bean.FriendDetails;
import com.dallario.bean.NearByBidoBean;
import com.dallario.bean.StatusBean;
import com.dallario.imageloader.ImageLoader;
import com.dallario.prefs.ReceiverPrefs;
import com.dallario.settings.AlertDialogManager;
import com.dallario.settings.BidoSettings;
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

public class DialActivity extends Activity implements View.OnClickListener,TextToSpeech.OnInitListener{

	private static final String TAG="DialActivity";
	/**
	 * Set to this activity in onCreate. The static socket handler, translateAndSend and
	 * startTextToSpeech cast it back to Activity, so it always refers to the dial screen created
	 * most recently.
	 */
	private static Context context;
	private TextView tvCalleeName,tvCalleePhone,tvEndDialCall,tvDialTimer,tv_headerTitle;
	/**
	 * Static so that the static updateCallStatus can reach it from the socket handler; it is
	 * assigned in initializeHeader.
	 */
	private static TextView tvCallStatus;
	private static LinearLayout ll_speakDialer;
	private ImageButton btnSpeakDial;
	private ImageView imgCalleePic,img_headerBackArrow;
	/**
	 * Filled by initIntent. initUI calls equals on LAUNCHER, so the launching intent must carry a
	 * LAUNCHER extra.
	 */
	private String calleePhoneStr,calleeNameStr,
	               calleeProfilePicURLStr,calleeId,LAUNCHER,callerVoiceType;
	private FriendDetails frndDetails;
	private NearByBidoBean frndNearByDetails;
	/**
	 * Static flag, set when the detector sees RECEIVED or when any non-updateCaller message
	 * arrives. Ending the call saves call history only while it is true, and each save sets it
	 * back to false.
	 */
	private static boolean isConverstationStarted=false;
	private Timer timerCall; 
	/**
	 * Guards startCallTimer, because each call to it schedules one more one-second task on the
	 * same Timer.
	 */
	private boolean isTimerStarted=false;
	/**
	 * Seconds shown by the call clock; updateCallingCounter increments it on every tick.
	 */
	private int counter=0;
	/**
	 * Taken when the activity object is created and taken again when the detector sees RECEIVED;
	 * SaveCallHistoryAsyncTask receives it as the call start.
	 */
	private long callStartTime=System.currentTimeMillis();
	/**
	 * callId joins the two user ids with an underscore; for example, caller "12" and callee "34"
	 * give "12_34". It is sent as chatid in every call frame.
	 */
	private static String callerId,callId,callerLanguage,calleeLanguage,
	                      CALLER_LOCALE_LANG_CODE,RECEIVER_LOCALE_LANGUAGE;
	
	/**
	 * Both are set by setCallerLangPosition; the code is passed to the speech recognizer as its
	 * language.
	 */
	private static int CALLER_LANG_POSITION;
	private TextToSpeech mTts;
	/**
	 * Static and shared with the static socket handler and translateAndSend.
	 */
	private static ArrayList<String> speechTranslated=new ArrayList<String>();
	
	/**
	 * Set before the first detector task is scheduled, so onStart does not add a second polling
	 * task right after onCreate has added one.
	 */
	private boolean isCallDetectorStarted=false;
	
	private Timer callDetectorTimer;
	/**
	 * Request codes that route results in onActivityResult: recognizer results and TTS voice-data
	 * check results.
	 */
	protected static final int RESULT_SPEECH = 1;
	protected static final int RESULT_CODE_TRANSLATE = 101;
	
	/**
	 * One connection shared by every instance and every static method; onDestroy disconnects it.
	 */
	private static final WebSocketConnection mConnection = new WebSocketConnection();
	/**
	 * Text equal to this value, ignoring case and surrounding spaces, is sent by sendCallMessage
	 * as a status frame instead of a message.
	 */
	private static String speeakingMsgPattern="speaking_status";
	private static TextView tvCallingCaption;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dial_activity);
		// Keeps the screen on for the whole call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context=this;
		
		
        Intent intent=getIntent();
		// initIntent must run first. initUI reads LAUNCHER and the callee fields, and the socket's
		// onOpen sends callId and callerId, which initIntent sets.
		initIntent(intent);
		initUI();
		initializeHeader();
		stablishSocketConnection();
		// onCreate starts the detector, so onStart then finds the flag set and skips a second
		// start.
		if(!isCallDetectorStarted)
		{
			startCallDetectTimer();
		}
		
		// Set Dialer Activitity Active
		setDialerStatus(true);
		
				
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// After onCreate the flag is already true. After onStop the detector keeps running,
		// because only onDestroy cancels it.
		if(!isCallDetectorStarted)
		{
			startCallDetectTimer();
		}
		
		// Set Dialer Activitity Active
		setDialerStatus(true);
			
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		
	}

	@Override
	protected void onDestroy() {
		// Releases the speech engine before the activity is torn down.
		if (mTts != null) {
		    mTts.stop();
		    mTts.shutdown();
		}
		super.onDestroy();
		// The connection is static, so closing it here ends the session for the static handler as
		// well.
		if(mConnection.isConnected())
		{
			mConnection.disconnect();
		}
		if(timerCall!=null)
		{
		 timerCall.cancel();
		 isTimerStarted=false;
		}
		// This flag is static and outlives the instance, so it is reset here so that the next dial
		// screen starts clean.
		isConverstationStarted=false;
		
		if(callDetectorTimer!=null)
		{
			callDetectorTimer.cancel();
			isCallDetectorStarted=false;
		}
		// set global dialer service false
		setDialerStatus(false);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // Consuming BACK leaves the End button, or the disconnect dialog, as the way out of the
	    // screen.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        return true;
	    } else if ((keyCode == KeyEvent.KEYCODE_HOME)) {
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.tv_endDialCall:
			// A started conversation is saved to history with callStartTime before the END_OF_CALL
			// disconnect is sent. An unanswered call only sends the disconnect.
			if(isConverstationStarted)
			{
				try
				{
				SaveCallHistoryAsyncTask saveCallHistoryAT=new SaveCallHistoryAsyncTask(getApplicationContext(), callerId, 
						calleeId, callStartTime,"translated");
				saveCallHistoryAT.execute();
				isConverstationStarted=false;
				
				// Set Disconnect. helps end Call
				CallDisconnectAsyncTask callDisconnectAT=new CallDisconnectAsyncTask(callerId,calleeId,
						                                           "END_OF_CALL", "translated");
				callDisconnectAT.execute();
				
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
			else
			{
				try
				{
					// Set Disconnect. helps end Call
					CallDisconnectAsyncTask callDisconnectAT=new CallDisconnectAsyncTask(callerId,calleeId,
							                                           "END_OF_CALL", "translated");
					callDisconnectAT.execute();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// Stops the call clock before finishing. The detector timer is cancelled later, in
			// onDestroy.
			if(timerCall!=null)
			timerCall.cancel();
			DialActivity.this.finish();
			break;
		case R.id.btnSpeakDial:
			if(mConnection!=null)
			{
			    // Reconnects before speaking so that the speaking-status frame sent by
			    // startSpeechRecognizer can go out, either now or through the 3-second retry.
			    if(!mConnection.isConnected())
			    {
				    stablishSocketConnection();
			    }
			}
			startSpeechRecognizer();	
			// The first press starts the clock if a RECEIVED frame has not already started it.
			if(!isTimerStarted)
			{
			    isTimerStarted=true;
			    startCallTimer();
			}
			
			break;
		}
		
	}
	
	/**
	 * Set DialerActivity service status true or false
	 */
	
   private void setDialerStatus(boolean isDialerActive) {
	  try
	  {
		  Log.v(TAG, "isDialerActive: "+isDialerActive);
		  // Written through the activity context; updateCaller reads it back through the
		  // application context.
		  ReceiverPrefs.setDialerActivePrefValue(context, isDialerActive);
		 
	  }
	  catch(Exception e)
	  {
		  e.printStackTrace();
	  }
	   
   }
   
   
   
   

/**
    * Start Timer to know status of call,whether connected, disconnected or end.
    * 
    */
   private void startCallDetectTimer()
   {
	   try
	   {
		
		    // Set before scheduling so that onStart does not schedule the detector again.
		    isCallDetectorStarted=true;
		   
		  if(callDetectorTimer==null)
		  {
			callDetectorTimer=new Timer();
		  }
		  
	      // Ticks run on the Timer thread, so each tick hops to the UI thread before touching
	      // views. The first tick runs at once, then one runs every 2000 ms.
	      callDetectorTimer.scheduleAtFixedRate(new TimerTask() 
	      {
		    @Override
		    public void run() 
		    {  
			  DialActivity.this.runOnUiThread(new Runnable() 
			  {
				@Override
				public void run() {
					try
					{
						if(ConstantsBido.APPLICATION_DEBUG)
						{
						  Log.v(TAG, "Call Detector running"+BidoUtil.CALL_DISCONNECT_TYPE);
						}
					   // Nothing happens until updateCaller sets this flag from a call-control
					   // frame.
					   if(BidoUtil.isCallDisconnected)
					   {
						   if(ConstantsBido.APPLICATION_DEBUG)
							{
							  Log.v(TAG, "Call Detector running2");
							}
						   // RECEIVED means the callee answered. The flag is cleared so that this
						   // branch runs once per frame, and the clock is started only if the
						   // speak button has not already started it.
						   if(BidoUtil.CALL_DISCONNECT_TYPE.equals("RECEIVED"))
						   {
							    if(ConstantsBido.APPLICATION_DEBUG)
								{
								  Log.v(TAG, "Call Detector running3");
								}
								
							     BidoUtil.isCallDisconnected=false;
							    isConverstationStarted=true;
							    if(tvCallingCaption!=null)
							      tvCallingCaption.setVisibility(View.GONE);
							    if(!isTimerStarted)
							    {
								    startCallTimer();
								    isTimerStarted=true;
							    }
							     // Conversation time is measured from the answer, not from when
							     // the screen opened.
							     callStartTime=System.currentTimeMillis();
								 if(ll_speakDialer!=null)
									  ll_speakDialer.setVisibility(View.VISIBLE);
							    if(BidoUtil.CALL_DISCONNECT_TYPE.trim().equals("RECEIVED"))
							       updateCallStatus("in call");
						   }
						   else
						   {
							   // END_OF_CALL, CANCEL and IGNORE all end the call. The detector is
							   // cancelled so that no later poll opens another dialog.
							   shutDownCallOperation();
							   callDetectorTimer.cancel();
						   }
					   }
					}
					catch(Exception e)
					{
						Log.e(TAG, ""+e.getLocalizedMessage());
						e.printStackTrace();
					}
					
				}
			});
		    	
		    	
		    	
		    }
		}, 0, 1000*2);//Every 2 sec ,Calls Timer
		
	   }
	   catch(Exception e)
	   {
		   e.printStackTrace();
	   }
	     
   }
   
   /**
    * If Call Disconnected then initiate shut down process of the Dialer. 
    * 
    */
   
   private void shutDownCallOperation()
   {
	   try
	   {
		    
		    // Cleared before the dialog is built, so a poll that arrives in the meantime takes no
		    // action.
		    BidoUtil.isCallDisconnected=false;
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Call Disconnect");
			builder.setMessage(BidoUtil.CALL_DISCONENCT_MESSAGE);
			// Not cancelable, so the only way out is OK. OK saves history if the conversation
			// started, and the finally block always closes the screen.
			builder.setCancelable(false);
			builder.setIcon(R.drawable.logo_small)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									try
									{
										if(isConverstationStarted)
										{
										SaveCallHistoryAsyncTask saveCallHistoryAT=new SaveCallHistoryAsyncTask(getApplicationContext(),
												                callerId, calleeId, callStartTime, "translated");
										saveCallHistoryAT.execute();
										isConverstationStarted=false;
										}
										
		
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
									finally
									{
										DialActivity.this.finish();
									}

								}
							});
			AlertDialog alert = builder.create();
			alert.show();
	   }
	   catch(Exception e)
	   {
		   
	   }
	   
   }
	
	
	private void playRingtone() {
		
	}

	private void initUI()
	{
		imgCalleePic=(ImageView)findViewById(R.id.img_calleePicDial);
		tvCalleeName=(TextView)findViewById(R.id.tv_calleeName);
		tvCalleeName.setText(calleeNameStr);
		tvCalleePhone=(TextView)findViewById(R.id.tv_calleeNumber);
	    // Nearby callees keep the layout's default phone text.
	    if(!LAUNCHER.equals("BIDO_NEARBY"))
	    {
	    	tvCalleePhone.setText(calleePhoneStr);
	    }
		btnSpeakDial=(ImageButton)findViewById(R.id.btnSpeakDial);
		btnSpeakDial.setOnClickListener(this);
		ll_speakDialer=(LinearLayout)findViewById(R.id.ll_speakDialer);
		tvEndDialCall=(TextView)findViewById(R.id.tv_endDialCall);
		tvEndDialCall.setOnClickListener(this);
		tvDialTimer=(TextView)findViewById(R.id.tv_dialTimer);
		tvCallingCaption=(TextView)findViewById(R.id.tvCallingCaption);
		// The calling caption stays visible until the callee answers or the first message arrives.
		if(tvCallingCaption!=null)
		  tvCallingCaption.setVisibility(View.VISIBLE);
		setCalleeProfilePic();
	}
	
	/**
	 * Load Callee Profile picture
	 */
	private void setCalleeProfilePic()
	{
		try
		{
			ImageLoader imageLoader=new ImageLoader(context);
			
			String imageURL;
			
			// The stored picture path is appended to a fixed base address.
			imageURL="http://app-media.example/webservices/" + calleeProfilePicURLStr;
			// The image is loaded into the callee picture view at 100 by 100.
			imageLoader.DisplayImage(imageURL,imgCalleePic,100,100);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * Initializes Header view
	 */
	private void initializeHeader()
	{
		tv_headerTitle=(TextView)findViewById(R.id.tv_bidoScreenTitle);
		tv_headerTitle.setText(getResources().getString(R.string.bidoDial));
		tvCallStatus=(TextView)findViewById(R.id.tvCallStatus);
		img_headerBackArrow=(ImageView)findViewById(R.id.img_headerbackArrow);
		// The back arrow is hidden, matching onKeyDown, which swallows BACK.
		img_headerBackArrow.setVisibility(View.GONE);
		
	}

  /**
   * Initialization of Intent passed from the calling activity
   * @param intent
   */
	
   private void initIntent(Intent intent) {
		if(intent!=null)
		{
			Bundle b=intent.getExtras();
			if(b!=null)
			{
				// LAUNCHER chooses how the object under KEY_ARRAYLIST_OBJECT is read. CONTACTS
				// reads a FriendDetails, BIDO_NEARBY reads a NearByBidoBean, and any other value
				// leaves the callee fields unset.
				LAUNCHER=b.getString("LAUNCHER");
				Log.v(TAG, "Launcher: "+LAUNCHER);
				if(LAUNCHER!=null && LAUNCHER.length()>0)
				{
					if(LAUNCHER.equals("CONTACTS"))
					{
						frndDetails = (FriendDetails) intent.getSerializableExtra(ConstantsBido.KEY_ARRAYLIST_OBJECT);
		
						if(frndDetails!=null)
						{
							Log.v(TAG, "Frnd Name " + frndDetails.getFriendName());
							calleeProfilePicURLStr=frndDetails.getFriendIconURL();
							calleeNameStr=frndDetails.getFriendName();
							calleePhoneStr=frndDetails.getFriendPhone();
							calleeId=frndDetails.getFriendId();
						}
					}
					else if(LAUNCHER.equals("BIDO_NEARBY"))
					{
						frndNearByDetails =  (NearByBidoBean) intent.getSerializableExtra(ConstantsBido.KEY_ARRAYLIST_OBJECT);
						if(frndNearByDetails!=null)
						{
							Log.v(TAG, "Near by Friend Name: " + frndNearByDetails.getFriendNearbyName()  );
							calleeProfilePicURLStr=frndNearByDetails.getFriendNearbyIconURL();
							calleeNameStr=frndNearByDetails.getFriendNearbyName();
							calleePhoneStr=frndNearByDetails.getFriendNearbyPhone();
							calleeId=frndNearByDetails.getFriendNearbyId();
						}
					}
				}
				// The caller id comes from settings, not from the intent; callId is built from it
				// and the callee id taken above.
				callerId=BidoSettings.getUserUniqueServerId();
				callId=callerId+"_"+calleeId;
				
				callerLanguage=b.getString(ConstantsBido.CALLER_LANGUAGE);
				calleeLanguage=b.getString(ConstantsBido.CALLEE_LANGUAGE);
				callerVoiceType=b.getString(ConstantsBido.CALLER_VOICE_TYPE);
				// Resolves the caller language name to the locale code used by the speech
				// recognizer.
				setCallerLangPosition(callerLanguage);
				Log.v(TAG, "CallerLang:"+callerLanguage+" CalleeLang:"+calleeLanguage+
						"callerVoiceType: "+callerVoiceType);
				
			}
			
		}
	}
   
   
   private void setCallerLangPosition(String callerLang)
   {
	   try
	   {
		   // The two arrays are parallel, so the same index links a language name to its locale
		   // code.
		   String[] selectLangCodes=getResources().getStringArray(R.array.select_language_code);
	       String[] selectLangs=getResources().getStringArray(R.array.select_language);

		   // The loop does not stop at a match, so the last matching entry wins. With no match,
		   // both static fields keep their earlier values, which are null before the first match.
		   for(int i=0;i<selectLangs.length;i++)
		   {
			   if(selectLangs[i].equalsIgnoreCase(callerLang))
			   {
				    CALLER_LANG_POSITION=i;
				    CALLER_LOCALE_LANG_CODE=selectLangCodes[i];
				    Log.v(TAG,"CallerLangPosition "+i);
				    Log.v(TAG, "CallerLangLocaleCode "+CALLER_LOCALE_LANG_CODE);
				   
			   }
		   }
		   
	   }
	   catch(Exception e)
	   {
		   e.printStackTrace();
	   }
   }
   
  
	
	/**
	 * Establishes the socket connection and handles the messages received on it
	 */
	private static void stablishSocketConnection()
	{
		
		// The socket_ip string is used as given, followed by a colon and the port.
		final String wsIP=context.getResources().getString(R.string.socket_ip);
        final String wsPort=context.getResources().getString(R.string.socket_port);        
		final  String wsuri= wsIP +":"+ wsPort;
		
		try 
		{
			// connect returns at once; the handler's callbacks run later as the connection opens,
			// receives frames and closes.
			mConnection.connect(wsuri, new WebSocketHandler() {

				@Override
				public void onOpen()
				{
					Log.d(TAG, "Status: Connected to " + wsuri);
				    // The connectDevice frame tells the server which chat and user this socket
				    // belongs to, so later frames with the same chatid can be paired with the
				    // callee.
				    JSONObject jObj=new JSONObject();
				    try
					{
						jObj.put("chatid", callId);
						jObj.put("chat_task", "connectDevice");
						jObj.put("userid", callerId);
						jObj.put("message", "request to connect with callee");
						Log.v(TAG, "JSON: "+jObj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mConnection.sendTextMessage(jObj.toString());
				}

				@Override
				public void onTextMessage(String payload)
				{
					Log.d(TAG, "Got echo: " + payload);
						try
						{
							// The callee's "updateCaller" frame goes to updateCaller. Any other
							// parseable message marks the conversation as started. A missing
							// message is spoken as "no reply", with the caller's own language as
							// the TTS voice in onInit.
							JSONObject jObj=new JSONObject(payload);
							if(jObj.optString("chat_task").equals("updateCaller"))
							{
								updateCaller(jObj);
								return;
							}
							String msg="no reply"; 
							if(jObj.has("message"))
								msg=jObj.getString("message");
							Log.v(TAG, "MSG: "+msg);
							
							isConverstationStarted = true;
							String chatType,toLang,extraStatusMsg;
							
							if (jObj.has("fromLang")) {
								jObj.getString("fromLang");
							}
							if (jObj.has("toLang")) {
								toLang = jObj.getString("toLang");
							} else {
								toLang = "ENGLISH";
							}
							// onInit compares this against exact upper-case names such as
							// "ENGLISH", so a language in another case selects no voice.
							RECEIVER_LOCALE_LANGUAGE=callerLanguage;
							if (jObj.has("chat_task")) {
								chatType = jObj.getString("chat_task");
							} else {
								chatType = "abc";
							}
							if (jObj.has("extra_status_message")) {
								extraStatusMsg = jObj.getString("extra_status_message");
							}else
								extraStatusMsg="";
								Log.v(TAG, "chatType: " + chatType);
								Log.v(TAG,"RECEIVER_LOCALE_LANGUAGE:"+RECEIVER_LOCALE_LANGUAGE);
							
							// The buffer holds a single entry, because speekTTS speaks only index
							// 0.
							if(!speechTranslated.isEmpty())
								speechTranslated.clear();
							
							speechTranslated.add(msg);
							// This only starts the voice-data check. Speaking happens later,
							// through onActivityResult and then onInit.
							startTextToSpeech();
							// A non-blank extra_status_message replaces the call status text; an
							// empty one leaves the status as it was.
							if(extraStatusMsg!=null && !extraStatusMsg.trim().equals(""))
							{
								updateCallStatus(extraStatusMsg);
							}
							try
							{
								// Any message from the callee also shows the speak panel and hides
								// the calling caption, just as RECEIVED does in the detector.
								if(ll_speakDialer!=null)
									ll_speakDialer.setVisibility(View.VISIBLE);
								if(tvCallingCaption!=null)
								  tvCallingCaption.setVisibility(View.GONE);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							
						}
						 catch (JSONException e)
						 {
						   e.printStackTrace();
						 }
					   
				}

				@Override
				public void onClose(int code, String reason) {
					// Only logs. The next send through sendCallMessage or sendStatusViaSocket
					// reconnects.
					Log.d(TAG, "Reason: " + reason);
					Log.d(TAG, "Reason Code: " + String.valueOf(code));
					Log.d(TAG, "Connection lost.");
				}
			});
		} catch (WebSocketException e) {

			Log.d(TAG, e.toString());
		}
	}
	
	
	
	
  /**
   * Start Call Timer 
   */
   private void startCallTimer()
   {
	   try
	   {
		  if(timerCall==null)
		  {
		    timerCall=new Timer();
		  }
		  // Resets the clock so that it restarts from 00:00:00.
		  if(counter!=0)
		  {
			  counter=0;
		  }
		  // Every call adds another fixed-rate task to the same Timer, so callers guard it with
		  // isTimerStarted to keep the clock from ticking twice per second.
		  timerCall.scheduleAtFixedRate(new TimerTask() 
	      {
		    @Override
		    public void run() 
		    {  
			  DialActivity.this.runOnUiThread(new Runnable() 
			  {
				@Override
				public void run() {
					try
					{
					 updateCallingCounter();
					}
					catch(Exception e)
					{
						Log.e(TAG, ""+e.getLocalizedMessage());
						e.printStackTrace();
					}
					
				}
			});
		    	
		    }
		}, 0, 1000);//call updateCallingCounter every sec
	    
	   }
	   catch(Exception e)
	   {
		   e.printStackTrace();
	   }
   }	
   
   private void updateCallingCounter()
   {
		// The counter increments before formatting, so the first tick shows 00:00:01.
		counter++;
		int hour=0,minute=0,second=0;
		if(counter<60)
		{
			second=counter;
		}
		else if(counter>=60)
		{
			// For example, counter 3725 gives 62 minutes and 5 seconds, and 62 minutes splits into
			// 1 hour and 2 minutes, shown as "01:02:05". Hours above 99 are shown with more
			// digits.
			int tmpMin=counter/60;
			second=counter%60;
			if(tmpMin<60)
			{
				minute=tmpMin;
			}
			else if(tmpMin>=60)
			{
				int tmpHour=tmpMin/60;
				minute=tmpMin%60;
				hour=tmpHour;
			}
			
		}
		String secondStr="00";
		String minuteStr="00";
		String hourStr="00";
		if(second<10)
		  secondStr="0"+String.valueOf(second);
		else
		  secondStr=String.valueOf(second);
		  if(minute<10)
		    minuteStr="0"+String.valueOf(minute);
		  else
		   minuteStr=String.valueOf(minute);
        if(hour<10)
          hourStr="0"+String.valueOf(hour);
        else
          hourStr=String.valueOf(hour);
		if(tvDialTimer!=null){
			tvDialTimer.setText(hourStr+":"+minuteStr+":"+secondStr);
		  }
		else if(tvDialTimer==null){
			// Looks the view up again if the field is empty before writing the time.
			tvDialTimer=(TextView)findViewById(R.id.tv_dialTimer);
			tvDialTimer.setText(hourStr+":"+minuteStr+":"+secondStr);
		}
   }
	
	/**
	 * Send the call message as JSON over the socket
	 * 
	 * @param text
	 * @param extraMsg
	 * 
	 */
	private static void sendCallMessage(final String text,final String extraMsg)
	{
		
		
		final JSONObject jObj=new JSONObject();
	    try
		{
			jObj.put("chatid", callId);
			jObj.put("chat_task", "call");
			jObj.put("userid", callerId);
			// For example, startSpeechRecognizer passes "speaking_status" with "speaking...",
			// which sends an empty message with extra_status_message set to "speaking...".
			if(text.trim().equalsIgnoreCase(speeakingMsgPattern))
			{
				jObj.put("message", "");
				jObj.put("extra_status_message", extraMsg);
			}
			else
			{
				jObj.put("message", text);
			}
				Log.v(TAG, "JSON: "+jObj.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        // When the socket is closed, this reconnects and retries once after 3000 ms. If the socket
        // is still closed then, the frame is dropped.
        if(mConnection.isConnected())
        {
        	mConnection.sendTextMessage(jObj.toString());
        	Log.v(TAG, "Already connected");
        }
        else
        {
        	stablishSocketConnection();
    		Log.v(TAG, "Reconnect to Server called");
            // new Handler() binds to the calling thread's looper, so this path needs a looper
            // thread; translateAndSend reaches it through runOnUiThread.
            Handler handler = new Handler();
    	    handler.postDelayed(new Runnable() {
    	    public void run() 
    	    	{
    	    	  try
    	    	  {
    	    		   if(mConnection.isConnected())
    	    		   {
    	    			   mConnection.sendTextMessage(jObj.toString());
    	    		   }
    	    	  }
    	    	  catch(Exception e)
    	    	  {
    	    		  e.printStackTrace();
    	    	  }
    		  
       
    		}
    		}, 3000);
        }
			
		
	}
	
	
	/**
	 * Start the speech recognizer; the recognized text is handled in
	 * onActivityResult and sent on for translation
	 */
	
	private void startSpeechRecognizer() {

		try 
		{
			// Tells the callee that the caller is speaking before the recognizer opens.
			sendCallMessage(speeakingMsgPattern,"speaking...");
			
			Intent speakIntent = new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			
			speakIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					
			
			// Up to five candidates are requested, but only the first is used in onActivityResult.
			speakIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,5);
				
			// This is null if setCallerLangPosition found no matching language.
			speakIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, CALLER_LOCALE_LANG_CODE);
						
			// Start the Speech recognizer activity for the result
			startActivityForResult(speakIntent, RESULT_SPEECH);	
	} catch (ActivityNotFoundException a) 
	{
		// With no recognizer available, the status goes straight back to "in call".
		sendCallMessage(speeakingMsgPattern,"in call");
		Toast t = Toast.makeText(getApplicationContext(),"Oops! Your device doesn't support Speech to Text",Toast.LENGTH_SHORT);
		t.show();
	}
	}
   /**
    * Holds the recognizer candidates from the latest result; only index 0 is read.
    */
   private ArrayList<String> speechAl=new ArrayList<String>();
	/**
	 * Handle the results from the voice recognition activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 switch(requestCode)
		 {
			 // A recognized result deliberately falls through into the next case. There requestCode
			 // is still RESULT_SPEECH, so the fall-through neither creates an engine nor asks to
			 // install voice data. An engine is created only when the ACTION_CHECK_TTS_DATA request
			 // from startTextToSpeech passes; when it fails, the voice data install is opened.
			 case RESULT_SPEECH:
				 // Sent for every recognizer return, cancelled or not, so the callee's status
				 // leaves "speaking...".
				 sendCallMessage(speeakingMsgPattern,"in call");
				 // A cancelled or empty result stops here, so nothing is translated.
				 if (resultCode == RESULT_OK && null != data) 
				 {		
					 ArrayList<String> text = data.getStringArrayListExtra(
								RecognizerIntent.EXTRA_RESULTS);
					if (!speechAl.isEmpty())
						
					speechAl.clear();
					speechAl.addAll(text);
				   Log.v(TAG, "Speech: "+speechAl.get(0));
				   // The translation waits on the network, so it runs on its own thread.
				   final String said=speechAl.get(0);
				   new Thread(new Runnable() {
					 public void run() {
						 try
						 {
							 translateAndSend(said);
						 }
						 catch(Exception e)
						 {
							 e.printStackTrace();
						 }
					 }
				   }).start();
					    
				 }
				 else
				 {
					 break;
				 }
				 // a recognized result continues into the TTS result handling
				 
			 case RESULT_CODE_TRANSLATE:
				 Log.v(TAG, "Inside Result Code Translate....");
				 if(requestCode==RESULT_CODE_TRANSLATE)
				 {
					 if(resultCode==TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
					 {
						  // Each passing check shuts down the previous engine and creates a new
						  // one, and onInit runs with this activity.
						  if(mTts!=null)
							  mTts.shutdown();
						  mTts=new TextToSpeech(this,this);
						  Log.v(TAG, "Text to Speech Object initialized");
					 }else{
						     Intent installVoice=new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
						     startActivity(installVoice);
						     Log.v(TAG, "activity started");
					     }
				 }
				 break;
				
			 default:
				 break;
		 }
	}
	
	
	
	
	/**
	 * Translate the speech to some text  
	 * @param text
	 */
	public  static void translateAndSend(String text) {

		// allow the network request on the current thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// The permit-all policy stays on this thread after return. Called from onActivityResult,
		// that is the translation thread it starts, never the UI thread.
		StrictMode.setThreadPolicy(policy);
		// Requires onCreate to have set context; the cast assumes it is an Activity.
		final Activity screen=(Activity) context;

		// to get instance
		Translator.getInstance();

		// Both languages come from the intent extras, read in initIntent.
		String fromLang = callerLanguage;

		String toLang = calleeLanguage;
		if (ConstantsBido.APPLICATION_DEBUG)
		{
			Log.v(TAG, "fromLang: " + fromLang);
			Log.v(TAG, "toLang: " + toLang);
		}

		System.out.println("Original text: " + text);
		// This blocks the calling thread until the translation returns. The result both replaces
		// the spoken buffer and is sent to the callee as the call message, on the UI thread and
		// only while the screen that asked is still open.
		final String translatedText = TranslateHelper.getTranslation(text, fromLang, toLang,context);
		screen.runOnUiThread(new Runnable() {
			public void run() {
				if (screen.isFinishing())
					return;
				if (!speechTranslated.isEmpty())
					speechTranslated.clear();

				speechTranslated.add(translatedText);
				Log.v(TAG, "Translated Text: " + translatedText);
				try
				{
					sendCallMessage(translatedText,"");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
			
	}
	
   /**
    * Text To Speech Translation
    *
    */
	
	
	private static void startTextToSpeech()
	{
		// The check's result returns to this activity's onActivityResult under
		// RESULT_CODE_TRANSLATE.
		Intent tts=new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		((Activity) context).startActivityForResult(tts, RESULT_CODE_TRANSLATE);
		
	}
	
	   
	 @Override
	 public void onInit(int status) 
	 {
		 
		 Log.v(TAG, "inside onInit");
		 // Each branch applies only when the name matches exactly and the engine reports that
		 // locale at least LANG_AVAILABLE; otherwise the next branch is tried. If no branch
		 // applies, nothing is spoken.
		 if (RECEIVER_LOCALE_LANGUAGE.equals("ENGLISH")
					&& mTts.isLanguageAvailable(Locale.ENGLISH) >= TextToSpeech.LANG_AVAILABLE) {
				mTts.setLanguage(Locale.ENGLISH);
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);
				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("FRENCH")
					&& mTts.isLanguageAvailable(Locale.FRENCH) >= TextToSpeech.LANG_AVAILABLE) {
				mTts.setLanguage(Locale.FRENCH);
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);
				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("LATIN")
					&& mTts.isLanguageAvailable(new Locale("la")) >= TextToSpeech.LANG_AVAILABLE) {
				// Pitch and rate are set per language. 1.0 is the engine's normal value, and this
				// branch uses half of it.
				mTts.setLanguage(new Locale("la"));
				mTts.setPitch(0.5f);
				mTts.setSpeechRate(0.5f);
				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("RUSSIAN")
					&& mTts.isLanguageAvailable(new Locale("ru", "RU")) >= TextToSpeech.LANG_AVAILABLE) {
				mTts.setLanguage(new Locale("ru", "RU"));
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);
				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("PERSIAN")
					&& mTts.isLanguageAvailable(new Locale("fa", "IR")) >= TextToSpeech.LANG_AVAILABLE) {
				if(ConstantsBido.APPLICATION_DEBUG)
				{
					// Debug-only log of whether the plain Farsi locale, without a country, is
					// supported.
					Log.v(TAG, "Farsi Locale available? " + mTts.isLanguageAvailable(new Locale("fa")));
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
				if(ConstantsBido.APPLICATION_DEBUG)
					Log.v(TAG, "Speech Selected TURKISH");
				mTts.setLanguage(new Locale("tr", "TR"));
				// Turkish uses the lowest pitch and rate here, 0.4 of normal.
				mTts.setPitch(0.4f);
				mTts.setSpeechRate(0.4f);
				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("JAPANESE")
					&& mTts.isLanguageAvailable(new Locale("ja", "JP")) >= TextToSpeech.LANG_AVAILABLE) {
				if(ConstantsBido.APPLICATION_DEBUG)
					Log.v(TAG, "Speech Selected JAPANESE");
				mTts.setLanguage(new Locale("ja", "JP"));
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);
				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("KOREAN")
					&& mTts.isLanguageAvailable(new Locale("ko", "KR")) >= TextToSpeech.LANG_AVAILABLE) {
				if(ConstantsBido.APPLICATION_DEBUG)
					Log.v(TAG, "Speech Selected KOREAN");
				mTts.setLanguage(new Locale("ko", "KR"));
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);
				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("GERMAN")
					&& mTts.isLanguageAvailable(new Locale("de", "DE")) >= TextToSpeech.LANG_AVAILABLE) {
				if (ConstantsBido.APPLICATION_DEBUG)
					Log.v(TAG, "Speech Selected GERMAN");
				mTts.setLanguage(new Locale("de", "DE"));
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);
				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("ENGLISH")
					&& mTts.isLanguageAvailable(Locale.ENGLISH) >= TextToSpeech.LANG_AVAILABLE) {
				if(ConstantsBido.APPLICATION_DEBUG)
					Log.v(TAG, "Speech Selected ENGLISH");
				mTts.setLanguage(Locale.ENGLISH);
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);
				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("ITALIAN")
					&& mTts.isLanguageAvailable(Locale.ITALIAN) >= TextToSpeech.LANG_AVAILABLE) {
				if(ConstantsBido.APPLICATION_DEBUG)
					Log.v(TAG, "Speech Selected ITALIAN");
				mTts.setLanguage(Locale.ITALIAN);
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);
				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("SPANISH")
					&& mTts.isLanguageAvailable(new Locale("es", "ES")) >= TextToSpeech.LANG_AVAILABLE) {
				if(ConstantsBido.APPLICATION_DEBUG)
					Log.v(TAG, "Speech Selected SPANISH");
				mTts.setLanguage(new Locale("es", "ES"));
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);
				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("PORTUGUESE")
					&& mTts.isLanguageAvailable(new Locale("pt", "PT")) >= TextToSpeech.LANG_AVAILABLE) {
				if(ConstantsBido.APPLICATION_DEBUG)
					Log.v(TAG, "Speech Selected PORTUGUESE");
				mTts.setLanguage(new Locale("pt", "PT"));
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);
				speekTTS();
			} else if (RECEIVER_LOCALE_LANGUAGE.equals("POLISH")
					&& mTts.isLanguageAvailable(new Locale("pl", "PL")) >= TextToSpeech.LANG_AVAILABLE) {
				if(ConstantsBido.APPLICATION_DEBUG)
					Log.v(TAG, "Speech Selected POLISH");
				mTts.setLanguage(new Locale("pl", "PL"));
				mTts.setPitch(1f);
				mTts.setSpeechRate(1f);
				speekTTS();
			}else if (RECEIVER_LOCALE_LANGUAGE.equals("SWEDISH")
					&& mTts.isLanguageAvailable(new Locale("sv", "SE")) >= TextToSpeech.LANG_AVAILABLE) {
				if(ConstantsBido.APPLICATION_DEBUG)
					Log.v(TAG, "Speech Selected SWEDISH");
				mTts.setLanguage(new Locale("sv", "SE"));
				mTts.setPitch(0.5f);
				mTts.setSpeechRate(0.5f);
				speekTTS();
			}
		
	

	}
	 
	 /**
	  * Speek out Converted translated to speech
	  *
	  */
	
	private void speekTTS()
	{
	    HashMap<String ,String> myHashAlarm = new HashMap<String, String>();
	    // Plays on the alarm stream, so the alarm volume setting controls how loud the speech is.
	    myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM,String.valueOf(AudioManager.STREAM_ALARM));
	    myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
	    // QUEUE_FLUSH cuts off any utterance still playing in favor of the newest buffered text.
	    mTts.speak(speechTranslated.get(0),TextToSpeech.QUEUE_FLUSH, myHashAlarm);
		
	}
	
	
	/**
	 * Update Call Status
	 * 
	 */
	private static void updateCallStatus(String message)
	{
		// Requires initializeHeader to have run, since that is where the view is assigned.
		tvCallStatus.setVisibility(View.VISIBLE);
		tvCallStatus.setText(message);
		
	}
	   /**
		 * Send chat status to the receiver over the socket
		 * 
		 * @param statusBean
		 */
		private void sendChatStatusToReceiver(final StatusBean statusBean) {

			 // Checks network access first; with no network it shows an alert and nothing is sent.
			 AlertDialogManager alert = new AlertDialogManager();
			 ConnectionDetector conn = new ConnectionDetector(context);
			 boolean isConnected = conn.isConnectingToInternet();

			 if (isConnected)
			 {
				
				if(ConstantsBido.APPLICATION_DEBUG)
				   Log.v(TAG, "sendChatTextToReceiver isSocketConnected? "+ mConnection.isConnected()+"   "+statusBean);
				
				  if(mConnection.isConnected())
				  {
				    sendStatusViaSocket(statusBean);
				  }
				  else
	    		  {
					  // When connected to the network but the socket is closed, this reconnects
					  // and retries after 3000 ms. sendStatusViaSocket then sends only if the
					  // socket has opened by that time.
					  stablishSocketConnection();
					  Log.v(TAG, "Socket Connected in sendChatTextToReceiver");
					  Handler handler = new Handler();
					  handler.postDelayed(new Runnable() {
						public void run() 
						{
					       try
					       {
	    						 sendStatusViaSocket(statusBean);
	    					}
	    					catch(Exception e)
	    					{
	    						e.printStackTrace();
	    					}
	    					
						 }
					   }, 3000);
	    		
	    		  }
					
			} 
			 else 
			 {
				alert.showAlertDialog(
						context,
						getResources().getString(
								R.string.NetConnectionTitle),
						getResources().getString(
								R.string.NetConnectionMSG), false);	
				
			}

		}

		private void sendStatusViaSocket(StatusBean statusBean) {
			
	    	 final JSONObject jObj=new JSONObject();
			
			try
			{
				// The broadcast frame takes all of its addressing from the bean, not from callId
				// or callerId.
				jObj.put("CHAT_TYPE", statusBean.getChatType());
				jObj.put("message", statusBean.getMessage());
				jObj.put("chatid", statusBean.getChatId());
				jObj.put("userid", statusBean.getChatSenderId());
				jObj.put("RECEIVER_ID", statusBean.getChatReceiverId());
				jObj.put("chat_task", "broadcast");
				if(ConstantsBido.APPLICATION_DEBUG)
				{
					Log.v(TAG, "JSON Status: "+jObj.toString());
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
	        if(mConnection.isConnected())
	        {
	        	mConnection.sendTextMessage(jObj.toString());
	        	Log.v(TAG, "Already connected");
	        }
	        else
	        {
	        	// Here the frame is not queued; only the reconnect is started.
	        	stablishSocketConnection();
	    		Log.v(TAG, "Socket Reconnect to Server called");
	            
	        }
			
		}
		
		   /**
	     * Update Status of local variable
	     * @param dataObj
	     */
	    
	    private static void updateCaller(JSONObject dataObj)
	    {
			    try
				{
			    	 // Static, so it reads the preferences through the application context instead
			    	 // of an activity.
			    	 Context globalContext=BIDOAPP.getContext();
			    	 boolean isDialerActive=ReceiverPrefs.getDialerActivePrefValue(globalContext);
					 boolean isReceiverActive=ReceiverPrefs.getReceiverActivePrefValue(globalContext);
					 
					 Log.v(TAG, "isDialerActive: "+isDialerActive);
					 Log.v(TAG, "isReceiverActive: "+isReceiverActive);
					// getString throws when from or disconnect_type is missing; the catch below
					// then leaves every flag unchanged.
					String fromId=dataObj.getString("from");
					String message=dataObj.optString("message");
					String disconnectType=dataObj.getString("disconnect_type");
					if(ConstantsBido.APPLICATION_DEBUG)
					  Log.v(TAG, "fromId: "+fromId+" message: "+message+" disconnectedType: "+disconnectType);
					// For example, {"from":"34","disconnect_type":"CANCEL","message":"Busy"} sets
					// CANCEL and "Busy", and the detector's next poll shows a dialog reading
					// "Busy". These three types are accepted while either the dialer or the
					// receiver is active.
					if(disconnectType.equals("END_OF_CALL") && 
		            			(isDialerActive || isReceiverActive))
					{
						Log.v(TAG, "Call Completed");
						BidoUtil.CALL_DISCONNECT_TYPE=disconnectType;
						BidoUtil.CALL_DISCONENCT_MESSAGE=message;
						BidoUtil.isCallDisconnected=true;			      	
		            }
		            else if(disconnectType.equals("CANCEL") && 
		            			(isDialerActive || isReceiverActive))
		            {
		            	Log.v(TAG, "Call Cancelled");
		            	BidoUtil.CALL_DISCONNECT_TYPE=disconnectType;
						BidoUtil.CALL_DISCONENCT_MESSAGE=message;
						BidoUtil.isCallDisconnected=true;	
						
		            }
		            else if(disconnectType.equals("IGNORE") && 
		            			(isDialerActive || isReceiverActive))
		            {
		            	Log.v(TAG, "Call Ignored");
		            	BidoUtil.CALL_DISCONNECT_TYPE=disconnectType;
						BidoUtil.CALL_DISCONENCT_MESSAGE=message;
						BidoUtil.isCallDisconnected=true;	
						
		            }
		            else if(disconnectType.equals("RECEIVED") &&
		            		   				isDialerActive)
		            {
		            	Log.v(TAG, "Call Received");
		            	
		            	// RECEIVED is accepted only while the dialer is active. It leaves the
		            	// disconnect message unchanged, and the detector treats it as an answer
		            	// rather than a hang-up.
		            	BidoUtil.isCallDisconnected=true;
		            	BidoUtil.CALL_DISCONNECT_TYPE=disconnectType;
		            }
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
	    	
	    	
	    }
	
}
