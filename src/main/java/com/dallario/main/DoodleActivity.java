/*
 * Shows a drawing view with Cancel, Clear and Save buttons. Save asks for confirmation, draws the
 * view's bitmap onto a white 320x480 bitmap, writes it as a JPEG into the media image folder, and
 * finishes with RESULT_OK and the file path under "DOODLE_PATH". Cancel and the header back area
 * finish without calling setResult, so the caller receives RESULT_CANCELED.
 */
package com.dallario.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallario.settings.FileStorageSetting;
import com.dallario.util.ConstantsBido;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This activity lets the user draw a doodle and save it as a JPEG
 * whose path is returned to the calling activity.
 */

public class DoodleActivity extends Activity implements View.OnClickListener {
	  		
	private static final String TAG = "DoodleActivity";
	
	/**
	 * Holds this activity as the parent for the confirmation dialog, which needs a context with a
	 * window.
	 */
	private Context context;
	
	private DoodleDrawView doodleDrawView;
	private Button btn_doodleCancel, btn_doodleClear, btn_doodleSave;
	
	//Header
	private TextView tv_headerTitle;
	private LinearLayout ll_contactListback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doodle_screen);
		
		context = DoodleActivity.this;
		
		// initUI and initializeHeader must run after setContentView, because findViewById only
		// finds views in the inflated layout.
		initUI();
		
		initializeHeader();
	}

	private void initUI(){
		doodleDrawView = (DoodleDrawView)findViewById(R.id.doodle_drawing_canvas);
		
		btn_doodleCancel = (Button)findViewById(R.id.btn_doodle_cancel);
		btn_doodleCancel.setOnClickListener(this);
		
		btn_doodleClear = (Button)findViewById(R.id.btn_doodle_clear);
		btn_doodleClear.setOnClickListener(this);
		
		btn_doodleSave = (Button)findViewById(R.id.btn_doodle_save);
		btn_doodleSave.setOnClickListener(this);
	}
	
	private void initializeHeader() {

		tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tv_headerTitle.setText(getResources().getString(R.string.bidoDoodle));
		
		ll_contactListback = (LinearLayout) findViewById(R.id.ll_contactListback);
		ll_contactListback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * On Click Method
	 */
	@Override
	public void onClick(View view) {
		
		// Buttons are told apart by reference against the fields set in initUI, and a view
		// matching none of them is ignored.
		if(view == btn_doodleCancel){
			
			if(ConstantsBido.APPLICATION_DEBUG){
				Log.v(TAG, "Doodle Cancel");
			}
			
			finish();
			
		} else if (view == btn_doodleClear){
			
			if(ConstantsBido.APPLICATION_DEBUG){
				Log.v(TAG, "Doodle Clear");
			}
			
			// After the drawing is cleared, the background is set back to the doodle_canvas
			// drawable.
			doodleDrawView.clear();
			doodleDrawView.setBackgroundResource(R.drawable.doodle_canvas);
			
		} else if (view == btn_doodleSave){
			
			if(ConstantsBido.APPLICATION_DEBUG){
				Log.v(TAG, "Doodle Save");
			}
			
			wantToSaveDoodle();
			
		}
	}

		/**
		 * Saving happens only from the positive button, while Cancel just dismisses the dialog and
		 * leaves the doodle untouched.
		 */
		private void wantToSaveDoodle(){
			new AlertDialog.Builder(context)
			.setTitle("Doodle")
			.setMessage("Are you sure you want to "+ "send doodle?")
			.setIcon(R.drawable.logo_small)
			.setPositiveButton("Send", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					saveDoodleDraw();
				}
			})

			.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					}).create().show();	
		}
		
		private void saveDoodleDraw(){

			boolean mkdir = false;

			// Reads the desired image folder
			File folder = FileStorageSetting.getBidoMediaImageFolder();

			if (!folder.exists()){
				mkdir = folder.mkdirs();
			}
			System.out.println(mkdir + "folder");

			// Creates the image file with a time-based file name
			File file = new File(FileStorageSetting.getBidoMediaImageFolder().toString(), "media_" +System.currentTimeMillis() + ".jpg");

			boolean out = mkdir;

			// The millisecond timestamp in the name keeps separate saves apart, and a failed
			// createNewFile is only printed, so the stream below still tries the path.
			if (!file.exists()){
				try {
					out = file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.out.println(out + "file");

			FileOutputStream ostream = null;
			try {
				// If the file cannot be opened, a FileNotFoundException jumps to its catch and the
				// activity stays open.
				ostream = new FileOutputStream(file);
				System.out.println(ostream);
				
				Bitmap save = null;
				
				Bitmap b = doodleDrawView.getBitmap();
				
				// The new ARGB_8888 bitmap starts transparent and JPEG keeps no alpha, so the
				// white rectangle gives undrawn areas a white background.
				save = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				Canvas now = new Canvas(save);
				now.drawRect(new Rect(0,0,320, 480), paint);
				// The whole view bitmap is scaled into 320x480 whatever its shape. A 640x960 view
				// is halved both ways, but a 720x1280 view is scaled by 320/720 across and
				// 480/1280 down, so strokes are stretched.
				now.drawBitmap(b, new Rect(0,0,b.getWidth(),b.getHeight()), new Rect(0,0,320, 480), null);
				if (save == null) {
					System.out.println("NULL bitmap save\n");
				}
				save.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
				ostream.flush();
				ostream.close();

				// The result is set before finish() so the caller gets it, and finish() makes
				// isFinishing() true, which the finally block reads to keep the file.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("DOODLE_PATH", file.toString());
				setResult(RESULT_OK, returnIntent);
				
				if(ConstantsBido.APPLICATION_DEBUG){
					Log.v(TAG, "Doodle Save Successfully!");
				}
				
				finish();

			} catch(NullPointerException e) {
				e.printStackTrace();
				
				if(ConstantsBido.APPLICATION_DEBUG){
					Log.e(TAG, "Null error");
				}
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
				
				if(ConstantsBido.APPLICATION_DEBUG){
					Log.e(TAG, "File Error");
				}
			} catch (IOException e) {
				e.printStackTrace();
				
				if(ConstantsBido.APPLICATION_DEBUG){
					Log.e(TAG, "IO error");
				}
			} finally {
				try { if (ostream != null) ostream.close(); } catch (IOException e) { }
				// Still open means the save failed: drop the empty or partial file.
				if (!isFinishing()) file.delete();
			}

		} 
}
