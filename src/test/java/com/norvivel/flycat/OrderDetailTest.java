/*
 * Exercises UiOrderDetail: rendering a finished order, the status step icons, the pay countdown,
 * the pay result and cancellation. seeded() takes a server order with a given seed status and
 * rewrites its status and creation time to fit a 15-minute pay window with the chosen seconds
 * left. open() then builds the activity from that order's bean. tick() advances the main looper's
 * clock, which fires the countdown's delayed updates one second at a time.
 */
package com.norvivel.flycat;

import static com.norvivel.flycat.OrderTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.ui.UiOrderConfirm;
import com.norvivel.flycat.ui.UiOrderDetail;
import com.norvivel.flycat.ui.UiPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Map;

@RunWith(FlycatTestRunner.class)
public class OrderDetailTest {

	/** User 1's seeded order of seedStatus, set on the stand-in to status and seconds left to pay. */
	private static long seeded(String seedStatus, String status, long secondsLeft) {
		// withStatus returns the first server order with the seed status, and that order is edited
		// in place. After a rewrite, the same seed status may no longer be found until login
		// resets the server.
		long id = withStatus(seedStatus).getLong("id");
		synchronized (state()) {
			// Locked on state() because the server thread reads the same maps.
			Map<String, Object> so = at(state().orders, id);
			so.put("status", status);
			// not System.currentTimeMillis(): Robolectric's clock
			so.put("createTime", Instant.now().toEpochMilli() - (15 * 60 - secondsLeft) * 1000);
		}
		return id;
	}

	/** As UIHelper.showOrderDetail opens it. */
	private static UiOrderDetail open(long id) {
		// The Order bean is parsed from the server's current entry, so it already carries the
		// rewritten status and time.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UiOrderDetail.class).putExtra("order", order(id));
		return Robolectric.buildActivity(UiOrderDetail.class, i).setup().get();
	}

	private static void tick(long seconds) {
		// idleFor moves the Robolectric main-looper clock forward and runs the delayed messages
		// that fall due, so tick(1) fires one countdown step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void confirmDialog() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String countdown(UiOrderDetail a) {
		return text(a, R.id.tv_countdown);
	}

