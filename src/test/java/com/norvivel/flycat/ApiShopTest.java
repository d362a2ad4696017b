/*
 * Reads the shop side of ApiMgr from the stub server, passing user 1's id explicitly rather than
 * saving a login. It covers home data for a city, merchant lists by category filters and by name
 * with page numbers, one merchant with its menu and comments, and favourite toggling. Each test
 * resets the server at the start and again afterwards, since favourites changed in one test would
 * alter the lists another expects. ids reduces merchant lists to their id order, so sort and
 * filter results compare as plain lists.
 */
package com.norvivel.flycat;

import static org.junit.Assert.*;

import android.app.Activity;

import com.norvivel.core.model.Page;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.RespIndex;
import com.norvivel.flycat.model.RespMerchantComments;
import com.norvivel.flycat.model.RespProduct;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.stubserver.FlycatServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(FlycatTestRunner.class)
public class ApiShopTest {

	@After
	public void restoreSeed() { // later tests of the JVM see the seed again
		FlycatServer.get().reset();
	}

	private static List<Long> ids(List<Merchant> ms) {
		List<Long> l = new ArrayList<>();
		for (Merchant m : ms) l.add(m.getId());
		return l;
	}

	/** Home data, merchants by filters and by name with paging, one merchant, its menu and comments. */
	@Test
	public void browseShops() throws Exception {
		// Reset at the start too, so state left by earlier tests in the JVM cannot change the
		// counts below.
		FlycatServer.get().reset();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RespIndex index = ApiMgr.getIndexData(a, "贵州省", "贵阳市");
		assertEquals("贵阳市", index.getCity());
		assertEquals("飞猫上线啦", index.getNews().get(0).getTitle());
		assertEquals(3, index.getHots().size());
		// Compared as lists, so the order of the category keys must match as well as their
		// contents.
		assertEquals(Arrays.asList("美食", "礼品", "微商"), new ArrayList<>(index.getCategoriesX().keySet()));
		assertTrue(index.getRegions().get("云岩区").contains("喷水池"));

		// Pages 1 and 2 of 美食 in 贵阳市 with no other filters: page 1 reports a next page, page 2
		// does not, and together they hold 26 merchants.
		Page<Merchant> p1 = ApiMgr.getMerchantData(a, 1, "美食", "贵阳市", "", "", "", "", "", null, null);
		Page<Merchant> p2 = ApiMgr.getMerchantData(a, 2, "美食", "贵阳市", "", "", "", "", "", null, null);
		assertTrue(p1.isHasNext());
		assertFalse(p2.isHasNext());
		assertEquals(26, p1.getResult().size() + p2.getResult().size());
		// Region 云岩区, type 中餐, sorted by sales descending: exactly these six merchants, in this
		// order.
		Page<Merchant> bySales = ApiMgr.getMerchantData(a, 1, "美食", "贵阳市", "云岩区", "", "中餐", "desc", "sales", null, null);
		assertEquals(Arrays.asList(1102L, 1110L, 1122L, 1118L, 1107L, 1114L), ids(bySales.getResult()));

		Page<Merchant> page = new Page<>();
		// The name search reuses one Page: setPageNo(2) on the returned page asks for the next
		// page, which is empty because all three 火锅 matches fit on page 1.
		page = ApiMgr.getMerchantData(a, page, "贵阳市", "火锅");
		assertEquals(Arrays.asList(1109L, 1113L, 1119L), ids(page.getResult()));
		page.setPageNo(2);
		assertTrue(ApiMgr.getMerchantData(a, page, "贵阳市", "火锅").getResult().isEmpty());

		Merchant m = ApiMgr.getMerchant(a, "1101");
		assertEquals("老凯俚酸汤鱼", m.getName());
		RespProduct menu = ApiMgr.getProductData(a, m);
		assertEquals(Arrays.asList("素菜", "荤菜", "锅底"), menu.getTypes());
		assertEquals("酸汤鱼锅", menu.getGroups().get(2).getProducts().get(0).getName());
		assertEquals(3, menu.getMap().get("锅底").get(0).getItems().size());

		// Comments newest first by creatTime; 1101 is among user 1's seeded favourites, so
		// isFavorit is true.
		RespMerchantComments cs = ApiMgr.getMerchantComments(a, 1L, 1101L, 1, "desc", "creatTime");
		assertEquals("酸汤很正宗，送得也快", cs.getCpage().getResult().get(0).getContent());
		assertEquals(3, cs.getCpage().getTotalCount());
		assertTrue(cs.isFavorit());
		assertEquals(4, cs.getMerchantImgs().size());
	}

	/** Adding and removing a favourite changes the user's favourite list. */
	@Test
	public void favourites() throws Exception {
		FlycatServer.get().reset();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// false adds a favourite and true removes it; the new one is listed ahead of the seeded
		// 1151 and 1101.
		assertTrue(ApiMgr.merchantFav(a, 1L, 1102L, false).OK());
		assertEquals(Arrays.asList(1102L, 1151L, 1101L), ids(ApiMgr.getMerchantFavData(a, 1L)));
		assertTrue(ApiMgr.merchantFav(a, 1L, 1101L, true).OK());
		assertEquals(Arrays.asList(1102L, 1151L), ids(ApiMgr.getMerchantFavData(a, 1L)));
		// The removal also shows in the favourite flag of the comments call.
		assertFalse(ApiMgr.getMerchantComments(a, 1L, 1101L, 1, "desc", "creatTime").isFavorit());
	}
}
