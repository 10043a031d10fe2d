/*
 * Builds photo page fragments by reflection from a caller-supplied class. When a Bitmap is given,
 * it uses a constructor that takes the photo plus the Bitmap; otherwise it uses one that takes the
 * photo alone. The second overload also appends the position. Both return null for a null photo,
 * or log a warning and return null when lookup, construction or the cast fails.
 */
package com.dianping.photo.picker;

import android.graphics.Bitmap;

import com.dianping.archive.DPObject;
import com.dianping.util.Log;

public class ScreenSlidePageFragmentFactory {

	public static ScreenSlidePageFragment createScreenSlidePageFragment(
			DPObject photo, Bitmap bitmap, Class pageClass, String categoryTag) {
		ScreenSlidePageFragment pageFragment = null;
		if (photo == null) {
			pageFragment = null;
		} else {
			try {
				Class[] parameterType = new Class[] { DPObject.class,
						Bitmap.class };
				Class[] parameterType2 = new Class[] { DPObject.class };
				// getConstructor matches only public constructors with exactly these parameter
				// types, so pageClass needs a public (DPObject, Bitmap) or (DPObject) constructor
				// to match the case taken.
				if (bitmap != null)
					pageFragment = (ScreenSlidePageFragment) pageClass
							.getConstructor(parameterType).newInstance(photo,
									bitmap);
				else
					pageFragment = (ScreenSlidePageFragment) pageClass
							.getConstructor(parameterType2).newInstance(photo);
				pageFragment.categoryTag = categoryTag;
			} catch (Exception e) {
				Log.w(e.toString());
			}
		}
		return pageFragment;
	}

	public static ScreenSlidePageFragment createScreenSlidePageFragment(
			DPObject photo, int position, Bitmap bitmap, Class pageClass,
			String categoryTag) {
		ScreenSlidePageFragment pageFragment = null;
		if (photo == null) {
			pageFragment = null;
		} else {
			try {
				// The position must be a primitive int parameter; a constructor declared with
				// Integer would not match int.class, and null would be returned.
				Class[] parameterType = new Class[] { DPObject.class,
						Bitmap.class, int.class };
				Class[] parameterType2 = new Class[] { DPObject.class, int.class };
				if (bitmap != null)
					pageFragment = (ScreenSlidePageFragment) pageClass
							.getConstructor(parameterType).newInstance(photo,
									bitmap, position);
				else
					pageFragment = (ScreenSlidePageFragment) pageClass
							.getConstructor(parameterType2).newInstance(photo,
									position);
				pageFragment.categoryTag = categoryTag;
			} catch (Exception e) {
				Log.w(e.toString());
			}
		}
		return pageFragment;
	}
}
