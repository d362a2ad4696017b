/* Stand-in for AndBase's AbViewUtil (com.ab.util): measures a view that is not laid out yet. */
package com.ab.util;

import android.view.View;
import android.view.ViewGroup;

public class AbViewUtil {
    /** Measures with the view's own width rule and an unbounded height (unless a fixed height is set). */
    public static void measureView(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (p == null) p = new ViewGroup.LayoutParams(-1, -2);
        int w = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int h = p.height > 0 ? View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
    }
}
