/*
 * Backs a list view with one row per Mp3Bean. getView inflates music_list_item only when no
 * recycled row is offered, writes the track title and checks the radio button only at
 * checkedIndex, so at most one row shows as checked. setPosition moves that mark and asks the list
 * to redraw.
 */
package com.dorvatro.bt600.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvatro.bt600.R;
import com.dorvatro.bt600.pojo.Mp3Bean;

import java.util.List;

/**
 * One row per track with its title; the row at the checked index is marked.
 */
public class MusicListAdapter extends BaseAdapter {
    private final List<Mp3Bean> list;
    private final Context context;
    private int checkedIndex;

    public MusicListAdapter(List<Mp3Bean> list, Context context, int checkedIndex) {
        this.list = list;
        this.context = context;
        this.checkedIndex = checkedIndex;
    }

    /**
     * An index matching no row, such as -1, leaves every row unchecked, since no position equals
     * it.
     */
    public void setPosition(int position) {
        checkedIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds another row's title and check state, so both are written
        // again below on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.music_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(list.get(position).getTitle());
        ((RadioButton) convertView.findViewById(R.id.check)).setChecked(position == checkedIndex);
        return convertView;
    }
}
