/*
 * Shows a pending bill's open balance, pre-fills the payment amount with the amount due and, when
 * the save control is tapped, passes the bill's values and the entered amount on to
 * PendingWholeDetailsFragment. Values arrive as arguments in onCreateView and go out again as the
 * next fragment's arguments in switchFragment.
 */
package com.quanelin.fitness.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.utils.Utils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class PendingBillPaymentDetailsFragment extends Fragment implements View.OnClickListener {
    private String id, amount_due, servicemethod, openbalnace,paymentamount;
    private TextView payment_amount;
    private String totalamount;
    private TextView open_balnace, save_amount;
    private View mView;
    private Context mContext;
    private SmoothProgressBar mPocketBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.pendingbill_payment_details, container, false);
        Bundle bundle2 = getArguments();
        if (bundle2 != null) {

            // The "trackingnumber" argument is kept in id and sent on under the same key.
            id = bundle2.getString("trackingnumber", id);
            totalamount = bundle2.getString("totalamount", totalamount);
            amount_due = bundle2.getString("amount_due", amount_due);
            servicemethod = bundle2.getString("servicemethod", servicemethod);

        }
        initViews();
        return mView;
    }

    private void initViews() {

        open_balnace = (TextView) mView.findViewById(R.id.open_balnace);
        payment_amount = (TextView) mView.findViewById(R.id.payment_amount);
        save_amount = (TextView) mView.findViewById(R.id.save_amount);
        // A method reference to this fragment's own onClick, which works the same as passing this.
        save_amount.setOnClickListener(this::onClick);
        open_balnace.setText("$" + amount_due);
        // Pre-filled with the bare amount, without the "$" used for the balance, so by default the
        // value passed on is just the number.
        payment_amount.setText(amount_due);

    }

    private void getDetails()
    {
        // Read at click time, so any change made to the field since initViews is included.
        paymentamount = payment_amount.getText().toString();
    }
        public void switchFragment(Fragment fragment) {
        Bundle bundle1 = new Bundle();
        bundle1.putString("trackingnumber", id);
        bundle1.putString("totalamount", totalamount);
        // payment_amount is the only new key; the other four are relayed as they were received.
        bundle1.putString("payment_amount", paymentamount);
        bundle1.putString("amount_due", amount_due);
        bundle1.putString("servicemethod", servicemethod);
        fragment.setArguments(bundle1);

        String backStateName = fragment.getClass().getName();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // If an instance of the target class is already on the back stack, it is shown again with
        // its old arguments, and the new fragment with the bundle built above is dropped.
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);
        boolean fragmentExistingPopped = false;
        if (fragmentManager.findFragmentByTag(backStateName) != null) {
            fragmentExistingPopped = fragmentManager.findFragmentByTag(backStateName).isAdded();
        }
        if (!fragmentPopped && !fragmentExistingPopped) { //fragment not in back stack, create it.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.frame_container, fragment,backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.save_amount:
                getDetails();
                // trim makes an entry of only spaces count as empty, though the value already
                // copied by getDetails keeps its spaces.
                if (payment_amount.getText().toString().trim().length() == 0) {
                    Utils.getAlertDialog(mContext, "Please enter a Amount.", new Handler()).show();

                } else {
                switchFragment(new PendingWholeDetailsFragment());
            }
            break;



        }


    }
}
