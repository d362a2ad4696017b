/*
 * Robolectric shadows under which TabHost and TabActivity run their real framework code. The empty
 * shadows leave every method real. TabChildren takes over LocalActivityManager: each tab's child
 * activity is built by Robolectric with the tab host as parent, cached under its tab id and
 * reported as current. Tests can then read views and started intents of the activity shown in the
 * current tab.
 */
package com.norvivel.flycat;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replace Robolectric's fake TabHost / TabActivity shadows so the real framework code runs. */
public class RealTabShadows {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends org.robolectric.shadows.ShadowActivityGroup {
		/**
		 * The real TabActivity, whose own LocalActivityManager is asked for the current activity.
		 */
		@RealObject TabActivity realTab;

		@Implementation
		protected Activity getCurrentActivity() {
			return realTab.getLocalActivityManager().getCurrentActivity();
		}
	}

	/** Child activities of a TabActivity, built by Robolectric with the host as parent. */
	@Implements(LocalActivityManager.class)
	public static class TabChildren {
		@RealObject LocalActivityManager real;
		/**
		 * Children built so far by tab id; a second start of the same id reuses the instance, as
		 * switching back to a tab does.
		 */
		private final Map<String, Activity> started = new HashMap<String, Activity>();
		private Activity current;
		private String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			// A cached child is returned as is, so its state survives tab switches and it is not
			// created twice.
			Activity a = started.get(id);
			if (a == null) {
				// The manager's parent field holds the host activity, and it is set as the child's
				// parent so parent-based calls reach the host.
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				Class<? extends Activity> cls = classOf(intent);
				ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
				Shadows.shadowOf(c.get()).setParent(parent);
				// not visible(): the TabHost puts the decor view into its tabcontent
				a = c.create().start().postCreate(null).resume().get();
				started.put(id, a);
			}
			current = a;
			currentId = id;
			// The TabHost takes this window's decor view as the tab's content.
			return a.getWindow();
		}

		@SuppressWarnings("unchecked")
		private static Class<? extends Activity> classOf(Intent intent) {
			try {
				// The child class is resolved from the intent's component name, so the intent must
				// name an explicit activity class.
				return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Null until the first startActivity call.
			return current;
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.get(id);
		}
	}
}
