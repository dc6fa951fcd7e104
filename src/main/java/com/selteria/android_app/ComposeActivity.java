/*
 * Composes a message and sends it to the server, returning RESULT_OK to the caller when the server
 * reports success. onCreate fills the recipient, subject and body fields from intent extras and,
 * unless the single extra is true, lets the recipient field open a chooser whose result replaces
 * recipientIds and recipientNames in onActivityResult. The send button copies the text fields into
 * subject and body before calling sendMessage, which reads those fields and recipientIds, so that
 * order must hold.
 */
package com.selteria.android_app;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Data;
import com.selteria.android_app.common.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ComposeActivity extends BaseActivity {

    /**
     * Blocking POST of the comma-joined recipient ids, subject and body; ids [4, 9] are sent as
     * "4,9". A response that fails to parse yields an empty object, which the send handler turns
     * into its generic error toast.
     */
    public JSONObject sendMessage(){
        JSONObject jsonObj;

        try {
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();

            postParams.add(new BasicNameValuePair("recipients", StringUtils.join(recipientIds, ",")));
            postParams.add(new BasicNameValuePair("subject", this.subject));
            postParams.add(new BasicNameValuePair("body", this.body));
            
            final JSONTokener jToken = new JSONTokener(Util.makeRequest(this, "send_message", postParams).toString());
            jsonObj = new JSONObject(jToken);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObj = new JSONObject();
        }

        return jsonObj;
    }

    Integer userId;
    String to;
    ArrayList<String> recipientNames;
    /**
     * sub is the subject passed in by the caller and only pre-fills the field; subject and body
     * are what sendMessage actually sends.
     */
    String sub, subject, body;

    ArrayList<Integer> recipientIds;

    /**
     * Stays null when the activity starts without extras; null is treated the same as false.
     */
    Boolean single;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.msg_compose_layout);
        super.onCreate(savedInstanceState);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        this.userId = Data.userId;
        this.recipientIds = new ArrayList<Integer>();
        recipientNames = new ArrayList<String>();

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            this.to =  extra.getString("to");

            if(extra.containsKey("rIds")) {
                // StringUtils.split treats adjacent commas as one, so "3,,5" yields 3 and 5; each
                // token must be a plain integer, since parseInt throws NumberFormatException on
                // spaces or letters.
                String[] ids = StringUtils.split(extra.getString("rIds"), ",");

                for(String id : ids) {
                    Integer i = Integer.parseInt(id);
                    // Skips repeats, so "3,5,3" gives [3, 5].
                    if(recipientIds.contains(i) == false) {
                        this.recipientIds.add(i);
                    }
                }
            }

            this.sub = extra.getString("subject");

            this.single = extra.getBoolean("single", false);
        }

        final TextView eto = (TextView)findViewById(R.id.textView4);
        final EditText esub = (EditText)findViewById(R.id.editText2);
        final EditText emsg = (EditText)findViewById(R.id.editText3);

        if (to != null)
            eto.setText(to);

        if (sub != null)
            esub.setText(sub);

        if(single == null || (single != null && single == false)) {
            eto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(ComposeActivity.this, ChooseRecipientsActivity.class);
                    intent.putIntegerArrayListExtra("recipientIds", recipientIds);
                    // Request code 3 is the one matched in onActivityResult.
                    startActivityForResult(intent, 3);
                }
            });
        }

        Button back = (Button)findViewById(R.id.backButton);
        back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                finish();
            }
        });

        final ComposeActivity activity = this;
        Button sendBtn = (Button)findViewById(R.id.button1);
        sendBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                subject = esub.getText().toString();
                body = emsg.getText().toString();

            	// Runs on the main thread and holds the UI until the server answers.
            	JSONObject jsonObj = sendMessage();
                Intent returnIntent = new Intent();
                try {
	            	// A missing success key, as in the empty object from a failed parse, throws
	            	// here and ends in the generic toast below.
	            	if(jsonObj.getBoolean("success")) {
	                    setResult(RESULT_OK, returnIntent);
	                    finish();
	                }
	                else {
	                	// Shows the first message under each error key, one per line, and keeps
	                	// the activity open so the user can edit and resend.
	                	if(jsonObj.getJSONObject("errors").length() > 0) {
                            JSONObject errors = jsonObj.getJSONObject("errors");
                            Iterator<?> keys = errors.keys();
                            String errorMessage = "";
                            while (keys.hasNext()) {
                                String key = (String)keys.next();
                                errorMessage += errors.getJSONArray(key).get(0).toString() + "\n";
                            }
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                        }
	                	else
	                		setResult(RESULT_CANCELED, returnIntent);
	                }
                } catch (Exception e) {
                	e.printStackTrace();
                	Toast.makeText(activity, "There was an error processing your request", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==3){
            if(resultCode==RESULT_OK){
                Bundle b = null;
                Bundle extras = data.getExtras();
                if(extras != null && extras.containsKey("recipients")) {
                    b = extras.getBundle("recipients");
                }

                // Without a recipients bundle both lists are cleared, so the To field becomes
                // blank.
                if(b != null) {
                    // Replaces both lists with the chooser's, so ids and names come in the order
                    // it returned them.
                    this.recipientIds = b.getIntegerArrayList("ids");
                    this.recipientNames = b.getStringArrayList("names");
                } else {
                    this.recipientIds.clear();
                    this.recipientNames.clear();
                }

                final TextView eto = (TextView)findViewById(R.id.textView4);
                eto.setText(StringUtils.join(this.recipientNames, ", "));
            }
            if(resultCode==RESULT_CANCELED){
                Toast.makeText(ComposeActivity.this, "Choose Recipients Cancelled", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
