/*
 * Checks EQCache, which stores server responses as files under a directory and uses a disk cache
 * policy to decide whether a file is still fresh. Between reads the test changes user 1's points
 * on the stub server, so each read shows whether it came from the file or the network.
 * setLastModified ages the files past the one-hour policy. A separate test checks each Cache
 * policy's eject age with a one-minute margin on either side.
 */
package com.norvivel.flycat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.commonsware.cwac.cache.Cache;
import com.norvivel.core.exception.NoNetworkAvailableRE;
import com.norvivel.core.util.FileUtil;
import com.norvivel.flycat.model.EQCache;
import com.norvivel.stubserver.FlycatServer;
import com.norvivel.stubserver.State;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(FlycatTestRunner.class)
public class EQCacheTest {
	/**
	 * One hour in milliseconds, the unit for file ages.
	 */
	private static final long HOUR = 3600000L;

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void restoreSeed() { // later tests of the JVM see the seed again
		FlycatServer.get().reset();
	}

	@SuppressWarnings("unchecked")
	private static void setPoints(int n) {
		State s = FlycatServer.get().state;
		synchronized (s) {
			((Map<String, Object>) ((Map<?, ?>) s.users).get(1L)).put("_pointcur", n);
		}
	}

	/** Fresh file from cache, forceUpdate and expired file from the network, expired file kept when the fetch is empty. */
	@Test
	public void cacheOrNetwork() throws Exception {
		FlycatServer.get().reset();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		EQCache cache = new EQCache(dir.getRoot(), Cache.policyOneHour);
		String url = FConstants.getServerUrl("getPoint") + "&uid=1";
		// The first read has no file, so it fetches 20 and stores it; the next plain read within
		// the hour returns the file even though the points are now 21.
		assertTrue(cache.getEQ(a, url, false).contains("\"pointcur\":20"));
		setPoints(21);
		assertTrue(cache.getEQ(a, url, false).contains("\"pointcur\":20"));
		// forceUpdate skips the fresh file and fetches 21.
		assertTrue(cache.getEQ(a, url, true).contains("\"pointcur\":21"));
		setPoints(22);
		// Aging the file two hours, past the one-hour policy, makes the next plain read fetch 22.
		assertTrue(cache.buildCachedPath(url).setLastModified(System.currentTimeMillis() - 2 * HOUR));
		assertTrue(cache.getEQ(a, url, false).contains("\"pointcur\":22"));

		String gone = FConstants.getServerUrl("noSuchAction");
		File old = cache.buildCachedPath(gone);
		// A two-hour-old file for an unknown action: the fetch brings nothing usable, so the
		// expired content is returned as it stands.
		FileUtil.stringToFile("{\"kept\":1}", old);
		assertTrue(old.setLastModified(System.currentTimeMillis() - 2 * HOUR));
		assertEquals("{\"kept\":1}", cache.getEQ(a, gone, false));
	}

	@Test(expected = NoNetworkAvailableRE.class)
	public void noNetworkThrows() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// With no active network, even a forced read throws NoNetworkAvailableRE.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		new EQCache(dir.getRoot(), Cache.policyOneHour).getEQ(a, FConstants.getServerUrl("getPoint") + "&uid=1", true);
	}

	/** Each policy keeps a file just younger than its age and ejects one just older. */
	@Test
	public void policiesEjectPastTheirAge() throws Exception {
		File f = dir.newFile();
		Object[][] cases = {{Cache.policyHalfHour, HOUR / 2}, {Cache.policyOneHour, HOUR}, {Cache.policyHalfDay, 12 * HOUR},
				{Cache.policyTwoDay, 48 * HOUR}, {Cache.policyMonth, 15 * 24 * HOUR}, {Cache.policyTwoMonth, 60 * 24 * HOUR}};
		for (Object[] c : cases) {
			Cache.DiskCachePolicy p = (Cache.DiskCachePolicy) c[0];
			long age = (Long) c[1];
			// A file one minute younger than the age is kept and one minute older is ejected; for
			// example the month policy uses 15 days, so 15 days less a minute stays.
			f.setLastModified(System.currentTimeMillis() - age + 60000);
			assertFalse("age " + age, p.eject(f));
			f.setLastModified(System.currentTimeMillis() - age - 60000);
			assertTrue("age " + age, p.eject(f));
		}
	}
}
