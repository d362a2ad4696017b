/*
 * Drives LoginActivity's form through the login() helper, which fills userName and userPass and
 * clicks loginBtn. The tests then check toasts, the saved preferences, FlycatServer's token table,
 * and what the screen started or whether it finished. The checks toast at once, while a request to
 * the server is waited for.
 */
package com.norvivel.flycat;

import static com.norvivel.flycat.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

import com.norvivel.core.util.AppUtil;
import com.norvivel.flycat.ui.UiTabHost;
import com.norvivel.flycat.ui.login.FindpwdActivity;
import com.norvivel.flycat.ui.login.LoginActivity;
import com.norvivel.flycat.ui.login.RegisterActivity;
import com.norvivel.stubserver.FlycatServer;

import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(FlycatTestRunner.class)
public class LoginTest {

	/**
	 * Both fields are set on every call, so a case with an empty password also clears the one left
	 * by the case before.
	 */
	static void login(LoginActivity a, String name, String pass) {
		((EditText) a.findViewById(R.id.userName)).setText(name);
		((EditText) a.findViewById(R.id.userPass)).setText(pass);
		a.findViewById(R.id.loginBtn).performClick();
	}

	/** From the 我 tab: good credentials save the login, switch to 我 and close the screen. */
	@Test
	public void loginFromMeTabSavesLoginAndShowsMe() throws Exception {
		UiTabHost host = Robolectric.buildActivity(UiTabHost.class).setup().get();
		// Tab 3 is 我; while logged out, clicking it starts LoginActivity instead of showing the
		// tab.
		host.getTabWidget().getChildAt(3).performClick();
		Intent i = shadowOf((Activity) host).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		// Built from the captured Intent, the screen gets any extras the tab host put on it.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
		login(a, "tester", "123456");
		waitFor(a::isFinishing);
		assertEquals(3, host.getTabHost().getCurrentTab());
		// getPreference takes a type code, "L" for a long and "S" for a string.
		assertEquals(1L, AppUtil.getPreference(a, "user.uid", "L"));
		assertEquals("tester", AppUtil.getPreference(a, "user.username", "S"));
		// The saved token must be one the server maps to uid 1.
		assertEquals(Long.valueOf(1),
				FlycatServer.get().state.tokens.get((String) AppUtil.getPreference(a, "user.token", "S")));
		byte[] saved = Base64.decode((String) AppUtil.getPreference(a, "user.pass", "S"), 0); // salt + one-way hash
		// Recomputes the stored hash: the first 16 saved bytes are the salt, and the rest must
		// equal PBKDF2 with HmacSHA1 over the password, 10000 rounds, 256-bit key.
		byte[] h = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec("123456".toCharArray(), Arrays.copyOf(saved, 16), 10000, 256)).getEncoded();
		assertArrayEquals(h, Arrays.copyOfRange(saved, 16, saved.length));
	}

	/** The checks in order, the stand-in's refusal, and the 注册 / 忘记密码 links. */
	@Test
	public void checksRefusalAndLinks() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String t = "tester";
		// Each row is a name, a password and the expected toast, ordered as the checks run, name
		// first. Names of 2 and 17 characters and passwords of 5 and 17 fail, while tester and
		// 123456, 6 characters each, pass.
		String[][] cases = { { "", "", a.getString(R.string.error_name) },
				{ "ab", "", a.getString(R.string.error_name_lengthMin) },
				{ "abcdefghijklmnopq", "", a.getString(R.string.error_name_lengthMax) },
				{ t, "", a.getString(R.string.error_pwd) },
				{ t, "12345", a.getString(R.string.error_pwd_lengthMin) },
				{ t, "12345678901234567", a.getString(R.string.error_pwd_lengthMax) } };
		for (String[] c : cases) {
			login(a, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// This password passes every local check, so the request reaches the server, whose refusal
		// shows as a toast and leaves the screen open.
		login(a, "tester", "1234567");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		a.findViewById(R.id.registerBtn).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.findPwdBtn).performClick();
		assertEquals(FindpwdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** In a city whose red packet is open, the 分享红包 dialog comes before the screen closes. */
	@Test
	public void shareDialogWhenRedPacketOpen() throws Exception {
		Application app = Application.getInstance();
		// Saving 安顺市 as the open city makes the screen ask for that city's red packet flag; the
		// wait below lets the answer arrive before logging in.
		app.saveOpenCity("安顺市");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> "true".equals(app.getOpen()));
		login(a, "tester", "123456");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "分享红包".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// The screen stays open while the dialog is up, and the share URL has already been saved
		// by the login.
		assertFalse(a.isFinishing());
		assertTrue(app.getShareUrl().contains("code=share"));
	}
}
