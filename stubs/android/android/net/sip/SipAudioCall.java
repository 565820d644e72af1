/*
 * Stand-in for the device's SIP stack (android.net.sip), absent from android-all 15:
 * one audio call. No SIP traffic and no audio: the far end is played by the host through
 * SipManager.answerLastCall() / endLastCall(). Listener callbacks arrive on the main looper.
 */
package android.net.sip;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

public class SipAudioCall {

	// SipSession.State values, reported by getState()
	private static final int READY_TO_CALL = 0;
	private static final int INCOMING_CALL = 3;
	private static final int OUTGOING_CALL = 5;
	private static final int OUTGOING_CALL_RING_BACK = 6;
	private static final int IN_CALL = 8;

	private final Context context;
	final boolean outgoing;
	Listener listener;
	private int state;
	private boolean ended = false;
	private boolean muted = false;

	SipAudioCall(Context context, boolean outgoing) {
		this.context = context;
		this.outgoing = outgoing;
		this.state = outgoing ? OUTGOING_CALL : INCOMING_CALL;
	}

	public static class Listener {
		public void onReadyToCall(SipAudioCall call) {
		}

		public void onCalling(SipAudioCall call) {
		}

		public void onRinging(SipAudioCall call, SipProfile caller) {
		}

		public void onRingingBack(SipAudioCall call) {
		}

		public void onCallEstablished(SipAudioCall call) {
		}

		public void onCallEnded(SipAudioCall call) {
		}

		public void onCallBusy(SipAudioCall call) {
		}

		public void onCallHeld(SipAudioCall call) {
		}

		public void onError(SipAudioCall call, int errorCode, String errorMessage) {
		}

		public void onChanged(SipAudioCall call) {
		}
	}

	/** Outgoing call: the far end is reached and rings. */
	void dial() {
		post(new Runnable() {
			public void run() {
				if (!ended && listener != null) {
					listener.onCalling(SipAudioCall.this);
				}
			}
		});
		post(new Runnable() {
			public void run() {
				if (!ended && listener != null) {
					state = OUTGOING_CALL_RING_BACK;
					listener.onRingingBack(SipAudioCall.this);
				}
			}
		});
	}

	/** The call is up, either answered here or by the far end. */
	void established() {
		post(new Runnable() {
			public void run() {
				if (!ended && state != IN_CALL) {
					state = IN_CALL;
					if (listener != null) {
						listener.onCallEstablished(SipAudioCall.this);
					}
				}
			}
		});
	}

	/** The far end hangs up; before an answer an outgoing call is declined (busy). */
	void remoteEnd() {
		post(new Runnable() {
			public void run() {
				if (!ended) {
					boolean busy = outgoing && state != IN_CALL;
					ended = true;
					state = READY_TO_CALL;
					if (listener != null) {
						if (busy) {
							listener.onCallBusy(SipAudioCall.this);
						} else {
							listener.onCallEnded(SipAudioCall.this);
						}
					}
				}
			}
		});
	}

	/**
	 * The timeout is ignored in this stub, while the platform class uses it as the seconds to wait
	 * for the answer to complete.
	 */
	public void answerCall(int timeout) throws SipException {
		if (ended) {
			throw new SipException("No call to answer");
		}
		established();
	}

	public void endCall() throws SipException {
		if (ended) {
			return;
		}
		ended = true;
		state = READY_TO_CALL;
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onCallEnded(SipAudioCall.this);
				}
			}
		});
	}

	public void close() {
		ended = true;
		state = READY_TO_CALL;
		listener = null;
	}

	/**
	 * Empty in this stub, so no audio starts, unlike the platform class, which starts the call's
	 * audio stream.
	 */
	public void startAudio() {
	}

	public void setSpeakerMode(boolean speakerMode) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(speakerMode);
	}

	public boolean isInCall() {
		return state == IN_CALL;
	}

	public int getState() {
		return state;
	}

	public boolean isMuted() {
		return muted;
	}

	/**
	 * Only the flag flips in this stub; the platform class also mutes or unmutes the call's audio.
	 */
	public void toggleMute() {
		muted = !muted;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
