package com.selteria.android_app;

import static org.junit.Assert.assertTrue;

import com.selteria.android_app.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 6: the message centre counts on the drawer badge and the message centre's badges. */
public class BadgeTest extends AppCase {

	private static JSONObject call(String action, String... pairs) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return Util.makeRequest(RuntimeEnvironment.getApplication(), action, list);
	}

	@Test
	public void badgesShowEachCountAndTheirTotal() throws Exception {
		// Another member writes to hunter first, so the three counts differ: 3 unread, 2
		// notifications, 1 buddy request.
		String token = call("authenticate_user", "username", "elkchaser", "password", "elk123").getString("auth_token");
		assertTrue(call("send_message", "auth_token", token, "recipients", "1", "subject", "Tags", "body", "Drew mine").getBoolean("success"));

		signIn();
		assertTrue(app.screen(), app.screen().contains("-: Menu\n  -: 6\n"));

		play("tap:myMessagesButton");
		String screen = app.screen();
		assertTrue(screen, screen.contains("inboxButton: Inbox\n  -: 3\n"));
		assertTrue(screen, screen.contains("notificationsButton: Notifications\n  -: 2\n"));
		assertTrue(screen, screen.contains("requestsButton: Buddy Requests\n  -: 1\n"));
		assertTrue(screen, screen.contains("-: Menu\n  -: 6\n"));
	}
}
