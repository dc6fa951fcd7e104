/*
 * Shows the accommodations text for the user whose id arrives in the "user_id" extra. onCreate
 * fetches it synchronously through getAccommodations, which writes accommodationsContent, and then
 * puts that text into the view. When the field is still empty afterwards, the activity swaps to a
 * generic empty-content layout whose header depends on whether the viewed user is the signed-in
 * one (Data.userId).
 */
package com.selteria.android_app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Data;
import com.selteria.android_app.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccommodationsActivity extends BaseActivity
{
	/**
	 * Starts as the empty string, which onCreate treats as nothing to show; getAccommodations
	 * overwrites it only when the reply parses and has an "accommodations" string.
	 */
	String accommodationsContent = "";
	
	Integer viewedUserId;
	
	JSONObject data;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.accomodations_layout);
        
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			viewedUserId = extras.getInt("user_id");
		}
		
        // Must run before the text view is filled and before the emptiness test below, since both
        // read the field this call sets.
        this.getAccommodations(viewedUserId);
        
        TextView accommodationsTextView = (TextView) findViewById(R.id.accommodationsTextView);
        accommodationsTextView.setText(accommodationsContent);
		
		Button back = (Button) findViewById( R.id.backToWelcome );
		back.setOnClickListener( new View.OnClickListener() 
		{
	        public void onClick( View v ) 
	        {
	        	finish();
	        }
	     });
		
		// Swapping layouts drops the views found above, so the drawer is set up again and the back
		// button is rebound on the new view tree.
		if(accommodationsContent.equals(""))
		{
			setContentView(R.layout.empty_content_layout);
			
	        super.initSlidingDrawer();
	        
			TextView header = (TextView) findViewById(R.id.header);
	        
	        TextView messageTextView = (TextView) findViewById(R.id.messageTextView);
	        messageTextView.setText("This user has not yet specified any accommodations");
	        
	        if(Data.userId == viewedUserId.intValue())
	        {
	        	header.setText("My Accommodations");
	        }
	        else
	        {
	        	header.setText("Accommodations");
	        }
	        
	        Button backBtn = (Button) findViewById( R.id.backToWelcome );
			backBtn.setOnClickListener( new View.OnClickListener() 
			{
		        public void onClick( View v ) 
		        {
		        	finish();
		        }
		     });
		}
    }
	
	public void getAccommodations(Integer userId)
	{
		try 
	    {	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", String.format("%d", userId)));
			
			// A reply without an "accommodations" key throws JSONException, which is caught below
			// and leaves the content empty, so onCreate shows the empty layout.
			JSONTokener tokener = new JSONTokener (Util.makeRequest(this, "get_accommodations", nameValuePairs).toString());
			JSONObject get_accommodations_query = new JSONObject(tokener);
	     	
			accommodationsContent = get_accommodations_query.getString("accommodations");
			
	    } 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
}
