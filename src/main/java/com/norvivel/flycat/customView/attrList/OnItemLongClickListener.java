/*
 * Long-click callback taking the adapter view, row view, position and id, and returning a boolean.
 */
package com.norvivel.flycat.customView.attrList;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemLongClickListener {
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id);
}
