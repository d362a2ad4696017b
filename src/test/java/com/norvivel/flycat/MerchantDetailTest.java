/*
 * Robolectric tests of the merchant detail screen, run against the in-process stub server. Each
 * test resets the server, may save a logged-in user, then reaches the detail screen the way a user
 * would: home hot row, then menu, then detail. Every screen after the first is built from the
 * intent the previous one started. The tests seed or corrupt the server's comment and merchant
 * maps to force success or failure, then check adapter counts, toasts, button backgrounds and the
 * server's favourite set. detail() is also used by the photo test, so it must return a fully
 * loaded screen.
 */
package com.norvivel.flycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ab.view.pullview.AbPullListView;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.User;
import com.norvivel.flycat.ui.MerchantDetailActivity;
import com.norvivel.flycat.ui.ProductActivity;
import com.norvivel.flycat.ui.UiIndex;
import com.norvivel.flycat.ui.login.LoginActivity;
import com.norvivel.stubserver.FlycatServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(FlycatTestRunner.class)
public class MerchantDetailTest {

	@Before
	public void reset() {
		// Clears comments, favourites and map edits made by earlier tests, so the counts asserted
		// below start from the seeded data.
		FlycatServer.get().reset();
	}

	/**
	 * User id 1 matches the key isFav reads from the server's favourite map.
	 */
	static void login() {
		((Application) RuntimeEnvironment.getApplication()).saveLoginInfo(new User(1L, "tester", "123456", "t1"));
	}

