/*
 * Lists stories either for one user or from a paged free-text search, and opens a story's details
 * when a row is tapped. onCreate picks the mode from a user_id extra, fetches the first result set
 * with getStories on the main thread, and binds StoriesAdapter, which reads the shared stories
 * array on every call. In search mode the filter button stores the typed text in custom and
 * fetches again, and getStories notifies the adapter so the list redraws. If the first fetch
 * returns no stories, the screen is replaced by an empty-content message.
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
import android.widget.EditText;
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

public class StoriesActivity extends BaseActivity 
{
	ListView listView;
	/**
	 * 0 means search mode; any positive id switches to that user's stories.
	 */
	Integer userId = 0;
	JSONObject userData = new JSONObject();
	JSONArray stories = new JSONArray();
	/**
	 * Paging window sent only in search mode. Neither value changes anywhere, so each search asks
	 * for results 0 to 29.
	 */
	Integer start = 0, count = 30;
	String custom;
	StoriesAdapter adapter;

	public void getStories()
	{
		try 
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// A positive userId sends only user_id. Otherwise the search text and paging window
			// are sent, and custom is still null before the first filter click.
			if(userId > 0)
			{
				nameValuePairs.add(new BasicNameValuePair("user_id", userId.toString()));
			}
			else
			{
				nameValuePairs.add(new BasicNameValuePair("custom_search", custom));
				nameValuePairs.add(new BasicNameValuePair("start", start.toString()));
				nameValuePairs.add(new BasicNameValuePair("count", count.toString()));
			}

			JSONTokener responseTokenizer = new JSONTokener(Util.makeRequest(StoriesActivity.this, "get_stories", nameValuePairs).toString());
			JSONObject responseObject = new JSONObject(responseTokenizer);
			// stories is assigned before user is read, so a response lacking user still updates
			// the list but leaves userData as it was.
			stories = responseObject.getJSONArray("stories");
			userData = responseObject.getJSONObject("user");
			
			//Refresh view to pick up new data
			if(adapter != null)
				adapter.notifyDataSetChanged();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	//User_id allows this to be used by user profile and other atctivity. 
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey("user_id"))
		{
			userId = extras.getInt("user_id");
		}
		
		// Layout chosen by mode. The search views editText1 and button3 are looked up only when
		// userId is 0, so only the searchable layout needs them.
		if(userId > 0)
			setContentView(R.layout.stories_layout);
		else
			setContentView(R.layout.searchable_stories_layout);
		
	    super.onCreate(savedInstanceState);
	    
	    //Note: we need this election, otherwise, since we connect to internet during onCreate, we will get a networkOnMainThread exception.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        // Runs before the adapter exists, so the null check in getStories skips the notify on this
        // first call.
        getStories();

        listView = (ListView) findViewById(R.id.listView);
        adapter = new StoriesAdapter(this);
        listView.setAdapter(adapter);	
        
        if(userId > 0)
	    {
	    	TextView screenTitleTextView = (TextView) findViewById(R.id.screenTitleTextView);
	    	// Comparing with the logged-in Data.userId chooses between the own-stories title and
	    	// one built from the response's full_name.
	    	if(Data.userId == userId)
				screenTitleTextView.setText("My Stories");
	    	else
	    	{
	    		try 
	    		{
	    			screenTitleTextView.setText("Stories for " + userData.getString("full_name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}
	    		
	    }
	    else
	    {
	    	final EditText text = (EditText) findViewById(R.id.editText1);
	    	Button filter = (Button) findViewById(R.id.button3);
	    	filter.setOnClickListener(new View.OnClickListener() 
	    	{
				public void onClick(View v) 
				{
					// The typed text becomes the custom_search value for the next getStories call;
					// start and count are not changed.
					custom = text.getText().toString();
					getStories();
				}
	    	});
	    }
	    
		Button back = (Button) findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() 
	    {
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		// Checked only once, against the first fetch; later filter searches that return nothing
		// just show an empty list. The replacement layout drops the list, so its header, message
		// and back button are bound again.
		if (stories.length() == 0)
		{	//No stories show message to user.
			setContentView(R.layout.empty_content_layout);
			super.initSlidingDrawer();
			
			TextView header = (TextView) findViewById(R.id.header);
			TextView message = (TextView) findViewById(R.id.messageTextView);
			message.setText("There are no stories to view");
			
			if(userId > 0)
			{
				if(Data.userId == userId)
					header.setText("My Stories");
				else
				{
					try 
		    		{
						header.setText("Stories for " + userData.getString("full_name"));
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
		    	}
				// Replaces the generic message set above whenever a specific user was requested.
				message.setText("This user has not yet added any stories");
			}
			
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
	
	// go to StoryDetails Activity 
	protected class StoryOnClickListener implements View.OnClickListener
	{

		int storyId;
		public StoryOnClickListener(int storyId)
		{
			this.storyId = storyId;
		}
		
		@Override
		public void onClick(View view) 
		{
			Intent intent = new Intent(StoriesActivity.this, StoryDetailsActivity.class);
			intent.putExtra("storyId", storyId);
			startActivity(intent);

		}
		
	}

	
	/**
	 * Reads the outer stories field rather than a copy, so reassigning it in getStories and
	 * notifying is enough to refresh the rows.
	 */
	public class StoriesAdapter extends BaseAdapter 
	{        
		private Context context;
		private LayoutInflater layoutInflater;

		StoriesAdapter (Context c) {
			context = c;
			layoutInflater = LayoutInflater.from(context);
		}
		
		public int getCount() 
		{	
			return stories.length();	
		}

		public Object getItem(int position) 
		{
		    Object o = null;
			try 
			{
				// Returns null when position is out of range, because the JSONException is
				// swallowed.
				o = stories.get(position);
			} catch (JSONException e) {}
			return o;
		}

		public long getItemId(int position) 
		{	
			return position;	
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View list;

			// Reuses a recycled row when one is given. If parsing a story fails below, that row
			// keeps the previous story's texts, image and click target.
			if (convertView == null)
				list = layoutInflater.inflate(R.layout.thumb_list_item_layout, null);
			else
				list = convertView;

			try 
			{
				JSONObject story = stories.getJSONObject(position);
				
				RoundedCornerImageView imageView = (RoundedCornerImageView) list.findViewById(R.id.thumbImageView);
				imageView.setImageUrl(story.getString("image_url"));
				
				TextView titleTextView = (TextView) list.findViewById(R.id.titleTextView);
				TextView subtitleTextView = (TextView) list.findViewById(R.id.subtitleTextView);
				String storyTitle = story.getString("title");
				String storyLocation = story.getString("location");
				int storyId = story.getInt("id");
				titleTextView.setText(storyTitle);
				subtitleTextView.setText(storyLocation);
				// Each bind attaches a fresh listener carrying this story's id, so a recycled row
				// opens the story it now shows.
				list.setOnClickListener(new StoryOnClickListener(storyId));
			} 
			catch (JSONException e) {}
			
			return list;	
		}
	}

	@Override
	public void onBackPressed() 
	{
		// Only delegates to the superclass.
		super.onBackPressed();
	}
}
