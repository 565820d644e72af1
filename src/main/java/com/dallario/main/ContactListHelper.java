/*
 * Static helpers that keep the friend-list table in step with a fresh fetch: callers delete all
 * rows, then insert the new list. Each one opens its own BidoDBHandler. Exceptions are logged and
 * not rethrown, so a caller cannot tell whether the write succeeded.
 */
package com.dallario.main;

import android.content.Context;
import android.util.Log;

import com.dallario.bean.FriendDetails;
import com.dallario.database.BidoDBHandler;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;

/***
 * Contact List helper class to add delete. 
 */

public class ContactListHelper {
	
	private static final String TAG = "ContactListHelper";
	
	// Add FrndList to DB.
	public static void addContactListDB( Context context, ArrayList<FriendDetails> frndContactList) {
		try {
			// Add bulk records to FrndList Table.
			BidoDBHandler dbHandler = new BidoDBHandler(context);
			// Writes the whole list in one call; the caller must have deleted the old rows first
			// or duplicates may remain.
			dbHandler.insertAllFriendList(frndContactList);
			if(ConstantsBido.APPLICATION_DEBUG)
			Log.v(TAG, "frnd list inserted in database successfully");
			 
		} catch (Exception e) {
			if(ConstantsBido.APPLICATION_DEBUG)
			Log.e(TAG, "" + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	
	//delete all contact list.
	public static void deleteAllRecords(Context context){
		try {
			BidoDBHandler dbHandler = new BidoDBHandler(context);
			dbHandler.deleteFrndListAllRecords();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
}
