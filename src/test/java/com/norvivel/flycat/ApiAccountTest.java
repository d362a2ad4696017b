/*
 * Runs ApiMgr's account calls against FlycatServer in one scenario, with a new phone number on
 * each run. Codes the server sent are read back from the shared State through AccountApi.sentCode.
 * Later calls use the token from the last login and the login info saved in Application, in the
 * order register, login, reset, balance, points and password change.
 */
package com.norvivel.flycat;

import static org.junit.Assert.*;

import android.app.Activity;

import com.norvivel.flycat.model.RespLogon;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.model.User;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.stubserver.AccountApi;
import com.norvivel.stubserver.FlycatServer;
import com.norvivel.stubserver.State;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(FlycatTestRunner.class)
public class ApiAccountTest {

	/** Code → register → login good and wrong → find password → balance, points → change password. */
	@Test
	@SuppressWarnings("unchecked")
	public void registerLoginFindAndChangePassword() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		State s = FlycatServer.get().state;
		// 137 followed by the last eight digits of nanoTime, zero-padded; for example, ...12345678
		// gives 13712345678, so reruns rarely hit an existing user.
		String phone = String.format("137%08d", System.nanoTime() % 100000000);

		assertTrue(ApiMgr.getVerifyCode(a, phone, "phoneRegister").OK());
		String code = AccountApi.sentCode(s, phone, "phoneRegister");
		// Whichever of the two fixed codes differs from the real one is used, so the code is
		// always wrong.
		RespLogon bad = ApiMgr.register(a, phone, "secret1", phone, code.equals("000000") ? "111111" : "000000");
		assertFalse(bad.getVerify());
		assertEquals("验证码错误", bad.getMessage());
		RespLogon reg = ApiMgr.register(a, phone, "secret1", phone, code);
		assertTrue(reg.getVerify());
		assertEquals(phone, reg.getUser().getUsername());

		RespLogon wrong = ApiMgr.loginVerify(a, phone, "secret9");
		assertFalse(wrong.OK());
		assertEquals("密码错误", wrong.getMessage());
		assertTrue(ApiMgr.loginVerify(a, phone, "secret1").getVerify());

		assertTrue(ApiMgr.getVerifyCode(a, phone, "phoneFindPass").OK());
		RespLogon found = ApiMgr.uptUserPass(a, phone, "secret2", AccountApi.sentCode(s, phone, "phoneFindPass"));
		assertTrue(found.getVerify());
		RespLogon login = ApiMgr.loginVerify(a, phone, "secret2");
		assertTrue(login.getVerify());
		String token = login.getToken(); // each login starts a new session

		Long uid = found.getUser().getId();
		((Application) a.getApplication()).saveLoginInfo(new User(uid, phone, "secret2", token));
		synchronized (s) { // the stand-in's JSON types are not the sandbox's: reach them as plain maps
			Map<String, Object> u = (Map<String, Object>) ((Map<?, ?>) s.users).get(uid);
			// Deposit 12.5 must come back formatted as 12.50, and points 7 as the string 7.
			u.put("_deposit", new BigDecimal("12.5"));
			u.put("_pointcur", 7);
		}
		Result over = ApiMgr.getAccountOver(a, phone, token);
		assertTrue(over.OK());
		assertEquals("12.50", over.getAttr().get("total"));
		assertEquals("7", ApiMgr.getIntegral(a).getPointcur());

		// A wrong old password is refused with a reason; the right one succeeds, and the new
		// password then logs in.
		Result refused = ApiMgr.uptUserPass(a, phone, token, "secret1", "secret3");
		assertEquals("原密码错误", refused.getReason());
		assertTrue(ApiMgr.uptUserPass(a, phone, token, "secret2", "secret3").OK());
		assertTrue(ApiMgr.loginVerify(a, phone, "secret3").getVerify());
		for (String q : FlycatServer.get().queries) // passwords travel in the request body only
			assertFalse(q, String.valueOf(q).contains("secret"));
	}
}
