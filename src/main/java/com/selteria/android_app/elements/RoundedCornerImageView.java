/*
 * Draws its image clipped to a rounded rectangle and can fetch that image over HTTP. The radius
 * comes from the layout attribute. onDraw rebuilds the clip path from the view's current size on
 * every draw, so the clip follows resizes without extra bookkeeping.
 */
package com.selteria.android_app.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selteria.android_app.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that loads its image from a URL and draws it with rounded corners (attr
 * cornerRadius).
 */
public class RoundedCornerImageView extends ImageView {

	/**
	 * Zero gives square corners. It stays zero when the attribute is absent or the view is built
	 * in code.
	 */
	private float cornerRadius = 0;
	private final Path clipPath = new Path();
	private final RectF clipRect = new RectF();

	public RoundedCornerImageView(Context context) {
		super(context);
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView);
		cornerRadius = a.getDimension(R.styleable.RoundedCornerImageView_cornerRadius, 0);
		a.recycle();
	}

	/**
	 * Loads on the calling thread; on any failure the current image (the placeholder) stays.
	 */
	public void setImageUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = connection.getInputStream();
				// decodeStream returns null for bytes it cannot decode, and in that case the image
				// is left unchanged.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					setImageBitmap(bitmap);
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clipRect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
		// Saving and restoring around the clip keeps it from affecting anything drawn after this
		// view.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
