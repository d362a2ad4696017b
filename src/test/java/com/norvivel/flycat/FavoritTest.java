/*
 * Drives 我的收藏 from the 我 tab through FavoritActivity against the stub server. The test changes
 * user 1's favourite set directly in the server state, then refreshes to see the list follow. row
 * finds a shown child whose text starts with a name, and names from MerchantListTest reads the
 * list's merchant names in order. Waits cover the asynchronous loads, and looper idles let pending
 * layout settle before rows are looked up.
 */
package com.norvivel.flycat;

import static com.norvivel.flycat.MerchantListTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ab.view.pullview.AbPullListView;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.ui.FavoritActivity;
import com.norvivel.flycat.ui.ProductActivity;
import com.norvivel.flycat.ui.UiTabHost;
import com.norvivel.stubserver.FlycatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Set;

@RunWith(FlycatTestRunner.class)
public class FavoritTest {

	private static View row(ViewGroup list, String name) {
		// Only laid-out children are searched, and a prefix of the row's text is enough to match.
		for (int i = 0; i < list.getChildCount(); i++)
			if (TestSupport.textOf(list.getChildAt(i)).startsWith(name))
				return list.getChildAt(i);
		throw new AssertionError(name);
	}

	/** 我的收藏 on the 我 tab lists the user's favourites; refresh reloads; long-press deletes after asking; a row opens the menu; a refresh with none left empties the list. */
	@Test
	public void favouritesListRefreshDeleteAndOpen() throws Exception {
		FlycatServer.get().reset();
		MerchantDetailTest.login();
		UiTabHost host = Robolectric.buildActivity(UiTabHost.class).setup().get();
		// Tab index 3 is 我; its 我的收藏 row starts FavoritActivity, which is then built from that
		// same intent.
		host.getTabWidget().getChildAt(3).performClick();
		Activity me = host.getLocalActivityManager().getCurrentActivity();
		row(me.findViewById(R.id.user_info_all_items), "我的收藏").performClick();
		Intent intent = shadowOf(me).getNextStartedActivity();
		FavoritActivity a = Robolectric.buildActivity(FavoritActivity.class, intent).setup().get();
		AbPullListView list = a.findViewById(R.id.merchantFavListView);
		// The seeded favourites are 1151 and 1101, shown as 花语鲜花 and 老凯俚酸汤鱼.
		TestSupport.waitFor(() -> names(list).equals(Arrays.asList("花语鲜花", "老凯俚酸汤鱼")));

		((Set<Long>) FlycatServer.get().state.favs.get(1L)).add(1102L);
		a.findViewById(R.id.refreshBtn).performClick();
		TestSupport.waitFor(() -> names(list).equals(Arrays.asList("花溪王记牛肉粉", "花语鲜花", "老凯俚酸汤鱼")));

		// Idle so the reloaded rows are laid out before they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		// A long press asks before deleting; confirming removes 1151 both from the server set and
		// from the list.
		row(list, "花语鲜花").performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要删除?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> names(list).equals(Arrays.asList("花溪王记牛肉粉", "老凯俚酸汤鱼")));
		assertFalse(((Set<?>) FlycatServer.get().state.favs.get(1L)).contains(1151L));

		shadowOf(Looper.getMainLooper()).idle();
		View r = row(list, "老凯俚酸汤鱼");
		// An item click on 老凯俚酸汤鱼 opens its menu with merchant 1101.
		list.performItemClick(r, list.getPositionForView(r), 0);
		Intent menu = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(Long.valueOf(1101), ((Merchant) menu.getSerializableExtra("merchant")).getId());

		((Set<?>) FlycatServer.get().state.favs.get(1L)).clear();
		a.findViewById(R.id.refreshBtn).performClick();
		TestSupport.waitFor(() -> !TestSupport.textOf(list).contains("花溪王记牛肉粉"));
	}

	/** Favourites that cannot be loaded say so. */
	@Test
	public void failedLoadSaysSo() throws Exception {
		MerchantDetailTest.login();
		// With MerchantListTest.offline in effect the load fails, and a toast reports it.
		MerchantListTest.offline();
		Robolectric.buildActivity(FavoritActivity.class).setup();
		TestSupport.waitFor(() -> "获取收藏数据失败.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
