/*
 * Adapts a list of strings to a spinner, and draws the closed selection differently from the
 * drop-down rows. getView recycles one label per view and shows the string at any position, index
 * 0 included, in black, size-16, upper-case text. getDropDownView builds a new row on every call.
 * Position 0 gets a fixed hint layout, and every other position shows its string in upper case.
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

public class CustomSpinnerLightAdapter2 extends ArrayAdapter<String> {

    private Context mContext;
    private ArrayList<String> mList;
    private ArrayList<String> mList1;

    /**
     * Only objects goes to ArrayAdapter, so that list alone sets the item count and supplies the
     * text of every row.
     */
    public CustomSpinnerLightAdapter2(Context ctx, int layoutResourceId,
            ArrayList<String> objects,ArrayList<String> objects1) {
        super(ctx, layoutResourceId, objects);
        mContext = ctx;
        mList = objects;
        mList1 = objects1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerItemHolder holder;

        // The styling runs once, when a view is first inflated. After that the holder lives in the
        // view's tag, so a recycled view only has its text replaced.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);

            holder = new SpinnerItemHolder();
            holder.txtTitle = (TextView)convertView.findViewById(android.R.id.text1);
            holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.txtTitle.setGravity(4);
            holder.txtTitle.setTextSize(16);
            holder.txtTitle.setAllCaps(true);

            convertView.setTag(holder);
        } else {
            holder = (SpinnerItemHolder)convertView.getTag();
        }

        if(position == 0) {
            holder.txtTitle.setText(mList.get(position));
        }else {
            holder.txtTitle.setText(mList.get(position));
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;

        // convertView is ignored, so each call inflates a new row. Position 0 always gets the hint
        // layout and no text from mList is set on it.
        if(position == 0){
            // Inflate your custom layout for first item of your spinner.
            view = inflater.inflate(R.layout.spinner_hint_list_item_layout, parent, false);
        }else {
            // Rows after the hint use the platform drop-down item, with the text at the same index
            // shown in upper case.
            view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item,
                    parent, false);
            TextView txtTitle = (TextView) view.findViewById(android.R.id.text1);
            txtTitle.setAllCaps(true);

            txtTitle.setText(mList.get(position));
        }

        return view;
    }

    static class SpinnerItemHolder {
        TextView txtTitle;
    }
}
