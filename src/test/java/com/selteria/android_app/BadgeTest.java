package com.selteria.android_app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: the message centre counts on the drawer badge and the message centre's badges. */
public class BadgeTest extends AppCase {

	@Test
	public void badgesShowEachCountAndTheirTotal() throws Exception {
		// Another member writes to hunter first, so the three counts differ: 3 unread, 2
		// notifications, 1 buddy request.
		String token = call("authenticate_user", "username", "elkchaser", "password", "elk123").getString("auth_token");
		// Recipient "1" is hunter, the member signIn() uses.
		assertTrue(call("send_message", "auth_token", token, "recipients", "1", "subject", "Tags", "body", "Drew mine").getBoolean("success"));

		signIn();
		// The drawer badge shows the total: 3 unread + 2 notifications + 1 request = 6.
		assertTrue(app.screen(), app.screen().contains("-: Menu\n  -: 6\n"));

		play("tap:myMessagesButton");
		String screen = app.screen();
		assertTrue(screen, screen.contains("inboxButton: Inbox\n  -: 3\n"));
		assertTrue(screen, screen.contains("notificationsButton: Notifications\n  -: 2\n"));
		assertTrue(screen, screen.contains("requestsButton: Buddy Requests\n  -: 1\n"));
		assertTrue(screen, screen.contains("-: Menu\n  -: 6\n"));
	}
}
