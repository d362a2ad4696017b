/*
 * Exercises the payment screen against the stub server. Each test starts from a reset server, a
 * logged-in seeded user and one freshly submitted order whose total is 28.00. openPay opens UiPay
 * the way the order detail does and waits for the balance to arrive. chooseVoucher drives
 * UiChooseVou and hands its result back by hand. After each action, status() reads the order state
 * from the server to prove whether money was taken. The tests cover the countdown, vouchers,
 * balance payment, cash on delivery, the SDK and web payment routes and the receiver's lifetime.
 */
package com.norvivel.flycat;

import static com.norvivel.flycat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norvivel.core.model.Page;
import com.norvivel.core.util.UrlUtil;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.model.Product;
import com.norvivel.flycat.model.RespLogon;
import com.norvivel.flycat.model.User;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;
import com.norvivel.flycat.ui.UiChooseVou;
import com.norvivel.flycat.ui.UiPay;
import com.norvivel.flycat.ui.UiPayAliWeb;
import com.norvivel.flycat.utils.FcatUtils;
import com.norvivel.stubserver.FlycatServer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(FlycatTestRunner.class)
public class PayTest {
	/**
	 * The logged-in activity every ApiMgr call and every UIHelper launch goes through; UiPay is
	 * started from it.
	 */
	private Activity home;
	/**
	 * The order as the server's order list returns it after submission, so it carries the
	 * server-assigned id and serial number.
	 */
	private Order order;

	/** Fresh stand-in, the seeded user tester (balance 100, one valid voucher of 8) logged in. */
	static Activity login() throws Exception {
		// Resetting first restores the seeded users, balance and vouchers that the assertions
		// count on, such as a balance of 100.
		FlycatServer.get().reset();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The login goes through ApiMgr against the stub server, so the saved token is one the
		// server issued; every later call depends on it.
		RespLogon r = ApiMgr.loginVerify(a, "tester", "123456");
		((Application) a.getApplication()).saveLoginInfo(new User(r.getUser().getId(), "tester", "123456", r.getToken()));
		return a;
	}

	@Before
	public void setUp() throws Exception {
		home = login();
		// One merchant holding one product of quantity 1 yields the order total of 28.00 that
		// every test asserts.
		Merchant m = new Merchant();
		m.setId(1102L);
		Product p = new Product();
		p.setId(110202L);
		p.setNum(1);
		m.setListItems(new ArrayList<>(Arrays.asList(p)));
		Order o = new Order();
		o.setCity("贵阳市");
		o.setShipName("张三");
		o.setShipPhone("13800000000");
		o.setShipAddress("贵阳市云岩区中华北路1号");
		o.getMerchants().add(m);
		ApiMgr.submitOrder(home, o);
		// The order is read back from the first result page rather than taken from the submitted
		// object, because only the server fills in id, serial number and status.
		order = ApiMgr.getOrderData(home, new Page<Order>()).getResult().get(0);
	}

	/** UiPay opened as the order detail's 支付 opens it, after the balance has loaded. */
	private UiPay openPay() throws Exception {
		// The remaining time comes from the server, so the countdown on screen starts from the
		// order's real deadline.
		UIHelper.showPay(home, order, ApiMgr.getOrdeCountdown(home, order.getId()).getCountdown());
		Intent it = shadowOf(home).getNextStartedActivity();
		UiPay pay = Robolectric.buildActivity(UiPay.class, it).setup().get();
		// The balance loads asynchronously and reads "0元" until it arrives; waiting avoids
		// asserting on, or paying with, an unloaded balance.
		waitFor(() -> !text(pay, R.id.txt_credit).equals("0元"));
		return pay;
	}

