/*
 * Checks the settings screen's links, its update check and the feedback form against the test
 * server. Each test builds its activity with Robolectric, clicks views by id, then reads the
 * started intent, the latest toast or dialog, or the state the server recorded. resetServer undoes
 * server changes, such as a newer latest version, after each test. Feedback needs a saved login,
 * and it is saved before the activity is built.
 */
package com.norvivel.flycat;

import static com.norvivel.flycat.TestSupport.textOf;
import static com.norvivel.flycat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.norvivel.flycat.model.User;
import com.norvivel.flycat.ui.CommonWebviewActivity;
import com.norvivel.flycat.ui.SettingActivity;
import com.norvivel.flycat.ui.UiFeedback;
import com.norvivel.stubserver.FlycatServer;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(FlycatTestRunner.class)
public class SettingTest {

	@After
	public void resetServer() {
		FlycatServer.get().reset();
	}

	/** 关于 and 配送费说明 open the web pages with their titles (in 贵阳市 under the fee lines); 意见反馈 opens the feedback screen. */
	@Test
	public void pagesAndFeedbackLink() throws Exception {
		// The city is saved before the screen is built, because the fee row checked below is
		// expected for 贵阳市.
		Application.getInstance().saveCity("贵阳市");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Each row holds the view id to click, the title the page must show and the code the
		// loaded URL must end with.
		Object[][] rows = { { R.id.settingAbout, "关于飞猫", "about" }, { R.id.feeAbout, "配送费说明", "feeAbout" } };
		for (Object[] row : rows) {
			s.findViewById((Integer) row[0]).performClick();
			Intent i = shadowOf(s).getNextStartedActivity();
			// The web screen is built from the intent the settings row started, so it gets that
			// row's title and URL.
			CommonWebviewActivity w = Robolectric.buildActivity(CommonWebviewActivity.class, i).setup().get();
			assertTrue(textOf(w.getWindow().getDecorView()).contains((String) row[1]));
			assertTrue(w.findViewById(R.id.com_detail_webview).isShown() && w.findViewById(R.id.tv_setps).isShown());
			String url = shadowOf((WebView) w.findViewById(R.id.com_detail_webview)).getLastLoadedUrl();
			assertTrue(url, url.endsWith("action=web&code=" + row[2]));
			// The URL is fetched from the test server to show that the page exists and is HTML
			// with a title.
			try (InputStream in = new URL(url).openStream()) {
				assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<title>"));
			}
		}
		s.findViewById(R.id.settingFeedback).performClick();
		assertEquals(UiFeedback.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	/** 检查更新: the latest version says so; a newer one on the stand-in shows its dialog. */
	@Test
	public void updateCheck() throws Exception {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.settingUpdate).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("您当前已经是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Only the server's latest version code, name and notes change between the two clicks.
		FlycatServer.get().setLatestVersion(2, "1.1", "修复问题");
		s.findViewById(R.id.settingUpdate).performClick();
		// The newer-version prompt is read from the latest dialog of any kind and matched by its
		// text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("最新版本:1.1"));
	}

	/** Type and content required, no network says so; the stand-in's "success" thanks and closes; the text and email arrive as typed. */
	@Test
	public void feedbackSent() throws Exception {
		Application.getInstance().saveLoginInfo(new User(1L, "tester", "123456", "t"));
		UiFeedback f = Robolectric.buildActivity(UiFeedback.class).setup().get();
		Button send = (Button) f.findViewById(R.id.feedback_btn);
		send.performClick();
		assertEquals("请先选择反馈类型，谢谢", ShadowToast.getTextOfLatestToast());
		f.findViewById(R.id.fb_typbtn).performClick();
		// Item 1 of the type list is picked, and the button then shows the same entry of
		// FConstants.FEEDBACK_TYPE.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(FConstants.FEEDBACK_TYPE.get(1), ((Button) f.findViewById(R.id.fb_typbtn)).getText().toString());
		send.performClick();
		// A type alone is not enough: empty content is rejected with a toast.
		assertEquals("输入内容长度有误,请确认", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.feedback_content)).setText("送餐很快 & 准时");
		((EditText) f.findViewById(R.id.feedback_email)).setText("me@mail.example");
		// The & in the content checks that the text arrives whole in the recorded JSON and is not
		// cut at the ampersand.
		send.performClick();
		waitFor(() -> "谢谢，内容已经成功发送，3秒后自动返回！".equals(ShadowToast.getTextOfLatestToast()));
		String sent = String.valueOf(FlycatServer.get().state.feedback);
		assertTrue(sent, sent.contains("送餐很快") && sent.contains(FConstants.FEEDBACK_TYPE.get(1)));
		assertTrue(sent, sent.contains("\"content\":\"送餐很快 & 准时\",\"ftype\":\"" + FConstants.FEEDBACK_TYPE.get(1) + "\",\"contact\":\"me@mail.example\""));
		// The activity closes only after three seconds of main-looper time, which idleFor runs at
		// once.
		assertFalse(f.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(f.isFinishing());
		// Marking every network disconnected makes the next send fail the connectivity check and
		// show its toast.
		for (NetworkInfo n : ((ConnectivityManager) f.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		send.performClick();
		assertEquals("无法连接网络，请检查网络配置", ShadowToast.getTextOfLatestToast());
	}
}
