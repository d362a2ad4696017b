/*
 * Exercises the receiver (delivery address) screens against the stub server with a logged-in user
 * and a saved city. The list shows the seeded receivers plus an add footer. In picker mode it
 * highlights the current receiver and returns a tapped row. ReceiverEditActivity validates its
 * fields in a fixed order and fills the address from a faked location and geocoder.
 * LocationActivity confirms a map position. Results between screens are handed back by hand, and
 * the saved receivers are checked in the server's state.
 */
package com.norvivel.flycat;

import static com.norvivel.flycat.TestSupport.textOf;
import static com.norvivel.flycat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvivel.flycat.model.Receiver;
import com.norvivel.flycat.model.User;
import com.norvivel.flycat.ui.LocationActivity;
import com.norvivel.flycat.ui.ReceiverActivity;
import com.norvivel.flycat.ui.ReceiverEditActivity;
import com.norvivel.stubserver.FlycatServer;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(FlycatTestRunner.class)
public class ReceiverTest {
	/**
	 * The address the faked geocoder returns; the locate button and the map screen must both show
	 * it.
	 */
	static final String ADDR = "贵阳市南明区遵义路5号";

	@Before
	public void login() {
		Application.getInstance().saveLoginInfo(new User(1L, "tester", "123456", "t"));
		Application.getInstance().saveCity("贵阳市");
	}

	@After
	public void resetServer() {
		// The geocoder's canned results are static, so they are cleared after each test to keep
		// later tests from seeing them.
		LocationTest.PlaceGeocoder.found.clear();
		FlycatServer.get().reset();
	}

	static String server(long id) {
		// The cast selects String.valueOf(Object), so a deleted receiver reads as "null" instead
		// of throwing; the delete test compares against that.
		return String.valueOf((Object) FlycatServer.get().state.receivers.get(id));
	}

