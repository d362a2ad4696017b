/*
 * Drives the order tab, UiOrder hosted in UiTabHost: paging, the three reload paths, deletion, row
 * and merchant-icon taps, recovery after a failed refresh, and receiver cleanup on destroy.
 * addOrder clones a seeded server order under a new id, status and age, so lists of a known size
 * and order can be built. rows() unwraps the HeaderViewListAdapter that AbPullListView puts around
 * the data, so counts exclude the header and footer. Every load answers asynchronously, so the
 * tests wait on row counts.
 */
package com.norvivel.flycat;

import static com.norvivel.flycat.OrderTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.ui.ProductActivity;
import com.norvivel.flycat.ui.UiOrder;
import com.norvivel.flycat.ui.UiOrderDetail;
import com.norvivel.flycat.ui.UiTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.Map;

@RunWith(FlycatTestRunner.class)
public class OrderListTest {

	/**
	 * Kept as a field so a test can switch tabs after orderTab has returned.
	 */
	private UiTabHost host;

	/** Copies user 1's seeded order to a new stand-in order. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void addOrder(String seedStatus, long id, long minutesAgo, String status) throws Exception {
		synchronized (state()) {
			Map t = at(state().orders, withStatus(seedStatus).getLong("id"));
			// Cloned by reflection because the server's map class lives in another class loader.
			// The clone leaves the seeded entry untouched while id, serial, status and age are
			// changed.
			Map c = (Map) t.getClass().getMethod("clone").invoke(t);
			c.put("id", id);
			c.put("orderSn", "SN" + id);
			c.put("status", status);
			// Ages in minutes turn into a creation time minutesAgo × 60000 ms before now; the list
			// sorts newest first by this time.
			c.put("createTime", Instant.now().toEpochMilli() - minutesAgo * 60000);
			((Map) state().orders).put(id, c);
		}
	}

	/** Logs in, opens the app and taps the 订单 tab. */
	private UiOrder orderTab() throws Exception {
		host = Robolectric.buildActivity(UiTabHost.class).setup().get();
		// Tab 1 is the order tab; its activity is found through the host's LocalActivityManager.
		host.getTabWidget().getChildAt(1).performClick();
		UiOrder o = (UiOrder) host.getLocalActivityManager().getCurrentActivity();
		TestSupport.waitFor(() -> rows(o).getCount() > 0);
		return o;
	}

	private static AbPullListView list(UiOrder o) {
		return o.findViewById(R.id.orderListView);
	}

	private static ListAdapter rows(UiOrder o) {
		return ((HeaderViewListAdapter) list(o).getAdapter()).getWrappedAdapter();
	}

	private static void waitRows(UiOrder o, int n) throws Exception {
		TestSupport.waitFor(() -> rows(o).getCount() == n);
	}

