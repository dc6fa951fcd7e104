/*
 * Shows the signed-in user's inbox messages in a list, or an empty-inbox screen when there are
 * none. get_inbox_messages stores the server's "messages" array and its length in the activity
 * fields jArray and inboxNum. onCreate calls it before building a MyAdapter, which fixes its row
 * count from inboxNum and reads each row straight from jArray. Tapping a row opens
 * ViewMessageActivity with that message's id, and the refresh button repeats the fetch and
 * installs a fresh adapter.
 */
package com.selteria.android_app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InboxActivity extends BaseActivity {

    ListView listView;
    /**
     * Raw message objects from the last successful fetch; rows read from it by position.
     */
    JSONArray jArray;
    Integer msgId;
    /**
     * Starts at 0, so if the first fetch fails to parse, onCreate takes the empty-inbox path and
     * no adapter row ever reads the still-null jArray.
     */
    Integer inboxNum = 0;
    Integer userId;
    /**
     * getView overwrites these for every row it draws, so they only hold the values of the last
     * row rendered.
     */
    String subject;
    String sendername;
    String date;

    //-----------------------------------------------    Get Contents of the inbox    ---------------------------------------------------//

    public void get_inbox_messages()
    {
        // Sends no parameters. On a JSONException the trace is printed and jArray and inboxNum
        // keep their previous values, so a failed refresh leaves the old list in place.
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            JSONTokener tokener = new JSONTokener(Util.makeRequest(InboxActivity.this, "get_inbox_messages", nameValuePairs).toString());
            JSONObject json_data = new JSONObject(tokener);

            jArray = json_data.getJSONArray("messages");

            inboxNum = jArray.length();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    } //*********************************************   End Get inbox messages    *********************************************//

    //-----------------------------------------------    Create list using Inbox messages    ---------------------------------------------------//


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.msg_inbox_layout);
        super.onCreate(savedInstanceState);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        userId = Data.userId;

        get_inbox_messages();

        // We will use a custom adapter
        listView = (ListView)findViewById(R.id.listView1);
        // Must come after get_inbox_messages, because the adapter copies inboxNum when it is
        // constructed.
        final MyAdapter adapter = new MyAdapter(this);
        listView.setAdapter(adapter);

        // Refresh Button
        Button refresh = (Button) findViewById(R.id.button1);
        // Refreshing never switches to the empty-inbox layout; a new count of zero just gives an
        // adapter with no rows.
        refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                get_inbox_messages();
                // The row count is captured when an adapter is built, so a new one shows the new rows.
                listView.setAdapter(new MyAdapter(InboxActivity.this));
            }
        });

        Button back = (Button)findViewById(R.id.backToWelcome);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });


        // Show an empty-inbox screen instead of the list
        if (inboxNum==0){

            // The whole content view is replaced, so the list and buttons wired above are no
            // longer on screen; the base drawer setup runs only once the new layout is in place.
            setContentView(R.layout.empty_content_layout);
            super.initSlidingDrawer();

            TextView header = (TextView) findViewById(R.id.header);
            TextView emptyMsg = (TextView) findViewById(R.id.messageTextView);

            emptyMsg.setText("You have no messages in your inbox");
            header.setText("Inbox");

            // The new layout has its own back button under the same id, so it needs its own
            // listener to close the activity.
            Button backBtn = (Button)findViewById(R.id.backToWelcome);
            backBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finish();
                }
            });
        }

    } // //&&&&&&&&&&&&&&&&&&&&&&&         On Create        &&&&&&&&&&&&&&&&&&&&&&&&		//

    //*************************************************     Base Adapter     *****************************************************//
	
      public class MyAdapter extends BaseAdapter {

          /**
           * Captured once when the adapter is built; e.g. inboxNum 3 gives three rows even if a
           * later fetch changes jArray.
           */
          final int NumberOfItem = InboxActivity.this.inboxNum;
          /**
           * Only its length is used, as the row count; every entry stays null, so getItem returns
           * null for every position.
           */
          private String[] strings = new String[NumberOfItem];

          private LayoutInflater layoutInflater;
          private Context context;


          MyAdapter(Context c) {
              context = c;
              layoutInflater = LayoutInflater.from(context);
          }

          // Return the number of listItems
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
          public View getView(final int position, View convertView, ViewGroup parent) {

              View v = convertView;
              if (null == v) {
                  v = layoutInflater.inflate(R.layout.inbox_list_layout, null);
              }

              // Get the TextViews from the inbox_list_layout.xml
              TextView tx1 = (TextView) v.findViewById(R.id.textView1);
              TextView tx2 = (TextView) v.findViewById(R.id.textView2);
              TextView tx3 = (TextView) v.findViewById(R.id.textView3);

              try {

                  JSONObject json_data;
                  // Rows map one-to-one onto jArray positions, which holds as long as jArray has
                  // not shrunk since this adapter captured its count.
                  json_data = jArray.getJSONObject(position);

                  InboxActivity.this.date = json_data.get("date_sent").toString();
                  InboxActivity.this.sendername = json_data.get("full_name").toString();
                  InboxActivity.this.subject  = json_data.get("subject").toString();

                  // date_sent is parsed by Util and shown in its short date form.
                  tx1.setText(Util.formatShortDate(Util.parseSystemDate(date)));
                  tx2.setText(InboxActivity.this.sendername);
                  tx3.setText(InboxActivity.this.subject);

                  // Unread messages are shown in bold, and a recycled row of a read one is reset
                  if("null".equals(json_data.getString("date_read"))){
                      tx1.setTypeface(null, Typeface.BOLD);
                      tx2.setTypeface(null, Typeface.BOLD);
                      tx3.setTypeface(null, Typeface.BOLD);
				  } else {
                      tx1.setTypeface(null, Typeface.NORMAL);
                      tx2.setTypeface(null, Typeface.NORMAL);
                      tx3.setTypeface(null, Typeface.NORMAL);
				  }

              } catch (JSONException e) {
              }


              // Each call re-attaches a listener capturing this position, so a recycled view opens
              // the message of the row it now shows.
              v.setClickable(true);

              //we defined our own on clicks below for each item
              v.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View l) {

                      Intent intent = new Intent(InboxActivity.this, ViewMessageActivity.class);
                      String date_read=null;

                      try {
                          JSONObject jObject;
                          jObject = jArray.getJSONObject(position);
                          // msgId is an activity field, holding the id of the last row tapped;
                          // that value goes into the intent below.
                          msgId = jObject.getInt("id");
                          date_read = jObject.getString("date_read");

                      } catch (JSONException e) {
                      }

					  // getString yields the text "null" for a JSON null, so this matches a
					  // message with no read date; only such a message adjusts the unread count,
					  // by -1, before the message screen opens.
					  if("null".equals(date_read)){
						  adjustUnreadCount(-1);
					  }

                      intent.putExtra("btp", 1);
                      intent.putExtra("messageId", msgId);

                      startActivity(intent);

                  }

              });

              return v;

          }
      }

}
