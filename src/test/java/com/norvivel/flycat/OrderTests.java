/*
 * Shared helpers for the order UI tests. They reach the stub FlycatServer's State and reset it
 * when logging in a seeded user. They turn server entries into the app's beans by reparsing their
 * JSON text, build the Intent the confirm screen expects, and read screen text and visibility.
 * Server maps are read under a lock on state() because the server thread uses them too. Each test
 * calls login first so it starts from the seed data.
 */
package com.norvivel.flycat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.model.Product;
import com.norvivel.flycat.model.Receiver;
import com.norvivel.flycat.model.User;
import com.norvivel.flycat.ui.UiOrderConfirm;
import com.norvivel.stubserver.FlycatServer;
import com.norvivel.stubserver.State;

import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the order tests share: the seeded users, stand-in data as the app's beans, and the screen text. */
final class OrderTests {

	static State state() {
		return FlycatServer.get().state;
	}

	/** A stand-in entry as a plain Map (its fastjson lives in another class loader). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static Map<String, Object> at(Map m, Object key) {
		return (Map<String, Object>) m.get(key);
	}

	static <T> T bean(Object standIn, Class<T> type) {
		// The entry's string form is JSON text, and the test-side fastjson parses it into the
		// requested bean class, which bridges the two class loaders.
		return JSON.parseObject(String.valueOf(standIn), type);
	}

	/** Resets the stand-in and logs in seed user 1 (two receivers) or 2 (none). */
	static void login(long uid) {
		// The server is reset before the login is saved. The user name comes from the server's
		// seeded users, so the app and server agree on who is logged in.
		FlycatServer.get().reset();
		((Application) RuntimeEnvironment.getApplication()).saveLoginInfo(
				new User(uid, String.valueOf(at(state().users, uid).get("username")), "x", "t"));
	}

	/** A merchant with products (id, num, ...) and their sum, as the menu and the cart send it. */
	static Merchant merchant(long mid, long... pidNum) {
		// pidNum holds pairs of product id and quantity, so an odd length throws. Cost is the sum
		// of price × num; for example, two at 15 and one at 10 make 40.
		Merchant m = bean(at(state().merchants, mid), Merchant.class);
		ArrayList<Product> items = new ArrayList<>();
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < pidNum.length; i += 2) {
			Product p = bean(at(state().products, pidNum[i]), Product.class);
			p.setNum((int) pidNum[i + 1]);
			sum = sum.add(p.getPrice().multiply(new BigDecimal(p.getNum())));
			items.add(p);
		}
		m.setListItems(items);
		m.setCost(sum);
		return m;
	}

	/** The Intent UIHelper.showConfirmOrder sends. */
	static Intent confirmIntent(HashMap<Long, List<Long>> select, String category, Merchant... ms) {
		Bundle b = new Bundle();
		b.putSerializable("merchants", new ArrayList<>(Arrays.asList(ms)));
		// select and category are added only when given, matching the cart path and the menu path
		// into the confirm screen.
		if (select != null) b.putSerializable("select", select);
		if (category != null) b.putSerializable("category", category);
		return new Intent(RuntimeEnvironment.getApplication(), UiOrderConfirm.class).putExtras(b);
	}

	static Receiver receiver(long id) {
		return bean(at(state().receivers, id), Receiver.class);
	}

	static Order order(long id) {
		return bean(at(state().orders, id), Order.class);
	}

	/** The stand-in's orders, newest last. */
	@SuppressWarnings("rawtypes")
	static List<JSONObject> orders() {
		// Each entry is copied into a JSONObject under the lock, in the server map's iteration
		// order.
		List<JSONObject> l = new ArrayList<>();
		synchronized (state()) {
			for (Object o : ((Map) state().orders).values()) l.add(JSON.parseObject(String.valueOf(o)));
		}
		return l;
	}

	static JSONObject withStatus(String status) {
		// Returns the first match in that order and throws AssertionError naming the status if
		// none is found.
		for (JSONObject o : orders()) if (o.getString("status").equals(status)) return o;
		throw new AssertionError(status);
	}

	static JSONObject last() {
		List<JSONObject> l = orders();
		// Throws on an empty order map.
		return l.get(l.size() - 1);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String screen(Activity a) {
		return TestSupport.textOf(a.getWindow().getDecorView());
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
