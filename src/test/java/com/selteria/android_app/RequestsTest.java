/*
 * Each test opens the same incoming buddy request through openTomsRequest and picks one choice
 * from its dialog. Choice 0 rejects, 1 accepts, and 2 accepts and opens the compose form. Every
 * path must leave zero incoming and one outgoing request. The buddies grid then shows whether the
 * requester was added.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 21: buddy requests: accept, reject, accept and send a message (GAPS.md slip 1). */
public class RequestsTest extends AppCase {

	@Test
	public void acceptMakesTheRequesterABuddy() throws Exception {
		openTomsRequest();
		play("choose:1");
		assertEquals("Buddy Request Accepted", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Incoming Buddy Requests (0)", "Outgoing Buddy Requests (1)"), texts("requestTypeTextView"));
		play("back", "back", "tap:myBuddiesButton");
		// Accepting adds the requester to the buddies grid as a fourth buddy.
		assertEquals(Arrays.asList("Bill Carter", "Mike Ross", "Sarah Lee", "Tom Baker"), texts("text"));
	}

	@Test
	public void rejectDropsTheRequestOnly() throws Exception {
		openTomsRequest();
		play("choose:0");
		assertEquals("Buddy Request Rejected", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Incoming Buddy Requests (0)", "Outgoing Buddy Requests (1)"), texts("requestTypeTextView"));
		// Only the outgoing request's row is left.
		assertEquals(Arrays.asList("Amy Chen"), texts("nameTextView"));
		play("back", "back", "tap:myBuddiesButton");
		// Rejecting leaves the buddies grid as it was.
		assertEquals(Arrays.asList("Bill Carter", "Mike Ross", "Sarah Lee"), texts("text"));
	}

	@Test
	public void acceptAndSendMessageComposesToTheRequester() throws Exception {
		openTomsRequest();
		play("choose:2");
		assertFront(ComposeActivity.class);
		// The compose form is addressed to the requester.
		assertEquals("Tom Baker", ((TextView) app.view("textView4")).getText().toString());
		play("type:editText2=Spring turkeys", "type:editText3=See you in April.", "tap:button1");
		assertFront(RequestsActivity.class);
		assertEquals("Message Sent Successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Incoming Buddy Requests (0)", "Outgoing Buddy Requests (1)"), texts("requestTypeTextView"));
		play("back", "tap:sentButton");
		// The new message heads the sent list, with the requester as its recipient.
		assertEquals("Spring turkeys", texts("textView3").get(0));
		assertEquals("Tom Baker", texts("textView2").get(0));
	}

	/** Tom Baker's request to Jake is the seed's only incoming one, the row under its group. */
	private void openTomsRequest() throws Exception {
		signIn();
		play("tap:myMessagesButton", "tap:requestsButton");
		assertFront(RequestsActivity.class);
		// Two rows are listed: the incoming request first and an outgoing one second.
		assertEquals(Arrays.asList("Tom Baker", "Amy Chen"), texts("nameTextView"));
		play("item:listView=1");
	}
}
