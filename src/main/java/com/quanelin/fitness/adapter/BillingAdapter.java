/*
 * Binds three parallel lists (primary card, secondary card and bank account) into one billing card
 * per position, with the item count taken from the primary list. In each section a "NODATA" name
 * hides the section and shows an add button that starts the add screen; any other value shows the
 * section and an edit button that starts the edit screen with that entry's model as an extra. The
 * same marker on each last-update field hides or shows that row. switchFragmentMain either pops
 * back to an existing fragment entry or adds a new fragment under its class name.
 */
package com.quanelin.fitness.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.fragments.BankAddFragment;
import com.quanelin.fitness.fragments.BankEditFragment;
import com.quanelin.fitness.fragments.PrimaryBillingAddFragment;
import com.quanelin.fitness.fragments.PrimaryBillingEditFragment;
import com.quanelin.fitness.fragments.SecondaryBillingAddFragment;
import com.quanelin.fitness.fragments.SecondaryBillingEditFragment;
import com.quanelin.fitness.model.BillingModel;
import com.quanelin.fitness.model.BillingModel1;
import com.quanelin.fitness.model.BillingModel2;

import java.util.List;

public class BillingAdapter extends RecyclerView.Adapter<BillingAdapter.ViewHolder> {

    /**
     * Supplies the fragment manager that switchFragmentMain uses.
     */
    private FragmentActivity mFragment;
    private Context mContext;
    private List<BillingModel> mList;
    private List<BillingModel1> mList1;
    private List<BillingModel2> mList2;
    private LinearLayout linrlyt1;
    private String messageid;

    /**
     * The lists are kept by reference, so binding reads whatever the caller's lists hold at bind
     * time.
     */
    public BillingAdapter(Context context, List<BillingModel> list, List<BillingModel1> list1, List<BillingModel2> list2) {
        mContext = context;
        mList = list;
        mList1 = list1;
        mList2 = list2;
    }

