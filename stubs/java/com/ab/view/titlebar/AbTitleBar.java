/* Stand-in for AndBase's AbTitleBar (com.ab.view.titlebar): a bar with a back logo, a separator line,
 * the title text and a row of right-hand views. */
package com.ab.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbTitleBar extends LinearLayout {
    private final ImageView logo, logoLine;
    private final TextView title;
    private final LinearLayout right;

    public AbTitleBar(final Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        logo = new ImageView(context);
        logo.setVisibility(GONE);
        logo.setOnClickListener(v -> {
            if (context instanceof Activity) ((Activity) context).finish();
        });
        logoLine = new ImageView(context);
        logoLine.setVisibility(GONE);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setSingleLine();
        title.setGravity(Gravity.CENTER_VERTICAL);
        right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        addView(logo, new LayoutParams(-2, -1));
        addView(logoLine, new LayoutParams(-2, -1));
        addView(title, new LayoutParams(0, -2, 1));
        addView(right, new LayoutParams(-2, -1));
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setTitleText(int resId) {
        title.setText(resId);
    }

    /** Size in sp. */
    public void setTitleTextSize(int size) {
        title.setTextSize(size);
    }

    /** Margins of the title text, in px. */
    public void setTitleTextMargin(int left, int top, int rightMargin, int bottom) {
        ((LayoutParams) title.getLayoutParams()).setMargins(left, top, rightMargin, bottom);
        title.requestLayout();
    }

    /** Gravity of the title text in its space, and of the right-hand views. */
    public void setTitleBarGravity(int titleGravity, int rightGravity) {
        title.setGravity(titleGravity | Gravity.CENTER_VERTICAL);
        right.setGravity(rightGravity);
    }

    /** The logo acts as Back: a click finishes the activity. */
    public void setLogo(int resId) {
        logo.setImageResource(resId);
        logo.setVisibility(VISIBLE);
    }

    public void setLogoLine(int resId) {
        logoLine.setImageResource(resId);
        logoLine.setVisibility(VISIBLE);
    }

    public void setTitleBarBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void addRightView(View v) {
        right.addView(v);
    }
}
