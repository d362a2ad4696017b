/* Stand-in for AndBase's AbSlidingPlayView (com.ab.view.sliding): slides shown one at a time with a row of
 * page dots; swipe to change page, tap for the current position, startPlay() turns pages every few seconds. */
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ab.view.listener.AbOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AbSlidingPlayView extends FrameLayout {
    private static final long PLAY_DELAY = 5000;
    private final List<View> slides = new ArrayList<>();
    private final FrameLayout pages;
    private final LinearLayout dots;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advance = this::advance;
    private Bitmap dotOn, dotOff;
    private AbOnItemClickListener listener;
    private int current;
    private boolean playing;
    private float downX;

    public AbSlidingPlayView(Context context) {
        this(context, null);
    }

    public AbSlidingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new FrameLayout(context);
        dots = new LinearLayout(context);
        dots.setPadding(8, 8, 8, 8);
        super.addView(pages, new LayoutParams(-1, -1));
        super.addView(dots, new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setClickable(true);
    }

    /** Adds a slide (not a plain child). */
    @Override
    public void addView(View slide) {
        // Slides switch at once by visibility, with no slide animation, whereas AndBase's view
        // pages them through a ViewPager.
        slides.add(slide);
        pages.addView(slide, new LayoutParams(-1, -1));
        show(current);
    }

    /** Removes every slide. */
    @Override
    public void removeAllViews() {
        slides.clear();
        pages.removeAllViews();
        current = 0;
        show(0);
    }

    public void setPageLineHorizontalGravity(int gravity) {
        dots.setLayoutParams(new LayoutParams(-2, -2, Gravity.BOTTOM | gravity));
    }

    /** Dot images for the current page and the other pages. */
    public void setPageLineImage(Bitmap displayImage, Bitmap hideImage) {
        dotOn = displayImage;
        dotOff = hideImage;
        show(current);
    }

    public void setOnItemClickListener(AbOnItemClickListener l) {
        listener = l;
    }

    public void startPlay() {
        playing = true;
        handler.removeCallbacks(advance);
        handler.postDelayed(advance, PLAY_DELAY);
    }

    public void stopPlay() {
        playing = false;
        handler.removeCallbacks(advance);
    }

    private void advance() {
        if (!playing) return;
        if (slides.size() > 1) show((current + 1) % slides.size());
        handler.postDelayed(advance, PLAY_DELAY);
    }

    private void show(int page) {
        current = page;
        dots.removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < slides.size(); i++) {
            slides.get(i).setVisibility(i == page ? VISIBLE : GONE);
            ImageView dot = new ImageView(getContext());
            Bitmap b = i == page ? dotOn : dotOff;
            if (b != null) {
                dot.setImageBitmap(b);
            } else {
                GradientDrawable d = new GradientDrawable();
                d.setShape(GradientDrawable.OVAL);
                d.setColor(i == page ? 0xFFFFFFFF : 0x88FFFFFF);
                d.setSize(size, size);
                dot.setImageDrawable(d);
            }
            dot.setPadding(size / 3, 0, size / 3, 0);
            dots.addView(dot);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (dx < -slop && current < slides.size() - 1) show(current + 1);
            else if (dx > slop && current > 0) show(current - 1);
            else if (Math.abs(dx) <= slop) performClick();
        }
        return true;
    }

    /** Reports the current slide to the item click listener. */
    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null && !slides.isEmpty()) listener.onClick(current);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
