/*
 * A two-state switch that shows an on or off image centred in a frame and flips on a vertical
 * swipe. The touch listener compares each move with the previous touch point. An upward move
 * longer than stateLimit turns the switch on and a downward one turns it off. This happens only
 * while sideways movement stays under blockStateLimit, the view is not blocked and the state would
 * actually change. showSwitch keeps the image and background in step with state, and the change
 * listener is told only of changes made by swipes.
 */
package com.evvalor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evvalor.home.R;
import com.evvalor.tools.Utils;

public class OSwitch extends FrameLayout {
	public static final int ORIENTATION_VERTICAL = 0;
	public static final int ORIENTATION_HORIZONTAL = 1;

	private float thick = 30f;
	private int visual_size;
	/**
	 * Minimum vertical movement in pixels between two move events that counts as a swipe; it is
	 * compared with the step per event, not with the whole drag.
	 */
	private float stateLimit = 6f;
	private float blockStateLimit = 2f;
	private Context context;
	private boolean blocked;
	private ImageView innerImage;
	private boolean state = false;
	private int value = 0, max = 100;
	private OnChangeListener internalListener = null;

	public interface OnChangeListener {
		public void OnChange(OSwitch slider, boolean newValue);
	}

	public OSwitch(Context c) {
		super(c);
		context = c;
		init();
	}
	
	public OSwitch(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		init();
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	/**
	 * Updates the display without calling the change listener.
	 */
	public void setValue(boolean value) {
		this.state = value;
		showSwitch();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		// The image is centred but pushed down by 30 dp through the top margin.
		lp.topMargin = Utils.dp2px(context, 30);
		innerImage = new ImageView(context);
		innerImage.setImageResource(R.drawable.switch_off);
		this.addView(innerImage, lp);
		
		OnTouchListener holdingTouch = new OnTouchListener() {
			private float prev_positionY = 0.0f;
			private float prev_positionX = 0.0f;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float delta;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					prev_positionY = event.getY();
					prev_positionX = event.getX();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// A positive delta means the finger moved up, since y grows downward, and that
					// maps to the on state.
					delta = (prev_positionY - event.getY());
					float delta_x = (prev_positionX - event.getX());
					// The reference point moves with every event, so a slow drag made of small
					// steps never passes the thresholds.
					prev_positionY = event.getY();
					prev_positionX = event.getX();
					boolean old_state = state;
					boolean newState = delta > 0.0f;
					if (	!blocked &&
							(Math.abs(delta) > stateLimit) && 
							Math.abs(delta_x) < blockStateLimit && 
							(old_state != newState) ) {
						state = newState;
						showSwitch();
						if(internalListener !=null) {
							internalListener.OnChange(OSwitch.this, newState);
						}
					}
				}
				return true;
			}
		};
		
		this.setOnTouchListener(holdingTouch);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		internalListener = listener;
	}

	public void showSwitch() {
		int resId = state ? R.drawable.switch_on : R.drawable.switch_off;
		innerImage.setImageResource(resId);
		// The off state dims the frame with a translucent black background, and the on state
		// clears it.
		this.setBackgroundColor(state ? Color.TRANSPARENT : 0x33000000);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getMeasuredWidth() == 0)
			return;

	}

}
