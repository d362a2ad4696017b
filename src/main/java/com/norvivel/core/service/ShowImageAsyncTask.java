/*
 * Downloads one image on a background thread and shows it in an ImageView on the UI thread.
 * doInBackground turns the first argument into a URL and fetches the bitmap through UrlUtil. Any
 * failure is logged and yields null, and onPostExecute then leaves the view unchanged.
 */
package com.norvivel.core.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.norvivel.core.util.UrlUtil;

import java.net.URL;

public class ShowImageAsyncTask extends AsyncTask<String, Integer, Bitmap> {

	private Activity context;

	private ImageView iv = null;

	public ShowImageAsyncTask(Activity context, View view) {
		this.context = context;
		// The cast throws ClassCastException if the view is not an ImageView.
		this.iv = (ImageView) view;
	}

	public ShowImageAsyncTask(View view) {
		this.iv = (ImageView) view;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	public Bitmap doInBackground(String... url) {
		Bitmap bitmap = null;
		try {
			// Only the first argument is used, and any further URLs are ignored.
			URL aURL = new URL(url[0]);
			bitmap = UrlUtil.getBitmapFromUrl(aURL);
		} catch (Exception e) {
			Log.e("imagetask", e.toString());
		}
		return bitmap;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			try {
				iv.setImageBitmap(result);
			} catch (Exception e) {
				Log.e("e", e.toString());
			}
		}
	}
}
