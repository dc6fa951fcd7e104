/*
 * Shows the user's buddy requests in a two-group expandable list, with incoming requests in group
 * 0 and outgoing ones in group 1, and lets the user answer incoming ones. refreshListView fetches
 * the server reply with getBuddyRequests, parses it into a RequestsData, and swaps in a fresh
 * RequestsAdapter while keeping each group's expanded state. Tapping an incoming row opens a
 * dialog whose choices call updateBuddyRequest and then refresh the list. One of those choices
 * also opens ComposeActivity with request code 5, which onActivityResult answers with a toast. All
 * network calls run synchronously on the calling thread.
 */
package com.selteria.android_app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestsActivity extends BaseActivity {
    /**
     * Set in onCreate before the first refreshListView, since getGroupView and getChildView both
     * inflate rows through it.
     */
    LayoutInflater mInflater;

    /**
     * Splits one server reply into the two lists the adapter shows. Each array is read in its own
     * try block, so a missing or malformed "outgoing_requests" does not discard what was read from
     * "requests". A bad entry stops only its own loop and keeps the entries before it. Both lists
     * are created before parsing, so the adapter gets empty lists rather than null.
     */
    protected class RequestsData
    {
        ArrayList<RequestData> incomingRequests;
        ArrayList<RequestData> outgoingRequests;

        public RequestsData(JSONObject data)
        {
            incomingRequests = new ArrayList<RequestData>();
            outgoingRequests = new ArrayList<RequestData>();

            JSONArray jArray;
            try
            {
                // The "requests" key holds the incoming requests; each entry must carry "id",
                // "user_id", "full_name", "date" and "subject".
                jArray = data.getJSONArray("requests");
                for (int i = 0; i < jArray.length(); i++)
                {
                    JSONObject json_data = jArray.getJSONObject(i);
                    RequestData reqData = new RequestData(json_data.getInt("id"),
                            json_data.getInt("user_id"),
                            json_data.getString("full_name"),
                            Util.parseSystemDate(json_data.getString("date")),
                            json_data.getString("subject"));
                    incomingRequests.add(reqData);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            try
            {
                // Outgoing entries are read with the same keys as incoming ones.
                jArray = data.getJSONArray("outgoing_requests");
                for (int i = 0; i < jArray.length(); i++)
                {
                    JSONObject json_data = jArray.getJSONObject(i);
                    RequestData reqData = new RequestData(json_data.getInt("id"),
                            json_data.getInt("user_id"),
                            json_data.getString("full_name"),
                            Util.parseSystemDate(json_data.getString("date")),
                            json_data.getString("subject"));
                    outgoingRequests.add(reqData);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * One request row. id is the request id sent back to the server and also returned as the
     * combined child id. userId is passed to ComposeActivity as the recipient when an incoming
     * request is accepted with a message.
     */
    protected class RequestData
    {
        public RequestData(int id, int userId, String name, Date date, String subject)
        {
            this.id = id;
            this.userId = userId;
            this.name = name;
            this.date = date;
            this.subject = subject;
        }
        public int id;
        public int userId;
        public String name;
        public Date date;
        public String subject;
    }

    /**
     * Calls the server action "get_buddy_requests" with no parameters and parses the string form
     * of the reply as one JSON object. If the reply is not valid JSON, the exception is printed
     * and null is returned.
     */
    public JSONObject getBuddyRequests()
    {
        JSONObject jRet = null;
        try
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            JSONTokener tokener = new JSONTokener(Util.makeRequest(this, "get_buddy_requests", nameValuePairs).toString());
            jRet = new JSONObject(tokener);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jRet;
    }

    /**
     * Rebuilds the list from a fresh server reply. Each group's expanded state is read before
     * setAdapter so it can be restored afterwards. On the first call there is no adapter yet, so
     * both groups start expanded. Example: if the user has collapsed group 1 and left group 0
     * open, isFirstExpanded stays true and isSecondExpanded becomes false, so after the refresh
     * only group 0 is opened again.
     */
    public void refreshListView()
    {
        JSONObject requestResponse = getBuddyRequests();
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.listView);

        boolean isFirstExpanded = true;
        if (listView.getAdapter() != null && !listView.isGroupExpanded(0))
            isFirstExpanded = false;
        boolean isSecondExpanded = true;
        if (listView.getAdapter() != null && !listView.isGroupExpanded(1))
            isSecondExpanded = false;
        RequestsData data = new RequestsData(requestResponse);
        RequestsAdapter adapter = new RequestsAdapter(data);
        listView.setAdapter(adapter);
        if (isFirstExpanded)
            listView.expandGroup(0);
        if (isSecondExpanded)
            listView.expandGroup(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.msg_requests_layout);
        super.onCreate(savedInstanceState);
        // Permits all operations on this thread, which lets the synchronous makeRequest calls
        // reached from onCreate and from the click handlers run on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mInflater = LayoutInflater.from(this);
        // The first load comes after mInflater is set, because building the rows inflates layouts
        // through it.
        refreshListView();

        Button refreshButton = (Button) findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshListView();
            }
        });

        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends the answer for one request to "update_buddy_request", with accept "0" to reject and
     * "1" to accept. It returns true only when the reply's "success" is true. A false flag, a
     * missing key or an unparsable reply all give false, since the JSONException is caught.
     * Callers refresh the list only on true.
     */
    public Boolean updateBuddyRequest(int requestId, String accept)
    {
        Boolean bRet = false;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The id is sent as decimal text, so request 42 becomes "42".
        nameValuePairs.add(new BasicNameValuePair("request_id", String.format("%d", requestId)));
        nameValuePairs.add(new BasicNameValuePair("accept", accept));
        JSONTokener tokener = new JSONTokener(Util.makeRequest(this, "update_buddy_request", nameValuePairs).toString());
        try {
            JSONObject jObject = new JSONObject(tokener);
            if (jObject.getBoolean("success"))
            {
                bRet = true;
                // The request count is lowered only once the server has taken the answer.
                adjustBuddyRequestCount(-1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Request code 5 is the one used when the accept-and-message choice opens ComposeActivity.
     * RESULT_OK shows the sent toast and any other result shows the cancelled toast. Other request
     * codes only reach the base implementation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(RequestsActivity.this, "Message Sent Successfully", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(RequestsActivity.this, "Message Cancelled", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps RequestsData onto a fixed two-group list: group 0 reads incomingRequests and group 1
     * reads outgoingRequests. Any other position yields 0 children or null. The adapter keeps the
     * data it was built with, so refreshListView replaces the adapter rather than changing its
     * data.
     */
    public class RequestsAdapter extends BaseExpandableListAdapter
    {
        protected RequestsData mData;

        public RequestsAdapter(RequestsData data)
        {
            super();
            mData = data;
        }

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupPosition == 0 ? mData.incomingRequests.size() : (groupPosition == 1 ? mData.outgoingRequests.size() : 0);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition == 0 ? mData.incomingRequests : (groupPosition == 1 ? mData.outgoingRequests : null);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupPosition == 0 ? mData.incomingRequests.get(childPosition) : (groupPosition == 1 ? mData.outgoingRequests.get(childPosition) : null);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Child ids are positions inside a group, so they repeat across groups and shift when the
         * list changes; hasStableIds returns false to match.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Log.d("getChildView", String.format("%d-%d", groupPosition, childPosition));
            View ret = convertView;
            if (groupPosition == 0)
            {
                final RequestData requestData = mData.incomingRequests.get(childPosition);
                // The list recycles a row only within the same child type, so a non-null
                // convertView here came from the incoming layout and already holds these text
                // views.
                if (ret == null)
                {
                    Log.d("getChildView", String.format("inflate %d-%d", groupPosition, childPosition));
                    ret = mInflater.inflate(R.layout.request_incoming_list_layout, parent, false);
                }
                TextView dateTextView = (TextView) ret.findViewById(R.id.dateTextView);
                TextView nameTextView = (TextView) ret.findViewById(R.id.nameTextView);
                TextView subjectTextView = (TextView) ret.findViewById(R.id.subjectTextView);

                dateTextView.setText(Util.formatShortDate(requestData.date));
                nameTextView.setText(requestData.name);
                subjectTextView.setText(requestData.subject);
                // A new listener is set on every bind and replaces the one a recycled view carried
                // for another request, so the dialog always acts on this row's requestData.
                ret.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RequestsActivity.this);
                        builder.setTitle("Choose an action");
                        // The order of these choices fixes the meaning of which in the handler
                        // below: 0 rejects, 1 accepts, 2 accepts and opens a message, and 3 only
                        // closes the dialog.
                        CharSequence[] choices = {"Reject Buddy Request", "Accept Buddy Request", "Accept Request & Send Message", "Cancel"};
                        builder.setItems(choices, new DialogInterface.OnClickListener() {
                            private int requestId;
                            private int sourceUserId;
                            private String fullName;

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request fields are copied when a choice is picked, from the
                                // row captured when the view was bound.
                                requestId = requestData.id;
                                sourceUserId = requestData.userId;
                                fullName = requestData.name;
                                if (which == 0) {
                                    dialog.dismiss();
                                    // The dialog is dismissed before the blocking update call. The
                                    // list is refreshed only on success, so it then shows the
                                    // server's state after the answer, including the new group
                                    // counts.
                                    Boolean result = updateBuddyRequest(requestId, "0");
                                    if (result)
                                    {
                                        refreshListView();
                                        Toast.makeText(RequestsActivity.this, "Buddy Request Rejected", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        Toast.makeText(RequestsActivity.this, "There was an error processing your request", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                if (which == 1) {
                                    dialog.dismiss();
                                    Boolean result = updateBuddyRequest(requestId, "1");
                                    if (result)
                                    {
                                        refreshListView();
                                        Toast.makeText(RequestsActivity.this, "Buddy Request Accepted", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        Toast.makeText(RequestsActivity.this, "There was an error processing your request", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                if (which == 2){
                                    dialog.dismiss();
                                    // Accepts as choice 1 does, then opens ComposeActivity
                                    // addressed to the requester. rIds carries the user id as
                                    // text, to carries the display name, and single is set to
                                    // true. Request code 5 links the result to onActivityResult.
                                    Boolean result = updateBuddyRequest(requestId, "1");
                                    if (result)
                                    {
                                        refreshListView();
                                        Intent compose_message = new Intent(RequestsActivity.this, ComposeActivity.class);
                                        compose_message.putExtra("rIds", String.valueOf(sourceUserId));
                                        compose_message.putExtra("to", fullName);
                                        compose_message.putExtra("single", true);
                                        startActivityForResult(compose_message, 5);
                                    }
                                    else
                                    {
                                        Toast.makeText(RequestsActivity.this, "There was an error processing your request", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                if (which == 3)
                                {
                                    dialog.dismiss();
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                });
            }
            else if (groupPosition == 1)
            {
                // Outgoing rows show only the date and the name, and no click listener is set on
                // them.
                final RequestData requestData = mData.outgoingRequests.get(childPosition);
                if (ret == null)
                {
                    Log.d("getChildView", String.format("inflate %d-%d", groupPosition, childPosition));
                    ret = mInflater.inflate(R.layout.request_outgoing_list_layout, parent, false);
                }
                TextView dateTextView = (TextView) ret.findViewById(R.id.dateTextView);
                TextView nameTextView = (TextView) ret.findViewById(R.id.nameTextView);

                dateTextView.setText(Util.formatShortDate(requestData.date));
                nameTextView.setText(requestData.name);

            }
            return ret;
        }

        /**
         * Two child types keep incoming and outgoing row views apart when the list recycles them,
         * since their layouts differ. getChildType returns the group position, which is 0 or 1.
         */
        @Override
        public int getChildTypeCount()
        {
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition)
        {
            return groupPosition;
        }

        /**
         * Uses the server's request id as the combined child id. For example, an incoming row
         * whose request id is 17 gives 17 at any position. Any groupId other than 0 reads the
         * outgoing list.
         */
        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return groupId ==0 ? mData.incomingRequests.get((int) childId).id : mData.outgoingRequests.get((int) childId).id;
        }

        /**
         * Negates the group position, so group 0 gives 0 and group 1 gives -1.
         */
        @Override
        public long getCombinedGroupId(long groupId) {
            return groupId * -1L;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View ret = convertView;
            if (ret == null)
            {
                ret = mInflater.inflate(R.layout.request_group_layout, parent, false);
            }
            TextView requestTypeTextView = (TextView) ret.findViewById(R.id.requestTypeTextView);
            // The header shows the group's size, for example "Incoming Buddy Requests (3)" for
            // three incoming requests. Any position other than 0 gets the outgoing label.
            requestTypeTextView.setText(groupPosition == 0 ? String.format("Incoming Buddy Requests (%d)", mData.incomingRequests.size()) : String.format("Outgoing Buddy Requests (%d)", mData.outgoingRequests.size()));
            return ret;
        }

        /**
         * Returning false leaves row taps to the listener set on each incoming row view in
         * getChildView.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
