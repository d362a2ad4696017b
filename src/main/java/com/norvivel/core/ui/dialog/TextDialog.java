/*
 * Builds an input dialog entirely in code: a scrolling column that holds a grey rule, a hidden
 * message line, an EditText and a row with a positive and a negative button. The constructor
 * builds the whole layout at once, so every setter can be used before show. Callers read mEditText
 * for the input and handle both buttons through one shared listener. Nothing in this class
 * dismisses the dialog, so the listener has to.
 */
package com.norvivel.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 输入框模式 Dialog
 * <p>
 */
public class TextDialog extends Dialog {

	/**
	 * Public so callers can read the entered text directly.
	 */
	public EditText mEditText;

	Button mPositiveButton;

	Button mNegativeButton;

	View mBar;

	TextView mTextView;

	/**
	 * 获取上下文信息,并进行布局初始化
	 * 
	 * @param context
	 *            上下文
	 */
	public TextDialog(Context context) {
		super(context);
		initLayout(context);
	}

	/**
	 * 为对话框的按钮的设置点击事件的监听
	 * 
	 * @param onClickListener
	 *            点击事件
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		// Both buttons share one listener, so it has to tell them apart, for example by the ids
		// set with setPositiveButtonId and setNegativeButtonId.
		mPositiveButton.setOnClickListener(onClickListener);
		mNegativeButton.setOnClickListener(onClickListener);
	}

	/**
	 * 添加对话框描述内容
	 * 
	 * @param str
	 *            内容
	 */
	public void addMessage(String str) {
		// The message line starts GONE and is shown only for non-empty text; passing empty text
		// later clears the text but leaves the line visible.
		if (!TextUtils.isEmpty(str)) {
			mTextView.setVisibility(View.VISIBLE);
		}
		mTextView.setText(str);
	}

	/**
	 * 添加对话框描述内容
	 * 
	 * @param id
	 *            字符串ID
	 */
	public void addMessage(int id) {
		// The resource is resolved first because the emptiness check needs the text, not the id.
		if (!TextUtils.isEmpty(this.getContext().getResources().getString(id))) {
			mTextView.setVisibility(View.VISIBLE);
		}
		mTextView.setText(id);
	}

	/**
	 * PositiveButton 的文字内容
	 * 
	 * @param str
	 *            文字内容
	 */
	public void setPositiveButtonText(String str) {
		mPositiveButton.setText(str);
	}

	/**
	 * 设置PositiveButton 的文字资源
	 * 
	 * @param id
	 *            文字ID
	 */
	public void setPositiveButtonText(int id) {
		mPositiveButton.setText(id);
	}

	/**
	 * 设置NegativeButton 的文字内容
	 * 
	 * @param str
	 *            文字内容
	 */
	public void setNegativeButtonText(String str) {
		mNegativeButton.setText(str);
	}

	/**
	 * 设置NegativeButton 的文字资源
	 * 
	 * @param id
	 *            文字ID
	 */
	public void setNegativeButtonText(int id) {
		mNegativeButton.setText(id);
	}

	/**
	 * 初始化布局
	 * 
	 * @param context
	 *            上下文
	 */
	private void initLayout(Context context) {
		WindowManager m = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = m.getDefaultDisplay().getWidth();

		// 设置Dialog属性
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		getWindow().setAttributes(p);
		// Must come before setContentView below, because Android rejects window features requested
		// after content is set; the icon itself is applied at the end of this method.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);// 显示左侧图标

		ScrollView mainView = new ScrollView(context);
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout btnLayout = new LinearLayout(context);
		// The button row gets the same grey as the rule above the message.
		btnLayout.setBackgroundColor(0xFFCCCCCC);
		btnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// 横线
		mBar = new View(context);
		mBar.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1));

		mBar.setBackgroundColor(0xFFCCCCCC);
		mTextView = new TextView(context);
		mEditText = new EditText(context);
		mPositiveButton = new Button(context);
		mNegativeButton = new Button(context);

		// Stays hidden until addMessage supplies non-empty text.
		mTextView.setVisibility(View.GONE);
		mTextView.setPadding(width / 80, width / 80, 0, width / 100);
		// Each button is four-ninths of screen width, so the pair fills about eight-ninths: 320
		// pixels each on a 720-pixel screen.
		mPositiveButton.setWidth(width * 4 / 9);
		mNegativeButton.setWidth(width * 4 / 9);
		// Default labels, which the text setters replace.
		mPositiveButton.setText("OK");
		mNegativeButton.setText("Cancel");

		mainLayout.addView(mBar);
		mainLayout.addView(mTextView);
		mainLayout.addView(mEditText);
		btnLayout.addView(mPositiveButton);
		btnLayout.addView(mNegativeButton);
		mainLayout.addView(btnLayout);
		// The ScrollView wraps the whole column, so a long message scrolls together with the input
		// field and the buttons.
		mainView.addView(mainLayout);
		setContentView(mainView);

		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				android.R.drawable.ic_dialog_alert);
	}

	/**
	 * PositiveButton ID
	 * 
	 * @param id
	 *            PositiveButton ID
	 */
	public void setPositiveButtonId(int id) {
		// Lets the shared click listener recognise the positive button by id.
		mPositiveButton.setId(id);
	}

	/**
	 * NegativeButton ID
	 * 
	 * @param id
	 *            NegativeButton ID
	 */
	public void setNegativeButtonId(int id) {
		// Lets the shared click listener recognise the negative button by id.
		mNegativeButton.setId(id);
	}
}
