package com.selteria.android_app.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.selteria.android_app.R;

/**
 * A TextView that shrinks its text, from maxFontSize down to minFontSize, until it fits its width.
 */
public class FontFitTextView extends TextView {

	private float minFontSize;
	private float maxFontSize;

	public FontFitTextView(Context context) {
		super(context);
		// Without attributes, the text starts at its current size and may shrink to half of it,
		// for example from 32 px down to 16 px.
		maxFontSize = getTextSize();
		minFontSize = maxFontSize / 2;
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontFitTextView);
		maxFontSize = a.getDimension(R.styleable.FontFitTextView_maxFontSize, getTextSize());
		minFontSize = a.getDimension(R.styleable.FontFitTextView_minFontSize, maxFontSize / 2);
		a.recycle();
		setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFontSize); // measured at the size it starts from
	}

	/**
	 * Steps down 1 px at a time from maxFontSize until the text fits the width inside the padding.
	 * Text still too wide at minFontSize is left at that size.
	 */
	private void refitText(String text, int width) {
		// Also called from TextView's constructor, before the sizes are read and with no width yet.
		int available = width - getPaddingLeft() - getPaddingRight();
		if (available <= 0 || maxFontSize <= 0) {
			return;
		}

		// Measures with a copy, so trial sizes never touch the paint the view draws with.
		Paint paint = new Paint(getPaint());
		float size = maxFontSize;
		paint.setTextSize(size);
		while (size > minFontSize && paint.measureText(text) > available) {
			// Clamped so the last step lands on minFontSize itself: 16.5 goes to 16, not 15.5.
			size = Math.max(size - 1, minFontSize);
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a width change can change the fit. A change of height alone keeps the size.
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
