package com.dallario.main;

import android.graphics.Bitmap;

/**
 * The class provide utility methods for various mime types
 *
 */
public class MimeUtils {

  /**
   * The static method return default mime type based on media extension and its thumbnail image  
   * @param extension
   * @param bitmap
   * @return String mime type
   */
  public static String getType(final String extension, final Bitmap bitmap) {
    // audio
    
    if (extension.equalsIgnoreCase(".mp3")) {
      return "audio/mpeg";
    } else if (extension.equalsIgnoreCase(".aac")) {
      return "audio/aac";
    } else if (extension.equalsIgnoreCase(".wav")) {
      // Example: ".WAV" with a null bitmap gives audio/wav, and with a bitmap gives video/wav.
      return bitmap == null ? "audio/wav" : "video/wav";
    } else if (extension.equalsIgnoreCase(".ogg")) {
      return "audio/ogg";
    } else if (extension.equalsIgnoreCase(".mid")) {
      return "audio/midi";
    } else if (extension.equalsIgnoreCase(".midi")) {
      return "audio/midi";
    } else if (extension.equalsIgnoreCase(".wma")) {
      return "audio/x-ms-wma";
    } else if (extension.equalsIgnoreCase(".m4a")) {
      return "audio/mp4";
    }

    // video
    else if (extension.equalsIgnoreCase(".mp4")) {
      // An mp4 without a thumbnail is treated as audio-only.
      return bitmap == null ? "audio/mp4" : "video/mp4";
    } else if (extension.equalsIgnoreCase(".avi")) {
      return "video/x-msvideo";
    } else if (extension.equalsIgnoreCase(".wmv")) {
      return "video/x-ms-wmv";
    } else if (extension.equalsIgnoreCase(".flv")) {
      return "video/flv";
    } else if (extension.equalsIgnoreCase(".m4v")) {
      return "video/mp4";
    } else if (extension.equalsIgnoreCase(".3gp")) {
      return bitmap == null ? "audio/3gpp" : "video/3gpp";
    }

    // image
    else if (extension.equalsIgnoreCase(".png")) {
      return "image/png";
    } else if (extension.equalsIgnoreCase(".jpg")) {
      return "image/jpeg";
    } else if (extension.equalsIgnoreCase(".jpe")) {
      return "image/jpeg";
    } else if (extension.equalsIgnoreCase(".jpeg")) {
      return "image/jpeg";
    } else if (extension.equalsIgnoreCase(".gif")) {
      return "image/gif";
    } else if (extension.equalsIgnoreCase(".tiff")) {
      return "image/tiff";
    } 
    
    // An extension given without its dot, such as "mp3", matches no branch and ends here.
    return "*/*";
  }

 
}
