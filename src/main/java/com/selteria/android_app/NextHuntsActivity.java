/*
 * Fetches a user's upcoming hunts from the server and lists each hunt's name, location and date,
 * or swaps in an empty-content screen when there are none. onCreate reads the user id and calls
 * get_next_hunts, which fills jArray and huntsNum. Only then does it build MyAdapter, whose row
 * count is fixed from huntsNum at that moment. getView reads each row straight from the shared
 * jArray. All of this runs inside onCreate on the main thread.
 */
package com.selteria.android_app;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NextHuntsActivity extends BaseActivity {
	Integer huntsNum = 0;
	JSONArray jArray;
	ListView listView;
	Integer userId;
	Integer thisuserid;
	String name;
	String location;
	String date;

	/**
	 * Get next hunts
	 */
	public void get_next_hunts()
	{
		// On a JSON error jArray and huntsNum keep their previous values, which in onCreate means
		// no hunts, so the empty screen shows.
		try {
				// The request sends one form pair, user_id, taken from the id the starting intent
				// passed in.
				List<NameValuePair> postData = new ArrayList<NameValuePair>(); 
				postData.add(new BasicNameValuePair("user_id", userId .toString())); 
				
				JSONTokener tokener = new JSONTokener(Util.makeRequest(this, "get_next_hunts", postData).toString());
				// The reply must be a JSON object holding a next_hunts array, and its length
				// becomes huntsNum; for example, three hunts give huntsNum 3 and three list rows.
				jArray = new JSONObject(tokener).getJSONArray("next_hunts");
				
				huntsNum = jArray.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.next_hunts_layout);
        super.onCreate(savedInstanceState);
        // permitAll lifts every StrictMode check for this thread, including the disk and network
        // checks, before the request below runs on it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
          // getInt gives 0 when the bundle has no user_id key, and a 0 id later skips setting the
          // header text.
          userId = extras.getInt("user_id");
        }
        
        // This must run before MyAdapter is created, because the adapter copies huntsNum into its
        // row count when it is built and never reads it again.
        get_next_hunts();

		thisuserid = Data.userId;
		
		listView = (ListView)findViewById(R.id.listView1);
		MyAdapter adapter = new MyAdapter(this);
	    listView.setAdapter(adapter); 
        
		Button back = (Button)findViewById(R.id.backToWelcome);
	    back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
	    });  
	    
	    if(huntsNum == 0)
	    {
        // Replacing the content view discards the list layout, so the header, message and back
        // button are looked up again in the new layout and the back listener is attached a second
        // time.
        setContentView(R.layout.empty_content_layout);
        super.initSlidingDrawer();
        
        TextView header = (TextView)findViewById(R.id.header);
		TextView messageTextView = (TextView)findViewById(R.id.messageTextView);
        
        messageTextView.setText("This user has not yet added any next hunts"); 
        
        if(userId > 0)
        {
	        // Data.userId is an int, so userId is unboxed and the ids compare by value.
	        if(Data.userId == userId)
	        {
	        	header.setText("My Next Hunts");
	        } else 
	        {
	        	header.setText("Next Hunts");
	        }
        }
        
    	Button backBtn = (Button)findViewById(R.id.backToWelcome);
    	backBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
	    });
	    }
	    
    }
    
	public class MyAdapter extends BaseAdapter 
	{

		/**
		 * This is captured once at construction, so a later change to huntsNum does not change
		 * getCount.
		 */
		final int NumberOfItem = huntsNum;
		/**
		 * Only the array's length is used, as the row count returned by getCount.
		 */
		private String[] strings = new String[NumberOfItem];
		private LayoutInflater layoutInflater;
		private Context context;

		MyAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return strings.length;
		}

		@Override
		public Object getItem(int position) {
			return strings[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			
			View list;
			// The list passes in a recycled row when it has one, so the layout is inflated only
			// when no row can be reused.
			if(convertView==null) 
			{
				list = layoutInflater.inflate(R.layout.next_hunts_list_layout, null);
			}
			else list = convertView;
			
			TextView textView1 = (TextView)list.findViewById(R.id.textView1);
			TextView textView2 = (TextView)list.findViewById(R.id.textView2);
			TextView textView3 = (TextView)list.findViewById(R.id.textView3);

			try {
			    // position indexes jArray directly; with huntsNum 3, positions 0 to 2 map to the
			    // three hunts in the order the server sent them.
			    JSONObject json_data = jArray.getJSONObject(position);
				
				// Each bind writes into the activity's name, location and date fields, so after
				// drawing they hold whichever row was bound last.
				name = json_data.getString("name");
				location = json_data.getString("location");
				date = json_data.getString("date");
				
				textView1.setText(name);
				textView2.setText(location);
	    		textView3.setText(date);

	    		
			} catch (JSONException e) {
			}
			
			return list;
		}
	}
}
