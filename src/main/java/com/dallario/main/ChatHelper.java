package com.dallario.main;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dallario.settings.FileStorageSetting;
import com.dallario.util.ConstantsBido;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Media copy and date-format helpers. getInstanceChatHelper hands out one shared instance, created
 * on first use.
 */
public class ChatHelper {
	private static final String TAG ="ChatHelper";
	private static ChatHelper chatHelperObj=null;
	private int CONTACT_PICKER_RESULT=10001;
	private Cursor cursor;
	private Context context;
	
	/**
	 * Synchronized so that two threads calling at the same time on first use cannot each create
	 * their own instance.
	 */
	public synchronized static ChatHelper getInstanceChatHelper()
	{
		if (chatHelperObj == null) {
			chatHelperObj = new ChatHelper();
		}
		 return chatHelperObj;
	}
	 
	 /**
     * Method to get current date.Parse current time to date stamp and returns it in specific format.
     */
    @SuppressWarnings("unused")
	public static String getDateFormat(long currentTime){
    	long dateV = System.currentTimeMillis();
		 // Minute precision on a 24-hour clock, with seconds dropped. Locale.US keeps the digits
		 // and separators the same whatever the device locale is.
		 String pattern = "yyyy-MM-dd HH:mm";
	    SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		String formattedDate = sdf.format(new Date(dateV));
		 if(ConstantsBido.APPLICATION_DEBUG) { 
		 System.out.format("%30s %s\n", pattern, sdf.format(new Date(dateV)));
		 } 
		 return formattedDate;
    }
   
    /**
     * Method to get current date.Parse current time to date stamp and returns it in specific format.
     */
    @SuppressWarnings("unused")
	public static String getDateNameFormat(long currentTime){
    	long dateV = System.currentTimeMillis();
		 // Same fields as getDateFormat, but underscores replace the dash, space and colon so the
		 // result can be used inside a file name.
		 String pattern = "yyyy_MM_dd_HH_mm";
	    SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		String formattedDate = sdf.format(new Date(dateV));
		 if(ConstantsBido.APPLICATION_DEBUG) { 
		 System.out.format("%30s %s\n", pattern, sdf.format(new Date(dateV)));
		 } 
		 return formattedDate;
    }
	
    
    
    /**
     * Scales the image to a height of 400 pixels and saves it as JPEG in the media image folder.
     */
    public File saveMediaImageSent(File file)
	{
    	File fosTmp=null;
		FileInputStream fis=null;
		FileOutputStream fout=null;
		try{
			if(ConstantsBido.APPLICATION_DEBUG)
			Log.v("Init File Length: ",String.valueOf(file.length()));
			fis= new FileInputStream(file);
			Bitmap imageBitmap=null;
			imageBitmap = BitmapFactory.decodeStream(fis);
			// The name is unique only to the millisecond. A second call within the same
			// millisecond writes to the same file.
			fosTmp = new File(FileStorageSetting.getBidoMediaImageFolder(),"media_"+System.currentTimeMillis()+".jpg");
		    
		    fout= new FileOutputStream(fosTmp);
		    
		    Float width  = (float) imageBitmap.getWidth();
            Float height = (float) imageBitmap.getHeight();
            // Height is fixed at 400 and the width keeps the aspect ratio. For example, 1200x800
            // gives a ratio of 1.5 and scales to 600x400. Images shorter than 400 are scaled up.
            Float ratio  = width / height;
            imageBitmap  = Bitmap.createScaledBitmap(imageBitmap, (int)(400.0F * ratio), 400, false);
		    // Quality 100 is the highest JPEG quality setting.
		    if(!imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout))
		    	throw new IOException("JPEG not written");
			Log.v("Final File Length: ",String.valueOf(fosTmp.length()));
			fis.close();
			fout.close();
		}catch(Exception e){
			Log.e("ThumbNail: ",e.toString());
			try{ if(fis!=null) fis.close(); if(fout!=null) fout.close(); }catch(IOException x){ }
			if(fosTmp!=null) fosTmp.delete();
			fosTmp=null;
		}
		// Null when the image could not be read, decoded or written; no partial file is kept.
		return fosTmp;
	}
	
    /**
     * Method to copy video file in particular format,and return it to videoFile; null if the copy failed.
     */
    public File saveMediaVideoSent(File file)
	{
    	File ffTmp=null;
		FileInputStream in=null;
		FileOutputStream out=null;
		try{
					
			if(ConstantsBido.APPLICATION_DEBUG)
			Log.v("Init File Length: ",String.valueOf(file.length()));
			
			in = new FileInputStream(file);
			ffTmp = new File(FileStorageSetting.getBidoMediaVideoFolder(),"media_"+System.currentTimeMillis()+".mp4");
		    out = new FileOutputStream(ffTmp);
		     
		     // Copies in 1 KB chunks. Only the i bytes actually read are written, so the last
		     // partial chunk is not padded.
		     byte[] b = new byte[1024];
		     long n =0;
		     int i;
		     while((i=in.read(b))!=-1)
		     {
		       n=n+i;
		       out.write(b, 0, i);
		     }		     
		     if(ConstantsBido.APPLICATION_DEBUG) {
			 Log.v("Final File Length: ",String.valueOf(ffTmp.length()));
		     }
		     in.close();
		     out.close();
		}catch(Exception e){
			e.printStackTrace();
			Log.e("ThumbNail: ",e.toString());
			try{ if(in!=null) in.close(); if(out!=null) out.close(); }catch(IOException x){ }
			if(ffTmp!=null) ffTmp.delete();
			ffTmp=null;
		}
		return ffTmp;
	}
    
    
    
    
    /**
     * Copies an audio file into the audio media folder with an .aac name. On an error it is
     * printed, the partial copy deleted and null returned, as for the video copy.
     */
    public File saveMediaAudioSent(File file)
	{
    	File faTmp=null;
		FileInputStream in=null;
		FileOutputStream out=null;
		try{
			if(ConstantsBido.APPLICATION_DEBUG)
			Log.v("Init File Length: ",String.valueOf(file.length()));
			in = new FileInputStream(file);
			faTmp = new File(FileStorageSetting.getBidoMediaAudioFolder(),"media_"+System.currentTimeMillis()+".aac");
		    out = new FileOutputStream(faTmp);
		     
		     byte[] b = new byte[1024];
		     long n =0;
		     int i;
		     while((i=in.read(b))!=-1)
		     {
		       n=n+i;
		       out.write(b, 0, i);
		     }		     
		     if(ConstantsBido.APPLICATION_DEBUG) {
			 Log.v("Final File Length: ",String.valueOf(faTmp.length()));
		     }
		     in.close();
		     out.close();
		}catch(Exception e){
			e.printStackTrace();
			try{ if(in!=null) in.close(); if(out!=null) out.close(); }catch(IOException x){ }
			if(faTmp!=null) faTmp.delete();
			faTmp=null;
		}
		return faTmp;
	}
    
}
