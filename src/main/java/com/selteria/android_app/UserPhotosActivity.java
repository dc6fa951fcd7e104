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

/**
 * List of a user's photo albums, with an empty-state screen when there are none and a refresh
 * every time the screen comes back into view.
 */
public class UserPhotosActivity extends BaseActivity {
  JSONArray jArray = new JSONArray();
  MyAdapter adapter;
  Integer albumCt;
  Integer albumsNum = 0;
  String albumname;
  Integer photoalbumid;
  ListView listView;
  Boolean backToProfile;
  Integer userId;
  String userType;
	    
  /**
   * Lists the albums of the user with this id. albumsNum is set only when the parse succeeds.
   */
  public void getPhotoAlbums(String userid){
	  try {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user_id", userid));
		JSONTokener jsonTokener = new JSONTokener(Util.makeRequest(UserPhotosActivity.this, "get_photo_albums", nameValuePairs).toString());
		JSONObject myObject = new JSONObject(jsonTokener);
		jArray = myObject.getJSONArray("albums");
		albumsNum = jArray.length();
	} catch (JSONException e) {
		e.printStackTrace();
	}

  } 
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.user_photos_layout);
    super.onCreate(savedInstanceState);

    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);
    
    backToProfile = false;
    
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
    	// getInt returns 0 when "user_id" is absent from extras that exist.
    	userId = extras.getInt("user_id");	    		    
    } else {
    	userId = Data.userId;
    }
 
    getPhotoAlbums(userId.toString());

    listView = (ListView) findViewById(R.id.listView1);
    adapter = new MyAdapter(this);
    listView.setAdapter(adapter);

    Button back = (Button)findViewById(R.id.backToWelcome);
    back.setOnClickListener(new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
            finish();
         }
    });
    
    Button addPhotoAlbum = (Button)findViewById(R.id.addPhotoAlbumBtn);
    addPhotoAlbum.setOnClickListener(new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
            
    		Intent intent = new Intent(UserPhotosActivity.this, AddPhotoAlbumActivity.class);
  		    startActivity(intent);
         }
    });

    // If the parse failed, albumsNum is still 0 and the empty screen shows.
    if(albumsNum == 0){
      // Replaces the whole layout, so the list and the add button set up above are no longer on
      // screen. initSlidingDrawer is called again to hook into the new views.
      setContentView(R.layout.empty_content_layout);
      super.initSlidingDrawer();
      TextView header = (TextView)findViewById(R.id.header);
      TextView messageTextView = (TextView)findViewById(R.id.messageTextView);
      messageTextView.setText("This user has not yet added any albums");
      // Only ids above 0 get the "My Photo Albums" header; the empty-state text says "This user"
      // either way.
      if(userId > 0){
	      header.setText("My Photo Albums");
      }
      
      Button backBtn = (Button)findViewById(R.id.backToWelcome);
      backBtn.setOnClickListener(new View.OnClickListener() {
  		@Override
          public void onClick(View v) {
              finish();
           }
      });
    }
  }
  
  /**
   * Refetches after returning from, for example, adding an album, so the list shows the change;
   * this also runs once right after onCreate.
   */
  @Override
  protected void onResume() {
	  super.onResume();
      getPhotoAlbums(userId.toString());
	  adapter.notifyDataSetChanged();
  }
 

  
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
	    
	 
	    
	    public View getView(final int position, View convertView, ViewGroup parent) {

	    	View list;

	        if(convertView==null){
	            list = layoutInflater.inflate(R.layout.photo_albums_grid_layout, null);
	        }else{
	            list = convertView;
	        }
	             
	          TextView textView = (TextView)list.findViewById(R.id.textView1);
	          TextView textView2 = (TextView)list.findViewById(R.id.textView2);
	          			  	    	
	          try {
	              JSONObject json_data = jArray.getJSONObject(position);
	              
	              RoundedCornerImageView imageView = (RoundedCornerImageView)list.findViewById(R.id.imageView1);
				  imageView.setImageUrl(json_data.getString("image_url"));  
				  // albumname and albumCt are shared fields that each row overwrites; the click
				  // handler reads the name and id again for its own position.
				  albumname = json_data.get("name").toString();
				  albumCt = json_data.getInt("photo_count");
				  textView.setText(albumname);
				  textView2.setText(albumCt.toString() + " photos");
	          } catch (JSONException e) { }
	          
	          list.setClickable(true);
	          list.setOnClickListener(new View.OnClickListener() {
	              public void onClick(View l) {
	            	  Intent intent = new Intent(UserPhotosActivity.this, UserAlbumViewActivity.class);
	            	  try {
			              JSONObject json_data = jArray.getJSONObject(position);
			              albumname = json_data.get("name").toString();
			              photoalbumid = json_data.getInt("id");
		          } catch (JSONException e) {	}	              
	            	  // If the row's JSON fails to parse, photoalbumid still holds an earlier
	            	  // row's id or null.
	            	  intent.putExtra("albumId", photoalbumid);
	            	  intent.putExtra("albumName", albumname);
	            	  intent.putExtra("user_id", userId);
	            	  startActivity(intent);
	              }
	          });
	        
	        return list;
	    }
	}

}
