/*
 * Lists purchasable packages from a list of PurchaseModel rows as cards and decides on each tap
 * whether the package can be bought in the app. A row whose read-only flag is 0 shows an alert
 * that refers the user to a sales representative. Any other flag opens a PurchaseDetailsFragment
 * whose arguments carry only the row's id, added to R.id.frame_container through the host
 * activity's support FragmentManager. Binding, counting and the click path all read the list
 * directly, so it must not change without a notify call.
 */
package com.quanelin.fitness.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.fragments.PurchaseDetailsFragment;
import com.quanelin.fitness.model.PurchaseModel;

import java.util.List;

public class PurchaseServiceAdapter extends RecyclerView.Adapter<PurchaseServiceAdapter.ViewHolder> {
    private Context mContext;
    private List<PurchaseModel> mList;
    private FragmentActivity mFragment;
    private ProgressDialog dialog;

    public PurchaseServiceAdapter(Context context, FragmentActivity activity, List<PurchaseModel> list) {
        this.mContext = context;
        this.mFragment = activity;
        this.mList = list;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView display_name,membership,session,package_length;

        public ViewHolder(View view) {
            super(view);

            display_name = (TextView) view.findViewById(R.id.display_name);
            membership = (TextView) view.findViewById(R.id.membership_type);
            session = (TextView) view.findViewById(R.id.session);
            package_length = (TextView) view.findViewById(R.id.package_length);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No row while the layout is changing (NO_POSITION): the tap does nothing.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The flag is compared as a string, ignoring case. The 1 branch and the
                    // fallback both open details, so only a flag of 0 blocks the purchase.
                    if(mList.get(getAdapterPosition()).getIsReadOnly().equalsIgnoreCase("0"))
                    {
                        // The alert is built from the adapter's constructor context, which must be
                        // able to show a dialog, such as an activity.
                        Utils.getAlertDialog(mContext, "This packages is ONLY available for purchase in person. " +
                                "Please contact a sales representative for more information",new Handler()).show();
                    }
                    else if(mList.get(getAdapterPosition()).getIsReadOnly().equalsIgnoreCase("1"))
                    {
                        switchFragmentMain(new PurchaseDetailsFragment(), getAdapterPosition(), true);
                    }
                    else
                    {

                        switchFragmentMain(new PurchaseDetailsFragment(), getAdapterPosition(), true);
                    }

                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_purchase_services, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Bind errors are printed and swallowed; views not yet set keep the text the recycled
        // holder last had.
        try {

            // Two spaces separate the id text from the price text: Gold and $99 show as Gold  $99.
            holder.display_name.setText(mList.get(position).getIdDisplay() +"  " + mList.get(position).getPackagePriceDisplay());
            holder.membership.setText(mList.get(position).getDescription());
            holder.package_length.setText(mList.get(position).getPackageLengthDisplay());
            holder.session.setText(mList.get(position).getSessionCountDisplay());

            System.out.println();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void switchFragmentMain(Fragment fragment, int position, boolean add_to_backstack) {
        Bundle bundle = new Bundle();
        // The position must be a valid index; the click listener returns early on NO_POSITION
        // before calling this method.
        bundle.putString("id",mList.get(position).getId());

        fragment.setArguments(bundle);

        String backStateName = fragment.getClass().getName();
        FragmentManager manager = mFragment.getSupportFragmentManager();
        // If a details entry already exists, the stack pops back to it and keeps it. The freshly
        // built fragment and its id are then dropped, so the earlier details screen stays shown.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        boolean fragmentExists = false;

        if (manager.findFragmentByTag(backStateName) != null) {
            fragmentExists = manager.findFragmentByTag(backStateName).isAdded();
        }

        // The new fragment is added only when no details screen was popped to or found attached.
        // Slide animations are applied when add_to_backstack is true, which the click listener
        // always passes.
        if (!fragmentPopped && !fragmentExists) {
            FragmentTransaction ft = manager.beginTransaction();
            if (add_to_backstack) {
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
            // The fragment is added over the list with a back-stack entry named after its class.
            // Back then returns to the list, and later taps can find this entry by name.
            ft.add(R.id.frame_container, fragment, backStateName).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(backStateName).commit();
        }
    }
}
