/*
 * Runs one signed-in member through the Videos screen reached from the drawer: the full grid of
 * five, a date filter chosen on the filter screen, a text search, one video's detail with a
 * rating, and the tap that hands the video's link out of the app. A second test checks that the
 * grid opens empty when the connection is cut.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.RatingBar;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 8: Videos from the drawer: browse, filter, search, VideoDetail, rate, the video's URL. */
public class VideosTest extends AppCase {

	@Test
	public void browseFilterSearchRateAndOpenVideo() throws Exception {
		signIn();
		play("tap:toolbarButton", "tap:toolbarVideosButton");
		assertFront(VideosActivity.class);
		assertEquals(Arrays.asList("Goose decoy spread", "Buck at dawn", "Bull elk bugle", "Duck calling tips", "Lodge tour"), captions());

		// button3 opens the filter screen. Adding a date filter shows the date choices, list item
		// 1 picks one, and doneButton applies it, leaving two of the five videos.
		play("tap:button3", "tap:addDateFilterButton");
		assertTrue(app.screen(), app.screen().contains("textView1: Added within last week"));
		play("item:listView1=1", "tap:backToWelcome", "tap:doneButton");
		assertEquals(Arrays.asList("Goose decoy spread", "Buck at dawn"), captions());

		// The search is typed and then submitted with enter. It narrows the two filtered videos to
		// one, which shows that the date filter stays in force during a search.
		play("type:editText1=Austin", "enter:editText1");
		assertEquals(Arrays.asList("Buck at dawn"), captions());

		((AdapterView<?>) app.view("gridView1")).getChildAt(0).performClick();
		// The click on the first grid cell goes straight to the view rather than through play, so
		// settle is needed before the detail screen is checked.
		app.settle();
		assertFront(VideoDetailActivity.class);
		assertTrue(app.screen(), app.screen().contains("textView5: Buck at dawn") && app.screen().contains("ratingCount: (1)"));
		RatingBar bar = (RatingBar) app.view("ratingBar");
		// Before this step the video has one rating of 3, shown as (1). Adding a 5 makes the count
		// 2 and the average (3 + 5) / 2 = 4.0.
		play("rate:ratingBar=5");
		assertEquals("Rating submitted", ShadowToast.getTextOfLatestToast());
		assertTrue(app.screen(), app.screen().contains("ratingCount: (2)"));
		assertEquals(4.0f, bar.getRating(), 0.01f); // the new average of 3 and 5

		play("tap:imageView1");
		assertEquals(Arrays.asList("http://youtu.be/aqz-KE-bpKQ"), app.unhandled); // an ACTION_VIEW of the video's URL
	}

	@Test
	public void withoutConnectionVideosOpenEmpty() throws Exception {
		signIn();
		// Going offline before the drawer is opened means the Videos screen's first load already
		// runs without a connection.
		offline();
		play("tap:toolbarButton", "tap:toolbarVideosButton");
		assertFront(VideosActivity.class);
		// The expected outcome is an empty grid, not an error screen.
		assertEquals(0, captions().size());
	}
}
