/*
 * Checks the push message handler that the Application registers with PushAgent. A custom message
 * becomes a toast. A notification message is built according to its builder_id: 1 uses the app's
 * own layout with title, text and large icon, and 0 uses the default style with title and text in
 * the extras.
 */
package com.norvivel.flycat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(FlycatTestRunner.class)
public class PushMessageTest {

	private static UMessage msg(String json) throws Exception {
		// org.json accepts the unquoted keys and single-quoted strings in the messages below.
		return new UMessage(new JSONObject(json));
	}

	/** The Application's push handler toasts a custom message and builds the notifications by builder_id. */
	@Test
	public void customMessageAndNotifications() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		UmengMessageHandler h = PushAgent.getInstance(app).getMessageHandler();
		h.dealWithCustomMessage(app, msg("{custom:'今晚八点红包雨'}"));
		// The toast is shown on the main looper, so it is idled before the latest toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("今晚八点红包雨", ShadowToast.getTextOfLatestToast());

		Notification n = h.getNotification(app, msg("{builder_id:1,title:'新订单',text:'订单已送出',ticker:'飞猫'}"));
		assertEquals(R.layout.notification_view, n.contentView.getLayoutId());
		View v = n.contentView.apply(app, new FrameLayout(app));
		// Inflating the RemoteViews into a throwaway parent lets the test read the title and text
		// the custom layout shows.
		assertEquals("新订单\n订单已送出\n", TestSupport.textOf(v));
		assertNotNull(((ImageView) v.findViewById(R.id.notification_large_icon)).getDrawable());

		Notification d = h.getNotification(app, msg("{builder_id:0,title:'公告',text:'配送时间调整'}"));
		// Without the custom builder there is no custom content view; title and text go only into
		// the standard extras.
		assertNull(d.contentView);
		assertEquals("公告", d.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("配送时间调整", d.extras.getString(Notification.EXTRA_TEXT));
	}
}
