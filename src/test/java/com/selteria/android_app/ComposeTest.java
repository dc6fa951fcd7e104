package com.selteria.android_app;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;
import android.widget.TextView;

import com.selteria.android_app.common.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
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
		play("item:listView1=1", "item:listView1=2", "tap:button1");
		assertFront(ComposeActivity.class);
		assertEquals("Mike Ross, Sarah Lee", text("textView4"));
		play("type:editText2=Duck opener", "type:editText3=Blind at 5am.", "tap:button1");
		assertFront(UserMessagesActivity.class);
		assertEquals("Message Sent Successfully", ShadowToast.getTextOfLatestToast());

		play("tap:sentButton");
		assertFront(SentActivity.class);
		assertEquals(Arrays.asList("Duck opener", "Opening weekend plans", "Question about lodging"), rows("textView3"));
		assertEquals("Mike Ross, Sarah Lee", rows("textView2").get(0));
		tapRow("listView1", 0);
		assertFront(ViewMessageActivity.class);
		assertEquals("Blind at 5am.", text("textView11"));
	}

	@Test
	public void refreshShowsMessagesSentSinceTheListOpened() throws Exception {
		signIn();
		play("tap:myMessagesButton", "tap:sentButton");
		send("seed-token-hunter", "5", "Sent from my laptop");
		play("tap:button1");
		assertEquals(Arrays.asList("Sent from my laptop", "Opening weekend plans", "Question about lodging"), rows("textView3"));

		play("back", "tap:inboxButton");
		String mikesToken = Util.makeRequest(front(), "authenticate_user",
				pairs("username", "elkchaser", "password", "elk123")).getString("auth_token");
		send(mikesToken, "1", "Tags are out");
		play("tap:button1");
		assertEquals(Arrays.asList("Tags are out", "Elk trip in October?", "Goose hunt photos", "Booking confirmation"), rows("textView3"));
	}

	/** Another session of the user of authToken sends a message. */
	private void send(String authToken, String recipients, String subject) throws Exception {
		assertEquals(true, Util.makeRequest(front(), "send_message",
				pairs("auth_token", authToken, "recipients", recipients, "subject", subject, "body", "")).getBoolean("success"));
	}

	private static List<NameValuePair> pairs(String... namesAndValues) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return pairs;
	}

	/** Taps a row that handles its own clicks. */
	private void tapRow(String listId, int position) {
		AbsListView list = (AbsListView) app.view(listId);
		list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
		app.settle();
	}

	private String text(String id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	/** The texts the front screen shows in the views of this id, top to bottom. */
	private List<String> rows(String id) {
		List<String> texts = new ArrayList<String>();
		for (String line : app.screen().split("\n")) {
			if (line.startsWith("  " + id + ": ")) {
				texts.add(line.substring(id.length() + 4));
			}
		}
		return texts;
	}
}
