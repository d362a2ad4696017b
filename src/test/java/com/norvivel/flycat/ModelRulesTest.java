/*
 * Checks model-layer rules under the app's Robolectric runner. It covers Result.parse and the
 * typed response parses, RespProduct's type sorting and grouping, RespIndex's category copy and
 * UserPoint parsing, and the Application's login and settings persistence. Every test builds its
 * input inline from JSON text or maps. Only the last test touches shared state, the Application's
 * preferences, and it drives them in a set order: save, log out, re-init, restore the user name,
 * re-init.
 */
package com.norvivel.flycat;

import static org.junit.Assert.*;

import android.app.Activity;

import com.norvivel.core.util.AppUtil;
import com.norvivel.flycat.model.Product;
import com.norvivel.flycat.model.ProductGroup;
import com.norvivel.flycat.model.RespDeposit;
import com.norvivel.flycat.model.RespIndex;
import com.norvivel.flycat.model.RespLogon;
import com.norvivel.flycat.model.RespMerchantComments;
import com.norvivel.flycat.model.RespOrderConfim;
import com.norvivel.flycat.model.RespOrderSubmit;
import com.norvivel.flycat.model.RespPayment;
import com.norvivel.flycat.model.RespProduct;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.model.User;
import com.norvivel.flycat.model.UserPoint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(FlycatTestRunner.class)
public class ModelRulesTest {

	@Test
	public void resultParseSplitsKeysAndOkIsExactSuccess() throws Exception {
		// The reply has result, reason and token plus one extra key. Only the leftover key, total,
		// is expected in getAttr, so the three named keys are bound to their getters and not
		// copied into the attribute map.
		Result r = Result.parse("{\"result\":\"error\",\"reason\":\"售罄\",\"token\":\"t1\",\"total\":\"5.00\"}");
		assertFalse(r.OK());
		assertEquals("售罄", r.getReason());
		assertEquals("t1", r.getToken());
		assertEquals(Collections.singletonMap("total", "5.00"), r.getAttr());
		// A default-built Result counts as OK. Upper-case SUCCESS and a Result built from null do
		// not, so OK() needs the exact lower-case value.
		assertTrue(new Result().OK());
		assertFalse(Result.parse("{\"result\":\"SUCCESS\"}").OK());
		assertFalse(new Result(null).OK());
	}

	/** The typed parses hide Result.parse, bind their own fields and keep their defaults for absent ones. */
	@Test
	public void typedParsesBindTheirFields() throws Exception {
		// Each typed parse is cast back to its own class. If a subclass parse fell through to
		// Result.parse, the cast would throw instead of the assertions silently passing.
		RespLogon logon = (RespLogon) RespLogon.parse("{\"result\":\"error\",\"verify\":false,\"message\":\"密码错误\"}");
		assertEquals("密码错误", logon.getMessage());
		assertFalse(logon.getVerify());
		RespMerchantComments mc = (RespMerchantComments) RespMerchantComments.parse("{\"result\":\"error\"}");
		// An error reply with none of the fields still gives non-null empty collections and a
		// false favourite flag, so callers can iterate without null checks.
		assertTrue(mc.getCpage().getResult().isEmpty() && mc.getMerchantImgs().isEmpty() && !mc.isFavorit());
		RespOrderConfim oc = (RespOrderConfim) RespOrderConfim.parse("{\"result\":\"success\"}");
		assertTrue(oc.getReceivers().isEmpty());
		// An absent cost comes back as Integer 0, not null.
		assertEquals(Integer.valueOf(0), oc.getCost());
		RespOrderSubmit os = (RespOrderSubmit) RespOrderSubmit.parse("{\"result\":\"error\",\"reason\":\"请选择商品\"}");
		assertEquals("请选择商品", os.getReason());
		// An absent countdown is the primitive 0, while orderId and createTime stay null.
		assertTrue(os.getCountdown() == 0 && os.getOrderId() == null && os.getCreateTime() == null);
		RespPayment pay = (RespPayment) RespPayment.parse("{\"result\":\"success\",\"paymentSn\":\"P1\",\"allDeposit\":true}");
		assertTrue(pay.isAllDeposit() && pay.getWeixinUnified() == null);
		// BigDecimal.equals also compares scale, so the JSON number 12.5 has to come back with
		// scale 1, not as 12.50.
		assertEquals(new BigDecimal("12.5"), ((RespDeposit) RespDeposit.parse("{\"deposit\":12.5}")).getDeposit());
	}

