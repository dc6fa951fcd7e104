package com.selteria.android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 14: add a photo from UserAlbumView with every picker; it then shows in that album. */
public class AddPhotoTest extends AppCase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void photoFromGalleryWithPickersLandsInTheAlbumShown() throws Exception {
		File png = tmp.newFile("teal.png");
		Files.copy(Paths.get("stubs/apistub/images/red.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		signIn();
		play("tap:myPhotosButton");
		tapItem("listView1", 1);
		assertFront(UserAlbumViewActivity.class);
		assertEquals(Arrays.asList("Limit of mallards", "Duck decoys at first light"), captions());

		play("tap:button3");
		assertFront(AddPhotoActivity.class);
		assertEquals(Arrays.asList("Duck Season"), texts("button7")); // the album handed over
		play("tap:button3", "pick:" + png.getPath());
		assertNotNull(((BitmapDrawable) ((ImageView) app.view("imageView1")).getDrawable()).getBitmap());
		play("tap:button4");
		tapItem("listView1", 1);
		play("tap:backToWelcome", "tap:button5");
		tapItem("listView1", 2);
		play("tap:backToWelcome", "tap:button6");
		tapItem("listView1", 2);
		play("tap:backToWelcome", "tap:button8");
		select("spinner4", "United States");
		select("stateSpinner", "Texas");
		play("type:editText1=Houston", "tap:button2", "tap:button9", "date:2024-11-02", "type:editText1=Green-winged teal");
		assertEquals(Arrays.asList("Duck Blind Mornings"), texts("button4"));
		assertEquals(Arrays.asList("Mallard Duck"), texts("button5"));
		assertEquals(Arrays.asList("Shotgun"), texts("button6"));
		assertEquals(Arrays.asList("Houston, Texas, United States"), texts("button8"));
		assertEquals(Arrays.asList("11/02/2024"), texts("button9"));

		play("tap:button2");
		assertFront(UserAlbumViewActivity.class);
		assertEquals(Arrays.asList("Limit of mallards", "Duck decoys at first light", "Green-winged teal"), captions());
		tapItem("gridView1", 2);
		assertFront(PhotoDetailActivity.class);
		assertEquals(Arrays.asList("Houston, Texas, United States"), texts("textView2"));
		assertNotNull(((BitmapDrawable) ((ImageView) app.view("imageView1")).getDrawable()).getBitmap()); // the upload, served back
	}

	/** The texts the front screen shows in views with this id, in order. */
	private List<String> texts(String id) {
		List<String> out = new ArrayList<String>();
		for (String line : app.screen().split("\n")) {
			if (line.startsWith("  " + id + ": ")) {
				out.add(line.substring(id.length() + 4));
			}
		}
		return out;
	}

	/** The captions of the photos the grid shows, in order. */
	private List<String> captions() {
		AdapterView<?> grid = (AdapterView<?>) app.view("gridView1");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			out.add(((JSONObject) grid.getItemAtPosition(i)).optString("caption"));
		}
		return out;
	}

	/** Taps a row or cell, whose own click listener selects or opens it. */
	private void tapItem(String listId, int position) {
		((AdapterView<?>) app.view(listId)).getChildAt(position).performClick();
		app.settle();
	}

	private void select(String spinnerId, String label) {
		Spinner spinner = (Spinner) app.view(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (label.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		app.settle();
	}
}
