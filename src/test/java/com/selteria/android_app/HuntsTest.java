/*
 * Signs in as a second seeded user, opens a buddy's profile from the buddies grid, and checks each
 * hunts page the profile's buttons open. The species, next-hunts and dream-hunts pages are lists,
 * while the wish list and gear box are single texts. After each page the test goes back, so the
 * next button is tapped on the same profile. The offline test opens the profile first and then
 * collects the empty-state message of all five pages.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Job 16: species hunted, next hunts, dream hunts, wish list and gear box of a user, from that
 * user's profile. Mike (elkchaser) looks at his buddies Jake (hunter) and Sarah.
 */
public class HuntsTest extends AppCase {

	@Test
	public void profileButtonsShowThatMembersHunts() throws Exception {
		signIn("elkchaser", "elk123");
		// Position 1 of this user's buddies grid is the member whose pages are checked below.
		play("tap:myBuddiesButton", "item:gridView1=1");
		assertEquals(Arrays.asList("Jake Morgan"), texts("usernameTextView"));

		play("tap:memberSpecies");
		assertFront(SpeciesHuntedActivity.class);
		assertEquals(Arrays.asList("Whitetail Deer", "Wild Turkey", "Mallard Duck"), texts("textView1"));
		play("back", "tap:memberNextHunts");
		assertFront(NextHuntsActivity.class);
		assertEquals(Arrays.asList("Hill Country Whitetail", "Alberta Snow Geese"), texts("textView1"));
		// Each next hunt's place is in textView2, matched row by row with the hunt names in
		// textView1.
		assertEquals(Arrays.asList("Kerrville, Texas, United States", "Calgary, Canada"), texts("textView2"));
		play("back", "tap:memberDreamHunts");
		assertFront(DreamHuntsActivity.class);
		assertEquals(Arrays.asList("Dall Sheep", "Red Stag"), texts("textView1"));
		assertEquals(Arrays.asList("Brooks Range, Alaska", "Canterbury, New Zealand"), texts("textView2"));
		play("back", "tap:memberWishList");
		assertFront(WishListActivity.class);
		// Wish list entries appear as one text joined by newlines, not as list rows.
		assertEquals("A new 30-06 rifle\nLayout blind for the duck marsh", text("wishListTextView"));
		play("back", "tap:memberGearBox");
		assertFront(GearBoxActivity.class);
		assertEquals("Compound bow, 70 lb\n12 gauge shotgun\nRangefinder", text("gearBoxTextView"));
	}

	@Test
	public void emptyWishListShowsEmptyContent() throws Exception {
		signIn("elkchaser", "elk123");
		// Position 2 is a buddy with no wish list, which gives the empty-content case.
		play("tap:myBuddiesButton", "item:gridView1=2");
		assertEquals(Arrays.asList("Sarah Lee"), texts("usernameTextView"));
		play("tap:memberWishList");
		assertFront(WishListActivity.class);
		assertEquals("Wish List", text("header"));
		assertEquals("This user has not yet added anything to their wish list", text("messageTextView"));
	}

	@Test
	public void withoutConnectionHuntsPagesOpenEmpty() throws Exception {
		signIn("elkchaser", "elk123");
		play("tap:myBuddiesButton", "item:gridView1=1");
		// Going offline only after the profile has loaded keeps its buttons on screen; each page
		// opened after this shows its empty message.
		offline();
		List<String> messages = new ArrayList<String>();
		// The buttons are visited in the same order as the expected messages below, so one list
		// comparison checks every page.
		for (String button : new String[] { "memberSpecies", "memberNextHunts", "memberDreamHunts", "memberWishList", "memberGearBox" }) {
			play("tap:" + button);
			messages.add(text("messageTextView"));
			play("back");
		}
		assertEquals(Arrays.asList("This user has not yet added any species hunted", "This user has not yet added any next hunts",
				"This user has not yet added any dream hunts", "This user has not yet added anything to their wish list",
				"This user has not yet added anything to their gear box"), messages);
	}
}
