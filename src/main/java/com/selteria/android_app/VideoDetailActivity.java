/*
 * Shows one video's details, which arrive as Intent extras: it downloads the thumbnail, fills the
 * location and caption, and opens the video's youtu.be link when the thumbnail is tapped. It also
 * loads and submits a star rating through Util. onCreate reads the extras first, because the
 * thumbnail download, the tap handler and both rating calls use the fields it fills. The rating
 * listener acts only on changes the user makes, and it replaces the bar value and count with what
 * the server sends back.
 */
package com.selteria.android_app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.selteria.android_app.elements.FontFitTextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class VideoDetailActivity extends BaseActivity {

	Integer userId;
	String location;
	String caption;
	String date;
	String thumbUrl;
	String youtubeId;
	/**
	 * Used as the item id for both the rating lookup and the rating submission.
	 */
	Integer vidId;
	Integer storyId;
	Boolean storyVid = false;
	Integer backto;
	
	/**
	 * Opens an HTTP connection to src and decodes the response body into a Bitmap. An IOException,
	 * which includes a malformed URL, is printed and gives null. decodeStream also returns null
	 * when the bytes are not a decodable image.
	 */
	public static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.video_detail_layout);
		super.onCreate(savedInstanceState);
		// Network calls below run on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		userId = Data.userId;
	    Intent mIntent = getIntent();
	    Bundle extras = mIntent.getExtras();
	    // Keys missing from the extras give 0 for the integer ids and false for storyVid. With no
	    // extras at all, every field keeps its initial value.
	    if (extras != null)
	    {
	            caption = extras.getString("vidCaption");
	            location = extras.getString("vidLocation");
	            thumbUrl = extras.getString("vidThumbUrl");
	            youtubeId = extras.getString("vidYoutubeId");
	            storyVid = extras.getBoolean("storyVid");
	            vidId = extras.getInt("vidId");
	            storyId = extras.getInt("storyId");
	            backto = extras.getInt("backto", 0);
	    }
	    Button button = (Button) findViewById(R.id.button1);
	    button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
	    });
	    ImageView thumb = (ImageView) findViewById(R.id.imageView1);
	    // The download finishes before onCreate continues. A null bitmap leaves the image view
	    // empty.
	    thumb.setImageBitmap(getBitmapFromURL(thumbUrl));
	    thumb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			Uri uri = Uri.parse("http://youtu.be/" + youtubeId);
			// ACTION_VIEW lets the system pick any browser or app that handles the youtu.be link.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			}
		});
		FontFitTextView locationV = (FontFitTextView) findViewById(R.id.textView2);
		locationV.setText(location);
		TextView captionV = (TextView) findViewById(R.id.textView5);
		captionV.setText(caption);
		final TextView rtv = (TextView) findViewById(R.id.ratingCount);
		final RatingBar rb = (RatingBar) findViewById(R.id.ratingBar);
		// The response is read for "success", "rating" and "count". When success is "false" the
		// bar is hidden. Otherwise "3.5" and "12" show 3.5 stars and "(12)".
		JSONObject ratingData = Util.getRating(this, "video", vidId);
		try{
			if(ratingData.getString("success").equals("false")){
				rb.setVisibility(View.GONE);
			} else{
			rb.setRating(Float.parseFloat(ratingData.getString("rating")));
			rtv.setText("(" + ratingData.getString("count") + ")");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Both toasts are built once so that each result can cancel the other message before
		// showing its own, and repeated submissions don't stack toasts.
		final Toast errorToast = Toast.makeText(getApplicationContext(), "Error submitting rating", Toast.LENGTH_SHORT);
		final Toast successToast = Toast.makeText(getApplicationContext(), "Rating submitted", Toast.LENGTH_SHORT);
		// Captured here because inside the listener `this` is the anonymous listener, not the
		// activity.
		final Context activity = this;
		rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                
                // The setRating call below fires this listener again with fromUser false, so this
                // check keeps the server's value from being resubmitted as a new rating.
                if (fromUser) {
                    Float frating = rating;
                    // The float goes through its string form to a double and is then cast to int,
                    // which truncates: a half-star rating of 3.5 is submitted as 3.
                    JSONObject ratingData = Util.submitRating(activity, "video", vidId, Data.userId, (int) Double.parseDouble(frating.toString()));
                    try{
        				if(ratingData.getString("success").equals("false")){
        					successToast.cancel();
        					errorToast.show();
        				}else{
        					// The bar then shows the server's rating and count, not the value the
        					// user tapped.
        					ratingBar.setRating(Float.parseFloat(ratingData.getString("rating")));
                            rtv.setText("(" + ratingData.getString("count") + ")");
        					errorToast.cancel();
        					successToast.show();
        				}
        			}catch(Exception e){
        				e.printStackTrace();
        			}
                }
            }
        });
	}
}
