/*
 * Inflates a layout holding an image button and a progress image, passes click listeners to the
 * inner button, and starts or clears a rotate animation on the progress image.
 */
package com.evvalor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evvalor.home.R;

public class ProgressButton extends FrameLayout {
	private Context context;
	private View base;
	private ImageButton button;
	private ImageView progress;
	
	public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProgressButton(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context c) {
		context = c;
		// Inflating with this as root attaches the layout's views to this frame and returns the
		// frame itself, so the lookups search the inflated children.
		base = LayoutInflater.from(context).inflate(R.layout.view_progress_button, this);
		button = (ImageButton)base.findViewById(R.id.progress_button_refresh);
		progress = (ImageView)base.findViewById(R.id.progress_button_progress);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Clicks on the inner button reach the listener; the frame itself gets no click listener.
		button.setOnClickListener(l);
	}
	
	public void setProgress(boolean on) {
		if(on) {
			// Each call loads a new animation, which replaces any animation already running on the
			// image.
			Animation an = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.rotate);
			progress.startAnimation(an);
		}
		else {
			progress.clearAnimation();
		}
	}
}
