/*
 * Handles an incoming SIP call broadcast by taking the call through the calling activity's
 * SipManager, showing the receive panel, starting the ringtone, waking the device and saving the
 * call-in-progress flag. It then wires the receive and ignore buttons. Both button handlers act on
 * the call kept in the static field.
 */
package com.dallario.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.util.Log;
import android.view.View;

import com.dallario.main.R;
import com.dallario.main.SipCallingActivity;
import com.dallario.util.ConstantsBido;

public class IncomingCallReceiver extends BroadcastReceiver {
	/**
	 * Static, so the click handlers and any other class read the call from the latest broadcast.
	 */
	public static SipAudioCall incomingCall = null;
	String callerName = "";
	private static final String TAG = "IncomingCallReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.v(TAG, "Call Received incoming receiver");
			// The receiver must be registered with a SipCallingActivity context; any other context
			// throws here and lands in the outer catch.
			final SipCallingActivity wtActivity = (SipCallingActivity) context;
			if (wtActivity.pDialogDialing.isShowing()) {
				wtActivity.pDialogDialing.dismiss();
			}
			incomingCall = wtActivity.manager.takeAudioCall(intent, wtActivity.listener);

			// Show CallReceive Screen
			wtActivity.ll_callReceive.setVisibility(View.VISIBLE);
			wtActivity.preparingRingtone();
			wtActivity.wakeDevice();
			wtActivity.iscallReceived=true;
			ConstantsBido.updateCallStatus(context, true);
			wtActivity.tv_btn_receive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					try {
						// The argument is the answer timeout in seconds.
						incomingCall.answerCall(30);
						incomingCall.startAudio();
						// If the call starts muted, toggling turns the microphone back on so the
						// caller can hear the user.
						if (incomingCall.isMuted()) {
							incomingCall.toggleMute();
						}
						// Handing the call to the activity lets its end-call button act on the
						// answered call.
						wtActivity.call = incomingCall;
						wtActivity.updateCallButton(R.drawable.red_button, context.getResources().getString(R.string.end_call_str), SipCallingActivity.CALL_DISCONNECTING_MODE);
					} catch (SipException e) {
						wtActivity.finish();
						e.printStackTrace();
					}
				}
			});
			
			wtActivity.tv_btn_ignore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						wtActivity.iscallIgnored=true;
						// If ending the call fails, the catch still stops the ringtone and closes
						// the activity.
						incomingCall.endCall();
						wtActivity.stopRingtone();
						wtActivity.finish();	
					} catch (SipException e) {
						wtActivity.stopRingtone();
						wtActivity.finish();
						e.printStackTrace();
					}
				}
			});
			
		} catch (Exception e) {
			// The field is only closed if a call was already taken before the failure.
			if (incomingCall != null) {
				incomingCall.close();
			}
		}
	}
}
