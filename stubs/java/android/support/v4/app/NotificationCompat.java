/* Stand-in for support-v4's NotificationCompat (android.support.v4.app): the Builder hands on to
 * android.app.Notification.Builder. */
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder b;

        public Builder(Context context) {
            b = new Notification.Builder(context);
            // Unlike support-v4, which sets no small icon until setSmallIcon is called, this stub
            // uses the app's icon when it has one.
            int icon = context.getApplicationInfo().icon;
            if (icon != 0) b.setSmallIcon(icon);
        }

        public Builder setContent(RemoteViews views) {
            b.setContent(views);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            b.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            b.setContentText(text);
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            b.setTicker(ticker);
            return this;
        }

        public Builder setAutoCancel(boolean auto) {
            b.setAutoCancel(auto);
            return this;
        }

        public Notification build() {
            return b.build();
        }
    }
}
