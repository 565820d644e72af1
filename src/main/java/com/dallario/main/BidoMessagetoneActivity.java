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
 * This class is used to set the messagetone for T-talk app.
 * The functionality that are provided in this class are : 
 * 1. User can view and selects the messagetone from the list of tones, which are configured in <code>BidoToneHelper</code> class.
 * 2. User can plays the messagetone once he selects particular messagetone.
 * 3. User can sets the messagetone for the T-talk app.
 **/

public class BidoMessagetoneActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "BidoMsgtoneActivity";
	/**
	 * Context of the class
	 */
	private Context context;

	/**
	 * Stores the selected messagetone position in the list
	 */
	private int BIDO_MESSAGETONE_SELECTED_POSITION;

	/**
	 * This parameter is used to store the screen title name
	 */
	private TextView tvHeaderTitle;

	/**
	 * This parameter is used to take the screen back by pressing image
	 */
	private LinearLayout llContactListback;

	/**
	 * This parameter is used to store the selected messagetone
	 */
	private LinearLayout llHeaderGroupChatCreate;

	/**
	 * This parameter is used to store the header right side icon
	 */
	private ImageView imgGroupChatCreate;

	/**
	 * This parameter is used to store the listview object, which shows the list of messagetone
	 */
	private ListView lvBidoMessagetone;

	/**
	 * This parameter is used to play the respective messagetone
	 */
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bido_messagetone_screen);
		context = this;
		initUI();
		initializeHeader();
		// This runs after initUI because it checks a row in lvBidoMessagetone, which initUI
		// assigns and fills.
		setMessagetoneSelection();
	}

	/**
	 * This helper method is used to initialize the header
	 */
	private void initializeHeader() {
		llContactListback = (LinearLayout) findViewById(R.id.ll_contactListback);
		llContactListback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BidoMessagetoneActivity.this.finish();
			}
		});
		imgGroupChatCreate = (ImageView) findViewById(R.id.imgGroupChatCreate);
		imgGroupChatCreate.setImageResource(R.drawable.tone_ok);
		tvHeaderTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tvHeaderTitle.setText(getResources().getString(R.string.bidoMsgtone));
		llHeaderGroupChatCreate = (LinearLayout) findViewById(R.id.ll_headerGroupChatCreate);
		if (llHeaderGroupChatCreate != null) {
			llHeaderGroupChatCreate.setVisibility(View.VISIBLE);
			llHeaderGroupChatCreate.setOnClickListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing the last player also stops a tone still playing when the screen closes.
		if (mediaPlayer != null)
			mediaPlayer.release();
	}

	/**
	 * This helper method is used to initialize the UI and used to display the
	 * list of messagetone
	 */
	private void initUI() {
		lvBidoMessagetone = (ListView) findViewById(R.id.lvBidoMessageTone);
		lvBidoMessagetone.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice,
				BidoToneHelper.bido_messageton_list_str));

		lvBidoMessagetone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The position is recorded before playback, so a failure in creating or
					// starting the player still leaves this row as the one saved by the header
					// button.
					BIDO_MESSAGETONE_SELECTED_POSITION = position;
					// Only a tone still playing is stopped here; a tone that has finished was
					// already reset by its completion listener.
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
					// One click position indexes both bido_messagetone_list and
					// bido_messageton_list_str, so the two arrays in BidoToneHelper must keep the
					// same length and order.
					mediaPlayer = MediaPlayer.create(getApplicationContext(),
							BidoToneHelper.bido_messagetone_list[position]);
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

	@Override
	public void onClick(View view) {
		if (view == llHeaderGroupChatCreate) {
			// Positions come from list clicks or the stored value, which defaults to 0, so the
			// value is not negative here.
			if (BIDO_MESSAGETONE_SELECTED_POSITION >= 0) {
				BidoToneHelper.setBidoMessagetonePrefValue(context,
						BIDO_MESSAGETONE_SELECTED_POSITION);
				Toast toast = Toast.makeText(context,
						"T-talk Message tone selected successfully.",
						Toast.LENGTH_SHORT);
				toast.show();
				finish();
			}
		}
	}

	/**
	 * This helper method is used to restore the stored message tone
	 * selection from shared preferences into the list
	 */
	private void setMessagetoneSelection() {
		int value = BidoToneHelper.getBidoMessagetonePrefValue(context);
		// getBidoMessagetonePrefValue returns 0 when nothing is stored, so the first tone is
		// checked by default.
		if (value >= 0) {
			BIDO_MESSAGETONE_SELECTED_POSITION = value;
			lvBidoMessagetone.setItemChecked(value, true);
		}

	}
}
