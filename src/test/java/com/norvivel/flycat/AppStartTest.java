/*
 * Starts the launcher tab host under Robolectric and checks that the home tab fills its banner
 * slides and hot list from the stub server.
 */
package com.norvivel.flycat;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.ab.view.sliding.AbSlidingPlayView;
import com.norvivel.flycat.ui.UiIndex;
import com.norvivel.flycat.ui.UiTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(FlycatTestRunner.class)
public class AppStartTest {

	/** The launcher activity starts on 首页, which fills its banners and hot rows from the server. */
	@Test
	public void homeTabShowsBannersAndHotItems() throws Exception {
		UiTabHost host = Robolectric.buildActivity(UiTabHost.class).setup().get();
		// The current local activity is the home page, since the host starts on 首页.
		final UiIndex index = (UiIndex) host.getLocalActivityManager().getCurrentActivity();
		final ViewGroup hot = (ViewGroup) index.findViewById(R.id.hotListView);
		final AbSlidingPlayView slides = (AbSlidingPlayView) index.findViewById(R.id.mAbSlidingPlayView);
		// Loading is asynchronous, so the test waits for hot rows before reading the window's
		// text.
		TestSupport.waitFor(() -> hot.getChildCount() > 0);
		String text = TestSupport.textOf(index.getWindow().getDecorView());
		assertTrue(text, text.contains("花溪王记牛肉粉"));
		assertTrue(slides.getChildCount() > 0);
	}
}
