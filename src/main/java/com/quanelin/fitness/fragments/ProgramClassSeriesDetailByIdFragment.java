/*
 * Shows the details of one program class series, chosen by the "id" argument, and leads the user
 * from those details to a purchase. Every server call is a SoapData request tagged with a request
 * code. Its reply comes back through onSoapResponse, is queued on the handler under that code, and
 * is parsed by the matching case of handleMessage. The series-detail reply fills the text views
 * and then asks for the service agreement, whose file path decides whether the brochure link
 * shows. Applying or removing a coupon and loading the checkout each refill shared string fields.
 * switchFragment later packs those fields into the next fragment's arguments.
 */
package com.quanelin.fitness.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quanelin.fitness.R;
import com.quanelin.fitness.activities.WebViewActivity;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import org.ksoap2.serialization.SoapObject;

/**
 * Replies and failures of every request started here come back through the SoapListener methods,
 * onSoapResponse and onSoapError.
 */
public class ProgramClassSeriesDetailByIdFragment extends Fragment implements SoapListener {
    /**
     * The SOAP action of each call is this value with the method name appended, as in SOAPACTION +
     * "GetPurchaseDetail".
     */
    private static final String NAMESPACE = "http://www.gymservice.example/";
    private static final String SOAPACTION = "http://www.gymservice.example/";

    private View mView;
    private Context mContext;
    private SmoothProgressBar mPocketBar;
    /**
     * discountcode holds the code last sent for checking. CouponeCode only receives it once the
     * server accepts it, and it is the value handed on under the "coupon" key in switchFragment.
     */
    String CouponeCode, discountcode;
    EditText coupon;
    TextView remove, result_msg;
    /**
     * Read from the arguments under "id". It is sent as packageType, seriesId or Id depending on
     * the request, and is passed forward under "id".
     */
    String desired_id;
    /**
     * These fields are written by the handler cases and read by switchFragment. The checkout case
     * fills the unsuffixed item fields (ImageURL, Id, Quantity, Cost, …), which are the ones
     * passed forward. The purchase and discount cases fill the variants ending in "s", which
     * nothing here passes on.
     */
    private String firstNameLabel, lastNameLabel, addressLabel, cityLabel, stateLabel, zipCodeLabel, purchaserImage, ImageURL,
            Id, Description, Quantity, Cost, DiscountAmount, SubTotalAmount, subTotAmt, taxAmt, totAmt, ResultMsg, ErrorMessage, discountAmt,
            firstName, lastName, zipCode, cardType, cardNumber, cardExpDate, ImageURLs, Ids, Descriptions, Quantitys, Costs, DiscountAmounts,
            SubTotalAmounts, FinalPath;

    /**
     * Overwritten with msg.obj each time the handler takes a message, so it always holds the reply
     * being parsed at that moment. In onSoapResponse the parameter of the same name hides this
     * field.
     */
    SoapObject soapResponse;
    TextView text_prog_id, text_prog_title, text_class_type, text_service_type, text_first_class, text_last_class,
            text_capacity, text_status, text_members_registered, text_NumberOfClasses, text_Description, text_Price,
            text_ProcessingFee, apply_coupon, click_here, ProgramSchedule;
    private Button next;
    private CheckBox checkbox_meat;


