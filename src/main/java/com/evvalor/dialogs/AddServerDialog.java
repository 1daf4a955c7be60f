/*
 * A dialog with a title, an editable text field, yes/no image buttons and optional extra buttons
 * or text lines. It reports each click to one listener together with the field's current text. The
 * constructor looks up the views, and onCreate attaches the yes and no handlers when the dialog is
 * first shown. Every handler reads the listener field at click time, so setListener may come
 * before or after buttons are added.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalor.home.R;
import com.evvalor.tools.Utils;

public class AddServerDialog extends Dialog {
	public static final int BUTTON_YES = 1;
	public static final int BUTTON_NO  = 2;
	
	private TextView titleView;
	private EditText messageView;
	private ImageView buttonYes, buttonNo;
	private LinearLayout buttonsBase;
	private DialogListener listener = null;
	
	public interface DialogListener {
		public void onClick(int id, String message);
	}
	
	public AddServerDialog(Context c) {
		super(c, R.style.choose_dialog);
		setContentView(R.layout.dialog_add_server);
		titleView = (TextView) findViewById(R.id.alert_title);
		messageView = (EditText) findViewById(R.id.server_name);
		buttonYes = (ImageView) findViewById(R.id.alert_button_yes);
		buttonNo = (ImageView) findViewById(R.id.alert_button_no);
		buttonsBase = (LinearLayout) findViewById(R.id.buttons_base);
	}
	
	/**
	 * flags is a bit mask: 3 shows both buttons, 1 only yes, 2 only no, and 0 hides both; GONE
	 * removes the hidden ones from the layout.
	 */
	public void setButtons(int flags) {
		buttonYes.setVisibility(((flags & BUTTON_YES) != 0) ? View.VISIBLE : View.GONE);
		buttonNo.setVisibility(((flags & BUTTON_NO) != 0) ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Appends a text button after the views already in the row. On click it passes the caller's id
	 * and the field's text at that moment; an id of 0 or 1 could not be told apart from the
	 * built-in buttons.
	 */
	@SuppressWarnings("deprecation")
	public void addCustomButton(final int id, final int text, final int picture) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setTextColor(0xff000000);
		button.setBackgroundResource(R.drawable.round_border);
		button.setTextSize(16);
		// A picture of 0 means no icon; otherwise setCompoundDrawables needs the bounds set first,
		// here to the intrinsic size, to draw it left of the text.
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
				if (listener != null) {
					String message = messageView.getText().toString();
					listener.onClick(id, message);
				}
			}
		});
		buttonsBase.addView(button);
	}
	
	/**
	 * Adds a line of 14 sp text with no click handler into the same row, using the same optional
	 * icon rules.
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
				if (listener != null) {
					String message = messageView.getText().toString();
					listener.onClick(0, message);
				}
			}
		});
		buttonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					String message = messageView.getText().toString();
					listener.onClick(1, message);
				}
			}
		});
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Overriding without calling super puts the text in the layout's title view, not the window
	 * title.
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

	/**
	 * Disabling blocks typing, while the click callbacks still read the text. When enabled, the
	 * cursor moves to the end of any text already set, e.g. by setMessage.
	 */
	public void setMessageEditable(boolean editable) {
		messageView.setEnabled(editable);
		if (editable)
			messageView.setSelection(messageView.getText().length());
	}
	
	public void setListener(DialogListener l) {
		listener = l;
	}
}