    @Override
    public BillingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params
        // while leaving attachment to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_billing_information, parent, false);
        return new ViewHolder(v);
    }

    /**
     * The whole bind sits in one catch. Any failure, such as a null field or a short list,
     * leaves the rest of the card unbound; the exception is printed.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        try {

            // The same position indexes all three lists; these three names act as the presence
            // markers for their sections.
            String name = mList.get(position).getFirstNameCC();
            String name1 = mList1.get(position).getFirstNameCC2();
            String name_bank = mList2.get(position).getBankName();

            // The match ignores case, so "nodata" or "NoData" also counts as missing.
            if (name.equalsIgnoreCase("NODATA")) {

                // Each branch sets the card and both buttons, so a recycled holder keeps no
                // hidden card or visible button from the row it showed before.
                holder.card_view_primary.setVisibility(View.GONE);
                holder.add_primary.setVisibility(View.VISIBLE);
                holder.edit_primary.setVisibility(View.GONE);
                // setOnClickListener replaces any listener from an earlier bind; the button of the
                // other state keeps its old listener but is hidden.
                holder.add_primary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PrimaryBillingAddFragment.class);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                holder.card_view_primary.setVisibility(View.VISIBLE);
                holder.add_primary.setVisibility(View.GONE);
                holder.edit_primary.setVisibility(View.VISIBLE);
                holder.edit_primary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PrimaryBillingEditFragment.class);
                        // The edit screen receives the model through the extra "primarydata", so
                        // the model type must be Serializable.
                        intent.putExtra("primarydata", mList.get(position));
                        mContext.startActivity(intent);
                    }
                });
            }

            // Same add-or-edit choice for the secondary card, keyed on its first name.
            if (name1.equalsIgnoreCase("NODATA")) {

                holder.card_view_secondary.setVisibility(View.GONE);
                holder.add_secondary.setVisibility(View.VISIBLE);
                holder.edit_secondary.setVisibility(View.GONE);
                holder.add_secondary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, SecondaryBillingAddFragment.class);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                holder.card_view_secondary.setVisibility(View.VISIBLE);
                holder.add_secondary.setVisibility(View.GONE);
                holder.edit_secondary.setVisibility(View.VISIBLE);
                holder.edit_secondary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, SecondaryBillingEditFragment.class);
                        intent.putExtra("secondarydata", mList1.get(position));
                        mContext.startActivity(intent);
                    }
                });
            }

            // Same choice for the bank section, keyed on the bank name.
            if (name_bank.equalsIgnoreCase("NODATA")) {

                holder.cardView_bank.setVisibility(View.GONE);
                holder.add_bank.setVisibility(View.VISIBLE);
                holder.edit_bank.setVisibility(View.GONE);
                holder.add_bank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, BankAddFragment.class);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                holder.cardView_bank.setVisibility(View.VISIBLE);
                holder.add_bank.setVisibility(View.GONE);
                holder.edit_bank.setVisibility(View.VISIBLE);
                holder.edit_bank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, BankEditFragment.class);
                        intent.putExtra("bankdata", mList2.get(position));
                        mContext.startActivity(intent);
                    }
                });
            }

            // These texts are set even when the section is hidden, so a "NODATA" entry still has
            // its fields written into the hidden views.
            holder.p_name.setText(mList.get(position).getFirstNameCC() + " " + mList.get(position).getLastNameCC());
            holder.p_address.setText(mList.get(position).getAddressCC() + "\n" + mList.get(position).getAddress2CC() + "\n" + mList.get(position).getCityCC() + " , " + mList.get(position).getStateCC() + " " + mList.get(position).getZipCodeCC() + " , " + mList.get(position).getCountryCC());
            holder.p_exp_date.setText(mList.get(position).getCardExpDate());
            holder.p_card_type.setText(mList.get(position).getCardType());
            holder.p_card_number.setText(mList.get(position).getCardNumber());
            String last_update = mList.get(position).getCcLastUpdate();
            // The last-update row is hidden when its value is "NODATA" and shown with the value
            // otherwise.
            if (last_update.equalsIgnoreCase("NODATA")) {
                holder.update_lr.setVisibility(View.GONE);
            } else {
                holder.update_lr.setVisibility(View.VISIBLE);
                holder.p_last_update.setText(mList.get(position).getCcLastUpdate());
            }

            // Secondary card fields; p_last_update1 shows the secondary card's last-update value.
            holder.s_name.setText(mList1.get(position).getFirstNameCC2() + " " + mList1.get(position).getLastNameCC2());
            holder.s_address.setText(mList1.get(position).getAddressCC2() + "\n" + mList1.get(position).getAddress2CC2() + "\n" + mList1.get(position).getCityCC2() + " , " + mList1.get(position).getStateCC2() + " " + mList1.get(position).getZipCodeCC2() + " , " + mList1.get(position).getCountryCC2());
            holder.s_exp_date.setText(mList1.get(position).getCardExpDate2());
            holder.s_card_type.setText(mList1.get(position).getCardType2());
            holder.s_card_number.setText(mList1.get(position).getCardNumber2());
            String last_update1 = mList1.get(position).getCcLastUpdate2();
            if (last_update1.equalsIgnoreCase("NODATA")) {
                holder.update_lr1.setVisibility(View.GONE);
            } else {
                holder.update_lr1.setVisibility(View.VISIBLE);
                holder.p_last_update1.setText(last_update1);
            }

            // Bank fields; the name line joins the account holder's first and last names with a
            // space.
            holder.b_name.setText(mList2.get(position).getBankName());
            holder.b_routing_number.setText(mList2.get(position).getBankABACode());
            holder.b_type.setText(mList2.get(position).getBankAcctType());
            holder.b_act_name.setText(mList2.get(position).getBankAcctName());
            holder.b_first_name.setText(mList2.get(position).getBankAcctFirstName() + " " + mList2.get(position).getBankAcctLastName());
            holder.b_act_number.setText(mList2.get(position).getBankAcctNum());
            String last_update2 = mList2.get(position).getBankLastUpdate();
            // Same last-update rule for the bank section, written to p_last_update2.
            if (last_update2.equalsIgnoreCase("NODATA")) {
                holder.update_lr2.setVisibility(View.GONE);
            } else {
                holder.update_lr2.setVisibility(View.VISIBLE);
                holder.p_last_update2.setText(last_update2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the fragment's class name both as the tag and as the back stack entry name, so a later
     * call with the same class finds it either way.
     */
    private void switchFragmentMain(Fragment mFragmentAdd, int pos, boolean withAnim) {

        boolean isAdded = false;

        String backStateName = mFragmentAdd.getClass().getName();

        FragmentManager manager = mFragment.getSupportFragmentManager();
        // With flags 0 this pops entries above the one named backStateName, leaving that entry on
        // top, and returns true only if such an entry existed.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);


        // Checks for a fragment already added under the tag but not reachable by the pop, so a
        // second instance is not added.
        if (manager.findFragmentByTag(backStateName) != null)
            isAdded = manager.findFragmentByTag(backStateName).isAdded();

        if (!fragmentPopped && !isAdded) {

            FragmentTransaction fts = manager.beginTransaction();

            if (withAnim)
                fts.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            // Adds rather than replaces, so the previous fragment stays in frame_container under
            // the new one until back is pressed.
            fts.add(R.id.frame_container, mFragmentAdd, backStateName).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(backStateName).commit();
        }
    }

    @Override
    public int getItemCount() {
        // Only the primary list sets the count; the secondary and bank lists must be at least as
        // long, or binding the extra positions fails inside the catch.
        return mList.size();
    }

    /**
     * Looks up every view of the card once at creation, so binding only sets text, visibility and
     * listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView add_primary, edit_primary,add_secondary,edit_secondary,add_bank,edit_bank;
        public TextView p_name, p_address, p_card_type, p_exp_date, p_card_number,p_last_update;
        public TextView s_name, s_address, s_card_type, s_exp_date, s_card_number,s_address1,p_last_update1;
        public TextView b_name, b_routing_number,b_type,b_act_name,b_first_name,b_act_number,p_last_update2;
        public LinearLayout card_view_primary, card_view_secondary;
        public LinearLayout cardView_bank;
        public LinearLayout update_lr,update_lr1,update_lr2;


        public ViewHolder(View itemView) {
            super(itemView);

            card_view_primary = (LinearLayout) itemView.findViewById(R.id.card_view_primary);
            card_view_secondary = (LinearLayout) itemView.findViewById(R.id.card_view_secondary);
            // The bank section's field is named cardView_bank but maps to the id card_view_bank.
            cardView_bank = (LinearLayout) itemView.findViewById(R.id.card_view_bank);

            // The three last-update rows, one per section, each hidden when its value is "NODATA".
            update_lr = (LinearLayout) itemView.findViewById(R.id.update_lr);
            update_lr1 = (LinearLayout) itemView.findViewById(R.id.update_lr1);
            update_lr2 = (LinearLayout) itemView.findViewById(R.id.update_lr2);

            add_primary = (ImageView) itemView.findViewById(R.id.add_primary);
            edit_primary = (ImageView) itemView.findViewById(R.id.edit_primary);

            add_secondary = (ImageView) itemView.findViewById(R.id.add_secondary);
            edit_secondary = (ImageView) itemView.findViewById(R.id.edit_secondary);

            add_bank = (ImageView) itemView.findViewById(R.id.add_bank);
            edit_bank = (ImageView) itemView.findViewById(R.id.edit_bank);



            p_name = (TextView) itemView.findViewById(R.id.p_name);
            p_card_type = (TextView) itemView.findViewById(R.id.p_cardtype);
            p_card_number = (TextView) itemView.findViewById(R.id.p_cardno);
            p_exp_date = (TextView) itemView.findViewById(R.id.p_expiration_date);
            p_address = (TextView) itemView.findViewById(R.id.p_address);
            p_last_update = (TextView) itemView.findViewById(R.id.p_last_update);

            s_name = (TextView) itemView.findViewById(R.id.s_name);
            s_card_type = (TextView) itemView.findViewById(R.id.s_cardtype);
            s_card_number = (TextView) itemView.findViewById(R.id.s_cardno);
            s_exp_date = (TextView) itemView.findViewById(R.id.s_expiration_date);
            s_address = (TextView) itemView.findViewById(R.id.s_address);
            s_address1 = (TextView) itemView.findViewById(R.id.s_address1);
            p_last_update1 = (TextView) itemView.findViewById(R.id.p_last_update1);

            b_name = (TextView) itemView.findViewById(R.id.b_name);
            b_routing_number = (TextView) itemView.findViewById(R.id.b_routing_number);
            b_type = (TextView) itemView.findViewById(R.id.b_type);
            b_act_name = (TextView) itemView.findViewById(R.id.b_act_name);

            b_first_name = (TextView) itemView.findViewById(R.id.b_first_name);
            b_act_number = (TextView) itemView.findViewById(R.id.b_act_number);
            p_last_update2 = (TextView) itemView.findViewById(R.id.p_last_update2);
        }
    }
}