	/**
	 * Down, a move of 590 px downward and up, all with one timestamp, form a drag long enough to
	 * trigger pull-to-refresh.
	 */
	private static void pullDown(AbPullListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** Newest first, pages of 20; refresh button and pull-down reload page 1; the tab reloads. */
	@Test
	public void ordersPageAndReloadFromPageOne() throws Exception {
		login(1);
		// Twenty-one added finished orders, 5000 to 5020 minutes old, plus user 1's two seeded
		// orders make 23. The first page holds 20 and the footer loads the last 3.
		for (int i = 0; i < 21; i++) addOrder("已完成", 900 + i, 5000 + i, "已完成");
		UiOrder o = orderTab();
		waitRows(o, 20);
		// The seeded orders are newer than the added ones, so the seeded cancelled order comes
		// first and the seeded finished one second.
		assertEquals("订单取消", ((Order) rows(o).getItem(0)).getStatus());
		assertEquals("花溪王记牛肉粉", ((Order) rows(o).getItem(1)).getSimpleMerchant().get(0).getMerchantTitle());

		// A footer tap appends page 2, giving 23 rows. A refresh-button tap and a pull-down each
		// replace the list with page 1, giving 20.
		list(o).getFooterView().performClick();
		waitRows(o, 23);
		o.findViewById(R.id.refreshImgBtn).performClick();
		waitRows(o, 20);
		list(o).getFooterView().performClick();
		waitRows(o, 23);
		pullDown(list(o));
		waitRows(o, 20);

		// A new pending order one minute old. Leaving the tab and coming back reloads the list and
		// puts it on top.
		addOrder("已完成", 999, 1, "订单提交");
		host.getTabWidget().getChildAt(0).performClick();
		host.getTabWidget().getChildAt(1).performClick();
		TestSupport.waitFor(() -> "订单提交".equals(((Order) rows(o).getItem(0)).getStatus()));
	}

	/** 删除 (finished/cancelled only) asks, deletes and reloads; a row opens the detail, an icon the open menu. */
	@Test
	public void deleteRowAndMerchantIcon() throws Exception {
		login(1);
		// With user 1's two seeded orders, the list holds 3 rows.
		addOrder("已完成", 999, 1, "订单提交");
		UiOrder o = orderTab();
		waitRows(o, 3);
		// The row view is built straight from the adapter, so its status text and delete button
		// can be checked without laying out the list.
		View pending = rows(o).getView(0, null, list(o));
		// A pending order is labelled 待支付 and has no visible delete button.
		assertEquals("待支付", "" + ((TextView) pending.findViewById(R.id.order_status)).getText());
		assertFalse(pending.findViewById(R.id.delOrderBtn).getVisibility() == View.VISIBLE);

		// Row 1 is the seeded cancelled order. Deleting it after confirmation removes it from the
		// server, and the list reloads to 2 rows.
		long cancelled = ((Order) rows(o).getItem(1)).getId();
		rows(o).getView(1, null, list(o)).findViewById(R.id.delOrderBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitRows(o, 2);
		assertNull(at(state().orders, cancelled));

		// After the reload, row 1 is the seeded finished order.
		View finished = rows(o).getView(1, null, list(o));
		finished.performClick();
		// Starts are recorded on the host because the tab activity runs inside it.
		Intent detail = shadowOf((android.app.Activity) host).getNextStartedActivity();
		assertEquals(UiOrderDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("已完成", ((Order) detail.getSerializableExtra("order")).getStatus());

		// The merchant icon opens that shop's menu. Building it shows a product and no closed-shop
		// notice.
		finished.findViewById(R.id.order_merchant_icon).performClick();
		Intent menu = shadowOf((android.app.Activity) host).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), menu.getComponent().getClassName());
		ProductActivity p = Robolectric.buildActivity(ProductActivity.class, menu).setup().get();
		TestSupport.waitFor(() -> screen(p).contains("恋爱豆腐果"));
		assertFalse(screen(p).contains("店铺休息中"));
	}

	/** A refresh the server does not answer offers no load-more; the next refresh and load-more work again. */
	@Test
	public void refreshAndLoadMoreWorkAgainAfterAFailedRefresh() throws Exception {
		login(1);
		for (int i = 0; i < 21; i++) addOrder("已完成", 900 + i, 5000 + i, "已完成");
		UiOrder o = orderTab();
		waitRows(o, 20);
		// This local host hides the field. It saves the server address and points it at a closed
		// local port so the refresh fails, and the finally block restores it so later requests
		// reach the server.
		String host = FConstants.HOST_SERVER;
		FConstants.HOST_SERVER = "127.0.0.1:1"; // nothing listens there
		try {
			o.findViewById(R.id.refreshImgBtn).performClick();
			TestSupport.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
			// After the failed refresh, the footer is hidden so no load-more is offered.
			assertFalse(list(o).getFooterView().getVisibility() == View.VISIBLE);
		} finally {
			FConstants.HOST_SERVER = host;
		}
		// A later refresh and a load-more work again: 20 rows, then 23.
		o.findViewById(R.id.refreshImgBtn).performClick();
		waitRows(o, 20);
		list(o).getFooterView().performClick();
		waitRows(o, 23);
	}

	/** Deleting an order the server no longer has says so. */
	@SuppressWarnings("rawtypes")
	@Test
	public void refusedDeleteSaysSo() throws Exception {
		login(1);
		UiOrder o = orderTab();
		waitRows(o, 2);
		synchronized (state()) {
			((Map) state().orders).remove(((Order) rows(o).getItem(0)).getId()); // deleted elsewhere
		}
		// The server no longer has this order, so the delete is refused. A failure toast appears
		// and the list reloads to the 1 remaining row.
		rows(o).getView(0, null, list(o)).findViewById(R.id.delOrderBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("删除订单失败", ShadowToast.getTextOfLatestToast());
		waitRows(o, 1);
	}

	/** An order tab that is closed (or rebuilt on rotation) takes no more deletes. */
	@Test
	public void aClosedOrderTabTakesNoDeletes() throws Exception {
		login(1);
		host = Robolectric.buildActivity(UiTabHost.class).setup().get();
		// The tab is parented to the host, created and destroyed without ever resuming. Afterwards
		// no receiver for delBroadcastReceiver is registered, so destroy removes what create
		// registered.
		ActivityController<UiOrder> tab = Robolectric.buildActivity(UiOrder.class);
		shadowOf(tab.get()).setParent(host);
		tab.create().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("delBroadcastReceiver")).isEmpty());
	}
}
