/* Stand-in for Umeng push's UmengMessageHandler (com.umeng.message): builds the notification of a message. */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    /** A custom (non-notification) message; nothing by default. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public Notification getNotification(Context context, UMessage msg) {
        Notification.Builder b = new Notification.Builder(context).setContentTitle(msg.title)
                .setContentText(msg.text).setTicker(msg.ticker).setAutoCancel(true)
                .setLargeIcon(getLargeIcon(context, msg));
        int icon = context.getApplicationInfo().icon;
        if (icon != 0) b.setSmallIcon(icon);
        return b.build();
    }

    /** The app's launcher icon, or a blank bitmap when it has none. */
    public Bitmap getLargeIcon(Context context, UMessage msg) {
        int icon = context.getApplicationInfo().icon;
        Bitmap bm = icon == 0 ? null : BitmapFactory.decodeResource(context.getResources(), icon);
        return bm != null ? bm : Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
    }
}
