/*
 * Exercises the cart tab against the stub server as user 1. add puts items straight onto the
 * server through ApiMgr.addCart, and openCart switches the tab host to 购物车 and waits for the list
 * to load. The static helpers find merchant rows, product checkboxes and the total on the shown
 * list. Checkouts and merchant taps are observed through the next intent started on the
 * application, and deletions through the server's cart state. Each test resets the server and logs
 * in before building the host, so every cart begins from the seed and the totals come only from
 * what the test adds.
 */
package com.norvivel.flycat;

import static com.norvivel.flycat.TestSupport.textOf;
import static com.norvivel.flycat.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;
import com.norvivel.flycat.model.CartItem;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.Product;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;
import com.norvivel.flycat.ui.ProductActivity;
import com.norvivel.flycat.ui.UiCart;
import com.norvivel.flycat.ui.UiOrderConfirm;
import com.norvivel.flycat.ui.UiTabHost;
import com.norvivel.stubserver.FlycatServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(FlycatTestRunner.class)
public class CartTest {
	/**
	 * One server object for the whole JVM; the tests read its state to check deletions.
	 */
	static final FlycatServer server = FlycatServer.get();
	UiTabHost host;

	@Before
	public void start() {
		server.reset();
		// Log in before building the host, so the cart tab loads user 1's cart.
		MenuTest.login();
		host = Robolectric.buildActivity(UiTabHost.class).setup().get();
	}

	/** Puts num of the product into the user's cart on the stand-in, as the menu's add-to-cart does. */
	void add(long mid, long pid, int num) throws Exception {
		// The merchant carries one product with only an id and a count; addCart must answer OK or
		// the test stops here.
		Product p = new Product();
		p.setId(pid);
		p.setNum(num);
		Merchant m = new Merchant(mid, null, null);
		m.setListItems(new ArrayList<>(List.of(p)));
		assertTrue(ApiMgr.addCart(host, m).OK());
	}

