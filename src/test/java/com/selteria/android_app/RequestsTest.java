package com.selteria.android_app;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 21: buddy requests: accept, reject, accept and send a message (GAPS.md slip 1). */
public class RequestsTest extends AppCase {

	@Test
	public void acceptMakesTheRequesterABuddy() throws Exception {
		openTomsRequest();
		play("choose:1");
		assertEquals("Buddy Request Accepted", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Incoming Buddy Requests (0)", "Outgoing Buddy Requests (1)"), rows("requestTypeTextView"));
		play("back", "back", "tap:myBuddiesButton");
		assertEquals(Arrays.asList("Bill Carter", "Mike Ross", "Sarah Lee", "Tom Baker"), rows("text"));
	}

	@Test
	public void rejectDropsTheRequestOnly() throws Exception {
		openTomsRequest();
		play("choose:0");
		assertEquals("Buddy Request Rejected", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Incoming Buddy Requests (0)", "Outgoing Buddy Requests (1)"), rows("requestTypeTextView"));
		assertEquals(Arrays.asList("Amy Chen"), rows("nameTextView"));
		play("back", "back", "tap:myBuddiesButton");
		assertEquals(Arrays.asList("Bill Carter", "Mike Ross", "Sarah Lee"), rows("text"));
	}

	@Test
	public void acceptAndSendMessageComposesToTheRequester() throws Exception {
		openTomsRequest();
		play("choose:2");
		assertFront(ComposeActivity.class);
		assertEquals("Tom Baker", ((TextView) app.view("textView4")).getText().toString());
		play("type:editText2=Spring turkeys", "type:editText3=See you in April.", "tap:button1");
		assertFront(RequestsActivity.class);
		assertEquals("Message Sent Successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Incoming Buddy Requests (0)", "Outgoing Buddy Requests (1)"), rows("requestTypeTextView"));
		play("back", "tap:sentButton");
		assertEquals("Spring turkeys", rows("textView3").get(0));
		assertEquals("Tom Baker", rows("textView2").get(0));
	}

	/** Tom Baker's request to Jake is the seed's only incoming one, the row under its group. */
	private void openTomsRequest() throws Exception {
		signIn();
		play("tap:myMessagesButton", "tap:requestsButton");
		assertFront(RequestsActivity.class);
		assertEquals(Arrays.asList("Tom Baker", "Amy Chen"), rows("nameTextView"));
		play("item:listView=1");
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
