/*
 * Tests ProductActivity, a merchant's menu, against FlycatServer's seeded merchants. It covers the
 * left list of product types, the right expandable product list, the plus and minus counts, the
 * choice panel for products with options, the cart bar and the favourite icon. A menu opens from a
 * parsed merchant (withMerchant) or from an id (byId), and open waits until the product list has
 * rows. Clicks that animate are followed by settle(), which runs the animation on the main looper
 * before anything is checked. The @Before reset gives each test fresh server data.
 */
package com.norvivel.flycat;

import static com.norvivel.flycat.TestSupport.textOf;
import static com.norvivel.flycat.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.User;
import com.norvivel.flycat.ui.login.LoginActivity;
import com.norvivel.flycat.ui.ProductActivity;
import com.norvivel.flycat.ui.UiOrderConfirm;
import com.norvivel.flycat.ui.SettingActivity;
import com.norvivel.stubserver.FlycatServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(FlycatTestRunner.class)
public class MenuTest {
	/**
	 * One server for the JVM; tests read server.state again on each use, so they see whatever
	 * reset() leaves.
	 */
	static final FlycatServer server = FlycatServer.get();

	@Before
	public void reset() {
		server.reset();
	}

	/** Logs the seeded user 1 (tester) in with a token the stand-in knows. */
	static void login() {
		// The token goes in under the state lock and is then saved with user 1, so the app's
		// requests are answered for uid 1.
		synchronized (server.state) { server.state.tokens.put("menu-token", 1L); }
		((Application) RuntimeEnvironment.getApplication()).saveLoginInfo(new User(1L, "tester", "123456", "menu-token"));
	}

	/** The Intent MerchantActivity sends for a row: the merchant as the list loaded it. */
	static Intent withMerchant(long id) {
		// The seeded entry, turned into text, goes through Merchant.parse, giving the object a
		// list row passes on.
		Merchant m = Merchant.parse(String.valueOf(server.state.merchants.get(id)));
		return new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("merchant", m);
	}

	/** The Intent a banner or hot row sends. */
	static Intent byId(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("id", id);
	}

	static ProductActivity open(Intent i) throws Exception {
		ProductActivity a = Robolectric.buildActivity(ProductActivity.class, i).setup().get();
		// Waits until the list exists and has at least one row, which means the menu has loaded.
		waitFor(() -> a.findViewById(R.id.shopmenu_content_list) != null
				&& ((ViewGroup) a.findViewById(R.id.shopmenu_content_list)).getChildCount() > 0);
		return a;
	}

	/** Lets the fly-in animation finish. */
	static void settle() {
		// Moves the main looper's clock on by one second, running any animation step or delayed
		// post due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The shown row of the list whose name view (id) reads name. */
	static View row(View list, int id, String name) {
		ViewGroup g = (ViewGroup) list;
		// Only rows the list has laid out are searched, so a product scrolled out of view is not
		// found; the error lists the text shown.
		for (int i = 0; i < g.getChildCount(); i++) {
			TextView t = g.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().equals(name)) return g.getChildAt(i);
		}
		throw new AssertionError(name + " not in\n" + textOf(list));
	}

	static void tap(ProductActivity a, String product, int button) {
		row(a.findViewById(R.id.shopmenu_content_list), R.id.item_shopname, product).findViewById(button).performClick();
		settle();
	}

