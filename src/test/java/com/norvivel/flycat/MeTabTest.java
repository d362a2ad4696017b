/*
 * Tests the 我 tab, UiMe inside UiTabHost. openMe logs user 1 in with a token it also registers in
 * FlycatServer, saves 贵阳市 and switches to tab 3; the tests then read the account text, the four
 * rows, the dialogs and Back. confirm presses the latest alert's positive button and drains the
 * main looper, so the result of the action can be asserted straight after. The @After reset undoes
 * the token and deposit changes.
 */
package com.norvivel.flycat;

import static com.norvivel.flycat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivel.flycat.model.User;
import com.norvivel.flycat.ui.UiMe;
import com.norvivel.flycat.ui.UiTabHost;
import com.norvivel.stubserver.FlycatServer;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(FlycatTestRunner.class)
public class MeTabTest {

	@After
	public void resetServer() {
		FlycatServer.get().reset();
	}

	static UiMe openMe(UiTabHost host) {
		// Registered before the tab opens, so account requests sent with this token are answered
		// as user 1.
		FlycatServer.get().state.tokens.put("me-token", 1L);
		Application.getInstance().saveLoginInfo(new User(1L, "tester", "123456", "me-token"));
		// The saved city decides which customer service number the tab dials.
		Application.getInstance().saveCity("贵阳市");
		host.getTabWidget().getChildAt(3).performClick();
		return (UiMe) host.getLocalActivityManager().getCurrentActivity();
	}

	static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work the click posted, such as starting the dial or switching tabs
		// after logout.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Name, points and balance on the first visit; the balance again on each return; the rows. */
	@Test
	@SuppressWarnings("unchecked")
	public void meTabShowsAccountAndRows() throws Exception {
		UiTabHost host = Robolectric.buildActivity(UiTabHost.class).setup().get();
		UiMe me = openMe(host);
		TextView name = (TextView) me.findViewById(R.id.loginUserName);
		TextView balance = (TextView) me.findViewById(R.id.ubalance);
		// 100.0 and 20 are seeded user 1's deposit and points.
		waitFor(() -> "余额: 100.0元".equals(balance.getText().toString()));
		waitFor(() -> "tester 积分：20".equals(name.getText().toString()));
		// The deposit is changed while holding the lock on the server's state object.
		synchronized (FlycatServer.get().state) {
			((Map<String, Object>) (Object) FlycatServer.get().state.users.get(1L)).put("_deposit", new BigDecimal("42.5"));
		}
		// Leaving for tab 0 and coming back makes the tab fetch the balance again, now 42.5.
		host.getTabWidget().getChildAt(0).performClick();
		host.getTabWidget().getChildAt(3).performClick();
		waitFor(() -> "余额: 42.5元".equals(balance.getText().toString()));

		ViewGroup rows = (ViewGroup) me.findViewById(R.id.user_info_all_items);
		String[] titles = { "我的收藏", "我的优惠劵", "余额", "收货地址" };
		String[] screens = { "FavoritActivity", "UiVouchers", "UiDeposit", "ReceiverActivity" };
		int[] icons = { R.drawable.me_cell00, R.drawable.me_cell10, R.drawable.me_cell20, R.drawable.me_cell22 };
		assertEquals(4, rows.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.user_info_item_text)).getText().toString());
			ImageView icon = (ImageView) rows.getChildAt(i).findViewById(R.id.user_info_item_icon);
			// getCreatedFromResId tells which drawable resource the row's icon was loaded from.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			rows.getChildAt(i).performClick();
			assertEquals("com.norvivel.flycat.ui." + screens[i], shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Customer service dials the city's number after asking; 退出 asks, logs out and shows 首页; Back twice leaves. */
	@Test
	public void serviceLogoutAndBack() throws Exception {
		UiTabHost host = Robolectric.buildActivity(UiTabHost.class).setup().get();
		UiMe me = openMe(host);
		me.findViewById(R.id.customService).performClick();
		// Nothing is dialled until the question is confirmed.
		assertEquals(null, shadowOf(me).getNextStartedActivity());
		confirm();
		Intent dial = shadowOf(me).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// 555-0100 is the service number the server gives for 贵阳市.
		assertEquals("tel:555-0100", dial.getDataString());

		me.findViewById(R.id.logout).performClick();
		// Still logged in while the confirm dialog is up.
		assertTrue(Application.getInstance().isLogin());
		confirm();
		assertFalse(Application.getInstance().isLogin());
		// Logging out switches the host back to tab 0.
		assertEquals(0, host.getTabHost().getCurrentTab());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The same key event is sent twice in a row; the first only warns, the second finishes the
		// screen.
		me.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(me.isFinishing());
		me.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(me.isFinishing());
	}
}
