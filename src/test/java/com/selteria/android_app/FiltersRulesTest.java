/*
 * Drives the filters screen through scripted taps and checks which captions or member names the
 * grid shows after filters are added, removed or replaced. It also round-trips the filter item
 * types through an Intent written to and read back from a Parcel. The two UI tests run in order on
 * one signed-in session, and each assertion depends on the screen the earlier steps left behind.
 * The parcel test touches no screen and stands alone.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.selteria.android_app.elements.GenericItem;
import com.selteria.android_app.elements.LocationItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the filter jobs (7, 8, 10) rest on: FiltersActivity hands its lists back, ChooseLocation's
 * state rule and error toast, and GenericItem and LocationItem travelling through a Parcel.
 */
public class FiltersRulesTest extends AppCase {

	@Test
	public void filtersHandBackWhatWasAddedAndWhatRemains() throws Exception {
		signIn();
		// Opens Filters from the photos grid, then the species chooser, so the two item taps that
		// follow choose species.
		play("tap:toolbarButton", "tap:toolbarPhotosButton", "tap:button3", "tap:addSpeciesFilterButton");
		// Rows 0 and 1 of the species list become the two species filters, as the labels checked
		// after Done show.
		play("item:listView1=0");
		play("item:listView1=1");
		play("tap:backToWelcome", "tap:addLocationFilterButton");
		select("spinner4", "United States");
		select("stateSpinner", "Montana");
		play("type:editText1=Bozeman", "tap:button2", "tap:doneButton");
		assertEquals(Arrays.asList("Spring gobbler at camp"), captions()); // Whitetail Deer or Wild Turkey, in Bozeman

		// Reopening Filters from the filtered grid must bring back the lists handed out by Done.
		play("tap:button3");
		assertFront(FiltersActivity.class);
		// The location row comes first, then the species rows in the order they were chosen.
		assertEquals(Arrays.asList("Bozeman, Montana, United States", "Whitetail Deer", "Wild Turkey"), labels());
		((ViewGroup) app.view("locationFiltersContainer")).getChildAt(0).findViewById(R.id.removeButton).performClick();
		play("back"); // Back hands the lists back as Done does
		assertFront(PhotosActivity.class);
		// With the location gone, all three photos of either species match again, in grid order.
		assertEquals(Arrays.asList("Trail camera at the feeder", "Opening day buck", "Spring gobbler at camp"), captions());

		// Picks a date filter twice, row 0 and then row 1; the second choice replaces the first
		// instead of adding a row.
		play("tap:button3", "tap:addDateFilterButton", "item:listView1=0", "tap:backToWelcome", "tap:addDateFilterButton",
				"item:listView1=1", "tap:backToWelcome");
		assertEquals(Arrays.asList("Taken within last week", "Whitetail Deer", "Wild Turkey"), labels()); // one date only
		play("tap:doneButton");
		// The date filter of the last week, with the two species, leaves two of the three photos.
		assertEquals(Arrays.asList("Trail camera at the feeder", "Opening day buck"), captions());
	}

	@Test
	public void chooseLocationAsksForAStateOnlyInTheUnitedStates() throws Exception {
		signIn();
		play("tap:toolbarButton", "tap:toolbarMembersButton", "tap:button3", "tap:addLocationFilterButton", "tap:button2");
		assertFront(ChooseLocationActivity.class);
		assertEquals("Country must be selected\nCity/Town must be selected\n", ShadowToast.getTextOfLatestToast());

		select("spinner4", "United States");
		select("stateSpinner", "Texas");
		select("spinner4", "Canada");
		assertEquals(View.GONE, app.view("stateSpinner").getVisibility());
		select("spinner4", "United States"); // the state chosen before Canada is dropped
		assertEquals(View.VISIBLE, app.view("stateSpinner").getVisibility());
		assertEquals("Choose State", ((Spinner) app.view("stateSpinner")).getSelectedItem());
		play("type:editText1=Calgary", "tap:button2");
		assertFront(ChooseLocationActivity.class);
		assertEquals("State must be selected\n", ShadowToast.getTextOfLatestToast());

		select("spinner4", "Canada"); // no state needed
		play("tap:button2");
		assertFront(FiltersActivity.class);
		assertEquals(Arrays.asList("Calgary, Canada"), texts("labelTextView"));
		play("tap:doneButton");
		assertEquals(Arrays.asList("Sarah Lee"), texts("text"));
	}

	@Test
	public void filterItemsKeepEveryFieldThroughAParcel() {
		// The second item carries a null id and an empty text, so those edge values must survive
		// the parcel as well.
		ArrayList<GenericItem> species = new ArrayList<GenericItem>(Arrays.asList(new GenericItem("3", "Wild Turkey"), new GenericItem(null, "")));
		ArrayList<LocationItem> locations = new ArrayList<LocationItem>(Arrays.asList(
				new LocationItem("US", "TX", "Austin", "Austin, Texas, United States"), new LocationItem("CA", null, "Montréal", "Montréal, Canada")));
		// Lists go in as parcelable array lists and the date choice as a plain Parcelable array,
		// so both kinds of extra are written.
		Intent sent = new Intent().putParcelableArrayListExtra("species", species).putParcelableArrayListExtra("location", locations)
				.putExtra("selected_items", new GenericItem[] {new GenericItem("week", "Taken within last week")});
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		// Rewinds the parcel so that createFromParcel reads from the point where writeToParcel
		// began.
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Bundles unparcel lazily, so the app's class loader must be set before the first extra is
		// read, or the item classes cannot be found.
		received.setExtrasClassLoader(GenericItem.class.getClassLoader());

		ArrayList<GenericItem> gotSpecies = received.getParcelableArrayListExtra("species");
		// Joining the fields with "|" checks the id and the text in a single comparison.
		assertEquals("3|Wild Turkey", gotSpecies.get(0).id + "|" + gotSpecies.get(0).text);
		assertNull(gotSpecies.get(1).id);
		assertEquals("", gotSpecies.get(1).text);
		ArrayList<LocationItem> gotLocations = received.getParcelableArrayListExtra("location");
		assertEquals(2, gotLocations.size());
		LocationItem us = gotLocations.get(0), ca = gotLocations.get(1);
		assertEquals("US|TX|Austin|Austin, Texas, United States", us.country + "|" + us.state + "|" + us.city + "|" + us.text);
		// String concatenation turns the null state into the text "null", so this line also proves
		// that the state stayed null.
		assertEquals("CA|null|Montréal|Montréal, Canada", ca.country + "|" + ca.state + "|" + ca.city + "|" + ca.text);
		// An array extra comes back as Parcelable[], so each element must be cast back to
		// GenericItem.
		Parcelable[] dates = received.getExtras().getParcelableArray("selected_items");
		assertEquals("week|Taken within last week", ((GenericItem) dates[0]).id + "|" + ((GenericItem) dates[0]).text);
	}

	/** The filter rows' labels, trimmed (Filters splits ChooseSpecies' ", "-joined names on ","). */
	private List<String> labels() {
		// Collects each label with its surrounding spaces removed, so that names split from a
		// joined string compare equal.
		List<String> out = new ArrayList<String>();
		for (String label : texts("labelTextView")) {
			out.add(label.trim());
		}
		return out;
	}
}
