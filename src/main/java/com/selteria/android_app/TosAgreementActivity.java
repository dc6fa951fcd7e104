package com.selteria.android_app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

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

/**
 * Shows the terms of service fetched from the server and reports back to the caller: RESULT_OK
 * once the agreement is recorded, RESULT_CANCELED when the user backs out.
 */
public class TosAgreementActivity extends BaseActivity {

	String pageContent;
	
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.tosagreement_layout);
    super.onCreate(savedInstanceState);
    
    // Runs before the WebView is loaded because pageContent must be filled first; if the request
    // reports failure, pageContent stays null and the page shows empty.
    getTosAgreement();
    
    WebView tosWebView = (WebView) findViewById(R.id.tosWebView);
    // The API URL is the base, so relative links and images in the returned HTML resolve against
    // the server.
    tosWebView.loadDataWithBaseURL(getResources().getString(R.string.api_url), pageContent, "text/html", "UTF-8", "");
    tosWebView.setBackgroundColor(Color.TRANSPARENT);
    // Software drawing is what lets the transparent background set above take effect.
    tosWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
    
    Button agreeButton = (Button) findViewById(R.id.agreeButton);
    agreeButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
			updateTosAgreement();
		}});
    
    Button backBtn = (Button) findViewById(R.id.backToWelcome);
    backBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
			setResult(RESULT_CANCELED);
			finish();
		}});
  }
  
  /**
   * Fills pageContent from the "content" field. On a failed response it shows a toast; a JSON
   * parse error is only logged.
   */
  public void getTosAgreement(){
	try {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("page_type", "terms_of_service"));
		JSONTokener jsonTokener = new JSONTokener(Util.makeRequest(this, "get_page_content", nameValuePairs).toString());
		JSONObject myObject = new JSONObject(jsonTokener);
		if(myObject.getBoolean("success")){
			pageContent = myObject.getString("content");
		} else {
			Toast.makeText(this, "There was an error processing your request", Toast.LENGTH_SHORT).show();
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
  }
  
  /**
   * Records agreement for Data.userId and closes with RESULT_OK on success. On failure it stays
   * open and shows the server's "error" text.
   */
  public void updateTosAgreement(){
		
	try {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user_id", String.format("%d", Data.userId)));
		JSONTokener jsonTokener = new JSONTokener(Util.makeRequest(TosAgreementActivity.this, "update_terms_of_service", nameValuePairs).toString());
		JSONObject myObject = new JSONObject(jsonTokener);
		if(myObject.getBoolean("success")){
			setResult(RESULT_OK);
			finish();
			
		} else if(myObject.getString("error") != null){
			Toast.makeText(this, myObject.getString("error"), Toast.LENGTH_SHORT).show();
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
			
  }
}
