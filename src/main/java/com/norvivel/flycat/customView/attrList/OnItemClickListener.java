/*
 * Callback contract for an item click, given the adapter view, row view, position and id.
 */
package com.norvivel.flycat.customView.attrList;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
}
