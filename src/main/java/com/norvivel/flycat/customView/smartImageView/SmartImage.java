/*
 * Defines a source that can produce a Bitmap given an Android Context.
 */
package com.norvivel.flycat.customView.smartImageView;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
