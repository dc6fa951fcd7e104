/*
 * Shows a grid of photo thumbnails from the "get_photos" request, narrowed by the search box and
 * by the species, date and location filters returned from FiltersActivity. getPhotos builds its
 * request parameters from the shared fields custom, startCt, count and the three filter lists,
 * then replaces jArray and refreshes the grid. onCreate must create the filter lists before its
 * first getPhotos call, since getPhotos reads their sizes. A search key press in the text box and
 * an OK result from FiltersActivity both update that shared state and call getPhotos again.
 * Tapping a cell reads that photo's JSON at tap time and opens PhotoDetailActivity with its
 * fields.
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

public class PhotosActivity extends BaseActivity {
	
	/**
	 * Request code sent with the FiltersActivity intent and checked in onActivityResult to
	 * recognise its reply.
	 */
	public static int REQUEST_FILTER = 1;
	
	MyAdapter adapter;
	GridView gridView;
	/**
	 * Starts empty so getCount returns 0 until a load succeeds; getPhotos replaces the whole array
	 * rather than appending to it.
	 */
	JSONArray jArray = new JSONArray();
	
	Integer thisAlbumId;
	String thisAlbumName;
	
	Integer picsNum;
	/**
	 * Written by the grid click listener just before it builds the detail intent; if a JSON lookup
	 * throws partway, the later fields keep the previous tap's values, or null on the first tap.
	 */
	Integer clickPicId;
	String clickDateTaken;
	String clickLocation;
	String clickCaption;
	String clickUrl;
	
	EditText text;
	String custom;
	
	/**
	 * Neither value is changed in the shown code, so every load requests start=0 and count=30.
	 */
	Integer startCt = 0;
	Integer count = 30;
	
	Integer userId;
	String userType;
	
	ArrayList<GenericItem> filterSpecies;
	ArrayList<GenericItem> filterDate;
	ArrayList<LocationItem> filterLocation;
	
	/**
	 * Runs the request on the calling thread and blocks until it returns; a JSONException is only
	 * logged and leaves jArray, picsNum and the views unchanged.
	 */
	public void getPhotos() {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("start",startCt.toString()));
			nameValuePairs.add(new BasicNameValuePair("count",count.toString()));
			nameValuePairs.add(new BasicNameValuePair("custom_search",custom));
			// Species ids are joined with commas, so two filters with ids "3" and "7" send
			// species=3,7.
			if (filterSpecies.size()>0) {
				String[] speciesIds = new String[filterSpecies.size()];
				for (int i=0; i<=filterSpecies.size()-1; i++) {
					speciesIds[i] = filterSpecies.get(i).id;
				}
				nameValuePairs.add(new BasicNameValuePair("species",StringUtils.join(speciesIds, ",")));
			}
			if (filterDate.size()>0) {
				// Only the first date item is sent, even if the list holds more.
				nameValuePairs.add(new BasicNameValuePair("date",filterDate.get(0).id));
			}
			if (filterLocation.size()>0) {
				// Each location adds its own numbered keys: two locations send country_0, state_0,
				// city_0, then country_1, state_1, city_1.
				int counter = 0;
				for (LocationItem location : filterLocation) {
					nameValuePairs.add(new BasicNameValuePair("country_"+String.valueOf(counter),location.country));
					nameValuePairs.add(new BasicNameValuePair("state_"+String.valueOf(counter),location.state));
					nameValuePairs.add(new BasicNameValuePair("city_"+String.valueOf(counter),location.city));
					counter = counter + 1;
				}
			}
			JSONObject json = Util.makeRequest(PhotosActivity.this, "get_photos", nameValuePairs);		
			JSONTokener tokener = new JSONTokener(json.toString());
			// A response without a "photos" array throws here, before picsNum and the views
			// change.
			jArray = new JSONObject(tokener).getJSONArray("photos");
			picsNum = jArray.length();	
			// On the first call from onCreate, gridView and adapter are both still null, so the
			// grid and no-results views keep their layout state; only later loads switch between
			// them.
			if (gridView != null) {
				TextView noResultsTextView = (TextView) findViewById(R.id.noResultsTextView);
				if (picsNum==0) {
					gridView.setVisibility(View.GONE);
					noResultsTextView.setVisibility(View.VISIBLE);
				} else {
					gridView.setVisibility(View.VISIBLE);
					noResultsTextView.setVisibility(View.GONE);
				}
			}
			if (adapter != null) adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.photos_layout);
		super.onCreate(savedInstanceState);
		
		// Lifts every StrictMode thread check for the UI thread, on which getPhotos and its
		// request run.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		userId = Data.userId;
				
		text = (EditText) findViewById(R.id.editText1);
		custom = text.getText().toString();
			
		// These lists have to exist before the getPhotos call below, which reads their sizes.
		filterSpecies = new ArrayList<GenericItem>();
		filterDate = new ArrayList<GenericItem>();
		filterLocation = new ArrayList<LocationItem>();
			
		// Must run before the adapter is set, because MyAdapter.getCount reads jArray.
		getPhotos();			
		gridView = (GridView) findViewById(R.id.gridView1);		
		adapter = new MyAdapter(this);
		gridView.setAdapter(adapter);
		
		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            boolean handled = false;
		            // Only the search action reloads; any other action returns false and keeps the
		            // default handling.
		            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            	custom = text.getText().toString();
						getPhotos();
		                handled = true;
		            }
		            return handled;
		        }
		    });

		Button back = (Button) findViewById(R.id.button1);
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();						
			}			
		});
		
		Button filter = (Button) findViewById(R.id.button3);
		filter.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// The current filters go to FiltersActivity so it opens with them, and "date_type"
				// is sent as "Taken".
				Intent filter = new Intent(PhotosActivity.this, FiltersActivity.class);
				filter.putParcelableArrayListExtra("species", filterSpecies);
				filter.putParcelableArrayListExtra("date", filterDate);
				filter.putParcelableArrayListExtra("location", filterLocation);
				filter.putExtra("date_type", "Taken");
				startActivityForResult(filter, REQUEST_FILTER);				
			}			
		});
		
		}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);  

		// A cancelled or different result leaves the filter lists and the grid unchanged.
		if (requestCode==REQUEST_FILTER) {
			if (resultCode==RESULT_OK ) {
				Bundle extras = returnedIntent.getExtras();
				
				// The returned lists replace the current ones outright, so the next getPhotos
				// sends only what FiltersActivity returned.
				filterSpecies = extras.getParcelableArrayList("species");
				filterDate = extras.getParcelableArrayList("date");
				filterLocation = extras.getParcelableArrayList("location");
				
				getPhotos();
			}
		}
	}
	
	/**
	 * Reads the activity's jArray directly, so getPhotos only has to replace that field and call
	 * notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {
	    private Context context;
	    private LayoutInflater layoutInflater;
	    
	    MyAdapter(Context c) {
	        context = c;
	        layoutInflater = LayoutInflater.from(context);
	    }
	    public int getCount() {
	        return jArray.length();
	    }
	    public Object getItem(int position) {
	    	Object o = null;
	    	try {
	    		// An out-of-range position gives null because the JSONException is swallowed.
	    		o = jArray.get(position);
	    	} catch (JSONException e) { }
	    	return o;
	    }
	    public long getItemId(int position) {
	        return position;
	    }
	    /**
	     * Recycled cells get a new click listener on each bind, so a tap always uses the position
	     * last bound to that view.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	View grid;
	        if (convertView == null) {
	            grid = layoutInflater.inflate(R.layout.photo_grid_layout, null);
	        } else {
	            grid = convertView;
	        }
			// A photo without a "thumb_url" leaves the cell without an image.
			try {	
				JSONObject json_data = jArray.getJSONObject(position);
				RoundedCornerImageView imageView = (RoundedCornerImageView) grid.findViewById(R.id.image);
				imageView.setImageUrl(json_data.getString("thumb_url"));
			} catch (Exception e) {
			}
	        grid.setClickable(true);
			grid.setOnClickListener(new View.OnClickListener() {
				@Override
		    	public void onClick(View v) {
		    		Intent intent = new Intent(PhotosActivity.this, PhotoDetailActivity.class);
		    		try {
						// The photo is looked up when the cell is tapped, so after a reload the
						// position refers to the new array.
						JSONObject json_data = jArray.getJSONObject(position);
						clickPicId = json_data.getInt("id");
						clickDateTaken = json_data.getString("date_taken");
						// JSON null values become the string "null" through toString.
						clickCaption = json_data.get("caption").toString();
						clickLocation = json_data.get("location").toString();
						clickUrl = json_data.get("image_url").toString();
					} catch (JSONException e) { }	                        
	                intent.putExtra("picId", clickPicId);
	                intent.putExtra("date_taken", clickDateTaken);
	                intent.putExtra("location", clickLocation);
	                intent.putExtra("caption", clickCaption);
	                intent.putExtra("url", clickUrl);
	                startActivity(intent);				
		    	}
			});	    	
	        return grid;
	    }
	}	    
}
