/* Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). Billing: there is no WeChat
 * here, so sendReq never pays; it keeps the request (lastSentReq(), for tests) and answers false. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static volatile PayReq lastReq;

    /**
     * Ignores context and appId; the WeChat SDK binds the returned API to that app id.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean sendReq(PayReq req) {
                lastReq = req;
                Log.i("IWXAPI", "WeChat is not installed; pay request " + req.prepayId + " not sent");
                return false;
            }
        };
    }

    /** The last request given to sendReq, or null. */
    public static PayReq lastSentReq() {
        return lastReq;
    }
}
