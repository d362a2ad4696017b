/*
 * Tests NetUtil's network queries against Robolectric's ConnectivityManager shadow, its version
 * check from both a built-in debug sample and the server, and its feedback posts. Each test builds
 * a fresh Activity and takes the connectivity service from its application context. The net helper
 * registers a NetworkInfo for one type and returns it, so the caller can also make it the active
 * network. The feedback test points Constants.FEEDBACK_URL at FConstants.FB_URL, reads the
 * recorded posts from FlycatServer's state, and restores the URL afterwards.
 */
package com.norvivel.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvivel.core.model.Version;
import com.norvivel.core.util.NetUtil;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.FlycatTestRunner;
import com.norvivel.stubserver.FlycatServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(FlycatTestRunner.class)
public class NetUtilTest {
	private Activity act;
	private ConnectivityManager cm;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		cm = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** A network as Android reports it; Robolectric's own NetworkInfo leaves the type name unset. */
	private NetworkInfo net(int type, String name, boolean connected) {
		NetworkInfo n = ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
				type, 0, true, connected ? State.CONNECTED : State.DISCONNECTED);
		// getNetType is expected to report this type name, so the name is set by reflection.
		ReflectionHelpers.setField(n, "mTypeName", name);
		shadowOf(cm).setNetworkInfo(type, n);
		return n;
	}

	/** On a connected mobile network with WiFi off; then WiFi connects and becomes the default. */
	@Test
	public void readsMobileThenWifi() {
		shadowOf(cm).setActiveNetworkInfo(net(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
		// WiFi is registered but disconnected, so none of the WiFi checks may report it as active.
		net(ConnectivityManager.TYPE_WIFI, "WIFI", false);
		assertFalse(NetUtil.isWifi(act));
		assertEquals("MOBILE", NetUtil.getNetType(act));
		assertFalse(NetUtil.isWiFiActive(act));
		// The cast selects the Context overload, so both the Activity and Context variants are
		// checked.
		assertTrue(NetUtil.isNetworkAvailable(act) && NetUtil.isNetworkAvailable((Context) act));
		// Connecting WiFi and making it the active network flips all three WiFi-related answers.
		shadowOf(cm).setActiveNetworkInfo(net(ConnectivityManager.TYPE_WIFI, "WIFI", true));
		assertTrue(NetUtil.isWifi(act));
		assertEquals("WIFI", NetUtil.getNetType(act));
		assertTrue(NetUtil.isWiFiActive(act));
	}

	@Test
	public void noNetworkIsNotAvailable() {
		shadowOf(cm).clearAllNetworks();
		// With no networks and no active network, getNetType returns null rather than a name.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetUtil.isWifi(act));
		assertNull(NetUtil.getNetType(act));
		assertFalse(NetUtil.isWiFiActive(act));
		assertFalse(NetUtil.isNetworkAvailable(act) || NetUtil.isNetworkAvailable((Context) act));
	}

	@Test
	public void checkVerDebugParsesItsSample() {
		// With the debug flag, checkVer parses its built-in sample without using the network; the
		// sample describes a newer, open version with no forced update.
		Version v = NetUtil.checkVer(act, true, 1, true);
		assertTrue(v.isNewVer() && v.isOpen() && !v.isForceupd());
		assertEquals("2.0", v.getVer());
		assertEquals("2011-04-06", v.getUpdated());
		assertTrue(v.getUpurl().startsWith("http://downloads.example/"));
	}

	/** The stand-in answers its seed version 1.0, whether the URL has a query or not. */
	@Test
	public void checkVerAsksTheUrlWithOrWithoutAQuery() {
		// The check URL must reach the server and parse to version 1.0 whether it is bare or
		// already carries a query.
		for (String url : new String[] { FConstants.CHECK_URL, FConstants.CHECK_URL + "?from=test" }) {
			Version v = NetUtil.checkVer(act, 3, url);
			assertEquals(url, "1.0", v.getVer());
			assertFalse(v.isNewVer());
			assertTrue(v.getUpurl(), v.getUpurl().endsWith("/download/flycat-1.0.apk"));
		}
	}

	@Test
	public void feedbackShortFormsReachTheServer() {
		String saved = Constants.FEEDBACK_URL;
		Constants.FEEDBACK_URL = FConstants.FB_URL;
		try {
			// This is the server's live list of feedback bodies, so after each post its last
			// element is the post just made.
			List<?> got = FlycatServer.get().state.feedback;
			assertEquals("success", NetUtil.feedback(act, "送餐很快"));
			JSONObject f = JSON.parseObject(got.get(got.size() - 1).toString());
			assertEquals("送餐很快", f.getString("content"));
			assertEquals("com.norvivel.flycat", f.getString("pn"));
			// The one-argument form sends no contact field at all.
			assertNull(f.getString("contact"));
			assertEquals("success", NetUtil.feedback(act, "包装好", "me@mail.example"));
			assertEquals("me@mail.example", JSON.parseObject(got.get(got.size() - 1).toString()).getString("contact"));
			// Characters that carry meaning in form encoding (&, = and %) must arrive intact in
			// the content.
			assertEquals("success", NetUtil.feedback(act, "好 & 快=100%"));
			assertEquals("好 & 快=100%", JSON.parseObject(got.get(got.size() - 1).toString()).getString("content"));
		} finally {
			// Restored in finally so that later tests see the original URL even if an assertion
			// fails.
			Constants.FEEDBACK_URL = saved;
		}
	}
}
