/*
 * Builds the app's directories under external storage and creates them on demand. The instance
 * method createFileFolder makes a caller-named folder, but only while storage is mounted. Each
 * static folder path is computed once at class load, and its getter runs mkdirs if the folder is
 * missing, so a getter also creates any missing parent directories. The getters return the File
 * whether or not creation succeeded.
 */
package com.dallario.settings;

import android.os.Environment;

import java.io.File;

public class FileStorageSetting {

	/**
	 * Stays null until a call finds storage mounted; a later unmounted call keeps the earlier
	 * folder and re-checks that one.
	 */
	private File destFileFolder = null;

	public void createFileFolder(String fileString)
	{
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) 
		{
			destFileFolder =new File(Environment.getExternalStorageDirectory(),
					fileString);
		} 

		if (destFileFolder != null && !destFileFolder.exists()) 
		{
			// The mkdirs result is ignored, so a failure leaves the folder absent without any
			// signal.
			destFileFolder.mkdirs();
		}
	}


	/**
	 * The path is resolved once when the class loads and is not recomputed afterwards.
	 */
	private static File profilePicFolder=new File(Environment.getExternalStorageDirectory()
			.toString() + "/.Ttalk/.Images/.ProfilePics/");

	public static File getProfilePicFolder()
	{
		// The existence check runs on every call, so a folder deleted later is created again.
		if(!profilePicFolder.exists())
		{
			profilePicFolder.mkdirs();
		}
		return profilePicFolder;
	}

	/**
	 * Parent of the profile-picture and background folders; their getters create it too if it is
	 * missing.
	 */
	private static File BidoFolder=new File(Environment.getExternalStorageDirectory()
			.toString() + "/.Ttalk/.Images/");

	public static File getBidoFolder()
	{
		if(!BidoFolder.exists())
		{
			BidoFolder.mkdirs();
		}
		return BidoFolder;
	}

	private static File Bido_tempFolder=new File(Environment.getExternalStorageDirectory()
			.toString() + "/.Ttalk/.temp/");

	public static File getBidoTempFolder()
	{
		if(!Bido_tempFolder.exists())
		{
			Bido_tempFolder.mkdirs();
		}
		return Bido_tempFolder;
	}

	private static File Bido_ThumbnailFolder=new File(Environment.getExternalStorageDirectory()
			.toString() + "/.Ttalk/.thumbnails/");

	public static File getBidoThumbnailsFolder()
	{
		if(!Bido_ThumbnailFolder.exists())
		{
			Bido_ThumbnailFolder.mkdirs();
		}
		return Bido_ThumbnailFolder;
	}


	/**
	 * Parent of the image, video and audio media folders, each of which is created independently
	 * by its own getter.
	 */
	private static File Bido_MediaFolder=new File(Environment.getExternalStorageDirectory()
			.toString() + "/.Ttalk/.Media/");

	public static File getBidoMediaFolder()
	{
		if(!Bido_MediaFolder.exists())
		{
			Bido_MediaFolder.mkdirs();
		}
		return Bido_MediaFolder;
	}


	private static File Bido_MediaImageFolder=new File(Environment.getExternalStorageDirectory()
			.toString() + "/.Ttalk/.Media/.Images/");

	public static File getBidoMediaImageFolder()
	{
		if(!Bido_MediaImageFolder.exists())
		{
			Bido_MediaImageFolder.mkdirs();
		}
		return Bido_MediaImageFolder;
	}

	private static File Bido_MediaVideoFolder=new File(Environment.getExternalStorageDirectory()
			.toString() + "/.Ttalk/.Media/.Videos/");

	public static File getBidoMediaVideoFolder()
	{
		if(!Bido_MediaVideoFolder.exists())
		{
			Bido_MediaVideoFolder.mkdirs();
		}
		return Bido_MediaVideoFolder;
	}

	private static File Bido_MediaAudioFolder=new File(Environment.getExternalStorageDirectory()
			.toString() + "/.Ttalk/.Media/.Audios/");

	public static File getBidoMediaAudioFolder()
	{
		if(!Bido_MediaAudioFolder.exists())
		{
			Bido_MediaAudioFolder.mkdirs();
		}
		return Bido_MediaAudioFolder;
	}

	// Background images path

	private static File Bido_BackgroundImageFolder=new File(Environment.getExternalStorageDirectory()
			.toString() + "/.Ttalk/.Images/.Background/");

	public static File getBackgroundImageFolder()
	{
		if(!Bido_BackgroundImageFolder.exists())
		{
			Bido_BackgroundImageFolder.mkdirs();
		}
		return Bido_BackgroundImageFolder;
	}
}