	static String shown(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String shown(ProductActivity a, int id) {
		return shown(a.getWindow().getDecorView(), id);
	}

	static boolean broadcast(String action) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(i.getAction())) return true;
		return false;
	}

	/** The left type row shows the highlight. */
	static boolean lit(ListView types, int i) {
		// Compares the exact colour 0xFFFF8800 of the row's title; any other colour counts as not
		// highlighted.
		return ((TextView) types.getChildAt(i).findViewById(R.id.txt_left_title)).getCurrentTextColor() == 0xFFFF8800;
	}

	@Test
	public void menuListsTypesAndProductsAndTheHeaderFollowsTheLeftList() throws Exception {
		ProductActivity a = open(withMerchant(1102));
		ListView types = a.findViewById(R.id.shopmenu_type_list);
		ExpandableListView products = a.findViewById(R.id.shopmenu_content_list);
		assertEquals("小吃\n粉面\n饮品\n", textOf(types));
		String right = textOf(products);
		assertTrue(right, right.startsWith("小吃\n丝娃娃\n") && right.contains("￥10.00"));
		assertTrue(lit(types, 0));

		types.getChildAt(1).performClick();
		settle();
		// After tapping 粉面, the first visible row of the right list belongs to group 1.
		assertEquals(1, ExpandableListView.getPackedPositionGroup(
				products.getExpandableListPosition(products.getFirstVisiblePosition())));
		assertTrue(textOf(products), textOf(products).startsWith("粉面\n牛肉粉\n"));
		assertTrue(lit(types, 1) && !lit(types, 0));

		products.setSelection(0); // the list scrolled back to the top
		settle();
		assertTrue(lit(types, 0) && !lit(types, 1));
	}

	@Test
	public void closedShopShowsRestAndWeishangAndGiftHideAddToCart() throws Exception {
		ProductActivity closed = open(withMerchant(1105));
		// Merchant 1105 is closed: the bar shows the rest text, and the cart buttons and per-row
		// plus and minus are hidden.
		assertEquals("店铺休息中,不接收订单", shown(closed, R.id.price_textview));
		assertEquals(View.GONE, closed.findViewById(R.id.shoppingcart_btns).getVisibility());
		assertEquals(View.GONE, closed.findViewById(R.id.shoppingcart_container).getVisibility());
		View rowView = row(closed.findViewById(R.id.shopmenu_content_list), R.id.item_shopname, "卤蛋");
		assertEquals(View.GONE, rowView.findViewById(R.id.plus_minus_container).getVisibility());

		for (long id : new long[] { 1161, 1151 }) {
			ProductActivity a = open(withMerchant(id));
			// For these two merchants, a chosen product offers only ordering at once, never add to
			// cart.
			tap(a, id == 1161 ? "老干妈礼盒" : "康乃馨", R.id.shopmenu_dish_plus);
			assertEquals(View.VISIBLE, a.findViewById(R.id.go_order).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.add_cart).getVisibility());
		}
	}

	@Test
	public void byIdLoadsTheMerchantAndBlMapsByCity() throws Exception {
		Application app = (Application) RuntimeEnvironment.getApplication();
		app.saveCity("贵阳市");
		// bl is not a numeric id; which shop it opens depends on the saved city.
		assertEquals("飞猫便利店", shown(open(byId("bl")), R.id.changeplace_title_city));
		app.saveCity("安顺市");
		ProductActivity a = open(byId("bl"));
		assertEquals("安顺飞猫便利店", shown(a, R.id.changeplace_title_city));
		assertTrue(textOf(a.findViewById(R.id.shopmenu_content_list)).contains("薯片"));
	}

	/** A menu opened by id whose merchant the server fails on says so. */
	@Test
	@SuppressWarnings("unchecked")
	public void byIdServerFailureSaysSo() throws Exception {
		((Map<Long, Object>) (Object) server.state.merchants).put(1101L, "坏"); // the server fails on it
		// Building the activity starts the load by id, which the server now fails.
		Robolectric.buildActivity(ProductActivity.class, byId("1101")).setup();
		waitFor(() -> "操作失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void plusAndMinusChangeCountTotalAndBadgeAlsoInTheChosenList() throws Exception {
		ProductActivity a = open(withMerchant(1102));
		// Two 丝娃娃 and one 洋芋粑 give ￥26.00, and one 丝娃娃 less gives ￥16.00, so 丝娃娃 costs 10 and 洋芋粑
		// 6.
		tap(a, "丝娃娃", R.id.shopmenu_dish_plus);
		tap(a, "丝娃娃", R.id.shopmenu_dish_plus);
		tap(a, "洋芋粑", R.id.shopmenu_dish_plus);
		View list = a.findViewById(R.id.shopmenu_content_list);
		assertEquals("2", shown(row(list, R.id.item_shopname, "丝娃娃"), R.id.shopmenu_dish_count));
		assertEquals("共 ￥26.00", shown(a, R.id.price_textview).trim());
		// The badge counts distinct products, not pieces: 2 here with three pieces.
		assertEquals("2", shown(a, R.id.buytotal_textview));
		tap(a, "丝娃娃", R.id.shopmenu_dish_minus);
		assertEquals("1", shown(row(list, R.id.item_shopname, "丝娃娃"), R.id.shopmenu_dish_count));
		assertEquals("共 ￥16.00", shown(a, R.id.price_textview).trim());

		// Tapping the cart bar opens the chosen list, whose plus and minus change the same counts.
		a.findViewById(R.id.shoppingcart_container).performClick();
		settle();
		View chosen = a.findViewById(R.id.shopmenu_buydish_listview);
		assertEquals(View.VISIBLE, a.findViewById(R.id.shopmenu_buydish_container).getVisibility());
		row(chosen, R.id.shopmenu_dish_item_name, "洋芋粑").findViewById(R.id.shopmenu_dish_plus).performClick();
		settle();
		assertEquals("2", shown(row(chosen, R.id.shopmenu_dish_item_name, "洋芋粑"), R.id.shopmenu_dish_count));
		row(chosen, R.id.shopmenu_dish_item_name, "丝娃娃").findViewById(R.id.shopmenu_dish_minus).performClick();
		settle();
		// 丝娃娃 at zero leaves the chosen list, and two 洋芋粑 at 6 give ￥12.00 with a badge of 1.
		assertFalse(textOf(chosen).contains("丝娃娃"));
		assertEquals("共 ￥12.00", shown(a, R.id.price_textview).trim());
		assertEquals("1", shown(a, R.id.buytotal_textview));
		// In the product list a zero count shows as empty text, not as 0.
		assertEquals("", shown(row(list, R.id.item_shopname, "丝娃娃"), R.id.shopmenu_dish_count));
	}

	@Test
	public void choicePanelKeepsCountAndNoteWhichGoOutAsDiyDesc() throws Exception {
		login();
		ProductActivity a = open(withMerchant(1102));
		((ViewGroup) a.findViewById(R.id.shopmenu_type_list)).getChildAt(1).performClick(); // 粉面
		settle();
		tap(a, "牛肉粉", R.id.shopmenu_dish_plus);
		View panel = a.findViewById(R.id.attr_container);
		ViewGroup choices = a.findViewById(R.id.waimai_standard_list);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("小碗\n大碗\n", textOf(choices));
		choices.getChildAt(0).performClick();
		assertEquals("￥ 10", shown(a, R.id.shopmenu_attr_single_price_show));
		a.findViewById(R.id.shopmenu_attr_close).performClick(); // closed untouched: nothing chosen
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("购物车是空的", shown(a, R.id.price_textview));

		tap(a, "牛肉粉", R.id.shopmenu_dish_plus);
		choices.getChildAt(1).performClick();
		assertEquals("￥ 14", shown(a, R.id.shopmenu_attr_single_price_show));
		// The panel's own plus adds the chosen option, 大碗, and its count box then reads 1.
		panel.findViewById(R.id.shopmenu_dish_plus).performClick();
		settle();
		TextView count = a.findViewById(R.id.shopmenu_dish_count_edit), note = a.findViewById(R.id.ed_jk);
		assertEquals("1", count.getText().toString());
		// Each box gets focus before its text is set, the way a user would type into it.
		count.requestFocus();
		count.setText("3");
		note.requestFocus();
		note.setText("不要香菜");
		a.findViewById(R.id.shopmenu_attr_close).performClick();
		settle();
		assertEquals(View.GONE, panel.getVisibility());
		// 3 of 大碗 at ￥14 each gives ￥42.00.
		assertEquals("共 ￥42.00", shown(a, R.id.price_textview).trim());

		a.findViewById(R.id.add_cart).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
		// The server keeps carts by user, then by merchant: user 1, merchant 1102.
		String cart = String.valueOf(server.state.carts.get(1L).get(1102L));
		assertTrue(cart, cart.contains("\"num\":3") && cart.contains("\"diyDesc\":\"不要香菜\"")
				&& cart.contains("大碗") && !cart.contains("小碗"));
	}

	/** The count box of the choice panel shows the chosen item's count, empty when it is not in the cart, and does nothing while no item is chosen. */
	@Test
	public void choicePanelCountBoxFollowsTheChosenItem() throws Exception {
		ProductActivity a = open(withMerchant(1102));
		((ViewGroup) a.findViewById(R.id.shopmenu_type_list)).getChildAt(1).performClick(); // 粉面
		settle();
		tap(a, "牛肉粉", R.id.shopmenu_dish_plus);
		ViewGroup choices = a.findViewById(R.id.waimai_standard_list);
		TextView count = a.findViewById(R.id.shopmenu_dish_count_edit);
		count.setText("2"); // no item chosen yet
		((TextView) a.findViewById(R.id.ed_jk)).setText("不要香菜");
		// Count and note typed while no option was chosen add nothing: the cart is still empty
		// after closing.
		a.findViewById(R.id.shopmenu_attr_close).performClick();
		assertEquals("购物车是空的", shown(a, R.id.price_textview));

		tap(a, "牛肉粉", R.id.shopmenu_dish_plus);
		// Reopened with no option chosen, the count box is empty.
		assertEquals("", count.getText().toString());
		choices.getChildAt(1).performClick();
		a.findViewById(R.id.attr_container).findViewById(R.id.shopmenu_dish_plus).performClick();
		settle();
		assertEquals("1", count.getText().toString());
		choices.getChildAt(0).performClick();
		// Switching to 小碗, which is not in the cart, empties the box; going back to 大碗 and
		// pressing minus brings it to zero.
		assertEquals("", count.getText().toString());
		choices.getChildAt(1).performClick();
		a.findViewById(R.id.attr_container).findViewById(R.id.shopmenu_dish_minus).performClick();
		assertEquals("", count.getText().toString());
		assertEquals("购物车是空的", shown(a, R.id.price_textview));
	}

	/** A row that showed a count and is scrolled round to a product with choices shows no count. */
	@Test
	@Config(qualifiers = "h300dp") // three rows fit, so the rows are reused
	public void reusedRowOfAProductWithChoicesShowsNoCount() throws Exception {
		ProductActivity a = open(withMerchant(1102));
		tap(a, "丝娃娃", R.id.shopmenu_dish_plus);
		ExpandableListView products = a.findViewById(R.id.shopmenu_content_list);
		// Scrolls 20 pixels at a time, at most 40 times, until a 牛肉粉 row is laid out; with three
		// rows visible, its view comes from rows scrolled away.
		for (int k = 0; k < 40 && !textOf(products).contains("牛肉粉"); k++) {
			products.scrollListBy(20);
			settle();
		}
		assertEquals("", shown(row(products, R.id.item_shopname, "牛肉粉"), R.id.shopmenu_dish_count));
	}

	@Test
	public void addToCartSendsBroadcastsAndOffersTheCartTab() throws Exception {
		login();
		ProductActivity a = open(withMerchant(1102));
		tap(a, "丝娃娃", R.id.shopmenu_dish_plus);
		tap(a, "丝娃娃", R.id.shopmenu_dish_plus);
		a.findViewById(R.id.add_cart).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel) != null);
		// Within merchant 1102, the line for item 110204 holds num 2 after the two plus taps.
		String cart = String.valueOf(server.state.carts.get(1L).get(1102L).get(110204L));
		assertTrue(cart, cart.contains("\"num\":2"));
		assertTrue(broadcast("com.norvivel.flycat.action.CART_UPDATE"));

		Dialog tip = ShadowDialog.getLatestDialog();
		SettingActivity later = Robolectric.buildActivity(SettingActivity.class).setup().get(); // a screen opened after the menu
		// Cancel on the tip closes only the menu, then sends the switch broadcast.
		tip.findViewById(R.id.btn_cancel).performClick();
		assertTrue(a.isFinishing() && !later.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent chg = sent.get(sent.size() - 1);
		assertEquals("com.norvivel.flycat.action.CHG_UPDATE", chg.getAction());
		// toIndex 2 is the tab index the tab host is asked to switch to.
		assertEquals(2, chg.getIntExtra("toIndex", -1));
	}

	/** An add to cart that the server refuses (the shop has just closed) says so. */
	@Test
	@SuppressWarnings("unchecked")
	public void refusedAddToCartSaysSo() throws Exception {
		login();
		ProductActivity a = open(withMerchant(1102));
		tap(a, "丝娃娃", R.id.shopmenu_dish_plus);
		((Map<String, Object>) (Object) server.state.merchants.get(1102L)).put("open", false);
		// The shop is closed on the server after the menu loaded, so the app still offers add to
		// cart and the server refuses it.
		a.findViewById(R.id.add_cart).performClick();
		waitFor(() -> "操作失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// A refused add sends no cart update.
		assertFalse(broadcast("com.norvivel.flycat.action.CART_UPDATE"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void orderNowOpensConfirmWithThisMerchantsChosenProducts() throws Exception {
		login();
		ProductActivity a = open(withMerchant(1102));
		tap(a, "丝娃娃", R.id.shopmenu_dish_plus);
		tap(a, "恋爱豆腐果", R.id.shopmenu_dish_plus);
		a.findViewById(R.id.go_order).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(UiOrderConfirm.class.getName(), next.getComponent().getClassName());
		// Only this merchant goes, carrying the two products with a count; 丝娃娃 was tapped first
		// and comes first.
		ArrayList<Merchant> ms = (ArrayList<Merchant>) next.getSerializableExtra("merchants");
		assertEquals(1, ms.size());
		assertEquals(Long.valueOf(1102), ms.get(0).getId());
		assertEquals(2, ms.get(0).getListItems().size());
		assertEquals("丝娃娃", ms.get(0).getListItems().get(0).getName());
		assertEquals(Integer.valueOf(1), ms.get(0).getListItems().get(0).getNum());
		assertEquals("美食", next.getStringExtra("category"));
	}

	@Test
	public void cartOrderAndFavouriteNeedLoginAndCartAndOrderNeedNetwork() throws Exception {
		ProductActivity a = open(withMerchant(1102));
		tap(a, "丝娃娃", R.id.shopmenu_dish_plus);
		// While logged out, add to cart, order now and the favourite icon each start
		// LoginActivity.
		for (int id : new int[] { R.id.add_cart, R.id.go_order, R.id.actionbar_right }) {
			a.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		login();
		// Every network is marked disconnected, so the app's connectivity check fails before any
		// request.
		for (NetworkInfo n : ((ConnectivityManager) a.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.getAllNetworkInfo())
			shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		for (int id : new int[] { R.id.add_cart, R.id.go_order }) {
			a.findViewById(id).performClick();
			assertEquals("当前网络不可用，请稍后再试", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		// Nothing reached the server: user 1 still has no cart, and the favourites are still the
		// seeded 1101 without 1102.
		assertNull(server.state.carts.get(1L));
		assertTrue(server.state.favs.get(1L).contains(1101L) && !server.state.favs.get(1L).contains(1102L));
	}

	static int favIcon(ProductActivity a) {
		// The icon is the background of actionbar_right, identified by the resource it was created
		// from.
		return shadowOf(a.findViewById(R.id.actionbar_right).getBackground()).getCreatedFromResId();
	}

	@Test
	public void favouriteIconShowsTheRealStateOnBothPathsAndTogglesOnTheServer() throws Exception {
		login();
		ProductActivity byId = open(byId("1101"));
		// 1101 is seeded as a favourite of user 1, so the id path must show the filled icon once
		// the state arrives.
		waitFor(() -> favIcon(byId) == R.drawable.favorite_s);
		byId.findViewById(R.id.actionbar_right).performClick();
		waitFor(() -> favIcon(byId) == R.drawable.favorite_n);
		assertEquals("取消收藏成功.", ShadowToast.getTextOfLatestToast());
		assertFalse(server.state.favs.get(1L).contains(1101L));

		ProductActivity passed = open(withMerchant(1151));
		// 1151 is a seeded favourite as well, so the path from a parsed merchant must show the
		// server's state too.
		waitFor(() -> favIcon(passed) == R.drawable.favorite_s);
		ProductActivity other = open(withMerchant(1102));
		// 1102 is not a favourite yet, so this tap adds it on the server.
		other.findViewById(R.id.actionbar_right).performClick();
		waitFor(() -> favIcon(other) == R.drawable.favorite_s);
		assertTrue(server.state.favs.get(1L).contains(1102L));
	}
}
