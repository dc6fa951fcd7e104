/*
 * Shows a user's profile, either the signed-in user's own or another user's, and links to that
 * user's content screens. onCreate first calls getProfile, which blocks on a "get_profile" request
 * and fills the shared profile fields. Only after that call returns does onCreate copy the fields
 * into the views, so the order of these steps matters. The user type decides which of three button
 * groups (member, outfitter, vendor) is made visible, and each button passes viewedUserId to its
 * target screen. The add-buddy button starts BuddyRequestActivity for a result, and
 * onActivityResult hides the button once that request succeeds.
 */
package com.selteria.android_app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Data;
import com.selteria.android_app.common.Util;
import com.selteria.android_app.elements.RoundedCornerImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserProfileActivity extends BaseActivity {

	/**
	 * Filled by getProfile from the "gender" key; onCreate maps only "M" and "F" to display text.
	 */
	String gender;
	String imageurl;
	Button back, memberStories, memberPhotos, memberVideos, memberSpecies;
	Button memberBuddies, memberReviews, memberGearbox, memberWishlist, memberNexthunts, memberDreamhunts, members;
	Button outfitterStories, outfitterPhotos, outfitterVideos, outfitterSpecies, outfitterReview, outfitterAccommodations;
	Button outfitterBuddies, vendorBuddies, vendorProducts, vendorReviews, vendorServices;
	Integer viewedUserId, thisuserid;
	/**
	 * The "user" object from the last get_profile reply; onCreate reads only the strings
	 * getProfile extracted from it.
	 */
	JSONObject userObject;
	/**
	 * usertype starts as "" while the other strings start null, so the equals checks in onCreate
	 * run without a null check even if getProfile never sets it.
	 */
	String fullname, location, caption, usertype = "";
	String phone, websiteurl;
	/**
	 * Boxed, so it stays null when getProfile fails before reading "allow_add_buddy"; a null value
	 * does not hide the add-buddy button.
	 */
	Boolean allowAddBuddy;
	/**
	 * Request code given to startActivityForResult for BuddyRequestActivity and matched again in
	 * onActivityResult.
	 */
	private int REQUEST_BUDDY_REQUEST = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		
	
		setContentView(R.layout.user_profile_layout); 
    	super.onCreate(savedInstanceState);
    	// allow network requests on the main thread
    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	StrictMode.setThreadPolicy(policy); 
		/*
    	 * get the user id of the viewed user
    	 * returned userId from the user who opened the activity
    	 */
		viewedUserId = null;
		thisuserid = null;
		
    	// When extras exist but hold no "user_id", getInt returns 0, so viewedUserId becomes 0
    	// rather than staying null.
    	Bundle extras = getIntent().getExtras();
    	if (extras !=null) {
    		viewedUserId = extras.getInt("user_id");
    	}
    	// This is the user opening the profile
		thisuserid = Data.userId;

		// Runs synchronously; every profile field read below is set by this call, so the view code
		// must stay after it.
		getProfile(viewedUserId);
		
		Button addBuddyButton = (Button) findViewById(R.id.addBuddyButton);
		// The button is hidden when the profile disallows buddy requests or when viewers look at
		// their own profile. Integer.equals compares values, so two separately boxed ids still
		// match.
		if ((allowAddBuddy != null && !allowAddBuddy) || (thisuserid.equals(viewedUserId))) {
			addBuddyButton.setVisibility(View.GONE);
		} else {
			addBuddyButton.setOnClickListener(new OnClickListener()  {

				@Override
				public void onClick(View arg0)  {
					Intent intent = new Intent(UserProfileActivity.this, BuddyRequestActivity.class);
					intent.putExtra("fullname", fullname);
					// target_id is sent as a String, while the content screens below receive
					// user_id as an Integer.
					intent.putExtra("target_id", viewedUserId.toString());
		            // The result returns to onActivityResult under REQUEST_BUDDY_REQUEST.
		            startActivityForResult(intent, REQUEST_BUDDY_REQUEST);
				}

	        }); 	
		}
		

		TextView top = (TextView) findViewById(R.id.myBuddiesHeader);
		// The header defaults to "My Profile" and is replaced for other users with the type name:
		// usertype "Vendor" gives "Vendor Profile", and an empty usertype gives " Profile".
		top.setText("My Profile");

		if (!thisuserid.equals(viewedUserId))
			top.setText(usertype+" Profile");
		TextView usernameTextView = (TextView) findViewById(R.id.usernameTextView);
		usernameTextView.setText(fullname);
		
		TextView userLocationTextView = (TextView) findViewById(R.id.userLocationTextView);
		userLocationTextView.setText(location);
		
		TextView userGenderTextView = (TextView) findViewById(R.id.userGenderTextView);
		// Writing "M".equals(gender) avoids dereferencing a null gender; any value other than "M"
		// or "F" leaves the view's layout text.
		if ("M".equals(gender))
			userGenderTextView.setText("Male");
		else if ("F".equals(gender))
			userGenderTextView.setText("Female");
		
		// phone and websiteurl are null only when getProfile threw before reading them; their
		// views then keep the layout text.
		if (phone != null) {
			TextView userPhoneTextView = (TextView) findViewById(R.id.userPhoneTextView);
			userPhoneTextView.setText(phone);
		}

		if (websiteurl != null) {
			TextView userWebsiteTextView = (TextView) findViewById(R.id.userWebsiteTextView);
			userWebsiteTextView.setText(websiteurl);
		}
	
		TextView userDescriptionTextView = (TextView) findViewById(R.id.userDescriptionTextView);
		userDescriptionTextView.setText(caption);
		
		RoundedCornerImageView userImageView = (RoundedCornerImageView) findViewById(R.id.imageView1);
		// imageurl is null here only if getProfile failed before reaching "image_url".
		userImageView.setImageUrl(imageurl);
		
		// All buttons are looked up regardless of user type, because a listener is attached to
		// each of them below.
		back = (Button) findViewById(R.id.backToWelcome);
    	memberStories = (Button) findViewById(R.id.memberStories);
    	memberPhotos = (Button) findViewById(R.id.memberPhotos);
    	memberVideos = (Button) findViewById(R.id.memberVideos);
    	memberSpecies = (Button) findViewById(R.id.memberSpecies);
    	memberBuddies = (Button) findViewById(R.id.memberBuddies);
    	memberReviews = (Button) findViewById(R.id.memberReviews);
    	memberWishlist = (Button) findViewById(R.id.memberWishList);
    	memberGearbox = (Button) findViewById(R.id.memberGearBox);
    	memberNexthunts = (Button) findViewById(R.id.memberNextHunts);
    	memberDreamhunts = (Button) findViewById(R.id.memberDreamHunts);
    	// Outfitters
    	outfitterStories = (Button) findViewById(R.id.outfitterStories);
    	outfitterPhotos = (Button) findViewById(R.id.outfitterPhotos);
    	outfitterVideos = (Button) findViewById(R.id.outfitterVideos);
    	outfitterSpecies = (Button) findViewById(R.id.outfitterSpecies);
    	outfitterBuddies = (Button) findViewById(R.id.outfitterBuddies);
    	outfitterReview = (Button) findViewById(R.id.outfitterReviews);
    	outfitterAccommodations = (Button) findViewById(R.id.outfitterAccommodations);
    	// Vendors 
    	vendorBuddies = (Button) findViewById(R.id.vendorBuddies);
    	vendorProducts = (Button) findViewById(R.id.vendorProducts);
    	vendorReviews = (Button) findViewById(R.id.vendorReviews);
    	vendorServices = (Button) findViewById(R.id.vendorServices);

	
    	// usertype stays "" if getProfile failed before reaching "user_type", and no group shows.
    	if (usertype.equals("Member")) {
    		// Only the group that matches usertype is set VISIBLE; buttons of the other groups
    		// keep the visibility the layout gives them.
    		memberStories.setVisibility(View.VISIBLE);
    		memberPhotos.setVisibility(View.VISIBLE);
    		memberVideos.setVisibility(View.VISIBLE);
    		memberSpecies.setVisibility(View.VISIBLE);
    		memberBuddies.setVisibility(View.VISIBLE);
    		memberReviews.setVisibility(View.VISIBLE);
    		memberWishlist.setVisibility(View.VISIBLE);
    		memberGearbox.setVisibility(View.VISIBLE);
    		memberNexthunts.setVisibility(View.VISIBLE);
    		memberDreamhunts.setVisibility(View.VISIBLE);
    	} else if (usertype.equals("Outfitter")) {
    		outfitterStories.setVisibility(View.VISIBLE);
    		outfitterPhotos.setVisibility(View.VISIBLE);
    		outfitterVideos.setVisibility(View.VISIBLE);
    		outfitterSpecies.setVisibility(View.VISIBLE);
    		outfitterBuddies.setVisibility(View.VISIBLE);
    		outfitterReview.setVisibility(View.VISIBLE);
    		outfitterAccommodations.setVisibility(View.VISIBLE);
        } else if (usertype.equals("Vendor")) {
        	vendorBuddies.setVisibility(View.VISIBLE);
        	vendorProducts.setVisibility(View.VISIBLE);
        	vendorReviews.setVisibility(View.VISIBLE);
        	vendorServices.setVisibility(View.VISIBLE);
        }
    	
        back.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {

				// Closes this screen and returns to the activity that started it.
				finish();

			}

        });      



        memberStories.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, StoriesActivity.class);
                // The viewed user's id goes to StoriesActivity; outfitterStories does the same.
                intent.putExtra("user_id", viewedUserId);
                startActivity(intent);


			}

        });

        memberPhotos.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				// On the viewer's own profile, UserPhotosActivity opens. For anyone else,
				// AlbumViewerActivity opens and also receives the display name.
				if (thisuserid.equals(viewedUserId)) {
					Intent intent = new Intent(UserProfileActivity.this, UserPhotosActivity.class);
					// btp is sent as 0 here and on each other screen that takes it;
					// UserVideosActivity falls back to 55 when the extra is absent.
					intent.putExtra("btp", 0);
	                intent.putExtra("user_id", viewedUserId);
	                startActivity(intent);
				} else {
					// This is for a buddy
					Intent intent = new Intent(UserProfileActivity.this, AlbumViewerActivity.class);
		            intent.putExtra("user_id", viewedUserId);
		            intent.putExtra("btp", 0);
		            intent.putExtra("name", fullname);
		            startActivity(intent);
				}  

			}

        });


        memberVideos.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, UserVideosActivity.class);
				intent.putExtra("btp", 0);
                intent.putExtra("user_id", viewedUserId);
                startActivity(intent);


			}

        }); 

        memberSpecies.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, SpeciesHuntedActivity.class);
				intent.putExtra("btp", 0);
                intent.putExtra("user_id", viewedUserId);
                startActivity(intent);


			}

        });

        memberBuddies.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, MembersActivity.class);
				// Buddies for every user type go to MembersActivity with the viewed id;
				// outfitterBuddies and vendorBuddies repeat this.
				intent.putExtra("user_id", viewedUserId);
                startActivity(intent);

			}

        });

        memberReviews.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, ReviewsActivity.class);
				intent.putExtra("btp", 0);
                intent.putExtra("user_id", viewedUserId);
                startActivity(intent);


			}

        });
        
        memberWishlist.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, WishListActivity.class);
                intent.putExtra("user_id", viewedUserId);
                startActivity(intent);


			}

        });

        memberGearbox.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, GearBoxActivity.class);
                intent.putExtra("user_id", viewedUserId);
                startActivity(intent);
			}

        });
        
        memberNexthunts.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, NextHuntsActivity.class);
                intent.putExtra("user_id", viewedUserId);
                startActivity(intent);


			}

        });

        memberDreamhunts.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, DreamHuntsActivity.class);
                intent.putExtra("user_id", viewedUserId);
                startActivity(intent);


			}

        });



        // Outfitters stuff
        outfitterAccommodations.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				// Accommodations exist only in the outfitter group, and the screen receives the
				// viewed user's id.
				Intent intent = new Intent(UserProfileActivity.this, AccommodationsActivity.class);
                intent.putExtra("user_id", viewedUserId);
                startActivity(intent);
			}

        });
        


        // outfitters
        outfitterBuddies.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, MembersActivity.class);
				intent.putExtra("user_id", viewedUserId);
                startActivity(intent);


			}

        });

        outfitterStories.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, StoriesActivity.class);
                intent.putExtra("user_id", viewedUserId);
                startActivity(intent);
			}

        });

        outfitterPhotos.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				// Uses the same own-profile versus other-user split as memberPhotos.
				if (thisuserid.equals(viewedUserId)) {
					Intent intent = new Intent(UserProfileActivity.this, UserPhotosActivity.class);
					intent.putExtra("btp", 0);
					intent.putExtra("user_id", viewedUserId);
					startActivity(intent);
				} else {
					// This is for a buddy
					Intent intent = new Intent(UserProfileActivity.this, AlbumViewerActivity.class);
		            intent.putExtra("user_id", viewedUserId);
		            intent.putExtra("btp", 0);
		            intent.putExtra("name", fullname);
		            startActivity(intent);
				} 

			}

        });


        outfitterVideos.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, UserVideosActivity.class);
				intent.putExtra("btp", 0);
                intent.putExtra("user_id", viewedUserId);
                startActivity(intent);



			}

        });

        outfitterSpecies.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, SpeciesHuntedActivity.class);
				intent.putExtra("btp", 0);
                intent.putExtra("user_id", viewedUserId);
                startActivity(intent);


			}

        });


        outfitterReview.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, ReviewsActivity.class);
				intent.putExtra("btp", 0);
                intent.putExtra("user_id", viewedUserId);
                startActivity(intent);


			}
        	 
        });
        
                 
        // Vendor
        vendorBuddies.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, MembersActivity.class);
				intent.putExtra("user_id", viewedUserId);
	            startActivity(intent);

			}

        });

        vendorReviews.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileActivity.this, ReviewsActivity.class);
				intent.putExtra("btp", 0);
	            intent.putExtra("user_id", viewedUserId);
	            startActivity(intent);


			}

        });

        vendorProducts.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View view) {
				// Products and services are vendor-only screens and receive the viewed user's id.
				Intent intent = new Intent(UserProfileActivity.this, ProductsActivity.class);
				intent.putExtra("user_id", viewedUserId);
	            startActivity(intent);
			}

        });

        vendorServices.setOnClickListener(new OnClickListener()  {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UserProfileActivity.this, ServicesActivity.class);
				intent.putExtra("user_id", viewedUserId);
	            startActivity(intent);
			}

        });
		
	}
	
	/**
	 * Sends "user_id" (the profile to load) and "auth_user" (the signed-in Data.userId) to
	 * "get_profile" through Util.makeRequest, then parses the reply. Keys are read in a fixed
	 * order, and a missing key makes getString or getBoolean throw. A failure part-way therefore
	 * leaves earlier fields set and later ones at their prior values. Example: if the user object
	 * lacks "phone", fullname through caption are set, while phone, websiteurl, usertype and
	 * allowAddBuddy stay unchanged.
	 */
	public void getProfile(Integer userid) {
		
		// pass the userid so we can get user profile
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user_id", userid.toString()));
		// %d writes the int id in plain decimal, so 42 becomes "42".
		nameValuePairs.add(new BasicNameValuePair("auth_user", String.format("%d",Data.userId)));
		
		String response = Util.makeRequest(this, "get_profile", nameValuePairs).toString();

		// pull out the return values
		JSONObject responseObject;
		

		try {
			// A reply that is not JSON, or that has no "user" object, throws here before any field
			// changes.
			responseObject = new JSONObject(new JSONTokener(response));
			userObject = responseObject.getJSONObject("user");
			// get the pieces of the object we need
			fullname = userObject.getString("full_name");
			location = userObject.getString("location");
			gender = userObject.getString("gender");
			imageurl = userObject.getString("image_url");
			caption = userObject.getString("caption");
			phone = userObject.getString("phone");
			websiteurl = userObject.getString("website_url");
			usertype = userObject.getString("user_type");
			allowAddBuddy = userObject.getBoolean("allow_add_buddy");
			
		} catch (Exception e) {
			// The exception is only printed, not rethrown, so onCreate continues with whatever
			// fields were set.
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	    // Only the buddy request's result is handled; other request codes are ignored.
	    if (requestCode == REQUEST_BUDDY_REQUEST) {
	    
	    	// RESULT_OK hides the add-buddy button for the rest of this screen's life.
	    	// RESULT_CANCELED, which Android also reports when BuddyRequestActivity finishes
	    	// without setting a result, shows a failure toast. Any other code does nothing.
	    	if (resultCode == Activity.RESULT_OK) {
	    		Button addBuddyButton = (Button) findViewById(R.id.addBuddyButton);
	    		addBuddyButton.setVisibility(View.GONE);
                Toast.makeText(UserProfileActivity.this, 
                	"Buddy request sent successfully", Toast.LENGTH_SHORT).show();
	        }
	        if (resultCode == Activity.RESULT_CANCELED) {
	        	Toast.makeText(UserProfileActivity.this, 
                    	"Buddy request failed/cancelled", Toast.LENGTH_SHORT).show();
	        }
	    }
	}//onActivityResult

	
}
