/*
 * Checks that the notifications page lists the signed-in user's notifications and clears their
 * badge on the messages screen. A counts tick before opening gives the badge its count of 2. Going
 * back shows the badge as none at once, and another tick keeps it so. The offline test expects the
 * empty-list message.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Job 22: Notifications lists mine, and the notifications badge drops to none. */
public class NotificationsTest extends AppCase {

	@Test
	public void notificationsListMineAndClearTheBadge() throws Exception {
		signIn();
		countsTimerTicks();
		play("tap:myMessagesButton");
		assertEquals("2", badge(((UserMessagesActivity) front()).notificationsBadge));
		play("tap:notificationsButton");
		assertFront(NotificationsActivity.class);
		assertEquals(Arrays.asList("Mike Ross rated your story Opening Day Buck",
				"Sarah Lee added you as a buddy on Geese over Calgary", "Welcome to the app!"), rows());

		play("back");
		// The badge empties on return, and the tick after it shows that the cleared state holds.
		assertEquals("none", badge(((UserMessagesActivity) front()).notificationsBadge));
		countsTimerTicks();
		assertEquals("none", badge(((UserMessagesActivity) front()).notificationsBadge));
	}

	@Test
	public void withoutConnectionNotificationsOpenEmpty() throws Exception {
		signIn();
		play("tap:myMessagesButton");
		offline();
		play("tap:notificationsButton");
		assertFront(NotificationsActivity.class);
		assertEquals("You have no notifications", text("messageTextView"));
	}

	/** The notification texts of the list's rows, top to bottom. */
	private List<String> rows() {
		// Reads only the row views that are laid out, so the list must fit on screen for every
		// notification to be counted.
		AbsListView list = (AbsListView) app.view("listView1");
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row uses the platform's text1 id, not an app id, for its notification text.
			texts.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
		}
		return texts;
	}
}
