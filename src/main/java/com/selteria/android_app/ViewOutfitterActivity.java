/*
 * Shows one outfitter's profile. onCreate reads the viewed user's id from the launching intent.
 * get_profile fetches that user's record and copies its fields into instance strings, and only
 * after that are the views looked up and filled from those strings, so the fetch has to come
 * first. The picture is downloaded by getBitmapFromURL inside the same onCreate. Seven buttons
 * each open another screen for the same viewed user by passing its id as the "user_id" extra, and
 * the back button closes this screen.
 */
package com.selteria.android_app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Data;
import com.selteria.android_app.common.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ViewOutfitterActivity extends BaseActivity {

	Button back, stories, photos, videos, buddies, species, reviews, accommodations;
	/**
	 * Filled by get_profile in the order it reads them; any field not reached before a
	 * JSONException stays null when the views are set from it.
	 */
	String fullname, location, number, gender, imageurl = "", caption, websiteurl;
	/**
	 * userId is the signed-in user's id taken from Data; viewedUserId is the profile being shown,
	 * and only it is sent to the server and to the linked screens.
	 */
	Integer userId, viewedUserId;
	JSONObject userObject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because BaseActivity.onCreate builds the toolbar
		// drawer with findViewById, which finds nothing until a content view exists.
		setContentView(R.layout.view_outfitter_layout);
		super.onCreate(savedInstanceState);
		
		// Lifting every thread-policy check lets getBitmapFromURL open its HttpURLConnection on
		// the UI thread during onCreate, and likewise any network work inside Util.makeRequest.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		viewedUserId = null;
		Bundle getvalues = getIntent().getExtras();
		if (getvalues != null) {
			// When extras exist but hold no "user_id" key, getInt returns 0, so the profile for id
			// 0 is requested.
			viewedUserId= getvalues.getInt("user_id");
		}
		
		userId = Data.userId;
		get_profile(viewedUserId);
		
		back = (Button)findViewById(R.id.backToWelcome);
		stories = (Button)findViewById(R.id.button1);
		photos = (Button)findViewById(R.id.button2);
		videos = (Button)findViewById(R.id.button3);
		species = (Button)findViewById(R.id.button4);
		buddies = (Button)findViewById(R.id.button5);
		reviews = (Button)findViewById(R.id.button6);
		accommodations = (Button)findViewById(R.id.button7);
		
		TextView userDescriptionTextView = (TextView)findViewById(R.id.textView5);
		userDescriptionTextView.setText(caption);
		
		ImageView userImageView = (ImageView)findViewById(R.id.imageView1);
		// imageurl is only set if get_profile parsed the whole response; if a JSONException
		// stopped it first, it is still "" and no image is shown.
		userImageView.setImageBitmap(getBitmapFromURL(imageurl));
		
		TextView usernameTextView = (TextView)findViewById(R.id.textView1);
		usernameTextView.setText(fullname);
		
		TextView userLocationTextView = (TextView)findViewById(R.id.textView2);
		userLocationTextView.setText(location);
		
		TextView userPhoneTextView = (TextView)findViewById(R.id.textView3);
		userPhoneTextView.setText(number);
		
		TextView userWebsiteTextView = (TextView)findViewById(R.id.textView4);
		userWebsiteTextView.setText(websiteurl);
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Every link button forwards the same viewedUserId under "user_id"; photos, videos,
		// species and reviews also pass btp 1, and photos adds the fetched full name.
		stories.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent stories_activity = new Intent(ViewOutfitterActivity.this, StoriesActivity.class);
				stories_activity.putExtra("user_id",viewedUserId);
				startActivity(stories_activity);
			}
		});
		
		photos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent photos_activity = new Intent(ViewOutfitterActivity.this, AlbumViewerActivity.class);
				photos_activity.putExtra("user_id",viewedUserId);
				photos_activity.putExtra("btp", 1);
				photos_activity.putExtra("name", fullname);
				startActivity(photos_activity);
			}
		});
		
		videos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent videos_activity = new Intent(ViewOutfitterActivity.this, UserVideosActivity.class);
				videos_activity.putExtra("btp", 1);
				videos_activity.putExtra("user_id",viewedUserId);
				startActivity(videos_activity);
			}
		});
		
		species.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent species_activity = new Intent(ViewOutfitterActivity.this, SpeciesHuntedActivity.class);
				species_activity.putExtra("btp", 1);
				species_activity.putExtra("user_id",viewedUserId);
				startActivity(species_activity);
			}
		});
		
		buddies.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent buddies_activity = new Intent(ViewOutfitterActivity.this, MembersActivity.class);
				buddies_activity.putExtra("user_id",viewedUserId);
				startActivity(buddies_activity);
			}
		});
		
		reviews.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent reviews_activity = new Intent(ViewOutfitterActivity.this, ReviewsActivity.class);
				reviews_activity.putExtra("btp", 1);
				reviews_activity.putExtra("user_id",viewedUserId);
				startActivity(reviews_activity);
			}
		});
		
		accommodations.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent accom_activity = new Intent(ViewOutfitterActivity.this, AccommodationsActivity.class);
				accom_activity.putExtra("user_id",viewedUserId);
				startActivity(accom_activity);
			}
		});
	}
	
	/**
	 * Sends the id as the single "user_id" parameter of the "get_profile" request, parses the
	 * reply's "user" object and copies seven string fields into the instance in a fixed order. A
	 * JSONException, from a missing key or a reply that is not the expected JSON, is only printed.
	 * Fields read before the failing key keep their new values and the rest keep their previous
	 * ones. For example, if "caption" is absent, name, location, gender and website are set, while
	 * caption, phone and image URL are not.
	 */
	public void get_profile(Integer userid) {

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userid.toString()));
			JSONTokener responseTokener = new JSONTokener(Util.makeRequest(this,
					"get_profile", nameValuePairs).toString());
			userObject = new JSONObject(responseTokener)
					.getJSONObject("user");
			fullname = userObject.getString("full_name");
			location = userObject.getString("location");
			gender = userObject.getString("gender");
			websiteurl = userObject.getString("website_url");
			caption = userObject.getString("caption");
			number = userObject.getString("phone");
			imageurl = userObject.getString("image_url");

		} catch (JSONException e) {
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Opens a connection to src and decodes the response body with BitmapFactory, returning null
	 * on failure. An empty or malformed src makes new URL throw MalformedURLException, which is an
	 * IOException and is caught here. decodeStream also yields null when the body is not a
	 * decodable image.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		
          Bitmap bitmap=null;    
          
          try {     
                     URL url = new URL(src);    
                     HttpURLConnection connection = (HttpURLConnection) url.openConnection();  
                   
                     connection.setDoInput(true);    
                     connection.connect();    
                     InputStream input = connection.getInputStream();    
                     bitmap = BitmapFactory.decodeStream(input);    
                     return bitmap;   
                  
           } catch (IOException e) { 
        	   e.printStackTrace();
           }
        return bitmap;    
	}

}
