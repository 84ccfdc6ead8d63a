/*
 * Binds check-in records to cards, each showing one line with the visit date and time. The list is
 * held by reference, and its size gives the row count. switchFragmentMain uses the fragment's
 * class name as both tag and back-stack name. It reuses an existing entry when it can and adds a
 * new fragment only when none exists.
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
import com.quanelin.fitness.model.ViewCheckInModel;

import java.util.List;

public class ViewCheckInAdapter extends RecyclerView.Adapter<ViewCheckInAdapter.ViewHolder> {

    private Context mContext;
    private FragmentActivity mFragment;
    private List<ViewCheckInModel> mList;

    public ViewCheckInAdapter(Context context, FragmentActivity activity, List<ViewCheckInModel> list) {
        this.mContext = context;
        this.mFragment = activity;
        this.mList = list;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_layout_view_check_in, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        try {
            // Text is a leading space, the date, " , " and the time. Any exception is swallowed,
            // so a recycled row keeps its earlier text.
            viewHolder.display_name.setText(" "+mList.get(i).getDateOfVisit()+" , "+mList.get(i).getTimeOfVisit());
        } catch (Exception e) {

        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only display_name is looked up; the other three fields stay null.
         */
        public TextView display_name,
                membership, session, package_length;
        public ViewHolder(View v) {
            super(v);
            display_name = (TextView) v.findViewById(R.id.display_name);



        }

    }

    /**
     * Gives the fragment an empty argument bundle, then shows it in the activity's support
     * manager. There is at most one back-stack entry per fragment class.
     */
    private void switchFragmentMain(Fragment fragment, int containerId, boolean addTransition) {
        Bundle args = new Bundle();
        fragment.setArguments(args);

        String backStateName = fragment.getClass().getName();

        FragmentManager manager = mFragment.getSupportFragmentManager();
        // With flags 0, this pops entries above the named one but keeps that entry. It returns
        // true only if the name was on the back stack.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

        Fragment currentFragInContainer = manager.findFragmentByTag(backStateName);
        // Also covers a fragment that was added under this tag but is not on the back stack.
        boolean fragmentAdded = currentFragInContainer != null && currentFragInContainer.isAdded();

        if (!fragmentPopped && !fragmentAdded) { //fragment not in back stack and not added, create it.
            FragmentTransaction ft = manager.beginTransaction();
            if (addTransition) {
                // The four animations are enter, exit, pop-enter and pop-exit.
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }

            // Adds into R.id.frame_container under the class-name tag and back-stack name, so the
            // checks above find it next time.
            ft.add(R.id.frame_container, fragment, backStateName)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(backStateName)
                    .commit();
        }

    }

}
