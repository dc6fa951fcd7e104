/*
 * Loads a user's videos with one blocking "get_videos" request and shows their thumbnails in a
 * grid. onCreate picks the user from the intent extras or falls back to the signed-in user.
 * getVideos then fills the shared jArray, userData and picsNum fields, which the empty-state check
 * and the inner MyAdapter both read. When no videos come back, the grid layout is replaced by an
 * empty-content layout with a message and header. Tapping a thumbnail copies that video's fields
 * into activity fields and passes them to VideoDetailActivity.
 */
package com.selteria.android_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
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

public class UserVideosActivity extends BaseActivity {

    /**
     * userId is the user whose videos are listed; backToProfile holds the "btp" extra.
     */
    Integer userId, backToProfile;
    GridView gridView;
    String clickVidLocation, clickVidDate, clickVidCaption, clickVidThumbUrl, clickYoutubeId;
    Integer clickVidId;
    /**
     * These fields start empty and at 0. If getVideos fails, they keep these values, the adapter
     * reports no items and the empty-state layout is shown.
     */
    JSONArray jArray = new JSONArray();
    JSONObject userData = new JSONObject();
    Integer picsNum = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
		setContentView(R.layout.user_videos_layout);
    	super.onCreate(savedInstanceState);
    	// allow network requests on the main thread
    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	StrictMode.setThreadPolicy(policy);
    	
		/*
    	 * get the user id and the 'btp' (back to profile) value from the bundle,
    	 * defaulting to the current user and 55
    	 */
		
		backToProfile = null;
		
		Bundle extras = getIntent().getExtras();
		if (extras !=null) {
			// With extras present but no "user_id", getInt yields 0, which later skips the header
			// text; a missing "btp" becomes 55.
			userId = extras.getInt("user_id");
			backToProfile = extras.getInt("btp",55);
		} else {
			userId = Data.userId;
			backToProfile = 55;
		}

		// Must run before the adapter is built and before the picsNum check, since both read the
		// fields it sets.
		getVideos(userId);
	
		gridView = (GridView) findViewById(R.id.gridView1);
        // The adapter reads jArray directly instead of a copy, so it sees whatever getVideos
        // stored.
        MyAdapter adapter = new MyAdapter(this); // Create gridView adapter
        gridView.setAdapter(adapter); // Set grid view to use the adapter
        
        Button back = (Button) findViewById(R.id.backToWelcome);
        
        back.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {


				finish();

			}
            	 
        });
        
        // If no returned videos, display text error message
        if (picsNum == 0) {
        	// Replacing the content view discards the grid and its back button, so the drawer
        	// set-up and the back listener are repeated against the new layout.
        	setContentView(R.layout.empty_content_layout);
        	super.initSlidingDrawer();
        	TextView header = (TextView) findViewById(R.id.header);

        	TextView messageTextView = (TextView) findViewById(R.id.messageTextView);
        	messageTextView.setText("This user has not yet added any videos");
			// The header is set only for positive ids; an id of 0 keeps the layout's header text.
			if (userId > 0) {
	        	// Data.userId is an int, so userId is unboxed and the ids compare by value.
	        	if (Data.userId == userId) {
	        		header.setText("My Videos");
	        	} else {
					try {
						// Reads "full_name" from the "user" object of the same reply; if the key
						// is absent, getString throws and the header keeps its layout text.
						header.setText("Videos for " + userData.getString("full_name"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
	        	}
			}
	                 
	         
	         Button backBtn = (Button) findViewById(R.id.backToWelcome);
	         backBtn.setOnClickListener(new OnClickListener()  {

	 			@Override
	 			public void onClick(View v) {
	 				finish();
	 			}
	             	 
	         });
			
        }
        
    }
	
    
	public void getVideos(Integer userid) {
		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("user_id", userid.toString()));
			String response = Util.makeRequest(this, "get_videos", nameValuePairs).toString();

			JSONObject responseObject;

			responseObject = new JSONObject(new JSONTokener(response));
			jArray = responseObject.getJSONArray("videos");
			userData = responseObject.getJSONObject("user");
			// Set only after both "videos" and "user" parse; any failure leaves it at 0.
			picsNum = jArray.length();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	

    public class MyAdapter extends BaseAdapter {
        private Context context; // store the context
        private LayoutInflater layoutInflater;
        
        MyAdapter(Context c) {
            context = c;
            layoutInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
        	// the number of videos
        	return jArray.length();    
        }
        
        /**
         * Returns null for an out-of-range position, because JSONArray.get throws there and the
         * exception is ignored.
         */
        @Override
        public Object getItem(int position) { // Get the item at the selected position
        	Object o = null;

	        try {
	                o = jArray.get(position);
	        } catch (JSONException e) {
	        }
	        
            return o;
        }

        @Override
        public long getItemId(int position) { // Get the id at the selected position
            // The list position doubles as the item id; the video's own "id" is read only on
            // click.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View grid; // Declare a view
            // Reuses a recycled cell when the grid supplies one; otherwise it inflates
            // videos_grid_layout.
            if (convertView == null) { // Check if the view was used before.
                grid = layoutInflater.inflate(R.layout.videos_grid_layout, null);
            } else { 
                grid = convertView;
            }            
	        
	    	 try {
	         	JSONObject json_data = jArray.getJSONObject(position);	
	         	RoundedCornerImageView imageView = (RoundedCornerImageView) grid.findViewById(R.id.image);
	         	imageView.setImageUrl((json_data.get("thumb_url").toString()));
	         	Log.d("thumb_url",(json_data.get("thumb_url").toString()));

	    	 } catch (JSONException e) {
				e.printStackTrace();
	    	 }
             

             grid.setClickable(true);
             // The listener is reattached on every bind, so a recycled cell opens the video at its
             // current position.
             grid.setOnClickListener(new OnClickListener() {
             
		            @Override
		            public void onClick(View v) {
            		 	Intent intent = new Intent(UserVideosActivity.this, VideoDetailActivity.class);
		       		 	JSONObject json_data;
		       		 	try {
		            		// Fields are reread from jArray at click time. A missing key throws
		            		// part-way and the exception is ignored. Fields read before that key
		            		// hold this video's values, and the rest keep an earlier click's
		            		// values or null.
		            		json_data = jArray.getJSONObject(position);
		            		clickVidId = json_data.getInt("id");
		            		clickVidCaption = json_data.getString("caption");
		            		clickVidLocation = json_data.getString("location");
		            		clickVidThumbUrl = json_data.getString("thumb_url");
		            		clickVidDate = json_data.getString("date_taken");
            				clickYoutubeId = json_data.getString("youtube_id");
            			} catch (JSONException e1) {
            			}
		       		    // Pass these parameters along to VideoDetailActivity
		       		    intent.putExtra("vidId", clickVidId);
		       		    intent.putExtra("vidCaption", clickVidCaption);
		       		    intent.putExtra("vidLocation", clickVidLocation);
		       		    intent.putExtra("vidThumbUrl", clickVidThumbUrl);
		       		    intent.putExtra("vidDate", clickVidDate);
            			intent.putExtra("vidYoutubeId", clickYoutubeId);

						startActivity(intent);
		                   
		            }
		        });
  
            return grid;
        }
    }
    
}
