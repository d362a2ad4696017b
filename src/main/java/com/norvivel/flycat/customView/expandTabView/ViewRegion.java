/*
 * Builds a two-column region picker: the left ListView lists parent areas and the right ListView
 * lists the entries of the chosen area. The map constructor sorts areas by key in a TreeMap and
 * fills parent and allChildren in matching order, each led by a catch-all row, so a left position
 * also indexes allChildren. A left click refills childrenItem, optionally with a "全部"-prefixed
 * header, and refreshes the right adapter. A right click saves the entry in showString and passes
 * it to the OnSelectListener. updateShowText moves the selection from code and setDefaultSelect
 * scrolls both lists to the saved positions.
 */
package com.norvivel.flycat.customView.expandTabView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivel.core.util.Lists;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ViewRegion extends LinearLayout implements ViewBaseAction {
    private static final String CHARALL = "全部";
    private ListView regionListView;
    private ListView plateListView;
    private TextAdapter earaListViewAdapter;
    private TextAdapter plateListViewAdapter;
    /**
     * Right-list rows, given to plateListViewAdapter once and then only cleared and refilled in
     * place.
     */
    private LinkedList<String> childrenItem;
    private TreeMap<String, List<String>> fullData = new TreeMap<String, List<String>>();
    /**
     * Saved parent and child positions used by setDefaultSelect; after construction only
     * updateShowText changes them.
     */
    private int tEaraPosition = 0, tBlockPosition = 0;
    private OnSelectListener mOnSelectListener;
    /**
     * Position i here is the area whose entries are allChildren.get(i); both lists stay empty
     * unless the map constructor receives a non-null map.
     */
    private List<String> parent = Lists.newArrayList();
    private List<List<String>> allChildren = Lists.newArrayList();
    /**
     * Catch-all label at first, then the last right-list entry clicked.
     */
    private String showString = "全部商区";

    public ViewRegion(Context context) {
        super(context);
        childrenItem = new LinkedList<String>();
        init(context);
    }

    public ViewRegion(Context context, AttributeSet attrs) {
        super(context, attrs);
        childrenItem = new LinkedList<String>();
        init(context);
    }

    public ViewRegion(Context context, Map<String, List<String>> citys) {
        super(context);
        childrenItem = new LinkedList<String>();
        if (citys != null) {
            fullData.putAll(citys);
            // With citys {"B":[b1], "A":[a1]}, parent becomes [showString, "A", "B"] and
            // allChildren [[showString], [a1], [b1]].
            parent.add(showString);
            parent.addAll(new ArrayList<String>(fullData.keySet()));
            allChildren.add(Lists.newArrayList(showString));
            allChildren.addAll(new ArrayList<List<String>>(fullData.values()));
        }
        // init reads allChildren, so the data has to be in place before this call.
        init(context);
    }

    /**
     * 根据parent item的值更新被选中的index，positon
     */
    public void updateShowText(String titleA, String titleB) {
        // This refill adds no header row; an unmatched titleA leaves childrenItem as it was, and
        // titleB is then searched there.
        if (titleA != null && titleB != null) {
            for (int i = 0; i < parent.size(); i++) {
                if (parent.get(i).equals(titleA)) {
                    earaListViewAdapter.setSelectedPosition(i); // listview被选中的item
                    childrenItem.clear();
                    if (i < allChildren.size()) {
                        childrenItem.addAll(allChildren.get(i));// listview2的item加进来
                    }
                    plateListViewAdapter.notifyDataSetChanged();
                    tEaraPosition = i;
                    break;
                }
            }
            for (int j = 0; j < childrenItem.size(); j++) {
                // "不限" is stripped before comparing with the trimmed titleB, so "不限X" matches "X".
                String b = childrenItem.get(j).replace("不限", "");
                if (b.equals(titleB.trim())) {
                    plateListViewAdapter.setSelectedPosition(j);
                    tBlockPosition = j;
                    break;
                }
            }
            setDefaultSelect();
        }
    }

    private void init(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.expand_popup_region, this, true);

        regionListView = (ListView) findViewById(R.id.listView);
        plateListView = (ListView) findViewById(R.id.listView2);

        earaListViewAdapter = new TextAdapter(context, parent,
                R.drawable.expand_popup_item_selected, R.drawable.expand_city_item_selector);
        earaListViewAdapter.setTextSize(16);
        earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
        regionListView.setAdapter(earaListViewAdapter);

        earaListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                TextView tv = ((TextView) v);
                // Always true with the map constructor, since parent and allChildren have equal
                // sizes.
                if (position < allChildren.size()) {
                    childrenItem.clear();
                    // Example: area "X" with entries [a, b] becomes [全部X, a, b]; the first row
                    // already lists showString, so it gets no header.
                    if(isAddCharAll(tv.getText()+"",position)){
                        childrenItem.add(CHARALL+tv.getText());// 顶部加入"全部XXX"
                    }
                    childrenItem.addAll(allChildren.get(position));
                    plateListViewAdapter.notifyDataSetChanged();
                }
            }
        });

        // At construction tEaraPosition is 0; with data, showString is found in
        // allChildren.get(0), so the right list starts as [showString]. Without data this is
        // skipped and the list stays empty.
        if (tEaraPosition < allChildren.size()) {
            if(isAddCharAll(showString,tEaraPosition)){
                childrenItem.add(showString); // 顶部加入"全部XXX"
            }
            childrenItem.addAll(allChildren.get(tEaraPosition));
        }

        plateListViewAdapter = new TextAdapter(context, childrenItem,
                R.drawable.expand_popup_item_right, R.drawable.expand_region_item_selector);
        plateListViewAdapter.setTextSize(14);
        plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
        plateListView.setAdapter(plateListViewAdapter);
        plateListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Header rows are part of childrenItem, so choosing one reports the "全部"-prefixed
                // text.
                showString = childrenItem.get(position);
                if (mOnSelectListener != null) {
                    mOnSelectListener.getValue(showString);
                }
            }
        });
    }

    private Boolean isAddCharAll(String x,int currentPosition){
        // 只有子项中还没有"全部XXX"时才需要加入
        if(!StrUtil.contains(x, CHARALL)){
            // x keeps its text if it already contains the prefix, as showString does.
            x = CHARALL +x;
        }
        // Returns true only when indexOfAny gives -1 for the header text in the comma-joined
        // entries of that area.
        return StrUtil.indexOfAny(StrUtil.join(allChildren.get(currentPosition), ","), new String[]{x})==-1;
    }

    public void setDefaultSelect() {
        regionListView.setSelection(tEaraPosition);
        plateListView.setSelection(tBlockPosition);
    }

    public String getShowText() {
        return showString;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    /**
     * Holds a single listener; null disables the callback.
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        public void getValue(String showText);
    }
}
