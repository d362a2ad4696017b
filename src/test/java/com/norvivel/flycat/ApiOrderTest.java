/*
 * End-to-end tests of ApiMgr's cart, receiver, fee, order and rating calls against FlycatServer,
 * logged in as the seeded user 1. The server is reset before and after each test, so every test
 * starts from the same carts, receivers and orders whatever the run order. shop builds a Merchant
 * that carries the given products. order wraps one merchant into an order for uid 1 with the
 * receiver's name, phone and address and a fixed city.
 */
package com.norvivel.flycat;

import static org.junit.Assert.*;

import android.app.Activity;

import com.norvivel.core.model.Page;
import com.norvivel.flycat.model.CartItem;
import com.norvivel.flycat.model.Mcomment;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.model.Product;
import com.norvivel.flycat.model.Receiver;
import com.norvivel.flycat.model.RespOrderConfim;
import com.norvivel.flycat.model.RespOrderSubmit;
import com.norvivel.flycat.model.RespProduct;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.model.TryAgainOrder;
import com.norvivel.flycat.model.User;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.stubserver.FlycatServer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Cart, receivers and fees, orders and ratings of the seed user tester (uid 1). */
@RunWith(FlycatTestRunner.class)
public class ApiOrderTest {
	private Activity a;

	@Before
	public void login() {
		// Undoes changes left by any earlier test before this one logs in.
		FlycatServer.get().reset();
		a = Robolectric.buildActivity(Activity.class).setup().get();
		((Application) a.getApplication()).saveLoginInfo(new User(1L, "tester", "123456", null));
	}

	@After
	public void restoreSeed() { // later tests of the JVM see the seed again
		FlycatServer.get().reset();
	}

	private static Merchant shop(long id, Product... ps) {
		Merchant m = new Merchant(id, null, "美食");
		m.setListItems(new ArrayList<>(Arrays.asList(ps)));
		return m;
	}

	private static Order order(Receiver r, Merchant m) {
		Order o = new Order(1L, new ArrayList<>(Arrays.asList(m)));
		o.setShipName(r.getName());
		o.setShipPhone(r.getPhone());
		o.setShipAddress(r.getAddress());
		o.setCity("贵阳市");
		return o;
	}

	@Test
	public void cart() throws Exception {
		Merchant m = ApiMgr.getMerchant(a, "1102");
		RespProduct menu = ApiMgr.getProductData(a, m);
		// chang is the second product of the 粉面 group; big is the second sub-item of that group's
		// first product.
		Product chang = menu.getMap().get("粉面").get(1), big = menu.getMap().get("粉面").get(0).getItems().get(1);
		chang.setNum(2);
		big.setNum(1);
		big.setDiyDesc("不要葱");
		m.setListItems(new ArrayList<>(Arrays.asList(chang, big)));
		// The quantity counts pieces: 2 of one product plus 1 of the other gives 3.
		assertEquals("3", ApiMgr.addCart(a, m).getAttr().get("quantity"));
		Result closed = ApiMgr.addCart(a, shop(1105, new Product(110501L, "宫保鸡丁饭", 1, false)));
		// Merchant 1105 is closed in the seed data, so its add is refused with a reason.
		assertTrue(closed.getReason().contains("店铺休息中"));

		CartItem ci = ApiMgr.getCartData(a, new Page<CartItem>()).getResult().get(0);
		assertEquals("花溪王记牛肉粉", ci.getMerchant().getName());
		// The cart total for merchant 1102 after both adds, as a two-decimal string.
		assertEquals("40.00", ci.getTotalPrice());
		assertEquals("不要葱", ci.getProductxList().get(1).getDiyDesc());
		HashMap<Long, List<Long>> sel = new HashMap<>();
		sel.put(1102L, Arrays.asList(chang.getId()));
		// sel maps a merchant id to the product ids to remove; dropping chang leaves one entry
		// with quantity 1.
		assertEquals(Integer.valueOf(1), ApiMgr.delCart(a, sel).getResult().get(0).getQuantity());
		assertTrue(ApiMgr.clearCart(a).OK());
		assertTrue(ApiMgr.getCartData(a, new Page<CartItem>()).getResult().isEmpty());
	}

