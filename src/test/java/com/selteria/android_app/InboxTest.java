/*
 * Drives the inbox as the default signed-in user: the unread badge on the messages screen, reading
 * and replying to a message, deleting one, and an empty inbox offline. countsTimerTicks runs
 * before the first badge read and again after the count changes. That checks the badge right after
 * returning to the screen and again after a later tick. The class uses a tall screen so that every
 * row is laid out. The last test overrides it with a short one, so that rows recycle their views
 * while scrolling.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.selteria.android_app.common.Util;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 19: Inbox → ViewMessage (read, the unread count drops) → reply; delete. A tall screen, so
 * every row of the inbox is on it, but for the case of rows that scroll.
 */
@Config(qualifiers = "h1200dp")
public class InboxTest extends AppCase {

	@Test
	public void readingAMessageLowersUnreadCountAndReplyAddressesSender() throws Exception {
		signIn();
		// A tick before opening the messages screen gives the badge a count to show; it reads 2
		// for the seeded unread messages.
		countsTimerTicks();
		play("tap:myMessagesButton");
		assertEquals("2", badge(((UserMessagesActivity) front()).inboxBadge));
		play("tap:inboxButton");
		assertFront(InboxActivity.class);
		assertEquals(Arrays.asList("Elk trip in October?", "Goose hunt photos", "Booking confirmation"), texts("textView3"));
		// Keeps the first row's short date; the detail page shows a full date, which is parsed and
		// reformatted to the short form for comparison.
		String rowDate = texts("textView1").get(0);

		play("item:listView1=0");
		assertFront(ViewMessageActivity.class);
		assertEquals(rowDate, Util.formatShortDate(Util.parseSystemDate(text("textView3"))));
		assertEquals("Mike Ross", text("textView5"));
		assertEquals("Jake Morgan", text("textView7"));
		assertEquals("Elk trip in October?", text("textView9"));
		assertEquals("I drew a tag. Want to come along?", text("textView11"));

		play("tap:button2");
		assertFront(ComposeActivity.class);
		assertEquals("Mike Ross", text("textView4"));
		// The reply form fills in the sender and prefixes the original subject with "RE: ".
		assertEquals("RE: Elk trip in October?", text("editText2"));
		play("type:editText3=Count me in.", "tap:button1");
		assertFront(ViewMessageActivity.class);
		assertEquals("Reply sent successfully", ShadowToast.getTextOfLatestToast());

		// Two backs leave ViewMessage and then the inbox, to return to the messages screen with
		// its badge.
		play("back", "back");
		assertFront(UserMessagesActivity.class);
		// The badge drops from 2 to 1 as soon as the message is read, and the tick after it keeps
		// 1, so the count from the server agrees.
		assertEquals("1", badge(((UserMessagesActivity) front()).inboxBadge));
		countsTimerTicks();
		assertEquals("1", badge(((UserMessagesActivity) front()).inboxBadge));
	}

	@Test
	public void deletedMessageLeavesTheInbox() throws Exception {
		signIn();
		play("tap:myMessagesButton", "tap:inboxButton");
		play("item:listView1=1");
		assertEquals("Goose hunt photos", text("textView9"));
		play("tap:button3");
		// The delete confirmation is found in the screen dump by its title line before Yes is
		// pressed.
		assertTrue(app.screen(), app.screen().contains("  -: Delete Message\n"));
		play("press:Yes");
		assertFront(InboxActivity.class);
		assertEquals(Arrays.asList("Elk trip in October?", "Booking confirmation"), texts("textView3"));
	}

	@Test
	public void withoutConnectionTheInboxOpensEmpty() throws Exception {
		signIn();
		play("tap:myMessagesButton");
		offline();
		play("tap:inboxButton");
		assertFront(InboxActivity.class);
		assertEquals("You have no messages in your inbox", text("messageTextView"));
	}

	@Test
	@Config(qualifiers = "h300dp")
	public void aReadMessageScrolledIntoAnUnreadRowsViewIsNotBold() throws Exception {
		// A second user's token is taken from the server API directly and used to send two new
		// messages to recipient 1, the user who signs in next. These become unread rows above the
		// one already read.
		String mikesToken = call("authenticate_user", "username", "elkchaser", "password", "elk123").getString("auth_token");
		for (String subject : new String[] { "Decoys", "Calls" }) {
			call("send_message", "auth_token", mikesToken, "recipients", "1", "subject", subject, "body", "");
		}
		signIn();
		play("tap:myMessagesButton", "tap:inboxButton");
		ListView list = (ListView) app.view("listView1");
		TextView read = null;
		// Scrolls half a screen per step, for at most 20 steps, until a laid-out row shows the
		// read subject.
		for (int step = 0; read == null && step < 20; step++) { // scrolls down past the new unread messages to the one already read
			list.scrollListBy(list.getHeight() / 2);
			app.settle();
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView subject = (TextView) list.getChildAt(i).findViewById(R.id.textView3);
				// Keeps the last row seen with that subject, and keeps the earlier match when no
				// row in this pass has it.
				read = subject.getText().toString().equals("Goose hunt photos") ? subject : read;
			}
		}
		// A null typeface counts as normal, so the check fails only when the recycled view still
		// carries a bold style from an unread row.
		assertEquals(Typeface.NORMAL, read.getTypeface() == null ? Typeface.NORMAL : read.getTypeface().getStyle());
	}
}
