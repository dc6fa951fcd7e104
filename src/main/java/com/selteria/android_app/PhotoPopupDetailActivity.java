/*
 * Shows a photo full-screen with album name, location, date and caption panels over it, taking
 * every value from the intent extras and downloading the image on the main thread. Tapping the
 * image fades the header and footer out, or back in, together over 300 ms. When onlyX hides the
 * info panels, the same tap fades only the close button. The toggle keeps no state of its own:
 * each tap reads the views' current visibility to pick a branch.
 */
package com.selteria.android_app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selteria.android_app.common.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoPopupDetailActivity extends BaseActivity {
	Integer picId;
	Integer bAlbumId;
	String bAlbumName;
	String caption;
	String dateTaken;
	String location;
	String imageurl;
	/**
	 * Stays false when the activity starts without extras.
	 */
	Boolean onlyX = false;
	
	Integer userId;
	
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.photo_popup_detail_layout);
        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // This lifts StrictMode's thread checks so the synchronous image download below can run
        // inside onCreate.
        StrictMode.setThreadPolicy(policy);
        
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
        	picId = extras.getInt("picId");
        	bAlbumId = extras.getInt("bAlbumId");
        	bAlbumName = extras.getString("bAlbumName");
        	location = extras.getString("location");
        	caption = extras.getString("caption");
        	dateTaken = extras.getString("date_taken");
        	imageurl = extras.getString("url");
        	// The explicit false default covers a bundle that lacks the key.
        	onlyX = extras.getBoolean("onlyX", false);
        }
        
        TextView albumName = (TextView)findViewById(R.id.albumName);
        albumName.setText(bAlbumName);
        TextView photoLocation = (TextView)findViewById(R.id.photoLocation);
        photoLocation.setText(location);
        TextView photoDate = (TextView)findViewById(R.id.photoDate);
        photoDate.setText(dateTaken);
        TextView photoCaption = (TextView)findViewById(R.id.footerInfo);
        photoCaption.setText(caption);
        ImageView mainImage = (ImageView)findViewById(R.id.mainImage);
        // The download blocks onCreate until the image arrives; a null result from a failed fetch
        // leaves the view with no image.
        mainImage.setImageBitmap(getBitmapFromURL(imageurl));
        ImageView closeImage = (ImageView)findViewById(R.id.closeImage);
        closeImage.setOnClickListener(new ImageView.OnClickListener()
    	{   
            @Override
            public void onClick(View view) 
            {
            	finish();
            }
        });
        
        if(onlyX)
        {
            LinearLayout photoInfo = (LinearLayout)findViewById(R.id.photoInfo);
            LinearLayout photoFooterInfo = (LinearLayout)findViewById(R.id.photoFooterInfo);
            
        	// GONE takes the panels out of the layout. Because the footer is then neither VISIBLE
        	// nor INVISIBLE, the tap handler skips its first two branches and only toggles the
        	// close button.
        	photoInfo.setVisibility(LinearLayout.GONE);
        	photoFooterInfo.setVisibility(LinearLayout.GONE);
        }
    	
		// The two animations are created once and shared by every view and every tap; one runs
		// from full to zero opacity and the other back again.
		final Animation fadeOut = new AlphaAnimation(1, 0);
		final Animation fadeIn = new AlphaAnimation(0, 1);
			
	 	fadeOut.setDuration(300);
	 	fadeIn.setDuration(300);
        
        mainImage.setOnClickListener(new ImageView.OnClickListener()
    	{   
            @Override
            public void onClick(View view) 
            {
        		LinearLayout headerLayout = (LinearLayout)findViewById(R.id.headerLayout);
        		LinearLayout photoFooterInfo = (LinearLayout)findViewById(R.id.photoFooterInfo);
        		ImageView closeButton = (ImageView)findViewById(R.id.closeImage);
        		
        		// Both panels must be in the same state; a mixed state or a GONE panel falls
        		// through to the close-button branches.
        		if(headerLayout.getVisibility() == LinearLayout.VISIBLE && photoFooterInfo.getVisibility() == LinearLayout.VISIBLE  )
        		{
        			headerLayout.startAnimation(fadeOut);
        			// INVISIBLE keeps the panels' space in the layout so the image does not move.
        			// The visibility is set right after the fade starts, so the next tap already
        			// sees the new state.
        			headerLayout.setVisibility(LinearLayout.INVISIBLE);
        			photoFooterInfo.startAnimation(fadeOut);
        			photoFooterInfo.setVisibility(LinearLayout.INVISIBLE);
        		} else if (headerLayout.getVisibility() == LinearLayout.INVISIBLE && photoFooterInfo.getVisibility() == LinearLayout.INVISIBLE  )
        		{
        			headerLayout.startAnimation(fadeIn);
        			headerLayout.setVisibility(LinearLayout.VISIBLE);
        			photoFooterInfo.startAnimation(fadeIn);
        			photoFooterInfo.setVisibility(LinearLayout.VISIBLE);
        		} else if (closeButton.getVisibility() == ImageView.VISIBLE)
        		{
        			closeButton.startAnimation(fadeOut);
        			closeButton.setVisibility(LinearLayout.INVISIBLE);
        		} else if (closeButton.getVisibility() == ImageView.INVISIBLE)
        		{
        			closeButton.startAnimation(fadeIn);
        			closeButton.setVisibility(LinearLayout.VISIBLE);
        		}
            }
        });
    }
    
    /**
     * This works like PhotoDetailActivity's helper: an IOException is printed and null is
     * returned.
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
}
