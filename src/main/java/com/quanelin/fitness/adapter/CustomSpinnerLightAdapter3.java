/*
 * Adapts a list of strings to a spinner, with a closed view and drop-down rows that are styled
 * separately. getView reuses a recycled label through a holder in the view's tag and shows the
 * string at any position in black, size-16, upper-case text. getDropDownView inflates a new row on
 * every call: a fixed hint layout for position 0, and black upper-case text for every other
 * position. Only the first list handed to the constructor backs the rows and the count.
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

public class CustomSpinnerLightAdapter3 extends ArrayAdapter<String> {

    private Context mContext;
    private ArrayList<String> mList;
    private ArrayList<String> mList1;
    private ArrayList<String> mList2;

    /**
     * The superclass gets only objects, which fixes getCount and the items that ArrayAdapter
     * itself serves.
     */
    public CustomSpinnerLightAdapter3(Context ctx, int layoutResourceId,
                                      ArrayList<String> objects, ArrayList<String> objects1,ArrayList<String> objects3) {
        super(ctx, layoutResourceId, objects);
        mContext = ctx;
        mList = objects;
        mList1 = objects1;
        mList2 = objects3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerItemHolder holder;

        // The inflation and styling happen only for a new view. A reused view brings its holder
        // back from the tag, and the branch below sets just the text.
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

        // No view is recycled here, so each call inflates afresh. Index 0 always shows the hint
        // layout whatever item is selected, and no list text is set on it.
        if(position == 0){
            // Inflate your custom layout for first item of your spinner.
            view = inflater.inflate(R.layout.spinner_hint_list_item_layout, parent, false);
        }else {
            view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item,
                    parent, false);
            TextView txtTitle = (TextView) view.findViewById(android.R.id.text1);
            // Drop-down rows set black explicitly and use the platform drop-down item layout, so
            // they match the closed view's colour.
            txtTitle.setTextColor(mContext.getResources().getColor(R.color.black));
            txtTitle.setAllCaps(true);

            txtTitle.setText(mList.get(position));
        }

        return view;
    }

    static class SpinnerItemHolder {
        TextView txtTitle;
    }
}
