/*
 * Draws a bar whose length is proportional to an integer value from 0 to max, filled with a tiled
 * bitmap and labelled with the number. onMeasure sets visual_size, the length along the slider
 * axis, and thick, the size across it. The touch listener turns touch coordinates into a value
 * using visual_size, and onDraw turns the value back into a bar length. Touches report startMoving
 * and stopMoving to the state listener, and the change listener hears the value only on release.
 * Vertical sliders grow upward from the bottom.
 */
package com.evvalor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvalor.home.R;

public class OSlider extends View {
	public static final int ORIENTATION_VERTICAL = 0;
	public static final int ORIENTATION_HORIZONTAL = 1;

	/**
	 * Size of the bar across its axis in pixels; onMeasure replaces it with the measured height or
	 * width.
	 */
	private float thick = 30f;
	private int visual_size, pic_size, textSize = 26;
	private Context context;
	private float relative_point;
	/**
	 * Scale applied to the slider bitmap in the shader; it is also used to centre the scaled
	 * picture inside thick.
	 */
	private float scale = 0.17f;
	private boolean blocked, changeIfClicked = true;
	private Paint paint;
	private Paint textPaint;
	private Bitmap bitmap;
	private RectF frect;
	private BitmapShader mBitmapShader;
	private Matrix mShaderMatrix;
	private int value = 0, max = 100;
	private OSliderOnChangeListener internalListener = null;
	private OSliderStateListener stateListener = null;
	private int orientation = ORIENTATION_HORIZONTAL;

	public interface OSliderOnChangeListener {
		public void OnChange(OSlider slider, int value);
	}

	public interface OSliderStateListener {
		public void startMoving(OSlider slider);

		public void stopMoving(OSlider slider);
	}

	public OSlider(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		String xmlns = "http://schemas.android.com/apk/res-auto";
		// The attribute is matched against the array, so vertical gives index 0 and horizontal
		// gives 1, equal to the two constants; a missing or unmatched value falls back to
		// vertical.
		orientation = attrs.getAttributeListValue(xmlns, "orientation", new String[]{"vertical", "horizontal"}, ORIENTATION_VERTICAL);
		max = attrs.getAttributeIntValue(xmlns, "max", 100);
		init();
	}

	public OSlider(Context c, AttributeSet attrs, int amax, int visu_size, int ori) {
		super(c, attrs);
		context = c;
		orientation = ori;
		visual_size = visu_size;
		max = amax;
		init();
	}

