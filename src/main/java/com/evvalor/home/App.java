/*
 * Application subclass that holds process-wide state and sets up the page database. The
 * constructor publishes the instance in a static field, so getApp works before onCreate runs.
 * onCreate then starts Prefs and the API registry. initDB builds and opens the ActiveRecord
 * database in the static fields, and check seeds a default set of pages once, guarded by a "check"
 * flag kept in Prefs. alert shows a toast through the activity stored in main.
 */
package com.evvalor.home;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.evvalor.API.API;
import com.evvalor.tools.Prefs;

import org.kroz.activerecord.ActiveRecordBase;
import org.kroz.activerecord.Database;
import org.kroz.activerecord.DatabaseBuilder;

public class App extends Application {

	/**
	 * Object describing an error event and its message
	 */
	public static class ErrorObject {
		/**
		 * Package-private, so only code in this package can read the event code and message.
		 */
		int event;
		String message;

		public ErrorObject(int ev, String s) {
			event = ev;
			message = s;
		}
	}

	public static final String PIC_PATH = "/SMARTHOME/";
	public final static String EXTRA_API = "ExtraApiNo";
	public final static String EXTRA_PAGE_LAYOUT = "ExtraPageLayout";
	public final static String EXTRA_PAGE_ID = "ExtraID";

	public static boolean flagNetWifi = false;

	/**
	 * alert does nothing while this is null, so it must hold a live activity for messages to
	 * appear.
	 */
	public Activity main;

	private static App app;


	public App() {
		super();
		// Set before onCreate, which lets onCreate pass App.getApp() to Prefs.init.
		app = this;
	}

	/**
	 * getter to get the App instance
	 * 
	 * @return
	 */
	public static synchronized App getApp() {
		return app;
	}

