/*
 * Drives the 首页 tab, which is UiIndex inside UiTabHost, against FlycatServer. Each test builds the
 * tab host and waits for the home data to reach the hot rows and slides. It then clicks views and
 * checks the next started Intent, the latest toast or what the server recorded in its state. The
 * server lives once per JVM, so the @After reset returns it to its seeded data before the next
 * test. Home loads run on AbTaskQueue off the main thread, so every check waits through
 * TestSupport.waitFor. settle() must come before a test changes the server or the queue, so that a
 * late load cannot overwrite what is checked.
 */
package com.norvivel.flycat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.sliding.AbSlidingPlayView;
import com.norvivel.flycat.model.User;
import com.norvivel.flycat.ui.IndexWebActivity;
import com.norvivel.flycat.ui.MerchantActivity;
import com.norvivel.flycat.ui.ProductActivity;
import com.norvivel.flycat.ui.UiIndex;
import com.norvivel.flycat.ui.UiOther;
import com.norvivel.flycat.ui.UiRich;
import com.norvivel.flycat.ui.UiSearch;
import com.norvivel.flycat.ui.UiTabHost;
import com.norvivel.flycat.ui.login.LoginActivity;
import com.norvivel.stubserver.FlycatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(FlycatTestRunner.class)
public class HomeTabTest {
	/**
	 * These three are set by start() and stay null until it runs, so every test calls start()
	 * before touching them.
	 */
	private UiIndex index;
	private ViewGroup hot;
	private AbSlidingPlayView slides;

	@After
	public void reset() {
		FlycatServer.get().reset();
	}

	/** The last shown dialog that has the view. */
	static android.app.Dialog dialogWith(int id) {
		// Keeps scanning after a match, so the last shown dialog wins; returns null when no shown
		// dialog has the view.
		android.app.Dialog found = null;
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (d.findViewById(id) != null) found = d;
		return found;
	}

