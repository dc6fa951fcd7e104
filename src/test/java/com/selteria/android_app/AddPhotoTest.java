package com.selteria.android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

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
		play("item:listView1=1");
		assertFront(UserAlbumViewActivity.class);
		assertEquals(Arrays.asList("Limit of mallards", "Duck decoys at first light"), captions());

		play("tap:button3");
		assertFront(AddPhotoActivity.class);
		assertEquals(Arrays.asList("Duck Season"), texts("button7")); // the album handed over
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
		assertEquals(Arrays.asList("11/02/2024"), texts("button9"));

		play("tap:button2");
		assertFront(UserAlbumViewActivity.class);
		assertEquals(Arrays.asList("Limit of mallards", "Duck decoys at first light", "Green-winged teal"), captions());
		play("item:gridView1=2");
		assertFront(PhotoDetailActivity.class);
		assertEquals(Arrays.asList("Houston, Texas, United States"), texts("textView2"));
		assertNotNull(((BitmapDrawable) ((ImageView) app.view("imageView1")).getDrawable()).getBitmap()); // the upload, served back
	}
}
