/*
 * Stand-in for the device's SIP stack (android.net.sip), absent from android-all 15:
 * no SIP traffic; nothing is ever sent to the SIP domain. Registration always succeeds.
 * Host/test hooks: SipManager.supported (what isApiSupported/isVoipSupported answer),
 * answerLastCall() / endLastCall() (the far end answers / hangs up or declines the last call),
 * deliverIncomingCall(peerUri) (sends the PendingIntent given to open(); takeAudioCall returns
 * the call), lastCall(). All callbacks arrive on the main looper.
 */
package android.net.sip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SipManager {

	private static final String TAG = "SipManager";

	/** Whether this device has SIP/VoIP; a test may set it. */
	public static boolean supported = true;

	private static SipManager openManager;
	private static SipProfile openProfile;
	private static PendingIntent incomingCallPendingIntent;
	private static SipAudioCall pendingIncomingCall;
	private static SipAudioCall lastCall;

	private final Context context;

	private SipManager(Context context) {
		this.context = context;
	}

	/**
	 * Ignores the context and returns the settable flag, where the platform class checks the
	 * device for SIP support.
	 */
	public static boolean isApiSupported(Context context) {
		return supported;
	}

	public static boolean isVoipSupported(Context context) {
		return supported;
	}

	public static SipManager newInstance(Context context) {
		return supported ? new SipManager(context) : null;
	}

	public void open(SipProfile localProfile, PendingIntent incomingCallPendingIntent,
			SipRegistrationListener listener) throws SipException {
		openManager = this;
		openProfile = localProfile;
		SipManager.incomingCallPendingIntent = incomingCallPendingIntent;
		if (listener != null) {
			setRegistrationListener(localProfile.getUriString(), listener);
		}
	}

	public void setRegistrationListener(final String localProfileUri,
			final SipRegistrationListener listener) throws SipException {
		final Handler handler = new Handler(Looper.getMainLooper());
		// Always reports success, unlike the platform class, which reports the SIP server's answer
		// and can call onRegistrationFailed.
		handler.post(new Runnable() {
			public void run() {
				listener.onRegistering(localProfileUri);
			}
		});
		handler.post(new Runnable() {
			public void run() {
				listener.onRegistrationDone(localProfileUri, System.currentTimeMillis() + 3600 * 1000L);
			}
		});
	}

	public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri,
			SipAudioCall.Listener listener, int timeout) throws SipException {
		if (!supported) {
			throw new SipException("VOIP API is not supported");
		}
		Log.d(TAG, "call " + localProfileUri + " -> " + peerProfileUri);
		SipAudioCall call = new SipAudioCall(context, true);
		call.listener = listener;
		lastCall = call;
		call.dial();
		return call;
	}

	/**
	 * The intent is not read: the one pending call is handed out, where the platform class takes
	 * the call the intent carries.
	 */
	public SipAudioCall takeAudioCall(Intent incomingCallIntent, SipAudioCall.Listener listener)
			throws SipException {
		if (pendingIncomingCall == null) {
			throw new SipException("Invalid intent for incoming call");
		}
		SipAudioCall call = pendingIncomingCall;
		pendingIncomingCall = null;
		call.listener = listener;
		return call;
	}

	public void close(String localProfileUri) throws SipException {
		openManager = null;
		openProfile = null;
		incomingCallPendingIntent = null;
	}

	/**
	 * Empty in this stub, so nothing is unregistered, unlike the platform class.
	 */
	public void unregister(SipProfile localProfile, SipRegistrationListener listener) throws SipException {
	}

	/** Host hook: the peer calls the open profile. False when no profile is open. */
	public static boolean deliverIncomingCall(String peerUri) {
		if (openProfile == null) {
			return false;
		}
		Log.d(TAG, "incoming call " + peerUri + " -> " + openProfile.getUriString());
		SipAudioCall call = new SipAudioCall(openManager.context, false);
		pendingIncomingCall = call;
		lastCall = call;
		try {
			incomingCallPendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			Log.e(TAG, "incoming call not delivered", e);
			return false;
		}
		return true;
	}

	/** Host hook: the far end answers the last outgoing call. */
	public static void answerLastCall() {
		if (lastCall != null && lastCall.outgoing) {
			lastCall.established();
		}
	}

	/** Host hook: the far end hangs up the last call (declines it, before an answer). */
	public static void endLastCall() {
		if (lastCall != null) {
			lastCall.remoteEnd();
		}
	}

	/** Host hook: the last call made or delivered, or null. */
	public static SipAudioCall lastCall() {
		return lastCall;
	}
}
