/*
 * Backs a Spinner with a list of strings, using a view holder for the closed spinner's view and a
 * separate hint layout for the first drop-down row. getView reuses convertView and styles the
 * title only when a view is first inflated, at 16 sp without forced capitals. After that it only
 * changes the text. getDropDownView inflates a new row on every call: position 0 gets
 * spinner_hint_list_item_layout with no text from the list, and other positions show their mList
 * entry.
 */
package com.quanelin.fitness.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanelin.fitness.R;

import java.util.ArrayList;

public class CustomSpinnerLightAdapter extends ArrayAdapter<String> {

    private Context mContext;
    private ArrayList<String> mList, mList1;


    /**
     * mList is the same list object handed to ArrayAdapter, so the adapter's count and the lookups
     * below index the same entries.
     */
    public CustomSpinnerLightAdapter(Context context, int textViewResourceId,
                                     ArrayList<String> objects, ArrayList<String> objects1) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mList = objects;
        mList1 = objects1;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public View getView(int position, View convertView, ViewGroup parent) {

        SpinnerItemHolder viewholder = null;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Styling happens only here, when a view is first created; recycled views keep it and
            // only have their text replaced below.
            convertView = layoutInflater.inflate(R.layout.spinner_dropdown1, parent, false);
            viewholder = new SpinnerItemHolder();
            viewholder.txtTitle = (TextView) convertView.findViewById(R.id.text1);
            viewholder.txtTitle.setTextSize(16);
            viewholder.txtTitle.setAllCaps(false);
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
            // Element 0 is shown in the closed spinner when position 0 is selected, but never in
            // the drop-down, where this hint row takes its place.
            dropView = layoutInflater.inflate(R.layout.spinner_hint_list_item_layout, parent, false);
        } else {
            dropView = layoutInflater.inflate(R.layout.spinner_dropdown, parent, false);
            TextView text1 = (TextView) dropView.findViewById(R.id.text1);
            text1.setTextSize(16);
            text1.setText(mList.get(position));
        }
        return dropView;
    }


    static class SpinnerItemHolder {
        TextView txtTitle;
    }
}
