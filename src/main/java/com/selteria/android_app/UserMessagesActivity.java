package com.selteria.android_app;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Data;
import com.readystatesoftware.viewbadger.BadgeView;

/**
 * Menu for messages, notifications and buddy requests, with a count badge on the inbox,
 * notifications and requests entries.
 */
public class UserMessagesActivity extends BaseActivity {
	
  Integer userId;
  BadgeView inboxBadge;
  BadgeView notificationsBadge;
  BadgeView requestsBadge;
  
  @Override
  protected void notificationCountUpdated(){
    super.notificationCountUpdated();
	  
	if(inboxBadge != null){
	  	if(mUnreadCount == 0){
	  		inboxBadge.setVisibility(View.GONE);
	  	} else {
	  		inboxBadge.setText(String.format("%d", mUnreadCount));
	  		inboxBadge.setVisibility(View.VISIBLE);
	  	}
	}
	
	if(notificationsBadge != null){
	  	if(mNotificationCount == 0){
	  		notificationsBadge.setVisibility(View.GONE);
	  	} else {
	  		notificationsBadge.setText(String.format("%d", mNotificationCount));
	  		notificationsBadge.setVisibility(View.VISIBLE);
	  	}
	}
	
	if(requestsBadge != null){
		if(mBuddyRequestCount == 0){
			requestsBadge.setVisibility(View.GONE);
		} else {
			requestsBadge.setText(String.format("%d", mBuddyRequestCount));
			requestsBadge.setVisibility(View.VISIBLE);
		}
	}
	
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.user_messages_layout);
    super.onCreate(savedInstanceState);

    // permitAll lifts StrictMode's limits on this thread, including the one against network access
    // on the main thread.
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);

    userId = Data.userId;
	    
    Button backButton = (Button)findViewById(R.id.backButton);
    backButton.setOnClickListener(new View.OnClickListener() {
    		@Override
            public void onClick(View v) {
    			finish();
             }
        });
    
    Button inboxButton = (Button)findViewById(R.id.inboxButton);
    inboxButton.setOnClickListener(new View.OnClickListener() {
		@Override
        public void onClick(View v) {
			Intent intent = new Intent(UserMessagesActivity.this, InboxActivity.class);
			startActivity(intent);
         }
    });
    
    View inboxContainer = findViewById(R.id.inboxContainer);
    // Each badge is built from the counts as they stand now, then hidden if the count is zero;
    // later changes come through notificationCountUpdated.
    inboxBadge = new BadgeView(this, inboxContainer);
    inboxBadge.setText(String.format("%d", mUnreadCount));
    inboxBadge.show();
    if(mUnreadCount == 0) inboxBadge.setVisibility(View.GONE);
    
    Button composeButton = (Button)findViewById(R.id.composeButton);
    composeButton.setOnClickListener(new View.OnClickListener() {
		@Override
        public void onClick(View v) {
			Intent intent = new Intent(UserMessagesActivity.this, ComposeActivity.class);
			// Request code 4 must match the check in onActivityResult, where it picks the sent or
			// cancelled toast.
			startActivityForResult(intent, 4);
         }
    });
    
    Button sentButton = (Button)findViewById(R.id.sentButton);
    sentButton.setOnClickListener(new View.OnClickListener() {
		@Override
        public void onClick(View v) {
			Intent intent = new Intent(UserMessagesActivity.this, SentActivity.class);
			startActivity(intent);
         }
    });
    
    Button requestsButton = (Button)findViewById(R.id.requestsButton);
    requestsButton.setOnClickListener(new View.OnClickListener() {
		@Override
        public void onClick(View v) {
			Intent intent = new Intent(UserMessagesActivity.this, RequestsActivity.class);
			startActivity(intent);
         }
    });
    
    View requestsContainer = findViewById(R.id.requestsContainer);
    requestsBadge = new BadgeView(this, requestsContainer);
    requestsBadge.setText(String.format("%d", mBuddyRequestCount));
    requestsBadge.show();
    if(mBuddyRequestCount == 0) requestsBadge.setVisibility(View.GONE);
    
    Button notificationsButton = (Button)findViewById(R.id.notificationsButton);
    notificationsButton.setOnClickListener(new View.OnClickListener() {
		@Override
        public void onClick(View v) {
			Intent intent = new Intent(UserMessagesActivity.this, NotificationsActivity.class);
			startActivity(intent);
         }
    });
    
    View notificationsContainer = findViewById(R.id.notificationsContainer);
    notificationsBadge = new BadgeView(this, notificationsContainer);
    notificationsBadge.setText(String.format("%d", mNotificationCount));
    notificationsBadge.show();
    if(mNotificationCount == 0) notificationsBadge.setVisibility(View.GONE);
             
  }

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, "Message Sent Successfully", Toast.LENGTH_SHORT).show();
			}
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Message Canceled", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	
}
