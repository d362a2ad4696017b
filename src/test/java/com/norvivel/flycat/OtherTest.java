/*
 * Drives the home tab's other-services button end to end. A logged-in user with a saved city opens
 * the tab host, and the current tab activity's button starts UiOther. UiOther shows the city's
 * service number and dials it only after a confirmation dialog. Each screen is built by hand from
 * the intent the previous screen started, because Robolectric records started activities instead
 * of launching them.
 */
package com.norvivel.flycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norvivel.flycat.model.User;
import com.norvivel.flycat.ui.UiOther;
import com.norvivel.flycat.ui.UiTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(FlycatTestRunner.class)
public class OtherTest {

	/** 其他服务 from home shows the city's number and dials it after asking. */
	@Test
	public void otherServiceDialsCityNumber() throws Exception {
		Application.getInstance().saveLoginInfo(new User(1L, "tester", "123456", "t"));
		Application.getInstance().saveCity("贵阳市");
		UiTabHost host = Robolectric.buildActivity(UiTabHost.class).setup().get();
		// The home screen is the tab activity the host's LocalActivityManager last started, so its
		// views and started intents are read from it rather than from the host.
		Activity index = host.getLocalActivityManager().getCurrentActivity();
		index.findViewById(R.id.btn_other).performClick();
		Intent i = shadowOf(index).getNextStartedActivity();
		UiOther o = Robolectric.buildActivity(UiOther.class, i).setup().get();
		assertEquals("400 000 0001", ((TextView) o.findViewById(R.id.phone_num_txt)).getText().toString());
		o.findViewById(R.id.dial_ok).performClick();
		// The first tap only raises a confirmation dialog; no dial intent may exist before the
		// user agrees.
		assertNull(shadowOf(o).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work queued by the positive button before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(o).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number is shown with spaces and dialled with hyphens: "400 000 0001" on screen
		// becomes "tel:400-000-0001" in the intent data.
		assertEquals("tel:400-000-0001", dial.getDataString());
	}
}
