package com.dallario.main;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * This class is used to set the ringtone for T-talk app.
 * The functionality that are provided in this class are : 
 * 1. User can view and selects the ringtone from the list of tones, which are configured in <code>BidoToneHelper</code> class.
 * 2. User can plays the ringtone once he selects particular ringtone.
 * 3. User can sets the ringtone for the T-talk app.
 **/

public class BidoRingtoneActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "BidoRingtone";
	/**
	 * Context of the class
	 */
	private Context context;

	/**
	 * Stores the selected ringtone position in the list
	 */
	private int BIDO_RINGTONE_SELECTED_POSITION;

	/**
	 * This parameter is used to store the screen title name
	 */
	private TextView tvHeaderTitle;

	/**
	 * This parameter is used to take the screen back by pressing image
	 */
	private LinearLayout llContactListback;

	/**
	 * This parameter is used to store the selected ringtone
	 */
	private LinearLayout llHeaderGroupChatCreate;

	/**
	 * This parameter is used to store the header right side icon
	 */
	private ImageView imgGroupChatCreate;

	/**
	 * This parameter is used to store the listview object, which shows the list
	 * of ringtone
	 */
	private ListView lvBidoRingtone;

	/**
	 * This parameter is used to play the respective ringtone
	 */
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bido_ringtone_screen);
		context = this;
		initUI();
		initializeHeader();
		// This runs after initUI because it checks a row in lvBidoRingtone, which initUI assigns
		// and fills.
		setRingtoneSelection();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback stops when the screen leaves the foreground. The player is stopped but not
		// reset; the next click creates a new player anyway.
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing the last player also stops a tone still playing when the screen closes.
		if (mediaPlayer != null)
			mediaPlayer.release();
	}

	@Override
	public void onClick(View view) {
		if (view == llHeaderGroupChatCreate) {
			// Positions come from list clicks or the stored value, which defaults to 0, so the
			// value is not negative here.
			if (BIDO_RINGTONE_SELECTED_POSITION >= 0) {
				BidoToneHelper.setBidoRingtonePrefValue(context,
						BIDO_RINGTONE_SELECTED_POSITION);
				Toast toast = Toast.makeText(context,
						"T-talk Ringtone selected successfully.",
						Toast.LENGTH_LONG);
				toast.show();
				// The choice is saved before playback is stopped. If stopping throws, finish is
				// skipped and the screen stays open with the value already stored.
				try {
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
							mediaPlayer.reset();
						}
					}
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * This helper method is used to initialize the header
	 */
	private void initializeHeader() {
		llContactListback = (LinearLayout) findViewById(R.id.ll_contactListback);
		llContactListback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BidoRingtoneActivity.this.finish();
			}
		});
		imgGroupChatCreate = (ImageView) findViewById(R.id.imgGroupChatCreate);
		imgGroupChatCreate.setImageResource(R.drawable.tone_ok);
		tvHeaderTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tvHeaderTitle.setText(getResources().getString(R.string.bidoRingtone));
		llHeaderGroupChatCreate = (LinearLayout) findViewById(R.id.ll_headerGroupChatCreate);
		if (llHeaderGroupChatCreate != null) {
			llHeaderGroupChatCreate.setVisibility(View.VISIBLE);
			llHeaderGroupChatCreate.setOnClickListener(this);
		}
	}

	/**
	 * This helper method is used to initialize the UI and used to display the
	 * list of Ringtones
	 */
	private void initUI() {
		lvBidoRingtone = (ListView) findViewById(R.id.lvBidoRingtone);
		lvBidoRingtone.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice,
				BidoToneHelper.bido_ringtone_list_str));

		lvBidoRingtone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The position is recorded before playback, so a failure in playing still
					// leaves this row as the one saved.
					BIDO_RINGTONE_SELECTED_POSITION = position;
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							try {
								mediaPlayer.stop();
								mediaPlayer.reset();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The new player below replaces this one, so it is released.
						mediaPlayer.release();
					}
					// One click position indexes both bido_ringtone_list and
					// bido_ringtone_list_str, so both arrays must keep two entries in the same
					// order.
					mediaPlayer = MediaPlayer.create(getApplicationContext(),
							BidoToneHelper.bido_ringtone_list[position]);
					mediaPlayer.start();
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// Resetting on completion returns the finished player to the
									// idle state.
									mp.reset();
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * This helper method is used to restore the stored ringtone selection
	 * from shared preferences into the list
	 */
	private void setRingtoneSelection() {
		int value = BidoToneHelper.getBidoRingtonePrefValue(context);
		// getBidoRingtonePrefValue returns 0 when nothing is stored, so the first ringtone is
		// checked by default.
		if (value >= 0) {
			BIDO_RINGTONE_SELECTED_POSITION = value;
			lvBidoRingtone.setItemChecked(value, true);
		}
	}
}
