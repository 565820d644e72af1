package com.dallario.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.dallario.settings.FileStorageSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class MenuHelper 
{
   
	/**
	 * Each privacy setting lives in its own preferences file under a single int key. Every getter
	 * returns 1 when nothing was stored.
	 */
	private static final String BIDO_PRIVACY_NEARBY_PREF = "BIDO_PRIVACY_NEARBY_PREFS";
	private static final String BIDO_PRIVACY_LOCATION_PREF = "BIDO_PRIVACY_LOCATION_PREFS";
	private static final String BIDO_PRIVACY_PROFILE_PREF = "BIDO_PRIVACY_PROFILE_PREFS";
    private static final String BIDO_PRIVACY_STATUS_PREF = "BIDO_PRIVACY_STATUS_PREFS";
    private static final String BIDO_BACKGROUND_IMAGE_PREF = "BIDO_BACKGROUND_IMAGE_PREFS";
	private static MenuHelper menuHelperObj = null;
	public static String bidoBackgroundImagePath = "bidoBackgroundImagePath";
	/**
	 * Key of the nearby privacy value
	 */
	public static String bidoPrivacyNearyByPrefValue = "bidoPrivacyNearbyValue";
	
	/**
	 * Key of the location privacy value
	 */
	public static String bidoPrivacyLocationPrefValue = "bidoPrivacyLocationValue";
	
	/**
	 * Key of the profile privacy value
	 */
	public static String bidoPrivacyProfilePrefValue = "bidoPrivacyProfileValue";
	
	/**
	 * Key of the status privacy value
	 */
	public static String bidoPrivacyStatusPrefValue = "bidoPrivacyStatusValue";
	
	private static String TAG = "MenuHelper";
	
	
	/**
	 * Synchronized so concurrent first calls create only one instance. Only storeBgImageFromFile
	 * needs the instance; the rest are static.
	 */
	public synchronized static MenuHelper getMenuHelperInstance(){
		if(menuHelperObj == null){
			menuHelperObj = new MenuHelper();
		}
		return menuHelperObj;
	}
	private static SharedPreferences getPrivacyNearbyPrefs(
			Context context) {
		return context.getSharedPreferences(
				BIDO_PRIVACY_NEARBY_PREF, Context.MODE_PRIVATE);

	}
	/**
	 * Depending on given preference bidoPrivacyNearbyValue value shared preferences bidoPrivacyNearbyValue is updated
	 *  
	 * @param context 
	 * @param bidoPrivacyNearbyValue to be set
	 */
	public static void setBidoPrivacyNearbyPrefValue(Context context,int bidoPrivacyNearbyValue) {
		SharedPreferences prefs = getPrivacyNearbyPrefs(
				context
				);

		Editor editor = prefs.edit();
		editor.putInt(bidoPrivacyNearyByPrefValue,bidoPrivacyNearbyValue
				);
		editor.commit();
	}
	
	/**
	 * Returns privacy Nearby value, 1 if none is stored
	 * @param context
	 * @return
	 */
	public static int getPrivacyNearbyPrefValue(Context context) {
		SharedPreferences prefs = getPrivacyNearbyPrefs(
				context);
		int privacyNearbyValue = prefs.getInt(bidoPrivacyNearyByPrefValue,1);

		return privacyNearbyValue;

	}
	private static SharedPreferences getPrivacyLocationPrefs(
			Context context) {
		return context.getSharedPreferences(
				BIDO_PRIVACY_LOCATION_PREF, Context.MODE_PRIVATE);

	}
	/**
	 * Depending on given preference bidoPrivacyLocationValue value shared preferences is updated
	 *  
	 * @param context 
	 * @param bidoprivacylocationvalue to be set
	 */

	public static void setBidoPrivacyLocationPrefValue(Context context,int bidoprivacylocationvalue) {
		SharedPreferences prefs = getPrivacyLocationPrefs(
				context
				);

		Editor editor = prefs.edit();
		editor.putInt(bidoPrivacyLocationPrefValue, bidoprivacylocationvalue);
		editor.commit();
	}
	/**
	 * Returns privacy Location value, 1 if none is stored
	 * @param context
	 * @return
	 */
	public static int getPrivacyLocationPrefValue(Context context) {
		SharedPreferences prefs = getPrivacyLocationPrefs(
				context
				);


		int privacyLocationValue = prefs.getInt(bidoPrivacyLocationPrefValue, 1);

		return privacyLocationValue;

	}
	private static SharedPreferences getPrivacyProfilePrefs(
			Context context) {
		return context.getSharedPreferences(
				BIDO_PRIVACY_PROFILE_PREF, Context.MODE_PRIVATE);

	}
	
	/**
	 * Depending on given preference bidoprivacyprofilevalue value shared preferences is updated
	 *  
	 * @param context 
	 * @param bidoprivacyprofilevalue to be set
	 */

	public static void setBidoPrivacyProfilePrefValue(Context context,int bidoprivacyprofilevalue) {
		SharedPreferences prefs = getPrivacyProfilePrefs(
				context
				);

		Editor editor = prefs.edit();
		editor.putInt(bidoPrivacyProfilePrefValue, bidoprivacyprofilevalue);
		editor.commit();
	}
	
	/**
	 * Returns privacy Profile value, 1 if none is stored
	 * @param context
	 * @return
	 */
	public static int getPrivacyProfilePrefValue(Context context) {
		SharedPreferences prefs = getPrivacyProfilePrefs(
				context
				);


		int privacyProfileValue = prefs.getInt(bidoPrivacyProfilePrefValue, 1);

		return privacyProfileValue;

	}
	
	private static SharedPreferences getPrivacyStatusPrefs(
			Context context) {
		return context.getSharedPreferences(
				BIDO_PRIVACY_STATUS_PREF, Context.MODE_PRIVATE);

	}

	/**
	 * Depending on given preference bidoprivacystatusvalue value shared preferences is updated
	 *  
	 * @param context 
	 * @param bidoprivacystatusvalue to be set
	 */


	public static void setBidoPrivacyStatusPrefValue(Context context,int bidoprivacystatusvalue) {
		SharedPreferences prefs = getPrivacyStatusPrefs(
				context
				);

		Editor editor = prefs.edit();
		editor.putInt(bidoPrivacyStatusPrefValue, bidoprivacystatusvalue);
		editor.commit();
	}
	
	/**
	 * Returns privacy Status value, 1 if none is stored
	 * @param context
	 * @return
	 */
	public static int getPrivacyStatusPrefValue(Context context) {
		SharedPreferences prefs = getPrivacyStatusPrefs(
				context
				);


		int privacyStatusValue = prefs.getInt(bidoPrivacyStatusPrefValue, 1);

		return privacyStatusValue;

	}
	
	private static SharedPreferences getBidoBackgroundImagePrefs(
			Context context) {
		return context.getSharedPreferences(
				BIDO_BACKGROUND_IMAGE_PREF, Context.MODE_PRIVATE);

	}
	
	/**
	 * Depending on given preference bidoBackgroundImagepath value shared preferences is updated
	 *  
	 * @param context 
	 * @param bidoBackgroundImagepath to be set
	 */


	public static void setBidoBgImagePathPref(Context context,String bidoBackgroundImagepath) {
		SharedPreferences prefs = getBidoBackgroundImagePrefs(
				context
				);

		Editor editor = prefs.edit();
		editor.putString(bidoBackgroundImagePath, bidoBackgroundImagepath);
		editor.commit();
	}

	/**
	 * Returns the user home wallpaper(background) image path  
	 * @param context
	 * @return
	 */
	public static String getBidoBgImagePathPref(Context context) {
		SharedPreferences prefs = getBidoBackgroundImagePrefs(
				context
				);
		// An empty string means no background was ever set.
		String bidoBackgroundImagepath = prefs.getString(bidoBackgroundImagePath,"");

		return bidoBackgroundImagepath;
	}
	
	/**
	 * Storing backgroundimage as a background image of user home/landing screen  
	 * @param context
	 * @param backgroundimage
	 */
	public void storeBgImageFromFile(Context context,File backgroundimage){
        // Each call overwrites the same bido_background.jpg in the background folder, so the
        // stored path stays the same and only the file changes.
        Bitmap imageBitmap;
        try {
              FileInputStream fis = new FileInputStream(backgroundimage);
              // decodeStream returns null for an unreadable image. getWidth then throws before
              // bido_background.jpg is opened, so an earlier background stays; the catch tells
              // the user, and neither the path nor the success toast is set.
              imageBitmap = BitmapFactory.decodeStream(fis);
              fis.close();
              File fileTmp = new File(FileStorageSetting.getBackgroundImageFolder(),"bido_background.jpg");
              
              Float width  = new Float(imageBitmap.getWidth());
              Float height = new Float(imageBitmap.getHeight());
             
              Float aspectRatio = width/height;
             
              // Height is fixed at 800 and width keeps the ratio, truncated: 1200x1600 gives
              // 600x800 and 1920x1080 gives 1422x800. Smaller images are scaled up, and
              // filter=false means no smoothing.
              imageBitmap =  Bitmap.createScaledBitmap(imageBitmap, (int)(800 * aspectRatio), 800, false);
              // Opening the file empties it, so this comes only once the image is decoded and scaled.
              FileOutputStream fout = new FileOutputStream(fileTmp);
              // Quality 100 keeps maximum JPEG quality at the cost of file size.
              imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
              Log.v("Final File Length: ", ""+fileTmp.length());
              fout.close();

          if (fileTmp != null && fileTmp.isFile()) {
        	  // The path is saved only once the written file exists.
        	  setBidoBgImagePathPref(context,fileTmp.toString());
        	  // Toast needs a thread with a Looper, so call this from the main thread.
        	  Toast.makeText(context, "Background image set successfully.", Toast.LENGTH_LONG).show();
          }

        }catch (Exception e) {
              e.printStackTrace();
              Toast.makeText(context, "Background image could not be set.", Toast.LENGTH_LONG).show();
        }
  }
}
