/*
 * Tests how UiIndex turns the device position into a city. placeAt sets Robolectric's last known
 * GPS fix and queues the answer PlaceGeocoder gives, and startHome builds the tab host. The tests
 * then wait on what Application saved, on the hot rows or on the 分享红包 dialog. The geocoder's list
 * is static and so shared by every test; the @After clears it and resets FlycatServer. Tests that
 * start home twice clear it between the starts so that the second start finds a different city.
 */
package com.norvivel.flycat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.norvivel.flycat.ui.UiIndex;
import com.norvivel.flycat.ui.UiTabHost;
import com.norvivel.stubserver.FlycatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The location stand-in reads the device's last known position and asks android.location.Geocoder for its city. */
@RunWith(FlycatTestRunner.class)
@Config(shadows = LocationTest.PlaceGeocoder.class)
public class LocationTest {
	/** Geocoder of the test device: answers every position with the addresses in {@link #found}. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Static because Robolectric creates the shadow instances itself; every Geocoder shadow
		 * reads this one list.
		 */
		static final List<Address> found = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// Returns a copy of every queued address whatever the position, ignoring max; an empty
			// list is the answer for a place without a name.
			return new ArrayList<>(found);
		}
	}

	@After
	public void reset() {
		PlaceGeocoder.found.clear();
		FlycatServer.get().reset();
	}

	private static Application app() {
		return (Application) RuntimeEnvironment.getApplication();
	}

	/** Puts the device at the position, in the city (null: a place the geocoder cannot name). */
	private static void placeAt(double lat, double lng, String city) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		// A null city queues no address, so the geocoder answers with an empty list.
		if (city != null) {
			Address a = new Address(Locale.CHINA);
			a.setLocality(city);
			a.setAddressLine(0, "贵州省" + city + "中华路1号");
			PlaceGeocoder.found.add(a);
		}
	}

	/** The 分享红包 dialog, once shown. */
	private static AlertDialog redPacket() {
		// Only AlertDialogs titled 分享红包 match; String.valueOf turns a missing title into "null"
		// instead of throwing.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && "分享红包".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
		return null;
	}

	private static UiIndex startHome() {
		UiTabHost host = Robolectric.buildActivity(UiTabHost.class).setup().get();
		return (UiIndex) host.getLocalActivityManager().getCurrentActivity();
	}

	/** The located city becomes the city, is saved with the position, and home reloads for it. */
	@Test
	public void locatedCityReloadsHome() throws Exception {
		placeAt(26.25, 105.93, "安顺市");
		UiIndex index = startHome();
		TestSupport.waitFor(() -> TestSupport.textOf(index.findViewById(R.id.hotListViewLL)).contains("屯堡特产"));
		assertEquals("安顺市", ((TextView) index.findViewById(R.id.btnToPosition)).getText().toString());
		assertEquals("安顺市", app().getCity());
		assertEquals("安顺市", app().getOpenCity());
		// Latitude and longitude come back as the same strings as the numbers given to placeAt.
		assertEquals("26.25", app().getLatitude());
		assertEquals("105.93", app().getLongitude());
	}

	/** A city not open toasts; no city falls back to 贵阳市 with open city "null". */
	@Test
	public void cityNotOpenAndNoCity() throws Exception {
		placeAt(27.7, 106.9, "遵义市");
		startHome();
		// The city is saved even though 遵义市 is not open, and the toast says so.
		TestSupport.waitFor(() -> "遵义市".equals(app().getCity()));
		assertEquals("该城市尚未开通，可能暂无数据，小喵会加倍努力", ShadowToast.getTextOfLatestToast());
		// With the list cleared, the next start's geocode finds no city and takes the fallback
		// path.
		PlaceGeocoder.found.clear();
		UiIndex index = startHome();
		TestSupport.waitFor(() -> "null".equals(app().getOpenCity()));
		assertEquals("贵阳市", app().getCity());
		assertEquals("false", app().getOpen());
		TestSupport.waitFor(() -> TestSupport.textOf(index.findViewById(R.id.hotListViewLL)).contains("花溪王记牛肉粉"));
	}

	/** In an open city whose red packet flag is "true", with a saved share URL, 分享红包 shows and 确定 shares. */
	@Test
	public void redPacketShares() throws Exception {
		// The host comes from the flycat.host system property; the URL is only stored here, so the
		// shared text must carry it unchanged.
		String url = "https://" + System.getProperty("flycat.host") + "/apiv1.action?action=web&code=share&uid=1";
		app().saveShareUrl(url);
		placeAt(26.25, 105.93, "安顺市");
		UiIndex index = startHome();
		TestSupport.waitFor(() -> redPacket() != null);
		redPacket().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> !redPacket().isShowing());
		Intent chooser = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text ends with a space and then the saved URL, so only that suffix is
		// checked.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + url));
	}

	/** No dialog without a saved share URL, nor in a city whose flag is "false". */
	@Test
	public void redPacketNeedsShareUrlAndFlag() throws Exception {
		placeAt(26.25, 105.93, "安顺市");
		startHome();
		// The share URL is saved only after 安顺市's flag has come back as "true", so that city shows
		// no dialog and any dialog found later could only come from 贵阳市.
		TestSupport.waitFor(() -> "true".equals(app().getOpen()));
		app().saveShareUrl("http://share.example/1");
		PlaceGeocoder.found.clear();
		placeAt(26.6, 106.7, "贵阳市");
		startHome();
		TestSupport.waitFor(() -> "false".equals(app().getOpen()));
		assertNull(redPacket());
	}
}
