/*
 * Runs the home screen: a swipeable pager with one fragment per stored page record, buttons that
 * edit, add, delete or open settings for the page in view, and a status panel listing WiFi and
 * each API server as ON or OFF. onCreate registers the activity as App's main one and sets up the
 * database before the adapter reads every page. It then restores the position saved under the
 * "position" preference, which each page change and each added page rewrites. WiFi watching and
 * the API connections run only between onResume and onPause. Results from settings screens and the
 * camera return through onActivityResult, which redraws the current page and, for a photo, records
 * a new file name and saves a normalized copy in the background.
 */
package com.evvalor.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalor.API.API;
import com.evvalor.dialogs.AlertDialog;
import com.evvalor.dialogs.MenuDialog;
import com.evvalor.tools.ImageUtils;
import com.evvalor.tools.Pictures;
import com.evvalor.tools.Prefs;
import com.evvalor.tools.ResultCallback;
import com.evvalor.tools.ViewPagerPatched;
import com.evvalor.tools.WifiUtils;

import java.io.File;

public class HomeActivity extends FragmentActivity {

	/**
	 * Replaced by a new adapter when a page is deleted, so code must read this field each time
	 * rather than keep its own copy.
	 */
	public HomePagerAdapter mAdapter;
	public ViewPagerPatched mPager;
	/**
	 * When true, the pager's touch listener consumes every touch so the user cannot swipe; set
	 * through blockPager.
	 */
	private boolean pagerBlocked;
	/**
	 * Whether the button spacer is shown; flipped by the handle and false once onCreate finishes.
	 */
	private boolean opened;
	private LinearLayout statusPanel;
	private LinearLayout statusBase;
	private TextView messageStatus;
	private TextView wifiStatus;

	// Wifi status
	private ResultCallback<String> wifiChangedListener = new ResultCallback<String>() {
		
		// A result of 1 means WiFi turned on and any other value means off; the string is ignored,
		// and the panel rereads the WiFi state itself anyway.
		@Override
		public void onResult(int result, String notUsed) {
			showStatusPanel(result == 1 ? "WiFi is ON" : "WiFi is OFF");
		}
	};
	
	// ---------------------------------------------
	
	private BaseFragment getCurrentFragment() {
		// Null when the adapter has no pages, since getPageFragment rejects index 0 of an empty
		// list.
		return getPageFragment(mPager.getCurrentItem());
	}
	
	/**
	 * The fragment that the pager holds for the position: FragmentStatePagerAdapter.instantiateItem
	 * hands back the one attached there (the adapter's getItem builds a new one once its cache has
	 * dropped the page). Null for a position outside the pages that the pager keeps, so none is
	 * built for a page passed in a long scroll.
	 */
	private BaseFragment getPageFragment(int idx) {
		// Example with limit 2 and current item 3: indexes 1 to 5 are accepted, while 0 and 6 give
		// null.
		if(idx < 0 || idx >= mAdapter.getCount() || Math.abs(idx - mPager.getCurrentItem()) > mPager.getOffscreenPageLimit())
			return null;
		return (BaseFragment) mAdapter.instantiateItem(mPager, idx);
	}
	
