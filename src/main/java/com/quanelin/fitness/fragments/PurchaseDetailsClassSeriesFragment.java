/*
 * Shows a read-only summary of a class series purchase before card details are entered. Every
 * value arrives as a string in the fragment arguments. onCreateView copies the arguments into
 * fields, initViews binds the views and loads two images with Picasso, and getDetails writes
 * names, address and amounts. The proceed button calls switchFragment, which repacks the fields
 * into a new Bundle and shows CardDetailsFragmentClassSeries. The arguments must be read before
 * initViews, since the image URLs it loads are built from them.
 */
package com.quanelin.fitness.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.https.Constants;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.DecimalFormat;

public class PurchaseDetailsClassSeriesFragment extends Fragment implements View.OnClickListener {

	private Context mContext;
	private View mView;

	private String subTotAmt, taxAmt, totAmt, discountAmt;
	private SmoothProgressBar mPocketBar;
	private ImageView iv;
	private TextView name, state, city;
	private String couponcode, id, firstNameLabel, lastNameLabel, cityLabel, addressLabel, stateLabel, zipCodeLabel, purchaserImage, Costs;

	private TextView Id, Description, Quantity, Cost, DiscountAmount, SubTotalAmount, total, tax, subtotal, discount;
	private String Ids, Descriptions, Quantitys, DiscountAmounts, SubTotalAmounts;
	private Button next;
	private String zipCode, purchaserImage1, ImageURLs, ItemNumber, purchaserImage2;
	private ImageView ImageURL1;
	private String firstName, lastName,cardType, cardNumber, cardExpDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.purchse_details_class_series_fragment, container, false);

		Bundle args = getArguments();
		if (args != null) {
			// getString with the field as default keeps the field's current value, null on first
			// creation, when a key is absent.
			id = args.getString("id", id);
			couponcode = args.getString("coupon", couponcode);
			firstNameLabel = args.getString("firstNameLabel", firstNameLabel);
			lastNameLabel = args.getString("lastNameLabel", lastNameLabel);
			cityLabel = args.getString("cityLabel", cityLabel);
			addressLabel = args.getString("addressLabel", addressLabel);
			stateLabel = args.getString("stateLabel", stateLabel);
			zipCodeLabel = args.getString("zipCodeLabel", zipCodeLabel);
			zipCode = args.getString("zipCode", zipCode);
			purchaserImage = args.getString("purchaserImage", purchaserImage);
			Costs = args.getString("Cost", Costs);
			ImageURLs = args.getString("ImageURL", ImageURLs);
			// Built by string concatenation, so a missing "purchaserImage" gives a URL ending in
			// "null" rather than null. The avatar-only branch in initViews therefore runs only
			// when there were no arguments at all.
			purchaserImage1 = Constants.COMMON_URL + purchaserImage;
			purchaserImage2 = Constants.COMMON_URL + ImageURLs;

			Ids = args.getString("Id", Ids);
			Descriptions = args.getString("Description", Descriptions);
			Quantitys = args.getString("Quantity", Quantitys);
			DiscountAmounts = args.getString("DiscountAmount", DiscountAmounts);
			SubTotalAmounts = args.getString("SubTotalAmount", SubTotalAmounts);

			subTotAmt = args.getString("subTotAmt", subTotAmt);
			taxAmt = args.getString("taxAmt", taxAmt);
			totAmt = args.getString("totAmt", totAmt);
			discountAmt = args.getString("discountAmt", discountAmt);

			firstName = args.getString("firstName", firstName);
			lastName = args.getString("lastName", lastName);
			zipCode = args.getString("zipCode", zipCode);
			cardType = args.getString("cardType", cardType);
			cardNumber = args.getString("cardNumber", cardNumber);
			cardExpDate = args.getString("cardExpDate", cardExpDate);

		}

		initViews();
		getDetails();
		return mView;
	}

	private void initViews() {

		name = (TextView) mView.findViewById(R.id.name_of_user);
		state = (TextView) mView.findViewById(R.id.state);
		city = (TextView) mView.findViewById(R.id.city);
		iv = (ImageView) mView.findViewById(R.id.iv);
		// error(R.drawable.avtar) shows the avatar when the URL fails to load.
		if (purchaserImage1 != null) {
			Picasso.with(mContext).load(purchaserImage1).error(R.drawable.avtar).into(iv);
		} else {
			Picasso.with(mContext).load(R.drawable.avtar).error(R.drawable.avtar).into(iv);
		}

		ImageURL1 = (ImageView) mView.findViewById(R.id.ImageURL);
		if (purchaserImage2 != null) {
			Picasso.with(mContext).load(purchaserImage2).error(R.drawable.avtar).into(ImageURL1);
		} else {
			Picasso.with(mContext).load(R.drawable.avtar).error(R.drawable.avtar).into(ImageURL1);
		}

		Id = (TextView) mView.findViewById(R.id.Id);
		Description = (TextView) mView.findViewById(R.id.Description);
		Quantity = (TextView) mView.findViewById(R.id.Quantity);
		Cost = (TextView) mView.findViewById(R.id.Cost);
		DiscountAmount = (TextView) mView.findViewById(R.id.DiscountAmount);
		SubTotalAmount = (TextView) mView.findViewById(R.id.SubTotalAmount);

		subtotal = (TextView) mView.findViewById(R.id.subtotal);
		tax = (TextView) mView.findViewById(R.id.tax_total);
		total = (TextView) mView.findViewById(R.id.total_amt);
		discount = (TextView) mView.findViewById(R.id.discount);

		next = (Button) mView.findViewById(R.id.proceed);
		next.setOnClickListener(this);
	}

	private void getDetails() {
		try {
			name.setText(firstNameLabel + "-" + lastNameLabel);
			state.setText(addressLabel + " " + cityLabel + " " + zipCodeLabel);
			city.setText(stateLabel);

			Id.setText(Ids);
			Description.setText(Descriptions);
			Quantity.setText("Quantity:  " + Quantitys);

			// The pattern pads to two decimals: "7.5" is shown as "7.50" and "3" as "3.00". A
			// third decimal is rounded away.
			DecimalFormat df = new DecimalFormat("0.00");
			df.setMaximumFractionDigits(2);
			// The unit price is the only amount checked for null, so it may be left out of the
			// arguments.
			if (Costs != null) {
				Float amt = Float.parseFloat(Costs);
				String all = df.format(amt);
				Cost.setText("Unit Price:  $" + all);
			}

			// Float.parseFloat throws on a null or non-numeric string. The catch below then ends
			// the method, leaving this and every later amount label with its layout text.
			Float DiscountAmount1 = Float.parseFloat(DiscountAmounts);
			Float SubTotalAmounts1 = Float.parseFloat(SubTotalAmounts);
			Float subTotAmt1 = Float.parseFloat(subTotAmt);
			Float taxAmt1 = Float.parseFloat(taxAmt);
			Float totAmt1 = Float.parseFloat(totAmt);
			Float discountAmt1 = Float.parseFloat(discountAmt);

			// To format into 0.00 value
			String DiscountAmounts_all = df.format(DiscountAmount1);
			String SubTotalAmounts_all = df.format(SubTotalAmounts1);
			String subTotAmt1_all = df.format(subTotAmt1);
			String taxAmt1_all = df.format(taxAmt1);
			String totAmt1_all = df.format(totAmt1);
			String discountAmt1_all = df.format(discountAmt1);
			// add currency format to it
			DiscountAmount.setText("Discount Total:  $" + DiscountAmounts_all);
			SubTotalAmount.setText("Item Total:  $" + SubTotalAmounts_all);
			subtotal.setText("$" + subTotAmt1_all);
			tax.setText("$" + taxAmt1_all);
			total.setText("$" + totAmt1_all);
			discount.setText("$" + discountAmt1_all);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the given fragment with the purchase details as arguments
	 * 
	 * @param fr
	 */
	public void switchFragment(Fragment fr) {

		// Several keys differ from those read in onCreateView. "id" goes out as "packageType",
		// "Id" as "Ids", "Cost" as "Costs" and "ImageURL" as "ImageURLs". addressLabel and
		// zipCodeLabel are not forwarded.
		Bundle bundle1 = new Bundle();
		bundle1.putString("packageType", id);
		bundle1.putString("coupon", couponcode);
		bundle1.putString("firstNameLabel", firstNameLabel);
		bundle1.putString("lastNameLabel", lastNameLabel);
		bundle1.putString("cityLabel", cityLabel);
		bundle1.putString("stateLabel", stateLabel);
		bundle1.putString("purchaserImage", purchaserImage);

		bundle1.putString("ImageURLs", ImageURLs);
		bundle1.putString("Ids", Ids);
		bundle1.putString("Descriptions", Descriptions);
		bundle1.putString("Quantitys", Quantitys);
		bundle1.putString("Costs", Costs);
		bundle1.putString("DiscountAmounts", DiscountAmounts);
		bundle1.putString("SubTotalAmounts", SubTotalAmounts);

		bundle1.putString("subTotAmt", subTotAmt);
		bundle1.putString("taxAmt", taxAmt);
		bundle1.putString("totAmt", totAmt);
		bundle1.putString("discountAmt", discountAmt);

		bundle1.putString("firstName", firstName);
		bundle1.putString("lastName", lastName);
		bundle1.putString("zipCode", zipCode);
		bundle1.putString("cardType", cardType);
		bundle1.putString("cardNumber", cardNumber);
		bundle1.putString("cardExpDate", cardExpDate);

		fr.setArguments(bundle1);
		fr.setArguments(bundle1);

		// The target's class name serves as both the fragment tag and the back stack entry name,
		// so both lookups below find the same screen.
		String backStateName = fr.getClass().getName();
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

		// With flags 0, popBackStackImmediate pops everything above the entry with this name and
		// leaves it on top. It returns true only if such an entry existed.
		boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);

		boolean fragmentExists = false;
		if (fragmentManager.findFragmentByTag(backStateName) != null) {
			fragmentExists = fragmentManager.findFragmentByTag(backStateName).isAdded();
		}

		// A new transaction runs only when the screen was neither popped back to nor already
		// added. It uses add, not replace, so this fragment stays beneath the new one.
		if (!fragmentPopped && !fragmentExists) {

			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(R.id.frame_container, fr, backStateName);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(backStateName);
			ft.commit();
		}
	}

	@Override
	public void onClick(View v) {
		// Only proceed is given this listener in initViews.
		switch (v.getId()) {

			case R.id.iv:
				Picasso.with(mContext).load(purchaserImage1).error(R.drawable.avtar).resize(200, 200).into(iv);
				break;

			case R.id.ImageURL:
				Picasso.with(mContext).load(purchaserImage2).error(R.drawable.avtar).resize(200, 200).into(ImageURL1);
				break;

			case R.id.proceed:
				// A new card details fragment is created on every tap. switchFragment shows it
				// only if no instance of that class is already on the back stack or added.
				switchFragment(new CardDetailsFragmentClassSeries());
				break;
		}
	}
}
