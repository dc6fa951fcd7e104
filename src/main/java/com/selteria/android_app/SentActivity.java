/*
 * Shows the messages the user has sent, fetched synchronously from the server, and opens
 * ViewMessageActivity for a tapped row. get_sent_messages fills jArray and inboxNum. Each
 * MyAdapter fixes its row count from inboxNum when built and reads row data from jArray by
 * position. senttoname is shared state that getView builds up for each row and then resets. When
 * the first fetch yields no messages, the list layout is replaced by the shared empty-content
 * layout.
 */
package com.selteria.android_app;

import android.content.Context;
import android.content.Intent;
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

public class SentActivity extends BaseActivity {
    ListView listView;
    Integer inboxNum = 0;
    /**
     * jArray2 holds the recipients array of the row most recently bound.
     */
    JSONArray jArray = new JSONArray(),jArray2;
    String date;
    String subject;
    String senttoname;
    Integer msgId;
    Integer userId;
    /**
     * Calls "get_sent_messages" without parameters and keeps the "messages" array and its size. On
     * a JSON error both keep their earlier values, so a failed refresh leaves the previous rows in
     * place.
     */
    public void get_sent_messages()
    {

        try
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            JSONTokener tokener = new JSONTokener(Util.makeRequest(this, "get_sent_messages", nameValuePairs).toString());
            JSONObject jObject = new JSONObject(tokener);
            jArray = jObject.getJSONArray("messages");
            inboxNum=jArray.length();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }



    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.msg_sent_layout);

        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Starts the name buffer empty so the first row bound does not join its names onto an old
        // value.
        senttoname=null;
            get_sent_messages();
        listView = (ListView) findViewById(R.id.listView1);
        final MyAdapter adapter = new MyAdapter(this);
        listView.setAdapter(adapter);

        Button button = (Button) findViewById(R.id.button1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row count is captured when an adapter is built, so a new one shows the new rows.
                get_sent_messages();
                listView.setAdapter(new MyAdapter(SentActivity.this));
            }
        });

        Button back = (Button) findViewById(R.id.backToWelcome);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userId = Data.userId;
        // If the fetch failed, jArray is still empty, so the empty screen shows.
        if (jArray.length()==0)
        {
            setContentView(R.layout.empty_content_layout);
            super.initSlidingDrawer();
            TextView header = (TextView) findViewById(R.id.header);
            TextView msg = (TextView) findViewById(R.id.messageTextView);
            msg.setText("You do not have any messages in your sent box");
            header.setText("Sent");
            Button back_button = (Button) findViewById(R.id.backToWelcome);
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public  class MyAdapter extends BaseAdapter {

        /**
         * The row count is read once, when the adapter is built; inboxNum 4 gives four rows.
         * strings holds only nulls and serves just for that count.
         */
        final  int NumberOfItem = inboxNum;
        private String[] strings = new String[NumberOfItem];

        private Context context;
        private LayoutInflater layoutInflater;

        MyAdapter(Context c) {
            context = c;
            layoutInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return strings.length;
        }

        @Override
        public Object getItem(int i) {
            return strings[i];
        }

        @Override
        public  long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View list;

            if (convertView == null) {
                list = layoutInflater.inflate(R.layout.inbox_list_layout, null);
            } else {
               list = convertView;
            }

            TextView textView1 = (TextView) list.findViewById(R.id.textView1); //date
            TextView textView2 = (TextView) list.findViewById(R.id.textView2); //recipients
            TextView textView3 = (TextView) list.findViewById(R.id.textView3); //subject

            try {
                JSONObject json_data = jArray.getJSONObject(position);

                // date_sent is read through get().toString(), so it is taken as text whatever its
                // JSON type, and is later parsed and reformatted for display.
                date=json_data.get("date_sent").toString();
                jArray2=json_data.getJSONArray("recipients");
                // Recipient names are joined with ", " in array order: names X then Y give "X, Y",
                // and a single recipient gives just that name.
                for(int i=0;i<jArray2.length();i++) {
                    JSONObject json_data2 = jArray2.getJSONObject(i);
                    if (senttoname!=null)
                    {
                        senttoname = senttoname+ ", " +json_data2.get("full_name").toString();
                    }
                    else
                    {
                        senttoname = json_data2.get("full_name").toString();
                    }
                }
                subject=json_data.get("subject").toString();

                textView1.setText(Util.formatShortDate(Util.parseSystemDate(date)));
                textView2.setText(senttoname);
                textView3.setText(subject);
                // The joined names are cleared after each row so the next row does not add its
                // names onto these. If an exception skips this line, the catch clears them.
                senttoname=null;

            } catch (JSONException e) {
                senttoname=null;
            }

            list.setClickable(true);
            list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myintent = new Intent(SentActivity.this, ViewMessageActivity.class);
                    try {
                        // The message id is read at click time from the row's position and passed
                        // as messageId, with btp set to 3, to the viewing screen.
                        JSONObject json_data = jArray.getJSONObject(position);
                        msgId = json_data.getInt("id");
                    } catch (JSONException e) {
                    }
                myintent.putExtra("btp",3);
                myintent.putExtra("messageId",msgId);
                startActivity(myintent);
                }
            });
            return list;
        }
    }
}
