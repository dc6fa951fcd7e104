/*
 * Opens a member's reviews from the profile, then the one review's detail. Both pages show the
 * review date, which is expected ten days before the current day, written as MM/dd/yyyy. The
 * offline test expects the empty-reviews message.
 */
package com.selteria.android_app;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/** Job 17: a user's reviews (GAPS.md slip 3: the list is that user's) → ReviewDetail. */
public class ReviewsTest extends AppCase {

	@Test
	public void profileReviewsOpenReviewDetail() throws Exception {
		signIn();
		play("tap:myBuddiesButton", "item:gridView1=1", "tap:memberReviews");
		assertFront(ReviewsActivity.class);
		AbsListView list = (AbsListView) app.view("listView1");
		// The adapter's count checks every review, not just the rows laid out.
		assertEquals(1, list.getAdapter().getCount());
		// The seed wrote it 10 days before the server's reset, which AppCase just did.
		String tenDaysAgo = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(System.currentTimeMillis() - 10 * 86400000L));
		assertEquals(tenDaysAgo, text("reviewDate"));

		list.getChildAt(0).performClick();
		app.settle();
		assertFront(ReviewDetailActivity.class);
		assertEquals("Great hunting partner", text("reviewTitle"));
		assertEquals("Jake is patient, safe and always on time.", text("reviewContent"));
		assertEquals("Jake Morgan", text("reviewOf"));
		assertEquals("Member", text("reviewTargetType"));
		// The detail page shows the same date text as the list row.
		assertEquals(tenDaysAgo, text("reviewDate"));
	}

	@Test
	public void withoutConnectionReviewsOpenEmpty() throws Exception {
		signIn();
		play("tap:myBuddiesButton", "item:gridView1=1");
		offline();
		play("tap:memberReviews");
		assertFront(ReviewsActivity.class);
		assertEquals("This user has not yet added any reviews", text("messageTextView"));
	}
}
