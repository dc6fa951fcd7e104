/*
 * Base for the app's screens, giving each a shared notification badge and a toolbar drawer. The
 * first onCreate in the process starts one static Timer that polls the server every ten seconds.
 * Each poll stores three static counters and broadcasts to every registered activity, which
 * redraws its own badge from their sum on the UI thread. Local changes go through the adjust
 * methods, which also broadcast. Subclasses must set their content view before calling
 * super.onCreate, since initSlidingDrawer looks up the drawer, badge and buttons there.
 */
package com.selteria.android_app.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selteria.android_app.LoginActivity;
import com.selteria.android_app.MembersActivity;
import com.selteria.android_app.PhotosActivity;
import com.selteria.android_app.R;
import com.selteria.android_app.ReviewsActivity;
import com.selteria.android_app.StoriesActivity;
import com.selteria.android_app.UserMessagesActivity;
import com.selteria.android_app.UserProfileActivity;
import com.selteria.android_app.VideosActivity;
import com.selteria.android_app.WelcomeActivity;
import com.selteria.android_app.elements.WrappingSlidingDrawer;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BaseActivity extends Activity {
	
	/////////////////////////////////////////////
	// This stuff sets up notification badge processing

	protected static Timer mNotificationCountTimer = null;
	
	/**
	 * Shared by every activity: each poll overwrites them, and the adjust methods change them in
	 * place and clamp them at zero.
	 */
	protected static int mUnreadCount = 0;
	protected static int mNotificationCount = 0;
	protected static int mBuddyRequestCount = 0;
	
	/**
	 * Each activity adds itself in onCreate and removes itself in onDestroy. A subclass that
	 * overrides either one must call super, or a destroyed activity keeps receiving updates. The
	 * timer thread walks it while the UI thread changes it, so it is a copy-on-write list.
	 */
	protected static List<BaseActivity> mNotificationCountListeners = new CopyOnWriteArrayList<BaseActivity>();
	
	/**
	 * Drawn over the layout's toolbarBadge view. It stays null when the layout has none, and count
	 * updates then change nothing on this activity.
	 */
	protected BadgeView mToolbarBadgeView = null;
	
	/**
	 * Runs on the timer thread. Only while Data.userId is above 0 does it request
	 * "get_message_center_count" with no parameters, read the three counts and broadcast. Any
	 * exception is printed and dropped. Because the counts are assigned one at a time, a reply
	 * lacking "notification_count" still updates the unread count but skips the broadcast, so
	 * badges show it only after the next successful poll or adjust.
	 */
	protected static void refreshNotificationCount(BaseActivity baseActivity)
	{
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
			if (Data.userId > 0)
			{
				JSONTokener responseTokener = new JSONTokener(Util.makeRequest(baseActivity, "get_message_center_count", nameValuePairs).toString());
				JSONObject response = new JSONObject(responseTokener);
				
				mUnreadCount = response.getInt("unread_count");
				mNotificationCount =  response.getInt("notification_count");
				mBuddyRequestCount =  response.getInt("buddy_request_count");
				
				broadcastNotificationCountUpdate(baseActivity);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts one Runnable per registered activity through baseActivity.runOnUiThread, so each
	 * notificationCountUpdated runs on the main thread even when called from the timer thread;
	 * when called on the UI thread, runOnUiThread runs it at once. Iterating the copy-on-write
	 * list walks a snapshot, so activities added or removed meanwhile don't disturb the loop.
	 */
	static protected void broadcastNotificationCountUpdate(final BaseActivity baseActivity)
	{
		for (final BaseActivity l: mNotificationCountListeners)
		{
			baseActivity.runOnUiThread(new Runnable(){
				public void run()
				{
					l.notificationCountUpdated();
				}
			});
		}
	}
	
	protected void adjustUnreadCount(int delta)
	{
		// Clamped at zero: with 2 unread and a delta of -5, the sum -3 becomes 0.
		mUnreadCount += delta;
		if (mUnreadCount < 0) { 
			mUnreadCount = 0; 
		}
		broadcastNotificationCountUpdate(this);
	}
	
	protected void adjustNotificationCount(int delta)
	{
		mNotificationCount += delta;
		if (mNotificationCount < 0) { 
			mNotificationCount = 0; 
		}
		broadcastNotificationCountUpdate(this);
	}
	
	protected void adjustBuddyRequestCount(int delta)
	{
		mBuddyRequestCount += delta;
		if (mBuddyRequestCount < 0) { 
			mBuddyRequestCount = 0; 
		}
		broadcastNotificationCountUpdate(this);
	}
	
	/**
	 * Shows the sum of the three static counters on this activity's badge. For example, 3 unread,
	 * 0 notifications and 1 buddy request show "4"; a total of 0 hides the badge.
	 */
	protected void notificationCountUpdated()
	{
		if (mToolbarBadgeView != null)
		{
			int total = mUnreadCount + mNotificationCount + mBuddyRequestCount;
			
			if (total > 0)
			{
				mToolbarBadgeView.setText(String.format("%d", total));
				mToolbarBadgeView.setVisibility(View.VISIBLE);
			}
			else
			{
				mToolbarBadgeView.setVisibility(View.GONE);
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		// Kick off the timer if this is the first time through this function
		if (null == mNotificationCountTimer)
		{
			mNotificationCountTimer = new Timer();
			// The task captures this first activity and uses it for every later request and UI
			// post. A delay of 0 polls at once, then every 10000 ms, on the Timer's own thread.
			mNotificationCountTimer.schedule(new TimerTask()
			{
			     public void run() 
			     {
			    	 refreshNotificationCount(BaseActivity.this);
			     }
			 }, 0, 10000);			
		}
		
		// Attach ourselves as a listener to the notification updates.
		mNotificationCountListeners.add(this);
		
		// Now hook up the drawer.
		initSlidingDrawer();
		
	}
	
	public void startRootActivity(Intent activity)
	{
		if (this instanceof WelcomeActivity)
		{
			// If this is already the welcome activity, just start the new activity
			startActivity(activity);
		}
		else
		{
			// If this is not the welcome activity, send the activity as a parameter to the welcome screen.
			WelcomeActivity.setBaseIntent(activity);
			// CLEAR_TOP finishes the activities above an existing WelcomeActivity in the task
			// instead of stacking a new one. The target intent travels through the static setter,
			// not as an extra.
			Intent welcome = new Intent(this,WelcomeActivity.class);
			welcome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(welcome);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mNotificationCountListeners.remove(this);
	}
	
	public void initSlidingDrawer()
	{
		// Each view is looked up in the subclass's layout and may be absent; only the ones found
		// get a listener.
		final WrappingSlidingDrawer toolbarDrawer = (WrappingSlidingDrawer) findViewById(R.id.toolbarDrawer);

		View toolbarBadge = findViewById(R.id.toolbarBadge);
		Button toolbarProfileButton = (Button) findViewById(R.id.toolbarProfileButton);
		Button toolbarPhotosButton = (Button) findViewById(R.id.toolbarPhotosButton);
		Button toolbarStoriesButton = (Button) findViewById(R.id.toolbarStoriesButton);
		Button toolbarVideosButton = (Button) findViewById(R.id.toolbarVideosButton);
		Button toolbarReviewsButton = (Button) findViewById(R.id.toolbarReviewsButton);
		Button toolbarMessageCenterButton = (Button) findViewById(R.id.toolbarMessageCenterButton);
		Button toolbarMembersButton = (Button) findViewById(R.id.toolbarMembersButton);
		Button toolbarOutfittersButton = (Button) findViewById(R.id.toolbarOutfittersButton);
		Button toolbarVendorsButton = (Button) findViewById(R.id.toolbarVendorsButton);
		Button toolbarSignOutButton = (Button) findViewById(R.id.toolbarSignOutButton);
		
		if (toolbarBadge != null)
		{
			// The badge starts with text "0" and hidden. notificationCountUpdated then applies the
			// current static counts at once, so a new screen shows the total without waiting for
			// the next ten-second poll.
			mToolbarBadgeView = new BadgeView(this, toolbarBadge);
			mToolbarBadgeView.setText("0");
			mToolbarBadgeView.show();
			mToolbarBadgeView.setVisibility(View.GONE);
			notificationCountUpdated();
		}
		
		if (toolbarProfileButton != null)
		{
			toolbarProfileButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					//Close the toolbar
					toolbarDrawer.animateClose();
					
					//Open this user's profile
					Intent user_profile_activity = new Intent(BaseActivity.this, UserProfileActivity.class);
					// The profile button opens the signed-in user's own profile, taking the id
					// from Data.
					user_profile_activity.putExtra("user_id", Data.userId);
					
					startRootActivity(user_profile_activity);
				}
				});
        
		}
		
		if (toolbarStoriesButton != null)
		{
			toolbarStoriesButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					//Close the toolbar
					toolbarDrawer.animateClose();
					
					Intent stories_activity = new Intent(BaseActivity.this, StoriesActivity.class);
					
					startRootActivity(stories_activity);
				}
				});
        
		}
		
		if (toolbarPhotosButton != null)
		{
			toolbarPhotosButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					//Close the toolbar
					toolbarDrawer.animateClose();
					
					Intent photos_activity = new Intent(BaseActivity.this, PhotosActivity.class);
					
					startRootActivity(photos_activity);
				}
				});
        
		}
		
		if (toolbarVideosButton != null)
		{
			toolbarVideosButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					//Close the toolbar
					toolbarDrawer.animateClose();
					
					Intent videos_activity = new Intent(BaseActivity.this, VideosActivity.class);
					
					startRootActivity(videos_activity);
				}
				});
        
		}
		
		if (toolbarReviewsButton != null)
		{
			toolbarReviewsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					//Close the toolbar
					toolbarDrawer.animateClose();
					
					Intent reviews_activity = new Intent(BaseActivity.this, ReviewsActivity.class);
					
					startRootActivity(reviews_activity);
				}
				});
        
		}
		
		if (toolbarMessageCenterButton != null)
		{
			toolbarMessageCenterButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					//Close the toolbar
					toolbarDrawer.animateClose();
					
					Intent messages_activity = new Intent(BaseActivity.this, UserMessagesActivity.class);
					
					startRootActivity(messages_activity);
				}
				});
        
		}
		
		if (toolbarMembersButton != null)
		{
			toolbarMembersButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					//Close the toolbar
					toolbarDrawer.animateClose();
					
					Intent members_activity = new Intent(BaseActivity.this, MembersActivity.class);
					// The members, outfitters and vendors buttons all open MembersActivity and
					// differ only in the "user_type" extra.
					members_activity.putExtra("user_type", "member");
					
					startRootActivity(members_activity);
				}
				});
        
		}
		
		if (toolbarOutfittersButton != null)
		{
			toolbarOutfittersButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					//Close the toolbar
					toolbarDrawer.animateClose();
					
					Intent outfitters_activity = new Intent(BaseActivity.this, MembersActivity.class);
					outfitters_activity.putExtra("user_type", "outfitter");
					startRootActivity(outfitters_activity);
				}
				});
        
		}
		
		if (toolbarVendorsButton != null)
		{
			toolbarVendorsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					//Close the toolbar
					toolbarDrawer.animateClose();
					
					Intent vendors_activity = new Intent(BaseActivity.this, MembersActivity.class);
					vendors_activity.putExtra("user_type", "vendor");
					
					startRootActivity(vendors_activity);
				}
				});
        
		}
		
		if (toolbarSignOutButton != null)
		{
			toolbarSignOutButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					//Close the toolbar
					toolbarDrawer.animateClose();
					
					LoginActivity.clearUserCredentials(BaseActivity.this);
					// Unlike the other buttons, sign-out bypasses startRootActivity and starts
					// LoginActivity directly with CLEAR_TOP.
					Intent i = new Intent(BaseActivity.this, LoginActivity.class);
	                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                
	                // Start the activity
	                startActivity(i);
				}
			});
        
		}
	}
	

}
