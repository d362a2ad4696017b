/*
 * Covers registration and password recovery against the stub server. askCode asks for an SMS code,
 * checks the button's sixty-second countdown and reads back the code the server recorded for that
 * phone and purpose. fill writes the four form fields so each case can submit them. Successful
 * registration opens login. Password recovery logs the user in and switches the tab host to its
 * fourth tab. The server is reset after each test so new users and changed passwords do not leak.
 */
package com.norvivel.flycat;

import static com.norvivel.flycat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norvivel.flycat.ui.CommonWebviewActivity;
import com.norvivel.flycat.ui.UiTabHost;
import com.norvivel.flycat.ui.login.FindpwdActivity;
import com.norvivel.flycat.ui.login.LoginActivity;
import com.norvivel.flycat.ui.login.RegisterActivity;
import com.norvivel.stubserver.AccountApi;
import com.norvivel.stubserver.FlycatServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(FlycatTestRunner.class)
public class RegisterTest {

	@After
	public void resetServer() {
		FlycatServer.get().reset();
	}

	static void fill(Activity a, String phone, String code, String pass, String confirm) {
		((EditText) a.findViewById(R.id.phoneNumber)).setText(phone);
		((EditText) a.findViewById(R.id.validateCode)).setText(code);
		((EditText) a.findViewById(R.id.userPassWord)).setText(pass);
		((EditText) a.findViewById(R.id.userPassWordConfirm)).setText(confirm);
	}

	/** Asks for a code (the button counts down), then registers with it and opens login. */
	static String askCode(Activity a, String phone, String type) throws Exception {
		((EditText) a.findViewById(R.id.phoneNumber)).setText(phone);
		Button get = (Button) a.findViewById(R.id.btnValidatecode);
		get.performClick();
		// The server answers asynchronously, so the wait ends on the success toast; the button is
		// then disabled.
		waitFor(() -> "获取成功，请留意短信息。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(get.isEnabled());
		// One second in, the button shows 59 seconds left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("(59s)后再获取", get.getText().toString());
		// Sixty-one more seconds run the countdown out, which re-enables the button and restores
		// its label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(get.isEnabled());
		assertEquals("获取验证码", get.getText().toString());
		// The code comes from the server's state for this phone and purpose, so it matches what
		// the app is expected to send back.
		return AccountApi.sentCode(FlycatServer.get().state, phone, type);
	}

	@Test
	public void registerWithSentCodeOpensLogin() throws Exception {
		// A tab host is built first because finishing registration navigates within the app's tab
		// structure.
		Robolectric.buildActivity(UiTabHost.class).setup();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String code = askCode(a, "13712345678", "phoneRegister");
		fill(a, "13712345678", code, "abc1234", "abc1234");
		a.findViewById(R.id.btnRegisterPhone).performClick();
		waitFor(a::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The new user's password is read from the server's stored users.
		assertTrue(String.valueOf(FlycatServer.get().state.users.values()).contains("\"_password\":\"abc1234\""));
	}

	/** The code needs a phone; the register checks in order; a wrong code shows the reason; the agreement page. */
	@Test
	public void registerChecksWrongCodeAndAgreement() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Asking for a code with an empty phone is refused before any request.
		a.findViewById(R.id.btnValidatecode).performClick();
		assertEquals(a.getString(R.string.error_phone), ShadowToast.getTextOfLatestToast());
		String p = "13700000001";
		// Each row adds one more valid field, so the cases follow the order of the checks: phone,
		// code, password, password length from 6 to 15 characters in the cases shown,
		// confirmation, match and finally the unticked agreement.
		String[][] cases = { { "", "", "", "", a.getString(R.string.error_phone) },
				{ p, "", "", "", a.getString(R.string.error_vcode) },
				{ p, "1", "", "", a.getString(R.string.error_pwd) },
				{ p, "1", "abcde", "", a.getString(R.string.error_pwd_lengthMin) },
				{ p, "1", "abcdefghijklmnop", "", a.getString(R.string.error_pwd_lengthMax) },
				{ p, "1", "abcdef", "", a.getString(R.string.error_pwdc) },
				{ p, "1", "abcdef", "abcdeg", a.getString(R.string.error_pwdInconsistency) },
				{ p, "1", "abcdef", "abcdef", "请先同意注册协议" } };
		((CheckBox) a.findViewById(R.id.agreement_cb)).setChecked(false);
		for (String[] c : cases) {
			fill(a, c[0], c[1], c[2], c[3]);
			a.findViewById(R.id.btnRegisterPhone).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		String code = askCode(a, p, "phoneRegister");
		// Whatever the real code is, a different six-digit code is sent, so the server must reject
		// it.
		fill(a, p, code.equals("000000") ? "111111" : "000000", "abcdef", "abcdef");
		((CheckBox) a.findViewById(R.id.agreement_cb)).setChecked(true);
		a.findViewById(R.id.btnRegisterPhone).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		a.findViewById(R.id.play_agreement).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(CommonWebviewActivity.class.getName(), web.getComponent().getClassName());
		// The agreement link opens the shared web view on the register_agreement page.
		assertTrue(web.getStringExtra("comUrl").endsWith("action=web&code=register_agreement"));
	}

	/** From login's 忘记密码: the phoneFindPass code sets the new password, logs in and lands on 我. */
	@Test
	public void findPasswordLogsInOnMeTab() throws Exception {
		UiTabHost host = Robolectric.buildActivity(UiTabHost.class).setup().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.findPwdBtn).performClick();
		Intent i = shadowOf(login).getNextStartedActivity();
		FindpwdActivity a = Robolectric.buildActivity(FindpwdActivity.class, i).setup().get();
		String code = askCode(a, "13900000000", "phoneFindPass");
		fill(a, "13900000000", code, "newpass1", "newpass1");
		a.findViewById(R.id.btnFindPwd).performClick();
		waitFor(() -> "修改密码成功.".equals(ShadowToast.getTextOfLatestToast()));
		// Success closes both the recovery screen and the login screen that opened it.
		assertTrue(a.isFinishing() && login.isFinishing());
		// The tab host switches to tab index 3, and the logged-in id is that of the user owning
		// this phone, 2.
		assertEquals(3, host.getTabHost().getCurrentTab());
		assertEquals(Long.valueOf(2), Application.getInstance().getLoginUid());
		assertTrue(String.valueOf((Object) FlycatServer.get().state.users.get(2L)).contains("\"_password\":\"newpass1\""));
	}
}
