/*
 * Feeds the home pager one fragment per stored page record, in the order PageModel.getAllSorted
 * returns. getItem builds fragments by page type and keeps them in a small cache keyed by record
 * id. getItemPosition maps a fragment back to its record's index, so pages whose record is gone
 * are dropped after a reload. reloadList has to be called before notifyDataSetChanged for database
 * changes to show.
 */
package com.evvalor.home;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
	
	private List<PageModel> list;
	/**
	 * At most five entries keyed by page id; the weak references let a fragment be collected while
	 * its entry remains, after which getCachedItem returns null and getItem builds a new one.
	 */
	private LruCache<Long, WeakReference<BaseFragment>> fragments = new LruCache<Long, WeakReference<BaseFragment>>(5);
	
	public HomePagerAdapter(FragmentManager fm) {
		super(fm);
		// A null list, from an empty or failing read, counts as zero pages.
		this.list = PageModel.getAllSorted();
	}
	
	/**
	 * Page types, stored in PageModel.type and used as the menu ids and settings request codes in
	 * HomeActivity.
	 */
	public static final int FRAGMENT_ROOM		= 1;
	public static final int FRAGMENT_PLAYER 	= 2;
	public static final int FRAGMENT_PLAYLIST 	= 3;
	public static final int FRAGMENT_PATCHES	= 4;
	public static final int FRAGMENT_LEVELS		= 5;
	public static final int FRAGMENT_SENSORS	= 6;
	public static final int FRAGMENT_RULES		= 7;
	public static final int FRAGMENT_MULTIROOM	= 8;
	
	public void reloadList() {
		this.list = PageModel.getAllSorted();
	}
	
	@Override
	public BaseFragment getItem(int position) {
		
		PageModel model = list.get(position);
		
		// Чтение из кэша по ID записи модели страницы
		BaseFragment fr = getCachedItem(model.id);
		// An unknown type leaves fr null; that null reference is still cached, and the method then
		// logs and returns null.
		if(fr == null) {
			if(model.type == FRAGMENT_PLAYER) {
				fr = FragmentPlayer.newInstance(model.id);
			}
			if(model.type == FRAGMENT_PLAYLIST) {
				fr = FragmentPlaylist.newInstance(model.id);
			}
			if(model.type == FRAGMENT_PATCHES) {
				fr = FragmentPatches.newInstance(model.id);
			}
			if(model.type == FRAGMENT_LEVELS) {
				fr = FragmentLevels.newInstance(model.id);
			}
			if(model.type == FRAGMENT_SENSORS) {
				fr = FragmentSensors.newInstance(model.id);
			}
			if(model.type == FRAGMENT_ROOM) {
				fr = FragmentRoom.newInstance(model.id);
			}
			if(model.type == FRAGMENT_MULTIROOM) {
				fr = FragmentMultiroom.newInstance(model.id);
			}
			if(model.type == FRAGMENT_RULES) {
				fr = FragmentRules.newInstance(model.id);
			}
			
			// Запись во временный кэш
			fragments.put(model.id, new WeakReference<BaseFragment>(fr));
		}
		
		if(fr == null) {
			Log.e("+++", "PagerAdapter:: item is still NULL in position:"+position);
			if(model == null) {
				Log.e("+++", "PagerAdapter:: model is also NULL");
			} else {
				Log.e("+++", "PagerAdapter:: model is "+model.name+" ID="+model.id+" type="+model.type);
			}
			return null;
		}
		
		// Only logs when a cached fragment carries another page's id; that fragment is still
		// returned.
		if(fr != null && fr.getPageData() != null) {
			if(fr.getPageData().id != model.id) {
				Log.e("+++", "- Fragment was RECYCLED and wrong fr.id="+fr.getPageData().id);
			}
		}
			
		return fr;
	}
	

	@Override
	public int getItemPosition(Object object) {
		
		BaseFragment fr = (BaseFragment) object;
		if(fr == null || fr.getPageData() == null) {
			Log.e("+++", "pager Adapter: fr or fr.pageData is NULL");
			return PagerAdapter.POSITION_NONE;
		}
		
		// Example: a fragment for id 42 at index 3 of the new list returns 3, and after its record
		// is deleted it returns POSITION_NONE, so the pager removes it.
		long id = fr.getPageData().id;
		
		for(int i=0; i<list.size(); i++) {
			if(list.get(i).id == id)
				return i;
		}
	    
	    return PagerAdapter.POSITION_NONE;
	}
	
	public BaseFragment getCachedItem(long id) {
		WeakReference<BaseFragment> w = fragments.get(id);
		return w == null ? null : w.get();
	}


	@Override
	public int getCount() {
		return this.list == null ? 0 : this.list.size();
	}
	
}
