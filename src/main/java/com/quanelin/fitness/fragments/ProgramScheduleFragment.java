/*
 * Shows the schedule of one program class series: the id from the fragment arguments is sent in a
 * SOAP request, and the reply is turned into rows in a RecyclerView. initViews binds the views,
 * starts the request and then starts the progress bar. The SoapData worker reports back through
 * onSoapResponse or onSoapError. A response is stored in soapResponse and a message carrying the
 * request type is sent to handler, which parses it into mList and attaches a new adapter.
 */
package com.quanelin.fitness.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.ProgramScheduleAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.ProgramScheduleModel;
import com.quanelin.fitness.utils.Utils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ProgramScheduleFragment extends Fragment implements SoapListener {
	private Context mContext;
	private View mView;

	/**
	 * Reused across responses and cleared before each parse, so rows from an earlier reply are not
	 * kept.
	 */
	private List<ProgramScheduleModel> mList = new ArrayList<ProgramScheduleModel>();
	private RecyclerView rv1;
	/** SmoothProgressBar */
	private SmoothProgressBar mPocketBar;
	private ProgramScheduleAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;

	/**
	 * Read from the "id" argument in initViews; the fragment must be created with arguments or
	 * getArguments() returns null and initViews throws.
	 */
	String desired_id;

	/**
	 * onCreate method
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	/**
	 * Called when the fragment's UI needs to be created
	 * 
	 * @param savedInstanceState
	 *            The saved instance state if the fragment is re-initialized
	 *            after, for example, the device was rotated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_program_schedule, container, false);

		initViews();
		return mView;
	}

	TextView tv_heading;

	/**
	 * Initializing views
	 */
	private void initViews() {

		desired_id = getArguments().getString("id");
		tv_heading = (TextView) mView.findViewById(R.id.tv_heading);
		tv_heading.setText("Program Schedule");
		mPocketBar = (SmoothProgressBar) mView.findViewById(R.id.pocketProgressBar);
		// The drawable's start and stop callbacks drive visibility, so the bar takes no space
		// visually once progressiveStop finishes its animation.
		mPocketBar.setSmoothProgressDrawableCallbacks(new SmoothProgressDrawable.Callbacks() {

			@Override
			public void onStop() {
				mPocketBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onStart() {
				mPocketBar.setVisibility(View.VISIBLE);
			}
		});

		mLayoutManager = new LinearLayoutManager(mContext);
		rv1 = (RecyclerView) mView.findViewById(R.id.recyclerView);
		rv1.setHasFixedSize(true);
		rv1.getVisibility();
		// Setting the layoutManager
		rv1.setLayoutManager(mLayoutManager);

		// Setting the itemAnimator
		rv1.setItemAnimator(new DefaultItemAnimator());

		loadSchedule();
		mPocketBar.progressiveStart();
	}

	/**
	 * Requests the program schedule for the selected id from the server
	 */
	private void loadSchedule() {

		// initialize the Soap data for getting the data from the server
		String SOAP_ACTION = "http://www.shapenetsoftware.com/GetProgramClassSeriesDetailScheduleByID";
		String PARAMETER_NAME = "Id";
		String NAMESPACE = "http://www.shapenetsoftware.com/";
		String METHOD_NAME = "GetProgramClassSeriesDetailScheduleByID";

		// The request body holds a single "Id" property. The constant passed as the last argument
		// comes back as requestType, which is how handler recognises this reply.
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty(PARAMETER_NAME, desired_id);
		new SoapData(SOAP_ACTION, METHOD_NAME, NAMESPACE, Constants.BASE_URL3, request, ProgramScheduleFragment.this,
				Constants.WS_GetProgramClassSeriesDetailScheduleByID).start();
	}

	// Last response received from the server, parsed by the handler
	SoapObject soapResponse;

	@Override
	public void onSoapResponse(SoapObject response, int requestType) {

		mPocketBar.progressiveStop();
		Log.e("SoapResponse", ""+  "SoapResponse"+response);
		this.soapResponse = response;
		Utils.show_Toast(mContext, "hello");
		// handler was built without an explicit Looper, so it belongs to the thread that created
		// the fragment. Sending the request type as msg.what moves parsing and view updates onto
		// that thread instead of the SOAP worker's thread.
		handler.sendEmptyMessage(requestType);
	}

	@Override
	public void onSoapError(final String error) {
		Log.e("SoapError", ""+   "SoapError"+error);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A plain "No data found" is only a toast; any other message is shown in an alert
				// dialog.
				if(error.equals("No data found")){

					Utils.show_Toast(mContext, ""+error);
				}
				else{
					Utils.getAlertDialog(mContext, ""+error,new Handler()).show();
				}

			}
		});

		mPocketBar.progressiveStop();
	}

	/**
	 * Once the fragment is detached getActivity() returns null, and the runnable is then dropped
	 * instead of throwing.
	 */
	private void runOnUiThread(Runnable runnable) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(runnable);
		}
	}


	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constants.WS_GetProgramClassSeriesDetailScheduleByID) {
				try {
					// Expects the reply to hold diffgram, then DocumentElement, then one
					// SoapObject per schedule row. If either wrapper is missing or a cast fails,
					// the catch is reached before mList.clear(), so the previous list stays as it
					// was.
					SoapObject diffGram = (SoapObject) soapResponse.getProperty("diffgram");
					Log.e("message", "" + diffGram.toString());
					SoapObject documentElement = (SoapObject) diffGram.getProperty("DocumentElement");
					Log.e("message", "" + documentElement.toString());
					mList.clear();
					for (int i = 0; i < documentElement.getPropertyCount(); i++) {
						SoapObject row = (SoapObject) documentElement.getProperty(i);
						String ScheduledDate = row.getPropertyAsString("ScheduledDate");
						String ScheduleDay = row.getPropertyAsString("ScheduleDay");
						String ScheduledDateTime = row.getPropertyAsString("ScheduledDateTime");
						String InstructorId = row.getPropertyAsString("InstructorId");
						String Length = row.getPropertyAsString("Length");
						String SessionTypeDisplay = row.getPropertyAsString("SessionTypeDisplay");
						String statusLabel = row.getPropertyAsString("statusLabel");

						mList.add(new ProgramScheduleModel(ScheduledDate, ScheduleDay, ScheduledDateTime, InstructorId, Length,
								SessionTypeDisplay,statusLabel));

					}
					// A new adapter is made for every reply. Setting it on rv1 is what makes the
					// rows appear.
					mAdapter = new ProgramScheduleAdapter(mContext, getActivity(), mList);
					mAdapter.notifyDataSetChanged();
					rv1.setAdapter(mAdapter);
					rv1.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	};

}
