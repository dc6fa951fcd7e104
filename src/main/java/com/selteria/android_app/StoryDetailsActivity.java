/*
 * Shows one story's details: location, date, title, author, weapons, species, rating, caption and
 * author image, with buttons to its videos, photos and buddies. onCreate reads the story id from
 * the intent, and getStory fetches the story, its author and its counts in one request. These go
 * into fields that the UI code below then reads. The rating bar loads the current rating through
 * Util.getRating and posts the user's rating through Util.submitRating, then shows the server's
 * new average and count. The video, photo and buddy buttons are hidden when their counts are 0;
 * otherwise each opens its matching activity with the story id.
 */
package com.selteria.android_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class StoryDetailsActivity extends BaseActivity 
{
	JSONObject storyObject;
	JSONObject userObject;
	JSONArray weps = new JSONArray();
	JSONArray specs = new JSONArray();
	String author;
	String location;
	String date;
	String title;
	String caption;
	String thumburl;
	/**
	 * Counts start at 0, so if parsing stops before they are read, the related buttons stay
	 * hidden.
	 */
	Integer buds = 0, vids = 0, pics = 0, suserid;
	Integer userId;
	Integer storyId;

	public void getStory()
	{
		try 
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    nameValuePairs.add(new BasicNameValuePair("story_id", storyId.toString()));
	    
			JSONTokener responseTokenizer = new JSONTokener(Util.makeRequest(StoryDetailsActivity.this, "get_story", nameValuePairs).toString());
        	JSONObject responseObject = new JSONObject(responseTokenizer);
        	// Fields are filled in key order. A missing key stops parsing there, and every later
        	// field keeps its previous value: null for the strings, empty arrays for weps and
        	// specs, 0 for the counts.
        	storyObject = responseObject.getJSONObject("story");
        	userObject = responseObject.getJSONObject("user");
        	// suserid takes the story object's id field, not the author's.
        	suserid = storyObject.getInt("id");
        	location = storyObject.getString("location");
        	date = storyObject.getString("date_added");
        	title = storyObject.getString("title");
        	thumburl = userObject.getString("thumb_url");
        	author = userObject.getString("full_name");

			weps = responseObject.getJSONArray("weapons");
        	specs = responseObject.getJSONArray("species");

        	buds = responseObject.getInt("buddy_count");
        	vids = responseObject.getInt("video_count");
        	pics = responseObject.getInt("photo_count");
        
        	caption= storyObject.getString("content");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.story_details_layout);
	    super.onCreate(savedInstanceState);
	    
	    //Note: we need this election, otherwise, since we connect to internet during onCreate, we will get a networkOnMainThread exception.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

	    //////////////Get userId from intent: 
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			storyId = extras.getInt("storyId");
			// getInt yields 0 when user_id is absent, and the next check maps that to the
			// logged-in user.
			userId = extras.getInt("user_id");
			if(userId == 0)
				userId = Data.userId;
		}
		else //no extras, fall back to the logged-in user.
		{
			userId = Data.userId;
		}
		
        // Runs on the main thread, which the thread policy set above allows. It must finish before
        // the views below read the fields it fills.
        getStory();
        
        //set UI
    	TextView storyLocationTextView = (TextView) findViewById(R.id.locationTextView);
		storyLocationTextView.setText(location);
		
		TextView storyDateTextView = (TextView) findViewById(R.id.dateTextView);
		// date_added is parsed by Util.parseSystemDate and reformatted by Util.formatShortDate.
		storyDateTextView.setText(Util.formatShortDate(Util.parseSystemDate(date)));
		
		TextView storyTitleTextView = (TextView) findViewById(R.id.titleTextView);
		storyTitleTextView.setText(title);
		
		TextView authorTextView = (TextView) findViewById(R.id.authorTextView);
		authorTextView.setText(author);

		//Weapons
		TextView weaponsTextView = (TextView) findViewById(R.id.weaponsTextView);
		if(weps.length() == 0)
		{
			weaponsTextView.setVisibility(View.GONE);
		}
		else
		{
			try
			{
				// Joins the entries with commas, so ["Rifle", "Bow"] becomes "Weapon: Rifle, Bow".
				// A JSONException while reading hides the line instead of showing a partial list.
				StringBuilder str = new StringBuilder();
				for(int i = 0; i < weps.length(); i++)
				{
					if(i > 0)
						str.append(", ");
					str.append(weps.getString(i));
				}
				weaponsTextView.setText("Weapon: " + str.toString());
			}
			catch(JSONException e)
			{
				weaponsTextView.setVisibility(View.GONE);
				e.printStackTrace();
			}
		}
		
		//Species
		TextView speciesTextView = (TextView) findViewById(R.id.speciesTextView);
		if(specs.length() == 0)
		{
			speciesTextView.setVisibility(View.GONE);
		}
		else
		{
			try
			{
				// Same comma join as for weapons, under the Species Hunted label.
				StringBuilder str = new StringBuilder();
				for(int i = 0; i < specs.length(); i++)
				{
					if(i > 0)
						str.append(", ");
					str.append(specs.getString(i));
				}
				speciesTextView.setText("Species Hunted: " + str.toString());
			}
			catch(JSONException e)
			{
				speciesTextView.setVisibility(View.GONE);
				e.printStackTrace();
			}
		}
	    
		// set Rating bar, get rate, count
	    final TextView rtv = (TextView) findViewById(R.id.ratingCount);
	    final RatingBar rb = (RatingBar) findViewById(R.id.ratingBar);
	    // The response's success, rating and count values are read as strings. success "false"
	    // hides the bar; otherwise a count of 12 shows as "(12)".
	    JSONObject ratingData = Util.getRating(this, "story", storyId);
	    
	    try
		{
			if (ratingData.getString("success").equals("false"))
			{
				rb.setVisibility(View.GONE);
			}
			else
			{
			    rb.setRating(Float.parseFloat(ratingData.getString("rating")));
			    rtv.setText("("+ratingData.getString("count")+")");
			}
		}
		catch (Exception e)
		{
			// The broad catch also covers a NumberFormatException from Float.parseFloat.
			e.printStackTrace();
		}
		
		// If rating not submitted successfully
		final Toast errorToast = Toast.makeText(getApplicationContext(), "Error submitting rating", Toast.LENGTH_SHORT);
		final Toast successToast = Toast.makeText(getApplicationContext(), "Rating submitted", Toast.LENGTH_SHORT);
	    final Context activity = this;
		//If rating is successful, change the user's rating count
		rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() 
	    {
	    	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
	    	{
	    		// fromUser filters out setRating calls made in code, including the one in this
	    		// handler, so showing the server's average does not submit it again.
	    		if(fromUser)
	    		{
	    			// The star value passes through Float and Double strings and is truncated to
	    			// an int, so 3.5 stars is sent as 3.
	    			JSONObject ratingData = Util.submitRating(activity, "story", storyId, Data.userId, (int)Double.parseDouble(((Float)rating).toString()));
	    			
	    			try
	    			{
	    				if (ratingData.getString("success").equals("false"))
	    				{
	    					successToast.cancel();
	    					errorToast.show();
	    				}
	    				else
	    				{
	    					rb.setRating(Float.parseFloat(ratingData.getString("rating")));
	    					rtv.setText("("+ratingData.getString("count")+")");
	    					errorToast.cancel();
	    					successToast.show();
	    				}
	    			}
	    			catch (Exception e)
	    			{
	    				e.printStackTrace();
	    			}
	    		}
	    	}
	    });
		
		// Set story caption
		TextView storyContentTextView = (TextView) findViewById(R.id.storyContentTextView);
    	storyContentTextView.setText(caption);
		
		// Set user profile image
		final RoundedCornerImageView authorImageView = (RoundedCornerImageView) findViewById(R.id.authorImageView);
		authorImageView.setImageUrl(thumburl);
		
		LinearLayout guideContainer = (LinearLayout) findViewById(R.id.guideContainer);
		// The guide section is always hidden on this screen.
		guideContainer.setVisibility(View.GONE);
		
		// Back button
		Button back = (Button) findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() 
	    {
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		Button videos = (Button) findViewById(R.id.videosButton);

		// A hidden button keeps its listener, but a view set to GONE cannot be clicked.
		if(vids == 0)
		{
			videos.setVisibility(View.GONE);
		}
		videos.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(StoryDetailsActivity.this, StoryVideosActivity.class);
				intent.putExtra("storyId", storyId);
				startActivity(intent);  
			}
		});
		
		Button photos = (Button) findViewById(R.id.photosButton);
		if(pics == 0)
		{
			photos.setVisibility(View.GONE);
		}
		photos.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(StoryDetailsActivity.this, PhotoViewerActivity.class);
				intent.putExtra("storyId", storyId);
				startActivity(intent);  
		    }
	    });
		
		
		Button buddies = (Button) findViewById(R.id.buddiesButton);
		if(buds == 0)
		{
			buddies.setVisibility(View.GONE);
		}
		buddies.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
		    {
				Intent intent = new Intent(StoryDetailsActivity.this, MembersActivity.class);
				// MembersActivity gets the id under story_id, while the video and photo screens
				// get it under storyId.
				intent.putExtra("story_id", storyId);
				startActivity(intent);  
		    }
	    });
	}
}
