/*
 * Builds an Alipay order string for one payment number, signs it and runs PayTask through
 * AbTaskQueue. The listener's get step performs the payment and, only on status 9000, asks
 * ApiMgr.alipayReturn to confirm with the server. update then reads those two results, shows a
 * toast, and broadcasts ACTION_PAY_COMPLETE only when both succeeded. All fields are final, so one
 * instance serves one payment.
 */
package com.norvivel.flycat.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.alipay.sdk.app.PayTask;
import com.norvivel.core.util.Logger;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.utils.FcatUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝快捷支付：按支付单生成订单串，经支付宝 PayTask 支付；支付成功后向服务器确认，
 * 并广播 PAY_COMPLETE（isPayComplete=true）。
 */
public class AlipayUtil {
	public static final String ACTION_PAY_COMPLETE = "com.norvivel.flycat.action.PAY_COMPLETE";
	/** 签约合作者身份 ID、收款支付宝账号：上线前换成商户自己的 */
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	public static final String SELLER = "YOUR_ALIPAY_SELLER_ID";

	private final Activity activity;
	private final String subject;
	private final String body;
	private final String price;
	private final String paymentSn;

	public AlipayUtil(Activity activity, String subject, String body, String price, String paymentSn) {
		this.activity = activity;
		this.subject = subject;
		this.body = body;
		this.price = price;
		this.paymentSn = paymentSn;
	}

	/** 订单串：支付单号为商户订单号，异步通知发往 ALIPAY_NOTIFY_URL */
	private String getOrderInfo() {
		String notifyUrl;
		try {
			// notify_url is URL-encoded, while the other values are inserted as they are inside
			// quotes. UTF-8 is always supported by Java, so the exception branch is not expected
			// to run.
			notifyUrl = URLEncoder.encode(FConstants.ALIPAY_NOTIFY_URL, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		// Each value sits in double quotes and the pairs are joined with &; paymentSn becomes
		// out_trade_no and price becomes total_fee.
		return "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + paymentSn
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price
				+ "\"&notify_url=\"" + notifyUrl + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
	}

	public void pay(View v) {
		String orderInfo = getOrderInfo();
		// The signature covers the exact orderInfo bytes, so any change to getOrderInfo changes it
		// too; sign and sign_type are appended only after signing.
		String sign = FcatUtils.getMessageDigest(orderInfo.getBytes());
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"MD5\"";
		AbTaskItem item = new AbTaskItem();
		item.listener = new AbTaskListener() {
			// State handed from get to update: update reads both fields, so get must have run
			// first.
			private Map<String, String> payResult;
			private Result confirm;

			@Override
			public void get() {
				// parseResult never returns null, so once this line has run update can call get on
				// payResult safely.
				payResult = parseResult(new PayTask(activity).pay(payInfo, true));
				if ("9000".equals(payResult.get("resultStatus"))) {
					try {
						// A confirmation failure is only logged; confirm stays null and update
						// reports it as a confirmation failure with no reason.
						confirm = ApiMgr.alipayReturn(activity, paymentSn);
					} catch (Exception e) {
						Logger.e("alipayReturn error.", e);
					}
				}
			}

			@Override
			public void update() {
				String status = payResult.get("resultStatus");
				if ("9000".equals(status)) {
					// Reached only when Alipay reported 9000 and the server confirmation returned
					// OK.
					if (confirm != null && confirm.OK()) {
						toast("支付成功");
						Intent intent = new Intent(ACTION_PAY_COMPLETE);
						intent.putExtra("isPayComplete", true);
						activity.sendBroadcast(intent);
					} else {
						// Example: a null confirm gives "支付结果确认失败", and a non-OK confirm with
						// reason R gives "支付结果确认失败:R".
						toast("支付结果确认失败" + (confirm == null ? "" : ":" + confirm.getReason()));
					}
				} else if ("8000".equals(status)) {
					toast("支付结果确认中");
				} else if ("6001".equals(status)) {
					toast("支付已取消");
				} else {
					// Any other status ends here, including a missing one when parsing found no
					// resultStatus; memo is appended only when non-empty.
					String memo = payResult.get("memo");
					toast("支付失败" + (memo == null || memo.length() == 0 ? "" : ":" + memo));
				}
			}
		};
		AbTaskQueue.getInstance().execute(item);
	}

	/** 解析 resultStatus={..};memo={..};result={..} */
	private static Map<String, String> parseResult(String raw) {
		// Worked example: "resultStatus={9000};memo={};result={x}" splits into three parts. In the
		// first, "={" is at index 12, so the key is "resultStatus" and the value between the
		// braces is "9000"; memo maps to "". A part with no "={" after a non-empty key, or one not
		// ending in "}", is skipped, and null input gives an empty map.
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String part : raw.split(";")) {
				int i = part.indexOf("={");
				if (i > 0 && part.endsWith("}")) {
					map.put(part.substring(0, i).trim(), part.substring(i + 2, part.length() - 1));
				}
			}
		}
		return map;
	}

	private void toast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