	/** Taps the 购物车 tab and waits for its first load. */
	UiCart openCart() throws Exception {
		// Tab index 2 is 购物车; the click switches the current local activity, whose first load is
		// asynchronous, hence the wait for rows.
		host.getTabWidget().getChildAt(2).performClick();
		UiCart cart = (UiCart) host.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> rows(cart) > 0);
		return cart;
	}

	static ListView list(UiCart cart) {
		return cart.findViewById(R.id.cartListView);
	}

	static int rows(UiCart cart) {
		ListView l = list(cart);
		// Header and footer views of the pull list are subtracted, so the count equals the
		// merchant rows.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The shown row of the merchant. */
	static View row(UiCart cart, String merchant) {
		ListView l = list(cart);
		// Only children that are currently laid out are searched, so the merchant must be on
		// screen.
		for (int i = 0; i < l.getChildCount(); i++) {
			TextView t = l.getChildAt(i).findViewById(R.id.cart_merchant_title);
			if (t != null && t.getText().toString().equals(merchant)) return l.getChildAt(i);
		}
		throw new AssertionError(merchant + " not in\n" + textOf(l));
	}

	/** The checkbox of the product in the merchant's row. */
	static CheckBox box(UiCart cart, String merchant, String product) {
		ViewGroup items = row(cart, merchant).findViewById(R.id.ll_cart_item);
		// An item matches when its text begins with the product name and a line break, so a name
		// that is only a prefix of another does not match.
		for (int i = 0; i < items.getChildCount(); i++)
			if (textOf(items.getChildAt(i)).startsWith(product + "\n"))
				return items.getChildAt(i).findViewById(R.id.cart_item_checkbox);
		throw new AssertionError(product);
	}

	static String total(UiCart cart) {
		return ((TextView) cart.findViewById(R.id.cartAmount)).getText().toString();
	}

	static Intent next() {
		// Pops the next intent started on the application; null when nothing was started since the
		// last call.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cartListsMerchantsAllSelectedAndCheckoutOpensConfirm() throws Exception {
		add(1101, 110102, 2);
		add(1102, 110202, 1);
		UiCart cart = openCart();
		String text = textOf(list(cart));
		// Rows show the unit price: 鸳鸯锅 at 38 twice and 肠旺面 at 13 once, so the all-selected total
		// is 2×38 + 13 = 89.
		assertTrue(text, text.contains("老凯俚酸汤鱼\n鸳鸯锅\nx2\n￥38\n") && text.contains("花溪王记牛肉粉\n肠旺面\nx1\n￥13\n"));
		assertTrue(box(cart, "老凯俚酸汤鱼", "鸳鸯锅").isChecked() && box(cart, "花溪王记牛肉粉", "肠旺面").isChecked());
		assertEquals("￥89.00", total(cart));

		// Checkout hands UiOrderConfirm the merchants with their items and counts, plus a map from
		// merchant id to selected product ids.
		cart.findViewById(R.id.cartComplete).performClick();
		Intent confirm = next();
		assertEquals(UiOrderConfirm.class.getName(), confirm.getComponent().getClassName());
		ArrayList<Merchant> ms = (ArrayList<Merchant>) confirm.getSerializableExtra("merchants");
		assertEquals(2, ms.size());
		assertEquals("鸳鸯锅", ms.get(0).getListItems().get(0).getName());
		assertEquals(Integer.valueOf(2), ms.get(0).getListItems().get(0).getNum());
		HashMap<Long, List<Long>> select = (HashMap<Long, List<Long>>) confirm.getSerializableExtra("select");
		assertEquals(List.of(110202L), select.get(1102L));

		// Tapping the merchant title opens its menu with that merchant.
		row(cart, "花溪王记牛肉粉").findViewById(R.id.cart_merchant_title).performClick();
		Intent menu = next();
		assertEquals(ProductActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(Long.valueOf(1102), ((Merchant) menu.getSerializableExtra("merchant")).getId());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void productAndMerchantCheckboxesChangeSelectionAndTotal() throws Exception {
		add(1101, 110102, 2);
		add(1102, 110202, 1);
		add(1102, 110203, 2);
		UiCart cart = openCart();
		// All three lines are selected: 2×38 + 13 + 30 for the two 羊肉粉 = 119.
		assertEquals("￥119.00", total(cart));
		CheckBox shop = row(cart, "花溪王记牛肉粉").findViewById(R.id.cart_checkbox);
		// Unchecking one product removes its 13 (119 − 13 = 106) and unchecks the merchant box,
		// since not all of that merchant's products remain selected.
		box(cart, "花溪王记牛肉粉", "肠旺面").performClick();
		assertEquals("￥106.00", total(cart));
		assertFalse(shop.isChecked());
		// getView with no convert view rebinds the row from the adapter's data, so the unchecked
		// merchant state must be held there and not only in the old view.
		View again = list(cart).getAdapter().getView(list(cart).getPositionForView(shop), null, list(cart)); // bound anew, as on scrolling
		assertFalse(((CheckBox) again.findViewById(R.id.cart_checkbox)).isChecked());
		cart.findViewById(R.id.cartComplete).performClick();
		// Checkout now carries merchant 1102 at a cost of 30, just the still-selected 羊肉粉 line.
		assertEquals(0, new BigDecimal(30).compareTo(((List<Merchant>) next().getSerializableExtra("merchants")).get(1).getCost()));
		box(cart, "花溪王记牛肉粉", "肠旺面").performClick();
		// Rechecking the product selects all of 1102 again, which rechecks its merchant box.
		assertTrue(shop.isChecked());
		assertEquals("￥119.00", total(cart));

		// The merchant box unchecks all of its products: 119 − 13 − 30 = 76.
		shop.performClick();
		assertFalse(box(cart, "花溪王记牛肉粉", "羊肉粉").isChecked());
		assertEquals("￥76.00", total(cart));
		row(cart, "老凯俚酸汤鱼").findViewById(R.id.cart_checkbox).performClick();
		assertEquals("￥0.00", total(cart));
		// With nothing selected, checkout shows a toast and starts no activity.
		cart.findViewById(R.id.cartComplete).performClick();
		assertEquals("你还没有选择宝贝哦.", ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

	@Test
	public void editModeDeletesTheSelectedProductsOnTheServer() throws Exception {
		add(1101, 110102, 2);
		add(1102, 110202, 1);
		UiCart cart = openCart();
		TextView edit = cart.findViewById(R.id.cartEditBtn);
		// Edit mode swaps the checkout button for delete and relabels the edit button 完成.
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.cartDelete).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.cartComplete).getVisibility());
		// Unchecking 花溪王记牛肉粉 leaves only 老凯俚酸汤鱼 selected, so the delete removes 1101 on the server
		// and 1102 stays.
		row(cart, "花溪王记牛肉粉").findViewById(R.id.cart_checkbox).performClick();
		cart.findViewById(R.id.cartDelete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要删除吗?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Delete asks for confirmation first; the list reloads to one row after the server call.
		waitFor(() -> rows(cart) == 1);
		assertEquals("删除购物车成功.", ShadowToast.getTextOfLatestToast());
		assertTrue(textOf(list(cart)).contains("花溪王记牛肉粉"));
		assertNull(server.state.carts.get(1L).get(1101L));
		assertNotNull(server.state.carts.get(1L).get(1102L));
	}

	@Test
	public void aFailedDeleteKeepsTheCartAndARefreshStillLoads() throws Exception {
		add(1101, 110102, 2);
		add(1102, 110202, 1);
		UiCart cart = openCart();
		cart.findViewById(R.id.cartEditBtn).performClick();
		// Saved so that finally restores the real host even if the wait fails; the field is static
		// and shared by every test.
		String host = FConstants.HOST_SERVER;
		// A port nothing listens on makes the delete request fail.
		FConstants.HOST_SERVER = "127.0.0.1:1"; // nothing listens there
		try {
			cart.findViewById(R.id.cartDelete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Wait for the failure toast; the host is restored before the assertions run.
			waitFor(() -> ShadowToast.shownToastCount() > 0);
		} finally {
			FConstants.HOST_SERVER = host;
		}
		assertEquals("删除购物车失败.", ShadowToast.getTextOfLatestToast());
		// A failed delete keeps both rows and the 89.00 total.
		assertEquals(2, rows(cart));
		assertEquals("￥89.00", total(cart));
		// A third merchant is added on the server, and the refresh must still load it after the
		// failure.
		add(1103, 110302, 1);
		cart.findViewById(R.id.refreshImgBtn).performClick();
		waitFor(() -> rows(cart) == 3);
	}

	/** Scrolls to the end and taps the load-more footer. */
	static void loadMore(ListView l) throws Exception {
		// Selecting the last position scrolls the footer into view, and the wait lets the layout
		// catch up before the click.
		l.setSelection(l.getCount() - 1);
		waitFor(() -> l.getLastVisiblePosition() == l.getCount() - 1);
		((AbPullListView) l).getFooterView().performClick();
	}

	static void drag(View v, float fromY, float toY) {
		// A down, two moves and an up, 50 ms apart at x 50, form one vertical drag; moving toward
		// a larger y makes it a pull-down.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	@Test
	public void refreshPullDownAndCartUpdateReloadPageOneAlsoAfterLoadMore() throws Exception {
		// 21 merchants, each with its product numbered id×100+2 (1101 gives 110102); page one
		// shows 20, and load-more brings in the 21st.
		long[] shops = { 1101, 1102, 1103, 1104, 1106, 1107, 1108, 1109, 1110, 1111, 1112, 1113, 1114, 1115, 1116,
				1117, 1119, 1120, 1121, 1122, 1123 };
		for (long mid : shops) add(mid, mid * 100 + 2, 1);
		UiCart cart = openCart();
		assertEquals(20, rows(cart));
		ListView l = list(cart);
		loadMore(l);
		waitFor(() -> rows(cart) == 21);

		cart.findViewById(R.id.refreshImgBtn).performClick();
		// Refresh reloads only page one, so the rows drop from 21 back to 20 and position 1, after
		// the header, is again 老凯俚酸汤鱼.
		waitFor(() -> rows(cart) != 21);
		assertEquals(20, rows(cart));
		assertEquals("老凯俚酸汤鱼", ((CartItem) l.getItemAtPosition(1)).getMerchant().getName());

		loadMore(l);
		waitFor(() -> rows(cart) == 21);
		// A pull-down needs the list at its top, so it is scrolled to position 0 first.
		l.setSelection(0);
		waitFor(() -> l.getFirstVisiblePosition() == 0);
		// Dragging down from y 20 to 400 triggers the same page-one reload.
		drag(l, 20, 400);
		waitFor(() -> rows(cart) != 21);
		assertEquals(20, rows(cart));

		// A new 1101 item added on the server appears after the cart broadcast, which also reloads
		// only page one and keeps 20 rows.
		add(1101, 110103, 3);
		UIHelper.sendCartBroadCast(host, false);
		waitFor(() -> textOf(list(cart)).contains("肥牛卷"));
		assertEquals(20, rows(cart));
	}
}
