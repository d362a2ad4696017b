/*
 * Provides a base dialog that measures the screen in its constructor. In onCreate it builds a
 * vertical layout of a one-pixel grey rule, an optional message line and a content container.
 * Subclasses fill the container through addView and setPadding, and size their own views from
 * mWidth and mHeight. A message must be set before onCreate runs or the message line stays hidden.
 */
package com.norvivel.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog基类
 * <p>
 */
public abstract class BaseDialog extends Dialog {

	/**
	 * Screen width in pixels, read once in the constructor; onCreate and subclasses derive padding
	 * and view widths from it.
	 */
	protected int mWidth;

	protected int mHeight;

	private LinearLayout mMainLayout;

	/**
	 * Container that receives subclass views through addView; it sits below the message line.
	 */
	private LinearLayout mSubLayout;

	private View mBar;

	protected TextView mTextView;

	/**
	 * 基类 获取上下信息,并进行布局初始化
	 * 
	 * @param context
	 *            上下信息
	 */
	public BaseDialog(Context context) {
		super(context);

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mWidth = windowManager.getDefaultDisplay().getWidth();
		mHeight = windowManager.getDefaultDisplay().getHeight();

		// The views are created here rather than in onCreate, so addMessage, addView and
		// setPadding can be called on them before the dialog is first shown.
		mSubLayout = new LinearLayout(context);
		mMainLayout = new LinearLayout(context);
		mBar = new View(context);
		mTextView = new TextView(context);
	}

	/**
	 * 初始化Dialog
	 * 
	 * @param savedInstanceState
	 *            已保存的实例状态
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置Dialog属性
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		getWindow().setAttributes(p);

		// Requested before setContentView below, because Android rejects window features once
		// content is added; the icon this enables is set at the end of this method.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);// 显示左侧图标

		// 对话框布局
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		// 横线
		mBar.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1));
		// 主内容布局 自适应内容
		mSubLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mBar.setBackgroundColor(0xFFCCCCCC);
		// Padding scales with screen width: on a 720-pixel-wide screen this gives 9 left, 9 top
		// and 7 right.
		mTextView.setPadding(mWidth / 80, mWidth / 80, mWidth / 100, 0);
		mTextView.setTextSize(16);
		// The message line is hidden only here, and addMessage never makes it visible again, so a
		// message set after onCreate stays hidden.
		if (TextUtils.isEmpty(mTextView.getText())) {
			mTextView.setVisibility(View.GONE);
		}

		// The order of addition fixes the vertical order: rule, then message, then subclass
		// content.
		mMainLayout.addView(mBar);
		mMainLayout.addView(mTextView);
		mMainLayout.addView(mSubLayout);
		setContentView(mMainLayout);

		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				android.R.drawable.ic_dialog_alert);
	}

	/**
	 * 设置对话框四边距
	 * 
	 * @param left
	 *            左边距
	 * @param top
	 *            上边距
	 * @param right
	 *            右边距
	 * @param bottom
	 *            下边距
	 */
	protected void setPadding(int left, int top, int right, int bottom) {
		mSubLayout.setPadding(left, top, right, bottom);
	}

	/**
	 * 为对话框添加视图
	 * 
	 * @param view
	 *            视图
	 */
	protected void addView(View view) {
		mSubLayout.addView(view);
	}

	/**
	 * 所有子类都可以重写,并通过父类设置
	 * 
	 * @param onClickListener
	 *            点击事件
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {

	}

	/**
	 * 添加描述消息
	 * 
	 * @param str
	 *            描述消息
	 */
	public void addMessage(String str) {
		mTextView.setText(str);
	}

	/**
	 * 添加描述消息
	 * 
	 * @param id
	 *            字符串ID
	 */
	public void addMessage(int id) {
		mTextView.setText(id);
	}

	/**
	 * 设置对话框图标
	 * 
	 * @param id
	 *            图片ID
	 */
	public void setDialogIcon(int id) {
		// If this is called before onCreate, onCreate replaces the icon with the default alert
		// icon, which it sets last.
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, id);
	}
}
