/*
 * Base Activity for the settings screens of a page. It reads the page id, the API index and the
 * layout resource from the intent extras named in App. Its server picker lists every API instance,
 * and new servers are added with the API kind that matches the concrete subclass and then saved. A
 * camera button captures a photo. On each pause the chosen API index is written back to the page
 * record.
 */
package com.evvalor.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvalor.API.API;
import com.evvalor.API.ApiControl;
import com.evvalor.API.ApiPlayer;
import com.evvalor.API.ApiSensor;
import com.evvalor.dialogs.AddServerDialog;
import com.evvalor.dialogs.MenuDialog;
import com.evvalor.tools.Utils;

import java.io.File;

public class BaseSettings extends Activity {

	protected PageModel model;
	protected long pageId;
	protected Button buttServer;
	protected TextView tServer;
	protected int api;
	protected View dummy;

	private TextView natPort;
	private static final int REQUEST_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A value of 0 means the extra is missing; it is only logged, and findById is still called
		// with 0.
		pageId = getIntent().getLongExtra(App.EXTRA_PAGE_ID, 0);
		if (pageId == 0) {
			Log.e("+++", "NO page extra!");
		}
		
		api = getIntent().getIntExtra(App.EXTRA_API, 0);

		// Callers must supply a layout, because a missing extra is only logged before
		// setContentView receives 0.
		int alayout = getIntent().getIntExtra(App.EXTRA_PAGE_LAYOUT, 0);
		if (alayout == 0) {
			Log.e("+++", "BaseSettings: NO LAYOUT specified");
		}
		setContentView(alayout);
		// To hide keyboard on start - put focus on a dummy which is never
		// visible
		dummy = findViewById(R.id.dummy);

		tServer = (TextView) findViewById(R.id.edit_server);
		buttServer = (Button) findViewById(R.id.server_select);

		natPort = (TextView) findViewById(R.id.edit_nat_port);

		Button shot = (Button) findViewById(R.id.shot);
		shot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the photo to temp.jpg at the root of external storage.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(), "temp.jpg")));
				intent.putExtra("android.intent.extra.screenOrientation",
						"portrait");
				startActivityForResult(intent, REQUEST_PHOTO);
			}
		});

		buttServer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final MenuDialog dlg = new MenuDialog(BaseSettings.this);
				dlg.setTitle(R.string.title_select_server);
				// Every instance can be picked. A check icon marks those whose kind suits this
				// screen, and the rest show the delete icon.
				for (int i = 0; i < API.size(); i++) {
					API a = API.get(i);
					dlg.addItem(new MenuDialog.MenuDialogItem(i,
							matchClass(a) ? R.drawable.bt_check:R.drawable.bt_del, API.getTypeName(a.getClass())+" "+a.serverURL));
				}
				// The id -1 sets the add entry apart from list entries, whose ids are indexes
				// starting at 0.
				dlg.addItem(new MenuDialog.MenuDialogItem(-1, R.drawable.bt_add,
						"..." + "AddServer"));
				int sz = Utils.dp2px(BaseSettings.this, 20); 
				dlg.setIconSize(sz, sz);
				dlg.setListener(new MenuDialog.MenuDialogListener() {
					@Override
					public void onClick(MenuDialog.MenuDialogItem item) {
						if(item.id == -1){
							dlg.dismiss();
							addNewServer();
						}else
						{
							// Only the field changes here; save() stores it on the next pause.
							api = (int) item.id;
							tServer.setText( API.get((int) item.id).serverURL );
							natPort.setText( API.get((int) item.id).natPort+"" );
						}
					}
				});
				dlg.show();
			}
		});

		// Without the extra, api is 0, so the first server is shown.
		tServer.setText(API.get(api).serverURL);
		natPort.setText( API.get(api).natPort+"");
		model = PageModel.findById(pageId); // помним текущее значение API

		// Posted, so focus moves to the dummy after the layout is attached and the keyboard stays
		// hidden.
		dummy.post(new Runnable() {
			@Override
			public void run() {
				dummy.requestFocus();
			}
		});
	}

	/*
	 * Запрашиваем в диалоге адрес, заносим в массив новые серваки
	 */
	private void addNewServer() {
		final AddServerDialog dlg = new AddServerDialog(BaseSettings.this);
		dlg.setTitle(R.string.title_add_new_server);
		dlg.setButtons(AddServerDialog.BUTTON_YES | AddServerDialog.BUTTON_NO);
		dlg.setMessage("192.168.0.");
		dlg.setMessageEditable(true);
		dlg.setListener(new AddServerDialog.DialogListener() {
			@Override
			public void onClick(int which, String message) {
				// which 0 adds the server. addInstance returns the new entry's index, which
				// becomes the page's api, and API.save stores the list.
				if (which == 0) {
					API.ApiType apiType = getApiType();
					api = API.addInstance(getApplicationContext(), message, 0,
							apiType);
					tServer.setText(message);
					API.save(getApplicationContext());
				}
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	/**
	 * Compares exact classes, so a class derived from one of these gets null. For example,
	 * SettingsRulesActivity maps to API_TYPE_SENSOR.
	 */
	private API.ApiType getApiType() {
		Class<? extends BaseSettings> clazz = this.getClass();
		return (clazz == SettingsRoomActivity.class) ? API.ApiType.API_TYPE_CONTROL :
					(clazz == SettingsPatchesActivity.class) ? API.ApiType.API_TYPE_CONTROL :
					(clazz == SettingsLevelsActivity.class) ? API.ApiType.API_TYPE_CONTROL :
					(clazz == SettingsRulesActivity.class) ? API.ApiType.API_TYPE_SENSOR :
						(clazz == SettingsPlayerActivity.class) ? API.ApiType.API_TYPE_MUSIC :
							(clazz == SettingsPlaylistActivity.class) ? API.ApiType.API_TYPE_MUSIC :
								(clazz == SettingsSensorActivity.class) ? API.ApiType.API_TYPE_SENSOR : null;
	}

	/**
	 * Uses instanceof, so unlike getApiType it also matches classes derived from the listed
	 * screens.
	 */
	private boolean matchClass(API a) {
		return (a instanceof ApiControl && this instanceof SettingsRoomActivity) ||
			(a instanceof ApiControl && this instanceof SettingsPatchesActivity) ||
			(a instanceof ApiControl && this instanceof SettingsLevelsActivity) ||
			(a instanceof ApiSensor && this instanceof SettingsRulesActivity) ||
			(a instanceof ApiPlayer && this instanceof SettingsPlayerActivity) ||
			(a instanceof ApiPlayer && this instanceof SettingsPlaylistActivity) ||
			(a instanceof ApiSensor && this instanceof SettingsSensorActivity);
	}

	// A picture taken: the home screen stores it as the page's photo on this screen's OK.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK)
			setResult(RESULT_OK);
	}

	/**
	 * Hook that runs on every onStart; subclasses override it to set their buttons.
	 */
	protected void enableButtons() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		enableButtons();
	}

	@Override
	protected void onPause() {
		super.onPause();
		save();
	}

	/**
	 * Copies the current api into the loaded record and stores it; onPause calls this, so leaving
	 * the screen saves it.
	 */
	protected void save() {
		// updating any changes
		model.api = api;
		PageModel.store(model);
	}
}
