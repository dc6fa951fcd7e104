/*
 * Shows one user's photo albums as a list. onCreate chooses the user id (the logged-in user unless
 * the intent carries user_id) and calls get_photo_albums, which fills jArray and albumsNum from
 * the server's JSON. It then binds MyAdapter to the ListView. If no albums came back, the whole
 * layout is swapped for an empty-content screen. Tapping a row opens AlbumViewActivity with that
 * row's album id and name. The request runs on the main thread, so the StrictMode policy is
 * relaxed before it.
 */
package com.selteria.android_app;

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
import com.selteria.android_app.elements.RoundedCornerImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AlbumViewerActivity extends BaseActivity { 
	/**
	 * albumname, albumCt and photoalbumid are shared by all rows: every getView call overwrites
	 * them, so they hold the last bound row's values.
	 */
	String albumname;
	String name;
	Integer userId;
	String userType;
	Integer photoalbumid;
	Integer albumCt;
	/**
	 * Starts as an empty array, so getCount returns 0 if the fetch never parses.
	 */
	JSONArray jArray = new JSONArray();
	ListView listView;
	/**
	 * Stays 0 unless the fetch parses; onCreate checks it to choose the empty layout.
	 */
	Integer albumsNum = 0;
	Integer backToProfile;
	
	//gets the photo albums of the given user from the server
	//@param string userid, the owner of the albums
	public void get_photo_albums(String userid) { 
		try { 
			 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		     nameValuePairs.add(new BasicNameValuePair("user_id", userid));
		     // Posts user_id to get_photo_albums and expects a JSON object whose albums field is
		     // an array.
		     JSONTokener tokener = new JSONTokener(Util.makeRequest(this, "get_photo_albums", nameValuePairs).toString());
		     // jArray and albumsNum are only set when the response parses; on a JSONException both
		     // stay empty and the empty screen shows.
		     jArray = new JSONObject(tokener).getJSONArray("albums");
			 albumsNum = jArray.length();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.album_viewer_layout);
		super.onCreate(savedInstanceState);
		// Permit all network access
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		userId = Data.userId; //Default to user
		
		Bundle extras = getIntent().getExtras();
		// With extras, user_id replaces the default; Bundle.getInt gives 0 when the key is absent.
		// Without extras, name stays null in the header text.
		if(extras != null)
		{
			userId = extras.getInt("user_id");
			name = extras.getString("name");
			backToProfile = extras.getInt("btp");
		}
		
		// Runs synchronously before the adapter is built, so the list binds to the already parsed
		// jArray.
		get_photo_albums(userId.toString());

		TextView top=(TextView) findViewById(R.id.myBuddiesHeader); 

		top.setText("Albums for " + name );

		listView = (ListView) findViewById(R.id.listView1);

		MyAdapter adap = new MyAdapter(this);
		listView.setAdapter(adap);

		// back to the main screen button
		Button backButton = (Button) findViewById(R.id.backToWelcome);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlbumViewerActivity.this.finish();
			}
		});

		/*
		 no albums layout
		 */
		if(albumsNum == 0 ){
			// Replacing the content view discards the list and its back button, so the drawer is
			// set up again and the new layout's back button gets its own listener.
			setContentView(R.layout.empty_content_layout);
			super.initSlidingDrawer();
			
			TextView top1 = (TextView) findViewById(R.id.header);
			TextView top2 = (TextView) findViewById(R.id.messageTextView);
			top2.setText("This user has not yet added any albums");

			// The empty layout's header is only set for a positive user id; otherwise it keeps the
			// layout's own text.
			if(userId > 0){
				top1.setText("Albums for " + name);
			}
			// back to the main screen button
			Button backButton4 = (Button) findViewById(R.id.backToWelcome);
			backButton4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					AlbumViewerActivity.this.finish();
				}
			});
		}
	}

	//create album list 
	public class MyAdapter extends BaseAdapter {

		final int NumberOfItem = albumsNum;

		private Context context;
		private LayoutInflater layoutInflater;

		MyAdapter(Context c){
			context = c;
			layoutInflater = LayoutInflater.from(context);		 
		}

		@Override
		public int getCount() {
			return  jArray.length();
		}

		@Override
		public Object getItem(int position) {
			Object output = null;
			try {
				// An out-of-range position throws JSONException, which is swallowed, so getItem
				// then returns null.
				output = jArray.get(position);
			} catch (JSONException e) {
			}
			return output;
		}

		@Override
		public long getItemId(int position) {   
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled row view is reused as is, so each field below must be set again for this
			// position.
			if (v == null){
				v = layoutInflater.inflate(R.layout.photo_albums_grid_layout, null); 
			}

			try {
				JSONObject json_data = jArray.getJSONObject(position);
				RoundedCornerImageView roundedImage = (RoundedCornerImageView) v.findViewById(R.id.imageView1);
				// Any failure reading image_url is ignored, leaving the image view unchanged.
				roundedImage.setImageUrl(json_data.getString("image_url"));
			}
			catch(Exception e)
			{			
			}

			// album name
			TextView top1 = (TextView) v.findViewById(R.id.textView1);
			// photo count
			TextView top2 = (TextView) v.findViewById(R.id.textView2);

			try {
				JSONObject json_data = jArray.getJSONObject(position);
				albumname = json_data.get("name").toString();
				// For example, photo_count 12 shows as "12 photos". If name, photo_count or id is
				// missing, the remaining setText calls are skipped and the shared fields keep the
				// previous row's values.
				albumCt = json_data.getInt("photo_count");
				photoalbumid = json_data.getInt("id");
				top1.setText(albumname);
				top2.setText(albumCt.toString()+ " photos");
			} catch (JSONException e) {
			}

			// keep this row's album for the click handler
			final Integer rowAlbumId = photoalbumid;
			// Without these per-row copies, every click would use whichever row was bound last.
			final String rowAlbumName = albumname;

			//make item clickable
			v.setClickable(true);
			v.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {		
					Intent intent = new Intent(AlbumViewerActivity.this, AlbumViewActivity.class);
					intent.putExtra("albumId", rowAlbumId);
					// userId is the activity's field, read when the click happens.
					intent.putExtra("user_id", userId);
					intent.putExtra("albumName", rowAlbumName);			
					startActivity(intent);
				}
			});
			return v;
		}
	}
}
