/*
 * Checks the members, outfitters and vendors grids opened from the drawer, with their titles and
 * names. It narrows the members grid with a date filter and then a search, and opens a buddy's
 * buddies and then a profile. Each step works on the screen the step before it opened. The offline
 * test shows that the members grid opens empty.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Job 10: members, outfitters and vendors from the drawer, search and filter; a user's buddies to a profile. */
public class MembersTest extends AppCase {

	@Test
	public void findMembersOutfittersVendorsAndAUsersBuddies() throws Exception {
		signIn();
		play("tap:toolbarButton", "tap:toolbarMembersButton");
		assertFront(MembersActivity.class);
		assertEquals(Arrays.asList("Find Members"), texts("screenTitleTextView"));
		assertEquals(Arrays.asList("Amy Chen", "Jake Morgan", "Mike Ross", "Nora Fields", "Sarah Lee", "Tom Baker"), texts("text"));

		// Date row 1 is the last-week choice; of the six members, two joined in that span.
		play("tap:button3", "tap:addDateFilterButton", "item:listView1=1", "tap:backToWelcome", "tap:doneButton");
		assertEquals(Arrays.asList("Nora Fields", "Sarah Lee"), texts("text")); // joined within the last week
		// The search combines with the date filter that is still set, so only one of the two
		// remains.
		play("type:editText1=Calgary", "enter:editText1");
		assertEquals(Arrays.asList("Sarah Lee"), texts("text"));

		// Opens the only remaining member and then that member's buddies, on the same members
		// screen with another title.
		play("item:gridView1=0", "tap:memberBuddies");
		assertFront(MembersActivity.class);
		assertEquals(Arrays.asList("Sarah's Buddies"), texts("screenTitleTextView"));
		assertEquals(Arrays.asList("Jake Morgan", "Mike Ross"), texts("text"));
		// An empty list means no button3 view is on screen, so another user's buddies cannot be
		// searched or filtered.
		assertEquals(Arrays.asList(), texts("button3")); // no search or filter on another user's buddies
		play("item:gridView1=1");
		assertFront(UserProfileActivity.class);
		assertEquals(Arrays.asList("Mike Ross"), texts("usernameTextView"));

		play("tap:toolbarButton", "tap:toolbarOutfittersButton");
		assertEquals(Arrays.asList("Find Outfitters"), texts("screenTitleTextView"));
		assertEquals(Arrays.asList("Bill Carter"), texts("text"));
		play("tap:toolbarButton", "tap:toolbarVendorsButton");
		assertEquals(Arrays.asList("Find Vendors"), texts("screenTitleTextView"));
		assertEquals(Arrays.asList("Gina Sato"), texts("text"));
	}

	@Test
	public void withoutConnectionMembersOpenEmpty() throws Exception {
		signIn();
		offline();
		play("tap:toolbarButton", "tap:toolbarMembersButton");
		assertFront(MembersActivity.class);
		assertEquals(Arrays.asList(), texts("text"));
	}
}
