/*
 * Robolectric tests of the merchant list screen, plus helpers that other tests reuse. home() and
 * foodList() open the tab host and the food list. network() fakes connectivity, pullDown() feeds a
 * drag gesture, names() reads merchants out of the adapter, and pick() clicks rows in the open
 * filter popup. Tests page with the footer, reload with pull-down, filter through the
 * ExpandTabView tabs, and force failures by going offline or by corrupting merchant 1102 on the
 * stub server. Counts such as 20, 26, 9 and 3 come from the server's seeded merchants and a page
 * size of 20.
 */
package com.norvivel.flycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ab.view.pullview.AbPullListView;
import com.norvivel.flycat.customView.expandTabView.ExpandTabView;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.ui.MerchantActivity;
import com.norvivel.flycat.ui.ProductActivity;
import com.norvivel.flycat.ui.UiIndex;
import com.norvivel.flycat.ui.UiTabHost;
import com.norvivel.stubserver.FlycatServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(FlycatTestRunner.class)
public class MerchantListTest {

	@Before
	public void reset() {
		// Undoes renames and corrupt fields left by earlier tests.
		FlycatServer.get().reset();
	}

	/** The home tab, after its first load. */
	static UiIndex home() throws Exception {
		UiTabHost host = Robolectric.buildActivity(UiTabHost.class).setup().get();
		// The home tab runs as a child activity, so it is reached through the host's
		// LocalActivityManager.
		UiIndex index = (UiIndex) host.getLocalActivityManager().getCurrentActivity();
		// The hot-row merchant's name appearing anywhere in the window means the first load has
		// finished.
		TestSupport.waitFor(() -> TestSupport.textOf(index.getWindow().getDecorView()).contains("花溪王记牛肉粉"));
		return index;
	}

	/** The merchant list that the home tab's 美食 button opens, after its first load. */
	static MerchantActivity foodList() throws Exception {
		UiIndex index = home();
		index.findViewById(R.id.btn_food).performClick();
		// The click only records the intent; the list activity is then built from it.
		Intent intent = shadowOf(index).getNextStartedActivity();
		MerchantActivity a = Robolectric.buildActivity(MerchantActivity.class, intent).setup().get();
		// Waits for the first page, since callers assert on it right away.
		TestSupport.waitFor(() -> names(a.findViewById(R.id.merchantListView)).size() > 0);
		return a;
	}

	/** Takes the device off every network. */
	static void offline() {
		network(NetworkInfo.State.DISCONNECTED);
	}

