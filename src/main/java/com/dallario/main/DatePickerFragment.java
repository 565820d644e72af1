/*
 * Dialog fragment for choosing a date of birth. It opens on the saved dd-mm-yyyy value if there is
 * one, and on today's date otherwise. onCreateDialog also records today's year, month and day in
 * fields, and validateDOB compares the chosen date against them. A valid choice is written to the
 * optional text view, BidoSettings and MyProfilePrefs, and ConstantsBido.isDOBUpdated is set. A
 * future date shows a toast and opens a fresh picker.
 */
package com.dallario.main;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.dallario.prefs.MyProfilePrefs;
import com.dallario.settings.BidoSettings;
import com.dallario.util.ConstantsBido;

import java.util.Calendar;

/*DatePickerDialog*/
@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {

	private static final String TAG = "DatePickerFragment";
	private int year;
	private int month;
	private int day;
	private TextView tv_dob;

	/**
	 * The text view may be null. In that case, as with the no-argument constructor, a chosen date
	 * is saved but not displayed.
	 */
	public DatePickerFragment(TextView tv_profileDOB) {
		this.tv_dob = tv_profileDOB;
		if( this.tv_dob != null)
		Log.v(TAG, "TextView of DOB");
	}
	
	public DatePickerFragment() {
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current date as the default date in the picker
		final Calendar c = Calendar.getInstance();
		this.year = c.get(Calendar.YEAR);
		this.month = c.get(Calendar.MONTH);
		this.day = c.get(Calendar.DAY_OF_MONTH);

		Log.v(TAG, "Date Original- Date:"+this.day+" Month:"+(this.month+1)+" Year:"+this.year);
		
		String dob = BidoSettings.getDob_dd_mm_yyyy();
		DatePickerDialog dialog = null;
		
		if(dob != null && dob.length() > 0){
			
			// The saved value has the form day-month-year with a 1-based month, as written by
			// onDateSet.
			String [] dobStrArr = dob.split("-");
 			c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dobStrArr[0]));
			c.set(Calendar.MONTH, Integer.parseInt(dobStrArr[1]));
			c.set(Calendar.YEAR, Integer.parseInt(dobStrArr[2]));
			
			// Create a new instance of DatePickerDialog and return it.
			dialog = new DatePickerDialog(getActivity(), this, Integer.parseInt(dobStrArr[2]), Integer.parseInt(dobStrArr[1])-1,
					Integer.parseInt(dobStrArr[0]));
		}
		else{
			// Create a new instance of DatePickerDialog and return it.
			dialog = new DatePickerDialog(getActivity(), this, year, month, day);
		}
		
		return dialog;
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Do something with the date chosen by the user
		if(validateDOB(year, month, day)){
		
			Log.v(TAG, "Date Set- Date:"+day+" Month:"+(month+1)+" Year:"+year);
			
			// No zero padding is added: day 7 with month index 2 gives "7-3-" followed by the
			// year.
			String dob_format = day+"-"+(month+1)+"-"+year;
			
			if(this.tv_dob != null)
			   this.tv_dob.setText(dob_format);
			
			// Saving DOB in BidoSettings for offline access. 
			BidoSettings.setDob_dd_mm_yyyy(dob_format);
			
			// Saving userDOB into MyProfilePrefs.
			MyProfilePrefs.setUserDOBPrefValue(getActivity(), dob_format);
			
			ConstantsBido.isDOBUpdated = true;
		}
		else{
			Toast.makeText(getActivity(), "Future date is not accepted.",
					Toast.LENGTH_LONG).show();
			// Reopens the picker with the same text view so that the user can choose again; the
			// new fragment recomputes today's date.
			DialogFragment newFragment = new DatePickerFragment(tv_dob);
			newFragment.show(getActivity().getSupportFragmentManager(),
					"datePicker");
		}
	}

	/**
	 * Returns false only for dates after today as captured in onCreateDialog. Example: if today is
	 * day 15 of month index 4, then day 16 of that month and year fails, while any earlier year
	 * passes. Adding 1 to both months does not change the comparison.
	 */
	private boolean validateDOB(int year, int month, int day) {

		boolean flag = true;

		if (year > this.year)
			flag = false;
		else if (year == this.year && (month + 1) > (this.month + 1))
			flag = false;
		else if (year == this.year && (month + 1) == (this.month + 1)
				&& day > this.day)
			flag = false;

		return flag;
	}
   
}
