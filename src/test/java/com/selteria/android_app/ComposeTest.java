/*
 * Checks sending a message to recipients picked from a list and finding it in Sent. It also checks
 * that the Refresh button on Sent and on Inbox brings in messages sent elsewhere after the list
 * opened. Messages from elsewhere go through call with an explicit token, so they never pass
 * through the app's screens.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 20: Compose to recipients chosen in ChooseRecipients; the Sent list; the refresh of Sent and
 * Inbox (GAPS.md slip 5). A tall screen, so every row of a list is on it.
 */
@Config(qualifiers = "h1200dp")
public class ComposeTest extends AppCase {

	@Test
	public void composeToChosenRecipientsShowsInSent() throws Exception {
		signIn();
		play("tap:myMessagesButton", "tap:composeButton");
		assertFront(ComposeActivity.class);
		play("tap:textView4");
		assertFront(ChooseRecipientsActivity.class);
		// Ticks rows 1 and 2, and button1 returns the choice to Compose as one comma-separated
		// line.
		play("item:listView1=1", "item:listView1=2", "tap:button1");
		assertFront(ComposeActivity.class);
		assertEquals("Mike Ross, Sarah Lee", text("textView4"));
		play("type:editText2=Duck opener", "type:editText3=Blind at 5am.", "tap:button1");
		assertFront(UserMessagesActivity.class);
		assertEquals("Message Sent Successfully", ShadowToast.getTextOfLatestToast());

		play("tap:sentButton");
		assertFront(SentActivity.class);
		// Sent lists newest first, and its row shows the recipients the same way Compose did.
		assertEquals(Arrays.asList("Duck opener", "Opening weekend plans", "Question about lodging"), texts("textView3"));
		assertEquals("Mike Ross, Sarah Lee", texts("textView2").get(0));
		play("item:listView1=0");
		assertFront(ViewMessageActivity.class);
		assertEquals("Blind at 5am.", text("textView11"));
	}

	@Test
	public void refreshShowsMessagesSentSinceTheListOpened() throws Exception {
		signIn();
		play("tap:myMessagesButton", "tap:sentButton");
		send("seed-token-hunter", "5", "Sent from my laptop");
		// Taps the list's refresh; the message sent after the list opened now heads it.
		play("tap:button1");
		assertEquals(Arrays.asList("Sent from my laptop", "Opening weekend plans", "Question about lodging"), texts("textView3"));

		play("back", "tap:inboxButton");
		// A second member signs in through call and sends to user 1, the signed-in member.
		String mikesToken = call("authenticate_user", "username", "elkchaser", "password", "elk123").getString("auth_token");
		send(mikesToken, "1", "Tags are out");
		play("tap:button1");
		assertEquals(Arrays.asList("Tags are out", "Elk trip in October?", "Goose hunt photos", "Booking confirmation"), texts("textView3"));
	}

	@Test
	public void withoutConnectionRecipientsAndSentOpenEmpty() throws Exception {
		signIn();
		play("tap:myMessagesButton", "tap:composeButton");
		offline();
		play("tap:textView4");
		assertFront(ChooseRecipientsActivity.class);
		// The picker opens with no rows when its request fails.
		assertEquals(0, ((AdapterView<?>) app.view("listView1")).getCount());
		play("back", "back", "tap:sentButton");
		assertFront(SentActivity.class);
		assertEquals("You do not have any messages in your sent box", text("messageTextView"));
	}

	/** Another session of the user of authToken sends a message. */
	private void send(String authToken, String recipients, String subject) throws Exception {
		// Sends with an empty body and fails the test unless the server reports success.
		assertEquals(true, call("send_message", "auth_token", authToken, "recipients", recipients, "subject", subject, "body", "").getBoolean("success"));
	}
}
