/*
 * A list dialog that shows MenuDialogItem rows through MenuDialogAdapter and reports the clicked
 * item to a listener. Items and icon size are collected first and handed once to a new adapter in
 * onCreate, which runs when the dialog is first shown, so they should be set before that. A click
 * on a normal item dismisses the dialog before the listener is called.
 */
package com.evvalor.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalor.home.R;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends Dialog {
	private TextView titleView;
	private ListView listView;
	private MenuDialogAdapter adapter;
	
	private List<MenuDialogItem> list;
	private MenuDialogListener listener = null;
	private Context context;
	
	/**
	 * -1 means no size was set; the adapter resizes icons only when both values are above zero.
	 */
	private int iconW = -1, iconH = -1;

	public interface MenuDialogListener {
		public void onClick(MenuDialogItem item);
	}
	
	public MenuDialog(Context c) {
		super(c, R.style.choose_dialog);
		this.setContentView(R.layout.dialog_choose);
		titleView = (TextView) findViewById(R.id.choose_title);
		listView = (ListView) findViewById(R.id.choose_list);
	}
	
	public void addItem(MenuDialogItem item) {
		if (list == null)
			list = new ArrayList<MenuDialogItem>();
		list.add(item);
	}
	
	public void setIconSize(int w, int h) {
		iconW = w;
		iconH = h;
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().setGravity(Gravity.CENTER);
		adapter = new MenuDialogAdapter(context, R.layout.item_choose);
		adapter.setIconSize(iconW, iconH);
		listView.setAdapter(adapter);
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> v, View view, int pos, long id) {
				// With no listener set, a click does nothing, not even dismiss, so every row then
				// leaves the dialog open.
				if (listener != null) {
					MenuDialogAdapter adapter = (MenuDialogAdapter) v.getAdapter();
					MenuDialogItem item = adapter.getItem(pos);
					// items with id -1 are headers and keep the dialog open
					if (item.id != -1)
						dismiss();
					if (listener != null)
						listener.onClick(item);
				}
			}
		});
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	@Override
	public void setTitle(int title) {
		titleView.setText(title);
	}
	
	public void setListener(MenuDialogListener l) {
		listener = l;
	}
	
	/**
	 * One menu row: id -1 marks a header and pic_id 0 means no icon. pic_id is package-visible so
	 * the adapter can read it.
	 */
	public static class MenuDialogItem {
		public long id;
		public String text;
		int pic_id;
		
		public MenuDialogItem(long itemId, int res, String t) {
			id = itemId;
			pic_id = res;
			text = t;
		}
	}
}