	@Test
	public void receiversAndFees() throws Exception {
		List<Receiver> rs = ApiMgr.getReceiver(a, 1L, 1, "", "");
		// The second receiver of user 1 has id 1024.
		assertEquals(Long.valueOf(1024), rs.get(1).getId());
		Receiver r = new Receiver();
		r.setName("王五");
		r.setPhone("13800000002");
		r.setAddress("贵阳市南明区花果园1号");
		r.setLatitude(26.56);
		Result saved = ApiMgr.saveReceiver(a, r, 1L);
		assertTrue(saved.OK());
		// A saved receiver is appended after the two existing ones.
		assertEquals("王五", ApiMgr.getReceiver(a, 1L, 1, "", "").get(2).getName());
		// The new receiver's id comes back in the result's attr map under id.
		assertTrue(ApiMgr.delReceiver(a, Long.valueOf(saved.getAttr().get("id"))).OK());
		assertEquals(2, ApiMgr.getReceiver(a, 1L, 1, "", "").size());

		RespOrderConfim near = ApiMgr.getReceiverData(a, "1102", "美食");
		assertEquals(2, near.getReceivers().size());
		assertEquals(Integer.valueOf(15), near.getCost());
		String json = "[{\"id\":1102,\"listItems\":[{\"id\":110202,\"num\":1}]}]";
		// The runner-fee call with an explicit city and coordinates must come out above the base
		// cost of 15.
		assertTrue(ApiMgr.getReceiverAndRunnerFeeData(a, json, "美食", "贵阳市", "106.635", "26.62").getCost() > 15);
	}

	@Test
	public void orderLifecycle() throws Exception {
		Receiver r = ApiMgr.getReceiver(a, 1L, 1, "", "").get(0);
		RespOrderSubmit plain = ApiMgr.submitOrder(a, order(r, shop(1102, new Product(110202L, "肠旺面", 1, false))));
		assertEquals("订单提交", plain.getStatus());
		assertTrue(plain.getCountdown() > 0);
		Merchant cartShop = shop(1102, new Product(110204L, "丝娃娃", 2, false));
		ApiMgr.addCart(a, cartShop);
		HashMap<Long, List<Long>> sel = new HashMap<>();
		sel.put(1102L, Arrays.asList(110204L));
		// Passing sel submits from the cart, after which the selected cart entries are gone.
		RespOrderSubmit fromCart = ApiMgr.submitOrder(a, order(r, cartShop), sel);
		assertTrue(ApiMgr.getCartData(a, new Page<CartItem>()).getResult().isEmpty());

		Page<Order> orders = ApiMgr.getOrderData(a, new Page<Order>());
		// The two orders submitted here plus two from the seed give 4.
		assertEquals(4, orders.getTotalCount());
		assertEquals(fromCart.getOrderId(), orders.getResult().get(0).getId());
		// compareTo ignores scale, so 35 and 35.00 both pass.
		assertEquals(0, new BigDecimal("35").compareTo(orders.getResult().get(0).getTotalAmount()));
		assertEquals("订单提交", ApiMgr.getOrdeCountdown(a, plain.getOrderId()).getStatus());
		assertTrue(ApiMgr.cancelOrder(a, plain.getOrderSn()).OK());
		// Cancelling moves the status to 订单取消, and a second cancel is refused with a reason.
		assertEquals("订单取消", ApiMgr.getOrdeCountdown(a, plain.getOrderId()).getStatus());
		assertEquals("订单已取消", ApiMgr.cancelOrder(a, plain.getOrderSn()).getReason());

		TryAgainOrder again = ApiMgr.againOrderData(a, plain.getOrderId() + "");
		assertEquals("true", again.getOpen());
		// The first entry of getMerchantList must carry id 110202.
		assertEquals(Long.valueOf(110202), again.getMerchantList().get(0).getId());
		// Deleting the still-submitted cart order is refused, deleting the cancelled one succeeds,
		// and the count drops to 3.
		assertFalse(Result.parse(ApiMgr.delOrder(a, fromCart.getOrderId() + "")).OK());
		assertTrue(Result.parse(ApiMgr.delOrder(a, plain.getOrderId() + "")).OK());
		assertEquals(3, ApiMgr.getOrderData(a, new Page<Order>()).getTotalCount());
	}

	@Test
	public void ratings() throws Exception {
		Order done = null;
		// Takes the last completed order in the list; the seed data must hold one, or done stays
		// null.
		for (Order o : ApiMgr.getOrderData(a, new Page<Order>()).getResult()) if ("已完成".equals(o.getStatus())) done = o;
		User u = ((Application) a.getApplication()).getLoginInfo();
		assertTrue(ApiMgr.commentService(a, 4f, 5f, done.getId(), u).OK());
		// A second service rating for the same order is refused.
		assertEquals("您已评价过该订单", ApiMgr.commentService(a, 4f, 5f, done.getId(), u).getReason());
		Mcomment c = new Mcomment();
		c.setMid(1102L);
		c.setOrderId(done.getId());
		c.setScore(3f);
		c.setContent("面很筋道");
		assertTrue(ApiMgr.commentMerchant(a, c, u).OK());
		assertEquals("面很筋道", ApiMgr.getMerchantComments(a, 1L, 1102L, 1, "", "").getCpage().getResult().get(0).getContent());
		// After both ratings, the user's points read 30.
		assertEquals("30", ApiMgr.getIntegral(a).getPointcur());
	}
}