	@Test
	public void productTypesSortedWithoutBlanksAndGroupsFollow() {
		List<Product> pots = Arrays.asList(new Product(1L, "酸汤鱼锅", 1, false));
		Map<String, List<Product>> map = new LinkedHashMap<>();
		map.put("锅底", pots);
		// The map mixes an empty key, a whitespace-only key, a key with an empty list and a key
		// with a null list, so the assertions can show which keys survive.
		map.put("", new ArrayList<Product>());
		map.put(" \t", new ArrayList<Product>());
		map.put("荤菜", new ArrayList<Product>());
		map.put("素菜", null);
		RespProduct rp = new RespProduct(map);
		// getTypes drops the keys that are blank after trimming but keeps those with empty or null
		// lists. It then sorts them in String order by code point, which puts 素 (7D20) before 荤
		// (8364) before 锅 (9505).
		assertEquals(Arrays.asList("素菜", "荤菜", "锅底"), rp.getTypes());
		// The source map still has its insertion order and its blank keys, so getTypes sorts a
		// copy and leaves the map alone.
		assertEquals(Arrays.asList("锅底", "", " \t", "荤菜", "素菜"), new ArrayList<>(map.keySet()));
		// getGroups is called once before the checked call; still getting 3 groups shows that
		// repeated calls do not append duplicates.
		rp.getGroups();
		List<ProductGroup> groups = rp.getGroups();
		assertEquals(3, groups.size());
		assertEquals("素菜", groups.get(0).getTitle());
		// A group holds the map's own list object: the null list stays null, and assertSame shows
		// no copy is made.
		assertNull(groups.get(0).getProducts());
		assertSame(pots, groups.get(2).getProducts());
	}

	@Test
	public void categoriesXAndUserPoints() throws Exception {
		RespIndex index = new RespIndex();
		// getCategoriesX is null until setCategories has been called.
		assertNull(index.getCategoriesX());
		LinkedHashMap<String, List<String>> cats = new LinkedHashMap<>();
		List<String> food = Arrays.asList("中餐", "快餐");
		cats.put("美食", food);
		cats.put("礼品", Arrays.asList("鲜花"));
		index.setCategories(cats);
		LinkedHashMap<String, List<String>> x = index.getCategoriesX();
		// The result is a new map with the same key order, but the value lists are the same
		// objects, so the copy is shallow.
		assertNotSame(cats, x);
		assertEquals(Arrays.asList("美食", "礼品"), new ArrayList<>(x.keySet()));
		assertSame(food, x.get("美食"));

		// Numbers are read as strings and a JSON null becomes the text "null". result stays null
		// even though the reply carries it, so this parse does not bind result.
		UserPoint p = UserPoint.parse("{\"result\":\"success\",\"pointcur\":12,\"pointtotal\":null}");
		assertEquals("12", p.getPointcur());
		assertEquals("null", p.getPointtotal());
		assertNull(p.getResult());
	}

	@Test
	public void loginStateAndSettingsAreSaved() {
		// The Application is taken from a Robolectric-built Activity, so the preferences written
		// here are the ones the app reads.
		Application app = (Application) Robolectric.buildActivity(Activity.class).setup().get().getApplication();
		User u = new User(7L, "amy", "secret", "tok");
		u.setJointime("2015-06-01");
		app.saveLoginInfo(u);
		assertTrue(app.isLogin());
		User saved = app.getLoginInfo();
		assertEquals(Long.valueOf(7), saved.getUid());
		assertEquals(Arrays.asList("amy", "tok", "2015-06-01"), Arrays.asList(saved.getUsername(), saved.getToken(), saved.getJointime()));
		assertFalse(saved.isRememberMe());
		// The stored password must be non-empty and must not contain the plain text, so
		// saveLoginInfo stores it in a transformed form.
		String pass = (String) AppUtil.getPreference(app, "user.pass", "S");
		assertFalse(pass.isEmpty() || pass.contains("secret"));

		// After Logout, initLoginInfo alone does not log back in. Restoring only the user-name
		// preference is enough for it to bring back login and uid 7, so the other saved fields
		// survive Logout and initLoginInfo depends on the name being present.
		app.Logout();
		assertFalse(app.isLogin());
		assertNull(app.getLoginUid());
		app.initLoginInfo();
		assertFalse(app.isLogin());
		AppUtil.setPreference(app, FConstants.KEY_USER_NAME, "amy", "S"); // as saved before a restart
		app.initLoginInfo();
		assertTrue(app.isLogin());
		assertEquals(Long.valueOf(7), app.getLoginUid());

		// Each of the six location and share settings must round-trip through its save and get
		// pair unchanged.
		app.saveCity("安顺市");
		app.saveOpenCity("贵阳市");
		app.saveOpen("true");
		app.saveLatitude("26.25");
		app.saveLongitude("105.93");
		app.saveShareUrl("http://s/1");
		assertEquals(Arrays.asList("安顺市", "贵阳市", "true", "26.25", "105.93", "http://s/1"),
				Arrays.asList(app.getCity(), app.getOpenCity(), app.getOpen(), app.getLatitude(), app.getLongitude(), app.getShareUrl()));
	}
}
