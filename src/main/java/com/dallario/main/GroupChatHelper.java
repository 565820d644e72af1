package com.dallario.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dallario.settings.FileStorageSetting;
import com.dallario.util.ConstantsBido;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// Helper class for creating and saving group profile data locally.
public class GroupChatHelper {
	private static final String TAG = "GroupChatHelper";
	public static String bidoGroupChatImagePath="bidoGroupChatImagePath";
	public static String bidoGroupChatServerId="bidoGroupChatServerId";
	public static String bidoGroupChatMembersList = "bidoGroupChatMembersList";
	
	/**
	 * Process-wide statics, so every caller reads and overwrites the same values. They are empty
	 * strings until set.
	 */
	public static String GroupUpdateName="";
	public static String GroupUpdateMembers="";
	public static String GroupUpdateImagePath="";
	/**
	 * Created once at class load, and getInstance always returns this same object.
	 */
	private static GroupChatHelper groupChatHelperObj = new GroupChatHelper();
	/**
	 * Returning the single instance of GroupChatHelper.
	 * 
	 * @return groupChatHelperObj
	 */
	public static GroupChatHelper getInstance() {
		return groupChatHelperObj;
	}

	/**
	 * To store the group profile image fetch selected by user to internal storage folder
	 * on device.
	 * 
	 * @method storeGroupImageFromFile
	 * @param context
	 * @param groupChatImagepath
	 * @param groupImageName
	 * @return true if the image was saved and its path stored
	 * 
	 * @description Set up the group profile image which is fetched from users file system
	 * and availed on smart device. 
	 *  
	 */
	public boolean storeGroupImageFromFile(Context context, File groupChatImagepath, String groupImageName) {
		FileInputStream fis = null;
		FileOutputStream fout = null;
		File fileTmp = null;
		try {
			fis = new FileInputStream(groupChatImagepath);
	    	// decodeStream returns null for data it cannot decode. The getWidth call below then
	    	// throws, the catch prints it, removes the file and its path, and false is returned.
	    	Bitmap imageBitmap = BitmapFactory.decodeStream(fis);
	    	// Saved as groupImageName + ".jpg" in the media folder. A second call with the same
	    	// name overwrites the file.
	    	fileTmp = new File(FileStorageSetting.getBidoMediaImageFolder(),groupImageName+".jpg");
	    	fout = new FileOutputStream(fileTmp);
	    	 /** Scaling Up/Down of bitmap */
    		 Float width  = new Float(imageBitmap.getWidth());
   	         Float height = new Float(imageBitmap.getHeight());
   	    	 // Output height is always 800 and width keeps the aspect ratio, truncated to int. For
   	    	 // example, a 1200x900 image gives ratio 1.333 and width (int)1066.67 = 1066. Images
   	    	 // smaller than this are scaled up.
   	    	 Float ratio =  width/height;
   	         imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int)(800 * ratio), 800, false);
    		 imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
	    	
    		Log.v("Final File Length: ", ""+fileTmp.length());
	    	fis.close();
	    	fout.close();
	    	
			// The path is stored only once the file exists. It goes into a preference file named
			// after groupImageName, so each image name has its own preferences.
			if (fileTmp != null && fileTmp.isFile()) {
				// to set up the bg image of group chat for user profile
				// to save the image path in shared preferences data storage
				SharedPreferences prefs = getSharaedPrefsbyValue(context, groupImageName);
				setGroupImagePathPrefs(context, prefs, fileTmp.toString());
				if(ConstantsBido.APPLICATION_DEBUG) Log.v(TAG, "Group image set successfully.");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try { if (fis != null) fis.close(); if (fout != null) fout.close(); } catch (IOException x) { }
			if (fileTmp != null) fileTmp.delete();
			getSharaedPrefsbyValue(context, groupImageName).edit().remove(bidoGroupChatImagePath).commit();
		}
		return false;
	}
	
	/**
	 * Creating shared preferences
	 * @method
	 * @param context
	 * 
	 * @return SharedPreferences
	 */
	private SharedPreferences createSharedPrefsbyValue(Context context, String groupImageName) {
		return context.getSharedPreferences(groupImageName, Context.MODE_PRIVATE);
	}
	
	/**
	 * @method-getSharaedPrefsbyValue
	 * 
	 * @param context
	 * @return SharedPreferences
	 *  
	 */
	public SharedPreferences getSharaedPrefsbyValue(Context context, String groupImageName) {
		// getSharedPreferences creates the file on first use.
		SharedPreferences prefs = context.getSharedPreferences(groupImageName, Context.MODE_PRIVATE);
		if (prefs == null) {
			prefs = createSharedPrefsbyValue(context, groupImageName);
		}
		return prefs;
	}
	
	/**
	 * @method setGroupIDbyPrefs
	 * 
	 * @param context
	 * @param prefsChatGroup
	 * @param groupIDbyPrefs
	 */ 
	public void setGroupIDbyPrefs(Context context, SharedPreferences prefsChatGroup, String groupIDbyPrefs) {
		SharedPreferences.Editor editor = prefsChatGroup.edit();
		editor.putString(bidoGroupChatServerId, groupIDbyPrefs);
		editor.commit();
	}
	
	/**
	 * @method getGroupIDbyPrefs
	 * 
	 * @param context
	 * @parameter prefsChatGroup
	 * @return the stored group id
	 */
	
	public String getGroupIDbyPrefs(Context context,SharedPreferences prefsChatGroup) {
		// Returns "" when no ID has been stored. The members and image-path getters behave the
		// same way.
		return prefsChatGroup.getString(bidoGroupChatServerId, "");
	}
	
	/**
	 * @method setGroupMembersByPrefs
	 *  
	 * @param context
	 * @param prefsChatGroup
	 * @param groupMembersByPrefs
	 */
	public void setGroupMembersByPrefs(Context context, SharedPreferences prefsChatGroup,String groupMembersByPrefs) {
		SharedPreferences.Editor editor = prefsChatGroup.edit();
		editor.putString(bidoGroupChatMembersList, groupMembersByPrefs);
		editor.commit();
	}

	/**
	 * @method getGroupMembersByPrefs
	 *  
	 * @return the stored group members
	 */
	public String getGroupMembersByPrefs(Context context,SharedPreferences prefsChatGroup) {
		return prefsChatGroup.getString(bidoGroupChatMembersList, "");
	}
	
	/**
	 * Methods  Group ImagePath By SharedPrefs
	 * @param context
	 */
	private void setGroupImagePathPrefs(Context context, SharedPreferences prefsChatGroup, String groupImageFilePath) {
		SharedPreferences.Editor editor = prefsChatGroup.edit();
		editor.putString(bidoGroupChatImagePath, groupImageFilePath);
		editor.commit();
	}
	
	
	public String getGroupImagePathPrefs(Context context,SharedPreferences prefsChatGroup) {
		return prefsChatGroup.getString(bidoGroupChatImagePath, "");
	}
	

}