	static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		// Down at x 250 and up at x 20 50 ms later, both at y 10: a quick 230-pixel move right to
		// left, used to move the slides on by one.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 10, 0));
	}

	/** Starts the app on 首页 and waits until the hot rows show the text. */
	private void start(String hotText) throws Exception {
		// setup() takes the tab host through create, start and resume, so UiIndex has already
		// queued its home load and location request when get() returns.
		UiTabHost host = Robolectric.buildActivity(UiTabHost.class).setup().get();
		index = (UiIndex) host.getLocalActivityManager().getCurrentActivity();
		hot = index.findViewById(R.id.hotListViewLL);
		slides = index.findViewById(R.id.mAbSlidingPlayView);
		TestSupport.waitFor(() -> TestSupport.textOf(hot).contains(hotText));
	}

	/** Waits until the location has come and every home load queued so far has shown. */
	private void settle() throws Exception {
		// Location is finished once the client has stopped; its result can queue another home
		// load, which the marker below must come after.
		TestSupport.waitFor(() -> !index.mLocationClient.isStarted());
		// A one-element array, because the listener and the lambda can only capture effectively
		// final variables.
		boolean[] done = { false };
		// An empty task queued after all earlier loads; its update() runs only when the queue
		// reaches it, so done[0] turns true once those loads have run.
		AbTaskItem mark = new AbTaskItem();
		mark.listener = new AbTaskListener() {
			public void update() {
				done[0] = true;
			}
		};
		AbTaskQueue.getInstance().execute(mark);
		TestSupport.waitFor(() -> done[0]);
	}

	private Intent next() {
		// Each call removes the oldest started Intent not yet taken, so a test reads it right
		// after the click that started it.
		return shadowOf(index).getNextStartedActivity();
	}

	/**
	 * Only the app's stored login changes; nothing is sent to the server.
	 */
	private static void login() {
		((Application) RuntimeEnvironment.getApplication()).saveLoginInfo(new User(1L, "tester", "123456", "t"));
	}

	/** The index for 贵州省/贵阳市 gives slides for the news with an image and a row per hot item. */
	@Test
	public void homeDataFillsSlidesAndHotRows() throws Exception {
		start("跑腿代送说明");
		// Three rows for 贵阳市, and 屯堡特产, which only 安顺市 shows in citySwitchSavesAndReloads, must be
		// absent.
		assertEquals(3, hot.getChildCount());
		String text = TestSupport.textOf(hot);
		assertTrue(text, text.contains("花溪王记牛肉粉") && text.contains("飞猫便利店") && !text.contains("屯堡特产"));
		// The slide view's first child holds one view per slide, so 2 counts the news items that
		// got a slide.
		assertEquals(2, ((ViewGroup) slides.getChildAt(0)).getChildCount());
	}

	/** Error paths: a server error shows its reason; no network says so, and 美食 still opens the list. */
	@Test
	public void homeDataErrorAndNoNetwork() throws Exception {
		// The failure is set before the tab host is built, so the very first home load gets it.
		FlycatServer.get().setFailIndex("系统维护");
		UiTabHost host = Robolectric.buildActivity(UiTabHost.class).setup().get();
		TestSupport.waitFor(() -> "获取数据出现异常:系统维护".equals(ShadowToast.getTextOfLatestToast()));
		// The network is switched off only after the first host's error toast has come; the second
		// host then starts with no network.
		ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setDefaultNetworkActive(false);
		index = (UiIndex) Robolectric.buildActivity(UiTabHost.class).setup().get().getLocalActivityManager().getCurrentActivity();
		TestSupport.waitFor(() -> ShadowToast.showedToast("当前网络不可用")); // the first screen's late reload may toast after it
		index.findViewById(R.id.btn_food).performClick(); // no home data yet
		assertEquals(MerchantActivity.class.getName(), next().getComponent().getClassName());
	}

	/** A reload that the server fails says so and takes its progress dialog away. */
	@Test
	@SuppressWarnings("unchecked")
	public void failedReloadSaysSo() throws Exception {
		start("花溪王记牛肉粉");
		settle();
		// Reflection reaches the cities field of the server's state object; settle() ran first, so
		// no earlier load reads the changed map.
		Object state = FlycatServer.get().state;
		((Map<String, Object>) state.getClass().getField("cities").get(state)).put("安顺市", "坏"); // the server fails on it
		index.findViewById(R.id.btnToPosition).performClick();
		// The city picker is a popup window whose pop_list lists the cities in order, so position
		// 1 is 安顺市.
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
		shadowOf(list).performItemClick(1);
		TestSupport.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		// The reload's progress dialog is the latest dialog, and it must be gone even though the
		// request failed.
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	/** btnToPosition lists 贵阳市 and 安顺市; a choice is saved and home reloads for it. */
	@Test
	public void citySwitchSavesAndReloads() throws Exception {
		start("花溪王记牛肉粉");
		index.findViewById(R.id.btnToPosition).performClick();
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
		assertEquals("贵阳市", list.getItemAtPosition(0));
		assertEquals("安顺市", list.getItemAtPosition(1));
		shadowOf(list).performItemClick(1);
		TestSupport.waitFor(() -> TestSupport.textOf(hot).contains("屯堡特产"));
		assertEquals("安顺市", ((TextView) index.findViewById(R.id.btnToPosition)).getText().toString());
		// The choice is saved in Application as well as shown on the button.
		assertEquals("安顺市", ((Application) index.getApplication()).getCity());
	}

	/** UiIndex slide taps: with news [A with image, B without, C with], the second slide opens C, not B. */
	@Test
	public void slideTapOpensTheNewsShown() throws Exception {
		start("花溪王记牛肉粉");
		index.findViewById(R.id.btnToPosition).performClick();
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
		shadowOf(list).performItemClick(1);
		TestSupport.waitFor(() -> TestSupport.textOf(hot).contains("屯堡特产"));
		// One swipe moves to the second slide; the product id 101 on the tap tells news C from B.
		swipeLeft(slides);
		slides.performClick();
		Intent i = next();
		assertEquals(ProductActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("101", i.getStringExtra("id"));
	}

	/** Category buttons open the merchant list; 跑腿 and other services need a login; search gets the city. */
	@Test
	public void categoryAndServiceButtons() throws Exception {
		start("花溪王记牛肉粉");
		// Each pair holds the expected category and the button id, the id kept as a string so one
		// array holds both.
		for (String[] c : new String[][] { { "美食", "" + R.id.btn_food }, { "礼品", "" + R.id.btn_gift }, { "微商", "" + R.id.btn_store } }) {
			index.findViewById(Integer.parseInt(c[1])).performClick();
			Intent i = next();
			assertEquals(MerchantActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(c[0], i.getStringExtra("category"));
			assertEquals("贵阳市", i.getStringExtra("city"));
			assertNotNull(i.getSerializableExtra("categoryMap"));
			assertNotNull(i.getSerializableExtra("regionsMap"));
		}
		// While logged out all four start LoginActivity; after login() the same order maps one to
		// one onto opens.
		int[] gated = { R.id.btn_wei, R.id.btn_rich, R.id.btn_other, R.id.btn_cellphone };
		for (int id : gated) {
			index.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		}
		login();
		Class<?>[] opens = { UiRich.class, UiRich.class, UiOther.class, UiOther.class };
		for (int k = 0; k < gated.length; k++) {
			index.findViewById(gated[k]).performClick();
			assertEquals(opens[k].getName(), next().getComponent().getClassName());
		}
		index.findViewById(R.id.searchImgBtn).performClick();
		Intent s = next();
		assertEquals(UiSearch.class.getName(), s.getComponent().getClassName());
		assertEquals("贵阳市", s.getStringExtra("city"));
	}

	/** A web banner opens IndexWebActivity on its bannerDetail page; a hot row with a busiCode opens that product. */
	@Test
	public void bannerAndHotRowTaps() throws Exception {
		start("花溪王记牛肉粉");
		// With no swipe the first slide is showing, and for 贵阳市 that is a web banner with id 1.
		slides.performClick();
		Intent web = next();
		assertEquals(IndexWebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("comUrl"), web.getStringExtra("comUrl").endsWith("action=bannerDetail&id=1"));
		// The first hot row carries busiCode 1102, which becomes the product id extra.
		hot.getChildAt(0).performClick();
		Intent p = next();
		assertEquals(ProductActivity.class.getName(), p.getComponent().getClassName());
		assertEquals("1102", p.getStringExtra("id"));
	}

	/** qdBtn sends the day key; the stand-in records one sign-in a user a day, and a refused one says why. */
	@Test
	public void dailySignIn() throws Exception {
		login();
		start("花溪王记牛肉粉");
		// The server records a sign-in as the uid, a bar, then the day as eight digits in year,
		// month, day order; the key here is built from the test JVM's clock.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		FlycatServer server = FlycatServer.get();
		index.findViewById(R.id.qdBtn).performClick();
		// Waits both for the record and for the first toast, so the toast count below starts after
		// the accepted sign-in.
		TestSupport.waitFor(() -> server.state.checkins.contains("1|" + day) && ShadowToast.shownToastCount() > 0);
		int toasts = ShadowToast.shownToastCount();
		index.findViewById(R.id.qdBtn).performClick();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("签到失败:今天已经签到过了", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.state.checkins.size());
		// Fresh user 1 shows 20 points on the 我 tab in MeTabTest, so the one accepted sign-in
		// raised _pointcur by 2 and the refused tap added nothing.
		assertTrue(String.valueOf(((java.util.Map<?, ?>) server.state.users).get(1L)).contains("\"_pointcur\":22"));
	}

	/** A sign-in tapped while a home reload waits in the task queue leaves that reload to run. */
	@Test
	public void signInDuringAReloadKeepsTheReload() throws Exception {
		start("花溪王记牛肉粉");
		settle();
		// The latch keeps the busy task's get() blocked, so the queue cannot move on to the reload
		// until it is released.
		CountDownLatch hold = new CountDownLatch(1);
		AbTaskItem busy = new AbTaskItem();
		busy.listener = new AbTaskListener() {
			public void get() {
				try {
					hold.await();
				} catch (InterruptedException e) {
				}
			}
		};
		AbTaskQueue.getInstance().execute(busy); // the reload below waits behind it
		index.findViewById(R.id.btnToPosition).performClick();
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
		shadowOf(list).performItemClick(1);
		// The sign-in is tapped while the 安顺市 reload is still waiting in the queue.
		index.findViewById(R.id.qdBtn).performClick();
		// Releasing the latch lets the queue run the reload and whatever the sign-in queued; the
		// hot rows must still end on 安顺市.
		hold.countDown();
		TestSupport.waitFor(() -> TestSupport.textOf(hot).contains("屯堡特产"));
	}
}
