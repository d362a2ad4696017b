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
import java.util.ArrayList;
import java.util.Map;

@RunWith(FlycatTestRunner.class)
public class OrderDetailTest {

	/** The id of user 1's seeded order with this status, set on the stand-in to status and seconds left to pay. */
	private static long seeded(String seedStatus, String status, long secondsLeft) {
		for (JSONObject o : orders()) {
			if (o.getString("status").equals(seedStatus)) {
				synchronized (state()) {
					Map<String, Object> so = at(state().orders, o.getLong("id"));
					so.put("status", status);
					// the stand-in's clock: System.currentTimeMillis() here would be Robolectric's
					so.put("createTime", java.time.Instant.now().toEpochMilli() - (15 * 60 - secondsLeft) * 1000);
				}
				return o.getLong("id");
			}
		}
		throw new AssertionError(seedStatus);
	}

	/** The detail as the order list or the confirm screen opens it (UIHelper.showOrderDetail). */
	private static UiOrderDetail open(long id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UiOrderDetail.class).putExtra("order", order(id));
		return Robolectric.buildActivity(UiOrderDetail.class, i).setup().get();
	}

	private static void confirmDialog() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String countdown(UiOrderDetail a) {
		return text(a, R.id.tv_countdown);
	}

	/** Job 4: a finished order shows its steps, goods, address, time, number, total, memo and fee; 再来一单 copies it once. */
	@Test
	public void finishedOrderShowsEverythingAndReorderOpensConfirmOnce() throws Exception {
		login(1);
		UiOrderDetail a = open(seeded("已完成", "已完成", -2880 * 60));
		TestSupport.waitFor(() -> true);
		String s = screen(a);
		for (String want : new String[] {"已完成", "花溪王记牛肉粉", "羊肉粉", "恋爱豆腐果", "贵阳市云岩区中华北路1号",
				"13800000000", "少辣", "合计: ￥38", "53.00", "15.00"})
			assertTrue(want + " in " + s, s.contains(want));
		assertTrue(text(a, R.id.order_sn).length() > 8 && text(a, R.id.order_time).contains("年"));
		assertTrue(shown(a, R.id.btn_comment));

		a.findViewById(R.id.btn_zailaiyidan).performClick();
		confirmDialog();
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(UiOrderConfirm.class.getName(), next[0].getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<Merchant> ms = (ArrayList<Merchant>) next[0].getSerializableExtra("merchants");
		assertEquals(1, ms.size());
		assertEquals("花溪王记牛肉粉", ms.get(0).getName());
		assertEquals(2, ms.get(0).getListItems().size());
	}

	/** Each status lights its steps and buttons as the code says; a cancelled order shows the invalid block. */
	@Test
	public void statusStepsFollowTheStatus() throws Exception {
		String[] statuses = {"已确认", "未出发", "已出发", "制作中", "已送出", "已完成", "订单取消"};
		int[] lit = {0, 0, 1, 2, 3, 4, 0};
		int[] steps = {R.id.img_order_status_2, R.id.img_order_status_3, R.id.img_order_status_4, R.id.img_order_status_5};
		int[] litRes = {R.drawable.img_order_status_2, R.drawable.img_order_status_3, R.drawable.img_order_status_4,
				R.drawable.img_order_status_digest_received};
		for (int k = 0; k < statuses.length; k++) {
			login(1);
			UiOrderDetail a = open(seeded("已完成", statuses[k], -600));
			TestSupport.waitFor(() -> true);
			int n = 0;
			for (int j = 0; j < 4; j++) {
				ImageView v = a.findViewById(steps[j]);
				if (v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == litRes[j]) n++;
			}
			assertEquals(statuses[k], lit[k], n);
			assertEquals(statuses[k], statuses[k], text(a, R.id.txt_order_state));
			assertEquals(statuses[k], k == 6, shown(a, R.id.ll_order_status_invalid) && !shown(a, R.id.ll_order_status_2));
			assertEquals(statuses[k], k == 5, shown(a, R.id.btn_comment));
			assertFalse(shown(a, R.id.btn_pay) || shown(a, R.id.btn_cancel));
		}
	}

	/** Job 4: a pending order counts down one second a second from the stand-in's countdown; at zero it shows what the stand-in then reports. */
	@Test
	public void pendingOrderCountsDownOnceASecondThenShowsTheReportedStatus() throws Exception {
		login(1);
		long id = seeded("已完成", "订单提交", 60);
		UiOrderDetail a = open(id);
		long until = java.time.Instant.now().toEpochMilli() + 3000; // both countdown replies are in
		TestSupport.waitFor(() -> java.time.Instant.now().toEpochMilli() > until);
		assertTrue(shown(a, R.id.btn_pay) && shown(a, R.id.btn_cancel));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String first = countdown(a);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int s1 = Integer.parseInt(first.replaceAll(".*分|秒", "")), s2 = Integer.parseInt(countdown(a).replaceAll(".*分|秒", ""));
		assertEquals(first, s1 - 1, s2);

		seeded("订单提交", "订单提交", -1); // the stand-in's time is up as well
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s2 + 1));
		TestSupport.waitFor(() -> text(a, R.id.txt_order_state).equals("订单取消"));
		assertFalse(shown(a, R.id.ll_countdown));
		assertTrue(shown(a, R.id.ll_order_status_invalid));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("支付剩余时间：0分1秒", countdown(a));
	}

	/** 支付 opens UiPay with the seconds left, and a paid result shows the stand-in's new status; 取消 cancels on the stand-in. */
	@Test
	public void payResultRefreshesAndCancelCancelsOnTheStandIn() throws Exception {
		login(1);
		long id = seeded("已完成", "订单提交", 600);
		UiOrderDetail a = open(id);
		TestSupport.waitFor(() -> countdownStarted(a));
		a.findViewById(R.id.btn_pay).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(UiPay.class.getName(), pay.getComponent().getClassName());
		assertTrue(pay.getIntExtra("countdown", 0) > 590);
		synchronized (state()) {
			at(state().orders, id).put("status", "已确认");
		}
		shadowOf(a).receiveResult(pay, FConstants.RESULT_CODE_STEP_OK, new Intent());
		TestSupport.waitFor(() -> text(a, R.id.txt_order_state).equals("已确认"));
		assertFalse(shown(a, R.id.btn_pay));

		long id2 = seeded("订单取消", "订单提交", 600);
		UiOrderDetail b = open(id2);
		TestSupport.waitFor(() -> countdownStarted(b));
		b.findViewById(R.id.btn_cancel).performClick();
		confirmDialog();
		TestSupport.waitFor(() -> text(b, R.id.txt_order_state).equals("订单取消"));
		assertEquals("订单取消", at(state().orders, id2).get("status"));
	}

	private static boolean countdownStarted(UiOrderDetail a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return countdown(a).startsWith("支付剩余时间");
	}
}
