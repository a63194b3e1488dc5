/*
 * Shows the caller's AMap input tips as two-line rows of the platform's simple_list_item_2 layout.
 * Row views are reused through convertView, and the list is read at each getView call.
 */
package com.dravora.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;

import java.util.List;

/**
 * Address suggestions: the place's name, and under it its district and address.
 */
public class EzzyGoLocationAdapter extends BaseAdapter {
    private List<Tip> list;

    /**
     * Keeps the caller's list, which the caller refills before notifyDataSetChanged.
     */
    public EzzyGoLocationAdapter(List<Tip> list) {
        this.list = list;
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when the list view has none to recycle; recycled rows have both
        // texts overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Tip tip = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(tip.getName());
        // Null parts become empty strings so the join never prints "null".
        String district = tip.getDistrict() == null ? "" : tip.getDistrict();
        String address = tip.getAddress() == null ? "" : tip.getAddress();
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(TextUtils.isEmpty(address) ? district : district + " " + address);
        return convertView;
    }
}
