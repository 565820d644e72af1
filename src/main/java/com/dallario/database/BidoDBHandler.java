/*
 * Keeps a local SQLite table of friend and group records and converts rows to and from
 * FriendDetails objects. SQLiteOpenHelper creates the table on first open and, on a version
 * change, drops and recreates it, losing all stored rows. The write methods bulk insert-or-update,
 * update one record, or delete everything, and the read methods fetch one record by id, search by
 * name or phone, list all rows, or count them. Every method opens the helper's database, does its
 * work and closes it before returning, so no connection stays open between calls.
 */
package com.dallario.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dallario.bean.FriendDetails;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;

public class BidoDBHandler extends SQLiteOpenHelper {
	/**
	 * Used only for verbose logs, which are written only when ConstantsBido.APPLICATION_DEBUG is
	 * true.
	 */
	private static final String TAG = "BidoDBHandler";
	// Database Version

	private static final int DATABASE_VERSION = 2;

	// Database Name
	private static final String DATABASE_NAME = "BIDODB";

	// Friends table name
	private static final String TABLE_NAME = "friends";

	// Friends table column names

	private static String ROWID = "_id";
	/**
	 * Primary key of the table; insertAllFriendList's fallback update and every lookup match rows
	 * on this column.
	 */
	private static String KEY_FRNDID = "friendid";
	private static String KEY_FRNDNAME = "friendname";
	private static String KEY_FRNDPHONE = "friendphone";
	private static String KEY_FRNDIMAGE_URL = "friendimageurl";
	private static String KEY_FRND_LATITUDE = "frndlatitude";
	private static String KEY_FRND_LONGITUDE = "frndlongitude";
	private static String KEY_FRND_STATUS = "frndstatus";
	private static String KEY_FRND_LANGUAGE = "frndLanguage";
	private static String KEY_FRND_LOCATION_PRIVACY = "frndLocationPrivacy";
	private static String KEY_FRND_PROFILE_PRIVACY = "frndProfilePrivacy";
	private static String KEY_FRND_TYPE = "frndType";
	private static String KEY_FRND_GROUP_MEMBERS = "groupMembers";
	private static String KEY_FRND_UNREAD_MESSAGES = "unreadMessages";

	/**
	 * Passing a null cursor factory makes SQLite use its default cursors; raising DATABASE_VERSION
	 * triggers onUpgrade on the next open.
	 */
	public BidoDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column, including the key and the coordinates, is TEXT, so readers get back the
		// same strings that were stored and all FriendDetails values travel as strings.
		String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_NAME + "("
				+ KEY_FRNDID + " TEXT  PRIMARY KEY," // Define a primary key
				+ KEY_FRNDNAME + " TEXT ," + KEY_FRNDPHONE + " TEXT,"
				+ KEY_FRNDIMAGE_URL + " TEXT," + KEY_FRND_LATITUDE + " TEXT,"
				+ KEY_FRND_LONGITUDE + " TEXT," + KEY_FRND_STATUS + " TEXT,"
				+ KEY_FRND_LANGUAGE + " TEXT," + KEY_FRND_LOCATION_PRIVACY
				+ " TEXT," + KEY_FRND_PROFILE_PRIVACY + " TEXT," + KEY_FRND_TYPE
				+ " TEXT," + KEY_FRND_GROUP_MEMBERS + " TEXT,"
				+ KEY_FRND_UNREAD_MESSAGES + " TEXT)";

		db.execSQL(CREATE_CONTACTS_TABLE);
		if (ConstantsBido.APPLICATION_DEBUG)
			Log.v(TAG, "friends table created");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops instead of migrating, so any upgrade clears the cached friend list until it is
		// inserted again.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		if (ConstantsBido.APPLICATION_DEBUG)
			Log.v(TAG, "friend table deleted ");

