package com.selteria.android_app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.selteria.android_app.common.BaseActivity;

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
		assertEquals("none", badge(((UserMessagesActivity) front()).notificationsBadge));
		countsTimerTicks();
		assertEquals("none", badge(((UserMessagesActivity) front()).notificationsBadge));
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

	/** The notification texts of the list's rows, top to bottom. */
	private List<String> rows() {
		AbsListView list = (AbsListView) app.view("listView1");
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
		}
		return texts;
	}
}
