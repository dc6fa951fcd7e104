package com.selteria.android_app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.selteria.android_app.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Util's rules that the screens rest on: the server's date format, and the answer when the server is down. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void serverDatesShowAsShortDates() {
		// Server dates are yyyy-MM-dd HH:mm:ss, and the short form puts the month first,
		// MM/dd/yyyy.
		assertEquals("03/07/2024", Util.formatShortDate(Util.parseSystemDate("2024-03-07 15:04:05")));
		// Late and early in the day stay on their own day.
		assertEquals("12/31/2024", Util.formatShortDate(Util.parseSystemDate("2024-12-31 23:59:59")));
		assertEquals("01/01/2025", Util.formatShortDate(Util.parseSystemDate("2025-01-01 00:00:00")));
		// Text that is not a server date gives no date, and no exception.
		assertNull(Util.parseSystemDate("07/03/2024"));
	}

	@Test
	public void serverDownAnswersEmptyObject() {
		final Application app = RuntimeEnvironment.getApplication();
		// Only api_url changes: port 1 on the loopback address is not expected to have a listener,
		// so requests fail to connect.
		final Resources deadServer = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.api_url ? "http://127.0.0.1:1/api/" : super.getString(id);
			}
		};
		// Util reads the URL through getResources, so the context must hand back the altered
		// resources.
		Context context = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return deadServer;
			}
		};
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("user_id", "1"));

		JSONObject reply = Util.makeRequest(context, "get_profile", pairs);
		// A failed request gives an empty JSON object rather than null, so callers can read the
		// reply without a null check.
		assertEquals(0, reply.length());
		// The photo upload and both rating helpers keep the same rule.
		assertEquals(0, Util.makeRequestWithPhoto(context, "save_photo", pairs, "").length());
		assertEquals(0, Util.getRating(context, "photo", 1).length());
		assertEquals(0, Util.submitRating(context, "photo", 1, 1, 5).length());
	}
}
