package com.selteria.android_app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: the drawer from a screen deeper than Welcome, and Sign out. */
public class DrawerTest extends AppCase {

	@Test
	public void drawerTargetStartsFromWelcome() throws Exception {
		signIn();
		play("tap:myMessagesButton");
		assertFront(UserMessagesActivity.class);

		play("tap:toolbarButton", "tap:toolbarPhotosButton");
		assertFront(PhotosActivity.class);
		// Login, Welcome, Photos: the message centre above Welcome was cleared.
		assertEquals(3, app.stack.size());
		play("back");
		assertFront(WelcomeActivity.class);
	}

	@Test
	public void signOutClearsStoredCredentialsAndShowsLogin() throws Exception {
		// Remember me is on, so relaunching later shows whether Sign out dropped the stored
		// sign-in.
		play("tap:rememberMeCbk");
		signIn();
		play("tap:myMessagesButton", "tap:toolbarButton", "tap:toolbarSignOutButton");
		assertFront(LoginActivity.class);
		// Sign out leaves Login as the only screen.
		assertEquals(1, app.stack.size());

		play("relaunch");
		assertFront(LoginActivity.class);
	}
}
