/*
 * Shows one photo with its location and caption, a star rating read from and sent to the server,
 * and a tap path to a full-screen view. onCreate takes the photo's details from the intent extras
 * and downloads the image synchronously through getBitmapFromURL. It then loads the rating through
 * Util.getRating. When the user changes the stars, the new rating goes through Util.submitRating,
 * and the rating and count in the reply replace what is shown. Tapping the image forwards the same
 * extras to PhotoPopupDetailActivity.
 */
package com.selteria.android_app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Data;
import com.selteria.android_app.common.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoDetailActivity extends BaseActivity {
	Integer picId;
	Integer bAlbumId;
	String bAlbumName;
	String caption;
	String dateTaken;
	String location;
	String imageurl;
	JSONArray jArray;
	
	Integer userId;
	
    /**
     * Opens an HTTP connection to src and decodes the response body as a bitmap. An IOException is
     * printed and null is returned, and decodeStream also returns null for data it cannot decode,
     * which leaves the ImageView empty.
     */
    public static Bitmap getBitmapFromURL(String src) 
    {
	    try 
	    {
		    URL url = new URL(src);
		    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		    connection.setDoInput(true);
		    connection.connect();
		    InputStream input = connection.getInputStream();
		    Bitmap myBitmap = BitmapFactory.decodeStream(input);
		    return myBitmap;
	    } catch (IOException e)
	    {
		    e.printStackTrace();
		    return null;
	    }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.photo_detail_layout);
        super.onCreate(savedInstanceState);
        // permitAll lifts every StrictMode check for this thread, so the image download and rating
        // requests below can run on it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
        	// Missing keys give 0 for the int values and null for the string values.
        	picId = extras.getInt("picId");
        	bAlbumId = extras.getInt("bAlbumId");
        	bAlbumName = extras.getString("bAlbumName");
        	dateTaken = extras.getString("date_taken");
        	location = extras.getString("location");
        	caption = extras.getString("caption");
        	imageurl = extras.getString("url");
        }
        
        userId = Data.userId;
        
        TextView locationV = (TextView)findViewById(R.id.textView2);
        TextView captionV = (TextView)findViewById(R.id.textView3);
        ImageView picV = (ImageView) findViewById(R.id.imageView1);

        picV.setOnClickListener(new ImageView.OnClickListener()
    	{   
            @Override
            public void onClick(View view) 
            {
        		// onlyX is not added, so the popup falls back to false and shows its info panels.
        		Intent intent = new Intent(PhotoDetailActivity.this, PhotoPopupDetailActivity.class);
        		
        		intent.putExtra("picId",picId);
        		intent.putExtra("bAlbumId",bAlbumId );
        		intent.putExtra("bAlbumName",bAlbumName);
        		intent.putExtra("date_taken",dateTaken);
        		intent.putExtra("location", location);
        		intent.putExtra("caption", caption);
        		intent.putExtra("url", imageurl);

                startActivity(intent);
            }
        });
        
        locationV.setText(location);
        captionV.setText(caption);
        
        picV.setImageBitmap(getBitmapFromURL(imageurl));
        
        //initialize ratingbar elements
        final TextView rtv = (TextView) findViewById(R.id.ratingCount);
		final RatingBar rb = (RatingBar) findViewById(R.id.ratingBar);  	

		//get rating data
		JSONObject ratingData = Util.getRating(this, "photo", picId);
		try {
			// Any success value other than the string false shows the stored rating. A missing
			// key, a non-numeric rating or another failure lands in the catch and leaves the bar
			// as laid out.
			if(ratingData.getString("success").equals("false")) //hide rating bar if none
				rb.setVisibility(RatingBar.GONE);
			else { //otherwise, set rating and ratingcount
				rb.setRating(Float.parseFloat(ratingData.getString("rating"))); 
				// The count is wrapped in parentheses, so a count of 12 shows as (12).
				rtv.setText("(" + ratingData.getString("count") + ")");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//create success/error toasts for submitting rating
		final Context activity = this;
		// Both toasts are built once and reused; each branch below cancels the other toast so only
		// one message is on screen.
		final Toast errorToast = Toast.makeText(getApplicationContext(), "Error submitting rating", Toast.LENGTH_SHORT);
		final Toast successToast = Toast.makeText(getApplicationContext(), "Rating submitted", Toast.LENGTH_SHORT);
		
		//set OnRatingBarChangeListerner for ratingBar for rating submission
		rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				
				// The setRating call in the success branch fires this listener again with fromUser
				// false; returning here stops that call from submitting a second rating.
				if(!fromUser) //make sure it's not programmatically set
					return;
				
				Float frating = rating;
				// The float passes through its string form to a double and is then cast to int,
				// which truncates: 3.5 stars becomes 3, and 0.5 becomes 0.
				JSONObject ratingData = Util.submitRating(activity, "photo",  picId, Data.userId, (int)Double.parseDouble(frating.toString()));
				
				try {
					if(ratingData.getString("success").equals("false")){
						successToast.cancel();
						errorToast.show();
					}
					else { //otherwise, set rating and ratingcount
						// The bar is set to the rating the server returns rather than the value
						// the user picked.
						ratingBar.setRating(Float.parseFloat(ratingData.getString("rating"))); 
						rtv.setText("(" + ratingData.getString("count") + ")");
						errorToast.cancel();
						successToast.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        
		Button back = (Button)findViewById(R.id.button1);
        back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
        });
    }
}
