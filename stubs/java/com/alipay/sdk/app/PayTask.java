/* Stand-in for Alipay SDK's PayTask (com.alipay.sdk.app). Billing: pay() answers unpaid (6001, user
 * cancelled) unless a test has called setNextResultStatus (e.g. "9000") for the next call. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus of the next pay() call. */
    public static synchronized void setNextResultStatus(String status) {
        nextStatus = status;
    }

    private static synchronized String takeStatus() {
        String s = nextStatus == null ? "6001" : nextStatus;
        nextStatus = null;
        return s;
    }

    /** Returns resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // No payment is made: the status is the preset one or 6001, whereas Alipay's pay() runs
        // the payment with the user.
        String status = takeStatus();
        boolean paid = "9000".equals(status);
        return "resultStatus={" + status + "};memo={" + (paid ? "" : "6001".equals(status) ? "用户取消" : "支付失败")
                + "};result={" + (paid ? orderInfo : "") + "}";
    }
}
