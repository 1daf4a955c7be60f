/*
 * A list adapter that turns MenuDialogItem objects into rows inflated from a given layout, reusing
 * rows through a ViewHolder tag. Icon size is applied only when a row is first inflated. Text,
 * icon and header styling are rebound on every getView call, so a recycled row never keeps an
 * earlier item's look.
 */
package com.evvalor.dialogs;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalor.dialogs.MenuDialog.MenuDialogItem;
import com.evvalor.home.R;

import java.util.ArrayList;
import java.util.List;

public class MenuDialogAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
    private List<MenuDialogItem> list;
    private int item_layout, iconW = -1, iconH = -1;
    
    public abstract class ExternalListener {
    	public abstract void onClick(MenuDialogItem item);
    }
    
    public MenuDialogAdapter(Context context, int lay) {
    	mContext = context;
    	mLayoutInflater = LayoutInflater.from(mContext);
    	item_layout = lay;
    }

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public MenuDialogItem getItem(int position) {
		return list.get(position);
	}

	/**
	 * Returns the position, not MenuDialogItem.id; callers that need the item id go through
	 * getItem.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
    		convertView = mLayoutInflater.inflate(item_layout, null);
    		holder = new ViewHolder();
    		holder.tvName = (TextView) convertView.findViewById(R.id.choose_item_text);
    		holder.ivPicture = (ImageView) convertView.findViewById(R.id.choose_item_picture);
    		// Resizing only on inflation is enough because recycled rows keep their layout params.
    		// The cast requires the picture's parent in the item layout to be a LinearLayout.
    		if (iconW > 0 && iconH > 0) {
        		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.ivPicture.getLayoutParams();
        		lp.width = iconW;
        		lp.height = iconH;
        		holder.ivPicture.setLayoutParams(lp);
    		}
			convertView.setTag(holder);
        } else {
			holder = (ViewHolder)convertView.getTag();
        }
        MenuDialogItem item = getItem(position);
		holder.tvName.setText(item.text);
		// Clearing the image when pic_id is 0 stops a recycled row from showing the previous
		// item's icon.
		if (item.pic_id == 0)
			holder.ivPicture.setImageBitmap(null);
		else
			holder.ivPicture.setImageResource(item.pic_id);
		// Headers (id -1) get 13 dip, slightly translucent text, and others 17 dip opaque black.
		// Both branches are needed because rows are reused.
		if (item.id == -1) {
			holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			holder.tvName.setTextColor(0xdd000000);
		} else {
			holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			holder.tvName.setTextColor(0xff000000);
		}
        return convertView;
	}

	public void addItem(MenuDialogItem item) {
		if (list == null)
			list = new ArrayList<MenuDialogItem>();
		list.add(item);
	}
	
	/**
	 * Keeps the caller's list reference, so later addItem calls append to that same list.
	 */
	public void setList(List<MenuDialogItem> l) {
		list = l;
	}

	static class ViewHolder {
		TextView tvName;
		ImageView ivPicture;
	}

	public void setIconSize(int w, int h) {
		iconW = w;
		iconH = h;
		Log.i("+++", "setIconSize:" + iconW + "x" + iconH);
	}
}
