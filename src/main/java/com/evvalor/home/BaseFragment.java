/*
 * Base for the pager's page fragments. newInstance chooses a subclass from the page type and
 * passes the page id in the arguments. A subclass sets layout and then calls onCreateView, which
 * inflates the page, finds the shared views and loads the page's PageModel. showPage writes the
 * page name, and enableEdit switches name editing on and off, saving the name when editing ends.
 */
package com.evvalor.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

public class BaseFragment extends Fragment {

	protected PageModel pageData;
	protected View page;
	protected ImageView pic;

	protected long id = -1;
	protected int api;
	protected int layout;
	protected boolean edit_enabled = false;
	private View dummy;

	private EditText name;

	protected LayoutInflater inflater;

	/**
	 * The type must be one of the eight listed; any other value leaves f null and setArguments
	 * throws.
	 */
	public static BaseFragment newInstance(long pageId, int type) {
		BaseFragment f = null;

		if (type == HomePagerAdapter.FRAGMENT_ROOM) {
			f = new FragmentRoom();
		}
		if (type == HomePagerAdapter.FRAGMENT_MULTIROOM) {
			f = new FragmentMultiroom();
		}
		if (type == HomePagerAdapter.FRAGMENT_LEVELS) {
			f = new FragmentLevels();
		}
		if (type == HomePagerAdapter.FRAGMENT_PATCHES) {
			f = new FragmentPatches();
		}
		if (type == HomePagerAdapter.FRAGMENT_PLAYER) {
			f = new FragmentPlayer();
		}
		if (type == HomePagerAdapter.FRAGMENT_PLAYLIST) {
			f = new FragmentPlaylist();
		}
		if (type == HomePagerAdapter.FRAGMENT_SENSORS) {
			f = new FragmentSensors();
		}
		if (type == HomePagerAdapter.FRAGMENT_RULES) {
			f = new FragmentRules();
		}

		Bundle args = new Bundle();
		args.putLong("id", pageId);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater infl, ViewGroup container,
			Bundle savedInstanceState) {
		inflater = infl;
		// Subclasses must set layout before calling this; FragmentLevels sets R.layout.item_levels
		// first.
		page = inflater.inflate(layout, container, false);

		// Takes focus when editing ends, so the name field lets go of the keyboard.
		dummy = page.findViewById(R.id.dummy);

		pic = (ImageView) page.findViewById(R.id.room_pic);
		name = (EditText) page.findViewById(R.id.room_name);
		// pages open outside edit mode, until Edit is pressed
		name.setEnabled(edit_enabled);

		// Only loads the data; subclasses call showPage themselves to fill the views.
		reloadData();

		return page;
	}

	/**
	 * The id is read again from the arguments each time. If no record is found, it is logged and
	 * api keeps its earlier value.
	 */
	public void reloadData() {
		id = getArguments().getLong("id");
		pageData = PageModel.findById(id);

		if (pageData != null) {
			api = pageData.api;
		} else {
			Log.e("+++", "reloadData():: pageData is NULL for pageId=" + id);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	protected void showPage(){
		if(name==null){
			Log.e("+++", "base showPage():: view is not created or lost!");
		}else 
		if( pageData==null){
			name.setText("pageData not found:");
		}else{
			name.setText(pageData.name);
		}
	}

	/**
	 * FragmentLevels calls this with false on every touch down. Leaving edit mode hides the
	 * keyboard, moves focus to dummy, and stores the name only if it differs from the record.
	 */
	public void enableEdit(boolean en) {
		if(name==null){
			Log.e("+++", "enableEdit() edit=NULL");
		}else{
		edit_enabled = en;
		name.setEnabled(edit_enabled);
		if (edit_enabled) {
			// редактируем текст - показываем клаву
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInputFromWindow(name.getWindowToken(),
					InputMethodManager.SHOW_FORCED, 0);
			name.requestFocus();

		} else {
			// выключили редактирование - скрываем клаву
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(name.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			dummy.requestFocus();

			// grabbing and saving the page name if it was changed
			if (name != null && name.getText() != null) {
				// Concatenation turns the Editable into a String that can be compared with equals.
				String val = name.getText() + "";
				// store only if value was changed, on a page whose record was found
				if (pageData != null && !val.equals(pageData.name)) {
					pageData.name = val;
					PageModel.store(pageData);
				}
			}
		}
		}

	}

	/**
	 * Retries the lookup when the record has not been loaded yet, so callers may get null if it
	 * still is not found.
	 */
	public PageModel getPageData() {
		if (pageData == null) {
			Log.e("+++", "getPageData() data was NULL");
			
			id = getArguments().getLong("id");
			pageData = PageModel.findById(id);
			if (pageData != null)
				api = pageData.api;

		}
		
		return pageData;
	}
}
