/*
 * Shows one message fetched from the server by id and lets the user reply to it or delete it.
 * onCreate reads the message id and return-page code from the extras, then calls get_message.
 * get_message fills the sender, recipients, date, subject and body fields from the "get_message"
 * response, and only after that does onCreate copy those fields into the text views. Reply opens
 * ComposeActivity addressed to the sender with request code 2, and onActivityResult reports the
 * result in a toast. Delete asks for confirmation, sends "delete_message", then opens the inbox or
 * the sent list depending on the return-page code.
 */
package com.selteria.android_app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Data;
import com.selteria.android_app.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ViewMessageActivity extends BaseActivity {
	
	Integer userId;
	Integer msgid;
	/**
	 * Return-page code from the extras: 1 opens the inbox and 3 opens the sent list after a
	 * delete. Any other value stays on this screen.
	 */
	Integer backToPage;
	JSONObject senderObj;
	JSONArray recipientsArr;
	JSONObject messageObj;
	String subject;
	String message;
	String from;
	String to;
	String sentDate;
	/**
	 * Passed to ComposeActivity as "rIds" so a reply goes back to the sender.
	 */
	String senderId;

	/**
	 * Fields are assigned in order. On a JSONException, those set before the failing key keep
	 * their new values and the rest stay as they were.
	 */
	public void get_message(String msgId) { 
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("message_id", msgId));
			JSONTokener tokener = new JSONTokener(Util.makeRequest(this, "get_message", nameValuePairs).toString());
			JSONObject root = new JSONObject(tokener);
			senderObj = root.getJSONObject("sender");
			recipientsArr = root.getJSONArray("recipients");
			messageObj = root.getJSONObject("message");
			senderId = senderObj.getString("id");
			sentDate = messageObj.getString("date_sent");
			from = senderObj.getString("full_name");
			// Recipient names are joined with ", ", so two recipients give "first, second". This
			// relies on to being null before the loop, which onCreate sets.
			for(int i=0;  i < recipientsArr.length(); i++){
		    JSONObject json_data2 = recipientsArr.getJSONObject(i);
		    if(to != null){
		    	to = to + ", " + json_data2.get("full_name").toString();
		    }else{
		    	to = json_data2.get("full_name").toString();
		    }
			}
			subject = messageObj.getString("subject");
			message = messageObj.getString("body");
		} catch (JSONException e) {
            e.printStackTrace();
		}
	}
	
	/**
	 * Sends the delete request for msgId. A reply that is not a JSON object is printed and
	 * otherwise ignored.
	 */
	public void delete_message(String msgId) { 
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("message_id", msgId));
			JSONTokener tokener = new JSONTokener(Util.makeRequest(this, "delete_message", nameValuePairs).toString());
			JSONObject root = new JSONObject(tokener);
		} catch (JSONException e) {
            e.printStackTrace();
		}
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.view_message_layout);
		super.onCreate(savedInstanceState);
		// Network calls below run on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		userId = Data.userId;
		// Cleared so that get_message's join starts from the first recipient.
		to = null;
	    Bundle extras = getIntent().getExtras();
	    if (extras != null)
	    {
	            // Keys missing from the extras give 0, which matches neither return page.
	            msgid = extras.getInt("messageId");
	            backToPage = extras.getInt("btp");
	    }
	    // The fetch has to come before the views are filled, because they read the fields it sets.
	    get_message(msgid.toString());
	    TextView date = (TextView) findViewById(R.id.textView3);
	    date.setText(sentDate);
	    TextView sfrom = (TextView) findViewById(R.id.textView5);
	    sfrom.setText(from);
	    TextView sto = (TextView) findViewById(R.id.textView7);
	    sto.setText(to);
	    TextView sub = (TextView) findViewById(R.id.textView9);
	    sub.setText(subject);
	    TextView mes = (TextView) findViewById(R.id.textView11);
	    mes.setText(message);
		Button back = (Button) findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v) {
    		finish();
    		}
    	});	
		Button reply = (Button) findViewById(R.id.button2);
		reply.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	Intent intent = new Intent(ViewMessageActivity.this, ComposeActivity.class);
            // The reply is prefilled with the sender's name and id and the subject prefixed with
            // "RE: ".
            intent.putExtra("to", from);
            intent.putExtra("rIds", senderId);
            intent.putExtra("subject", "RE: " + subject);
            intent.putExtra("single", true);
            // Request code 2 is the one onActivityResult checks.
            startActivityForResult(intent, 2);
        }
    });
	Button delete = (Button) findViewById(R.id.button3);
	delete.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(ViewMessageActivity.this);
		builder1.setTitle("Delete Message");
        builder1.setMessage("Are you sure you want to delete this message?");
        builder1.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        // The delete is sent before the list screen opens. This activity is not finished, so it
        // stays on the back stack.
        delete_message(msgid.toString());
        // Unboxes backToPage, so it relies on the extras having set it.
        if(backToPage == 1){
        	Intent intent = new Intent(ViewMessageActivity.this, InboxActivity.class);  
            startActivity(intent);
            }
        if(backToPage == 3){
        	Intent intent = new Intent(ViewMessageActivity.this, SentActivity.class);
            startActivity(intent);
            }
        }
        }); 
        builder1.setNegativeButton("No",new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        	}
        });
      AlertDialog alert11 = builder1.create();
      alert11.show();	
		}
	});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result code gets its own toast. Any other code shows nothing.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Reply sent successfully", Toast.LENGTH_SHORT).show();
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Reply failed/cancelled", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
