/*
 * Drives UiOrderConfirm under Robolectric against the stub server, which OrderTests.login resets,
 * so every test logs in first. Each test opens the screen with the Intent the app would send and
 * waits for the asynchronous price load. It then checks the goods and totals, receiver picking and
 * re-pricing, remarks, submission, and the refusals. Placed orders are read back from the server's
 * order map through last(), and cart effects through state().
 */
package com.norvivel.flycat;

import static com.norvivel.flycat.OrderTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.ui.ReceiverActivity;
import com.norvivel.flycat.ui.UiOrderConfirm;
import com.norvivel.flycat.ui.UiOrderDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(FlycatTestRunner.class)
public class OrderConfirmTest {

	/**
	 * Waits until the price text gains a decimal point, meaning the price reply for a receiver
	 * arrived, or until the add-address block has a click listener, meaning there is no receiver.
	 * Without this wait the assertions would race the server reply.
	 */
	private UiOrderConfirm open(Intent intent) throws Exception {
		UiOrderConfirm a = Robolectric.buildActivity(UiOrderConfirm.class, intent).setup().get();
		TestSupport.waitFor(() -> text(a, R.id.price_textview).contains(".")
				|| a.findViewById(R.id.confirmorder_address_add).hasOnClickListeners());
		return a;
	}

	/** From 下单: goods and sum, the first receiver priced by position; a picked one re-priced and submitted with the remarks. */
	@Test
	public void confirmShowsGoodsAndPricesTheFirstThenThePickedReceiver() throws Exception {
		login(1);
		// Two of product 110203 and one of 110204 from merchant 1102, which sum to 40.
		UiOrderConfirm a = open(confirmIntent(null, "美食", merchant(1102, 110203, 2, 110204, 1)));
		String s = screen(a);
		assertTrue(s, s.contains("花溪王记牛肉粉") && s.contains("合计: ￥40") && s.contains("羊肉粉") && s.contains("丝娃娃"));
		assertEquals("张三", text(a, R.id.confirmorder_address_username));
		// The first receiver's fee of 15 plus goods of 40 gives the 55.00 total, and 40 is below
		// the free-delivery amount, so the free icon stays hidden.
		assertEquals("15", text(a, R.id.confirmorder_free_shown));
		assertEquals("55.00", text(a, R.id.price_textview));
		assertFalse(shown(a, R.id.confirmorder_mian_icon));

		// Tapping the address opens the receiver list with selectRecId set to the current
		// receiver, id 1.
		a.findViewById(R.id.confirmorder_address_full).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(ReceiverActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(1L, pick.getLongExtra("selectRecId", 0));
		// Returning receiver 1024 re-prices the order: fee 33, so the total becomes 40 + 33 =
		// 73.00.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("receiver", receiver(1024)));
		TestSupport.waitFor(() -> text(a, R.id.confirmorder_free_shown).equals("33"));
		assertEquals("李四", text(a, R.id.confirmorder_address_username));
		assertEquals("73.00", text(a, R.id.price_textview));

		// The remarks row opens a dialog, and its text is copied back to the row only when OK is
		// pressed.
		a.findViewById(R.id.confirmorder_userinfo_remarks).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.quit_content)).setText("不要葱");
		d.findViewById(R.id.btn_ok).performClick();
		assertEquals("不要葱", text(a, R.id.confirmorder_userinfo_remarks));
		a.findViewById(R.id.submit).performClick(); // the picked address, not the first, goes out
		// The activity finishes only after the server accepts the order.
		TestSupport.waitFor(a::isFinishing);
		JSONObject placed = last();
		assertEquals("李四", placed.getString("shipName"));
		assertEquals("不要葱", placed.getString("memo"));
		// A delivery fee of 33 shows that the picked receiver's price is sent, not the first
		// one's.
		assertEquals(33, placed.getIntValue("deliveryFee"));
	}

	/** From 结算: the order goes with the select map, the cart reloads, the detail opens. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Test
	public void submitFromCartSendsTheOrderAndOpensItsDetail() throws Exception {
		login(1);
		// Builds user 1's server-side cart for merchant 1102 with one of each product.
		LinkedHashMap cart = new LinkedHashMap(); // 110203 and 110204 in the stand-in's cart
		synchronized (state()) {
			for (long pid : new long[] {110203, 110204}) {
				Map line = at(state().products, pid);
				// The server's entries come from a class loader the test cannot cast into, so
				// clone is called by reflection. Cloning also keeps the server's product catalogue
				// unchanged when num is set.
				line = (Map) line.getClass().getMethod("clone").invoke(line);
				line.put("num", 1);
				cart.put(pid, line);
			}
			((Map) state().carts).put(1L, new LinkedHashMap(Collections.singletonMap(1102L, cart)));
		}
		HashMap<Long, List<Long>> select = new HashMap<>();
		// Only 110203 of merchant 1102 is selected, so one item at 15 plus the first receiver's
		// fee of 15 gives the totalAmount of 30.
		select.put(1102L, Arrays.asList(110203L));
		UiOrderConfirm a = open(confirmIntent(select, null, merchant(1102, 110203, 1)));
		a.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(a::isFinishing);

		JSONObject placed = last();
		assertEquals("订单提交", placed.getString("status"));
		assertEquals("张三", placed.getString("shipName"));
		// compareTo ignores scale, so 30 and 30.00 both match.
		assertEquals(0, new BigDecimal("30").compareTo(placed.getBigDecimal("totalAmount")));
		// Only the selected product leaves the cart; 110204 stays in it.
		assertEquals("[110204]", cart.keySet().toString());
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(UiOrderDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(placed.getLong("id"), ((Order) detail.getSerializableExtra("order")).getId());
		// A CART_UPDATE broadcast must go out so cart views elsewhere reload.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.norvivel.flycat.action.CART_UPDATE".equals(i.getAction())));
	}

	/** No receiver: 添加 opens the address list; submit is refused. */
	@Test
	public void withoutReceiverTheEmptyBlockShowsAndSubmitAsksForAnAddress() throws Exception {
		// Seed user 2 has no receivers.
		login(2);
		UiOrderConfirm a = open(confirmIntent(null, "美食", merchant(1102, 110203, 1)));
		assertFalse(shown(a, R.id.confirmorder_address_full));
		a.findViewById(R.id.confirmorder_address_add).performClick();
		assertEquals(ReceiverActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The refusal happens locally: a toast appears and the server's order count does not
		// change.
		int before = orders().size();
		a.findViewById(R.id.submit).performClick();
		assertEquals("送货地址不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(before, orders().size());
	}

	/** Goods over the free amount show 免; a closed shop's refusal is shown. */
	@Test
	public void freeDeliveryShowsTheIconAndARefusalToastsItsReason() throws Exception {
		login(1);
		// Twenty of product 110501 exceed merchant 1105's free-delivery amount, so the icon shows
		// and the fee is 0.
		UiOrderConfirm a = open(confirmIntent(null, "美食", merchant(1105, 110501, 20)));
		assertTrue(shown(a, R.id.confirmorder_mian_icon));
		assertEquals("0", text(a, R.id.confirmorder_free_shown));
		// The server refuses because the shop is resting. Its reason is toasted and the screen
		// stays open so the user can act on it.
		a.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(() -> "青云夜市烧烤店铺休息中,不接收订单".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}
}
