package com.norvivel.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** 
 * 
 *<code>SimpleDialog</code>
 *<p>
 * 自定义Dialog基类
 */
public class SimpleDialog extends Dialog implements View.OnClickListener {

	private int layoutId;
	private Window window = null;
	private String tit;
	private int iconId;

	public SimpleDialog(Context context, int vid, int style) {
		super(context, style);
		this.layoutId = vid;
		setDisplay();
	}

	public SimpleDialog(Context context, int vid, String tit) {
		super(context);
		this.layoutId = vid;
		this.tit = tit;
		setDisplay();
	}

	public SimpleDialog(Context context, int vid, String tit, int style,
			int iconId) {
		super(context, style);
		this.layoutId = vid;
		this.tit = tit;
		this.iconId = iconId;
		setDisplay();
	}

	/**
	 * 设定默认显示Dialog框
	 */
	public void setDisplay() {
		// Must run before setContentView on the next line, because Android rejects window features
		// requested after content is added. The title bar stays when there is a title or an icon.
		if (tit == null && iconId == 0) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else if (iconId != 0) {
			requestWindowFeature(Window.FEATURE_LEFT_ICON);
		}
		setContentView(layoutId);
		setProperty();
		// A null title is skipped. Otherwise the text is parsed as HTML, so tags in it are
		// rendered rather than shown.
		if (tit != null) {
			setTitle(Html.fromHtml(tit));
		}
	}

	/**
	 * 设定默认窗口管理
	 */
	public void setProperty() {
		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.alpha = 1.0f;
		window.setAttributes(wl);
		// Zero means no icon. The two-argument constructors never set iconId, so they keep the
		// default icon.
		if (iconId != 0) {
			window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, iconId);
		}
	}

	/**
	 * 默认按键点击后Dialog关闭
	 * 
	 * @param v
	 *            按钮视图
	 */
	public void onClick(View v) {
		dismiss();
	}

}
