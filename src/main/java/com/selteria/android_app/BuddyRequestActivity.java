/*
 * Reuses the message-compose layout to send a buddy request. onCreate reads target_id and fullname
 * from the extras and relabels the button and header. On send, it posts target_id, subject and
 * body to send_buddy_request and waits for the reply on the main thread, which is why StrictMode
 * is relaxed. A success reply finishes with RESULT_OK. An error map is shown as a toast with the
 * first message for each field. The back button finishes with RESULT_CANCELED.
 */
package com.selteria.android_app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BuddyRequestActivity extends BaseActivity {

	/**
	 * Both stay null when the activity is started without extras.
	 */
	String targetId;
	String fullname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.msg_compose_layout);
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			targetId = extras.getString("target_id");
			fullname = extras.getString("fullname");
		}

		// Permit all network access
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		TextView fullNameText = (TextView) findViewById(R.id.textView4);
		fullNameText.setText(fullname);

		Button sendMessageButton = (Button) findViewById(R.id.button1);
		sendMessageButton.setText("Send Buddy Request");
		// Kept for the anonymous listeners, where this would be the listener rather than the
		// activity.
		final BuddyRequestActivity activity = this;
		
		Button backButton = (Button) findViewById(R.id.backButton);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}			
		});
		
		TextView viewTitle = (TextView) findViewById(R.id.headerTitle);
		viewTitle.setText("Buddy Request");

		final EditText subjectText = (EditText) findViewById(R.id.editText2);
		final EditText bodyText = (EditText) findViewById(R.id.editText3);

		// when you send
		sendMessageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("target_id", targetId));
				nameValuePairs.add(new BasicNameValuePair("subject", subjectText.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("body", bodyText.getText().toString()));

				// Blocks the click handler until the server answers.
				JSONTokener tokener = new JSONTokener(Util.makeRequest(activity, "send_buddy_request", nameValuePairs).toString());
				Intent returnIntent = new Intent();
				
				try {
					JSONObject json_data = new JSONObject(tokener);
				
					// A reply without a success field throws here and ends in the generic error
					// toast.
					if( json_data.getBoolean("success") ) {
						setResult(Activity.RESULT_OK, returnIntent);
						finish();  
					
					} else if (json_data.getJSONObject("errors").length() > 0) {
						String errorMess = "";

						JSONObject json_error = json_data.getJSONObject("errors");
						Iterator keys = json_error.keys();

						while (keys.hasNext()) { 
							String key = (String) keys.next();
							// Each key maps to an array of messages, and only the first one is
							// used; for example, {"subject":["is required"]} adds "is required\n".
							errorMess += json_error.getJSONArray(key).get(0).toString() + "\n";
						}

						// The screen stays open, so the user can edit the fields and send again.
						Toast.makeText(activity, errorMess, Toast.LENGTH_SHORT).show();

					} else {
							// Any other failure: cancel
							setResult(Activity.RESULT_CANCELED, returnIntent);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// Covers parse failures and missing keys anywhere above.
					Toast.makeText(activity, "There was an error processing your request", Toast.LENGTH_SHORT).show();
				} 						
			} 
		});
	}
}
