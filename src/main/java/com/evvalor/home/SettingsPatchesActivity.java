/*
 * Edits the patch entries held in model.command, one EditText per '|'-separated part inside
 * params_base, with a '+' button placed last and aligned right. Pressing '+' gathers the non-blank
 * fields, appends an empty entry, passes the model to PageModel.store and rebuilds the page. save
 * writes the gathered fields back to model.command and then calls the inherited save.
 */
package com.evvalor.home;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvalor.tools.Utils;
import com.evvalor.tools.WifiUtils;

/**
 *  Страница с параметрами патчей
 */

public class SettingsPatchesActivity extends BaseSettings {
    private LinearLayout tControlBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tControlBase = (LinearLayout) findViewById(R.id.params_base);
        showParams();
    }

    // Показывает параметры на странице
    private void showParams() {
        tControlBase.removeAllViews();

        // A null command produces no fields, leaving only the '+' button.
        if (model.command != null) {
            // With limit -1 a trailing separator survives as an empty string, which is how the
            // blank field added by '+' shows up: "Lamp:x|" yields "Lamp:x" and "".
            String[] arr = model.command.split("\\|", -1);
            for (int i=0; i<arr.length; i++) {
                EditText t = new EditText(this);
                t.setTextColor(Color.BLACK);
                t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                t.setBackgroundColor(0x44000000);

                int padding = Utils.dp2px(this, 2);
                t.setPadding(padding, padding, padding, padding);

                t.setHint("Name:port=10&mask=F1&value=%");
                t.setLines(1);
                t.setSingleLine(true);
                t.setHorizontallyScrolling(true);
                t.setText(arr[i]);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0,padding,0,0);
                tControlBase.addView(t, lp);
            }
        }

        Button btnAdd = new Button(this);
        btnAdd.setBackgroundResource(R.drawable.btn_empty);
        btnAdd.setText("+");
        btnAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        btnAdd.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        tControlBase.addView(btnAdd, lp);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed but unsaved text is kept because the string is rebuilt from the fields
                // first; blank fields disappear and exactly one new blank field follows.
                model.command = makeCommandString() + "|";
                PageModel.store(model);
                showParams();
            }
        });
    }

    @Override
    protected void enableButtons() {
        super.enableButtons();
        if (WifiUtils.isOn()) {
        }
    }

    // Собирает строку настроечных параметров
    private String makeCommandString() {
        StringBuffer sb = new StringBuffer();

        // Only EditText children are read, which skips the '+' button.
        for (int i=0; i<tControlBase.getChildCount(); i++) {
            if (tControlBase.getChildAt(i) instanceof EditText) {
                EditText t = (EditText) tControlBase.getChildAt(i);
                // Whitespace-only fields are left out and '|' is placed only between kept entries,
                // so "p", "", "q" becomes "p|q".
                if (!t.getText().toString().trim().equals("")) {
                    if (sb.length() != 0) sb.append("|");
                    sb.append(t.getText());
                }
            }
        }

        return sb.toString();
    }

    // Сохранить данные страницы
    @Override
    protected void save() {
        // The fields are collected first so the base class saves the edited list.
        model.command = makeCommandString();
        super.save();
    }
}
