/*
 * Drives the search screen opened from the home tab against the test server, covering paging, the
 * history list and failed loads. open resets the server and builds a fresh UiSearch for each test,
 * so every test starts from the server's own merchant data. Results arrive from background work,
 * so each search is followed by TestSupport.waitFor. history clears the key to bring the history
 * rows back and returns their text.
 */
package com.norvivel.flycat;

import static com.norvivel.flycat.MerchantListTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ab.view.pullview.AbPullListView;
import com.norvivel.flycat.ui.UiIndex;
import com.norvivel.flycat.ui.UiSearch;
import com.norvivel.stubserver.FlycatServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(FlycatTestRunner.class)
public class SearchTest {
	private UiSearch s;
	private AbPullListView list;

	/** The search screen that the home tab's search button opens. */
	@Before
	public void open() throws Exception {
		FlycatServer.get().reset();
		UiIndex index = MerchantListTest.home();
		index.findViewById(R.id.searchImgBtn).performClick();
		// Built from the intent the home screen actually started, so UiSearch gets whatever extras
		// the search button adds.
		s = Robolectric.buildActivity(UiSearch.class, shadowOf(index).getNextStartedActivity()).setup().get();
		list = s.findViewById(R.id.shoplist_listview);
	}

	private void search(String key) {
		((EditText) s.findViewById(R.id.actionbar_local)).setText(key);
		s.findViewById(R.id.actionbar_search).performClick();
	}

	/** The history rows shown after the search key is cleared. */
	private String history() {
		s.findViewById(R.id.actionbar_clear).performClick();
		// Clearing the key shows the history list again; idle runs the work this posts before the
		// list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView h = s.findViewById(R.id.shoplist_history_listview);
		assertTrue(h.isShown() && s.findViewById(R.id.actionbar_local).isShown());
		return TestSupport.textOf(h);
	}

	/** Puts 贵阳 before the name of every merchant in 贵阳市 (33 of them). */
	private static void renameAll() {
		// Once all 33 names start with 贵阳, that key matches the whole city: a first page of 20,
		// then 13 more.
		for (Object m : FlycatServer.get().state.merchants.values())
			if ("贵阳市".equals(((Map<?, ?>) m).get("_city")))
				((Map<String, Object>) m).put("name", "贵阳" + ((Map<?, ?>) m).get("name"));
	}

	/** A blank key asks for one; a key finds the city's merchants by name, page by page, and goes into the history. */
	@Test
	public void searchFindsMerchantsByName() throws Exception {
		renameAll();
		// A key of only a space counts as blank: it gives a prompt toast, and, as history() shows
		// below, nothing is kept.
		search(" ");
		assertEquals("请输入商户名称搜索", ShadowToast.getTextOfLatestToast());
		search("贵阳");
		TestSupport.waitFor(() -> names(list).size() == 20);
		assertTrue(list.isShown());
		list.getFooterView().performClick();
		TestSupport.waitFor(() -> names(list).size() == 33);
		assertFalse(list.getFooterView().getVisibility() == View.VISIBLE);
		assertEquals("贵阳\n清空搜索历史\n", history());
	}

	/** History: newest first without repeats, a search with no match says so and is not kept; a row searches again; the last row clears. */
	@Test
	public void historyRowsSearchAgainAndClear() throws Exception {
		search("火锅");
		TestSupport.waitFor(() -> names(list).size() == 3);
		search("粉");
		TestSupport.waitFor(() -> names(list).size() == 4);
		// Repeating 火锅 moves it to the top instead of adding a second row.
		search("火锅");
		TestSupport.waitFor(() -> names(list).size() == 3);
		search("没有这家");
		// A key with no match shows the tip, clears the earlier rows and is left out of the
		// history.
		TestSupport.waitFor(() -> s.findViewById(R.id.showtip_text).isShown() && !TestSupport.textOf(list).contains("火锅"));
		assertEquals("抱歉，没有您要找的商户\n", TestSupport.textOf(s.findViewById(R.id.showtip_container)));
		assertEquals("火锅\n粉\n清空搜索历史\n", history());

		ListView h = s.findViewById(R.id.shoplist_history_listview);
		// Child 0 is 火锅 and child 1 is 粉, so this searches 粉 again and moves it first.
		h.getChildAt(1).performClick();
		TestSupport.waitFor(() -> names(list).size() == 4 && list.isShown());
		assertEquals("粉\n火锅\n清空搜索历史\n", history());
		// Child 2 is the clear-history row, after which the list shows no text.
		h.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", TestSupport.textOf(h));
	}

	/** A load-more that the server fails appends nothing and says so; the next one loads that page. */
	@Test
	@SuppressWarnings("unchecked")
	public void serverFailedLoadMoreSaysSo() throws Exception {
		renameAll();
		search("贵阳");
		TestSupport.waitFor(() -> names(list).size() == 20);
		Map<String, Object> m = (Map<String, Object>) (Object) FlycatServer.get().state.merchants.get(1102L);
		// put returns the old name so it can be restored below; with a null name the server fails
		// that page.
		Object name = m.put("name", null); // the server fails
		list.getFooterView().performClick();
		TestSupport.waitFor(() -> "获取商户数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, names(list).size());
		m.put("name", name);
		// The failed page was not counted as loaded, so this click asks for the same page and
		// reaches 33.
		list.getFooterView().performClick();
		TestSupport.waitFor(() -> names(list).size() == 33);
	}

	/** Offline, a load-more appends nothing and a search says the load failed, shows no earlier result and is not kept. */
	@Test
	public void failedSearchSaysSo() throws Exception {
		renameAll();
		search("贵阳");
		TestSupport.waitFor(() -> names(list).size() == 20);
		MerchantListTest.offline();
		list.getFooterView().performClick();
		TestSupport.waitFor(() -> "no net.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, names(list).size());
		search("火锅");
		// Waiting for the progress dialog to close as well ensures the failed search has finished
		// before the list is checked.
		TestSupport.waitFor(() -> "获取商户数据失败".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(names(list).isEmpty() && s.findViewById(R.id.showtip_text).isShown());
		assertEquals("贵阳\n清空搜索历史\n", history());
	}
}
