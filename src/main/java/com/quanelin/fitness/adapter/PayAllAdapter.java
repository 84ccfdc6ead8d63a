/*
 * Lists the lines of a payment in a RecyclerView, one card per PayAllItems entry. Each card shows
 * the item, the package and description, quantity, unit price, discount, amount due and an image.
 * The list passed in is kept by reference, and add appends to that same list before redrawing
 * every row.
 */
package com.quanelin.fitness.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.model.PayAllItems;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PayAllAdapter extends RecyclerView.Adapter<PayAllAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The fragment supplies the activity that Picasso uses as its context when binding.
     */
    private Fragment mFrag;
    private List<PayAllItems> mList;

    public PayAllAdapter(Context ctx,Fragment fragment, List<PayAllItems> list) {
        mContext = ctx;
        mFrag = fragment;
        mList = list;
    }
    class ViewHolder extends RecyclerView.ViewHolder   {

        public TextView Id, Description, Quantity, Cost, DiscountAmount, SubTotalAmount;
        public ImageView ImageURL;

        public ViewHolder(View v) {
            super(v);
            Id = (TextView) v.findViewById(R.id.Id);
            Description = (TextView) v.findViewById(R.id.Description);
            Quantity = (TextView) v.findViewById(R.id.Quantity);
            Cost = (TextView) v.findViewById(R.id.Cost);

            DiscountAmount = (TextView) v.findViewById(R.id.DiscountAmount);
            SubTotalAmount = (TextView) v.findViewById(R.id.SubTotalAmount);


            ImageURL = (ImageView) v.findViewById(R.id.ImageURL);


        }
    }
    @Override
    public PayAllAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_all_adapter_view, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final PayAllAdapter.ViewHolder holder,final int position) {

        // Each label is a fixed prefix before the raw value. For example, package id 12 with
        // description Yoga shows "12-Yoga", and quantity 3 shows "Quantity: 3".
        holder.Id.setText(mList.get(position).getItem());
        holder.Description.setText(mList.get(position).getPackageId() + "-" + mList.get(position).getDescription());
        holder.Quantity.setText("Quantity: " + mList.get(position).getQuantity());
        holder.Cost.setText("Unit Price: " + mList.get(position).getCost());
        holder.DiscountAmount.setText("Discount Total: " + mList.get(position).getDiscountTotal());
        holder.SubTotalAmount.setText("Amount Due: " + mList.get(position).getAmountDueToday());
        // The image is requested only when a URL is present, using the fragment's activity, so the
        // fragment must be attached while rows bind. no_image shows while the image loads and if
        // the load fails.
        if(mList.get(position).getImageURL()!=null)
            Picasso.with(mFrag.getActivity()).load(mList.get(position).getImageURL()).error(R.drawable.no_image).placeholder(R.drawable.no_image).into(holder.ImageURL);

    }
    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Appends to the list given to the constructor, so the caller's list grows as well.
     * notifyDataSetChanged then redraws every row rather than just the new range.
     */
    public void add(List<PayAllItems> Items) {
        mList.addAll(Items);
        notifyDataSetChanged();
    }

}
