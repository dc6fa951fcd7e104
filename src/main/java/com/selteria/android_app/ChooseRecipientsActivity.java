/*
 * Lets the user tick recipients from the member list fetched for the current user and returns
 * their ids and names. onCreate loads members through getBuddies using Data.userId and preselects
 * those whose id is in the "recipientIds" extra. It then shows the list through RecipientsAdapter.
 * selectedRecipients is shared state: row clicks toggle entries in it, getView reads it to set
 * each checkbox, and the back button turns it into a "recipients" Bundle of parallel id and name
 * lists. It holds the same Recipient instances as users, and Recipient does not override equals,
 * so contains and remove compare references.
 */
package com.selteria.android_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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

public class ChooseRecipientsActivity extends BaseActivity {
    Integer id;
    Integer userId;
    String name;
    ListView listView;
    RecipientsAdapter adapter;
    /**
     * The order of this list sets the row positions used by the adapter and the click handler.
     */
    ArrayList<Recipient> users;
    ArrayList<Recipient> selectedRecipients;

    /**
     * Builds one Recipient per "members" entry from "id" and "full_name". Returns an empty list
     * when the response cannot be parsed as JSON.
     */
    public ArrayList<Recipient> getBuddies(Integer userId){
        try{
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // userId must be non-null here, or toString throws before any request is made.
            nameValuePairs.add(new BasicNameValuePair("user_id", userId.toString()));

            JSONTokener jsonTokener = new JSONTokener(Util.makeRequest(this, "get_members", nameValuePairs).toString());
            JSONObject jsonObjectReq = new JSONObject(jsonTokener);
            JSONArray jArray = jsonObjectReq.getJSONArray("members");

            ArrayList<Recipient> recipients = new ArrayList<Recipient>();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                // A member missing "id" or "full_name" throws, which discards the members parsed
                // so far and leads to the empty list below.
                Recipient r = new Recipient(json_data.getInt("id"), json_data.getString("full_name"));
                recipients.add(r);
            }

            return recipients;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<Recipient>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.choose_recipients_layout);
        super.onCreate(savedInstanceState);

        // Allows everything on this thread so the member request made in onCreate can run on the
        // UI thread without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Data.userId must be set before this activity starts, because getBuddies needs a non-null
        // id.
        userId = Data.userId;

        users = getBuddies(userId);

        selectedRecipients = new ArrayList<Recipient>();
        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            ArrayList<Integer> rIds = extras.getIntegerArrayList("recipientIds");

            if(rIds!=null){
                ArrayList<Integer> selectedIds = new ArrayList<Integer>();
                for(Integer id:rIds){
                    selectedIds.add(id);
                }
                // Preselected recipients follow the order of users, not of the passed ids; ids
                // with no matching member are dropped. r.id is boxed to Integer so contains
                // compares values.
                for(Recipient r:users){
                    if(selectedIds.contains(r.id)){
                        selectedRecipients.add(r);
                    }
                }
            }
        }

        this.listView = (ListView) this.findViewById(R.id.listView1);
        this.adapter = new RecipientsAdapter(this, users);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Recipient recipient = (Recipient) parent.getAdapter().getItem(position);
                CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox1);
                // The checkbox is flipped first, so isChecked below reports the new state.
                cb.setChecked(!cb.isChecked());
                if(cb.isChecked()){
                    // Guards against adding the same Recipient twice when a row is clicked
                    // repeatedly.
                    if(!selectedRecipients.contains(recipient)){
                        selectedRecipients.add(recipient);
                    }
                }else{
                    selectedRecipients.remove(recipient);
                }
            }
        });

        Button back = (Button) findViewById(R.id.button1);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // With nothing selected the result still has RESULT_OK but carries no "recipients"
                // extra.
                if (selectedRecipients.size() > 0) {
                    ArrayList<Integer> ids = new ArrayList<Integer>();
                    ArrayList<String> names = new ArrayList<String>();
                    // ids and names are filled in the same order, so index k of each list
                    // describes the same recipient.
                    for (Recipient recipient : selectedRecipients) {
                        ids.add(recipient.id);
                        names.add(recipient.name);
                    }
                    Bundle data = new Bundle();
                    data.putIntegerArrayList("ids", ids);
                    data.putStringArrayList("names", names);
                    i.putExtra("recipients", data);
                }
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    public class RecipientsAdapter extends BaseAdapter {

        ArrayList<Recipient> users;
        private Context context;
        private LayoutInflater layoutInflater;

        RecipientsAdapter(Context c, ArrayList<Recipient> users) {
            this.context = c;
            this.layoutInflater = LayoutInflater.from(this.context);
            this.users = users;
        }

        @Override
        public int getCount() {
            return this.users.size();
        }

        @Override
        public Object getItem(int position) {
            return this.users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row positions double as ids because members have no stable id at the adapter level.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            View v = null;

            if(convertView == null) {
                v = layoutInflater.inflate(R.layout.recipient_list_layout, null);
            } else {
                v = convertView;
            }

            Recipient user = this.users.get(pos);
            TextView textView = (TextView) v.findViewById(R.id.textView1);
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox1);
            textView.setText(user.name);

            // Recycled rows keep their previous checkbox state, so it is set on every bind from
            // selectedRecipients.
            if(selectedRecipients.contains(user)){
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            return v;
        }

    }

    protected class Recipient {
        public int id;
        public String name;

        public Recipient(int id, String name){
            this.id = id;
            this.name = name;
        }
    }
}
