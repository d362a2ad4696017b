/*
 * Polling and view-reading helpers for the tests: waitFor drains the main looper until a condition
 * holds, and textOf flattens a view tree into the text it shows.
 */
package com.norvivel.flycat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Waits for the app's background work (AbTaskQueue, threads, the stand-in server) and reads what a screen shows. */
public final class TestSupport {

	public interface Condition {
		boolean met() throws Exception;
	}

	/** Runs the main looper until the condition holds; fails after thirty seconds. */
	public static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling first runs results posted from background threads, so the condition sees
			// them.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.met()) {
				return;
			}
			// The deadline is checked after the condition, so a condition met on the last pass
			// still succeeds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The text of every shown TextView under the view, one per line. */
	public static String textOf(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not VISIBLE hides its whole subtree, so none of its children are read.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews too; views with empty text add no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
