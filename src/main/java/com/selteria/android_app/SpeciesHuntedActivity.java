/*
 * Fetches the species a user has hunted with the get_species request during onCreate and feeds the
 * JSON array to an inner adapter that binds each entry's name into a row. The fetch fills the
 * shared fields jArray and speciesNum, which the adapter reads. speciesNum fixes the row count
 * when the adapter is built, and jArray supplies each row's name. A zero count, from an empty
 * array or a failed fetch, swaps in the empty-content layout.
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
import com.selteria.android_app.common.Data;
import com.selteria.android_app.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Shows the species hunted by the user passed in the "user_id" extra as a list, or an
 * empty-content screen when the server returns none.
 */
public class SpeciesHuntedActivity extends BaseActivity {
	/**
	 * Stays 0 when the fetch fails, which routes onCreate to the empty-content screen.
	 */
	Integer speciesNum = 0;
	/**
	 * Null until a fetch succeeds. It is read by getView, which the list calls only when the count
	 * is above zero.
	 */
	JSONArray jArray;
	ListView listView;
	/**
	 * Taken from the user_id extra and also compared with Data.userId to choose the header text.
	 */
	Integer userId;

	/**
	 * Get the species this user has hunted
	 */
	public void get_species()
	{
		try {
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(new BasicNameValuePair("user_id", userId.toString()));

			JSONTokener tokener = new JSONTokener(Util.makeRequest(this, "get_species", postData).toString());
			jArray = new JSONObject(tokener).getJSONArray("species");

			speciesNum = jArray.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.species_hunted_layout);
		super.onCreate(savedInstanceState);
		// Disables the thread-policy checks so the blocking get_species request can run here on
		// the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			userId = extras.getInt("user_id");
		}

		// MyAdapter sizes itself from speciesNum, so this runs first.
		get_species();

		listView = (ListView)findViewById(R.id.listView1);
		MyAdapter adapter = new MyAdapter(this);
		listView.setAdapter(adapter);

		Button back = (Button)findViewById(R.id.backToWelcome);
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});

		if(speciesNum == 0)
		{
			// Replacing the content view drops the list, so the drawer and back button are wired
			// again on the new layout.
			setContentView(R.layout.empty_content_layout);
			super.initSlidingDrawer();

			TextView header = (TextView)findViewById(R.id.header);
			TextView messageTextView = (TextView)findViewById(R.id.messageTextView);

			messageTextView.setText("This user has not yet added any species hunted");

			// With a user id of 0 or less, the header keeps whatever text the empty-content layout
			// gives it.
			if(userId > 0)
			{
				if(Data.userId == userId)
				{
					header.setText("My Species Hunted");
				} else
				{
					header.setText("Species Hunted");
				}
			}

			Button backBtn = (Button)findViewById(R.id.backToWelcome);
			backBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public class MyAdapter extends BaseAdapter
	{
		/**
		 * Copied once when the adapter is created, so a later change to speciesNum does not change
		 * getCount. With 3 species, strings has length 3 and the list asks for rows 0 to 2.
		 */
		final int NumberOfItem = speciesNum;
		private String[] strings = new String[NumberOfItem];
		private LayoutInflater layoutInflater;
		private Context context;

		MyAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(this.context);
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
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View list;
			// A recycled row is reused as it is, and only its one TextView is overwritten below.
			if(convertView == null)
			{
				list = layoutInflater.inflate(R.layout.species_list_layout, null);
			}
			else list = convertView;

			TextView textView1 = (TextView)list.findViewById(R.id.textView1);

			// An entry without a name makes getString throw; the exception is ignored and the row
			// is still returned.
			try {
				JSONObject json_data = jArray.getJSONObject(position);
				textView1.setText(json_data.getString("name"));
			} catch (JSONException e) {
			}

			return list;
		}
	}
}
