/*
 * A message dialog with a title, fixed message text, yes/no image buttons and optional extra
 * buttons or text lines, reporting which button was clicked to one listener. It matches
 * AddServerDialog except that the message is a plain TextView and callbacks carry only the button
 * id. Views are looked up in the constructor, and the yes and no handlers are attached in onCreate
 * when the dialog is first shown. Each handler reads the listener field at click time.
 */
package com.evvalor.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalor.home.R;
import com.evvalor.tools.Utils;

public class AlertDialog extends Dialog {
	public static final int BUTTON_YES = 1;
	public static final int BUTTON_NO  = 2;
	
	private TextView titleView, messageView;
	private ImageView buttonYes, buttonNo;
	private LinearLayout buttonsBase;
	private AlertDialogListener listener = null;
	
	public interface AlertDialogListener {
		public void onClick(int id);
	}
	
	public AlertDialog(Context c) {
		super(c, R.style.choose_dialog);
		setContentView(R.layout.dialog_alert);
		titleView = (TextView) findViewById(R.id.alert_title);
		messageView = (TextView) findViewById(R.id.alert_message);
		buttonYes = (ImageView) findViewById(R.id.alert_button_yes);
		buttonNo = (ImageView) findViewById(R.id.alert_button_no);
		buttonsBase = (LinearLayout) findViewById(R.id.buttons_base);
	}
	
	/**
	 * BUTTON_YES (1) and BUTTON_NO (2) are mask bits: 3 shows both and 0 neither. These flag
	 * values differ from the ids 0 and 1 the buttons report.
	 */
	public void setButtons(int flags) {
		buttonYes.setVisibility(((flags & BUTTON_YES) != 0) ? View.VISIBLE : View.GONE);
		buttonNo.setVisibility(((flags & BUTTON_NO) != 0) ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Each custom button reports its own id. Because yes and no already report 0 and 1, ids
	 * outside those keep clicks distinguishable.
	 */
	@SuppressWarnings("deprecation")
	public void addCustomButton(final int id, final int text, final int picture) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setTextColor(0xff000000);
		button.setBackgroundResource(R.drawable.round_border);
		button.setTextSize(16);
		// setCompoundDrawables draws the icon only once bounds are set, here to its intrinsic
		// size; a picture of 0 skips the icon.
		if (picture != 0) {
			Drawable image = getContext().getResources().getDrawable(picture);
			int h = image.getIntrinsicHeight();
			int w = image.getIntrinsicWidth();
			image.setBounds(0, 0, w, h);
			button.setCompoundDrawables(image, null, null, null);
			button.setCompoundDrawablePadding(Utils.dp2px(getContext(), 10));
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(id);
			}
		});
		buttonsBase.addView(button);
	}
	
	/**
	 * Adds a line of text with no click handler to the same row as the buttons, after any views
	 * already there.
	 */
	@SuppressWarnings("deprecation")
	public void addCustomText(final int text, final int picture) {
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setTextColor(0xff000000);
		button.setTextSize(14);
		if (picture != 0) {
			Drawable image = getContext().getResources().getDrawable(picture);
			int h = image.getIntrinsicHeight();
			int w = image.getIntrinsicWidth();
			image.setBounds(0, 0, w, h);
			button.setCompoundDrawables(image, null, null, null);
			button.setCompoundDrawablePadding(Utils.dp2px(getContext(), 10));
		}
		buttonsBase.addView(button);
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().setGravity(Gravity.CENTER);
		// the built-in buttons report 0 (yes) and 1 (no) to the listener
		buttonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener != null)
					listener.onClick(0);
			}
		});
		buttonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener != null)
					listener.onClick(1);
			}
		});
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Overriding keeps the text in the layout's title view instead of the window title.
	 */
	@Override
	public void setTitle(int title) {
		titleView.setText(title);
	}
	
	public void setMessage(String m) {
		messageView.setText(m);
	}

	public void setMessage(int res) {
		messageView.setText(res);
	}

	public void setListener(AlertDialogListener l) {
		listener = l;
	}

}
