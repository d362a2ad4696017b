/*
 * A filter bar of toggle buttons, each paired by index with a panel view. Clicking a button shows
 * its panel in a full-size popup below the bar. Clicking the same button again, or the container
 * around the panel, dismisses the popup. The popup and its FrameLayout container are built on the
 * first expand and then reused. selected records which panel is in the container. Swapping panels
 * and dismissing both go through hidePanel, so the panel is detached and hidden and its button is
 * unchecked.
 */
package com.norvivel.flycat.customView.expandTabView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.norvivel.flycat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选栏: 一排按钮, 点一个就在栏下方展开对应的面板, 再点或点面板外的阴影处收起;
 * 点另一个按钮则换成它的面板.
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {
	private ArrayList<ToggleButton> buttons = new ArrayList<ToggleButton>();
	private ArrayList<View> mViews = new ArrayList<View>();
	private FrameLayout container;
	private PopupWindow popup;
	/** 展开着的面板序号, -1 表示没有 */
	private int selected = -1;

	public ExpandTabView(Context context) {
		super(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** texts 为各按钮的文字, views 为对应的面板 */
	public void setValue(List<String> texts, ArrayList<View> views) {
		removeAllViews();
		buttons.clear();
		mViews = views;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < views.size(); i++) {
			ToggleButton btn = (ToggleButton) inflater.inflate(R.layout.expand_bar_button, this, false);
			addView(btn);
			buttons.add(btn);
			// setTitle relies on the button having just been added to buttons. texts must have at
			// least as many entries as views.
			setTitle(texts.get(i), i);
			btn.setTag(i);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					if (position == selected) {
						onPressBack();
					} else {
						expand(position);
					}
				}
			});
		}
	}

	public void setTitle(String title, int position) {
		if (position < buttons.size()) {
			ToggleButton btn = buttons.get(position);
			btn.setTextOn(title);
			btn.setTextOff(title);
			btn.setText(title);
		}
	}

	public String getTitle(int position) {
		// A position past the last button, or a button with no text, gives an empty string.
		if (position < buttons.size() && buttons.get(position).getText() != null) {
			return buttons.get(position).getText().toString();
		}
		return "";
	}

	/** 有展开的面板则收起并返回 true */
	public boolean onPressBack() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			return true;
		}
		return false;
	}

	private void expand(int position) {
		if (popup == null) {
			container = new FrameLayout(getContext());
			container.setBackgroundColor(0x88000000);
			container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onPressBack();
				}
			});
			popup = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setOnDismissListener(this);
		}
		// The previous panel must leave the container before the new one is added, or both would
		// stack in the FrameLayout.
		hidePanel();
		selected = position;
		View view = mViews.get(position);
		// A view can have only one parent, so the panel is detached from wherever it was placed
		// before.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).show();
		}
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setChecked(i == position);
		}
		// Swapping panels while the popup is open keeps it showing and only changes its content.
		if (!popup.isShowing()) {
			popup.showAsDropDown(this);
		}
	}

	/** 取下当前的面板 */
	private void hidePanel() {
		if (selected >= 0) {
			View view = mViews.get(selected);
			if (view instanceof ViewBaseAction) {
				((ViewBaseAction) view).hide();
			}
			container.removeView(view);
			buttons.get(selected).setChecked(false);
			selected = -1;
		}
	}

	@Override
	public void onDismiss() {
		hidePanel();
	}
}
