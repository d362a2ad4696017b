/*
 * Wraps a focusable PopupWindow around a ListView whose ArrayAdapter is backed by the items list.
 * addItems appends to that list and notifies the adapter, and item clicks go to whatever listener
 * the caller sets. The window is 120 dp wide and as tall as its content.
 */
package com.norvivel.flycat.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvivel.flycat.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 下拉菜单: 一个带列表的弹出窗口, 点外面或按返回关闭.
 */
public class PopMenu {
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private PopupWindow popupWindow;

	public PopMenu(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_pop, null);
		listView = (ListView) view.findViewById(R.id.pop_list);
		adapter = new ArrayAdapter<String>(context, R.layout.list_pop_item, R.id.pop_item, items);
		listView.setAdapter(adapter);
		// Converts 120 dp to pixels: at density 2.0 the width is 240 px.
		int width = (int) (120 * context.getResources().getDisplayMetrics().density);
		// The final true makes the window focusable, so it receives key events such as back.
		popupWindow = new PopupWindow(view, width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点外面才会关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	public void addItems(String[] texts) {
		// Items are only ever appended; calling twice with the same array lists every entry twice.
		items.addAll(Arrays.asList(texts));
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/** 在 parent 下方显示 */
	public void showAsDropDown(View parent) {
		// Anchored below parent with left edges aligned, offset 4 px downward.
		popupWindow.showAsDropDown(parent, 0, 4);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
