/*
 * Backs a Spinner with a list of strings shown in capitals, using the platform spinner layouts for
 * the closed spinner and the drop-down rows. getView reuses convertView through a view holder. It
 * styles the title only on first inflation: black, 16 sp, all caps, gravity 4. getDropDownView
 * inflates a fresh row on every call. Position 0 uses spinner_hint_list_item_layout without
 * setting its text, and every other position shows its mList entry in capitals at the platform's
 * default drop-down size.
 */
package com.quanelin.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanelin.fitness.R;

import java.util.ArrayList;

public class CustomSpinnerLightAdapter1 extends ArrayAdapter<String> {


    private Context mContext;
    private ArrayList<String> mList;


    /**
     * mList is the same list object given to ArrayAdapter, so getCount and the text lookups below
     * index the same entries.
     */
    public CustomSpinnerLightAdapter1(Context context, int textViewResourceId, ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerItemHolder viewholder = null;

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Styling is applied only to a newly inflated view; a recycled convertView already
            // carries it, so only its text changes.
            convertView = layoutInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            viewholder = new SpinnerItemHolder();
            viewholder.txtTitle = (TextView) convertView.findViewById(android.R.id.text1);
            viewholder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.black));
            viewholder.txtTitle.setGravity(4);
            viewholder.txtTitle.setTextSize(16);
            viewholder.txtTitle.setAllCaps(true);
            convertView.setTag(viewholder);
        } else {
            viewholder = (SpinnerItemHolder) convertView.getTag();
        }

        if (position == 0) {
            viewholder.txtTitle.setText(mList.get(position));
        } else {
            viewholder.txtTitle.setText(mList.get(position));
        }

        return convertView;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dropView = null;

        if (position == 0) {
            // Element 0 still counts as a position and shows in the closed spinner when selected,
            // but in the drop-down this hint row takes its place.
            dropView = layoutInflater.inflate(R.layout.spinner_hint_list_item_layout, parent, false);
        } else {
            dropView = layoutInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            TextView text1 = (TextView) dropView.findViewById(android.R.id.text1);
            // The drop-down rows set capitals but no text size, so they keep the size from
            // simple_spinner_dropdown_item, unlike the 16 sp selected view.
            text1.setAllCaps(true);
            text1.setText(mList.get(position));
        }
        return dropView;
    }

    static class SpinnerItemHolder {
        TextView txtTitle;
    }
}
