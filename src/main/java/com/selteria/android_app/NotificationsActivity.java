/*
 * Fetches the signed-in user's notifications with the get_notifications request during onCreate,
 * clears the inherited notification count, and lists each entry through an inner adapter. The
 * fetch fills the shared jArray and notificationsNum fields. The adapter takes its row count from
 * notificationsNum when it is built, and each row's content and date from jArray. A count of zero,
 * from an empty array or a failed fetch, swaps in the empty-content layout.
 */
package com.selteria.android_app;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Shows the signed-in user's notifications as a list, or an empty-content screen when there are
 * none.
 */
public class NotificationsActivity extends BaseActivity {

	ListView listView;
	JSONArray jArray;
	/**
	 * Left at 0 if the fetch or parse fails, which leads to the empty-content screen.
	 */
	Integer notificationsNum = 0;

	public void get_notifications()
	{
		try {
			// The request carries no parameters, so no id sent from here chooses which
			// notifications come back.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			JSONTokener tokener = new JSONTokener(Util.makeRequest(NotificationsActivity.this, "get_notifications", nameValuePairs).toString());
			JSONObject json_data = new JSONObject(tokener);

			jArray = json_data.getJSONArray("notifications");
			notificationsNum = jArray.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.msg_notifications_layout);
		super.onCreate(savedInstanceState);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// Disables the thread-policy checks so the blocking get_notifications request can run here
		// on the UI thread.
		StrictMode.setThreadPolicy(policy);

		// MyAdapter sizes itself from notificationsNum, so this runs first.
		get_notifications();

		// Listing marks them all read on the server, so the badges drop to zero now.
		adjustNotificationCount(-mNotificationCount);

		listView = (ListView)findViewById(R.id.listView1);
		MyAdapter adapter = new MyAdapter(this);
		listView.setAdapter(adapter);

		Button back = (Button)findViewById(R.id.backToWelcome);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		if (notificationsNum == 0) {
			// The new layout drops the views wired above, so the drawer and back button are
			// wired again.
			setContentView(R.layout.empty_content_layout);
			super.initSlidingDrawer();

			TextView header = (TextView) findViewById(R.id.header);
			TextView emptyMsg = (TextView) findViewById(R.id.messageTextView);

			emptyMsg.setText("You have no notifications");
			header.setText("Notifications");

			Button backBtn = (Button)findViewById(R.id.backToWelcome);
			backBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finish();
				}
			});
		}
	}

	public class MyAdapter extends BaseAdapter {

		/**
		 * Read once at construction, so getCount matches the count at that moment. With 5
		 * notifications, rows 0 to 4 are requested.
		 */
		final int NumberOfItem = notificationsNum;
		private String[] strings = new String[NumberOfItem];

		private LayoutInflater layoutInflater;
		private Context context;

		MyAdapter(Context c) {
			context = c;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return strings.length;
		}

		@Override
		public Object getItem(int position) {
			return strings[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (null == v) {
				// Uses the platform's two-line row, with text1 for the content and text2 for the
				// date.
				v = layoutInflater.inflate(android.R.layout.simple_list_item_2, null);
			}

			TextView tx1 = (TextView) v.findViewById(android.R.id.text1);
			TextView tx2 = (TextView) v.findViewById(android.R.id.text2);

			// A missing content or date field stops the binding for that row, and the exception is
			// ignored.
			try {
				JSONObject json_data = jArray.getJSONObject(position);
				tx1.setText(json_data.getString("content"));
				// The server's date string is parsed by Util.parseSystemDate and reformatted by
				// Util.formatShortDate for display.
				tx2.setText(Util.formatShortDate(Util.parseSystemDate(json_data.getString("date"))));
			} catch (JSONException e) {
			}

			return v;
		}
	}
}
