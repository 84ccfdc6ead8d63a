/*
 * Shows contest entries in a RecyclerView, one card per ContestData1 element, with the entry's row
 * number, user name, distance and time in four text views. onCreateViewHolder inflates a card and
 * its ViewHolder looks up those views once. onBindViewHolder then fills them from the list passed
 * to the constructor. The list is held by reference, so a caller that changes it must notify the
 * adapter. A private helper can also place a fragment into frame_container through mFragment's
 * support FragmentManager, returning to an earlier back-stack entry of the same class when one
 * exists.
 */
package com.quanelin.fitness.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.model.ContestData1;

import java.util.List;

public class ContestAdapter extends RecyclerView.Adapter<ContestAdapter.ViewHolder> {
    private List<ContestData1> mList1;
    private Context mContext;
    private LinearLayout linrlyt1;
    private FragmentActivity mFragment;

    public ContestAdapter(Context context, List<ContestData1> list1) {
        mContext = context;
        mList1 = list1;

    }

    @Override
    public ContestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the card the RecyclerView's layout params
        // and leaves attaching it to the RecyclerView itself.
        View itemview = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_contest_layout, parent, false);
        return new ContestAdapter.ViewHolder(itemview);
    }


    @Override
    public void onBindViewHolder(final ContestAdapter.ViewHolder holder, final int position) {
        // Any exception thrown while binding is swallowed, so that row keeps whatever text its
        // recycled views last held.
        try {
            holder.hash_id.setText(mList1.get(position).getRowNo());
            holder.name_of_contest.setText(mList1.get(position).getUserName());
            holder.distance.setText(mList1.get(position).getActivityDistance());
            holder.time.setText(mList1.get(position).getTimeTaken());

        } catch (Exception e) {

        }

    }

    @Override
    public int getItemCount() {
        return mList1.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_value_ctask;
        public TextView tv_value_rank;
        public TextView name_of_contest;
        public TextView tv_value_time;
        public TextView distance;
        public TextView time;
        public TextView hash_id;

        public ViewHolder(View view) {
            super(view);

            name_of_contest = (TextView) view.findViewById(R.id.name_of_contest);
            distance = (TextView) view.findViewById(R.id.distance);
            time = (TextView) view.findViewById(R.id.time);
            hash_id = (TextView) view.findViewById(R.id.hash_id);

        }


    }


    /**
     * Pops back to a back-stack entry named after the fragment's class, if there is one. Only when
     * there is no such entry and no added fragment has that tag does it add the given instance to
     * frame_container under that name, with slide animations when isAnimation is set. Using add
     * rather than replace keeps earlier fragments in the container beneath the new one.
     */
    private void switchFragmentMain(Fragment fragment, int index, boolean isAnimation) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = mFragment.getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        Fragment fragment1;

        boolean fragmentexit = false;

        if (fragmentPopped) {
        } else { // fragment not in back stack, create it.
            if (manager.findFragmentByTag(backStateName) != null) {
                fragment1 = manager.findFragmentByTag(backStateName);
                fragmentexit = fragment1.isAdded();
            }

            if (!fragmentPopped && !fragmentexit) {
                FragmentTransaction ft = manager.beginTransaction();
                if (isAnimation) {
                    ft.setCustomAnimations(R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left, R.anim.slide_in_from_left,
                            R.anim.slide_out_to_right);
                }
                ft.add(R.id.frame_container, fragment, backStateName).setTransition(
                        FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(backStateName)
                        .commit();

            }
        }
    }
}
