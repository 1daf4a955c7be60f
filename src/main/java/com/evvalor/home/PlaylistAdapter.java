/*
 * Binds a list of song names to rows with a name, a check button and a play button. mSelectedSet
 * holds the checked positions and selected holds the one highlighted position, -1 for none.
 * Tapping any row part updates that state, redraws all rows with notifyDataSetChanged, then
 * reports to the OnButtons listener if one is set. setList replaces only the names and leaves both
 * pieces of state as plain positions.
 */
package com.evvalor.home;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;

public class PlaylistAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mList;
    /**
     * Positions of checked rows; getSelected hands out this same set, so callers read and change
     * it directly.
     */
    private HashSet<Integer> mSelectedSet = new HashSet<>();
    /**
     * Position whose name is drawn highlighted; -1 matches no row.
     */
    private int selected = -1;
    private int layout = 0;
    private OnButtons listener = null;    // По умолчанию не интересует нажатие кнопок
    private boolean playShown = true;       // По умолчанию кнопки отображаются

    /**
     * Each callback gets the row position; every tap calls OnSelect first, then OnCheck or OnPlay
     * for those buttons.
     */
    public interface OnButtons {
        public void OnPlay(int idx);
        public void OnCheck(int idx, boolean checked);
        public void OnSelect(int idx);
    }

    public PlaylistAdapter(Context context) {
        mContext = context;
        layout = R.layout.item_song;
    }

    public void setOnButtonListener(OnButtons listener) { this.listener = listener; }

    public void setList(List<String> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so the view asks for no rows and getItem is
        // not reached.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layout, null, false);
            ViewHolder holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.song_name);
            holder.check = (ImageButton) convertView.findViewById(R.id.song_check);
            holder.play = (ImageView) convertView.findViewById(R.id.song_play);
            holder.idx = position;
            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // A recycled row may now show another position, so idx is rewritten on every bind; the
        // click handlers read it at tap time instead of capturing position.
        holder.idx = position;
        if (mSelectedSet.contains(position)) holder.check.setImageResource(R.drawable.bt_check);
        else holder.check.setImageDrawable(null);

        String song = (String) getItem(position);
        holder.name.setText(song);
        holder.name.setTextColor(position == selected ? Color.argb(255, 0xff, 0xdd, 0x00) : Color.argb(255, 0xdd, 0xdd, 0xff));

        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is found through the button's parent tag, so check, play and name must
                // be direct children of the inflated root that carries the ViewHolder.
                int idx = ((ViewHolder)((View) v.getParent()).getTag()).idx;
                selected = idx;
                boolean isChecked = mSelectedSet.contains(idx);
                // Toggles membership: tapping row 3 when unchecked adds 3 and later reports
                // OnCheck(3, true); tapping again removes it and reports false.
                if (!isChecked) { mSelectedSet.add(idx); }
                else { mSelectedSet.remove(idx); }
                // Redraws every row so the check icon and highlight colour follow the new state
                // before the listener runs.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.OnSelect(idx);
                    listener.OnCheck(idx, !isChecked);
                }
            }
        });

        // Visibility is reapplied on every bind, so a showPlayButtons change appears only at the
        // next redraw.
        holder.play.setVisibility(playShown ? View.VISIBLE : View.GONE);
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = ((ViewHolder)((View) v.getParent()).getTag()).idx;
                selected = idx;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.OnSelect(idx);
                    listener.OnPlay(idx);
                }
            }
        });

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = ((ViewHolder) ((View) v.getParent()).getTag()).idx;
                selected = idx;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.OnSelect(idx);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        public TextView name;
        public ImageButton check;
        public ImageView play;
        public int idx;
    }

    public HashSet<Integer> getSelected() {
        return mSelectedSet;
    }

    public boolean isChecked(int position) {
        return mSelectedSet.contains(position);
    }

    /**
     * Changes only the set, without a redraw; the icon updates on the next notifyDataSetChanged,
     * for example through setSelected.
     */
    public void setChecked(int position, boolean checked) {
        if (checked) {
            if (!mSelectedSet.contains(position)) mSelectedSet.add(position);
        } else {
            if (mSelectedSet.contains(position)) mSelectedSet.remove(position);
        }
    }

    public void setSelected(int position) {
        this.selected = position;
        notifyDataSetChanged();
    }

    // По умолчанию кнопки отображаются
    public void showPlayButtons(boolean shown) {
        playShown = shown;
    }
}