	static ListView list(Activity a) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.receiverListView);
		// Three children are the two seeded receivers plus the add footer, so the wait ends once
		// the list has loaded.
		waitFor(() -> lv.getChildCount() == 3);
		return lv;
	}

	/** The list shows the user's receivers; the footer adds one; a row's edit icon edits that one. */
	@Test
	public void listAddAndEdit() throws Exception {
		ReceiverActivity a = Robolectric.buildActivity(ReceiverActivity.class).setup().get();
		ListView lv = list(a);
		String text = textOf(lv);
		assertTrue(text, text.contains("张三") && text.contains("李四") && text.contains("贵阳市观山湖区金阳南路8号"));
		// The footer starts the editor with an empty receiver whose id is null, which marks it as
		// new.
		lv.getChildAt(2).performClick();
		assertNull(((Receiver) shadowOf(a).getNextStartedActivity().getSerializableExtra("receiver")).getId());
		// The second row is the receiver with id 1024; its edit icon passes that receiver to the
		// editor.
		lv.getChildAt(1).findViewById(R.id.receiver_edit).performClick();
		assertEquals(Long.valueOf(1024), ((Receiver) shadowOf(a).getNextStartedActivity().getSerializableExtra("receiver")).getId());
	}

	/** From an order: the current receiver (id 1024) is highlighted and a tapped row is returned. */
	@Test
	public void pickerHighlightsCurrentAndReturnsRow() throws Exception {
		Intent i = new Intent(Application.getInstance(), ReceiverActivity.class).putExtra("source", "order")
				.putExtra("selectRecId", Long.valueOf(1024));
		ReceiverActivity a = Robolectric.buildActivity(ReceiverActivity.class, i).setup().get();
		ListView lv = list(a);
		int gray = a.getResources().getColor(R.color.gray2), white = a.getResources().getColor(R.color.white);
		// The row matching selectRecId gets the gray2 background and the others stay white.
		assertEquals(white, ((ColorDrawable) lv.getChildAt(0).getBackground()).getColor());
		assertEquals(gray, ((ColorDrawable) lv.getChildAt(1).getBackground()).getColor());
		// In picker mode a tap returns the row's receiver with RESULT_OK and closes the list.
		lv.getChildAt(0).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(Long.valueOf(1), ((Receiver) shadowOf(a).getResultIntent().getSerializableExtra("receiver")).getId());
	}

	/** A new receiver in 贵阳市: the checks, locate fills the address, the map position is picked and saved. */
	@Test
	@Config(shadows = LocationTest.PlaceGeocoder.class)
	public void newReceiverWithMapPosition() throws Exception {
		// A last known GPS location and one geocoder result give both the locate button and the
		// map screen something to find.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(26.58);
		l.setLongitude(106.71);
		Context app = Application.getInstance();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		Address ad = new Address(Locale.CHINA);
		ad.setLocality("贵阳市");
		ad.setAddressLine(0, ADDR);
		LocationTest.PlaceGeocoder.found.add(ad);

		Intent i = new Intent(app, ReceiverEditActivity.class).putExtra("receiver", new Receiver());
		ReceiverEditActivity e = Robolectric.buildActivity(ReceiverEditActivity.class, i).setup().get();
		View save = e.findViewById(R.id.saveBtn);
		// The checks run in order: the contact name first, then the position, then the phone; each
		// save shows only the first failing check.
		save.performClick();
		assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.address_username)).setText("王五");
		save.performClick();
		assertEquals("位置不能为空", ShadowToast.getTextOfLatestToast());

		EditText door = (EditText) e.findViewById(R.id.address_useraddress);
		// The edit icon here locates the user and writes the geocoded address into the door field.
		e.findViewById(R.id.receiver_edit).performClick();
		waitFor(() -> ADDR.equals(door.getText().toString()));

		e.findViewById(R.id.address_location).performClick();
		Intent li = shadowOf(e).getNextStartedActivity();
		LocationActivity loc = Robolectric.buildActivity(LocationActivity.class, li).setup().get();
		waitFor(() -> ADDR.equals(((TextView) loc.findViewById(R.id.map_addr)).getText().toString()));
		// The map screen shows the coordinates with six decimals each.
		assertEquals("纬度 26.580000，经度 106.710000", ((TextView) loc.findViewById(R.id.current_poi)).getText().toString());
		loc.findViewById(R.id.btn_ok).performClick();
		assertTrue(loc.isFinishing());
		// The picked position is handed back by hand, after which the location field shows the
		// geocoded address.
		shadowOf(e).receiveResult(li, shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
		assertEquals(ADDR, ((TextView) e.findViewById(R.id.address_location)).getText().toString());

		door.setText("3栋2单元");
		((RadioButton) e.findViewById(R.id.address_usersex_female)).setChecked(true);
		save.performClick();
		assertEquals("手机不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.address_userphone)).setText("13800000002");
		save.performClick();
		waitFor(e::isFinishing);
		String all = String.valueOf(FlycatServer.get().state.receivers.values());
		// The saved address is the geocoded address followed by the door text, and the coordinates
		// are those of the faked location.
		assertTrue(all, all.contains("\"name\":\"王五\",\"sex\":\"女士\",\"phone\":\"13800000002\",\"address\":\"" + ADDR
				+ "3栋2单元\",\"latitude\":26.58,\"longitude\":106.71"));
	}

	/** Without a known location LocationActivity says so and cannot confirm. */
	@Test
	public void locationUnknownCannotConfirm() throws Exception {
		LocationActivity loc = Robolectric.buildActivity(LocationActivity.class).setup().get();
		// With no known location the map screen reports failure, and confirming is refused with a
		// toast while the screen stays open.
		waitFor(() -> "定位失败，请重新定位".equals(((TextView) loc.findViewById(R.id.map_addr)).getText().toString()));
		loc.findViewById(R.id.btn_ok).performClick();
		assertEquals("还没有获取到位置", ShadowToast.getTextOfLatestToast());
		assertFalse(loc.isFinishing());
	}

	/** Editing from the list keeps the stored position; the list reloads; delete asks and deletes. */
	@Test
	public void editKeepsPositionThenDelete() throws Exception {
		// The saved city is switched away from the receiver's, yet saving must keep the receiver's
		// stored address and coordinates.
		Application.getInstance().saveCity("安顺市");
		ReceiverActivity a = Robolectric.buildActivity(ReceiverActivity.class).setup().get();
		ListView lv = list(a);
		lv.getChildAt(1).findViewById(R.id.receiver_edit).performClick();
		Intent ei = shadowOf(a).getNextStartedActivity();
		ReceiverEditActivity e = Robolectric.buildActivity(ReceiverEditActivity.class, ei).setup().get();
		// The editor opens with the stored sex already selected.
		assertTrue(((RadioButton) e.findViewById(R.id.address_usersex_female)).isChecked());
		((EditText) e.findViewById(R.id.address_userphone)).setText("13800000009");
		e.findViewById(R.id.saveBtn).performClick();
		waitFor(e::isFinishing);
		// Only the phone changed; address, latitude and longitude are those already stored for
		// 1024.
		assertTrue(server(1024), server(1024).contains("\"phone\":\"13800000009\",\"address\":\"贵阳市观山湖区金阳南路8号\",\"latitude\":26.62,\"longitude\":106.635"));
		// Handing the editor's result back makes the list reload, which is awaited by the new
		// phone appearing.
		shadowOf(a).receiveResult(ei, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		waitFor(() -> textOf(lv).contains("13800000009"));

		lv.getChildAt(1).findViewById(R.id.receiver_edit).performClick();
		ReceiverEditActivity d = Robolectric.buildActivity(ReceiverEditActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// Delete first asks for confirmation and does not close the editor until the positive
		// button is pressed.
		d.findViewById(R.id.address_delete).performClick();
		assertFalse(d.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(d::isFinishing);
		assertEquals("删除收货地址成功.", ShadowToast.getTextOfLatestToast());
		// The server no longer holds receiver 1024.
		assertEquals("null", server(1024));
	}
}
