/*
 * Shows a story's videos as a grid of thumbnails and opens a detail screen for the tapped one.
 * onCreate takes the story id from the intent. get_videos fetches the videos array into jArray and
 * its size into picsNum, and MyAdapter binds jArray to the grid. When picsNum is 0, the layout is
 * replaced with an empty-content message. A tap copies the video's fields into the clickVid fields
 * and passes them as extras to VideoDetailActivity.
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

public class StoryVideosActivity extends BaseActivity {
	JSONArray jArray = new JSONArray();
	/**
	 * picsNum holds the video count from the last successful fetch and decides whether the empty
	 * screen is shown.
	 */
	Integer picsNum = 0, userId, storyId;
	Integer clickVidId;
	/**
	 * Scratch fields written on each tap just before the intent extras are built.
	 */
	String clickVidCaption, clickVidLocation, clickVidThumbUrl, clickVidDate, clickYoutubeId;
	GridView gridView;
	
	/**
	 * The story id is sent as story_id. picsNum is the video count and
	 * stays 0 if the JSON fails.
	 */
	public void get_videos(Integer storyId) 
	{	
		 try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    nameValuePairs.add(new BasicNameValuePair("story_id", storyId.toString()));
		    
			JSONTokener responseTokenizer = new JSONTokener(Util.makeRequest(StoryVideosActivity.this, "get_videos", nameValuePairs).toString());
        	JSONObject responseObject = new JSONObject(responseTokenizer);
        	// If the videos key is missing, jArray and picsNum keep their earlier values.
        	jArray = responseObject.getJSONArray("videos");
        	picsNum = jArray.length();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.story_videos_layout);
	    super.onCreate(savedInstanceState);
	    
	  //Note: we need this election, otherwise, since we connect to internet during onCreate, we will get a networkOnMainThread exception.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        ///////get userId(storyId) from Intent
        this.userId = Data.userId;
	    Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
            // getInt gives 0 when the storyId key is missing.
            this.storyId = extras.getInt("storyId");
        }
        
        this.get_videos(this.storyId);
        gridView = (GridView) findViewById(R.id.gridView1);
        MyAdapter adapter = new MyAdapter(this);
        gridView.setAdapter(adapter);
        
        
        //////////////BACK button
        Button back = (Button) findViewById(R.id.backToWelcome);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					finish();
				}
			});
		
		////////No videos
		if(this.picsNum == 0){
			setContentView(R.layout.empty_content_layout);
			super.initSlidingDrawer();
			
			TextView header = (TextView) findViewById(R.id.header);
			TextView message = (TextView) findViewById(R.id.messageTextView);
			
			message.setText("This story does not have any videos");
			header.setText("Story Videos");
			
			Button backBtn = (Button) findViewById(R.id.backToWelcome);
			backBtn.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					finish();
				}
			});
			}
		}	
		
	
	public class MyAdapter extends BaseAdapter 
	{        
		  private Context context;
		  private LayoutInflater layoutInflater;
	        
		    
		  MyAdapter (Context c)
		  {
			  context = c;
			  layoutInflater = LayoutInflater.from(context);
		  }
		  /**
		   * Snapshot of picsNum taken when the adapter is built. getCount reads jArray directly,
		   * so the grid size follows jArray instead.
		   */
		  final int NumberOfItem = picsNum;
		
		  public int getCount() 
		  {
			  return jArray.length();
		  }
	
		  public Object getItem(int position) 
		  {
			  Object o = null;
			  try {
				  o = jArray.get(position);
			  } catch (JSONException e) {}
			  return o;
		  }
	
		  public long getItemId(int position) 
		  {
			  return position;
		  }
	
		  public View getView(int position, View convertView, ViewGroup parent) 
		   {
		    View grid;
			    
		    // Reuses a recycled cell when one is given. A failure while binding leaves that cell's
		    // old thumbnail in place.
		    if(convertView==null)
		    {
		     grid = layoutInflater.inflate(R.layout.videos_grid_layout, null);
		    }
		    else
		    {
		     grid = convertView;
		    }	    
		    try {
		   	 JSONObject json_data = jArray.getJSONObject(position);
		   	 RoundedCornerImageView imageView = (RoundedCornerImageView)grid.findViewById(R.id.image);
		   	 imageView.setImageUrl(json_data.getString("thumb_url"));
		    } catch (Exception e) {}   
		    
		    grid.setClickable(true);
		    // A new listener is attached on each bind and captures this position, so a recycled
		    // cell opens the video it now shows.
		    grid.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View l) 
				{
					Intent intent = new Intent(StoryVideosActivity.this, VideoDetailActivity.class);
					try 
					{
						// Re-reads the item at click time. If a key is missing, the fields read
						// after it keep their values from an earlier tap, or null.
						JSONObject json_data = jArray.getJSONObject(position);
						clickVidId = json_data.getInt("id"); //id of selected video.
						clickVidCaption = json_data.getString("caption");
						clickVidLocation = json_data.getString("location");
						clickVidThumbUrl = json_data.getString("thumb_url");
						clickVidDate = json_data.getString("date_taken");
						clickYoutubeId = json_data.getString("youtube_id");
						
					} catch (JSONException e) {}
				    intent.putExtra("vidId", clickVidId);
				    intent.putExtra("vidCaption", clickVidCaption);
				    intent.putExtra("vidLocation", clickVidLocation);
				    intent.putExtra("vidThumbUrl", clickVidThumbUrl);
				    intent.putExtra("vidDate", clickVidDate);
				    intent.putExtra("vidYoutubeId", clickYoutubeId);
				    // storyVid set to true and the story id go along with the video's own fields.
				    intent.putExtra("storyVid", true);
				    intent.putExtra("storyId", storyId);
				    startActivity(intent);
				}
			});
		    return grid;
		  
		   }
	}


}