	static void network(NetworkInfo.State state) {
		// Wifi and mobile are both set to the same state. DetailedState.valueOf(state.name())
		// works only for names both enums share; UNKNOWN has no DetailedState counterpart and
		// would throw IllegalArgumentException.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0,
					state == NetworkInfo.State.CONNECTED, state));
	}

	/** Names of the merchants the list holds, in order. */
	static List<String> names(ListView list) {
		List<String> l = new ArrayList<String>();
		ListAdapter ad = list.getAdapter();
		// A list with no adapter yields an empty list. Only Merchant items are kept, so header and
		// footer rows are skipped.
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			if (ad.getItem(i) instanceof Merchant) l.add(((Merchant) ad.getItem(i)).getName());
		return l;
	}

	static void pullDown(View list) {
		// All events share time t. The gesture goes down at y 5, makes 15 moves in 30 px steps up
		// to 455, then lifts there: a drag of 450 px. Callers first scroll to row 0.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int y = 35; y <= 455; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 455, 0));
	}

	/** Page 1 of 美食 in 贵阳市 (26 merchants, open ones first), the footer appends page 2, pull-down reloads page 1. */
	@Test
	public void listLoadsPagesAndPullDownReloads() throws Exception {
		MerchantActivity a = foodList();
		AbPullListView list = a.findViewById(R.id.merchantListView);
		// 贵阳市 sends no sort: open merchants come first, so the two closed ones are on page 2
		assertEquals(20, names(list).size());
		assertFalse(names(list).contains("青云夜市烧烤") || names(list).contains("喷水池豆花面"));
		assertEquals(View.VISIBLE, list.getFooterView().getVisibility());
		list.getFooterView().performClick();
		TestSupport.waitFor(() -> names(list).size() == 26);
		// The last two of the 26 are the closed ones.
		assertTrue(names(list).subList(24, 26).containsAll(Arrays.asList("青云夜市烧烤", "喷水池豆花面")));
		assertFalse(list.getFooterView().getVisibility() == View.VISIBLE);

		// Position 0 is a header row, so position 1 is the first merchant.
		Merchant first = (Merchant) list.getAdapter().getItem(1);
		((Map<String, Object>) FlycatServer.get().state.merchants.get(first.getId())).put("name", "新店");
		list.setSelection(0);
		pullDown(list);
		// Back to 20: the reload replaces the 26 rows instead of adding to them.
		TestSupport.waitFor(() -> names(list).size() == 20);
		assertEquals("新店", names(list).get(0));
		// More pages exist again, so the footer is back.
		assertEquals(View.VISIBLE, list.getFooterView().getVisibility());
	}

	/** A failed load-more says so and appends nothing; a failed reload or first load says so and shows 暂无商家. */
	@Test
	public void failedLoadSaysSo() throws Exception {
		MerchantActivity a = foodList();
		AbPullListView list = a.findViewById(R.id.merchantListView);
		// Going offline makes the next load-more fail.
		offline();
		list.getFooterView().performClick();
		TestSupport.waitFor(() -> "获取商户数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, names(list).size());
		network(NetworkInfo.State.CONNECTED);
		list.getFooterView().performClick();
		// Reaching 26 shows the retry fetched page 2.
		TestSupport.waitFor(() -> names(list).size() == 26);
		offline();
		// The failure toast text is already the latest, so a count is needed to see that a new one
		// appeared.
		int failed = ShadowToast.shownToastCount();
		list.setSelection(0);
		pullDown(list);
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > failed);
		assertEquals("获取商户数据失败", ShadowToast.getTextOfLatestToast());
		assertTrue(names(list).isEmpty()); // not page 2 as the whole list
		int toasts = ShadowToast.shownToastCount();
		// A new activity built while still offline fails its first load and falls back to the
		// empty view.
		MerchantActivity b = Robolectric.buildActivity(MerchantActivity.class, a.getIntent()).setup().get();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("获取商户数据失败", ShadowToast.getTextOfLatestToast());
		assertTrue(b.findViewById(android.R.id.empty).isShown());
	}

	/** A load-more that the server fails appends nothing; the next one loads that page, not the one after. */
	@Test
	@SuppressWarnings("unchecked")
	public void serverFailedLoadMoreLoadsThatPageNext() throws Exception {
		MerchantActivity a = foodList();
		AbPullListView list = a.findViewById(R.id.merchantListView);
		Map<String, Object> m = (Map<String, Object>) (Object) FlycatServer.get().state.merchants.get(1102L);
		// Per the note, a non-boolean value makes the server fail. put returns the old value so it
		// can be restored.
		Object open = m.put("open", "x"); // the server fails
		list.getFooterView().performClick();
		TestSupport.waitFor(() -> "获取商户数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, names(list).size());
		m.put("open", open);
		list.getFooterView().performClick();
		// 26 is only reached if page 2 is requested again after the failure.
		TestSupport.waitFor(() -> names(list).size() == 26);
	}

	/** Clicks the row with that text in a list of the open filter panel. */
	static void pick(int listId, String text) {
		// Lets the popup opened by the tab click lay out its rows before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
		for (int i = 0; i < lv.getChildCount(); i++)
			if (TestSupport.textOf(lv.getChildAt(i)).equals(text + "\n")) {
				lv.getChildAt(i).performClick();
				return;
			}
		// Fails and lists the panel's text, so a wrong label shows what was there.
		throw new AssertionError(text + " not in " + TestSupport.textOf(lv));
	}

	/** An area, a sub-type and a sort each reload page 1 with the tab showing the choice; Back closes a panel first. */
	@Test
	public void filtersReloadPageOne() throws Exception {
		MerchantActivity a = foodList();
		AbPullListView list = a.findViewById(R.id.merchantListView);
		ExpandTabView bar = a.findViewById(R.id.expandtab_view);
		// Loading page 2 first makes each filter replace 26 rows, proving it reloads page 1.
		list.getFooterView().performClick();
		TestSupport.waitFor(() -> names(list).size() == 26);
		// Tab children: 0 is the area, 1 the category, 2 the sort.
		bar.getChildAt(0).performClick();
		// An area is picked in the left list and a region in the right list, which sets the
		// filter.
		pick(R.id.listView, "南明区");
		pick(R.id.listView2, "全部南明区");
		TestSupport.waitFor(() -> names(list).size() == 9);
		assertEquals("全部南明区", bar.getTitle(0));
		bar.getChildAt(1).performClick();
		pick(R.id.listView2, "火锅");
		// The category is combined with the area already chosen: 3 of the 9.
		TestSupport.waitFor(() -> names(list).size() == 3);
		assertEquals("火锅", bar.getTitle(1));
		bar.getChildAt(2).performClick();
		pick(R.id.listView, "评分最高");
		TestSupport.waitFor(() -> names(list).equals(Arrays.asList("青云路烙锅", "河滨豆米火锅", "花果园火锅")));
		assertEquals("评分最高", bar.getTitle(2));

		// Reopens the sort panel: the first Back only closes the popup and the second finishes the
		// activity.
		bar.getChildAt(2).performClick();
		a.onBackPressed();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** A region of another area after 全部X shows that region's shops, 全部商区 clears both; 全部X sets the category, a sub-type its own, 全部分类 drops it; 销量 sorts by sales. */
	@Test
	public void otherFilterChoices() throws Exception {
		MerchantActivity a = foodList();
		AbPullListView list = a.findViewById(R.id.merchantListView);
		ExpandTabView bar = a.findViewById(R.id.expandtab_view);
		bar.getChildAt(0).performClick();
		pick(R.id.listView, "南明区");
		pick(R.id.listView2, "全部南明区");
		TestSupport.waitFor(() -> names(list).size() == 9);
		bar.getChildAt(0).performClick();
		// A region in another area replaces the area filter: 4 shops, not an intersection with the
		// 9.
		pick(R.id.listView, "云岩区");
		pick(R.id.listView2, "大西门");
		TestSupport.waitFor(() -> names(list).size() == 4);
		assertEquals("大西门", bar.getTitle(0));
		bar.getChildAt(1).performClick();
		pick(R.id.listView, "礼品");
		pick(R.id.listView2, "全部礼品");
		// No merchant matches this category in that region, so the empty view shows.
		TestSupport.waitFor(() -> names(list).isEmpty());
		assertTrue(a.findViewById(android.R.id.empty).isShown());
		bar.getChildAt(0).performClick();
		pick(R.id.listView, "全部商区");
		pick(R.id.listView2, "全部商区");
		// With area and region both cleared, only the category filters, giving 4.
		TestSupport.waitFor(() -> names(list).size() == 4);
		bar.getChildAt(1).performClick();
		pick(R.id.listView, "美食");
		pick(R.id.listView2, "火锅"); // a sub-type of another category: its own category is looked up
		TestSupport.waitFor(() -> names(list).size() == 6);
		bar.getChildAt(1).performClick();
		pick(R.id.listView, "全部分类");
		pick(R.id.listView2, "全部分类");
		// With all filters gone, the list is paged again: 20 rows and a visible footer.
		TestSupport.waitFor(() -> names(list).size() == 20 && list.getFooterView().getVisibility() == View.VISIBLE);
		bar.getChildAt(2).performClick();
		pick(R.id.listView, "销量最高");
		TestSupport.waitFor(() -> names(list).get(0).equals("飞猫便利店") && names(list).get(1).equals("花溪王记牛肉粉"));
		assertEquals("销量最高", bar.getTitle(2));
	}

	/** A row opens the menu of that merchant. */
	@Test
	public void rowOpensMenu() throws Exception {
		MerchantActivity a = foodList();
		AbPullListView list = a.findViewById(R.id.merchantListView);
		// Child 2 is at position 2, the second merchant (names index 1), because position 0 is the
		// header.
		View row = list.getChildAt(2);
		list.performItemClick(row, 2, 2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(names(list).get(1), ((Merchant) next.getSerializableExtra("merchant")).getName());
	}
}