	/** The detail screen of 花溪王记牛肉粉 as the app opens it: its home hot row opens the menu, whose button opens the detail. */
	static MerchantDetailActivity detail() throws Exception {
		UiIndex index = MerchantListTest.home();
		ViewGroup hot = index.findViewById(R.id.hotListViewLL);
		// There is no break, so every row whose text starts with that name is clicked.
		for (int i = 0; i < hot.getChildCount(); i++)
			if (TestSupport.textOf(hot.getChildAt(i)).startsWith("花溪王记牛肉粉"))
				hot.getChildAt(i).performClick();
		// The hot row's click only records the started intent; building ProductActivity from it
		// replays that launch.
		ProductActivity p = Robolectric.buildActivity(ProductActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
		// The button gets its listener only once the menu is ready, and a click on a view without
		// a listener does nothing.
		TestSupport.waitFor(() -> p.findViewById(R.id.btnGetMp3s1).hasOnClickListeners());
		p.findViewById(R.id.btnGetMp3s1).performClick();
		MerchantDetailActivity d = Robolectric.buildActivity(MerchantDetailActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		AbPullListView list = d.findViewById(R.id.merchantCommentListView);
		// The count also includes header and footer rows, so more than 2 means at least one
		// comment row has arrived.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
		// Runs queued main-looper work so rows are bound before callers read their text.
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	private static int favIcon(MerchantDetailActivity d) {
		// Returns the resource id the background was created from, which the test compares with
		// favorite_n or favorite_s.
		return shadowOf(d.findViewById(R.id.addFavorite).getBackground()).getCreatedFromResId();
	}

	private static boolean isFav(long mid) {
		return ((Set<?>) FlycatServer.get().state.favs.get(1L)).contains(mid);
	}

	/** Header and comments with load-more; the favourite button adds and removes; btnExitSys1 opens the menu. */
	@Test
	@Config(qualifiers = "w400dp-h2000dp") // the header and two comment rows fit: they must not swap views on load-more
	public void detailShowsMerchantCommentsAndFavourite() throws Exception {
		// With the one comment the merchant already has, this makes 25: page 1 holds 20 and page 2
		// holds 5.
		for (int i = 0; i < 24; i++)
			FlycatServer.get().addComment(1102L, "13800000000", 4, "第" + i + "条", i + 1);
		login();
		MerchantDetailActivity d = detail();
		AbPullListView list = d.findViewById(R.id.merchantCommentListView);
		// One list header row, the merchant header, 20 comments of page 1, and the load-more
		// footer.
		assertEquals(1 + 1 + 20 + 1, list.getAdapter().getCount());
		String header = TestSupport.textOf(list.getChildAt(1));
		for (String s : new String[] { "花溪王记牛肉粉", "4.8", "07:00 - 20:00", "贵阳市云岩区喷水池路3号", "暂无公告", "(共25条)",
				"花溪王记牛肉粉，喷水池的中餐店，飞猫派送到家。" })
			assertTrue(header, header.contains(s));
		// The commenter's phone number is shown masked and ends with a newline before the rest of
		// the row.
		assertTrue(TestSupport.textOf(list.getChildAt(2)).startsWith("138****000\n"));
		assertEquals(R.drawable.favorite_n, favIcon(d));

		// Scrolls in steps, idling after each, so the footer is laid out and clickable.
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(300);
			shadowOf(Looper.getMainLooper()).idle();
		}
		list.getFooterView().performClick();
		// All 25 comments are now rows, with the same header, header row and footer around them.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 1 + 25 + 1);
		// A page shorter than 20 means there is nothing more to load, so the footer is hidden.
		assertFalse(list.getFooterView().getVisibility() == View.VISIBLE);

		// Adding and then removing the favourite checks the server set and the icon each time.
		d.findViewById(R.id.addFavorite).performClick();
		TestSupport.waitFor(() -> "添加收藏成功.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(isFav(1102L));
		assertEquals(R.drawable.favorite_s, favIcon(d));
		d.findViewById(R.id.addFavorite).performClick();
		TestSupport.waitFor(() -> "取消收藏成功.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(isFav(1102L));
		assertEquals(R.drawable.favorite_n, favIcon(d));

		d.findViewById(R.id.btnExitSys1).performClick();
		Intent menu = shadowOf(d).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), menu.getComponent().getClassName());
		// The menu is reopened for merchant 1102 and the detail finishes itself.
		assertEquals(Long.valueOf(1102), ((Merchant) menu.getSerializableExtra("merchant")).getId());
		assertTrue(d.isFinishing());
	}

	/** A load-more that fails appends nothing and can be tried again, whether the reply cannot be read or the server fails; a first load that fails takes its progress dialog away. */
	@Test
	@SuppressWarnings("unchecked")
	public void failedCommentLoadSaysSo() throws Exception {
		for (int i = 0; i < 24; i++)
			FlycatServer.get().addComment(1102L, "13800000000", 4, "第" + i + "条", i + 1);
		MerchantDetailActivity d = detail();
		AbPullListView list = d.findViewById(R.id.merchantCommentListView);
		// Index 24 is the 25th comment, which is served on page 2 (items 20 to 24).
		Map<String, Object> last = (Map<String, Object>) ((List<?>) FlycatServer.get().state.comments.get(1102L)).get(24);
		last.put("creatTime", "坏"); // page 2 cannot be read
		list.getFooterView().performClick();
		// The test waits for the loading text to go rather than for a count change, because a
		// failed load must leave the count as it is.
		TestSupport.waitFor(() -> !TestSupport.textOf(list.getFooterView()).contains("正在加载"));
		assertEquals(1 + 1 + 20 + 1, list.getAdapter().getCount());
		assertEquals("获取评论数据失败", ShadowToast.getTextOfLatestToast());

		// A fresh activity from the same intent loads page 1 again from the repaired data.
		last.put("creatTime", 0L);
		MerchantDetailActivity e = Robolectric.buildActivity(MerchantDetailActivity.class, d.getIntent()).setup().get();
		AbPullListView list2 = e.findViewById(R.id.merchantCommentListView);
		TestSupport.waitFor(() -> list2.getAdapter().getCount() > 2);
		Map<String, Object> m = (Map<String, Object>) (Object) FlycatServer.get().state.merchants.get(1102L);
		// put returns the old value so it can be put back below.
		Object photos = m.put("_photos", "x"); // the server fails
		list2.getFooterView().performClick();
		TestSupport.waitFor(() -> !TestSupport.textOf(list2.getFooterView()).contains("正在加载"));
		assertEquals(1 + 1 + 20 + 1, list2.getAdapter().getCount());
		m.put("_photos", photos);
		// Reaching 25 rows shows that the retry asked for page 2 again and not page 3.
		list2.getFooterView().performClick(); // page 2 again
		TestSupport.waitFor(() -> list2.getAdapter().getCount() == 1 + 1 + 25 + 1);
		// Left broken on purpose, so the next first load fails.
		m.put("_photos", "x");

		// Counting toasts detects a new one even if it repeats the same text.
		int toasts = ShadowToast.shownToastCount();
		Robolectric.buildActivity(MerchantDetailActivity.class, d.getIntent()).setup();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// After the failed first load, the latest dialog (the progress dialog) is no longer
		// showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Logged out, the favourite button opens the login screen and changes nothing. */
	@Test
	public void favouriteNeedsLogin() throws Exception {
		// No login() here, so the user is logged out after the reset.
		MerchantDetailActivity d = detail();
		d.findViewById(R.id.addFavorite).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertFalse(isFav(1102L));
	}
}
