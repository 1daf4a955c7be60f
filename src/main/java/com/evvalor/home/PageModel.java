/*
 * Holds one home-screen page as a database record through the ActiveRecord library, with static
 * helpers that list, find, insert or update, delete and clear records in transactions on
 * App.database. Each new instance takes a process-unique id from makeId. store copies every field
 * onto the stored record with the same id, inserting one when none exists. Switch or level states
 * live in stateValues as numbers or 0/1 flags joined by "|", which the getValues and setValues
 * pairs read and write.
 */
package com.evvalor.home;

import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.kroz.activerecord.ActiveRecordBase;
import org.kroz.activerecord.ActiveRecordException;
import org.kroz.activerecord.CamelNotationHelper;

public class PageModel extends ActiveRecordBase {
	
	/**
	 * Every construction calls makeId, so an id is drawn even for objects whose id is overwritten
	 * afterwards, as in store.
	 */
	public long id = makeId();
	public int type;
	public String name;
	public String photoOn;
	public String photoOff;
	public String stateValues;
	public int api;
	public String command;
	
	@Override
	public String toString() {
		return "Room "+this.id+": "+this.name;
	}
	
	// Проверка на равенство двух элементов
	@Override
	public boolean equals(Object obj) {
		// Compares the library's getID() values, not the id field.
		return (obj != null && obj instanceof PageModel && this.getID() == ((PageModel)obj).getID());
	}


	/**
	 * Returns the given array unchanged when stateValues is null, otherwise a new one: "1|x|3"
	 * gives [1, 0, 3], since a non-numeric part becomes 0. An empty string gives [0], because
	 * split returns one empty piece.
	 */
	public int[] getValues(int[] ret) {
		String[] arr = null;
		if (this.stateValues != null) {
			arr = this.stateValues.split("\\|");
			ret = new int[arr.length];
			for (int i=0; i<arr.length; i++) {
				try {
					ret[i] = Integer.valueOf(arr[i]);
				} catch (NumberFormatException e) {
					ret[i] = 0;
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * [1, 0, 3] becomes "1|0|3", and an empty array gives an empty string.
	 */
	public void setValues(int[] vals) {
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<vals.length; i++) {
			if (buf.length() > 0)
				buf.append("|");
			buf.append(vals[i]);
		}
		this.stateValues = buf.toString();
	}
	
	public boolean[] getValues(boolean[] ret) {
		String[] arr = null;
		if (this.stateValues != null) {
			arr = this.stateValues.split("\\|");
			ret = new boolean[arr.length];
			for (int i=0; i<arr.length; i++) {
				// Only a part that is exactly "1" is true, so "1|0|2" gives [true, false, false].
				ret[i] = arr[i].equals("1");
			}
		}
		return ret;
	}

	
	public void setValues(boolean[] vals) {
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<vals.length; i++) {
			if (buf.length() > 0)
				buf.append("|");
			buf.append(vals[i] ? "1" : "0");
		}
		this.stateValues = buf.toString();
	}

	//
	// Содержит примитивные методы-обертки для типичных операций с БД 
	//
	public static List<PageModel> getAll() {
		
		List<PageModel> res = null;
		ActiveRecordBase arb = App.activeRecordBase;

		try {
			// Returns null, never an empty list, both when no rows exist and when the read fails.
			res = arb.findAll(PageModel.class);
			if (res.isEmpty())
				res = null;
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
	public static List<PageModel> getAllSorted() {
	
		List<PageModel> l = PageModel.getAll();
		if (l == null)
			return null;
		// The comparator reports every pair as equal and Collections.sort is stable, so the list
		// keeps the order findAll returned.
		Collections.sort(l, new Comparator<PageModel>() {
	
			@Override
			public int compare(PageModel lhs, PageModel rhs) {
				return 0;
			}
		});
		return l;
	}
	
	
	public static PageModel findById(long id) {
		
		PageModel res = null;
        ActiveRecordBase arb = App.activeRecordBase;

        try {
            // The first row whose id column matches is used; the result is null when none matches
            // or the query fails.
            List<PageModel> list = arb.findByColumn(PageModel.class, CamelNotationHelper.toSQLName("id"), ""+id);
            if (!list.isEmpty())
                res = list.get(0);
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
        return res;
	}
	
	public static void store(PageModel in) {
		
		App.database.beginTransaction();
        ActiveRecordBase arb = App.activeRecordBase;
        try {
        	// Loads the existing row so an update keeps one record per id; without one a new
        	// entity is created, and every field is then copied from in.
        	PageModel res = findById(in.id);
       		if (res == null)
       			res = arb.newEntity(PageModel.class);
       		
       		res.id = in.id;
       		res.type = in.type;
       		res.name = in.name;
       		res.photoOn = in.photoOn;
       		res.photoOff = in.photoOff;
       		res.stateValues = in.stateValues;
       		res.api = in.api;
       		res.command = in.command;
       		
       		res.save();
            // Marked successful only after save returns, so a failed save ends the transaction
            // without the success mark.
            App.database.setTransactionSuccessful();
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        	Log.e("+++", "RoomModel:: Error adding record "+e.getMessage());
        }
        App.database.endTransaction();
	}
	
	public static void del(PageModel in) {
		
		App.database.beginTransaction();
        try {
        	PageModel user = findById(in.id);
            // A missing record is not an error, and the transaction still completes.
            if (user != null)
                user.delete();
            App.database.setTransactionSuccessful();
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
        
        App.database.endTransaction();
	}
	
	public static void clear() {
		
		App.database.beginTransaction();
		try {
			// WHERE 1 matches every row; the table name comes from the class name through
			// CamelNotationHelper.
			App.database.execute("DELETE FROM " + CamelNotationHelper.toSQLName(PageModel.class.getSimpleName()) + " WHERE 1");
			App.database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
	    }
		App.database.endTransaction();
    }
	
	/**
	 * The last id handed out, shared by all callers under the class lock that makeId holds.
	 */
	private static long lastId;

	/**
	 * Millisecond time plus one: 1000 gives 1001. A call in the same millisecond as the one before
	 * gets the next free id, so ids stay unique within the process.
	 */
	public static synchronized long makeId() {
		long id = System.currentTimeMillis();
		if(id < 0)
			id = -id;
		lastId = Math.max(id+1, lastId+1);
		return lastId;
	}
}
