/*
 * Shows a searchable, filterable grid of video thumbnails fetched with the "get_videos" request.
 * getVideos builds its parameters from the paging fields, the typed search text and three filter
 * lists, replaces jArray with the returned "videos" array, toggles between the grid and the
 * no-results text, and tells MyAdapter to redraw. MyAdapter reads jArray directly for its count
 * and cells. onCreate creates the filter lists before the first getVideos call, which reads them,
 * and onActivityResult swaps in the lists FiltersActivity returns before fetching again. Tapping a
 * cell sends that video's fields to VideoDetailActivity.
 */
package com.selteria.android_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Data;
import com.selteria.android_app.common.Util;
import com.selteria.android_app.elements.GenericItem;
import com.selteria.android_app.elements.LocationItem;
import com.selteria.android_app.elements.RoundedCornerImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VideosActivity extends BaseActivity {
	
	/**
	 * Nothing in this class changes start or count, so every fetch asks for the first 36 matches
	 * from offset 0.
	 */
	Integer start = 0;
	Integer count = 36;
	Integer userId;
	Integer picsNum;
	/**
	 * Stays null until the first search action and is sent as custom_search on every request.
	 */
	String custom;
	/**
	 * Starts empty, so getCount returns 0 until a fetch succeeds.
	 */
	JSONArray jArray = new JSONArray(); 
	GridView gridView;
	MyAdapter adapter;
	/**
	 * The click handler fills these from the tapped row, then copies them into the detail Intent.
	 */
	Integer clickVidId;
	String clickVidCaption;
	String clickVidLocation;
	String clickVidThumbUrl;
	String clickVidDate;
	String clickYoutubeId;
	ArrayList<GenericItem> filterSpecies;
	ArrayList<GenericItem> filterDate;
	ArrayList<LocationItem> filterLocation;
	/**
	 * Request code that onActivityResult matches to recognise the result from FiltersActivity.
	 */
	public static int REQUEST_FILTER = 1;
	
	/**
	 * Each call reads the current filters and search text, so callers update those fields first
	 * and then call this to refresh the grid.
	 */
	public void getVideos() { 
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("start", start.toString()));
	        nameValuePairs.add(new BasicNameValuePair("count", count.toString()));
	        nameValuePairs.add(new BasicNameValuePair("custom_search", custom));
	        // Species ids are joined into one comma-separated value: ids "4" and "9" are sent as
	        // species=4,9.
	        if (filterSpecies.size() > 0){
	        	String[] speciesIds = new String[filterSpecies.size()];
	        	for (int i = 0; i <= filterSpecies.size()-1; i++) {
	        		speciesIds[i] = filterSpecies.get(i).id;
	        	}
	        	nameValuePairs.add(new BasicNameValuePair("species", StringUtils.join(speciesIds, ",")));
	        }
	        // Only the first date filter is sent, even if the list holds more.
	        if (filterDate.size() > 0){
	        	nameValuePairs.add(new BasicNameValuePair("date", filterDate.get(0).id));
	        }
	        // Each location becomes three indexed parameters: two locations send country_0,
	        // state_0, city_0, country_1, state_1 and city_1.
	        if (filterLocation.size() > 0) {
	        	int counter=0;
	        	for(LocationItem location : filterLocation) {
	        		nameValuePairs.add(new BasicNameValuePair("country_"+String.valueOf(counter), location.country));
	        		nameValuePairs.add(new BasicNameValuePair("state_"+String.valueOf(counter), location.state));
	        		nameValuePairs.add(new BasicNameValuePair("city_"+String.valueOf(counter), location.city));
	        		counter++;
	        	}
	        }
			JSONTokener tokener = new JSONTokener(Util.makeRequest(this, "get_videos", nameValuePairs).toString());
			JSONObject root = new JSONObject(tokener);
			// On a JSONException jArray keeps its previous contents, empty on the first call.
			jArray = root.getJSONArray("videos");
			picsNum = jArray.length();
	        // On the first call from onCreate, gridView and adapter are still null because they
	        // are assigned after it. These checks let that fetch run before the views exist.
	        if (gridView != null) {
				TextView noResultsTextView = (TextView)findViewById(R.id.noResultsTextView);
				if(picsNum == 0) {
					gridView.setVisibility(View.GONE);
					noResultsTextView.setVisibility(View.VISIBLE);
				} else {
					gridView.setVisibility(View.VISIBLE);
					noResultsTextView.setVisibility(View.GONE);
				}
			}
	        if (adapter != null) {
	            adapter.notifyDataSetChanged();
	        }
		} catch (JSONException e) {
            e.printStackTrace();
		}
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.videos_layout);
		super.onCreate(savedInstanceState);
		// Network calls below run on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		userId = Data.userId;
		// The lists must exist before getVideos, which calls size() on each of them.
		filterSpecies = new ArrayList<GenericItem>();
		filterDate = new ArrayList<GenericItem>();
		filterLocation = new ArrayList<LocationItem>();
		// Fetching before the adapter is attached means the first getCount already sees the
		// results.
		getVideos();
		gridView = (GridView) findViewById(R.id.gridView1);
		adapter = new MyAdapter(this);
        gridView.setAdapter(adapter);
        final EditText text = (EditText) findViewById(R.id.editText1);
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
                boolean consumed = false;
                // Only the keyboard's search action triggers a fetch. Other actions return false
                // so that default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    custom = text.getText().toString();
                    getVideos();
                	consumed = true;
                }
                return consumed;
            }
        });
        Button filter = (Button) findViewById(R.id.button3);
        filter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The current selections go to FiltersActivity so it can show them. "date_type"
            	// tells it to label the date filter "Added".
            	Intent intent = new Intent(VideosActivity.this, FiltersActivity.class);
                intent.putParcelableArrayListExtra("species", filterSpecies);
                intent.putParcelableArrayListExtra("date", filterDate);
                intent.putParcelableArrayListExtra("location", filterLocation);
                intent.putExtra("date_type", "Added");
                startActivityForResult(intent, REQUEST_FILTER);
            }
        });
		Button back = (Button) findViewById(R.id.button1);
		back.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v) {
    		finish();
    		}
    	});      
        }
	
    public class MyAdapter extends BaseAdapter{
		
  		private LayoutInflater layoutInflater;
  		private Context context;

  		MyAdapter(Context c){
  			context = c;
  			layoutInflater = LayoutInflater.from(context);
  		}
  		
		/**
		 * jArray is read on every call, not copied, so after getVideos replaces it,
		 * notifyDataSetChanged makes the grid show the new array.
		 */
		public int getCount() {
			return jArray.length();
		}
		
		/**
		 * Returns null when the position is outside jArray, because the JSONException is
		 * swallowed.
		 */
		public Object getItem(int position) { 
  			Object vid = null;
			try{
				vid = jArray.get(position);
			} catch(JSONException e) {
				
			}
         return vid;
		}
		
		public long getItemId(int position) {
			return position;
		}	
		
		/**
		 * Reuses convertView when the grid supplies one and inflates a new cell only when it does
		 * not.
		 */
		public View getView(int position, View convertView, ViewGroup parent){
			View grid;
			if (convertView == null) {
				grid = layoutInflater.inflate(R.layout.videos_grid_layout, null);
			}else{
				grid = convertView;
			}
			try{
				JSONObject json_data = jArray.getJSONObject(position);
				RoundedCornerImageView imageView = (RoundedCornerImageView) grid.findViewById(R.id.image);
				imageView.setImageUrl(json_data.getString("thumb_url"));
			}catch(Exception e){}
			grid.setClickable(true);
			// A new listener is set every time the cell is bound, so a recycled cell opens the
			// video at its current position.
			grid.setOnClickListener(new View.OnClickListener() {
				public void onClick(View l) { 
					Intent intent = new Intent(VideosActivity.this, VideoDetailActivity.class);
					try{
						// The row is looked up in jArray when the cell is tapped, so a click uses
						// whatever array the last fetch stored.
						JSONObject json_data = jArray.getJSONObject(position);
						clickVidId = json_data.getInt("id");
						clickVidCaption = json_data.getString("caption");
						clickVidLocation = json_data.getString("location");
						clickVidThumbUrl = json_data.getString("thumb_url");
						clickVidDate = json_data.getString("date_taken");
						clickYoutubeId = json_data.getString("youtube_id");
					}catch(JSONException e){}
					intent.putExtra("vidCaption", clickVidCaption);
		            intent.putExtra("vidLocation", clickVidLocation);
		            intent.putExtra("vidThumbUrl", clickVidThumbUrl);
		            intent.putExtra("vidDate", clickVidDate);
	                intent.putExtra("vidId", clickVidId);
		            intent.putExtra("vidYoutubeId", clickYoutubeId);
		            // backto 1 goes to VideoDetailActivity, where it is read into its backto
		            // field.
		            intent.putExtra("backto", 1);
		            startActivity(intent);
				}
			});
			return grid;	
  		}
	}
    
    @Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		super.onActivityResult(requestCode, resultCode, data);
  		// A cancelled filter screen keeps the old filters and triggers no fetch.
  		if(requestCode == REQUEST_FILTER && resultCode == RESULT_OK) {
  			Bundle extras = data.getExtras();
            filterSpecies = extras.getParcelableArrayList("species");
            filterDate = extras.getParcelableArrayList("date");
            filterLocation = extras.getParcelableArrayList("location");
            getVideos();
  		}
  	}
	
}
