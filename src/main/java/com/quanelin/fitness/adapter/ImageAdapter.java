/*
 * Shows rows that each pair an ImageModel's date, used as the title, with its picture. Picasso
 * loads the picture from Constants.COMMON_URL followed by the model's image path. Row views are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.quanelin.fitness.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.model.ImageModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapter extends ArrayAdapter {
    private Context context;
    private int layoutResourceId;
    private ArrayList data = new ArrayList();

    /**
     * The same list goes to ArrayAdapter and is kept in data, and getView reads items from data by
     * position.
     */
    public ImageAdapter(Context context, int layoutResourceId, ArrayList data ) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // The inflater comes from casting context to Activity, so the adapter must be given an
            // Activity. Any other Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.imageTitle = (TextView) row.findViewById(R.id.tv_android);
            holder.image = (ImageView) row.findViewById(R.id.img_android);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // data is a raw list and each item is cast to ImageModel, so every element must be one.
        ImageModel item = (ImageModel) data.get(position);
        holder.imageTitle.setText(item.getEsDate());

        // The picture is resized to 240 by 120 pixels before it is placed in the row's ImageView.
        Picasso.with(context).load(Constants.COMMON_URL+item.getImage()).resize(240, 120).into(holder.image);

        return row;
    }

    static class ViewHolder {
        TextView imageTitle;
        ImageView image;
    }
}
