package com.norvivel.flycat.customView.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * wheel 适配器
 */
public interface WheelViewAdapter {
        /**
	 * 获取元素View
	 * @param index 索引
	 * @param convertView 可复用的旧View
	 * @param parent 父组件
	 * @return wheel 元素, 或 null
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 *返回元素数量
	 * @return 元素数量
	 */
	int getItemsCount();

	/**
	 *获取空元素View
	 * @param empty 可复用的旧View
	 * @param parent 父组件
	 * @return 空元素View或 null
	 */
	View getEmptyItem(View empty, ViewGroup parent);

	/**
	 * 注册数据观察者
	 * @param observer 观察者
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 注销数据观察者
	 * @param observer 观察者
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
