/*
 * Converts an Android Bitmap to text by compressing it and passing the bytes to the package's
 * Base64 encoder, and converts such text back through Base64.decode and BitmapFactory. Failures
 * while encoding are logged and give null.
 */
package com.dianping.base.util.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Utils {

	public static String getBitmapStrBase64(Bitmap bitmap, Bitmap.CompressFormat format) {
		String strImg = null;
		  ByteArrayOutputStream baos = null;
		  
		try {
			baos = new ByteArrayOutputStream();
			// Quality 100 is the highest setting; lossless formats such as PNG ignore the quality
			// argument.
			bitmap.compress(format, 100, baos);
			byte[] bit = baos.toByteArray();
			strImg = Base64.encode(bit);
		} catch (Exception e) {
			Log.e("Base64Utils.getBitmapStrBase64", e.getLocalizedMessage());
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
		}
		
		return strImg;
	} 
	
	public static Bitmap getBitmapFromBase64Str(String imageStr) {
		// A null string gives null; BitmapFactory itself returns null when the decoded bytes are
		// not a readable image.
		if (imageStr == null)
			return null;
		byte[] imgBytes =  Base64.decode(imageStr);
		return BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
		
	}
	
}