	/** The voucher row at index picked on UiChooseVou, handed back to the pay screen. */
	private void chooseVoucher(UiPay pay, int index) throws Exception {
		// Tapping the voucher row starts UiChooseVou, which is built from that intent because
		// Robolectric does not launch it.
		pay.findViewById(R.id.layout_fl_vou).performClick();
		Intent it = shadowOf(pay).getNextStartedActivity();
		UiChooseVou choose = Robolectric.buildActivity(UiChooseVou.class, it).setup().get();
		android.widget.ListView list = choose.findViewById(R.id.vouchersListView);
		// More than two rows means the vouchers have loaded.
		waitFor(() -> list.getAdapter().getCount() > 2);
		// Voucher rows are offset by one in the adapter, so voucher index 0 is adapter position 1.
		list.getAdapter().getView(index + 1, null, list).findViewById(R.id.choose_view).performClick();
		// Results between separately built activities are not delivered automatically, so the
		// chooser's result code and intent are passed to the pay screen as onActivityResult would
		// receive them.
		shadowOf(pay).receiveResult(it, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The server's status text is the proof of payment: "订单提交" means still unpaid, while "已确认"
	 * means paid.
	 */
	private String status() throws Exception {
		return ApiMgr.getOrdeCountdown(home, order.getId()).getStatus();
	}

	private void confirm(UiPay pay) {
		pay.findViewById(R.id.btn_pay_confirm).performClick();
	}

	@Test
	public void payScreenShowsOrderBalanceAndCountsDownToCancel() throws Exception {
		UiPay pay = openPay();
		assertEquals(order.getOrderSn(), text(pay, R.id.txt_sn));
		assertEquals("28.00元", text(pay, R.id.txt_price));
		// With no voucher and no balance ticked, the amount still due equals the full 28.00.
		assertEquals("28.00元", text(pay, R.id.txt_need_more));
		assertEquals("100.00元", text(pay, R.id.txt_credit));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.ckb_use_credit).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The deadline is about fifteen minutes away, so one second in the text reads 14 minutes
		// and fifty-odd seconds; the regex allows for the exact second.
		assertTrue(text(pay, R.id.tv_countdown), text(pay, R.id.tv_countdown).matches("支付剩余时间：14分5\\d秒"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1000)); // the ticks are not exactly 1 s apart
		assertEquals("支付剩余时间：0分0秒", text(pay, R.id.tv_countdown));
		// Reaching zero raises a timeout dialog, and confirming it must finish the pay screen.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("支付超时，订单已取消?", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void voucherLowersAmountDueAndOneAtOrAboveTheTotalIsNotUsed() throws Exception {
		// Redeeming this code adds a second voucher for the user, so the chooser lists one that is
		// at or above the order total.
		ApiMgr.getVouchers(home, "FLYCAT200");
		UiPay pay = openPay();
		chooseVoucher(pay, 1);
		// The voucher of 8 lowers the amount due from 28.00 to 20.00.
		assertEquals("-8.0元", text(pay, R.id.txt_vou));
		assertEquals("20.00元", text(pay, R.id.txt_need_more));
		// This voucher is not accepted for a 28.00 order, so the discount resets to "0元", the
		// amount due returns to 28.00 and a toast explains why.
		chooseVoucher(pay, 0);
		assertEquals("0元", text(pay, R.id.txt_vou));
		assertEquals("28.00元", text(pay, R.id.txt_need_more));
		assertEquals("亲再买一点，才能使用该代金卷哦", ShadowToast.getTextOfLatestToast());
		confirm(pay); // the refused voucher is not sent: the order is still due
		// The default payment route is the PayTask one, and its default result leaves the payment
		// cancelled.
		waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("订单提交", status());
	}

	@Test
	public void balanceCoveringTheTotalPaysFromTheBalance() throws Exception {
		UiPay pay = openPay();
		// Ticking the balance checkbox when the balance of 100 covers 28.00 hides the pay-type
		// choices, because nothing else is left to pay.
		pay.findViewById(R.id.ckb_use_credit).performClick();
		assertEquals(View.GONE, pay.findViewById(R.id.layout_pay_type).getVisibility());
		confirm(pay);
		waitFor(pay::isFinishing);
		assertEquals("支付成功.", ShadowToast.getTextOfLatestToast());
		assertEquals(FConstants.RESULT_CODE_STEP_OK, shadowOf(pay).getResultCode());
		assertEquals("已确认", status());
		// The server deducts exactly the order total from the balance: 100 − 28 = 72, compared as
		// a BigDecimal so the scale does not matter.
		assertEquals(0, new BigDecimal("72").compareTo(ApiMgr.getDeposit(home).getDeposit()));
	}

	@Test
	public void balanceCoveringTheTotalPaysWithTheWebTypePicked() throws Exception {
		UiPay pay = openPay();
		// A pay type chosen before the balance is ticked is ignored once the balance covers the
		// total; the order is paid without opening the web page.
		pay.findViewById(R.id.ckb_pay_type2).performClick();
		pay.findViewById(R.id.ckb_use_credit).performClick();
		confirm(pay);
		waitFor(pay::isFinishing);
		assertEquals("支付成功.", ShadowToast.getTextOfLatestToast());
		assertEquals("已确认", status());
	}

	@Test
	public void payScreenReleasesItsReceiverOnceClosed() throws Exception {
		UIHelper.showPay(home, order, 900);
		Intent it = shadowOf(home).getNextStartedActivity();
		// Setting up and destroying right away must leave no PayCompleteReceiver registered with
		// the application.
		Robolectric.buildActivity(UiPay.class, it).setup().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver instanceof UiPay.PayCompleteReceiver));
		ActivityController<UiPay> paid = Robolectric.buildActivity(UiPay.class, it).setup();
		// The completion broadcast is sent through the activity, so its own receiver handles it on
		// the next looper pass.
		paid.get().sendBroadcast(new Intent("com.norvivel.flycat.action.PAY_COMPLETE"));
		shadowOf(Looper.getMainLooper()).idle();
		// Destroying after the broadcast must not fail, so the receiver is unregistered only once.
		paid.destroy(); // released once, when the broadcast came
	}

	@Test
	public void cashOnDeliveryDropsAVoucherThenIsRecorded() throws Exception {
		UiPay pay = openPay();
		// Without a redeemed code the only voucher is the one of 8, at index 0.
		chooseVoucher(pay, 0);
		pay.findViewById(R.id.ckb_pay_type4).performClick();
		confirm(pay);
		// The first confirm refuses cash on delivery with a voucher and drops the voucher, without
		// submitting anything, so the status stays unpaid.
		assertEquals("货到付款不支持使用优惠劵，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
		assertEquals("0元", text(pay, R.id.txt_vou));
		assertEquals("28.00元", text(pay, R.id.txt_need_more));
		assertEquals("订单提交", status());
		// The second confirm, now without a voucher, records the order as cash on delivery and
		// closes with RESULT_CODE_STEP_OK.
		confirm(pay);
		waitFor(pay::isFinishing);
		assertEquals("下单成功.", ShadowToast.getTextOfLatestToast());
		assertEquals(FConstants.RESULT_CODE_STEP_OK, shadowOf(pay).getResultCode());
		assertEquals("货到付款，商家已确认", ApiMgr.getOrderData(home, new Page<Order>()).getResult().get(0).getStatusPro());
	}

	@Test
	public void alipayUnpaidLeavesTheOrderUnpaidAndPaidReturnsThePaidResult() throws Exception {
		UiPay pay = openPay();
		// PayTask's default result is not a paid one, so the first attempt is cancelled and the
		// screen stays open for another try.
		confirm(pay);
		waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("订单提交", status());
		assertFalse(pay.isFinishing());
		// This sets only the next result, so only the second confirm succeeds.
		PayTask.setNextResultStatus("9000");
		confirm(pay);
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(FConstants.RESULT_CODE_STEP_OK, shadowOf(pay).getResultCode());
		assertEquals("已确认", status());
	}

	@Test
	public void alipayWebLoadsThePayPageAndItsSaveClosesPayAsPaidByWeb() throws Exception {
		UiPay pay = openPay();
		// The second pay type opens UiPayAliWeb instead of paying in place.
		pay.findViewById(R.id.ckb_pay_type2).performClick();
		confirm(pay);
		Intent it = shadowOf(pay).getNextStartedActivity();
		UiPayAliWeb web = Robolectric.buildActivity(UiPayAliWeb.class, it).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.wg_detail_webview)).getLastLoadedUrl();
		// The page URL carries the user, the order id, the amount due and the UTF-8 URL-encoded
		// order title.
		assertTrue(url, url.contains("action=alipayWebStart&uid=1&orderId=" + order.getId() + "&amount=28.00&title="
				+ java.net.URLEncoder.encode("[飞猫-代购速递]花溪王记牛肉粉", "UTF-8")));
		// Fetching that URL from the stub server proves the page shows the same order serial and
		// amount the pay screen computed.
		String page = UrlUtil.postUrlResponse(url);
		assertTrue(page, page.contains(order.getOrderSn()) && page.contains("应付金额: ￥28.00"));
		web.findViewById(R.id.saveBtn).performClick();
		// The web screen's result is handed back by hand; it makes UiPay finish with
		// RESULT_CODE_STEP_OK2 rather than STEP_OK.
		shadowOf(pay).receiveResult(it, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertTrue(pay.isFinishing());
		assertEquals(FConstants.RESULT_CODE_STEP_OK2, shadowOf(pay).getResultCode());
	}

	@Test
	public void wechatSendsASignedPrepayRequestAndTheOrderStaysUnpaid() throws Exception {
		// The last request sent is captured first, so the wait below can tell when a new one has
		// gone out.
		PayReq before = WXAPIFactory.lastSentReq();
		UiPay pay = openPay();
		pay.findViewById(R.id.ckb_pay_type3).performClick();
		confirm(pay);
		waitFor(() -> WXAPIFactory.lastSentReq() != before);
		PayReq req = WXAPIFactory.lastSentReq();
		assertTrue(req.prepayId, req.prepayId.startsWith("wxP"));
		// The signed string lists the request fields in alphabetical key order and ends with the
		// key parameter; the request's sign must be that string's upper-cased digest.
		String signed = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid=" + req.partnerId
				+ "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp + "&key=YOUR_API_KEY";
		assertEquals(FcatUtils.getMessageDigest(signed.getBytes()).toUpperCase(), req.sign);
		assertEquals(16, req.nonceStr.length());
		// Sending the request does not pay, so the order stays unpaid and the screen open.
		assertEquals("订单提交", status());
		assertFalse(pay.isFinishing());
	}
}
