/* Stand-in for the WeChat SDK's PayReq (com.tencent.mm.sdk.modelpay): a payment request. */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    /**
     * Not a BaseReq subclass here, unlike WeChat's PayReq.
     */
    public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;
}
