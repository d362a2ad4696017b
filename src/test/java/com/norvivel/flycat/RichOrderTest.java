/*
 * Tests UiRich, the screen for errand orders. Receivers are picked through ReceiverActivity, whose
 * result is faked by pick. Submitting runs a fixed sequence of checks, each shown as a toast. The
 * delivery fee grows with every additional delivery address in a way that depends on the delivery
 * mode. A completed order opens its detail, and its JSON is compared with what was entered.
 */
package com.norvivel.flycat;

import static com.norvivel.flycat.OrderTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvivel.flycat.customView.wheel.WheelView;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.ui.ReceiverActivity;
import com.norvivel.flycat.ui.UiOrderDetail;
import com.norvivel.flycat.ui.UiRich;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(FlycatTestRunner.class)
public class RichOrderTest {

	private static UiRich open() {
		return Robolectric.buildActivity(UiRich.class, new Intent(RuntimeEnvironment.getApplication(), UiRich.class))
				.setup().get();
	}

	/** Taps, checks the ReceiverActivity request and returns the receiver. */
	private static void pick(UiRich a, View tap, boolean isPick, int index, long rid) {
		tap.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ReceiverActivity.class.getName(), i.getComponent().getClassName());
		// The defaults are the opposite of the expected values, so an intent missing either extra
		// fails the assertion.
		assertEquals(isPick, i.getBooleanExtra("isPick", !isPick));
		assertEquals(index, i.getIntExtra("index", -2));
		// The result echoes isPick and index as the request sent them; UiRich uses them to tell a
		// pickup address from a delivery row and to know which row to replace.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("receiver", receiver(rid))
				.putExtra("isPick", isPick).putExtra("index", index));
	}

	private static void submitSays(UiRich a, String toast) {
		a.findViewById(R.id.submit).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.confirmorder_address_username)).getText().toString();
	}

	/**
	 * Delivery address rows are the children of this container, in order.
	 */
	private static View row(UiRich a, int i) {
		return ((ViewGroup) a.findViewById(R.id.rich_address_addx)).getChildAt(i);
	}

	/** The checks in order, then a valuables order goes out and its detail opens. */
	@Test
	public void errandOrderIsCheckedThenSentAndItsDetailOpens() throws Exception {
		login(1);
		UiRich a = open();
		submitSays(a, "您还没有添加收货人信息");
		pick(a, a.findViewById(R.id.rich_address_add), false, -1, 1);
		// One delivery address in the default mode costs 15.
		assertEquals("15", text(a, R.id.price_textview));
		submitSays(a, "您还没有选择服务类型");
		a.findViewById(R.id.rich_type).performClick();
		ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Choosing the second entry of the type dialog shows FConstants.RICH_TYPES entry 1 as the
		// chosen type.
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		assertEquals(FConstants.RICH_TYPES.get(1), text(a, R.id.rich_type));
		submitSays(a, "您还没有选择取货地址");
		pick(a, a.findViewById(R.id.rich_jaddress), true, -1, 1024);
		assertEquals("李四", text(a, R.id.confirmorder_address_username));
		submitSays(a, "选择取货时间");
		a.findViewById(R.id.rich_time).performClick();
		// The time picker is a popup of wheels; hour 10 and minute 30 give a time text ending in "
		// 10:30".
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.hour)).setCurrentItem(10);
		((WheelView) wheels.findViewById(R.id.minute)).setCurrentItem(30);
		wheels.findViewById(R.id.btn_ok).performClick();
		assertTrue(text(a, R.id.rich_time), text(a, R.id.rich_time).endsWith(" 10:30"));

		a.findViewById(R.id.submit).performClick();
		Intent[] next = new Intent[1];
		// The detail screen starts after the server answers, so the started intent is polled; the
		// array lets the lambda store it.
		TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(UiOrderDetail.class.getName(), next[0].getComponent().getClassName());
		JSONObject placed = last();
		assertEquals(placed.getLong("id"), ((Order) next[0].getSerializableExtra("order")).getId());
		assertEquals("valuables", placed.getString("type"));
		assertEquals("普通", placed.getString("deliverModel"));
		// The placed order's fee is the 15 the screen showed for one delivery address.
		assertEquals(15, placed.getIntValue("deliveryFee"));
		assertEquals("李四", placed.getJSONArray("pickUpAddress").getJSONObject(0).getString("name"));
		assertEquals("张三", placed.getJSONArray("shippingAddress").getJSONObject(0).getString("name"));
	}

	/** Rows edited and deleted; 15+8 or 25+10 a further address; at most five. */
	@Test
	public void addressRowsPriceAndLimit() throws Exception {
		login(1);
		UiRich a = open();
		pick(a, a.findViewById(R.id.rich_address_add), false, -1, 1);
		for (int k = 1; k < 5; k++) pick(a, a.findViewById(R.id.rich_addrjia), false, -1, 1024);
		// Five addresses in the default mode: 15 + 4 × 8 = 47.
		assertEquals("47", text(a, R.id.price_textview));
		a.findViewById(R.id.rich_addrjia).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("最多支持5个收人"));
		// A sixth address is refused with a toast and starts no picker.
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		row(a, 0).findViewById(R.id.addr_del).performClick();
		// Deleting a row drops one extra address: 15 + 3 × 8 = 39.
		assertEquals("39", text(a, R.id.price_textview));
		// The third row's edit icon requests index 3, and only that row takes the returned
		// receiver; the next row keeps its own.
		pick(a, row(a, 2).findViewById(R.id.addr_edit), false, 3, 1);
		assertEquals("张三", name(row(a, 2)));
		assertEquals("李四", name(row(a, 3)));
		a.findViewById(R.id.deliver_mode2).performClick();
		// The second delivery mode prices the same four addresses as 25 + 3 × 10 = 55.
		assertEquals("55", text(a, R.id.price_textview));
	}
}
