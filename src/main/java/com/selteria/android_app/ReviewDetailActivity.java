/*
 * Fills five TextViews of the review detail layout from the intent extras and closes on Back; it
 * makes no network request.
 */
package com.selteria.android_app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selteria.android_app.common.BaseActivity;

/**
 * Shows one review, as ReviewsActivity passes it in the extras title, content, full_name,
 * user_type and date.
 */
public class ReviewDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.review_detail_layout);
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Without extras, the views keep their layout text. A single missing key gives null, which
		// a TextView shows as empty.
		if (extras != null) {
			TextView title = (TextView) findViewById(R.id.reviewTitle);
			title.setText(extras.getString("title"));
			TextView reviewOf = (TextView) findViewById(R.id.reviewOf);
			reviewOf.setText(extras.getString("full_name"));
			TextView type = (TextView) findViewById(R.id.reviewTargetType);
			type.setText(extras.getString("user_type"));
			TextView date = (TextView) findViewById(R.id.reviewDate);
			date.setText(extras.getString("date"));
			TextView content = (TextView) findViewById(R.id.reviewContent);
			content.setText(extras.getString("content"));
		}

		// Back only finishes and returns no result to the caller.
		Button back = (Button) findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
