/*
 * Full-screen image viewer: a queued background task downloads the bitmap named by the img_url
 * extra and flips the ViewSwitcher to the image. Every touch on the switcher goes to both a pinch
 * detector and a tap/drag detector. Both detectors act through mScale, which only zoom writes,
 * clamping it to 1..4. Dragging moves the image only while it is enlarged and no pinch is running.
 * A failed load shows a toast and closes the screen.
 */
package com.norvivel.flycat.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.UrlUtil;
import com.norvivel.flycat.R;

/**
 * 图片放大查看：加载 img_url 指向的图片，双指或双击缩放，放大后可拖动，单击关闭。
 */
public class ImageZoomDialog extends Activity {
	private static final float MAX_SCALE = 4f;
	private ViewSwitcher mViewSwitcher;
	private ImageView mImage;
	/**
	 * Scale applied to both axes; 1 means unzoomed, and at 1 the translation is also zero.
	 */
	private float mScale = 1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_zoom_dialog);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.imagezoomdialog_view_switcher);
		mImage = (ImageView) findViewById(R.id.imagezoomdialog_image);
		final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Pinch factors multiply onto the current scale: at mScale 2, a step
						// factor of 1.1 asks for 2.2, and zoom clamps the result.
						zoom(mScale * detector.getScaleFactor());
						return true;
					}
				});
		final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				finish();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles: any enlarged scale goes back to 1 and recenters, otherwise the scale
				// jumps to 2.
				zoom(mScale > 1f ? 1f : 2f);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx and dy are the previous position minus the current one, so they are
				// subtracted to make the image follow the finger. Dragging is skipped during a
				// pinch so two fingers do not scale and pan at once.
				if (mScale > 1f && !scaleDetector.isInProgress()) {
					mImage.setTranslationX(mImage.getTranslationX() - dx);
					mImage.setTranslationY(mImage.getTranslationY() - dy);
				}
				return true;
			}
		});
		mViewSwitcher.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scaleDetector.onTouchEvent(event);
				gestureDetector.onTouchEvent(event);
				// Returning true keeps this listener receiving the rest of each gesture after
				// ACTION_DOWN.
				return true;
			}
		});

		final String imgUrl = getIntent().getStringExtra("img_url");
		AbTaskItem item = new AbTaskItem();
		item.listener = new AbTaskListener() {
			private Bitmap bitmap;

			@Override
			public void get() {
				// Runs off the main thread; any exception leaves bitmap null, which update treats
				// as a failed load.
				try {
					bitmap = UrlUtil.getBitmapFromUrl(imgUrl);
				} catch (Exception e) {
					Logger.e("ImageZoomDialog load " + imgUrl, e);
				}
			}

			@Override
			public void update() {
				if (bitmap == null) {
					Toast.makeText(ImageZoomDialog.this, "图片加载失败", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					mImage.setImageBitmap(bitmap);
					// Child 1 holds the image; until this call the switcher shows child 0.
					mViewSwitcher.setDisplayedChild(1);
				}
			}
		};
		AbTaskQueue.getInstance().execute(item);
	}

	/** 缩放到 scale（1..4 倍），回到原大小时归位 */
	private void zoom(float scale) {
		// Clamped to [1, MAX_SCALE]: a request of 0.5 becomes 1 and a request of 6 becomes 4.
		mScale = Math.max(1f, Math.min(MAX_SCALE, scale));
		mImage.setScaleX(mScale);
		mImage.setScaleY(mScale);
		if (mScale == 1f) {
			mImage.setTranslationX(0);
			mImage.setTranslationY(0);
		}
	}
}
