/*
 * Drives the payment side of ApiMgr against the stub FlycatServer as the seed user: it lists and
 * redeems vouchers, builds orders with newOrder and pays them through the gateway call, then
 * checks the deposit balance and sign-in points. Each test starts from a freshly reset server and
 * a Robolectric activity with user 1's login saved. The server is reset again afterwards, so the
 * asserted amounts hold only from the seed: the balance of 100 becomes 72 once a 28 order is paid
 * wholly from deposit.
 */
package com.norvivel.flycat;

import static org.junit.Assert.*;

import android.app.Activity;

import com.norvivel.core.model.Page;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.model.Product;
import com.norvivel.flycat.model.Receiver;
import com.norvivel.flycat.model.RespPayment;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.model.User;
import com.norvivel.flycat.model.Vouchers;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.utils.FcatUtils;
import com.norvivel.stubserver.FlycatServer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Vouchers, balance, payment gateways, red packet and sign-in of the seed user tester (uid 1). */
@RunWith(FlycatTestRunner.class)
public class ApiPayTest {
	/**
	 * Context for every ApiMgr call; the login is saved on its application, so the calls in a test
	 * run as user 1.
	 */
	private Activity a;

	@Before
	public void login() {
		// Reset before building the activity, so the seeded vouchers, balance and sign-in state
		// are in place for every test.
		FlycatServer.get().reset();
		a = Robolectric.buildActivity(Activity.class).setup().get();
		((Application) a.getApplication()).saveLoginInfo(new User(1L, "tester", "123456", null));
	}

	@After
	public void restoreSeed() { // later tests of the JVM see the seed again
		FlycatServer.get().reset();
	}

	/** A new order of one 肠旺面 (13) to the first receiver: 28 with the delivery fee. */
	private Long newOrder() throws Exception {
		Receiver r = ApiMgr.getReceiver(a, 1L, 1, "", "").get(0);
		// Merchant 1102 with one line, product 110202 at quantity 1; the shipping fields below are
		// copied from the receiver so the order goes to that address.
		Merchant m = new Merchant(1102L, null, "美食");
		m.setListItems(new ArrayList<>(Arrays.asList(new Product(110202L, "肠旺面", 1, false))));
		Order o = new Order(1L, new ArrayList<>(Arrays.asList(m)));
		o.setShipName(r.getName());
		o.setShipPhone(r.getPhone());
		o.setShipAddress(r.getAddress());
		return ApiMgr.submitOrder(a, o).getOrderId();
	}

	private List<Vouchers> valid() {
		// Only the vouchers the server reports as valid; after FLYCAT5 is redeemed its amount of 5
		// comes first.
		return ApiMgr.getVouchersData(a, new Page<Vouchers>(), "valid").getResult();
	}

	@Test
	public void vouchersBalanceAndGateways() throws Exception {
		// An empty filter lists all three seeded vouchers, not only the valid ones.
		assertEquals(3, ApiMgr.getVouchersData(a, new Page<Vouchers>(), "").getResult().size());
		String eight = valid().get(0).getId();
		// A code redeems only once: the second attempt fails with the already-redeemed reason.
		assertTrue(ApiMgr.getVouchers(a, "FLYCAT5").OK());
		assertEquals("该优惠劵已被兑换", ApiMgr.getVouchers(a, "FLYCAT5").getReason());
		assertEquals("5", valid().get(0).getAmount());
		assertEquals(0, new BigDecimal("100").compareTo(ApiMgr.getDeposit(a).getDeposit()));

		Long id = newOrder();
		// The WeChat gateway for the full 28 with no deposit returns a unified-order prepay id,
		// but the order stays 订单提交 until a return is posted.
		RespPayment wx = ApiMgr.gateway(a, id, "微信支付", "28", "0", false, null);
		assertTrue(wx.getWeixinUnified().getPrepay_id().startsWith("wx"));
		// Alipay for 20, which is the 28 total less the voucher eight; part is paid outside the
		// deposit, so isAllDeposit is false.
		RespPayment ali = ApiMgr.gateway(a, id, "支付宝快捷支付", "20", "0", false, eight);
		assertFalse(ali.isAllDeposit());
		assertEquals("订单提交", ApiMgr.getOrdeCountdown(a, id).getStatus());
		// Posting the Alipay return for the payment serial confirms the order and uses up voucher
		// eight, so only one valid voucher is left.
		assertTrue(ApiMgr.alipayReturn(a, ali.getPaymentSn()).OK());
		assertEquals("已确认", ApiMgr.getOrdeCountdown(a, id).getStatus());
		assertEquals(1, valid().size());

		// A second order paid wholly from deposit (cash 0, deposit 28, flag true) takes the
		// balance from 100 to 100 − 28 = 72.
		assertTrue(ApiMgr.gateway(a, newOrder(), "支付宝快捷支付", "0", "28", true, null).isAllDeposit());
		assertEquals(0, new BigDecimal("72").compareTo(ApiMgr.getDeposit(a).getDeposit()));
	}

	@Test
	public void redPacketAndSignIn() throws Exception {
		// The red-packet switch is per city: open in 安顺市 and closed in 贵阳市.
		assertEquals("true", ApiMgr.hbPd(a, "安顺市").getOpen());
		assertEquals("false", ApiMgr.hbPd(a, "贵阳市").getOpen());
		// The key is the digest of today's date as yyyyMMdd followed by a fixed suffix, so it is
		// computed anew on each day the test runs.
		String key = FcatUtils.getMessageDigest((new SimpleDateFormat("yyyyMMdd").format(new Date()) + "fc06").getBytes());
		Result first = Result.parse(ApiMgr.getqd(a, key, "贵阳市"));
		// The first sign-in raises the seed's 20 points to 22; a second sign-in on the same day is
		// refused with a reason.
		assertEquals("22", first.getAttr().get("pointcur"));
		assertEquals("今天已经签到过了", Result.parse(ApiMgr.getqd(a, key, "贵阳市")).getReason());
	}
}