		onCreate(db);

	}

	/**
	 * For each friend, tries an insert and, when it returns -1 (for example a duplicate friendid),
	 * updates the existing row with the same values, so repeated lists overwrite rather than
	 * duplicate. An empty list only opens and closes the database.
	 */
	public void insertAllFriendList(ArrayList<FriendDetails> frndContactList) {
		long code = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		for (int i = 0; i < frndContactList.size(); i++) {
			FriendDetails friendDetails = frndContactList.get(i);

			ContentValues values = new ContentValues();
			values.put(KEY_FRNDID, friendDetails.getFriendId());
			values.put(KEY_FRNDNAME, friendDetails.getFriendName());
			values.put(KEY_FRNDPHONE, friendDetails.getFriendPhone());
			values.put(KEY_FRNDIMAGE_URL, friendDetails.getFriendIconURL());
			values.put(KEY_FRND_LATITUDE, friendDetails.getFriendLatitude());
			values.put(KEY_FRND_LONGITUDE, friendDetails.getFriendLongitude());
			values.put(KEY_FRND_STATUS, friendDetails.getFriendStatus());
			values.put(KEY_FRND_LANGUAGE, friendDetails.getFriendLangugaes());
			values.put(KEY_FRND_LOCATION_PRIVACY,
					friendDetails.getFrndLocationPrivacy());
			values.put(KEY_FRND_PROFILE_PRIVACY,
					friendDetails.getFrndProfilePrivacy());
			values.put(KEY_FRND_TYPE, friendDetails.getFrndType());
			values.put(KEY_FRND_GROUP_MEMBERS, friendDetails.getGroupMembers());
			values.put(KEY_FRND_UNREAD_MESSAGES,
					friendDetails.getUnreadMessages());

			// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, which is
			// what makes the check below work.
			code = db.insert(TABLE_NAME, null, values);

			// insert failed (row already exists), so update it instead
			if (code == -1) {

				// The update rewrites every column, including friendid with its own value, for the
				// row whose id matches.
				try {
					db.update(TABLE_NAME, values, KEY_FRNDID + " = ?",
							new String[] { String.valueOf(friendDetails
									.getFriendId()) });

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		// Closed once after the loop so all inserts share one open database.
		db.close();

	}

	// updating user data in DB

	public void updateFriendData(FriendDetails friendDetails) {

		// Only updates existing rows: if no row has this friendid, update affects zero rows and
		// nothing is inserted.
		SQLiteDatabase dbUpdate = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		try {

			values.put(KEY_FRNDID, friendDetails.getFriendId());
			values.put(KEY_FRNDNAME, friendDetails.getFriendName());
			values.put(KEY_FRNDPHONE, friendDetails.getFriendPhone());
			values.put(KEY_FRNDIMAGE_URL, friendDetails.getFriendIconURL());
			values.put(KEY_FRND_LATITUDE, friendDetails.getFriendLatitude());
			values.put(KEY_FRND_LONGITUDE, friendDetails.getFriendLongitude());
			values.put(KEY_FRND_STATUS, friendDetails.getFriendStatus());
			values.put(KEY_FRND_LANGUAGE, friendDetails.getFriendLangugaes());
			values.put(KEY_FRND_LOCATION_PRIVACY,
					friendDetails.getFrndLocationPrivacy());
			values.put(KEY_FRND_PROFILE_PRIVACY,
					friendDetails.getFrndProfilePrivacy());
			values.put(KEY_FRND_TYPE, friendDetails.getFrndType());
			values.put(KEY_FRND_GROUP_MEMBERS, friendDetails.getGroupMembers());
			values.put(KEY_FRND_UNREAD_MESSAGES,
					friendDetails.getUnreadMessages());

			// Any exception while building or running the update is printed and swallowed; the
			// database is still closed below.
			dbUpdate.update(TABLE_NAME, values, KEY_FRNDID + " = ?",
					new String[] { String.valueOf(friendDetails.getFriendId()) });

		} catch (Exception e) {
			e.printStackTrace();
		}

		dbUpdate.close();

	}

	// fetching a single friend's record by id

	public FriendDetails getFriendData(String frndID) {
		// Created before the query, so a missing id returns an empty FriendDetails rather than
		// null; callers must check its fields to detect absence.
		FriendDetails frndDetail = new FriendDetails();

		String selectSearch = KEY_FRNDID + " = ?";

		SQLiteDatabase db = this.getReadableDatabase();

		// Result columns come back in this listed order, which is why the reads below use indexes
		// 0 to 12.
		Cursor c = db.query(TABLE_NAME, new String[] { KEY_FRNDID,
				KEY_FRNDNAME, KEY_FRNDPHONE, KEY_FRNDIMAGE_URL,
				KEY_FRND_LATITUDE, KEY_FRND_LONGITUDE, KEY_FRND_STATUS,
				KEY_FRND_LANGUAGE, KEY_FRND_LOCATION_PRIVACY,
				KEY_FRND_PROFILE_PRIVACY, KEY_FRND_TYPE,
				KEY_FRND_GROUP_MEMBERS, KEY_FRND_UNREAD_MESSAGES,

		}, selectSearch, new String[] { String.valueOf(frndID) },
				null, null, null, null);

		// Because friendid is the primary key, at most one row matches; if the loop ran more than
		// once, later rows would overwrite the same object.
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {

				do {

					// Index 0 is friendid, 12 is unreadMessages, following the projection order
					// above.
					frndDetail.setFriendId(c.getString(0));
					frndDetail.setFriendName(c.getString(1));
					frndDetail.setFriendPhone(c.getString(2));
					frndDetail.setFriendIconURL(c.getString(3));
					frndDetail.setFriendLatitude(c.getString(4));
					frndDetail.setFriendLongitude(c.getString(5));
					frndDetail.setFriendStatus(c.getString(6));
					frndDetail.setFriendLangugaes(c.getString(7));
					frndDetail.setFrndLocationPrivacy(c.getString(8));
					frndDetail.setFrndProfilePrivacy(c.getString(9));
					frndDetail.setFrndType(c.getString(10));
					frndDetail.setGroupMembers(c.getString(11));
					frndDetail.setUnreadMessages(c.getString(12));

				} while (c.moveToNext());
			}
		}

		if (c != null)
			c.close();
		db.close();

		// Both the cursor and the database are closed before returning, so the object holds copied
		// strings only.
		return frndDetail;

	}

	// searching the friend name and phone in DB

	public ArrayList<FriendDetails> getSearchedContactList(String textToSearch,String contactType) {
		FriendDetails friendDetails = null;
		ArrayList<FriendDetails> frndContactsListFromDB = new ArrayList<FriendDetails>();
		// The list is new and already empty, so this clear has no effect.
		frndContactsListFromDB.clear();

		// The two placeholders are bound to the same LIKE pattern, so a row matches when either
		// name or phone contains the text. The friendid > 0 test runs against a TEXT column.
		String selectSearch = KEY_FRNDID + ">0" + " AND (" + KEY_FRNDNAME
				+ " LIKE ? OR " + KEY_FRNDPHONE + " LIKE ?)";
		// For textToSearch "an", the pattern is "%an%", matching names such as "Dan" and "Anna"
		// (SQLite LIKE ignores ASCII case). A % or _ inside the search text acts as a wildcard
		// too.
		String likePattern = "%" + textToSearch + "%";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor c = db.query(TABLE_NAME, new String[] { KEY_FRNDID,
				KEY_FRNDNAME, KEY_FRNDPHONE, KEY_FRNDIMAGE_URL,
				KEY_FRND_LATITUDE, KEY_FRND_LONGITUDE, KEY_FRND_STATUS,
				KEY_FRND_LANGUAGE, KEY_FRND_LOCATION_PRIVACY,
				KEY_FRND_PROFILE_PRIVACY, KEY_FRND_TYPE,
				KEY_FRND_GROUP_MEMBERS, KEY_FRND_UNREAD_MESSAGES,

		}, selectSearch, new String[] { likePattern, likePattern },
				null, null, null, null);

		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {

				do {

					friendDetails = new FriendDetails();

					friendDetails.setFriendId(c.getString(0));
					friendDetails.setFriendName(c.getString(1));
					friendDetails.setFriendPhone(c.getString(2));
					friendDetails.setFriendIconURL(c.getString(3));
					friendDetails.setFriendLatitude(c.getString(4));
					friendDetails.setFriendLongitude(c.getString(5));
					friendDetails.setFriendStatus(c.getString(6));
					friendDetails.setFriendLangugaes(c.getString(7));
					friendDetails.setFrndLocationPrivacy(c.getString(8));
					friendDetails.setFrndProfilePrivacy(c.getString(9));
					String frndType=c.getString(10);
					friendDetails.setFrndType(frndType);
					friendDetails.setGroupMembers(c.getString(11));
					friendDetails.setUnreadMessages(c.getString(12));
					
					// when searching for groups, group entries themselves are skipped
					if (!contactType.equals("group")) {
						// Any contactType other than "group" keeps every matching row; contactType
						// must be non-null because equals is called on it.
						frndContactsListFromDB.add(friendDetails);
						
					} else {

						// In group mode, rows whose type is "group" are left out, so only
						// individual contacts are returned; frndType must be non-null here.
						if (!frndType.equals("group")) {
							frndContactsListFromDB.add(friendDetails);

						}

					}

				} while (c.moveToNext());
			}
		}

		if (c != null)
			c.close();
		db.close();

		return frndContactsListFromDB;

	}

	// getting all friends from DB

	public ArrayList<FriendDetails> getAllFrndContactList() {

		// Always returns a list, empty when the table has no rows.
		ArrayList<FriendDetails> frndAllContactList = new ArrayList<FriendDetails>();

		FriendDetails frndDetails = null;

		// Select All Query

		SQLiteDatabase db = this.getReadableDatabase();

		// Null selection and orderBy return every row in whatever order SQLite yields.
		Cursor c = db.query(TABLE_NAME, new String[] { KEY_FRNDID,
				KEY_FRNDNAME, KEY_FRNDPHONE, KEY_FRNDIMAGE_URL,
				KEY_FRND_LATITUDE, KEY_FRND_LONGITUDE, KEY_FRND_STATUS,
				KEY_FRND_LANGUAGE, KEY_FRND_LOCATION_PRIVACY,
				KEY_FRND_PROFILE_PRIVACY, KEY_FRND_TYPE,
				KEY_FRND_GROUP_MEMBERS, KEY_FRND_UNREAD_MESSAGES,

		}, null, null, null, null, null, null);

		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {

				do {
					frndDetails = new FriendDetails();

					frndDetails.setFriendId(c.getString(0));
					frndDetails.setFriendName(c.getString(1));
					frndDetails.setFriendPhone(c.getString(2));
					frndDetails.setFriendIconURL(c.getString(3));
					frndDetails.setFriendLatitude(c.getString(4));
					frndDetails.setFriendLongitude(c.getString(5));
					frndDetails.setFriendStatus(c.getString(6));
					frndDetails.setFriendLangugaes(c.getString(7));
					frndDetails.setFrndLocationPrivacy(c.getString(8));
					frndDetails.setFrndProfilePrivacy(c.getString(9));
					frndDetails.setFrndType(c.getString(10));
					frndDetails.setGroupMembers(c.getString(11));
					frndDetails.setUnreadMessages(c.getString(12));

					frndAllContactList.add(frndDetails);

				} while (c.moveToNext());
			}
		}

		if (c != null)
			c.close();
		db.close();

		return frndAllContactList;
	}

	// getting the count of the records

	public int getFrndListDBCount() {
		// Counts by fetching all rows and reading the cursor size, so an empty table gives 0.
		String countQuery = "SELECT * FROM " + TABLE_NAME;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		cursor.moveToFirst();
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	// deleting all records from local DB

	public void deleteFrndListAllRecords() {

		SQLiteDatabase dbDelete = this.getWritableDatabase();
		// A null where clause deletes every row and returns how many were removed, which is logged
		// only in debug builds.
		int rows = dbDelete.delete(TABLE_NAME, null, null);
		if (ConstantsBido.APPLICATION_DEBUG)
			Log.v(TAG, "deleted all records from select table " + rows);
		dbDelete.close();

	}

}
