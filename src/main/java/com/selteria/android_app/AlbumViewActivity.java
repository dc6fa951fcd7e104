/*
 * Shows one album's photos as a thumbnail grid and opens a photo's detail page on tap. onCreate
 * reads the album id and name from the extras, lifts the StrictMode thread policy, and calls
 * get_photos, which fetches the album's JSON "photos" array into jArray before the adapter is
 * built. The inner adapter serves every cell from that shared array. Each cell's click handler
 * reads its entry again to fill the extras for PhotoDetailActivity.
 */
package com.selteria.android_app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class AlbumViewActivity extends BaseActivity {
	
	Integer thisuserId;
	Integer thisAlbumId;
	String thisAlbumName;
	Integer userId;
	String userType;
	
	/**
	 * Starts empty, so a failed fetch leaves a grid with no cells rather than a null array.
	 */
	JSONArray jArray = new JSONArray();
	
	Integer clickPicId;
	String clickCaption; 
	String clickUrl;
	String clickDateTaken;
	String clickLocation;
	
	Integer picsNum = 0;
	
	GridView gridView;
	
	public void get_photos(String albumid)
	{
		try 
	    {	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("album_id", albumid));
			
			JSONTokener tokener = new JSONTokener (Util.makeRequest(this, "get_photos", nameValuePairs).toString());

			JSONObject get_photos_query = new JSONObject(tokener);
	     	// A reply without a "photos" array throws here, before picsNum is updated, so both
	     	// keep their previous values.
	     	jArray = get_photos_query.getJSONArray("photos"); 
	     	
	     	picsNum = jArray.length();
	    } 
		catch (JSONException e) 
		{
			e.printStackTrace();	
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        setContentView(R.layout.photo_viewer_layout);
        
        super.onCreate(savedInstanceState);
        
        // permitAll turns off every thread-policy check on this thread; it is set before
        // get_photos so that its synchronous request runs on the main thread without a policy
        // violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy); 
        
        Bundle extras = getIntent().getExtras();
		
		if (extras != null)
		{
			thisAlbumId = extras.getInt("albumId");
			thisAlbumName = extras.getString("albumName");
			userId = extras.getInt("user_id");
		}

		TextView albumView = (TextView) findViewById(R.id.textView1);
		albumView.setText(thisAlbumName); 
		
		// Must come before MyAdapter is created, because the adapter copies picsNum when it is
		// constructed.
		get_photos(thisAlbumId.toString());
		
		thisuserId = Data.userId;
		
		gridView = (GridView)findViewById(R.id.gridView1);
		MyAdapter adapter = new MyAdapter(this);
		gridView.setAdapter(adapter);
		
		Button back = (Button) findViewById( R.id.button1 );
		back.setOnClickListener( new View.OnClickListener() 
		{
	        public void onClick( View v ) 
	        {
	        	finish();
	        }
	     });
    }

    public class MyAdapter extends BaseAdapter
    {
    	private Context context;  
    	/**
    	 * Fixed at construction from picsNum; getCount reads jArray directly instead.
    	 */
    	final int NumberOfItem = picsNum;
    	private LayoutInflater layoutInflater;
    	private Bitmap bitmap[] = new Bitmap[NumberOfItem];

    	MyAdapter(Context ctx)
    	{
    		context = ctx;
    		layoutInflater = LayoutInflater.from(context);
    	}
    	@Override
    	public int getCount(){
    		return jArray.length(); }
    	@Override
    	public Object getItem(int position) {
    		Object item = null;
    		// An out-of-range position makes get throw, and null is returned instead.
    		try {
    			item = jArray.get(position);
    		} catch (JSONException e) {
    		}
    		return item;
    	}
    	@Override
    	public long getItemId(int position) {
    		return position;
    	}
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		View grid;   	
    		// Recycled cells are reused as they come, so the thumbnail URL is set again for every
    		// position.
    		if(convertView == null){
    			grid = layoutInflater.inflate(R.layout.photo_grid_layout, null);
    		}else {
    			grid = convertView;
    		}	
    		try {
    			// Retrieve the (inner) JSONObject for this photo.
    			JSONObject json_data = jArray.getJSONObject(position);
    			RoundedCornerImageView imageView = (RoundedCornerImageView)grid.findViewById(R.id.image);
    			imageView.setImageUrl(json_data.getString("thumb_url"));
    			
    		} catch (Exception e) {
    			// Problems are ignored; the cell stays without a thumbnail.
    		}
    		grid.setClickable(true);
    		// Show the photo detail page for this photo when the
    		// corresponding image is clicked.
    		grid.setOnClickListener(new View.OnClickListener() 
    		{
    			// The entry is read again at click time, using the position captured when the cell
    			// was bound.
    			public void onClick(View v) {
    				Intent i = new Intent(AlbumViewActivity.this, PhotoDetailActivity.class);  
    				try {
    					// Retrieve the (inner) JSONObject for this photo.
    					JSONObject json_data = jArray.getJSONObject(position);
    					clickPicId = json_data.getInt("id");
    					// get(...).toString() turns a JSON null into the text "null" rather than
    					// failing.
    					clickCaption = json_data.get("caption").toString();
    					clickLocation = json_data.get("location").toString();
    					clickDateTaken = json_data.getString("date_taken");
    					clickUrl = json_data.get("image_url").toString();	
    				} catch (JSONException e) {
    				}

    				// clickPicId and thisAlbumId are Integer objects, so Java binds these calls to
    				// the Serializable overload of putExtra.
    				i.putExtra("picId", clickPicId);
    				i.putExtra("bAlbumId", thisAlbumId); 
    				i.putExtra("bAlbumName", thisAlbumName);
    				i.putExtra("location", clickLocation);
    				i.putExtra("caption", clickCaption);
    				i.putExtra("url", clickUrl);
    				i.putExtra("date_taken", clickDateTaken);

    				startActivity(i);
    			}
    		});
    		return grid;
    	}
    } 
}
