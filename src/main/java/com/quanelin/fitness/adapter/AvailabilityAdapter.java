/*
 * Backs a list of availability entries: each row shows the date with a short day name, the
 * availability and notes, and a header that expands or collapses a details row when tapped.
 * Positions of expanded rows are kept in openTags, and getView reapplies that state whenever a
 * view is bound, because recycled views still carry the visibility left by another position. Each
 * row's remove control calls ViewAvailability.alertUser with that entry's date and trainer id.
 */
package com.quanelin.fitness.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.fragments.ViewAvailability;
import com.quanelin.fitness.model.ViewAvailabilityModel;

import java.util.ArrayList;

public class AvailabilityAdapter extends BaseAdapter {
	private ArrayList<ViewAvailabilityModel> list;
	private LayoutInflater inflater;
	private Activity act;
	/**
	 * Positions whose details row is expanded; getView reads it, so the expanded state follows the
	 * data position rather than the recycled view.
	 */
	ArrayList<Integer> openTags;
	ViewHolder vh;

	public AvailabilityAdapter(ArrayList<ViewAvailabilityModel> list,Activity act) {
		super();
		this.list = list;
		this.act = act;
		inflater = LayoutInflater.from(act.getApplicationContext());
		
	System.out.println("ScheduleAdapter.ScheduleAdapter()");
		openTags=new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Listeners are attached only when a view is first inflated; they read the position from
		// the view tag, which is reset on every bind, so they stay correct after recycling.
		if (convertView == null) {
			vh=new ViewHolder();
			convertView = inflater.inflate(R.layout.availability_view_list_item, null);
			
			vh.linear = (LinearLayout) convertView.findViewById(R.id.linear);
			vh.linear_remove = (LinearLayout) convertView.findViewById(R.id.linear_remove);
			vh.date_day = (TextView) convertView.findViewById(R.id.date_day);
			vh.availability = (TextView) convertView.findViewById(R.id.availability);
			vh.remove = (TextView) convertView.findViewById(R.id.remove);
			vh.notes = (TextView) convertView.findViewById(R.id.notes);
			vh.linear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						if(openTags.contains(Integer.valueOf(""+v.getTag()))){
							// Passing an Integer selects ArrayList.remove(Object), so tag 3
							// removes the value 3, not the element at index 3.
							openTags.remove(Integer.valueOf(""+v.getTag()));
						}else{
							openTags.add(Integer.valueOf(""+v.getTag()));
						}
						Log.e("opentags", ""+openTags.toString());

				// Toggle the details row (second child of the parent layout)
				LinearLayout ll=(LinearLayout)v.getParent();
				if(ll.getChildAt(1).getVisibility()==View.GONE){
					ll.getChildAt(1).setVisibility(View.VISIBLE);
						}else{
							ll.getChildAt(1).setVisibility(View.GONE);
						}}
						catch(Exception e){
							e.printStackTrace();
						}
						}
				
			});
			
				vh.remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					// This position comes from the tag and shadows the getView parameter.
					int position=Integer.valueOf(""+v.getTag());
					ViewAvailability.alertUser(list.get(position).getDate(),list.get(position).getTrainerId());
	        		}
	        });
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.linear.setTag(position);
		try{
			// A view reused for position 5 after being expanded for position 0 is collapsed here
			// unless 5 is in openTags.
			if(openTags.contains(Integer.valueOf(""+vh.linear.getTag()))){
				LinearLayout ll=(LinearLayout)vh.linear.getParent();
				if(ll.getChildAt(1).getVisibility()==View.GONE){
					ll.getChildAt(1).setVisibility(View.VISIBLE);
						}
				Log.e("opentags here", ""+openTags.toString());
			}else{
				LinearLayout ll=(LinearLayout)vh.linear.getParent();
				if(ll.getChildAt(1).getVisibility()==View.VISIBLE){
					ll.getChildAt(1).setVisibility(View.GONE);
						}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		vh.remove.setTag(position);

		 // substring(0, 3) keeps the first three characters of the day, e.g. "Monday" becomes
		 // "Mon"; a day shorter than three characters throws.
		 SpannableString spanString1 = new SpannableString("Date/Day: " + list.get(position).getDate()+","+list.get(position).getDay().substring(0, 3));
	
		
		SpannableString spanText1 = new SpannableString("Availability: " + list.get(position).getAvailability());
		
		vh.date_day.setText(spanString1);
		vh.availability.setText(spanText1);
		vh.notes.setText("Notes: " + list.get(position).getNotes());

		return convertView;
	}

	
	class ViewHolder{
		private TextView date_day, availability, notes;
		private TextView remove;
		private LinearLayout linear , linear_remove;
	}
}
