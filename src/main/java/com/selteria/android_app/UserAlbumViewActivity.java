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

/**
 * Grid of one album's photos. Tapping a photo opens its details, and the buttons edit the album or
 * add a photo.
 */
public class UserAlbumViewActivity extends BaseActivity {
  JSONArray jArray = new JSONArray();
  MyAdapter adapter;
  GridView gridView;
  Integer userId;
  Integer thisAlbumId;
  Integer picsNum;
  String thisAlbumName;
  Integer clickPicId;
  Integer thisuserId;
  String userType;
  String clickCaption;
  String clickDateTaken;
  String clickLocation;
  String clickUrl;

  Context context = this;
  
  private int REQUEST_ADD_IMAGE = 1;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.album_view_layout);
    super.onCreate(savedInstanceState);

    // permitAll lets getPhotos make its network request on the main thread without StrictMode
    // stopping it.
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);
    
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
    	// If the extras are missing, thisAlbumId stays null and the toString call below throws.
    	thisAlbumId = extras.getInt("albumId");
    	thisAlbumName = extras.getString("albumName");
    	userId = extras.getInt("user_id");
    }

    TextView albumView = (TextView)findViewById(R.id.textView1);
    albumView.setText(thisAlbumName);
      
    // Loaded before the adapter exists, so jArray is already set by the time the grid first asks
    // for getCount.
    getPhotos(thisAlbumId.toString());
    thisuserId = Data.userId;
    
    gridView = (GridView) findViewById(R.id.gridView1);
    adapter = new MyAdapter(this);
    gridView.setAdapter(adapter);

    Button back = (Button)findViewById(R.id.button1);
    back.setOnClickListener(new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
            finish();
         }
    });
    
    Button edit = (Button)findViewById(R.id.button2);
    edit.setOnClickListener(new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
            
    		Intent intent = new Intent(UserAlbumViewActivity.this, EditAlbumActivity.class);
  		    intent.putExtra("name", thisAlbumName);
  		    intent.putExtra("id", thisAlbumId);
  		    intent.putExtra("user_id", userId);
  		  
  		    startActivity(intent);
         }
    });    
    
    Button add = (Button)findViewById(R.id.button3);
    add.setOnClickListener(new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
    		
    		Intent intent = new Intent(UserAlbumViewActivity.this, AddPhotoActivity.class);
  		    intent.putExtra("name", thisAlbumName);
  		    intent.putExtra("id", thisAlbumId);
  		    intent.putExtra("user_id", userId);
  		  
  		    startActivityForResult(intent, REQUEST_ADD_IMAGE);  		     
         }
   });    
     
  }
  
  /**
   * After a photo is added, the album is fetched again so the grid shows it; a cancel only shows a
   * toast.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if ((requestCode == REQUEST_ADD_IMAGE) && (resultCode == RESULT_OK)) {
        getPhotos(thisAlbumId.toString());
    }
    if ((requestCode == REQUEST_ADD_IMAGE) && (resultCode == RESULT_CANCELED)) {
    	Toast.makeText(context, "Add photo cancelled", Toast.LENGTH_SHORT).show();
    }

  }
  
  /**
   * Replaces jArray with the server's "photos" array and refreshes the grid once the adapter
   * exists. On a parse error, the previous array is kept.
   */
  public void getPhotos(String albumid){
		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("album_id", albumid));
			JSONTokener jsonTokener = new JSONTokener(Util.makeRequest(UserAlbumViewActivity.this, "get_photos", nameValuePairs).toString());
			JSONObject myObject = new JSONObject(jsonTokener);
			jArray = myObject.getJSONArray("photos");
			picsNum = jArray.length();

			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			
									
		} catch (JSONException e) {
			e.printStackTrace();
		}

  }
  

  /**
   * Adapter reading straight from the outer jArray, with one cell per photo and the position as
   * its id.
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
	            o = jArray.get(position);
	        } catch (JSONException e) {}
	        return o;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Reuses convertView when one is given, so every call must reset the image and the click
	     * listener for this position.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {

	    	View grid;

	        if(convertView==null){
	            grid = layoutInflater.inflate(R.layout.photo_grid_layout, null);
	        }else{
	            grid = convertView;
	        }
	          	    	
	          // A photo without "thumb_url" leaves the reused cell showing its old image.
	          try {
	              JSONObject json_data = jArray.getJSONObject(position);
	              RoundedCornerImageView imageView = (RoundedCornerImageView)grid.findViewById(R.id.image);
				  imageView.setImageUrl(json_data.getString("thumb_url"));  
	          } catch (JSONException e) { }
	          
	          
	          grid.setClickable(true);
	          grid.setOnClickListener(new View.OnClickListener() {
	              public void onClick(View l) {
	            	  Intent intent = new Intent(UserAlbumViewActivity.this, PhotoDetailActivity.class);
	            	  try {
				              JSONObject json_data = jArray.getJSONObject(position);
				              
				              // These click fields belong to the activity and are shared by every
				              // cell. If parsing stops partway, the extras below still carry
				              // values from an earlier click.
				              clickPicId = json_data.getInt("id");
				              clickDateTaken = json_data.getString("date_taken");  
				              clickCaption = json_data.get("caption").toString();
				              clickLocation = json_data.get("location").toString();
				              clickUrl = json_data.get("image_url").toString();
			          } catch (JSONException e) {	}
			          
	            	  intent.putExtra("picId", clickPicId);
	            	  intent.putExtra("bAlbumId", thisAlbumId);
	            	  intent.putExtra("bAlbumName", thisAlbumName);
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
