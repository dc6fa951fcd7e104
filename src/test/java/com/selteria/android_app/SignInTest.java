package com.selteria.android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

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
}