	/**
	 * Callable from any thread: the toast is posted to the UI thread of main and uses the
	 * application context. The text is dropped silently when no activity is set.
	 */
	public void alert(final String s) {
		if (main != null) {
			main.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(App.this.getApplicationContext(), s, Toast.LENGTH_LONG).show();
				}
			});
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Prefs and API are set up before super.onCreate; neither initDB nor check is called here.
	 */
	@Override
	public void onCreate() {
		//Утилитовый класс для хранения настроечных данных
		Prefs.init( App.getApp() );
		//Singleton настроек АПИ
		API.init(getApplicationContext());
		
		super.onCreate();

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	//Db Name 
	private static final String DATABASE_NAME = "SmartHomeBase";
	//database version 
	private static final int DATABASE_VERSION = 8;

	//Our Activerecord db object 
	public volatile static Database database;
	//to work with models we need to create an ActiveRecord instance 
	public volatile static ActiveRecordBase activeRecordBase ;


	/**
	 * PageModel is the only registered table, with an index on id. The builder must be set before
	 * createInstance. If opening throws, the error is logged and toasted and database and
	 * activeRecordBase keep their previous values (null on a first call).
	 */
	public static void initDB(Context context){
		// lets create a new database builder
		DatabaseBuilder dbBuilder = new DatabaseBuilder(DATABASE_NAME);

		//we are adding the model classes 
		dbBuilder.addClass(PageModel.class);
		// if you are using any indexs, that can be also be added
		dbBuilder.addIndex(new DatabaseBuilder.Index(PageModel.class,"IDX_RROOM_MODEL_ID","id" ));

		//now its time to set to our database
		Database.setBuilder(dbBuilder);
		try
		{
			// create database
			database = Database.createInstance(context, DATABASE_NAME, DATABASE_VERSION);
			//open database
			database.open();
			activeRecordBase = ActiveRecordBase.createInstance(database);

		} 
		catch (Exception e) 
		{ 
			Log.e("+++", "Cannot open database "+e.getMessage());
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show(); 

			e.printStackTrace(); 
		}
	}
	
	
	/**
	 * On a first run, stores nine pages in order: playlist, player, patches, sensors, levels and
	 * four rooms. Their api values 0, 1 and 2 are indexes into the API list.
	 */
	public static void check(Context c) {

		if (Prefs.containsKey("check")) {

			Log.i("+++", "Database exists");
		} else {
			// ('check') and used to check the existence of the database if yet
			// not established
			Log.i("+++", "Database to be create");

			PageModel dat = new PageModel();
			dat.type = HomePagerAdapter.FRAGMENT_PLAYLIST;
			dat.name = c.getApplicationContext().getResources()
					.getString(R.string.playlist_default);
			dat.photoOn = "";
			dat.photoOff = "";
			dat.api = 0;
			PageModel.store(dat);

			dat = new PageModel();
			dat.type = HomePagerAdapter.FRAGMENT_PLAYER;
			dat.name = c.getApplicationContext().getResources()
					.getString(R.string.player_default);
			dat.photoOn = "";
			dat.photoOff = "";
			dat.api = 0;
			PageModel.store(dat);

			dat = new PageModel();
			dat.type = HomePagerAdapter.FRAGMENT_PATCHES;
			dat.name = c.getApplicationContext().getResources()
					.getString(R.string.patches_default);
			dat.photoOn = "";
			dat.photoOff = "";
			dat.api = 1;
			// Entries are separated by '|', each written as "label:query". FragmentLevels parses
			// levels pages this way, using the label for the slider and replacing '%' with the hex
			// value.
			dat.command = "Main Portals:port=20&mask=8&value=%|Bedroom:port=20&mask=1&value=%|Hall:port=20&mask=2&value=%|Back to Main patch:port=20&mask=4&value=%";
			PageModel.store(dat);

			dat = new PageModel();
			dat.type = HomePagerAdapter.FRAGMENT_SENSORS;
			dat.name = c.getApplicationContext().getResources()
					.getString(R.string.sensors_default);
			dat.photoOn = "";
			dat.photoOff = "";
			dat.api = 2;
			PageModel.store(dat);

			dat = new PageModel();
			dat.type = HomePagerAdapter.FRAGMENT_LEVELS;
			dat.name = c.getApplicationContext().getResources()
					.getString(R.string.levels_default);
			dat.photoOn = "";
			dat.photoOff = "";
			dat.api = 1;
			// Each mask is read as hex; with ff the slider has 8 bits, so its maximum is (1<<8)-1
			// = 255.
			dat.command = "Люстра:port=10&mask=ff&value=%|Бра:port=11&mask=ff&value=%|Прож:port=12&mask=ff&value=%";
			PageModel.store(dat);

			dat = new PageModel();
			dat.type = HomePagerAdapter.FRAGMENT_ROOM;
			dat.name = c.getApplicationContext().getResources()
					.getString(R.string.room_default1);
			dat.photoOn = "";
			dat.photoOff = "";
			dat.api = 1;
			// Room commands have no label. The four rooms use masks 01, 02, 04 and 08, so each one
			// has its own bit of port 1.
			dat.command = "port=1&mask=01&value=%";
			PageModel.store(dat);

			dat = new PageModel();
			dat.type = HomePagerAdapter.FRAGMENT_ROOM;
			dat.name = c.getApplicationContext().getResources()
					.getString(R.string.room_default2);
			dat.photoOn = "";
			dat.photoOff = "";
			dat.api = 1;
			dat.command = "port=1&mask=02&value=%";
			PageModel.store(dat);

			dat = new PageModel();
			dat.type = HomePagerAdapter.FRAGMENT_ROOM;
			dat.name = c.getApplicationContext().getResources()
					.getString(R.string.room_default3);
			dat.photoOn = "";
			dat.photoOff = "";
			dat.api = 1;
			dat.command = "port=1&mask=04&value=%";
			PageModel.store(dat);

			dat = new PageModel();
			dat.type = HomePagerAdapter.FRAGMENT_ROOM;
			dat.name = c.getApplicationContext().getResources()
					.getString(R.string.room_default4);
			dat.photoOn = "";
			dat.photoOff = "";
			dat.api = 1;
			dat.command = "port=1&mask=08&value=%";
			PageModel.store(dat);

			// The flag is written only after every store, so a failure part way leaves it unset
			// and the next call stores the whole set again.
			Prefs.addIntProperty("check", 1);
		}
	}


}
