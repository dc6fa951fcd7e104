package com.selteria.android_app;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Data;

/**
 * The home screen after sign-in. Drawer navigation passes through here: startRootActivity stores
 * its target with setBaseIntent and brings this screen to the front, which then starts it.
 */
public class WelcomeActivity extends BaseActivity {

	/**
	 * Static so it outlives the instance that set it; onResume starts it once and then clears it.
	 */
	private static Intent baseIntent = null;
	/**
	 * Matched in onActivityResult to tell the terms result apart from any other.
	 */
	private int REQUEST_TOS_AGREEMENT = 1;

	/**
	 * A second call before the next onResume replaces the first intent, so only the last one is
	 * started.
	 */
	public static void setBaseIntent(Intent intent) {
		baseIntent = intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.welcome_user_layout);
		super.onCreate(savedInstanceState);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		TextView welcomeTextView = (TextView) findViewById(R.id.welcomeTextView);
		// String concatenation prints a null first name as "Welcome, null".
		welcomeTextView.setText("Welcome, " + Data.firstName);

		Button myStoriesButton = (Button) findViewById(R.id.myStoriesButton);
		myStoriesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this, StoriesActivity.class);
				// The "My" screens get the signed-in user's id; the messages screen takes no
				// extra.
				intent.putExtra("user_id", Data.userId);
				startActivity(intent);
			}
		});

		Button myPhotosButton = (Button) findViewById(R.id.myPhotosButton);
		myPhotosButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this, UserPhotosActivity.class);
				intent.putExtra("user_id", Data.userId);
				startActivity(intent);
			}
		});

		Button myVideosButton = (Button) findViewById(R.id.myVideosButton);
		myVideosButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this, UserVideosActivity.class);
				intent.putExtra("user_id", Data.userId);
				startActivity(intent);
			}
		});

		Button myMessagesButton = (Button) findViewById(R.id.myMessagesButton);
		myMessagesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this, UserMessagesActivity.class);
				startActivity(intent);
			}
		});

		Button myProfileButton = (Button) findViewById(R.id.myProfileButton);
		myProfileButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this, UserProfileActivity.class);
				intent.putExtra("user_id", Data.userId);
				startActivity(intent);
			}
		});

		Button myBuddiesButton = (Button) findViewById(R.id.myBuddiesButton);
		myBuddiesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this, MembersActivity.class);
				intent.putExtra("user_id", Data.userId);
				startActivity(intent);
			}
		});

		// Only a user known not to have agreed is asked; null (unknown) is not.
		if (Boolean.FALSE.equals(Data.tosAgreement)) {
			Intent intent = new Intent(WelcomeActivity.this, TosAgreementActivity.class);
			// The answer arrives in onActivityResult under REQUEST_TOS_AGREEMENT.
			startActivityForResult(intent, REQUEST_TOS_AGREEMENT);
		}
	}

	/**
	 * Runs whenever this screen comes to the front, also after CLEAR_TOP from startRootActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (baseIntent != null) {
			Intent intent = baseIntent;
			// Cleared before starting, so coming back here from the target does not start it a
			// second time.
			baseIntent = null;
			startActivity(intent);
		}
	}

	/**
	 * Agreeing records it for this session; backing out of the terms quits the app, since
	 * LoginActivity finishes too when it sees Data.quitApplication.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TOS_AGREEMENT) {
			if (resultCode == RESULT_OK) {
				// Once true, a later onCreate in the same session no longer asks.
				Data.tosAgreement = true;
			} else {
				Data.quitApplication = true;
				finish();
			}
		}
	}
}
