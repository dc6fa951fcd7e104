/*
 * Walks the album screens as a signed-in member. One path goes from a buddy's profile to that
 * buddy's album list, an album and a photo. Another goes from My Photos through adding, opening
 * and renaming the member's own albums. The last test goes offline once a list is showing, then
 * checks that the screens opened after that show nothing or the empty-list message.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Jobs 12 and 13: another user's albums, and my own albums (add, rename, view). */
public class AlbumsTest extends AppCase {

	@Test
	public void anotherUsersAlbumOpensItsPhotos() throws Exception {
		signIn();
		// Item 1 in the buddies grid is the member whose albums the header then names.
		play("tap:myBuddiesButton", "item:gridView1=1", "tap:memberPhotos");
		assertFront(AlbumViewerActivity.class);
		assertEquals(Arrays.asList("Albums for Mike Ross"), texts("myBuddiesHeader"));
		assertEquals(Arrays.asList("Colorado Elk"), texts("textView1"));
		assertEquals(Arrays.asList("2 photos"), texts("textView2"));

		play("item:listView1=0");
		assertFront(AlbumViewActivity.class);
		assertEquals(Arrays.asList("Colorado Elk"), texts("textView1"));
		assertEquals(Arrays.asList("Six point bull elk", "Mule deer in the snow"), captions());

		// Position 1 is the second caption listed above, so the detail screen shows that photo.
		play("item:gridView1=1");
		assertFront(PhotoDetailActivity.class);
		assertEquals(Arrays.asList("Gunnison, Colorado, United States"), texts("textView2"));
		assertEquals(Arrays.asList("Mule deer in the snow"), texts("textView3"));
	}

	@Test
	public void myAlbumsAddRenameAndView() throws Exception {
		signIn();
		play("tap:myPhotosButton");
		assertFront(UserPhotosActivity.class);
		assertEquals(Arrays.asList("Texas Whitetail", "Duck Season"), texts("textView1"));

		play("tap:addPhotoAlbumBtn");
		assertFront(AddPhotoAlbumActivity.class);
		play("type:editText1=Elk Camp", "tap:button1");
		assertFront(UserPhotosActivity.class);
		assertEquals(Arrays.asList("Texas Whitetail", "Duck Season", "Elk Camp"), texts("textView1"));
		// The new album starts with 0 photos and is listed after the existing ones.
		assertEquals(Arrays.asList("3 photos", "2 photos", "0 photos"), texts("textView2"));

		play("item:listView1=0");
		assertFront(UserAlbumViewActivity.class);
		assertEquals(Arrays.asList("Texas Whitetail"), texts("textView1"));
		assertEquals(Arrays.asList("Trail camera at the feeder", "Opening day buck", "Hill Country sunset"), captions());

		play("tap:button2");
		assertFront(EditAlbumActivity.class);
		assertEquals(Arrays.asList("Texas Whitetail"), texts("editText1"));
		// After saving, a single back leads to the album list, which now shows the new name.
		play("type:editText1=Hill Country Whitetail", "tap:button1", "back");
		assertFront(UserPhotosActivity.class);
		assertEquals(Arrays.asList("Hill Country Whitetail", "Duck Season", "Elk Camp"), texts("textView1"));
	}

	@Test
	public void withoutConnectionAlbumScreensOpenEmpty() throws Exception {
		signIn();
		play("tap:myBuddiesButton", "item:gridView1=1", "tap:memberPhotos");
		offline();
		play("item:listView1=0");
		assertFront(AlbumViewActivity.class);
		assertEquals(0, captions().size());
		// Two backs return to the profile. Reopening the album list while offline then shows the
		// empty-list message.
		play("back", "back", "tap:memberPhotos");
		assertFront(AlbumViewerActivity.class);
		assertEquals("This user has not yet added any albums", text("messageTextView"));

		// Goes back online to reach the member's own profile through the drawer, then cuts the
		// connection again.
		online();
		play("tap:toolbarButton", "tap:toolbarProfileButton", "tap:memberPhotos");
		offline();
		play("item:listView1=0");
		assertFront(UserAlbumViewActivity.class);
		assertEquals(0, captions().size());
		play("back", "back", "tap:memberPhotos");
		assertFront(UserPhotosActivity.class);
		assertEquals("This user has not yet added any albums", text("messageTextView"));
	}
}
