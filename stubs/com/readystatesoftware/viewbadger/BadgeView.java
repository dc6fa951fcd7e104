/*
 * A small stand-in, written for this project, for the viewbadger library's BadgeView, which no
 * package registry serves. It has only what the app calls.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count badge that show() places over the top-right corner of its target view.
 */
public class BadgeView extends TextView {

	private View target;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;

		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(8 * density);
		setBackground(background);

		int padding = (int) (4 * density);
		setPadding(padding, 0, padding, 0);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	}

	/**
	 * Joins the target's FrameLayout parent, or else swaps the target for a FrameLayout that holds
	 * the target and the badge.
	 */
	public void show() {
		FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
		// Unlike the library, whose show() only makes the badge visible, this adds the badge, so a
		// second call throws.
		ViewGroup parent = (ViewGroup) target.getParent();

		if (parent instanceof FrameLayout) {
			parent.addView(this, badgeParams);
		} else {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeView(target);

			FrameLayout container = new FrameLayout(getContext());
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this, badgeParams);
			parent.addView(container, index, targetParams);
		}
	}
}
