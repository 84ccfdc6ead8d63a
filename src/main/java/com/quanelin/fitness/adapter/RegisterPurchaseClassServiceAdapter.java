/*
 * Lists purchasable class series in a RecyclerView, one card per RegisterPurchaseClassSeriesModel
 * showing its title and its length, capacity and price display strings. Tapping a card builds a
 * ProgramClassSeriesDetailByIdFragment whose "id" argument is the tapped row's trimmed item id.
 * The fragment is added to the activity's frame_container through the support fragment manager,
 * unless one of that class is already on the back stack or added.
 */
package com.quanelin.fitness.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.fragments.ProgramClassSeriesDetailByIdFragment;
import com.quanelin.fitness.model.RegisterPurchaseClassSeriesModel;

import java.util.List;

public class RegisterPurchaseClassServiceAdapter extends RecyclerView.Adapter<RegisterPurchaseClassServiceAdapter.ViewHolder> {

    private List<RegisterPurchaseClassSeriesModel> mList;
    private Context mContext;
    private String itemId;
    /**
     * Activity whose support fragment manager places the detail fragments.
     */
    private FragmentActivity mFragment;

    public RegisterPurchaseClassServiceAdapter(Context context, FragmentActivity activity, List<RegisterPurchaseClassSeriesModel> classSeriesModelList) {
        this.mContext = context;
        this.mFragment = activity;
        this.mList = classSeriesModelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_purchase_services, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // An exception while binding, such as a null item id failing at toString, is printed and
        // the remaining setText calls for that row are skipped, so a recycled card can keep the
        // previous row's text.
        try {
            // The item id is stored here, and it is overwritten on every bind.
            itemId = mList.get(position).getitemId().toString().trim();
            holder.display_name.setText(mList.get(position).getTitle());
            holder.session.setText(mList.get(position).getClassSeriesLengthDisplay());
            // Views go by their layout ids: membership shows the capacity text and package_length
            // the price text.
            holder.membership.setText(mList.get(position).getClassSeriesCapacityDisplay());
            holder.package_length.setText(mList.get(position).getClassSeriesPriceDisplay());

            System.out.println("");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView display_name, session, membership, package_length;

        public ViewHolder(View view) {
            super(view);

            display_name = (TextView) view.findViewById(R.id.display_name);
            session = (TextView) view.findViewById(R.id.session);
            membership = (TextView) view.findViewById(R.id.membership_type);
            package_length = (TextView) view.findViewById(R.id.package_length);

            // The listener is set once per holder; getAdapterPosition reads the holder's current
            // position at tap time, so the tapped row is used even after items have moved.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchFragmentMain(new ProgramClassSeriesDetailByIdFragment(), getAdapterPosition(), true);
                }
            });
        }
    }

    private void switchFragmentMain(Fragment fragment, int Position, boolean anim) {

        Bundle bundle = new Bundle();
        // The argument is built before the back-stack check, from the tapped row's id trimmed,
        // e.g. " 42 " becomes "42".
        bundle.putString("id", mList.get(Position).getitemId().toString().trim());
        fragment.setArguments(bundle);

        String backStateName = fragment.getClass().getName();

        FragmentManager manager = mFragment.getSupportFragmentManager();
        // If a detail fragment is already on the back stack, the stack returns to it and this new
        // one, with this row's id, is not added, so the details shown are those of the earlier
        // item.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        boolean fragmentExists = false;
        if (manager.findFragmentByTag(backStateName) != null) {
            fragmentExists = manager.findFragmentByTag(backStateName).isAdded();
        }

        if (!fragmentPopped && !fragmentExists) { //fragment not in back stack, create it.
            FragmentTransaction ft = manager.beginTransaction();
            if (anim) {
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }

            ft.add(R.id.frame_container, fragment, backStateName);

            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }
}
