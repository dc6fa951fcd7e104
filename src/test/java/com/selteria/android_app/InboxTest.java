package com.selteria.android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 19: Inbox → ViewMessage (read, the unread count drops) → reply; delete. A tall screen, so
 * every row of the inbox is on it.
 */
@Config(qualifiers = "h1200dp")
public class InboxTest extends AppCase {

	@Test
	public void readingAMessageLowersUnreadCountAndReplyAddressesSender() throws Exception {
		signIn();
		countsTimerTicks();
		play("tap:myMessagesButton");
		assertEquals("2", badge(((UserMessagesActivity) front()).inboxBadge));
		play("tap:inboxButton");
		assertFront(InboxActivity.class);
		assertEquals(Arrays.asList("Elk trip in October?", "Goose hunt photos", "Booking confirmation"), rows("textView3"));
		String rowDate = rows("textView1").get(0);

		tapRow("listView1", 0);
		assertFront(ViewMessageActivity.class);
		assertEquals(rowDate, Util.formatShortDate(Util.parseSystemDate(text("textView3"))));
		assertEquals("Mike Ross", text("textView5"));
		assertEquals("Jake Morgan", text("textView7"));
		assertEquals("Elk trip in October?", text("textView9"));
		assertEquals("I drew a tag. Want to come along?", text("textView11"));

		play("tap:button2");
		assertFront(ComposeActivity.class);
		assertEquals("Mike Ross", text("textView4"));
		assertEquals("RE: Elk trip in October?", text("editText2"));
		play("type:editText3=Count me in.", "tap:button1");
		assertFront(ViewMessageActivity.class);
		assertEquals("Reply sent successfully", ShadowToast.getTextOfLatestToast());

		play("back", "back");
		assertFront(UserMessagesActivity.class);
		assertEquals("1", badge(((UserMessagesActivity) front()).inboxBadge));
		countsTimerTicks();
		assertEquals("1", badge(((UserMessagesActivity) front()).inboxBadge));
	}

	@Test
	public void deletedMessageLeavesTheInbox() throws Exception {
		signIn();
		play("tap:myMessagesButton", "tap:inboxButton");
		tapRow("listView1", 1);
		assertEquals("Goose hunt photos", text("textView9"));
		play("tap:button3");
		assertTrue(app.screen(), app.screen().contains("  -: Delete Message\n"));
		play("press:Yes");
		assertFront(InboxActivity.class);
		assertEquals(Arrays.asList("Elk trip in October?", "Booking confirmation"), rows("textView3"));
	}

	/** What the badge shows: its number, or "none" while hidden. */
	private static String badge(BadgeView badge) {
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "none";
	}

	/** Does what the counts timer does on each tick, now rather than within 10 s. */
	private void countsTimerTicks() {
		CountsTimer.tick((BaseActivity) front());
		app.settle();
	}

	private static class CountsTimer extends BaseActivity {
		static void tick(BaseActivity screen) {
			refreshNotificationCount(screen);
		}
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
