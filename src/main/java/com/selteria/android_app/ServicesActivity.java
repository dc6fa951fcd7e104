/*
 * Shows a user's services text fetched from the server, or a fallback screen when none comes back.
 * onCreate reads the user id from the launching intent and calls getServices, which fills the
 * servicesContent field. It then puts that text in the view. When the text is still empty, it
 * swaps the whole layout for the shared empty-content layout.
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

public class ServicesActivity extends BaseActivity
{	
	Integer viewedUserId;
	JSONObject data;
	String servicesContent = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{        
		setContentView(R.layout.services_layout);
	    super.onCreate(savedInstanceState);
	    
	    Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			// Without extras viewedUserId stays null, and String.format with %d then sends the
			// text "null" as user_id.
			viewedUserId = extras.getInt("user_id");
		}
		
		getServices(viewedUserId);
		TextView servicesTextView = (TextView) findViewById(R.id.servicesTextView);
		servicesTextView.setText(servicesContent);
		
		Button back = (Button) findViewById(R.id.backToWelcome);
		back.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		// Also reached when the request or JSON parse failed, because servicesContent keeps its
		// initial empty string. setContentView discards the views found above, so the drawer and
		// back button are set up again on the new layout.
		if (servicesContent.equals(""))
		{
			setContentView(R.layout.empty_content_layout);
			super.initSlidingDrawer();
			
			TextView header = (TextView) findViewById(R.id.header);
			TextView message = (TextView) findViewById(R.id.messageTextView);
			
			message.setText("This user has not yet specified any services");
			// The header reads "My Services" only when the viewed user matches the logged-in
			// Data.userId.
			if (Data.userId == viewedUserId)
				header.setText("My Services");	
			else
				header.setText("Services");
				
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
	
	public void getServices(Integer userId)
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", String.format("%d", userId)));
			
			JSONTokener responseTokenizer = new JSONTokener(Util.makeRequest(ServicesActivity.this, "get_services", nameValuePairs).toString());
			JSONObject responseObject = new JSONObject(responseTokenizer);
			// A JSONException, including one from a missing services key, is only printed, and
			// servicesContent keeps its previous value.
			servicesContent = responseObject.getString("services");
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
}