	public void setDigitsFont(int sz) {
		textSize = sz;
		textPaint.setTextSize(textSize);
		invalidate();
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public void setChangeIfClicked(boolean b) {
		changeIfClicked = b;
	}

	private void init() {
		BitmapDrawable dr = (BitmapDrawable) context.getResources().getDrawable(R.drawable.slider);
		this.bitmap = dr.getBitmap();
		// pic_size is the bitmap's extent across the bar, height when horizontal and width when
		// vertical; onDraw uses it to centre the picture.
		pic_size = (orientation == ORIENTATION_HORIZONTAL) ? bitmap.getHeight() : bitmap.getWidth();
		frect = new RectF();
		paint = new Paint();
		paint.setColor(0xFF00DD00);
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);

		OnTouchListener l = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent evt) {
				if (!blocked) {
					if (evt.getAction() == MotionEvent.ACTION_DOWN) {
						if(stateListener!=null) {
							stateListener.startMoving(OSlider.this);
						}
						// Vertical position is measured from the bottom, so a touch at the bottom
						// gives 0. Example: visual_size 200, max 100 and touch y 50 give f 150 and
						// value 75.
						float f = (orientation == ORIENTATION_VERTICAL) ? visual_size - evt.getY() : evt.getX();
						// With changeIfClicked false, a tap only signals startMoving and leaves
						// the value unchanged.
						if (changeIfClicked) {
							value = (int) (max * f / visual_size);
							showValue();
						}
					}
					if (evt.getAction() == MotionEvent.ACTION_UP) {
						if(stateListener!=null) {
							stateListener.stopMoving(OSlider.this);
						}
						// The change listener is called only on release, not on each move, so it
						// sees the final position.
						if (internalListener != null)
							internalListener.OnChange((OSlider) v, value);
					}
					if (evt.getAction() == MotionEvent.ACTION_MOVE) {
						float f = (orientation == ORIENTATION_VERTICAL) ? visual_size - evt.getY() : evt.getX();
						// Horizontal example: visual_size 300, max 100 and touch x 450 give 150,
						// which is clamped to 100 below.
						value = (int) (max * f / visual_size);
						if (value > max)
							value = max;
						if (value < 0)
							value = 0;
						showValue();
					}
				}
				// Returning true even when blocked consumes every touch, so this view keeps
				// receiving the gesture.
				return true;
			}
		};

		setOnTouchListener(l);
	}

	public void setMax(int m) {
		max = m;
		showValue();
	}

	public void showValue() {
		// A visual_size of 0 means onMeasure has not stored a size yet, so a measure pass runs
		// before redrawing.
		if (visual_size == 0) {
			int mSpecWidth = MeasureSpec.EXACTLY;
			int mSpecHeight = MeasureSpec.EXACTLY;
			measure(mSpecWidth, mSpecHeight);
		}
		invalidate();
	}

	public void setValue(int val) {
		setValue(val, null);
	}

	public void setValue(int val, Activity activity) {
		// Kept within 0..max, as a touch sets it.
		if (val < 0) {
			value = 0;
		} else if (val > max) {
			value = max;
		} else {
			value = val;
		}
		showValue();
	}

	public int getValue() {
		return value;
	}

	public void setOnchangeListener(OSliderOnChangeListener l) {
		internalListener = l;
	}

	public void setStateListener(OSliderStateListener l) {
		stateListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Bar length in pixels from the value, with integer division truncating. Example:
		// visual_size 300, value 42 and max 100 give 126.
		int sz = visual_size * value / max;
		if (orientation == ORIENTATION_HORIZONTAL) {
			frect.left = 0;
			frect.top = 0;
			frect.right = sz;
			frect.bottom = thick;
		} else {
			frect.left = 0;
			// Vertical bars are anchored at the bottom edge and grow upward.
			frect.top = visual_size - sz;
			frect.right = thick;
			frect.bottom = visual_size;
		}

		if (orientation == ORIENTATION_HORIZONTAL) {
			// The bitmap repeats along the bar and is clamped across it; the vertical case swaps
			// the two modes.
			mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		} else {
			mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT);
		}
		mShaderMatrix = new Matrix();

		// Offset that centres the scaled bitmap within thick, taken as an absolute value. Example:
		// thick 30 and pic_size 100 give 15 minus 8.5, which is 6.5.
		float shift = thick / 2 - scale * pic_size / 2;
		if (shift < 0)
			shift = -shift;

		mShaderMatrix.reset();
		mShaderMatrix.postScale(scale, scale);

		if (orientation == ORIENTATION_HORIZONTAL) {
			mShaderMatrix.postTranslate(0, shift);
		} else {
			mShaderMatrix.postTranslate(shift, 0);
			// After scaling and shifting, a 270 degree rotation about the origin turns the picture
			// for the vertical bar.
			mShaderMatrix.postRotate(270);
		}

		mBitmapShader.setLocalMatrix(mShaderMatrix);
		paint.setShader(mBitmapShader);
		paint.setAntiAlias(true);

		canvas.drawRect(frect, paint);
		String valueText = "" + Math.round(value);
		// The number is drawn at x 6, with its baseline on the view's bottom edge.
		canvas.drawText(valueText, 0, valueText.length(), 6, getHeight(), textPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A zero measured width leaves the previous sizes untouched.
		if (getMeasuredWidth() == 0)
			return;
		if (orientation == ORIENTATION_HORIZONTAL) {
			visual_size = getMeasuredWidth();
			thick = getMeasuredHeight();
		} else {
			thick = getMeasuredWidth();
			visual_size = getMeasuredHeight();
		}
	}

}
