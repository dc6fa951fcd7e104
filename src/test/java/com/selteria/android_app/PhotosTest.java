/*
 * Runs the photos grid from the drawer through search, a filter of each kind, the detail page with
 * a new rating, and the popup detail. Each step narrows or opens from what the step before it left
 * on screen, so the order matters. The offline test only checks that the grid opens empty.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.RatingBar;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 7: Photos from the drawer: browse, search, filter, PhotoDetail, rate, PhotoPopupDetail. */
public class PhotosTest extends AppCase {

	@Test
	public void browseSearchFilterRateAndOpenPhoto() throws Exception {
		signIn();
		play("tap:toolbarButton", "tap:toolbarPhotosButton");
		assertFront(PhotosActivity.class);
		// With no search or filter, the grid shows all ten seeded photos.
		assertEquals(10, captions().size());

		// A "Texas" search keeps five photos in grid order.
		play("type:editText1=Texas", "enter:editText1");
		assertEquals(Arrays.asList("Trail camera at the feeder", "Opening day buck", "Limit of mallards",
				"Duck decoys at first light", "Hill Country sunset"), captions());

		// Adds three filters in one pass: date row 1, a location of Austin, Texas, and the first
		// species row.
		play("tap:button3", "tap:addDateFilterButton", "item:listView1=1", "tap:backToWelcome", "tap:addLocationFilterButton");
		select("spinner4", "United States");
		select("stateSpinner", "Texas");
		play("type:editText1=Austin", "tap:button2", "tap:addSpeciesFilterButton");
		((AdapterView<?>) app.view("listView1")).getChildAt(0).performClick();
		play("tap:backToWelcome");
		assertFront(FiltersActivity.class);
		String filters = app.screen();
		// The screen dump must show a label for each of the three filters.
		assertTrue(filters, filters.contains("labelTextView: Taken within last week")
				&& filters.contains("labelTextView: Austin, Texas, United States") && filters.contains("labelTextView: Whitetail Deer"));
		play("tap:doneButton");
		// Search and filters together leave two photos.
		assertEquals(Arrays.asList("Trail camera at the feeder", "Opening day buck"), captions());

		((AdapterView<?>) app.view("gridView1")).getChildAt(1).performClick();
		app.settle();
		assertFront(PhotoDetailActivity.class);
		assertTrue(app.screen(), app.screen().contains("textView3: Opening day buck") && app.screen().contains("ratingCount: (2)"));
		RatingBar bar = (RatingBar) app.view("ratingBar");
		// Rating 3 raises the count from 2 to 3, and the same bar object shows the new average of
		// 12 / 3 = 4.
		play("rate:ratingBar=3");
		assertEquals("Rating submitted", ShadowToast.getTextOfLatestToast());
		assertTrue(app.screen(), app.screen().contains("ratingCount: (3)"));
		assertEquals(4.0f, bar.getRating(), 0.01f); // the new average of 4, 5 and 3

		// Tapping the photo opens the popup, whose footer and location repeat the photo's caption
		// and place.
		play("tap:imageView1");
		assertFront(PhotoPopupDetailActivity.class);
		assertTrue(app.screen(), app.screen().contains("footerInfo: Opening day buck")
				&& app.screen().contains("photoLocation: Austin, Texas, United States"));
	}

	@Test
	public void withoutConnectionPhotosOpenEmpty() throws Exception {
		signIn();
		offline();
		play("tap:toolbarButton", "tap:toolbarPhotosButton");
		assertFront(PhotosActivity.class);
		assertEquals(0, captions().size());
	}
}
