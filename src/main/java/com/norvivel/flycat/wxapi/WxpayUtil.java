/*
 * Starts an in-app payment for a prepaid order. pay() creates and registers the SDK api object,
 * then sendPayReq() fills a PayReq from the order's prepay id and nonce and attaches a signature.
 * genSign builds that signature from the same fields and timestamp placed in the request, plus a
 * key entry. sendPayReq relies on the api field that pay() sets, so it only works when called from
 * there.
 */
package com.norvivel.flycat.wxapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norvivel.flycat.utils.FcatUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WxpayUtil {
	private Context context;
	private static final String TAG = "com.norvivel.flycat.pay.wxpay.WxpayUtil";

	public WxpayUtil(Context context) {
		this.context = context;
	}

	private IWXAPI api;

	public void pay(WeixinReturn result) {
		api = WXAPIFactory.createWXAPI(context, null);

		api.registerApp("YOUR_WX_APP_ID");

		sendPayReq(result);
	}

	private void sendPayReq(WeixinReturn result) {
		// sign and request must carry the same timestamp
		String timeStamp = String.valueOf(genTimeStamp());
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", "YOUR_WX_APP_ID"));
		signParams.add(new BasicNameValuePair("noncestr", result.getNonce_str()));
		signParams.add(new BasicNameValuePair("package", "Sign=WXPay"));
		signParams.add(new BasicNameValuePair("partnerid", "YOUR_PARTNER_ID"));
		signParams.add(new BasicNameValuePair("prepayid", result.getPrepay_id()));
		signParams.add(new BasicNameValuePair("timestamp",
				timeStamp));

		// The key entry is appended last and goes only into the signed string, never into req.
		signParams.add(new BasicNameValuePair("key", "YOUR_API_KEY"));

		PayReq req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_PARTNER_ID";
		req.prepayId = result.getPrepay_id();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = result.getNonce_str();
		req.timeStamp = timeStamp;
		req.sign = genSign(signParams);
		
		api.sendReq(req);
	}

	/**
	 * Joins the entries as name=value in list order with '&' between them, so the order of
	 * signParams fixes the signed text. For example, [a=1, b=2] gives "a=1&b=2". The loop leaves
	 * the last entry to the tail append, so the list must be non-empty or params.get(0) throws.
	 */
	private String genSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		int i = 0;
		for (; i < params.size() - 1; i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append(params.get(i).getName());
		sb.append('=');
		sb.append(params.get(i).getValue());

		String sign = FcatUtils.getMessageDigest(sb.toString().getBytes());
		// The digest string is upper-cased before it is logged and returned.
		sign = sign.toUpperCase();
		Log.d(TAG, "genSign, sha1 = " + sign);
		return sign;
	}

	private long genTimeStamp() {
		// Whole seconds since the epoch, with the milliseconds dropped by integer division.
		return System.currentTimeMillis() / 1000;
	}
}