    /**
     * A new dialog is created on each checkout request. It is closed either by the checkout case
     * or by onSoapError.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept from onCreate so that preferences, dialogs, toasts and intents all use the hosting
        // activity. It is set before onCreateView calls initViews.
        mContext = getActivity();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.prog_class_series_detail_by_id_layout, container, false);
        initViews();
        return mView;
    }

    /**
     * Requires arguments holding "id". loadSeriesDetail calls toString on it, so a missing id throws
     * before the rest of the views are wired.
     */
    private void initViews() {
        desired_id = getArguments().getString("id");
        mPocketBar = (SmoothProgressBar) mView.findViewById(R.id.pocketProgressBar);
        // These callbacks tie the bar's visibility to its animation. progressiveStart at the end
        // of initViews shows it, and the progressiveStop calls made on each reply or error hide it
        // again.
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

        apply_coupon = (TextView) mView.findViewById(R.id.apply_coupon);
        apply_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends whatever is in the coupon box to the server. The reply is handled by the
                // WS_TAG_Discount case.
                checkDiscountCode();
            }
        });
        result_msg = (TextView) mView.findViewById(R.id.discount_result_msg);
        remove = (TextView) mView.findViewById(R.id.remove_coupon);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon input is restored before the request, and the totals are fetched
                // again without a code (case 19610). The removed code is no longer passed on.
                CouponeCode = null;
                coupon.setVisibility(View.VISIBLE);
                apply_coupon.setVisibility(View.VISIBLE);
                result_msg.setVisibility(View.GONE);
                remove.setVisibility(View.GONE);
                reloadWithoutCoupon();
            }
        });

        // The remove and apply listeners refer to coupon before this assignment. That is harmless
        // because click listeners only run after initViews has returned.
        coupon = (EditText) mView.findViewById(R.id.coupon);
        text_prog_id = (TextView) mView.findViewById(R.id.text_prog_id);
        text_prog_title = (TextView) mView.findViewById(R.id.text_prog_title);
        text_class_type = (TextView) mView.findViewById(R.id.text_class_type);
        text_service_type = (TextView) mView.findViewById(R.id.text_service_type);
        text_first_class = (TextView) mView.findViewById(R.id.text_first_class);
        text_last_class = (TextView) mView.findViewById(R.id.text_last_class);
        text_capacity = (TextView) mView.findViewById(R.id.text_capacity);
        text_status = (TextView) mView.findViewById(R.id.text_status);
        text_members_registered = (TextView) mView.findViewById(R.id.text_members_registered);
        text_NumberOfClasses = (TextView) mView.findViewById(R.id.text_NumberOfClasses);
        text_Description = (TextView) mView.findViewById(R.id.text_Description);
        text_Price = (TextView) mView.findViewById(R.id.text_Price);
        text_ProcessingFee = (TextView) mView.findViewById(R.id.text_ProcessingFee);
        next = (Button) mView.findViewById(R.id.next_details);
        click_here = (TextView) mView.findViewById(R.id.click_here);
        ProgramSchedule = (TextView) mView.findViewById(R.id.ProgramSchedule);
        // The request starts now, but its reply is parsed on the handler's queue only after this
        // method returns. By then every view the reply writes to has been found.
        loadSeriesDetail();
        checkbox_meat = (CheckBox) mView.findViewById(R.id.checkbox_meat);
        checkbox_meat.setOnClickListener(new View.OnClickListener()
        {
            @Override

            public void onClick(View v)
            {
                // The next button is visible only while the box is ticked. INVISIBLE keeps its
                // space in the layout, so nothing shifts when it toggles.
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    next.setVisibility(View.VISIBLE);
                } else {
                    next.setVisibility(View.INVISIBLE);
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the checkout data. That reply, not this click, decides whether the
                // purchase screen opens.
                loadCheckoutDetail();
            }
        });

        click_here.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FinalPath is the agreement's PathFile. It stays null until the agreement case
                // stores it, and it is passed to the web view under the "brochure" key.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("brochure", FinalPath);
                mContext.startActivity(intent);
            }
        });

        ProgramSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The schedule screen receives the same bundle as the purchase screen, including
                // the id and whatever purchase fields are set at the time of the click.
                switchFragment(new ProgramScheduleFragment());
            }
        });
        // Each reply case and onSoapError stop the bar again, which hides it through the callbacks
        // above.
        mPocketBar.progressiveStart();
    }

    /**
     * Asks for the purchase totals with no discountCode property. The reply goes to the
     * WS_TAG_Purchase_Details case. The URL is the stored "url" preference followed by BASE_URL,
     * whereas the series-detail and checkout calls use BASE_URL3 alone.
     */
    private void reloadWithoutCoupon() {

        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        SoapObject request = new SoapObject(NAMESPACE, "GetPurchaseDetail");
        String user_id = UtilsNew.getPreferenceString(mContext, "UserId", "");
        request.addProperty("packageType", desired_id);
        request.addProperty("userID", user_id);
        SoapData data = new SoapData(SOAPACTION + "GetPurchaseDetail", "GetPurchaseDetail", NAMESPACE, url, request, this, Constants.WS_TAG_Purchase_Details);
        data.start();
    }

    private void checkDiscountCode() {

        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        // The code is saved in a field so the success branch of the discount case can copy it into
        // CouponeCode after the box has been cleared. An empty box is sent as "".
        discountcode = coupon.getText().toString();
        String user_id = UtilsNew.getPreferenceString(mContext, "UserId", "");
        SoapObject request = new SoapObject(NAMESPACE, "CheckInDiscountCode");
        request.addProperty("discountCode", discountcode);
        request.addProperty("userID", user_id);
        request.addProperty("packageType", desired_id);
        SoapData data = new SoapData(SOAPACTION + "CheckInDiscountCode", "CheckInDiscountCode", NAMESPACE, url, request, this, Constants.WS_TAG_Discount);
        data.start();

    }

    /**
     * Called only from the series-detail case, after that reply has been shown, so the agreement
     * is never requested before the details are loaded. It also sends the stored "AccessCode"
     * preference.
     */
    private void loadAgreement() {

        String url = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String user_id = UtilsNew.getPreferenceString(mContext, "UserId", "");
        String accessCode = UtilsNew.getPreferenceString(mContext, "AccessCode", "");
        SoapObject request = new SoapObject(NAMESPACE, "PurchaseProgramClassAgreementWitData");
        request.addProperty("UserId", user_id);
        request.addProperty("seriesId", desired_id);
        request.addProperty("accessCode", accessCode);
        SoapData data = new SoapData(SOAPACTION + "PurchaseProgramClassAgreementWitData", "PurchaseProgramClassAgreementWitData", NAMESPACE, url, request, this, Constants.WS_PurchaseProgramClassAgreementWitData);
        data.start();
        System.out.println("dmklsv:" + request.getName());
    }

    /**
     * The reply goes to the WS_GetProgramClassSeriesCheckoutDetail case. Each click replaces the
     * dialog field with a fresh dialog.
     */
    private void loadCheckoutDetail() {

        // The dialog stays up until case 19713 runs, or until onSoapError reports a failure.
        dialog = new ProgressDialog(mContext);
        dialog.setMessage("Please Wait...");
        dialog.show();
        String url = Constants.BASE_URL3;
        String user_id = UtilsNew.getPreferenceString(mContext, "UserId", "");
        SoapObject request = new SoapObject(NAMESPACE, "GetProgramClassSeriesCheckoutDetail");
        request.addProperty("userID", user_id);
        // toString on a String returns the string itself, but it throws if the "id" argument was
        // missing.
        request.addProperty("Id", desired_id.toString());
        SoapData data = new SoapData(SOAPACTION + "GetProgramClassSeriesCheckoutDetail", "GetProgramClassSeriesCheckoutDetail", NAMESPACE, url, request, this, Constants.WS_GetProgramClassSeriesCheckoutDetail);
        data.start();
        System.out.println("lds:" + request);
    }

    /**
     * Fetches the series shown on this screen. Its reply fills the text views and then triggers
     * loadAgreement.
     */
    private void loadSeriesDetail() {

        String url = Constants.BASE_URL3;
        SoapObject request = new SoapObject(NAMESPACE, "GetProgramClassSeriesDetailByID");
        request.addProperty("Id", desired_id.toString());
        SoapData data = new SoapData(SOAPACTION + "GetProgramClassSeriesDetailByID", "GetProgramClassSeriesDetailByID", NAMESPACE, url, request, this, Constants.WS_GetProgramClassSeriesDetailByID);
        data.start();
    }

    /**
     * Called once for every SoapData started here. The response travels with its message, so
     * handleMessage reads the reply of the request code it handles, even when several are out.
     */
    @Override
    public void onSoapResponse(SoapObject soapResponse, int requestCode) {
        mPocketBar.progressiveStop();
        Log.e("SoapResponse", "SoapResponse" + requestCode);
        Utils.show_Toast(mContext, "hello");
        // The message carries the request code as what and the reply as obj. Queuing it moves all
        // parsing and view updates from whatever thread SoapData calls back on to the thread of
        // the handler's Looper.
        handler.sendMessage(handler.obtainMessage(requestCode, soapResponse));
    }

    // message codes are the request codes passed to SoapData
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            soapResponse = (SoapObject) msg.obj;
            switch (msg.what) {
                // Reply to reloadWithoutCoupon. Each table has its own try block, so a missing
                // tblItemDetail skips only the item fields. Because the purchase and purchaser
                // tables share the first block, a failure there skips the purchaser labels as
                // well.
                case Constants.WS_TAG_Purchase_Details: {
                    mPocketBar.progressiveStop();
                    SoapObject obj = (SoapObject) soapResponse.getProperty("diffgram");

                    SoapObject obj1 = (SoapObject) obj.getProperty("DataContainer");

                    SoapObject objT = (SoapObject) obj1.getProperty("tblPurchanseDetail");

                    try {
                        // An empty element comes back from ksoap2 as the text "anyType{}".
                        // Replacing it yields "", so an empty Description is stored as "" rather
                        // than as that marker.
                        Description = objT.getPropertyAsString("Description").replace("anyType{}", "");
                        // getDetails only reads the coupon box into a local, so it changes no
                        // state here.
                        getDetails();

                        SoapObject obj3 = (SoapObject) obj1.getProperty("tblPurchaserDetail");
                        firstNameLabel = obj3.getPropertyAsString("firstNameLabel").replace("anyType{}", "");
                        lastNameLabel = obj3.getPropertyAsString("lastNameLabel").replace("anyType{}", "");
                        cityLabel = obj3.getPropertyAsString("cityLabel").replace("anyType{}", "");
                        stateLabel = obj3.getPropertyAsString("stateLabel").replace("anyType{}", "");
                        purchaserImage = obj3.getPropertyAsString("purchaserImage").replace("anyType{}", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        SoapObject obj4 = (SoapObject) obj1.getProperty("tblItemDetail");
                        Log.e("message", "" + obj4.toString());

                        ImageURLs = obj4.getPropertyAsString("ImageURL").replace("anyType{}", "");
                        Ids = obj4.getPropertyAsString("Id").replace("anyType{}", "");
                        Descriptions = obj4.getPropertyAsString("Description").replace("anyType{}", "");
                        Quantitys = obj4.getPropertyAsString("Quantity").replace("anyType{}", "");
                        Costs = obj4.getPropertyAsString("Cost").replace("anyType{}", "");
                        DiscountAmounts = obj4.getPropertyAsString("DiscountAmount").replace("anyType{}", "");
                        SubTotalAmounts = obj4.getPropertyAsString("SubTotalAmount").replace("anyType{}", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        SoapObject obj6 = (SoapObject) obj1.getProperty("tblItemsTotalAmount");
                        Log.e("message", "" + obj6.toString());

                        subTotAmt = obj6.getPropertyAsString("subTotAmt").replace("anyType{}", "");
                        taxAmt = obj6.getPropertyAsString("taxAmt").replace("anyType{}", "");
                        totAmt = obj6.getPropertyAsString("totAmt").replace("anyType{}", "");
                        discountAmt = obj6.getPropertyAsString("discountAmt").replace("anyType{}", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        SoapObject obj5 = (SoapObject) obj1.getProperty("tblPayDetail");
                        firstName = obj5.getPropertyAsString("firstName").replace("anyType{}", "");
                        lastName = obj5.getPropertyAsString("lastName").replace("anyType{}", "");
                        zipCode = obj5.getPropertyAsString("zipCode").replace("anyType{}", "");
                        cardNumber = obj5.getPropertyAsString("cardNumber").replace("anyType{}", "");
                        cardExpDate = obj5.getPropertyAsString("cardExpDate").replace("anyType{}", "");
                        cardType = obj5.getPropertyAsString("cardType").replace("anyType{}", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // The ErrorMessage "NODATA", compared without case, means the code was accepted.
                // Any other text is shown to the user as the reason for the refusal. A missing
                // table or property throws and is caught below, which leaves the coupon controls
                // unchanged.
                case Constants.WS_TAG_Discount:
                    try {
                        mPocketBar.progressiveStop();
                        SoapObject obj = (SoapObject) soapResponse.getProperty("diffgram");

                        SoapObject obj1 = (SoapObject) obj.getProperty("DataContainer");

                        SoapObject objT = (SoapObject) obj1.getProperty("tblPurchanseDetail");

                        String errorMessage = objT.getPropertyAsString("ErrorMessage");
                        if (errorMessage.equalsIgnoreCase("NODATA")) {
                            // Only Description and the message text are stripped of "anyType{}" in
                            // this branch. The other fields keep the raw text, so an empty one is
                            // stored as "anyType{}".
                            Description = objT.getPropertyAsString("Description").replace("anyType{}", "");
                            ResultMsg = objT.getPropertyAsString("discountCodetext").replace("anyType{}", "");
                            result_msg.setText(ResultMsg);
                            getDetails();


                            // On success the input and apply link are hidden and remove is shown.
                            // Another code cannot be applied until remove resets CouponeCode to
                            // null.
                            coupon.setVisibility(View.GONE);
                            apply_coupon.setVisibility(View.GONE);
                            remove.setVisibility(View.VISIBLE);
                            result_msg.setVisibility(View.VISIBLE);
                            coupon.getText().clear();
                            // The code copied here is the one sent in the request, captured when
                            // apply was clicked. The box was cleared just above, so reading it now
                            // would give "".
                            CouponeCode = discountcode;


                            SoapObject obj3 = (SoapObject) obj1.getProperty("tblPurchaserDetail");
                            firstNameLabel = obj3.getPropertyAsString("firstNameLabel");
                            lastNameLabel = obj3.getPropertyAsString("lastNameLabel");
                            cityLabel = obj3.getPropertyAsString("cityLabel");
                            stateLabel = obj3.getPropertyAsString("stateLabel");
                            purchaserImage = obj3.getPropertyAsString("purchaserImage");

                            SoapObject obj4 = (SoapObject) obj1.getProperty("tblItemDetail");
                            Log.e("message", "" + obj4.toString());

                            ImageURLs = obj4.getPropertyAsString("ImageURL");
                            Ids = obj4.getPropertyAsString("Id");
                            Descriptions = obj4.getPropertyAsString("Description");
                            Quantitys = obj4.getPropertyAsString("Quantity");
                            Costs = obj4.getPropertyAsString("Cost");
                            DiscountAmounts = obj4.getPropertyAsString("DiscountAmount");
                            SubTotalAmounts = obj4.getPropertyAsString("SubTotalAmount");


                            SoapObject obj6 = (SoapObject) obj1.getProperty("tblItemsTotalAmount");
                            Log.e("message", "" + obj6.toString());

                            subTotAmt = obj6.getPropertyAsString("subTotAmt");
                            taxAmt = obj6.getPropertyAsString("taxAmt");
                            totAmt = obj6.getPropertyAsString("totAmt");
                            discountAmt = obj6.getPropertyAsString("discountAmt");


                        } else {

                            // On refusal the box is cleared and reopened, and CouponeCode keeps
                            // its previous value.
                            coupon.getText().clear();
                            result_msg.setVisibility(View.VISIBLE);
                            result_msg.setText(errorMessage);
                            coupon.setVisibility(View.VISIBLE);
                            apply_coupon.setVisibility(View.VISIBLE);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The properties of this reply are shown in the views without "anyType{}" removal.
                // If any lookup throws, the remaining views stay as they were and the agreement is
                // never requested, because loadAgreement is the last step of the try.
                case Constants.WS_GetProgramClassSeriesDetailByID:
                    try {
                        mPocketBar.progressiveStop();
                        SoapObject obj = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + obj.toString());

                        SoapObject obj1 = (SoapObject) obj.getProperty("DocumentElement");
                        Log.e("message", "" + obj1.toString());

                        SoapObject obj2 = (SoapObject) obj1.getProperty("tblProgramClassSeriesDetail");
                        Log.e("message", "" + obj2.toString());

                        String seriesId = obj2.getPropertyAsString("seriesId");
                        String Title = obj2.getPropertyAsString("title");
                        String description = obj2.getPropertyAsString("description");
                        String classType = obj2.getPropertyAsString("classType");
                        String serviceType = obj2.getPropertyAsString("serviceType");
                        String status = obj2.getPropertyAsString("status");
                        String capacity = obj2.getPropertyAsString("capacity");
                        String registeredPackages = obj2.getPropertyAsString("registeredPackages");
                        String scheduledClasses = obj2.getPropertyAsString("scheduledClasses");
                        String firstScheduledClass = obj2.getPropertyAsString("firstScheduledClass");
                        String lastScheduledClass = obj2.getPropertyAsString("lastScheduledClass");
                        String memberPrice = obj2.getPropertyAsString("memberPrice");
                        String memberInitFee = obj2.getPropertyAsString("memberInitFee");


                        text_prog_id.setText(seriesId);
                        text_prog_title.setText(Title);
                        text_class_type.setText(classType);
                        text_service_type.setText(serviceType);
                        text_first_class.setText(firstScheduledClass);
                        text_last_class.setText(lastScheduledClass);
                        text_capacity.setText(capacity);
                        text_status.setText(status);
                        text_members_registered.setText(registeredPackages);
                        text_NumberOfClasses.setText(scheduledClasses);
                        text_Description.setText(description);
                        text_Price.setText(memberPrice);
                        text_ProcessingFee.setText(memberInitFee);

                        loadAgreement();

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;

                case Constants.WS_PurchaseProgramClassAgreementWitData:


                    try {
                        mPocketBar.progressiveStop();
                        SoapObject obj = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + obj.toString());

                        SoapObject obj1 = (SoapObject) obj.getProperty("DocumentElement");
                        Log.e("message", "" + obj1.toString());

                        SoapObject obj9 = (SoapObject) obj1.getProperty("tblServiceAgreement");
                        Log.e("message", "" + obj9.toString());

                        obj9.getPropertyAsString("Description");
                        obj9.getPropertyAsString("Filename");
                        // Stripping the marker makes an empty path compare equal to "". The
                        // brochure link is then hidden, so it is shown only for a non-empty path.
                        String PathFile = obj9.getPropertyAsString("PathFile").replace("anyType{}", "");
                        if (PathFile.equalsIgnoreCase("")) {
                            click_here.setVisibility(View.GONE);
                        } else {
                            click_here.setVisibility(View.VISIBLE);
                        }

                        FinalPath = PathFile;

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    break;

                // The dialog is dismissed first so that it closes even when a later lookup throws.
                // The rest of this try is then skipped and the purchase screen is not opened.
                case Constants.WS_GetProgramClassSeriesCheckoutDetail:


                    try {
                        dialog.dismiss();
                        mPocketBar.progressiveStop();
                        SoapObject obj = (SoapObject) soapResponse.getProperty("diffgram");

                        SoapObject obj1 = (SoapObject) obj.getProperty("DataContainer");

                        SoapObject obj2 = (SoapObject) obj1.getProperty("tblPurchaserDetail");
                        firstNameLabel = obj2.getPropertyAsString("firstNameLabel");
                        lastNameLabel = obj2.getPropertyAsString("lastNameLabel");
                        addressLabel = obj2.getPropertyAsString("addressLabel");
                        cityLabel = obj2.getPropertyAsString("cityLabel");
                        stateLabel = obj2.getPropertyAsString("stateLabel");
                        zipCodeLabel = obj2.getPropertyAsString("zipCodeLabel");
                        purchaserImage = obj2.getPropertyAsString("purchaserImage");


                        SoapObject obj5 = (SoapObject) obj1.getProperty("tblItemsTotalAmount");
                        Log.e("message", "" + obj5.toString());

                        subTotAmt = obj5.getPropertyAsString("subTotAmt");
                        taxAmt = obj5.getPropertyAsString("taxAmt");
                        totAmt = obj5.getPropertyAsString("totAmt");
                        discountAmt = obj5.getPropertyAsString("discountAmt");

                        SoapObject obj3 = (SoapObject) obj1.getProperty("tblItemDetail");
                        Log.e("message", "" + obj3.toString());

                        ImageURL = obj3.getPropertyAsString("ImageURL");
                        Id = obj3.getPropertyAsString("Id");
                        Description = obj3.getPropertyAsString("Description");
                        Quantity = obj3.getPropertyAsString("Quantity");
                        Cost = obj3.getPropertyAsString("Cost");
                        DiscountAmount = obj3.getPropertyAsString("DiscountAmount");
                        SubTotalAmount = obj3.getPropertyAsString("SubTotalAmount");

                        // An empty payment table reads as "anyType{}" (or ""): the card fields
                        // are then left unset and the purchase goes on without them.
                        if (!obj1.getPropertyAsString("tblPayDetail").replace("anyType{}", "").equals("")) {

                            SoapObject obj4 = (SoapObject) obj1.getProperty("tblPayDetail");
                            firstName = obj4.getPropertyAsString("firstName");
                            lastName = obj4.getPropertyAsString("lastName");
                            zipCode = obj4.getPropertyAsString("zipCode");
                            cardType = obj4.getPropertyAsString("cardType");
                            cardNumber = obj4.getPropertyAsString("cardNumber");
                            cardExpDate = obj4.getPropertyAsString("cardExpDate");
                        }
                        // firstNameLabel was just read from this reply, so the check reflects this
                        // checkout. Any value other than "NODATA", in any case, opens the purchase
                        // screen with the fields gathered so far.
                        if (!firstNameLabel.equalsIgnoreCase("NODATA")) {
                            switchFragment(new PurchaseDetailsClassSeriesFragment());
                        } else {
                            Toast.makeText(mContext, ErrorMessage, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onSoapError(final String error) {
        Log.e("SoapError", "SoapError" + error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error.equals("No data found")) {
                    Utils.show_Toast(mContext, "" + error);
                } else
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                // A failed checkout closes its progress dialog (only the checkout shows one).
                if (dialog != null) dialog.dismiss();
            }
        });
        mPocketBar.progressiveStop();
    }

    /**
     * Despite its name, this posts to this fragment's handler rather than calling the activity.
     * The runnable therefore runs on the handler's thread, after any messages already queued.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    private void getDetails() {

        String couponCode = coupon.getText().toString();


    }

    /**
     * Packs 26 string entries, from id through card details, into the new fragment's arguments.
     * Fields never filled are stored as null, such as the card fields when the checkout reply had
     * an empty payment table. The class name serves both as the fragment tag and as the back-stack
     * entry name.
     */
    public void switchFragment(Fragment fragment) {
        Bundle bundle = new Bundle();// store data using bundle
        bundle.putString("id", desired_id);
        bundle.putString("coupon", CouponeCode);
        bundle.putString("firstNameLabel", firstNameLabel);
        bundle.putString("lastNameLabel", lastNameLabel);
        bundle.putString("cityLabel", cityLabel);
        bundle.putString("stateLabel", stateLabel);
        bundle.putString("addressLabel", addressLabel);
        bundle.putString("zipCodeLabel", zipCodeLabel);
        bundle.putString("purchaserImage", purchaserImage);
        bundle.putString("ImageURL", ImageURL);
        bundle.putString("Id", Id);
        bundle.putString("Description", Description);
        bundle.putString("Quantity", Quantity);
        bundle.putString("Cost", Cost);
        bundle.putString("DiscountAmount", DiscountAmount);
        bundle.putString("SubTotalAmount", SubTotalAmount);
        bundle.putString("subTotAmt", subTotAmt);
        bundle.putString("taxAmt", taxAmt);
        bundle.putString("totAmt", totAmt);
        bundle.putString("discountAmt", discountAmt);
        bundle.putString("firstName", firstName);
        bundle.putString("lastName", lastName);
        bundle.putString("zipCode", zipCode);
        bundle.putString("cardType", cardType);
        bundle.putString("cardNumber", cardNumber);
        bundle.putString("cardExpDate", cardExpDate);

        fragment.setArguments(bundle);
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // With flags 0, this pops the entries above the newest entry of that name and keeps that
        // entry. For example, if a schedule screen is already on the back stack, a second click
        // returns to it. The bundle built above is then never used, and the earlier instance keeps
        // its old arguments.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        boolean fragmentExist;
        if (manager.findFragmentByTag(backStateName) != null) {
            fragmentExist = manager.findFragmentByTag(backStateName).isAdded();
        } else {
            fragmentExist = false;
        }
        if (!fragmentPopped && !fragmentExist) { //fragment not in back stack, create it.
            FragmentTransaction ft = manager.beginTransaction();
            // add rather than replace leaves this fragment in frame_container underneath, so going
            // back returns to it in its current state.
            ft.add(R.id.frame_container, fragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }
}
