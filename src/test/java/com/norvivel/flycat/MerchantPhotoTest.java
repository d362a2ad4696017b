/*
 * Robolectric test of the merchant photo flow. It reaches the detail screen through
 * MerchantDetailTest.detail(), then builds each next screen from the intent the previous one
 * started: photo grid, pager viewer, zoom dialog. swipeLeft supplies the drag that turns the
 * pager.
 */
package com.norvivel.flycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.norvivel.flycat.customView.touchgallery.GalleryWidget.GalleryViewPager;
import com.norvivel.flycat.service.UIHelper;
import com.norvivel.flycat.ui.ImageZoomDialog;
import com.norvivel.flycat.ui.MerchantDetailActivity;
import com.norvivel.flycat.ui.UiMerchantPhoto;
import com.norvivel.flycat.ui.UiPhotoViewer;
import com.norvivel.stubserver.FlycatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

@RunWith(FlycatTestRunner.class)
public class MerchantPhotoTest {

	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		// The drag goes from x 300 to 20 in 40 px steps, with times rising up to t+300. Rising
		// times give the gesture a velocity, so the pager treats it as a left fling.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		for (int x = 260; x >= 20; x -= 40)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, 100, 0));
	}

	/** The header image opens the merchant's photo grid; a cell opens the viewer at that photo, "n/total" following the page; the zoom dialog shows an image. */
	@Test
	public void photosOpenViewerAndZoom() throws Exception {
		// The test has no @Before, so it resets the server itself.
		FlycatServer.get().reset();
		MerchantDetailActivity d = MerchantDetailTest.detail();
		d.findViewById(R.id.merchant_detail_icon).performClick();
		UiMerchantPhoto photos = Robolectric.buildActivity(UiMerchantPhoto.class, shadowOf(d).getNextStartedActivity()).setup().get();
		GridView grid = photos.findViewById(R.id.gd);
		// Waits for all 3 cells and for the last cell's image, so every image has been loaded.
		TestSupport.waitFor(() -> grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(2).findViewById(R.id.gridview_img)).getDrawable() != null);

		// Cell 1 is the second photo, so the viewer opens at index 1, shown as 2/3.
		grid.getChildAt(1).findViewById(R.id.gridview_img).performClick();
		Intent intent = shadowOf(photos).getNextStartedActivity();
		List<String> urls = intent.getStringArrayListExtra("imgUrls");
		assertTrue(urls.get(1), urls.get(1).endsWith("/img/m1102_2.png"));
		UiPhotoViewer viewer = Robolectric.buildActivity(UiPhotoViewer.class, intent).setup().get();
		GalleryViewPager pager = viewer.findViewById(R.id.viewer);
		View decor = viewer.getWindow().getDecorView();
		assertTrue(TestSupport.textOf(decor).startsWith("图片详情 2/3\n"));
		swipeLeft(pager);
		// One swipe moves from index 1 to 2, and the title follows as 3/3.
		assertEquals(2, pager.getCurrentItem());
		assertTrue(TestSupport.textOf(decor).startsWith("图片详情 3/3\n"));

		UIHelper.showImageZoomDialog(viewer, urls.get(2));
		// The helper only starts the dialog activity, which is built here from that intent.
		ImageZoomDialog zoom = Robolectric.buildActivity(ImageZoomDialog.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
		ViewSwitcher switcher = zoom.findViewById(R.id.imagezoomdialog_view_switcher);
		// Waits for the switcher to show its second child, after the image has loaded.
		TestSupport.waitFor(() -> switcher.getDisplayedChild() == 1);
		assertEquals(64, ((ImageView) zoom.findViewById(R.id.imagezoomdialog_image)).getDrawable().getIntrinsicWidth());
	}
}
