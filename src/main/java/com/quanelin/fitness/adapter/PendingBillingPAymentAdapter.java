/*
 * Binds a list of PendingBillingModel rows to pending-payment cards in a RecyclerView and opens a
 * PendingBillPaymentDetailsFragment when a card or its make_payment view is tapped. Each tap
 * passes the row's adapter position to switchFragmentMain. That method packs the row's tracking
 * number, total amount and amount due into the fragment's arguments and adds the fragment to
 * R.id.frame_container through the host activity's support FragmentManager. The list is kept by
 * reference, so its owner must call a notify method after changing it.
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
import com.quanelin.fitness.fragments.PendingBillPaymentDetailsFragment;
import com.quanelin.fitness.model.PendingBillingModel;

import java.util.List;

public class PendingBillingPAymentAdapter extends RecyclerView.Adapter<PendingBillingPAymentAdapter.ViewHolder> {
    private Context mContext;
    private List<PendingBillingModel> mList;
    /**
     * Holds the host activity, whatever the field name suggests; its support FragmentManager
     * receives the detail fragments.
     */
    private FragmentActivity mFragment;

    public PendingBillingPAymentAdapter(Context context, FragmentActivity activity, List<PendingBillingModel> list) {
        this.mContext = context;
        this.mFragment = activity;
        this.mList = list;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView make_payment,service_type,payment_frequency,last_payment_due,days_delinquesnt,amount_due;

        public ViewHolder(View view) {
            super(view);

            service_type = (TextView) view.findViewById(R.id.service_type);
            payment_frequency = (TextView) view.findViewById(R.id.payment_frequency);
            last_payment_due = (TextView) view.findViewById(R.id.last_payment_due);
            days_delinquesnt = (TextView) view.findViewById(R.id.days_delinquesnt);
            amount_due = (TextView) view.findViewById(R.id.amount_due);
            make_payment = (TextView) view.findViewById(R.id.make_payment);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition() can be NO_POSITION (-1) while the layout is changing;
                    // switchFragmentMain then does nothing.
                    switchFragmentMain(new PendingBillPaymentDetailsFragment(), getAdapterPosition(), true);
                }
            });
            // make_payment has its own listener, so a tap on it is consumed there and never
            // reaches the card's listener; both open the same details screen.
            make_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFragmentMain(new PendingBillPaymentDetailsFragment(), getAdapterPosition(), true);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_pending_payment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, so one bad row does not crash the
        // list. Views set before the failure show the new row, and the rest keep what the recycled
        // holder showed last.
        try {
            holder.service_type.setText(mList.get(position).getServiceType());
            holder.payment_frequency.setText(mList.get(position).getPaymentFrequency());
            holder.last_payment_due.setText(mList.get(position).getPaymentDate());
            holder.days_delinquesnt.setText(mList.get(position).getDaysDelinquent());
            // Only a dollar sign is prefixed to the raw value, with no rounding or formatting: an
            // amount due of 45.00 shows as $45.00.
            holder.amount_due.setText("$"+mList.get(position).getAmountDue());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void switchFragmentMain(Fragment fragment, int position, boolean add_to_backstack) {
        if (position == RecyclerView.NO_POSITION) return;
        // These keys are what the details fragment receives; servicemethod is always the string 0
        // on this path.
        Bundle bundle = new Bundle();
        bundle.putString("trackingnumber",mList.get(position).getTrackingNumber());
        bundle.putString("totalamount",mList.get(position).getTotalAmount());
        bundle.putString("amount_due",mList.get(position).getAmountDue());
        bundle.putString("servicemethod","0");
        fragment.setArguments(bundle);

        // The class name is used as both the fragment tag and the back-stack name, so the lookups
        // below find any details fragment this method added earlier.
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = mFragment.getSupportFragmentManager();
        // Flag 0 pops the entries above the named one but keeps that entry. If a details screen is
        // already stacked, it is shown again, and the new fragment with its new arguments is
        // discarded.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        boolean fragmentExists = false;

        if (manager.findFragmentByTag(backStateName) != null) {
            fragmentExists = manager.findFragmentByTag(backStateName).isAdded();
        }

        // A fragment is added only when nothing was popped and no instance is attached, so
        // repeated taps do not stack duplicate detail screens.
        if (!fragmentPopped && !fragmentExists) {
            FragmentTransaction ft = manager.beginTransaction();
            if (add_to_backstack) {
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
            // The fragment is added rather than replacing the list, so the list stays underneath,
            // and the back-stack entry lets Back remove the details screen with the reverse slide
            // animations.
            ft.add(R.id.frame_container, fragment, backStateName).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(backStateName).commit();
        }
    }
}
