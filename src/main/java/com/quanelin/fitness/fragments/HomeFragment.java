/*
 * Builds the member home screen: it inflates a grid of image tiles, fills in the member's name and
 * barcode image from saved preferences, and sends each tile tap to a destination fragment.
 * onCreate stores the host activity as mContext, which onCreateView and every later handler depend
 * on. onCreateView inflates mView, wires the notification and logout buttons itself, then calls
 * initViews. initViews looks up the remaining views inside mView and registers this fragment as
 * their shared click listener. Every navigation goes through switchFragment, which checks the
 * network first and reuses a fragment already on the back stack under its class name.
 */
package com.quanelin.fitness.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.activities.LoginActivity;
import com.quanelin.fitness.adapter.ViewFitnessPagerAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.utils.NetworkUtil;
import com.quanelin.fitness.utils.UtilsNew;
import com.squareup.picasso.Picasso;

public class HomeFragment extends Fragment implements View.OnClickListener {


	/**
	 * Root of the inflated layout; initViews searches it with findViewById, so it must be set
	 * before initViews runs.
	 */
	private View mView;
	Context mContext;

	private ImageView view_myschedule, check_in, classes, register_for_pt;
	private ImageView pending_membership_payment;
	private ImageView pending_billing_payments;
	private ImageView purchase_service;
	private ImageView referals;
	private ImageView contest, billing, fitness_data, view_fitness_ass;
	private ImageView video , video2, video3;
	private ImageView notofication, logout, qr_code;
	private TextView name_of_person;
	private ImageView register_purc_class_ser, stationMatrix;
	LinearLayout ll_register_purc_class_ser, ll_stationMatrix;
	private TextView tv_register_purc_class_ser, tv_ll_stationMatrix;
	/**
	 * Full image URL for the member's barcode: the shared base URL followed by the path saved
	 * under the BarCodeImageURL preference, later loaded into qr_code by Picasso.
	 */
	private String barcode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a field because the dialog and click callbacks below need a Context long after
		// this call returns.
		mContext = getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_main, container, false);
		// Preferences are read once per view creation, so a barcode path or name saved later
		// appears only when the view is rebuilt.
		barcode = Constants.COMMON_URL + UtilsNew.getPreferenceString(mContext, "BarCodeImageURL", "");
		String name = UtilsNew.getPreferenceString(mContext, "FirstName", "") + " " + UtilsNew.getPreferenceString(mContext, "LastName", "");

		logout = (ImageView) mView.findViewById(R.id.logout);
		notofication = (ImageView) mView.findViewById(R.id.notofication);


		name_of_person = (TextView) mView.findViewById(R.id.name_of_person);
		name_of_person.setText(name);
		notofication.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchFragment(new NotificationFragment());
			}
		});


		logout.setVisibility(View.VISIBLE);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {


				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("Do you want to logout?");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Resetting formSubmitted and overwriting the saved user id, password and
						// url clears the stored session. The login screen is then opened and the
						// host activity finished, so Back cannot return to this logged-in screen.
						UtilsNew.addPreferenceBoolean(mContext, "formSubmitted", false);
						UtilsNew.addPreferenceString(mContext, "UserId", "");
						UtilsNew.addPreferenceString(mContext, "password", "");
						UtilsNew.addPreferenceString(mContext, "url", "");
						Intent intent = new Intent(mContext, LoginActivity.class);
						startActivity(intent);
						getActivity().finish();


					}
				});

				builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Cancelling only dismisses the dialog; no preference is touched.
						dialogInterface.cancel();
					}
				});


				builder.create().show();

			}
		});


		// Must run after mView is inflated and mContext is set, since it looks up views in mView
		// and loads the barcode with mContext.
		initViews();
		return mView;
	}

	private void initViews() {


		view_myschedule = (ImageView) mView.findViewById(R.id.view_schedule);
		view_myschedule.setOnClickListener(this);

		classes = (ImageView) mView.findViewById(R.id.classes);

		register_for_pt = (ImageView) mView.findViewById(R.id.register_for_pt);
		// Loaded from the app assets on each view creation and applied only to the two tile labels
		// below.
		Typeface mediumfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto.medium.ttf");
		tv_register_purc_class_ser = (TextView) mView.findViewById(R.id.tv_register_purc_class_ser);
		tv_register_purc_class_ser.setTypeface(mediumfont);
		tv_ll_stationMatrix = (TextView) mView.findViewById(R.id.tv_ll_stationMatrix);
		tv_ll_stationMatrix.setTypeface(mediumfont);
		register_purc_class_ser = (ImageView) mView.findViewById(R.id.register_purc_class_ser);
		stationMatrix = (ImageView) mView.findViewById(R.id.stationMatrix);
		ll_register_purc_class_ser = (LinearLayout) mView.findViewById(R.id.ll_register_purc_class_ser);
		ll_stationMatrix = (LinearLayout) mView.findViewById(R.id.ll_stationMatrix);

		check_in = (ImageView) mView.findViewById(R.id.check_in);
		purchase_service = (ImageView) mView.findViewById(R.id.purchase_service);
		referals = (ImageView) mView.findViewById(R.id.referals);
		fitness_data = (ImageView) mView.findViewById(R.id.fitness_data);
		view_fitness_ass = (ImageView) mView.findViewById(R.id.view_fitness_ass);
		billing = (ImageView) mView.findViewById(R.id.billing);
		pending_billing_payments = (ImageView) mView.findViewById(R.id.pending_service_payment);
		pending_membership_payment = (ImageView) mView.findViewById(R.id.pending_membership_payment);
		video = (ImageView) mView.findViewById(R.id.video);
		video2 = (ImageView) mView.findViewById(R.id.video2);
		video3 = (ImageView) mView.findViewById(R.id.video3);

		contest = (ImageView) mView.findViewById(R.id.contest);
		// Navigating tiles all share this fragment's onClick, which chooses a destination by the
		// tapped view's id.
		contest.setOnClickListener(this);
		video.setOnClickListener(this);
		video2.setOnClickListener(this);
		video3.setOnClickListener(this);
		billing.setOnClickListener(this);
		pending_membership_payment.setOnClickListener(this);
		pending_billing_payments.setOnClickListener(this);

		qr_code = (ImageView) mView.findViewById(R.id.qr_code);
		// The else branch loads a bundled placeholder; error(R.color.white) shows plain white if
		// the image fails to load.
		if(barcode != null)
			Picasso.with(mContext).load(barcode).error(R.color.white).into(qr_code);
		else
			Picasso.with(mContext).load(R.drawable.no_image).error(R.color.white).into(qr_code);
		view_fitness_ass.setOnClickListener(this);


		classes.setOnClickListener(this);
		register_for_pt.setOnClickListener(this);
		register_purc_class_ser.setOnClickListener(this);
		stationMatrix.setOnClickListener(this);
		// The LinearLayout wrappers get the same listener as their icons, and onClick maps both
		// ids to the same fragment, so tapping the label area or the icon navigates alike.
		ll_stationMatrix.setOnClickListener(this);
		ll_register_purc_class_ser.setOnClickListener(this);
		check_in.setOnClickListener(this);
		purchase_service.setOnClickListener(this);
		referals.setOnClickListener(this);
		fitness_data.setOnClickListener(this);
		view_fitness_ass.setOnClickListener(this);
		video.setOnClickListener(this);

		qr_code.setOnClickListener(this);


	}

	// Returns to an existing back stack entry for this fragment class if there is one,
	// otherwise replaces the container with the given fragment.
	private void switchFragment(Fragment frag) {
		// When offline nothing is navigated; the user only sees the network settings alert.
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			// The class name serves as both the back stack entry name and the fragment tag, which
			// is how a later call finds an earlier instance.
			String backStateName = frag.getClass().getName();

			FragmentManager manager = getFragmentManager();
			// With flags 0 this pops every entry above the one with this name but keeps that
			// entry, and returns true only if something was actually popped.
			boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

			Fragment topFragment = manager.findFragmentByTag(backStateName);
			// Covers a fragment already on top, e.g. tapping Billing while BillingFragment is
			// showing: nothing is popped so the pop returns false, but the tag lookup finds it
			// added and no duplicate is pushed.
			boolean isFragExists = ((topFragment == null) ? false : topFragment.isAdded());
			if (!fragmentPopped && !isFragExists) {

				FragmentTransaction ft = manager.beginTransaction();
				// Four animations: enter and exit for this replace, then the pair used when Back
				// pops it.
				ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_bottom);
				// Adding to the back stack under the same name is what lets the pop above find
				// this entry on a later tap.
				ft.replace(R.id.frame_container, frag, backStateName).addToBackStack(backStateName).commit();
			}

		} else {
			UtilsNew.showNetworkSettingAlert(mContext);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View view) {
		// Each case builds a new fragment instance; switchFragment uses it only when no instance
		// of that class is already on the back stack or added, otherwise it is discarded.
		switch (view.getId()) {

			case R.id.view_schedule:
				switchFragment(new ViewScheduleFragment());
				break;

			case R.id.contest:
				switchFragment(new ContestFragment());
				break;

			case R.id.classes:
				switchFragment(new RegisterForClassFragment());
				break;

			case R.id.register_for_pt:
				switchFragment(new SchedulePTFragment());
				break;
			case R.id.register_purc_class_ser:
				switchFragment(new RegisterPurchaseClassServiceFragment());
				break;
			case R.id.stationMatrix:
				switchFragment(new ScheduleStationMatrix());
				break;
			case R.id.ll_register_purc_class_ser:
				switchFragment(new RegisterPurchaseClassServiceFragment());
				break;
			case R.id.ll_stationMatrix:
				switchFragment(new ScheduleStationMatrix());
				break;
			case R.id.check_in:
				switchFragment(new ViewCheckInFragment());
				break;
				case R.id.purchase_service:
				switchFragment(new PurchaseServiceFragment());
				break;
			case R.id.referals:
				switchFragment(new ReferalFragment());
				break;
			case R.id.billing:
				switchFragment(new BillingFragment());
				break;
			case R.id.video:
				switchFragment(new VideosFragment());
				break;

			case R.id.view_fitness_ass:

				switchFragment(new ViewFitnessPagerAdapter());
				break;

			case R.id.fitness_data:
				// This tile shows a toast instead of navigating, so no network check happens for
				// it.
				UtilsNew.showToast(mContext, "Coming Soon");
				break;

			case R.id.pending_service_payment:
				switchFragment(new PendingBillingPaymentFragment());
				break;

			case R.id.pending_membership_payment:
				switchFragment(new PendingMemberDetailsFragment());
				break;
			case R.id.video2:
				switchFragment(new VideosFragment1());
				break;

			case R.id.video3:
				switchFragment(new VideosFragment2());
				break;


		}
	}
}
