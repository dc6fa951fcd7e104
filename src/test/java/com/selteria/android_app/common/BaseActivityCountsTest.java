package com.selteria.android_app.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selteria.android_app.AppCase;
import com.selteria.android_app.WelcomeActivity;

import org.junit.Test;

/** Rules of BaseActivity's shared counts: each clamps at zero, and a zero total hides the drawer badge. */
public class BaseActivityCountsTest extends AppCase {

	@Test
	public void countsClampAtZeroAndZeroTotalHidesBadge() throws Exception {
		signIn(); // 2 unread, 2 notifications, 1 buddy request: the drawer badge shows 5
		assertFront(WelcomeActivity.class);
		Data.userId = 0; // keeps the 10 s count timer from refreshing the counts mid-test
		BaseActivity welcome = (BaseActivity) front();

		// Subtracting more than each count holds drives all three to zero, which hides the badge.
		welcome.adjustUnreadCount(-5);
		welcome.adjustNotificationCount(-5);
		welcome.adjustBuddyRequestCount(-5);
		app.settle();
		assertFalse(app.screen(), app.screen().contains("-: Menu\n  -: "));

		// From zero, adding one to each gives a total of 3, so no count was left negative.
		welcome.adjustUnreadCount(1);
		welcome.adjustNotificationCount(1);
		welcome.adjustBuddyRequestCount(1);
		app.settle();
		assertTrue(app.screen(), app.screen().contains("-: Menu\n  -: 3\n"));
	}
}
