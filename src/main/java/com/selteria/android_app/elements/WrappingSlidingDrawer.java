/*
 * Changes only the vertical measuring of a SlidingDrawer. It measures the handle, gives the
 * content whatever height the parent allows beyond the handle, and reports the sum as its own
 * height. Horizontal drawers keep SlidingDrawer's own measuring.
 */
package com.selteria.android_app.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * A SlidingDrawer that, when vertical, is as tall as its handle plus its content, so it can sit
 * at the bottom of a screen with wrap_content.
 */
public class WrappingSlidingDrawer extends SlidingDrawer {

	private boolean vertical;

	public WrappingSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.orientation });
		// A layout without android:orientation counts as vertical.
		vertical = a.getInt(0, ORIENTATION_VERTICAL) == ORIENTATION_VERTICAL;
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!vertical) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		View handle = getHandle();
		View content = getContent();
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);

		int contentHeightSpec = heightMeasureSpec;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			// With an AT_MOST or EXACTLY limit of 500 px and a 60 px handle, the content may take
			// up to 440 px. A handle taller than the limit leaves 0.
			int room = Math.max(MeasureSpec.getSize(heightMeasureSpec) - handle.getMeasuredHeight(), 0);
			contentHeightSpec = MeasureSpec.makeMeasureSpec(room, MeasureSpec.AT_MOST);
		}
		measureChild(content, widthMeasureSpec, contentHeightSpec);

		int width = resolveSize(Math.max(handle.getMeasuredWidth(), content.getMeasuredWidth()), widthMeasureSpec);
		// The height is the plain sum and is not resolved against the parent's spec, while the
		// width is.
		setMeasuredDimension(width, handle.getMeasuredHeight() + content.getMeasuredHeight());
	}
}
