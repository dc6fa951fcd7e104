/*
 * Drives the add-photo screen from the second of the signed-in member's albums and checks what the
 * album and photo detail show afterwards. One test fills every field through its picker and
 * follows the upload back to the detail screen. The others cover pickers with no connection, a
 * camera cancelled after a gallery pick, and a camera that cannot get a folder to save into.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;

/** Job 14: add a photo from UserAlbumView with every picker; it then shows in that album. */
public class AddPhotoTest extends AppCase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void photoFromGalleryWithPickersLandsInTheAlbumShown() throws Exception {
		// The gallery pick is a copy of a bundled PNG under a new name, placed in a folder that is
		// removed after the test.
		File png = tmp.newFile("teal.png");
		Files.copy(Paths.get("stubs/apistub/images/red.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		signIn();
		play("tap:myPhotosButton");
		play("item:listView1=1");
		assertFront(UserAlbumViewActivity.class);
		assertEquals(Arrays.asList("Limit of mallards", "Duck decoys at first light"), captions());

		play("tap:button3");
		assertFront(AddPhotoActivity.class);
		assertEquals(Arrays.asList("Duck Season"), texts("button7")); // the album handed over
		// The pick step hands the file path back to the screen, which then shows the image as a
		// bitmap in imageView1.
		play("tap:button3", "pick:" + png.getPath());
		assertNotNull(((BitmapDrawable) ((ImageView) app.view("imageView1")).getDrawable()).getBitmap());
		play("tap:button4");
		play("item:listView1=1");
		play("tap:backToWelcome", "tap:button5");
		play("item:listView1=2");
		play("tap:backToWelcome", "tap:button6");
		play("item:listView1=2");
		play("tap:backToWelcome", "tap:button8");
		select("spinner4", "United States");
		select("stateSpinner", "Texas");
		play("type:editText1=Houston", "tap:button2", "tap:button9", "date:2024-11-02", "type:editText1=Green-winged teal");
		assertEquals(Arrays.asList("Duck Blind Mornings"), texts("button4"));
		assertEquals(Arrays.asList("Mallard Duck"), texts("button5"));
		assertEquals(Arrays.asList("Shotgun"), texts("button6"));
		assertEquals(Arrays.asList("Houston, Texas, United States"), texts("button8"));
		// The chosen date 2024-11-02 is shown in MM/dd/yyyy form.
		assertEquals(Arrays.asList("11/02/2024"), texts("button9"));

		play("tap:button2");
		assertFront(UserAlbumViewActivity.class);
		// Here the new photo comes last, so grid item 2, opened next, is the upload.
		assertEquals(Arrays.asList("Limit of mallards", "Duck decoys at first light", "Green-winged teal"), captions());
		play("item:gridView1=2");
		assertFront(PhotoDetailActivity.class);
		assertEquals(Arrays.asList("Houston, Texas, United States"), texts("textView2"));
		assertNotNull(((BitmapDrawable) ((ImageView) app.view("imageView1")).getDrawable()).getBitmap()); // the upload, served back
	}

	@Test
	public void withoutConnectionEveryPickerOpensEmpty() throws Exception {
		signIn();
		play("tap:myPhotosButton", "item:listView1=1", "tap:button3");
		// Goes offline only after the add-photo screen is open, so only the pickers' own requests
		// fail.
		offline();
		for (String picker : new String[] { "button4", "button5", "button6", "button7" }) { // story, species, weapon, album
			play("tap:" + picker);
			assertEquals(picker, 0, ((AdapterView<?>) app.view("listView1")).getCount());
			play("back");
		}
		play("tap:button8");
		assertFront(ChooseLocationActivity.class);
		assertEquals(1, ((AdapterView<?>) app.view("spinner4")).getCount()); // "Choose Country" alone
	}

	@Test
	public void aCancelledCameraKeepsTheGalleryPhotoToUpload() throws Exception {
		signIn();
		play("tap:myPhotosButton", "item:listView1=1", "tap:button3");
		// Picks a gallery photo first, then opens the camera and backs out of it.
		play("tap:button3", "pick:stubs/apistub/images/red.png", "tap:cameraChooseButton", "back");
		assertEquals("New photo from camera cancelled", ShadowToast.getTextOfLatestToast());
		play("type:editText1=Teal", "tap:button2");
		assertFront(UserAlbumViewActivity.class);
		// The cancelled camera must not replace the gallery photo: the upload still succeeds with
		// the typed caption.
		assertEquals(Arrays.asList("Teal", "Limit of mallards", "Duck decoys at first light"), captions());
	}

	@Test
	public void withoutStorageForACaptureTheCameraDoesNotOpen() throws Exception {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The app's folder cannot be made: its name is taken by a link to nowhere.
		Files.createSymbolicLink(new File(pictures, "SelteRia").toPath(), Paths.get("/nonexistent/SelteRia"));
		signIn();
		play("tap:myPhotosButton", "item:listView1=1", "tap:button3", "tap:cameraChooseButton");
		// The screen stays on AddPhoto instead of handing off to a camera.
		assertFront(AddPhotoActivity.class);
		assertEquals("There is no storage to save a new photo to", ShadowToast.getTextOfLatestToast());
	}
}
