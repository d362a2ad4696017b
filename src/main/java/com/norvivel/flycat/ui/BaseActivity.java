/*
 * Base screen that stores the Application, cast to the app's own type, in abApplication after the
 * parent's onCreate. It also holds a shared fill-parent layout parameter and can show the progress
 * dialog once with custom text.
 */
package com.norvivel.flycat.ui;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.ab.activity.AbActivity;
import com.norvivel.flycat.Application;

/**
 * 应用内界面的基类: 提供应用自己的 Application 与常用的布局参数.
 */
public class BaseActivity extends AbActivity {

	/** 应用对象, 隐藏父类的同名字段 (类型为本应用的 Application) */
	public Application abApplication;

	/** 宽高都填满父容器 */
	protected LinearLayout.LayoutParams layoutParamsFF = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the running application is not this Application
		// class. Subclasses must call super.onCreate before they read abApplication.
		abApplication = (Application) getApplication();
	}

	/** 显示带指定提示文字的进度框, 之后的 showProgressDialog() 仍用原来的文字 */
	public void showProgressDialog(String message) {
		String old = mProgressMessage;
		mProgressMessage = message;
		showProgressDialog();
		mProgressMessage = old;
	}
}
