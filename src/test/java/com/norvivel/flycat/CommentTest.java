/*
 * Checks the rating screens for user 1's finished order, using the login and order lookups
 * imported from OrderTests. open builds UiComment with the stored order in status 已完成. The service
 * rating needs both rating bars before it is sent. The merchant rating runs in UiCommentMerchant,
 * whose result is handed back to UiComment by hand so its button shows the merchant as rated.
 * Flags on the order stored on the server confirm each submission.
 */
package com.norvivel.flycat;

import static com.norvivel.flycat.OrderTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.ui.UiComment;
import com.norvivel.flycat.ui.UiCommentMerchant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(FlycatTestRunner.class)
public class CommentTest {

	/** User 1's finished order, as UIHelper.showComment sends it. */
	private static UiComment open() {
		// The order extra is looked up by the id of the stored order in status 已完成, the same extra
		// the screen receives from UIHelper.showComment.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UiComment.class)
				.putExtra("order", order(withStatus("已完成").getLong("id")));
		return Robolectric.buildActivity(UiComment.class, i).setup().get();
	}

	/** Both service ratings are required, then the rating is sent and the button shows 已评价. */
	@Test
	public void serviceRatingNeedsBothThenIsSent() throws Exception {
		login(1);
		UiComment a = open();
		Button send = a.findViewById(R.id.btn_confirm);
		send.performClick();
		// Each missing rating is reported by a toast, delivery speed first; nothing is sent before
		// both are set, so serviceCommented stays false.
		assertEquals("请先选择送货速度满意度", ShadowToast.getTextOfLatestToast());
		((RatingBar) a.findViewById(R.id.raingbar1)).setRating(4);
		send.performClick();
		assertEquals("配送人员服务满意度", ShadowToast.getTextOfLatestToast());
		assertFalse(withStatus("已完成").getBooleanValue("serviceCommented"));
		((RatingBar) a.findViewById(R.id.raingbar2)).setRating(5);
		send.performClick();
		// The submission is asynchronous, and the button text changes only once it succeeds.
		TestSupport.waitFor(() -> "已评价".equals(send.getText().toString()));
		assertEquals("服务评价提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(withStatus("已完成").getBooleanValue("serviceCommented"));
	}

	/** 评价 opens the merchant rating (rating required); a sent rating marks the merchant. */
	@Test
	public void merchantRatingMarksTheMerchantRated() throws Exception {
		login(1);
		UiComment a = open();
		// The rating button sits inside the merchants block of the order's layout.
		Button rate = a.findViewById(R.id.ll_merchants).findViewById(R.id.btn_comment);
		rate.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("花溪王记牛肉粉", ((Merchant) i.getSerializableExtra("merchant")).getName());

		UiCommentMerchant m = Robolectric.buildActivity(UiCommentMerchant.class, i).setup().get();
		m.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请先选择总体评价", ShadowToast.getTextOfLatestToast());
		((RatingBar) m.findViewById(R.id.raingbar)).setRating(4);
		m.findViewById(R.id.btn_confirm).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("评价提交成功"));
		// Advancing the main looper one second lets the screen finish after the success toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(m.isFinishing());
		assertTrue(withStatus("已完成").getJSONArray("merchants").getJSONObject(0).getBooleanValue("commented"));

		// The merchant screen's result is handed to UiComment explicitly; only then does its
		// button read 已评价 and turn disabled.
		shadowOf(a).receiveResult(i, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		Button after = a.findViewById(R.id.ll_merchants).findViewById(R.id.btn_comment);
		assertEquals("已评价", after.getText().toString());
		assertFalse(after.isEnabled());
	}
}
