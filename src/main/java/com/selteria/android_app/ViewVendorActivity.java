/*
 * Shows one vendor's profile. onCreate takes the viewed user's id from the launching intent, and
 * get_profile loads that user's record into instance strings. The views are then filled from those
 * strings, so the fetch has to come first. The picture is downloaded in the same call through
 * getBitmapFromURL. Four buttons open other screens for the same user through the "user_id" extra,
 * and back closes this screen.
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

public class ViewVendorActivity extends BaseActivity {

	Button back, buddies, reviews, services, products;
	/**
	 * Filled by get_profile in the order it reads them; a value not reached before a JSONException
	 * stays null when its view is set.
	 */
	String fullname, location, gender, imageurl = "", caption, websiteurl, number;
	Integer userId, viewedUserId;
	JSONObject userObject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that BaseActivity's drawer setup can find its toolbar views
		// in this layout.
		setContentView(R.layout.vendor_profile_layout);
		super.onCreate(savedInstanceState);
		
		// Allows the HttpURLConnection opened by getBitmapFromURL, and any network work in
		// Util.makeRequest, to run on the UI thread during onCreate.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		viewedUserId = null;
		Bundle getvalues = getIntent().getExtras();
		if (getvalues != null) {
			// With extras present but no "user_id" key, getInt yields 0 and the profile for id 0
			// is requested.
			viewedUserId= getvalues.getInt("user_id");
		}
		
		userId = Data.userId;
		get_profile(viewedUserId);
		
		back = (Button)findViewById(R.id.backToWelcome);
		buddies = (Button)findViewById(R.id.button1);
		reviews = (Button)findViewById(R.id.button2);
		services = (Button)findViewById(R.id.button3);
		products = (Button)findViewById(R.id.button4);
		
		TextView userDescriptionTextView = (TextView)findViewById(R.id.textView4);
		userDescriptionTextView.setText(caption);
		
		ImageView userImageView = (ImageView)findViewById(R.id.imageView1);
		// If get_profile failed before reaching "image_url", imageurl is still "" and no image is
		// shown.
		userImageView.setImageBitmap(getBitmapFromURL(imageurl));
		
		TextView usernameTextView = (TextView)findViewById(R.id.textView1);
		usernameTextView.setText(fullname);
		
		TextView userLocationTextView = (TextView)findViewById(R.id.textView2);
		userLocationTextView.setText(location);
		
		TextView userWebsiteTextView = (TextView)findViewById(R.id.textView3);
		userWebsiteTextView.setText(websiteurl);
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		buddies.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent buddies_activity = new Intent(ViewVendorActivity.this, MembersActivity.class);
				buddies_activity.putExtra("user_id",viewedUserId);
				startActivity(buddies_activity);
			}
		});
		
		reviews.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent reviews_activity = new Intent(ViewVendorActivity.this, ReviewsActivity.class);
				// Reviews opened from this screen carry btp 2, where the outfitter screen sends
				// btp 1.
				reviews_activity.putExtra("btp", 2);
				reviews_activity.putExtra("user_id",viewedUserId);
				startActivity(reviews_activity);
			}
		});
		
		services.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent services_activity = new Intent(ViewVendorActivity.this, ServicesActivity.class);
				services_activity.putExtra("user_id",viewedUserId);
				startActivity(services_activity);
			}
		});
		
		products.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent products_activity = new Intent(ViewVendorActivity.this, ProductsActivity.class);
				products_activity.putExtra("user_id",viewedUserId);
				startActivity(products_activity);
			}
		});
	}
	
	/**
	 * Posts the id as "user_id" in the "get_profile" request and copies six strings from the
	 * reply's "user" object; phone is not among them. A JSONException is printed and swallowed.
	 * Fields read before the failing key are set, and later ones keep their prior values. If
	 * "website_url" were missing, only name, location and gender would change.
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
			imageurl = userObject.getString("image_url");

		} catch (JSONException e) {
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Downloads src and decodes it with BitmapFactory. It returns null when the URL is empty or
	 * malformed (MalformedURLException is an IOException and is caught), when the connection
	 * fails, or when the body is not a decodable image.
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
