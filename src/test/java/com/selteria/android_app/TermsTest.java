package com.selteria.android_app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: the first sign-in of a user who has not agreed to the terms. */
public class TermsTest extends AppCase {

	@Test
	public void agreeingKeepsWelcomeAndIsNotAskedAgain() throws Exception {
		signIn("newbie", "newbie123");
		assertFront(TosAgreementActivity.class);
		play("tap:agreeButton");
		assertFront(WelcomeActivity.class);
		assertTrue(app.screen(), app.screen().contains("Welcome, Nora"));

		// Signing out and in again checks that the agreement outlasts the session, since the
		// second sign-in skips the terms screen.
		play("tap:toolbarButton", "tap:toolbarSignOutButton");
		signIn("newbie", "newbie123");
		assertFront(WelcomeActivity.class);
	}

	@Test
	public void backingOutOfTheTermsQuitsTheApp() throws Exception {
		signIn("newbie", "newbie123");
		assertFront(TosAgreementActivity.class);
		play("tap:backToWelcome");
		// Welcome and Login are both finished: nothing is left on the stack.
		assertNull(app.screen(), front());
	}
}