	private void showStatusPanel(String str) {
		statusPanel.setVisibility(View.VISIBLE);
		messageStatus.setText(str);
		// The stored flag and the label come from a fresh WifiUtils.isOn() check, not from the
		// message text.
		App.flagNetWifi = WifiUtils.isOn();
		wifiStatus.setText("WiFi:"+(App.flagNetWifi ? "ON" : "OFF"));
		
		statusBase.removeAllViews();
		// One row per API slot that is not null, showing its server URL and whether its status
		// flag is set; null slots add no row.
		for(int i=0; i<API.size(); i++) {
			View item = View.inflate(HomeActivity.this, R.layout.item_error, null);
			TextView t = (TextView) item.findViewById(R.id.message);
			API api = API.get(i);
			if(api != null) {
				t.setText(api.serverURL+" "+(api.status ? "ON" : "OFF"));
				statusBase.addView(item);
			}
		}
		
		// The panel hides itself 5000 ms after each call.
		statusPanel.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				statusPanel.setVisibility(View.GONE);
			}
		}, 5000);
	}
	
	
	// API status change
	public void reportApiStatus(int api, int connectionStatus, String str) {
		// Status 0 means connected and sets the API's flag; any other value clears it. Only
		// positive values also show the panel, so (2, 3, msg) marks API 2 OFF and shows msg, while
		// (2, -1, msg) marks it OFF silently.
		API.get(api).status = connectionStatus == 0;
		if(connectionStatus > 0)
			showStatusPanel(str);
	}
	
	// ---------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so code reaching App.getApp().main finds this activity; onDestroy clears it
		// only if it still points here.
		App.getApp().main = this;
		setContentView(R.layout.activity_home);
		
		// Called before the adapter is built at the end of onCreate, whose constructor reads every
		// stored page through PageModel.
		App.initDB(this);
		App.check(this);
		
		statusPanel = (LinearLayout) findViewById(R.id.status_panel);
		statusBase = (LinearLayout) findViewById(R.id.status_base);
		messageStatus = (TextView) findViewById(R.id.status_message);
		wifiStatus = (TextView) findViewById(R.id.status_wifi);
		final View spacer = findViewById(R.id.bt_spacer);
		
		ImageView handle = (ImageView) findViewById(R.id.handle);
		handle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				opened = !opened;
				spacer.setVisibility(!opened ? View.GONE : View.VISIBLE);
				
			}
		});
		opened = false;
		spacer.setVisibility(opened ? View.VISIBLE : View.GONE);
		
		Button edit = (Button) findViewById(R.id.edit);
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Edit mode is left again on every resume and on pages passed while scrolling.
				getCurrentFragment().enableEdit(true);
			}
		});
		
		Button add = (Button) findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MenuDialog dlg = new MenuDialog(HomeActivity.this);
				dlg.setTitle(getResources().getString(R.string.title_page_type));
				dlg.addItem(new MenuDialog.MenuDialogItem(HomePagerAdapter.FRAGMENT_ROOM, R.drawable.bt_check, "Room"));
				dlg.addItem(new MenuDialog.MenuDialogItem(HomePagerAdapter.FRAGMENT_MULTIROOM, R.drawable.bt_check, "MultiRoom"));
				dlg.addItem(new MenuDialog.MenuDialogItem(HomePagerAdapter.FRAGMENT_PLAYER, R.drawable.bt_check, "Player"));
				dlg.addItem(new MenuDialog.MenuDialogItem(HomePagerAdapter.FRAGMENT_PLAYLIST, R.drawable.bt_check, "PlayList"));
				dlg.addItem(new MenuDialog.MenuDialogItem(HomePagerAdapter.FRAGMENT_PATCHES, R.drawable.bt_check, "Patches"));
				dlg.addItem(new MenuDialog.MenuDialogItem(HomePagerAdapter.FRAGMENT_LEVELS, R.drawable.bt_check, "Levels"));
				dlg.addItem(new MenuDialog.MenuDialogItem(HomePagerAdapter.FRAGMENT_SENSORS, R.drawable.bt_check, "Sensors"));
				dlg.addItem(new MenuDialog.MenuDialogItem(HomePagerAdapter.FRAGMENT_RULES, R.drawable.bt_check, "Rules"));
				dlg.setListener(new MenuDialog.MenuDialogListener() {
					
					@Override
					public void onClick(MenuDialog.MenuDialogItem item) {
						// The new record takes a fresh id from makeId when constructed; only its
						// type, taken from the menu item id, is set before storing.
						PageModel m = new PageModel();
						m.type = (int) item.id;
						PageModel.store(m);
						
						// The list is reread from the database before notifying, so getCount
						// includes the new page, which this code takes to be the last one.
						mAdapter.reloadList();
						mAdapter.notifyDataSetChanged();
						
						final int idx = mAdapter.getCount()-1;
						mPager.setCurrentItem(idx);
						Prefs.addIntProperty("position", idx);
						// The fragment is fetched right after the jump, and edit mode is switched
						// on 400 ms later rather than at once.
						final BaseFragment fr = getCurrentFragment();
						mPager.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								fr.enableEdit(true);
							}
						}, 400);
					}
				});
				dlg.show();
			}
		});
		
		Button del = (Button) findViewById(R.id.del);
		del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// At least one page must remain, so deleting is refused when only one exists.
				if(mAdapter.getCount() <= 1)
					Toast.makeText(HomeActivity.this, R.string.warning_last_room, Toast.LENGTH_LONG).show();
				else {
				
					final AlertDialog dlg = new AlertDialog(HomeActivity.this);
					dlg.setButtons(AlertDialog.BUTTON_YES | AlertDialog.BUTTON_NO);
					dlg.setTitle(R.string.title_delete_page);
					
					dlg.setListener(new AlertDialog.AlertDialogListener() {
						
						@Override
						public void onClick(int which) {
							// Index 0 is the YES button; any other button just closes the dialog.
							if(which == 0) {
								int idx = mPager.getCurrentItem();
								BaseFragment fr = getCurrentFragment();
								long id = fr.getPageData().id;
								
								PageModel r = PageModel.findById(id);
								PageModel.del(r);
								mAdapter.reloadList();
								// -------------------------------
								FragmentManager fm = getSupportFragmentManager();
								// Instead of only notifying, the pager is detached and given a new
								// adapter with an empty fragment cache, whose constructor reads
								// the updated page list.
								mPager.setAdapter(null);
								mAdapter = null;
								mAdapter = new HomePagerAdapter(fm);
								mPager.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
								// -------------------------------
								int newidx = idx-1;
								mPager.setCurrentItem(newidx);
							}
							dlg.dismiss();
						}
					});
					dlg.show();
				}
			}
		});
		
		Button net = (Button) findViewById(R.id.net);
		net.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseFragment fr = getCurrentFragment();
				if(fr == null) {
					Log.e("+++", "Settings click: cannot get currentfragment");
				} else {
					Log.e("+++", "Settings click: fragment is:"+fr.getClass().getName());
					if(fr.getPageData() == null) {
						Log.e("+++", "Settings click: pageData is null");
					} else {
						
						// Each page type maps to its settings activity and layout; MULTIROOM pages
						// reuse the levels screen and layout. A type with no match leaves intent
						// null and nothing starts.
						Intent intent = null;
						int layout = 0;
						if(fr.getPageData().type == HomePagerAdapter.FRAGMENT_PLAYER) {
							intent = new Intent(HomeActivity.this, SettingsPlayerActivity.class);
							layout = R.layout.activity_settings_player;
						}
						
						if(fr.getPageData().type == HomePagerAdapter.FRAGMENT_PLAYLIST) {
							intent = new Intent(HomeActivity.this, SettingsPlaylistActivity.class);
							layout = R.layout.activity_settings_playlist;
						}
						
						if(fr.getPageData().type == HomePagerAdapter.FRAGMENT_PATCHES) {
							intent = new Intent(HomeActivity.this, SettingsPatchesActivity.class);
							layout = R.layout.activity_settings_patches;
						}
						
						if(fr.getPageData().type == HomePagerAdapter.FRAGMENT_LEVELS) {
							intent = new Intent(HomeActivity.this, SettingsLevelsActivity.class);
							layout = R.layout.activity_settings_levels;
						}
						
						if(fr.getPageData().type == HomePagerAdapter.FRAGMENT_SENSORS) {
							intent = new Intent(HomeActivity.this, SettingsSensorActivity.class);
							layout = R.layout.activity_settings_sensors;
						}
						
						if(fr.getPageData().type == HomePagerAdapter.FRAGMENT_ROOM) {
							intent = new Intent(HomeActivity.this, SettingsRoomActivity.class);
							layout = R.layout.activity_settings_room;
						}
						
						if(fr.getPageData().type == HomePagerAdapter.FRAGMENT_MULTIROOM) {
							intent = new Intent(HomeActivity.this, SettingsLevelsActivity.class);
							layout = R.layout.activity_settings_levels;
						}
						
						if(fr.getPageData().type == HomePagerAdapter.FRAGMENT_RULES) {
							intent = new Intent(HomeActivity.this, SettingsRulesActivity.class);
							layout = R.layout.activity_settings_rules;
						}
						
						if(intent != null) {
							// The settings screen gets its layout, the page record id and the
							// page's API index, and the page type doubles as the request code.
							intent.putExtra(App.EXTRA_PAGE_LAYOUT, layout);
							intent.putExtra(App.EXTRA_PAGE_ID, fr.getPageData().id);
							intent.putExtra(App.EXTRA_API, fr.getPageData().api);
							startActivityForResult(intent, fr.getPageData().type);
						}
					}
				}
			}
		});
		
		FragmentManager fm = getSupportFragmentManager();
		mAdapter = new HomePagerAdapter(fm);
		mPager = (ViewPagerPatched) findViewById(R.id.pager);
		// Two pages on each side of the current one stay built; getPageFragment uses this same
		// limit to decide which indexes it returns.
		mPager.setOffscreenPageLimit(2);
		mPager.setAdapter(mAdapter);
		
		int i = 0;
		// Starts at the saved position, or at page 0 when none was saved.
		if(Prefs.containsKey("position"))
			i = Prefs.getIntProperty("position");
		mPager.setCurrentItem(i);
		
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int idx) {
				Prefs.addIntProperty("position", idx);
				
				// зафорсить перерисовку данных после смены страницы
				// на странице, которую держит пейджер
				BaseFragment fr = getCurrentFragment();
				
				// Only sensor pages are refreshed on selection; other types are left as they are.
				if (fr != null) {
					if (fr instanceof FragmentSensors)
						((FragmentSensors)fr).refresh();
				}
			}
			
			@Override
			public void onPageScrolled(int idx, float positionOffset, int positionOffsetPixels) {
				// Pages idx and, with a positive offset, idx+1 are in view; the one that is not the
				// current item is the page being left, in either direction, and leaves edit mode.
				for (int i = idx; i <= (positionOffset > 0 ? idx+1 : idx); i++) {
					BaseFragment fr = i == mPager.getCurrentItem() ? null : getPageFragment(i);
					if (fr != null)
						fr.enableEdit(false);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		mPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch before the pager sees it, which is how
				// blockPager stops swiping.
				return pagerBlocked;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// App keeps no destroyed activity as its main one
		if (App.getApp().main == this)
			App.getApp().main = null;
		super.onDestroy();
	}
	
	/**
	 * Request codes read as camera returns: 1 stores the new file name in photoOn, 2 in photoOff.
	 */
	private static final int REQUEST_CAMERA_ON  = 1;
	private static final int REQUEST_CAMERA_OFF = 2;
	
	// Возврат из настроек страницы и обратный вызов фотокамеры
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Every returning activity, cancelled or not, makes the current page reload its data and
		// redraw before the result code is checked.
		getCurrentFragment().reloadData();
		getCurrentFragment().showPage();
		
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == REQUEST_CAMERA_ON || requestCode == REQUEST_CAMERA_OFF) {
			File f = null;
			File sdir = new File(Environment.getExternalStorageDirectory().toString());
			// Uses the first file named temp.jpg in the external storage root; without one, or with
			// an empty one, no picture came and the page keeps its photo.
			for (File temp : sdir.listFiles()) {
				if (temp.getName().equals("temp.jpg")) {
					f = temp;
					break;
				}
			}
			if (f == null || f.length() == 0)
				return;
			
			// Created when missing; mkdirs also makes any missing parent folders.
			File dir = new File(Environment.getExternalStorageDirectory() + "/SMARTHOME");
			if (!dir.isDirectory())
				dir.mkdirs();
			
			// Named by the millisecond time, such as 1234567.jpg, so each photo gets its own name.
			final String filename = "" + System.currentTimeMillis() + ".jpg";
			
			final BaseFragment fr = getCurrentFragment();
			// The record is read fresh from the database and saved with the new name before the
			// bitmap exists; the file itself is written later, in the callback.
			final PageModel r = PageModel.findById(fr.getPageData().id);
			
			if (requestCode == REQUEST_CAMERA_ON)
				r.photoOn = filename;
			
			if (requestCode == REQUEST_CAMERA_OFF)
				r.photoOff = filename;
			
			PageModel.store(r);
			fr.reloadData();
			Bitmap picture = Pictures.decodeFile(f);
			Log.i("+++", "BMP 1 OK wi="+picture.getWidth());
			
			normBitmap(this, f, new ResultCallback<Bitmap>() {
				
				@Override
				public void onResult(int result, Bitmap bm) {
					Log.i("+++", "BMP 1 OK wi="+bm.getWidth());
					// The normalized bitmap is written under App.PIC_PATH in external storage,
					// with the name already stored on the record.
					Pictures.storeBitmap(bm, Environment.getExternalStorageDirectory() + App.PIC_PATH + filename);
					
					// Room pages redraw their switch, which is on only when stateValues is exactly
					// "1".
					if (fr instanceof FragmentRoom)
						((FragmentRoom)fr).showSwitch(r, (r.stateValues != null && r.stateValues.equals("1")));
				}
			});
		}
	}
	
	//
	// нормализация битмапа в фоне
	//
	public static void normBitmap(final Activity context, final File infile, final ResultCallback<Bitmap> resultCallback) {
		
		// The progress dialog opens on the UI thread, and the rotation lookup, decoding and
		// crop-and-rotate run on a background thread. The dialog is then closed and the callback
		// called on the UI thread with result code 0 and the new bitmap.
		new AsyncTask<Void, Void, Void>() {

			ProgressDialog progressDialog = null;
			Bitmap result = null;
		
			@Override
			protected void onPreExecute() {
				
				String mess = "Waiting...";
				
				progressDialog = ProgressDialog.show(context, "", mess, true);
				super.onPreExecute();
				// An unreadable file is only logged; the background step still runs with it.
				if(infile == null || !infile.canRead()) {
					Log.e("+++", "normBitmap():infile ERROR");
				}
			}
			
			@Override
			protected Void doInBackground(Void... arg0) {
				int rotate = ImageUtils.getRotation(infile);
				Bitmap bmp = Pictures.decodeFile(infile);
				result = ImageUtils.cropAndRotate(bmp, rotate);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(progressDialog != null)
					progressDialog.cancel();
				if(resultCallback != null)
					resultCallback.onResult(0, this.result);
			}
		}.execute();
	}
	
	
	
		
	/**
	 * True makes the pager's touch listener swallow all touches until this is called again with
	 * false.
	 */
	public void blockPager(boolean b) {
		this.pagerBlocked = b;
	}
	
	@Override
	protected void onResume() {
		// Paired with WifiUtils.stop() in onPause, so WiFi changes reach the status panel only
		// while the activity is in the foreground.
		WifiUtils.start(this.getApplicationContext(), wifiChangedListener);
		API.startAll();
		// The current page leaves edit mode on every resume.
		getCurrentFragment().enableEdit(false);
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Stopped in the reverse order of onResume.
		API.stopAll();
		WifiUtils.stop();
		super.onPause();
	}
	
	
}
