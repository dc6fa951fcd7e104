/*
 * Drives the app's screens through AppCase's sign-in and play helpers. It checks that a member's
 * video grid and story list show only that member's items, and that with the connection cut both
 * screens open on their empty-state message.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Job 15: a user's videos (UserVideos, from a profile) and stories (Stories for one user, from Welcome). */
public class UserMediaTest extends AppCase {

	@Test
	public void profileVideosShowOnlyThatUsersVideos() throws Exception {
		// Mike (elkchaser) opens his buddy Jake's profile, then its videos.
		signIn("elkchaser", "elk123");
		// Item 1 of the buddy grid (its second cell) opens a profile, and the memberVideos control
		// on that profile leads on to UserVideosActivity.
		play("tap:myBuddiesButton", "item:gridView1=1", "tap:memberVideos");
		assertFront(UserVideosActivity.class);
		AbsListView grid = (AbsListView) app.view("gridView1");
		assertEquals(2, grid.getAdapter().getCount());
		List<String> captions = new ArrayList<String>();
		// Each of the two cells is clicked in turn, its caption is read on the detail screen, and
		// back returns to the grid. settle lets the started activity come to the front before
		// assertFront checks it.
		for (int cell = 0; cell < 2; cell++) {
			grid.getChildAt(cell).performClick();
			app.settle();
			assertFront(VideoDetailActivity.class);
			captions.addAll(texts("textView5"));
			play("back");
		}
		// Captions are gathered in grid order, so this also fixes the order of the two videos.
		assertEquals(Arrays.asList("Buck at dawn", "Duck calling tips"), captions);
	}

	@Test
	public void myStoriesListOnlyMyStories() throws Exception {
		signIn();
		play("tap:myStoriesButton");
		assertFront(StoriesActivity.class);
		assertEquals(Arrays.asList("My Stories"), texts("screenTitleTextView"));
		assertEquals(Arrays.asList("Opening Day Buck", "Duck Blind Mornings"), texts("titleTextView"));
	}

	@Test
	public void withoutConnectionAUsersVideosAndStoriesOpenEmpty() throws Exception {
		signIn("elkchaser", "elk123");
		play("tap:myBuddiesButton", "item:gridView1=1");
		// offline is called only after the profile is open, so the profile still loads and only
		// the videos and stories screens open without a connection.
		offline();
		play("tap:memberVideos");
		assertFront(UserVideosActivity.class);
		assertEquals("This user has not yet added any videos", text("messageTextView"));
		// back returns from the videos to the same profile, whose memberStories control opens the
		// Stories screen.
		play("back", "tap:memberStories");
		assertFront(StoriesActivity.class);
		assertEquals("This user has not yet added any stories", text("messageTextView"));
	}
}
