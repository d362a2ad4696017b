/*
 * Checks the voucher list, the voucher chooser and the deposit screen against the test server, for
 * a user logged in by PayTest.login. Tests add vouchers with PayApi.giveVouchers, then use voucher
 * to break or restore a seed voucher's stored fields so that the server fails a page. Lists hold
 * 20 rows per page and load more through the AbPullListView footer. rows and amount read the
 * adapter directly, so positions count the pull header as 0.
 */
package com.norvivel.flycat;

import static com.norvivel.flycat.TestSupport.textOf;
import static com.norvivel.flycat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;
import com.norvivel.flycat.model.User;
import com.norvivel.flycat.ui.UiChooseVou;
import com.norvivel.flycat.ui.UiDeposit;
import com.norvivel.flycat.ui.UiVouchers;
import com.norvivel.stubserver.PayApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(FlycatTestRunner.class)
public class VouchersTest {

	/** Rows shown (the list adapter counts the pull header and the load-more footer too). */
	private static int rows(ListView list) {
		// For example, 23 vouchers give an adapter count of 25.
		return list.getAdapter().getCount() - 2;
	}

	private static TextView amount(ListView list, int row) {
		// Each call builds a fresh row view, so the result shows only what the adapter sets for
		// that position.
		return list.getAdapter().getView(row, null, list).findViewById(R.id.amount_tv);
	}

	private static void exchange(UiVouchers ui, String code) {
		ui.findViewById(R.id.addBtn).performClick();
		((EditText) ui.findViewById(R.id.vounumber)).setText(code);
		ui.findViewById(R.id.btn_exchange).performClick();
	}

	@Test
	public void myVouchersGreyUsedAndExpiredPageAndRedeemCodes() throws Exception {
		PayTest.login();
		PayApi.giveVouchers(1, 20, "5", 30); // with the seed's 8 (valid), 3 (used) and 6 (expired): two pages
		UiVouchers ui = Robolectric.buildActivity(UiVouchers.class).setup().get();
		ListView list = ui.findViewById(R.id.vouchersListView);
		waitFor(() -> rows(list) == 20);
		((AbPullListView) list).getFooterView().performClick();
		// That makes 23 rows: 20 on the first page and 3 on the second.
		waitFor(() -> rows(list) == 23);
		int gray = ui.getResources().getColor(R.color.gray);
		// Rows 21 and 22 are the seed's expired 6 and used 3 vouchers, both grey, and row 23 is
		// drawn in another colour.
		assertEquals("6.0元", amount(list, 21).getText().toString());
		assertEquals(gray, amount(list, 21).getCurrentTextColor());
		assertEquals("3.0元", amount(list, 22).getText().toString());
		assertEquals(gray, amount(list, 22).getCurrentTextColor());
		assertNotEquals(gray, amount(list, 23).getCurrentTextColor());
		// Row 22's grey view is passed in as the recycled view for row 23, so the adapter must
		// reset the colour rather than keep it.
		View recycled = list.getAdapter().getView(23, list.getAdapter().getView(22, null, list), list);
		assertNotEquals(gray, ((TextView) recycled.findViewById(R.id.amount_tv)).getCurrentTextColor());

		exchange(ui, "");
		// An empty code is rejected on the screen itself, so the toast is there without waiting.
		assertEquals("请输入优惠劵号码", ShadowToast.getTextOfLatestToast());
		exchange(ui, "NOSUCH");
		waitFor(() -> "优惠劵号码不存在".equals(ShadowToast.getTextOfLatestToast()));
		exchange(ui, "FLYCAT10");
		// A successful exchange reloads from the first page, going back from 23 to 20 rows with
		// the new 10.0元 voucher first.
		waitFor(() -> rows(list) == 20 && amount(list, 1).getText().toString().equals("10.0元"));
		exchange(ui, "FLYCAT10");
		waitFor(() -> "该优惠劵已被兑换".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void chooseVoucherDatesAndRefreshAfterLoadMore() throws Exception {
		PayTest.login();
		PayApi.giveVouchers(1, 21, "5", 30);
		UiChooseVou ui = Robolectric.buildActivity(UiChooseVou.class).setup().get();
		ListView list = ui.findViewById(R.id.vouchersListView);
		waitFor(() -> rows(list) == 20);
		String row = textOf(list.getAdapter().getView(1, null, list));
		// (?s) lets . cross the newlines textOf puts between texts; each date is a four-digit
		// year, then a two-digit month and day, then a space.
		assertTrue(row, row.matches("(?s).*获得时间:\\d{4}年\\d\\d月\\d\\d日 .*过期时间:\\d{4}年\\d\\d月\\d\\d日 .*"));
		((AbPullListView) list).getFooterView().performClick();
		waitFor(() -> rows(list) == 22);
		ui.findViewById(R.id.refreshBtn).performClick();
		// Refresh goes back to a single first page.
		waitFor(() -> rows(list) == 20);
	}

	/** The seed voucher of the amount, as the stand-in holds it. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Map<String, Object> voucher(String amount) {
		for (Object v : ((Map) OrderTests.state().vouchers).values())
			if (amount.equals(((Map) v).get("amount"))) return (Map<String, Object>) v;
		return null;
	}

	@Test
	public void chooseVoucherFailedLoadMoreAppendsNothing() throws Exception {
		PayTest.login();
		PayApi.giveVouchers(1, 20, "5", 30);
		// The 8 voucher sits on the second page, so only that page fails to be read.
		voucher("8").put("startDate", "x"); // page 2 cannot be read
		UiChooseVou ui = Robolectric.buildActivity(UiChooseVou.class).setup().get();
		ListView list = ui.findViewById(R.id.vouchersListView);
		waitFor(() -> rows(list) == 20);
		View footer = ((AbPullListView) list).getFooterView();
		footer.performClick();
		// When the footer shows its load-more label again, the failed load has ended.
		waitFor(() -> textOf(footer).contains("加载更多"));
		assertEquals(20, rows(list));
	}

	@Test
	public void noPageTurnsLoadMoreOffAndTheEmptyViewReloads() throws Exception {
		PayTest.login();
		// put returns the old end date, which is kept so it can be restored below.
		Object end = voucher("8").put("endDate", "x"); // the stand-in fails: no page
		UiVouchers ui = Robolectric.buildActivity(UiVouchers.class).setup().get();
		ListView list = ui.findViewById(R.id.vouchersListView);
		waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		// With no page loaded, load-more is turned off and its footer hidden.
		assertNotEquals(View.VISIBLE, ((AbPullListView) list).getFooterView().getVisibility());
		voucher("8").put("endDate", end);
		// A click on the empty view reloads, and with no vouchers given only the 3 seed vouchers
		// fill the list.
		ui.findViewById(android.R.id.empty).performClick();
		waitFor(() -> rows(list) == 3);
	}

	@Test
	public void depositShowsTheBalanceOrTheError() throws Exception {
		Activity a = PayTest.login();
		UiDeposit ui = Robolectric.buildActivity(UiDeposit.class).setup().get();
		waitFor(() -> ((TextView) ui.findViewById(R.id.showdep)).getText().toString().equals("余额: ￥ 100.00"));
		((Application) a.getApplication()).saveLoginInfo(new User(999L, "gone", "123456", "t")); // a login the stand-in no longer knows
		UiDeposit failed = Robolectric.buildActivity(UiDeposit.class).setup().get();
		// The server's error text follows the fixed prefix in the toast.
		waitFor(() -> "获取数据出现异常:请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((TextView) failed.findViewById(R.id.showdep)).getText().toString()); // no made-up balance
	}
}
