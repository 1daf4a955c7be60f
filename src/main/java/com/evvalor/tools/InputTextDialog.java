/*
 * A full-screen dialog that asks for a text. Its views are looked up in the constructor, so the
 * title and text can be set before the dialog is shown. The click handlers that onCreate adds pass
 * the button's number and the field's current text to the listener, and then close the dialog.
 */
package com.evvalor.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalor.home.R;

/**
 * Dialog with one text field. Its buttons report 0 (yes) or 1 (no) with the field's text, then
 * close the dialog.
 */
public class InputTextDialog extends Dialog {
    private TextView titleView;
    private EditText textView;
    private ImageView buttonYes, buttonNo;
    private InputTextDialogListener listener = null;

    public interface InputTextDialogListener {
        public void onClick(int button, String text);
    }

    public InputTextDialog(Context c) {
        super(c, R.style.choose_dialog);
        setContentView(R.layout.dialog_text);
        titleView = (TextView) findViewById(R.id.alert_title);
        textView = (EditText) findViewById(R.id.edit_text);
        buttonYes = (ImageView) findViewById(R.id.alert_button_yes);
        buttonNo = (ImageView) findViewById(R.id.alert_button_no);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matching the parent in both directions lets the dialog cover the window, with its
        // content centred.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(0);
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(1);
            }
        });
    }

    /**
     * The text is read at the moment of the click; without a listener the dialog still closes.
     */
    private void report(int button) {
        if (listener != null)
            listener.onClick(button, textView.getText().toString());
        dismiss();
    }

    /**
     * Writes into the layout's own title view instead of the window's title.
     */
    @Override
    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setListener(InputTextDialogListener l) {
        listener = l;
    }
}
