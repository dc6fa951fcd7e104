/*
 * Searches stories, opens one story's details, and follows its videos, photos and buddies buttons
 * to a buddy's profile. Each follow-up page is left with back, so the next button is tapped on the
 * same details screen. The offline test opens a story's details, goes offline, and then checks the
 * empty pages. It reopens a story and the stories list while offline to show that they lose their
 * content.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.RatingBar;

import java.util.Arrays;

import org.junit.Test;

/** Job 9: Stories search, StoryDetails, and the story's videos, photos and buddies. */
public class StoriesTest extends AppCase {

	@Test
	public void searchOpenStoryAndItsVideosPhotosBuddies() throws Exception {
		signIn();
		play("tap:toolbarButton", "tap:toolbarStoriesButton");
		assertFront(StoriesActivity.class);
		// getCount counts every story in the adapter, five before the search.
		assertEquals(5, ((AdapterView<?>) app.view("listView")).getCount());
		// This search is started with button3, not with the enter key.
		play("type:editText1=buck", "tap:button3");
		assertEquals(Arrays.asList("Opening Day Buck"), texts("titleTextView"));

		play("item:listView=0");
		assertFront(StoryDetailsActivity.class);
		String story = app.screen();
		assertTrue(story, story.contains("titleTextView: Opening Day Buck") && story.contains("authorTextView: Jake Morgan")
				&& story.contains("weaponsTextView: Weapon: Rifle") && story.contains("speciesTextView: Species Hunted: Whitetail Deer")
				&& story.contains("ratingCount: (1)"));
		// With a single rating, the bar shows that rating of 5 exactly.
		assertEquals(5.0f, ((RatingBar) app.view("ratingBar")).getRating(), 0.01f);

		play("tap:videosButton");
		assertFront(StoryVideosActivity.class);
		assertEquals(Arrays.asList("Buck at dawn"), captions());
		play("back", "tap:photosButton");
		assertFront(PhotoViewerActivity.class);
		assertEquals(Arrays.asList("Opening day buck"), captions());
		play("back", "tap:buddiesButton");
		// The story's buddies open on the members screen under their own title.
		assertFront(MembersActivity.class);
		assertEquals(Arrays.asList("Story Buddies"), texts("screenTitleTextView"));
		assertEquals(Arrays.asList("Mike Ross"), texts("text"));
		play("item:gridView1=0");
		assertFront(UserProfileActivity.class);
		assertEquals(Arrays.asList("Mike Ross"), texts("usernameTextView"));
	}

	@Test
	public void withoutConnectionStoriesAndTheirPagesOpenEmpty() throws Exception {
		signIn();
		// Goes offline only after the first story's details have loaded, so their buttons stay on
		// screen.
		play("tap:toolbarButton", "tap:toolbarStoriesButton", "item:listView=0");
		offline();
		play("tap:videosButton");
		assertFront(StoryVideosActivity.class);
		assertEquals("This story does not have any videos", text("messageTextView"));
		play("back", "tap:photosButton");
		assertFront(PhotoViewerActivity.class);
		assertEquals(0, captions().size());
		// Returns to the stories list, which was loaded before going offline, and opens another
		// story, whose details now load without a videos button.
		play("back", "back", "item:listView=1");
		assertFront(StoryDetailsActivity.class);
		assertEquals(Arrays.asList(), texts("videosButton"));
		// Opening the stories list again offline gives its empty message.
		play("back", "back", "tap:toolbarButton", "tap:toolbarStoriesButton");
		assertFront(StoriesActivity.class);
		assertEquals("There are no stories to view", text("messageTextView"));
	}
}
