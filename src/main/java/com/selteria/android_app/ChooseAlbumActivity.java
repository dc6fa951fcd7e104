/*
 * Lets the logged-in user pick one of their own photo albums and hands the choice back to the
 * caller. onCreate calls getAlbums, which fills jArray and albumsNum, and then builds MyAdapter to
 * list the album names. Tapping a row returns that album's id and name with RESULT_OK and
 * finishes. The back button returns RESULT_CANCELED. The request runs on the main thread, hence
 * the StrictMode relaxation.
 */
package com.selteria.android_app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class ChooseAlbumActivity extends BaseActivity {
	ListView listView ;
	/**
	 * Sets the row count, because MyAdapter sizes itself from this value when it is constructed.
	 */
	Integer albumsNum = 0;
	Integer userId;
	Integer id;

	/**
	 * Stays null if the reply does not parse; the row count is then 0, so getView never reads it.
	 */
	JSONArray jArray;

	//gets the user's photo albums from the server
	public void getAlbums(Integer userid) { 
		try { 
			List<NameValuePair> albumPair = new ArrayList<NameValuePair>();

			albumPair.add(new BasicNameValuePair("user_id", userid.toString()));

			// Posts user_id to get_photo_albums and expects a JSON object with an albums array.
			JSONTokener tokener = new JSONTokener(Util.makeRequest(this, "get_photo_albums", albumPair).toString());
			jArray = new JSONObject(tokener).getJSONArray("albums");
			// On a JSONException albumsNum stays 0, and the list is empty.
			albumsNum = jArray.length();


		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.choose_listview_layout);
		super.onCreate(savedInstanceState);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		userId = Data.userId; // Default to current logged in 
		
		TextView top=(TextView) findViewById(R.id.headerTextView); 
		top.setText("Choose Albums");
		


		// Must run before MyAdapter is created, since the adapter fixes its size from albumsNum at
		// construction.
		getAlbums(userId);

		listView = (ListView) findViewById(R.id.listView1);

		MyAdapter adap = new MyAdapter(this);
		listView.setAdapter(adap);

		// back to the main screen button
		Button backButton = (Button) findViewById(R.id.backToWelcome);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {			
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	} 


	public class MyAdapter extends BaseAdapter {

		final int NumberOfItem = albumsNum;

		/**
		 * Only the length of this array is used, as the row count: for example, 3 albums give 3
		 * rows. Its entries are never filled.
		 */
		private String[] strings = new String[NumberOfItem];
		private Context context;
		private LayoutInflater layoutInflater;

		MyAdapter(Context c){
			context = c;
			layoutInflater = LayoutInflater.from(context);		 
		}

		@Override
		public int getCount() {
			return strings.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns a null entry; row data comes from jArray instead.
			return strings[position];
		}

		@Override
		public long getItemId(int position) {   
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null){
				v = layoutInflater.inflate(R.layout.chooser_list_layout, null); 
			}

			TextView top1 = (TextView) v.findViewById(R.id.textView1);


			// Defaults to an empty string, so a row without a readable name shows blank text
			// rather than a recycled row's name.
			String albumname = "";

			try {
				JSONObject json_data = jArray.getJSONObject(position);
				albumname = json_data.get("name").toString();
				top1.setText(albumname);

			} catch (JSONException e) {
				// At this point albumname is still empty, which clears any text left in a recycled
				// view.
				top1.setText(albumname);
			}

			//make item clickable
			v.setClickable(true);
			v.setOnClickListener(new View.OnClickListener() {		

				@Override
				public void onClick(View v) {
					try {

						JSONObject json_data = jArray.getJSONObject(position);
						// Return the chosen album to the calling activity
						Intent returnIntent = new Intent();
						// getString turns a numeric id into text, for example 42 becomes "42", so
						// the caller reads both extras as strings.
						returnIntent.putExtra("id", json_data.getString("id"));
						returnIntent.putExtra("name", json_data.getString("name"));
						setResult(Activity.RESULT_OK,returnIntent);
						finish();         					    				
					} catch (JSONException e) {
						// If the album can't be read, nothing is returned and the chooser stays
						// open.
						e.printStackTrace();
					}                           
				}
			});

			return v;
		}
	}
}
