/*
 * Covers the main tab host: tab titles and login-gated tabs, the first-run guide, and the update
 * dialog with its download. Tests build UiTabHost or SettingActivity, set the server's latest
 * version first where an update must be offered, and read started activities, services and
 * broadcasts from Robolectric's shadows. reset restores the server after each test, so a newer
 * version never carries over into the next one.
 */
package com.norvivel.flycat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingPlayView;
import com.norvivel.core.util.AppUtil;
import com.norvivel.flycat.model.User;
import com.norvivel.flycat.service.UIHelper;
import com.norvivel.flycat.ui.UiCart;
import com.norvivel.flycat.ui.UiIndex;
import com.norvivel.flycat.ui.UiMe;
import com.norvivel.flycat.ui.UiTabHost;
import com.norvivel.flycat.ui.login.LoginActivity;
import com.norvivel.stubserver.FlycatServer;

import com.norvivel.flycat.service.AppUpgradeService;
import com.norvivel.flycat.ui.SettingActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(FlycatTestRunner.class)
public class TabHostTest {

	@After
	public void reset() {
		FlycatServer.get().reset();
	}

	/** Four tabs, 首页 first; logged out the gated tabs open login, logged in they switch; CHG_UPDATE switches. */
	@Test
	public void gatedTabsAndTabBroadcast() throws Exception {
		UiTabHost host = Robolectric.buildActivity(UiTabHost.class).setup().get();
		String[] titles = { "首页", "订单", "购物车", "我" };
		for (int i = 0; i < 4; i++) {
			// Each tab indicator holds its title in a tab_menu TextView, and the titles are
			// checked in order from 0 to 3.
			TextView t = host.getTabWidget().getChildAt(i).findViewById(R.id.tab_menu);
			assertEquals(titles[i], t.getText().toString());
		}
		assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof UiIndex);
		// Logged out, tabs 1 to 3 each start LoginActivity and leave tab 0 selected.
		for (int i = 1; i < 4; i++) {
			host.getTabWidget().getChildAt(i).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf((android.app.Activity) host).getNextStartedActivity().getComponent().getClassName());
			assertEquals(0, host.getTabHost().getCurrentTab());
		}
		((Application) host.getApplication()).saveLoginInfo(new User(1L, "tester", "123456", "t"));
		// Once a login is saved, the same tab switches in place and starts no other activity.
		host.getTabWidget().getChildAt(3).performClick();
		assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof UiMe);
		assertNull(shadowOf((android.app.Activity) host).getNextStartedActivity());
		// The broadcast is delivered through the main looper, hence the wait before the tab is
		// checked.
		UIHelper.sendChgBroadCast(host, 2);
		TestSupport.waitFor(() -> host.getTabHost().getCurrentTab() == 2);
		assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof UiCart);
	}

	/** The guide shows on first run with the shortcut broadcast; its third page stores the choice and checks for updates. */
	@Test
	public void firstRunGuide() throws Exception {
		// A newer version is set first because closing the guide leads to the update check.
		FlycatServer.get().setLatestVersion(9, "2.0", "新功能");
		UiTabHost host = Robolectric.buildActivity(UiTabHost.class).setup().get();
		Dialog guide = HomeTabTest.dialogWith(R.id.mAbSlidingPlayView);
		assertTrue(guide.isShowing());
		boolean shortcut = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction());
		assertTrue(shortcut);
		AbSlidingPlayView pages = guide.findViewById(R.id.mAbSlidingPlayView);
		// A click on the first page leaves the guide open; only a click after two left swipes, on
		// the third page, closes it.
		pages.performClick();
		assertTrue(guide.isShowing());
		HomeTabTest.swipeLeft(pages);
		HomeTabTest.swipeLeft(pages);
		pages.performClick();
		assertFalse(guide.isShowing());
		// The choice is stored as true under First_choose in preferences B.
		assertEquals(true, AppUtil.getPreference(host, "First_choose", "B"));
		assertEquals(0, host.getTabHost().getCurrentTab());
		TestSupport.waitFor(() -> HomeTabTest.dialogWith(R.id.up_ver) != null);
		TextView ver = HomeTabTest.dialogWith(R.id.up_ver).findViewById(R.id.up_ver);
		assertEquals("最新版本:2.0", ver.getText().toString());
	}

	/** A newer version on start shows dialog_update2; 确定 starts AppUpgradeService, which downloads it and opens the installer. */
	@Test
	public void updateOnStartDownloadsAndInstalls() throws Exception {
		// Storing First_choose first skips the guide, so the update dialog is the first one shown.
		AppUtil.setPreference(RuntimeEnvironment.getApplication(), "First_choose", true, "B");
		FlycatServer.get().setLatestVersion(5, "2.1", "<b>修复</b>若干问题");
		Robolectric.buildActivity(UiTabHost.class).setup();
		TestSupport.waitFor(() -> HomeTabTest.dialogWith(R.id.up_ver) != null);
		Dialog d = HomeTabTest.dialogWith(R.id.up_ver);
		// The HTML tags in the notes are rendered rather than shown, so the text reads without
		// them.
		assertEquals("最新版本:2.1\n发布时间:2015-06-01\n修复若干问题\n", TestSupport.textOf(d.findViewById(R.id.up_ver)) + TestSupport.textOf(d.findViewById(R.id.up_date)) + TestSupport.textOf(d.findViewById(R.id.up_improved)));
		d.findViewById(R.id.btn_ok).performClick();
		assertFalse(d.isShowing());
		Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AppUpgradeService.class.getName(), svc.getComponent().getClassName());
		assertTrue(svc.getStringExtra("downloadUrl").endsWith("/download/flycat-2.1.apk"));
		// Robolectric only records started services, so the service is built from the recorded
		// intent and run with flags 0 and start id 1.
		Robolectric.buildService(AppUpgradeService.class, svc).create().startCommand(0, 1);
		// A one-element array lets the lambda keep the intent it found.
		Intent[] install = new Intent[1];
		TestSupport.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer intent points at the downloaded file, whose length must be 24576 bytes.
		assertEquals(24576, new File(install[0].getData().getPath()).length());
	}

	/** From Settings: 取消 closes the dialog; with no newer version Settings says it is the latest. */
	@Test
	public void settingUpdateCancelAndLatest() throws Exception {
		FlycatServer.get().setLatestVersion(5, "2.1", "修复");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.settingUpdate).performClick();
		TestSupport.waitFor(() -> HomeTabTest.dialogWith(R.id.up_ver) != null);
		Dialog d = HomeTabTest.dialogWith(R.id.up_ver);
		d.findViewById(R.id.btn_cancel).performClick();
		assertFalse(d.isShowing());
		// Resetting drops the newer version, so the next check reports that the installed version
		// is the latest.
		FlycatServer.get().reset();
		setting.findViewById(R.id.settingUpdate).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("您当前已经是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither the cancel nor the latest-version reply started the upgrade service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
