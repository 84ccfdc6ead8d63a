/*
 * Fills schedule cards from a list of ProgramScheduleModel rows, one card per row, with no click
 * handling. The ViewHolder finds five TextViews once per inflated card, and each bind writes
 * labelled text from the row into them.
 */
package com.quanelin.fitness.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.model.ProgramScheduleModel;

import java.util.List;

public class ProgramScheduleAdapter extends RecyclerView.Adapter<ProgramScheduleAdapter.ViewHolder> {
    private Context mContext;
    private List<ProgramScheduleModel> mList;
    private FragmentActivity mFragment;

    public ProgramScheduleAdapter(Context context, FragmentActivity activity, List<ProgramScheduleModel> list) {
        this.mContext = context;
        this.mFragment = activity;
        this.mList = list;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView Instructor,session,length,Status,date_day;

        public ViewHolder(View view) {
            super(view);

            Instructor = (TextView) view.findViewById(R.id.Instructor);
            session = (TextView) view.findViewById(R.id.session);
            Status = (TextView) view.findViewById(R.id.Status);
            length = (TextView) view.findViewById(R.id.length);
            date_day = (TextView) view.findViewById(R.id.date_day);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_schedule_inflater, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Exceptions while binding are printed and swallowed, so a failing row may keep text from
        // the holder's earlier binding instead of crashing the list.
        try {

            // The text does not follow the view ids: Instructor gets date, day and time joined by
            // single spaces, session gets the instructor id, Status gets the session type and
            // date_day gets the status label.
            holder.Instructor.setText(mList.get(position).getScheduledDate() +" "+ mList.get(position).getScheduleDay()
                    +" " +mList.get(position).getScheduledDateTime());
            holder.session.setText("Instructor: "+mList.get(position).getInstructorId());
            holder.length.setText("Length: " + mList.get(position).getLength());
            holder.Status.setText("Session Type: " + mList.get(position).getSessionTypeDisplay());
            holder.date_day.setText("Status: " + mList.get(position).getStatusLabel());

            System.out.println();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The list is read directly, so changes to it appear only after its owner calls a notify
        // method.
        return mList.size();
    }

}