	/** A finished order shows goods, address, time, number, total, memo, fee; 再来一单 copies it once. */
	@Test
	public void finishedOrderShowsEverythingAndReorderOpensConfirmOnce() throws Exception {
		login(1);
		// Minus 2880 × 60 seconds puts creation two days plus 15 minutes in the past, far outside
		// the pay window.
		UiOrderDetail a = open(seeded("已完成", "已完成", -2880 * 60));
		TestSupport.waitFor(() -> true);
		String s = screen(a);
		// Goods of 38 plus a fee of 15.00 give the 53.00 total.
		for (String want : new String[] {"已完成", "花溪王记牛肉粉", "羊肉粉", "恋爱豆腐果", "贵阳市云岩区中华北路1号",
				"13800000000", "少辣", "合计: ￥38", "53.00", "15.00"})
			assertTrue(want + " in " + s, s.contains(want));
		assertTrue(text(a, R.id.order_sn).length() > 8 && text(a, R.id.order_time).contains("年"));
		assertTrue(shown(a, R.id.btn_comment));

		// Re-ordering asks for confirmation first. Only the positive button starts UiOrderConfirm,
		// with one merchant holding the order's two products.
		a.findViewById(R.id.btn_zailaiyidan).performClick();
		confirmDialog();
		Intent[] next = new Intent[1];
		// The Intent is captured in an array because the lambda needs an effectively final
		// variable. The loop keeps polling until an activity start is recorded.
		TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(UiOrderConfirm.class.getName(), next[0].getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<Merchant> ms = (ArrayList<Merchant>) next[0].getSerializableExtra("merchants");
		assertEquals(1, ms.size());
		assertEquals("花溪王记牛肉粉", ms.get(0).getName());
		assertEquals(2, ms.get(0).getListItems().size());
	}

	/** Each status lights its steps and buttons; a cancelled order shows the invalid block. */
	@Test
	public void statusStepsFollowTheStatus() throws Exception {
		String[] statuses = {"已确认", "未出发", "已出发", "制作中", "已送出", "已完成", "订单取消"};
		// lit[k] is how many of the four step icons should be lit for statuses[k]. For example,
		// 已出发 lights one and 已送出 lights three, while the first two and the cancelled status light
		// none.
		int[] lit = {0, 0, 1, 2, 3, 4, 0};
		int[] steps = {R.id.img_order_status_2, R.id.img_order_status_3, R.id.img_order_status_4, R.id.img_order_status_5};
		for (int k = 0; k < statuses.length; k++) {
			// Logging in each round resets the server, so the 已完成 seed that the previous round
			// rewrote can be found again.
			login(1);
			UiOrderDetail a = open(seeded("已完成", statuses[k], -600));
			TestSupport.waitFor(() -> true);
			int n = 0;
			// A step counts as lit when its ImageView holds a drawable.
			for (int step : steps) if (((ImageView) a.findViewById(step)).getDrawable() != null) n++; // lit
			assertEquals(statuses[k], lit[k], n);
			// Only the cancelled status (k == 6) swaps the steps for the invalid block, and only
			// 已完成 (k == 5) shows the comment button. Pay and cancel stay hidden because none of
			// these orders is pending.
			assertEquals(statuses[k], k == 6, shown(a, R.id.ll_order_status_invalid) && !shown(a, R.id.ll_order_status_2));
			assertEquals(statuses[k], k == 5, shown(a, R.id.btn_comment));
			assertFalse(shown(a, R.id.btn_pay) || shown(a, R.id.btn_cancel));
		}
	}

	/** A pending order counts down a second a second; at zero it shows the stand-in's status. */
	@Test
	public void pendingOrderCountsDownOnceASecondThenShowsTheReportedStatus() throws Exception {
		login(1);
		// The order is pending with 60 seconds left.
		long id = seeded("已完成", "订单提交", 60);
		UiOrderDetail a = open(id);
		long until = Instant.now().toEpochMilli() + 3000; // both countdown replies are in
		TestSupport.waitFor(() -> Instant.now().toEpochMilli() > until);
		assertTrue(shown(a, R.id.btn_pay) && shown(a, R.id.btn_cancel));
		tick(1);
		String first = countdown(a);
		tick(1);
		// Removing everything up to 分, and the 秒 itself, leaves the seconds. Two readings one tick
		// apart must differ by exactly 1.
		int s1 = Integer.parseInt(first.replaceAll(".*分|秒", "")), s2 = Integer.parseInt(countdown(a).replaceAll(".*分|秒", ""));
		assertEquals(first, s1 - 1, s2);

		seeded("订单提交", "订单提交", -1); // the stand-in's time is up as well
		// Ticking past the last shown second lets the countdown reach zero. The screen then takes
		// the status from the server, which has by now expired the order.
		tick(s2 + 1);
		TestSupport.waitFor(() -> text(a, R.id.txt_order_state).equals("订单取消"));
		assertFalse(shown(a, R.id.ll_countdown));
		assertTrue(shown(a, R.id.ll_order_status_invalid));
		tick(3);
		// Three more ticks leave the label at its last shown value, so the timer stopped instead
		// of counting below zero.
		assertEquals("支付剩余时间：0分1秒", countdown(a));
	}

	/** 支付 opens UiPay; a paid result shows the stand-in's status; 取消 cancels on the stand-in. */
	@Test
	public void payResultRefreshesAndCancelCancelsOnTheStandIn() throws Exception {
		login(1);
		long id = seeded("已完成", "订单提交", 600);
		UiOrderDetail a = open(id);
		TestSupport.waitFor(() -> countdownStarted(a));
		a.findViewById(R.id.btn_pay).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(UiPay.class.getName(), pay.getComponent().getClassName());
		// The seconds left go to UiPay as the countdown extra: just under 600 after a few ticks.
		assertTrue(pay.getIntExtra("countdown", 0) > 590);
		synchronized (state()) {
			// Marked as confirmed on the server before the result arrives, so the reload that
			// follows sees a paid order.
			at(state().orders, id).put("status", "已确认");
		}
		// RESULT_CODE_STEP_OK makes the detail screen reload the order from the server.
		shadowOf(a).receiveResult(pay, FConstants.RESULT_CODE_STEP_OK, new Intent());
		TestSupport.waitFor(() -> text(a, R.id.txt_order_state).equals("已确认"));
		assertFalse(shown(a, R.id.btn_pay));

		// Seeding from the cancelled order gives a second pending order that is distinct from the
		// first.
		long id2 = seeded("订单取消", "订单提交", 600);
		UiOrderDetail b = open(id2);
		TestSupport.waitFor(() -> countdownStarted(b));
		b.findViewById(R.id.btn_cancel).performClick();
		confirmDialog();
		TestSupport.waitFor(() -> text(b, R.id.txt_order_state).equals("订单取消"));
		assertEquals("订单取消", at(state().orders, id2).get("status"));
	}

	/**
	 * Advances one second per poll and reports whether the countdown label has started, so waitFor
	 * cannot spin without moving the clock.
	 */
	private static boolean countdownStarted(UiOrderDetail a) {
		tick(1);
		return countdown(a).startsWith("支付剩余时间");
	}
}
