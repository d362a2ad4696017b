/*
 * Shows a dialog with no title bar, built from a layout resource, that by default fills the screen
 * width and can carry an HTML title and a left icon. Each constructor stores its options and then
 * calls setDisplay, so the options must be set before that call because it reads them. onClick
 * dismisses the dialog, so it can serve as the click listener for buttons in the layout.
 */
package com.norvivel.flycat.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 去 除title标题的 Dialog
 * 
 */
public class NoTitleDialog extends Dialog implements View.OnClickListener {

	private Window window = null;
	private String tit;
	private int iconId;
	/**
	 * Only the four-argument style constructor can turn off full width.
	 */
	private boolean widthFill = true;
	private int layoutId;

	public NoTitleDialog(Context context, int vid, int styleId) {
		super(context, styleId);
		layoutId = vid;
		setDisplay(context);
	}

	public NoTitleDialog(Context context, int vid, int styleId, boolean widthFill) {
		super(context, styleId);
		this.layoutId = vid;
		this.widthFill = widthFill;
		setDisplay(context);
	}

	/**
	 * Uses the default dialog theme instead of a style.
	 */
	public NoTitleDialog(Context context, int vid, String tit) {
		super(context);
		layoutId = vid;
		this.tit = tit;
		setDisplay(context);
	}

	public NoTitleDialog(Context context, int vid, String tit, int styleId, int iconId) {
		super(context, styleId);
		layoutId = vid;
		this.tit = tit;
		this.iconId = iconId;
		setDisplay(context);
	}

	public void setDisplay(Context context) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		setProperty(context);
		if (tit != null) {
			setTitle(Html.fromHtml(tit));
		}

	}

	public void setProperty(Context context) {
		window = this.getWindow();

		WindowManager.LayoutParams wl = window.getAttributes();
		// The window sits at offset 0,0 and is fully opaque; its width changes only when widthFill
		// is set.
		wl.x = 0;
		wl.y = 0;
		wl.alpha = 1.0f;
		if (widthFill) wl.width = WindowManager.LayoutParams.MATCH_PARENT;

		window.setAttributes(wl);
		// An iconId of 0 means no left icon is set.
		if (iconId != 0) window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, iconId);
	}

	private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
	}
}
