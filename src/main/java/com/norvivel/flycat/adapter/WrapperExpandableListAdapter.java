/*
 * Wraps another BaseExpandableListAdapter and forwards every data, id, view and type query to it
 * unchanged. The list holds a distinct adapter object while all content comes from the wrapped
 * one.
 */
package com.norvivel.flycat.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * 包装一个 BaseExpandableListAdapter 交给 FloatingGroupExpandableListView.
 * 数据观察者直接注册到被包装的适配器上, 所以被包装者的 notifyDataSetChanged() 会刷新列表.
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Supplies all content and receives all observer registrations.
	 */
	private BaseExpandableListAdapter mWrapped;

	public WrapperExpandableListAdapter(BaseExpandableListAdapter wrapped) {
		mWrapped = wrapped;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers go to the wrapped adapter, so calling notifyDataSetChanged on the wrapper
		// itself reaches no one. Notify through the wrapped adapter instead.
		mWrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mWrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getGroupCount() {
		return mWrapped.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mWrapped.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mWrapped.getGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mWrapped.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mWrapped.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mWrapped.getChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		// Forwarded so that id stability matches the ids returned above.
		return mWrapped.hasStableIds();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// FloatingGroupExpandableListView also calls this with a null convertView to build its
		// floating header, so the wrapped adapter must handle a null convertView.
		return mWrapped.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return mWrapped.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return mWrapped.isChildSelectable(groupPosition, childPosition);
	}

	@Override
	public int getGroupTypeCount() {
		// Type counts and types are forwarded together, so recycled views are only passed back to
		// the wrapped adapter for rows of the matching type.
		return mWrapped.getGroupTypeCount();
	}

	@Override
	public int getGroupType(int groupPosition) {
		return mWrapped.getGroupType(groupPosition);
	}

	@Override
	public int getChildTypeCount() {
		return mWrapped.getChildTypeCount();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return mWrapped.getChildType(groupPosition, childPosition);
	}
}
