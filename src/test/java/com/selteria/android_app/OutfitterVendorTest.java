/*
 * Checks an outfitter's accommodations page and a vendor's services and products pages, opened
 * from their profiles, and then one product's full image. Native graphics mode makes Robolectric
 * decode real bitmaps, so the image's width and pixel color can be asserted. The offline test
 * switches the connection off only after each profile has loaded, and back on between the two
 * profiles.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Job 18: an outfitter's accommodations; a vendor's services and products → product image. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutfitterVendorTest extends AppCase {

	@Test
	public void outfitterProfileShowsAccommodations() throws Exception {
		signIn();
		// Position 0 of the signed-in user's buddies is the outfitter.
		play("tap:myBuddiesButton", "item:gridView1=0");
		assertEquals("Bill Carter", text("usernameTextView"));
		play("tap:outfitterAccommodations");
		assertFront(AccommodationsActivity.class);
		assertEquals("Log lodge with 6 guest rooms, meals included.\nWall tents at the high camp for elk season.", text("accommodationsTextView"));
	}

	@Test
	public void vendorProfileShowsServicesAndProductImage() throws Exception {
		signIn();
		play("tap:toolbarButton", "tap:toolbarVendorsButton", "item:gridView1=0");
		assertEquals("Gina Sato", text("usernameTextView"));
		play("tap:vendorServices");
		assertFront(ServicesActivity.class);
		assertEquals("Bow tuning and string replacement\nScope mounting and bore sighting", text("servicesTextView"));

		play("back", "tap:vendorProducts");
		assertFront(ProductsActivity.class);
		assertEquals(Arrays.asList("Trailhead 10x42 binoculars", "Box call for turkeys", "Woodland camo jacket"), texts("subtitleTextView"));
		AbsListView list = (AbsListView) app.view("listView1");
		// Clicks the second row's view directly, then settles so that the image activity it starts
		// comes to the front.
		list.getChildAt(1).performClick();
		app.settle();
		assertFront(PhotoPopupDetailActivity.class);
		// The box call's image is the seed's orange.png, solid #e68c1e.
		Bitmap image = ((BitmapDrawable) ((ImageView) app.view("mainImage")).getDrawable()).getBitmap();
		// The decoded bitmap is 64 pixels wide, and its center pixel at (32, 32) must be the
		// opaque orange, with alpha 0xff.
		assertEquals(64, image.getWidth());
		assertEquals(0xffe68c1e, image.getPixel(32, 32));
	}

	@Test
	public void withoutConnectionAccommodationsServicesAndProductsOpenEmpty() throws Exception {
		signIn();
		play("tap:myBuddiesButton", "item:gridView1=0");
		offline();
		play("tap:outfitterAccommodations");
		assertEquals("This user has not yet specified any accommodations", text("messageTextView"));
		// Turns the connection back on before opening the vendor, whose profile must load with its
		// buttons before the next offline step.
		online();
		play("back", "tap:toolbarButton", "tap:toolbarVendorsButton", "item:gridView1=0");
		offline();
		play("tap:vendorServices");
		assertEquals("This user has not yet specified any services", text("messageTextView"));
		play("back", "tap:vendorProducts");
		assertEquals("This user has not yet added any products", text("messageTextView"));
	}
}
