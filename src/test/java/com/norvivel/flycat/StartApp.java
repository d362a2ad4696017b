/*
 * Launches the app's tab host, waits for its first content, prints the visible text and saves a
 * rendered 480 by 800 screenshot.
 */
package com.norvivel.flycat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norvivel.flycat.ui.UiTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way Android does (README: Start): the server stand-in is up (FlycatTestRunner), the launcher
 * activity UiTabHost is launched, its first loads finish, then the text on screen is printed and a screenshot is
 * saved to target/start-screen.png. An example, not a test: the default test run leaves it out.
 */
@RunWith(FlycatTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		UiTabHost host = Robolectric.buildActivity(UiTabHost.class).setup().get();
		final View screen = host.getWindow().getDecorView();
		// Text containing 热 means the home screen's first loads have reached the screen.
		TestSupport.waitFor(() -> TestSupport.textOf(screen).contains("热"));
		System.out.println("---- on screen ----\n" + TestSupport.textOf(screen));
		// An exact measure and layout give the decor view a size of 480 by 800 to draw into.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so target must already exist there; PNG
		// ignores the quality value of 100.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start-screen.png");
	}
}
