/* Stand-in for Umeng push's UMessage (com.umeng.message.entity): one push message. */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String custom, title, text, ticker;
    public int builder_id;

    /** Reads the keys custom, title, text, ticker and builder_id. */
    public UMessage(JSONObject json) {
        custom = json.optString("custom", null);
        title = json.optString("title", null);
        text = json.optString("text", null);
        ticker = json.optString("ticker", null);
        builder_id = json.optInt("builder_id");
    }
}
