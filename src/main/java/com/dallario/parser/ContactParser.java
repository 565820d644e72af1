/*
 * Reads the device address book into a list of name and phone pairs, keeping each phone number
 * only once. getUserContactList walks every contact and, for each one flagged as having a phone
 * number, runs a second query for that contact's phone rows. Numbers are reduced to digits and
 * checked against the numbers already taken, so the first contact seen keeps a shared number. It
 * also stores the count of contact rows scanned through UserContactBean.setContactTotalCount.
 */
package com.dallario.parser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.dallario.bean.UserContactBean;

import java.util.ArrayList;

public class ContactParser {
	private static ContactParser contactParserObj = null;
	/**
	 * synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized ContactParser getInstanceContactParser() {
		if (contactParserObj == null)
			contactParserObj = new ContactParser();
		return contactParserObj;
	}

	/**
	 * <p>
	 * This method is developed to fetch phone contacts
	 * </p>
	 * 
	 * @param context
	 * @return list of phone contacts with unique numbers
	 */
	public ArrayList<UserContactBean> getUserContactList(Context context) {
		ArrayList<UserContactBean> contactList = new ArrayList<UserContactBean>();

		// Digit-only numbers already added, kept across all contacts, so a duplicate is caught
		// even when it belongs to a different contact.
		ArrayList<String> checkPhoneList = new ArrayList<String>();
		if (!checkPhoneList.isEmpty())
			checkPhoneList.clear();

		try {
			ContentResolver cr = context.getContentResolver();
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
					null, null, null);
			int count = 0;

			if (cur.getCount() > 0) {

				while (cur.moveToNext()) {
					String contact_id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));
					String contact_name = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					// HAS_PHONE_NUMBER is read as a string and parsed; contacts with 0 skip the
					// phone query but are still counted below.
					if (Integer
							.parseInt(cur.getString(cur
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

						Cursor phones_cursor = context
								.getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = " + contact_id, null,
										null);

						while (phones_cursor.moveToNext()) {
							String contact_phone_number = phones_cursor
									.getString(phones_cursor
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							// Strips every non-digit, so "(012) 345-6789" and "012-345-6789" both
							// become "0123456789" and count as the same number. A null number
							// stays null and can be added once.
							if (contact_phone_number != null)
								contact_phone_number = contact_phone_number
										.replaceAll("[^0-9]+", "");

							if (!checkPhoneList.contains(contact_phone_number)) {
								checkPhoneList.add(contact_phone_number);

								UserContactBean userContact = new UserContactBean();

								userContact.setContactName(contact_name);
								userContact.setContactPhone(contact_phone_number);
								contactList.add(userContact);
							}
						}

						phones_cursor.close();
					}

					// count covers every contact row, including those without phones, so it can
					// differ from the size of contactList.
					count++;
				} // end while
				Log.v("Total Count: ", count + "");
				UserContactBean.setContactTotalCount(count);
			}
			cur.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		return contactList;
	}
}
