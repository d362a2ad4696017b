/*
 * Builds a two-column picker: the left ListView lists parent groups and the right ListView lists
 * the entries of the chosen group. The map constructor sorts the groups by key through a TreeMap
 * and fills parent and allChildren in the same index order, both starting with a catch-all row, so
 * a left position also indexes allChildren. A left click refills childrenItem, optionally heading
 * it with a "全部"-prefixed row, and refreshes the right adapter. A right click stores the entry in
 * showString and hands it to the OnSelectListener. updateShowText and setSelect move the selection
 * from code, and setDefaultSelect scrolls both lists to the remembered positions.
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

public class ViewCategory extends LinearLayout implements ViewBaseAction {
    private static final String CHARALL = "全部";
    private ListView regionListView;
    private ListView plateListView;
    private TextAdapter earaListViewAdapter;
    private TextAdapter plateListViewAdapter;
    /**
     * Rows of the right list; it is passed to plateListViewAdapter once and afterwards only
     * cleared and refilled in place.
     */
    private LinkedList<String> childrenItem;
    /**
     * Sorted by key, so the groups appear in the natural string order of their names.
     */
    private TreeMap<String, List<String>> fullData = new TreeMap<String, List<String>>();
    /**
     * Indexes of the chosen parent and child rows; setDefaultSelect scrolls to them, and after
     * construction only updateShowText changes them.
     */
    private int tEaraPosition = 0, tBlockPosition = 0;
    private OnSelectListener mOnSelectListener;
    /**
     * Index-aligned with allChildren: position i here names the group whose entries are
     * allChildren.get(i). Both stay empty with the one- and two-argument constructors, so both
     * lists show nothing.
     */
    private List<String> parent = Lists.newArrayList();
    private List<List<String>> allChildren = Lists.newArrayList();
    /**
     * Starts as the catch-all label and later holds the last right-list entry clicked.
     */
    private String showString = "全部分类";

    public ViewCategory(Context context) {
        super(context);
        // Must exist before init, which fills it and hands it to the right adapter.
        childrenItem = new LinkedList<String>();
        init(context);
    }

    public ViewCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        childrenItem = new LinkedList<String>();
        init(context);
    }

    public ViewCategory(Context context, Map<String, List<String>> citys) {
        super(context);
        childrenItem = new LinkedList<String>();
        if (citys != null) {
            fullData.putAll(citys);
            // With citys {"B":[b1], "A":[a1,a2]}, parent becomes [showString, "A", "B"] and
            // allChildren [[showString], [a1,a2], [b1]].
            parent.add(showString);
            parent.addAll(new ArrayList<String>(fullData.keySet()));
            allChildren.add(Lists.newArrayList(showString));
            allChildren.addAll(new ArrayList<List<String>>(fullData.values()));
        }
        // Data must be loaded first, because init reads allChildren to build the initial right
        // list.
        init(context);
    }

    /**
     * 根据parent item的值更新被选中的index，positon
     */
    public void updateShowText(String titleA, String titleB) {
        // Unlike a left click, this refill adds no "全部" header row; if titleA matches no parent
        // entry, childrenItem keeps its current rows and the child search runs over them.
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
                // Entries are compared with "不限" removed, against the trimmed titleB, so an entry
                // "不限X" matches titleB "X ".
                String b = childrenItem.get(j).replace("不限", "");
                if (b.equals(titleB.trim())) {
                    plateListViewAdapter.setSelectedPosition(j);
                    tBlockPosition = j;
                    break;
                }
            }
            // Scrolls both lists to the positions found; a miss keeps the earlier position.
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
                // With the map constructor both lists have the same size, so this guard always
                // passes there.
                if (position < allChildren.size()) {
                    childrenItem.clear();
                    // Example: clicking group "X" whose entries are [a, b] gives [全部X, a, b];
                    // clicking the first row, whose own list already holds showString, adds
                    // nothing.
                    if(isAddCharAll(tv.getText()+"",position)){
                        childrenItem.add(CHARALL+tv.getText());// 顶部加入"全部XXX"
                    }
                    childrenItem.addAll(allChildren.get(position));
                    plateListViewAdapter.notifyDataSetChanged();
                }
            }
        });

        // At construction tEaraPosition is 0; with loaded data, isAddCharAll(showString, 0) finds
        // showString in allChildren.get(0) and returns false, so the right list starts as just
        // [showString]. Without data allChildren is empty and this block is skipped.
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
                // position indexes childrenItem, header row included, so picking the header
                // reports its "全部"-prefixed text.
                showString = childrenItem.get(position);
                if (mOnSelectListener != null) {
                    mOnSelectListener.getValue(showString);
                }
            }
        });
    }

    public void setDefaultSelect() {
        regionListView.setSelection(tEaraPosition);
        plateListView.setSelection(tBlockPosition);
    }

    public void setSelect(String x) {
        // x must be a parent entry: otherwise indexOf gives -1 and the allChildren lookup with -1
        // throws. Unlike updateShowText, this adds the header row, highlights the first child row
        // and leaves tEaraPosition and tBlockPosition unchanged.
        int currentPosition = parent.indexOf(x);
        earaListViewAdapter.setSelectedPosition(currentPosition);

        childrenItem.clear();
        if(isAddCharAll(x,currentPosition)){
            childrenItem.add(CHARALL+x);// 顶部加入"全部XXX"
        }
        childrenItem.addAll(allChildren.get(currentPosition));
        plateListViewAdapter.setSelectedPosition(0);
    }

    private Boolean isAddCharAll(String x,int currentPosition){
        // 只有子项中还没有"全部XXX"时才需要加入
        if(!StrUtil.contains(x, CHARALL)){
            // Adds the prefix only when x does not already contain it, so "全部分类" is checked as is.
            x = CHARALL +x;
        }
        // True only when indexOfAny reports -1 for the header text; the check runs on one
        // comma-joined string of the group's entries.
        return StrUtil.indexOfAny(StrUtil.join(allChildren.get(currentPosition), ","), new String[]{x})==-1;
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
     * One listener is kept; a later call replaces it, and null stops notifications.
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    /**
     * Receives the entry text on each right-list click.
     */
    public interface OnSelectListener {
        public void getValue(String showText);
    }
}
