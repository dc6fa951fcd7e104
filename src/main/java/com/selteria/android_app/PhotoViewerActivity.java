/*
 * Fetches the photos of one story from the server and shows their thumbnails in a grid, and
 * tapping a thumbnail opens PhotoDetailActivity for that photo. onCreate reads the story id, and
 * get_photos replaces the shared jArray with the server's photos array. MyAdapter reads jArray on
 * every call, so its count and rows follow the field's current value. On a tap, the chosen photo's
 * fields are copied into activity fields before the intent is built.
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
import android.widget.GridView;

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

public class PhotoViewerActivity extends BaseActivity {
	/**
	 * This stays 0 when no extras arrive, and getInt also gives 0 when the key is missing, so the
	 * request then asks for story_id 0.
	 */
	Integer storyid = 0;
	Integer picsNum;
	/**
	 * It starts as an empty array so that getCount can call length() even if get_photos never
	 * replaces it.
	 */
	JSONArray jArray = new JSONArray();
	GridView gridView;
	Integer userId;
	Integer clickPicId;
	String clickCaption;
	String clickDateTaken;
	String clickLocation;
	String clickUrl;

	/**
	 * Get photos
	 */
	public void get_photos()
	{
		try {
				List<NameValuePair> postData = new ArrayList<NameValuePair>(); 
				postData.add(new BasicNameValuePair("story_id", storyid .toString())); 
				
				// The request sends one form pair, story_id, and the reply must be a JSON object
				// holding a photos array.
				JSONTokener tokener = new JSONTokener(Util.makeRequest(this, "get_photos", postData).toString());
				jArray = new JSONObject(tokener).getJSONArray("photos");
				
				// If the request or parse fails, jArray keeps its value, empty on the first load.
				picsNum = jArray.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.photo_viewer_layout);
        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
          storyid = extras.getInt("storyId");
        }
        
        get_photos();
        
		gridView = (GridView)findViewById(R.id.gridView1);
		MyAdapter adapter = new MyAdapter(this);
		gridView.setAdapter(adapter); 
		
		userId = Data.userId;
        
		Button back = (Button)findViewById(R.id.button1);
	    back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
	    });   
    }
    
	public class MyAdapter extends BaseAdapter 
	{

		private LayoutInflater layoutInflater;
		private Context context;

		MyAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// The field is read on each call rather than captured, so the grid reflects whatever
			// array get_photos last stored.
			return jArray.length();
		}

		@Override
		public Object getItem(int position) {
			Object ob = null;
			try {
				// JSONArray.get throws for an index outside 0 to length minus 1, so such a
				// position yields null.
				ob = jArray.get(position);
			} catch (JSONException e) {
				
			}
			return ob;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			
			View grid;
			if(convertView==null) 
			{
				grid = layoutInflater.inflate(R.layout.photo_grid_layout, null);
			}
			else grid = convertView;
			
			try {
			    JSONObject json_data = jArray.getJSONObject(position);
			    RoundedCornerImageView imageView = (RoundedCornerImageView) grid.findViewById(R.id.image);
			    // Any failure here, such as a missing thumb_url, is swallowed and no image URL is
			    // set for this bind.
			    imageView.setImageUrl(json_data.getString("thumb_url"));
			} catch (Exception e) {
				
			}
			
			grid.setClickable(true);
	        // A new listener is attached on each bind, replacing the old one on a recycled cell,
	        // so a click always uses this call's position.
	        grid.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View view) {
	    		    Intent intent = new Intent(PhotoViewerActivity.this, PhotoDetailActivity.class);
	    			try {
		    		    JSONObject json_data = jArray.getJSONObject(position);
						
						clickPicId = json_data.getInt("id");
						// get(...).toString() turns a JSON null into the text null. A missing key
						// throws and skips the fields that follow.
						clickCaption = json_data.get("caption").toString();
						clickDateTaken = json_data.get("date_taken").toString();
						clickLocation = json_data.get("location").toString();
						clickUrl = json_data.get("image_url").toString();
					} catch (JSONException e) {
						
					}
						
	        		// Only these five extras are sent, so PhotoDetailActivity reads bAlbumId as 0
	        		// and bAlbumName as null and passes those on to the popup.
	        		intent.putExtra("picId",clickPicId);
	        		intent.putExtra("location", clickLocation);
	        		intent.putExtra("caption", clickCaption);
	        		intent.putExtra("date_taken", clickDateTaken);
	        		intent.putExtra("url", clickUrl);
	        		
	                startActivity(intent);
	            }
	        });
			
			return grid;
		}
	}
}
