/*
 * Checks that the profiles of a member, an outfitter and a vendor each show their own set of
 * buttons. It then sends a buddy request from the vendor's profile. buttons() reads the screen
 * dump and keeps the ids of the profile buttons in screen order. The request must then appear
 * among the outgoing requests in the message center. The offline test shows a profile that only
 * has its add-buddy button.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the profiles of a member, an outfitter and a vendor, each with its own buttons; a buddy request. */
public class ProfilesTest extends AppCase {

	@Test
	public void profilesShowTheirOwnButtonsAndABuddyRequestIsSent() throws Exception {
		signIn();
		play("tap:myBuddiesButton");
		// The grid position of each buddy used below: 0 is the outfitter and 1 is a member.
		assertEquals(Arrays.asList("Bill Carter", "Mike Ross", "Sarah Lee"), texts("text"));

		play("item:gridView1=1");
		assertFront(UserProfileActivity.class);
		assertEquals(Arrays.asList("Member Profile"), texts("myBuddiesHeader"));
		// Already a buddy, the member has no addBuddyButton, only the ten member buttons.
		assertEquals(Arrays.asList("memberStories", "memberPhotos", "memberVideos", "memberSpecies", "memberBuddies", "memberReviews",
				"memberWishList", "memberGearBox", "memberNextHunts", "memberDreamHunts"), buttons());

		play("back", "item:gridView1=0");
		assertEquals(Arrays.asList("Outfitter Profile"), texts("myBuddiesHeader"));
		assertEquals(Arrays.asList("outfitterStories", "outfitterPhotos", "outfitterVideos", "outfitterSpecies", "outfitterBuddies",
				"outfitterReviews", "outfitterAccommodations"), buttons());

		play("tap:toolbarButton", "tap:toolbarVendorsButton", "item:gridView1=0");
		assertEquals(Arrays.asList("Vendor Profile"), texts("myBuddiesHeader"));
		// The vendor is not yet a buddy, so the add-buddy button is listed first.
		assertEquals(Arrays.asList("addBuddyButton", "vendorBuddies", "vendorProducts", "vendorReviews", "vendorServices"), buttons());

		play("tap:addBuddyButton");
		assertFront(BuddyRequestActivity.class);
		assertEquals(Arrays.asList("Gina Sato"), texts("textView4"));
		play("type:editText2=Calls and camo", "type:editText3=Want to talk turkey calls?", "tap:button1");
		assertFront(UserProfileActivity.class);
		assertEquals("Buddy request sent successfully", ShadowToast.getTextOfLatestToast());
		// After the request is sent, the profile no longer offers the add-buddy button.
		assertEquals(Arrays.asList("vendorBuddies", "vendorProducts", "vendorReviews", "vendorServices"), buttons());

		play("tap:toolbarButton", "tap:toolbarMessageCenterButton", "tap:requestsButton");
		assertFront(RequestsActivity.class);
		// The outgoing count rises to 2, and the vendor's name is among the request rows.
		assertEquals(Arrays.asList("Incoming Buddy Requests (1)", "Outgoing Buddy Requests (2)"), texts("requestTypeTextView"));
		assertTrue(app.screen(), texts("nameTextView").contains("Gina Sato"));
	}

	@Test
	public void withoutConnectionAProfileOpensWithoutItsButtons() throws Exception {
		signIn();
		play("tap:myBuddiesButton");
		offline();
		play("item:gridView1=1");
		assertFront(UserProfileActivity.class);
		// Offline, the profile's own buttons do not appear, and only the add-buddy button remains.
		assertEquals(Arrays.asList("addBuddyButton"), buttons());
	}

	/** The ids of the add-buddy and member, outfitter and vendor buttons the profile shows. */
	private List<String> buttons() {
		List<String> out = new ArrayList<String>();
		// Each dump line is an id, a colon and the text, so the part before the first colon is the
		// id.
		for (String line : app.screen().split("\n")) {
			String id = line.trim().split(":")[0];
			// The id must have a capital letter right after the prefix, so "memberStories" matches
			// and a bare "member" does not.
			if (id.equals("addBuddyButton") || id.matches("(member|outfitter|vendor)[A-Z].*")) {
				out.add(id);
			}
		}
		return out;
	}
}
