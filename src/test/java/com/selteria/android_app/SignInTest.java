package com.selteria.android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selteria.android_app.common.Data;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in rules: password login, bad password, and the remember-me token at the next launch.
 */
public class SignInTest extends AppCase {

	@Test
	public void signInWithPasswordOpensWelcome() throws Exception {
		signIn();
		assertFront(WelcomeActivity.class);
		assertTrue(app.screen().contains("Jake"));
	}

	@Test
	public void wrongPasswordToastsAndStays() throws Exception {
		signIn("hunter", "wrong");
		assertFront(LoginActivity.class);
		assertEquals("Invalid Login Info", ShadowToast.getTextOfLatestToast());
	}

	/** Job 1, remember me: without the tick nothing is kept, so the next launch asks again. */
	@Test
	public void withoutRememberMeRelaunchStaysOnLogin() throws Exception {
		signIn();
		assertFront(WelcomeActivity.class);
		play("relaunch");
		assertFront(LoginActivity.class);
	}

	/** Job 2: the token stored by "remember me" signs the user in at the next launch, no typing. */
	@Test
	public void rememberedUserStartsAtWelcome() throws Exception {
		// The tick must be set before signing in for the token to be stored.
		play("tap:rememberMeCbk");
		signIn();
		Data.clear(); // a new process: the session must come from the stored token
		play("relaunch");
		assertFront(WelcomeActivity.class);
		assertTrue(app.screen(), app.screen().contains("welcomeTextView: Welcome, Jake"));
	}

	/** Rule: a stored token the server does not know (success and is_authenticated false) keeps Login. */
	@Test
	public void unknownStoredTokenStaysOnLogin() throws Exception {
		// The preference file name and keys must match the ones the app reads at launch. Otherwise
		// this test would pass without any token check.
		RuntimeEnvironment.getApplication().getSharedPreferences("SelteRiaPreferences", Context.MODE_PRIVATE).edit()
				.putString("username", "hunter").putString("auth_token", "expired-token").commit();
		play("relaunch");
		assertFront(LoginActivity.class);
		// A stack of one shows Welcome was never started, not even briefly.
		assertEquals(1, app.stack.size());
	}
}
