/*
 * Registers through the Create Member form and checks both outcomes. A new name returns to Login
 * with a success toast and can then sign in. A taken name keeps the form open and shows the
 * server's message.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 3: creating an account from Login's Register button. */
public class CreateAccountTest extends AppCase {

	/**
	 * Fills every field with fixed values apart from the username, which is also used to build the
	 * email.
	 */
	private void register(String username) throws Exception {
		play("tap:registerButton");
		assertFront(CreateMemberActivity.class);
		play("type:usernameEditText=" + username, "type:passwordEditText=secret123", "type:emailEditText=" + username + "@example.com",
				"type:firstNameEditText=Dana", "type:lastNameEditText=Doe", "tap:registerButton");
	}

	@Test
	public void registeredAccountReturnsToLoginAndCanSignIn() throws Exception {
		register("dana");
		assertFront(LoginActivity.class);
		// Only the start of the toast is compared, so any text after it may vary.
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
				ShadowToast.getTextOfLatestToast().toString().startsWith("Account created successfully"));

		signIn("dana", "secret123");
		// A new account has not agreed to the terms yet, so Welcome asks at once.
		assertFront(TosAgreementActivity.class);
	}

	@Test
	public void takenUsernameToastsTheServerMessageAndStays() throws Exception {
		register("hunter");
		assertFront(CreateMemberActivity.class);
		// The toast is trimmed, so whitespace around the server's message does not matter.
		assertEquals("Username is already taken", ShadowToast.getTextOfLatestToast().toString().trim());
	}
}
