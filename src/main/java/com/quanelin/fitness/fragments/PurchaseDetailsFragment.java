/*
 * Shows the details of one purchasable package, lets the user apply or remove a discount code, and
 * moves on to a fuller details screen once any service agreement is handled. The package id comes
 * from the fragment arguments, and onCreateView starts a GetPurchaseDetail SOAP call. Each reply
 * comes back through onSoapResponse, which queues it on the handler keyed by the tag given with
 * its request. The details case reads the reply's DataContainer tables into string fields, fills
 * the views through getDetails and then requests the agreement, whose reply decides whether a
 * checkbox must be ticked before Next shows. Apply and remove re-run the discount or details
 * request, and Next packs the stored fields into arguments for the next fragment.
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
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * Serves as the click listener for the coupon, remove, agreement-link and Next views, and as the
 * SoapListener for all three requests. Each request passes its own tag, so the one shared callback
 * can tell the replies apart.
 */
public class PurchaseDetailsFragment extends Fragment implements View.OnClickListener, SoapListener {

    /**
     * Root of the inflated layout; every lookup in initViews goes through it, so it must be set
     * before initViews runs.
     */
    private View mView;
    /**
     * Set in onCreate and used later for preferences, dialogs and the web view intent.
     */
    private Context mContext;

    /**
     * Blocking "Please Wait..." dialog shown by the details and discount requests; replies and
     * errors dismiss it, and the agreement request does not show it again.
     */
    private ProgressDialog dialog;
    private TextView package_id, description, type, session_count, price, term_date, payment_frequency, no_of_payment, first_payment, second_payment, initial_fee, service_price, amount_due, restriction, close_action, remove, next_billing_date;
    private TextView apply_coupon, result_msg,serv_agr_btn,shapenetterms;
    private Button next;
    private EditText coupon;

    /**
     * Strings from the SOAP tables, shown by getDetails or forwarded by switchFragment. id is the
     * package type sent with each request; CouponeCode holds the code that was last accepted and
     * is null when none applies.
     */
    private String Descriptions, Ids, Quantitys, Type, Description, id, SessionCount, Price, TermDate, PaymentFrequency, NumberofPayments, discountcode, firstNameLabel, lastNameLabel, cityLabel, stateLabel, purchaserImage, ImageURLs, Restrictions, CouponeCode,
            FirstPaymentAmount, SecondPaymentAmount, PackageInitFee, Costs, DiscountAmounts, ServicePrice, SubTotalAmounts, AmountDueToday, ResultMsg, Next_billing_date, amtDueToday, subTotAmt, taxAmt,
            totAmt, discountAmt, firstName, lastName, zipCode, cardNumber, cardExpDate, cardType,FirstPaymentTotalAmount,PackageId,CloseAction;
    private CheckBox checkbox_meat;
    /**
     * Reply of the message the handler is processing; each message overwrites it, so it only has
     * meaning inside handleMessage.
     */
    SoapObject soapResponse;
    /**
     * Row holding the agreement checkbox; shown only when the agreement reply carries a
     * DocumentElement.
     */
    LinearLayout ll_chk_box;
    private SmoothProgressBar mPocketBar;
    /**
     * FinalPath holds the agreement file path from the last agreement reply and is read when the
     * link is tapped, not when its listener is built.
     */
    private String  FinalPath, EndDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here while the fragment is attached; the request helpers and the handler use this
        // value later.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.purchaseservice_details_new_layout, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Passing the current id as the default leaves it unchanged, null on first creation,
            // when the arguments lack an id key; that value becomes packageType in every request.
            id = bundle.getString("id", id);
        }
        // initViews must run first: loadPurchaseDetail shows the dialog it creates, and the
        // progress bar started below is looked up there.
        initViews();
        loadPurchaseDetail();
        // The reply or error paths stop the bar again, and its drawable callbacks then hide it.
        mPocketBar.progressiveStart();
        return mView;
    }

    private void initViews() {

        // Needs mContext, so it relies on onCreate having run before onCreateView.
        dialog = new ProgressDialog(mContext);

        mPocketBar = (SmoothProgressBar) mView.findViewById(R.id.pocketProgressBar);
        // The callbacks tie visibility to the animation, so the rest of the class only starts or
        // stops progress and the bar shows and hides itself.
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

        ll_chk_box=(LinearLayout)mView.findViewById(R.id.ll_chk_box);

        package_id = (TextView) mView.findViewById(R.id.package_id);
        description = (TextView) mView.findViewById(R.id.description_details);
        session_count = (TextView) mView.findViewById(R.id.session_count);
        price = (TextView) mView.findViewById(R.id.price);
        term_date = (TextView) mView.findViewById(R.id.term_date);
        type = (TextView) mView.findViewById(R.id.type);
        payment_frequency = (TextView) mView.findViewById(R.id.payment_frequency);
        no_of_payment = (TextView) mView.findViewById(R.id.number_of_payment);
        first_payment = (TextView) mView.findViewById(R.id.first_payment);
        second_payment = (TextView) mView.findViewById(R.id.second_payment);
        initial_fee = (TextView) mView.findViewById(R.id.initial_fee);
        service_price = (TextView) mView.findViewById(R.id.service_price);
        amount_due = (TextView) mView.findViewById(R.id.amount_due);

        serv_agr_btn = (TextView) mView.findViewById(R.id.serv_agr_btn);


        restriction = (TextView) mView.findViewById(R.id.restriction);
        close_action = (TextView) mView.findViewById(R.id.close_action);
        coupon = (EditText) mView.findViewById(R.id.coupon);
        result_msg = (TextView) mView.findViewById(R.id.discount_result_msg);
        next_billing_date = (TextView) mView.findViewById(R.id.next_billing_date);

        apply_coupon = (TextView) mView.findViewById(R.id.apply_coupon);
        remove = (TextView) mView.findViewById(R.id.remove_coupon);

        // Both coupon controls go to this fragment's onClick, which tells them apart by view id.
        apply_coupon.setOnClickListener(this);
        remove.setOnClickListener(this);

        next = (Button) mView.findViewById(R.id.next_details);
        shapenetterms=(TextView)mView.findViewById(R.id.shapenetterms);
        // Until the agreement reply installs its own listener, a tap reaches onClick, whose switch
        // has no case for this id, so nothing happens.
        shapenetterms.setOnClickListener(this);
        // Next starts GONE and appears only when the agreement reply or the checkbox reveals it,
        // so the user cannot move on before the agreement lookup has finished.
        next.setVisibility(View.GONE);
        next.setOnClickListener(this);

        checkbox_meat = (CheckBox)mView. findViewById(R.id.checkbox_meat);
        // Ticking the box shows Next; unticking makes it INVISIBLE, which keeps its space in the
        // layout, unlike the GONE it starts with.
        checkbox_meat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    next.setVisibility(View.VISIBLE);
                } else {
                    next.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Requests GetPurchaseDetail for the current package and user. It runs on creation and again
     * when a coupon is removed, so the undiscounted figures replace the discounted ones. The reply
     * is tagged WS_TAG_Purchase_Details, and its handler case then chains loadAgreement.
     */
    private void loadPurchaseDetail() {
        dialog.setMessage("Please Wait...");
        dialog.show();
        // The endpoint is the stored url preference followed by Constants.BASE_URL; an empty
        // preference leaves only the constant part.
        String serviceUrl = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String methodName = "GetPurchaseDetail";
        String nameSpace = "http://www.fitservice.example/";
        // The SOAP action is the namespace followed by the method name, built the same way for all
        // three calls in this class.
        String soapAction = nameSpace + methodName;
        SoapObject request = new SoapObject(nameSpace, methodName);
        String UserId = UtilsNew.getPreferenceString(mContext, "UserId", "");
        // packageType carries id from the arguments; it is null if no id was passed.
        request.addProperty("packageType", id);
        request.addProperty("userID", UserId);
        // The last argument is handed back as soapid in onSoapResponse, which is how the handler
        // picks the case that parses this reply.
        SoapData soapData = new SoapData(soapAction, methodName, nameSpace, serviceUrl, request, this, Constants.WS_TAG_Purchase_Details);
        soapData.start();
        System.out.println("soapParams: " + request);
    }

    /**
     * Sends the typed code with the user and package so the service can price the package with the
     * discount. The text is saved in discountcode now because the entry is cleared later and the
     * accepted branch copies discountcode into CouponeCode. An empty entry is sent as an empty
     * code, and the reply's ErrorMessage decides what is shown.
     */
    private void checkDiscountCode() {
        dialog.setMessage("Please Wait...");
        dialog.show();
        String serviceUrl = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        discountcode = coupon.getText().toString();
        String UserId = UtilsNew.getPreferenceString(mContext, "UserId", "");
        String methodName = "CheckInDiscountCode";
        String nameSpace = "http://www.fitservice.example/";
        String soapAction = nameSpace + methodName;
        SoapObject request = new SoapObject(nameSpace, methodName);
        request.addProperty("discountCode", discountcode);
        request.addProperty("userID", UserId);
        request.addProperty("packageType", id);
        SoapData soapData = new SoapData(soapAction, methodName, nameSpace, serviceUrl, request, this, Constants.WS_TAG_Discount);
        soapData.start();
    }

    /**
     * Asks for the service agreement of the package whose PackageId was read from the details
     * reply, so it is only called from that reply's case; before that PackageId is still null. It
     * adds the stored access code and shows no dialog of its own.
     */
    private void loadAgreement() {

        String serviceUrl = UtilsNew.getPreferenceString(mContext, "url", "") + Constants.BASE_URL;
        String UserId = UtilsNew.getPreferenceString(mContext, "UserId", "");
        String AccessCode= UtilsNew.getPreferenceString(mContext, "AccessCode", "");

        String methodName = "PurchaseServiceAgreementWitData";
        String nameSpace = "http://www.fitservice.example/";
        String soapAction = nameSpace + methodName;
        SoapObject request = new SoapObject(nameSpace, methodName);
        request.addProperty("UserId", UserId);
        request.addProperty("accessCode", AccessCode);
        request.addProperty("packageId", PackageId);
        // Tagged WS_Member_Purchase_service so its reply toggles the checkbox row and sets up the
        // agreement link.
        SoapData soapData = new SoapData(soapAction, methodName, nameSpace, serviceUrl, request, this, Constants.WS_Member_Purchase_service);
        soapData.start();
        System.out.println("soapParams: " + request);
    }


    @Override
    public void onSoapResponse(SoapObject response, int soapid) {
        // The reply holds the card and purchaser data, so only its request id is logged.
        Log.e("SoapResponse", "SoapResponse" + soapid);
        // The response travels with its message, so handleMessage reads the reply of the request
        // id it handles, even while the agreement and a coupon request are out together.
        handler.sendMessage(handler.obtainMessage(soapid, response));
        // The bar and dialog are cleared right after queuing, before the handler has parsed the
        // reply; the discount and agreement cases clear them again.
        mPocketBar.progressiveStop();
        dialog.dismiss();
    }

    /**
     * Shows the failure through the handler: the exact text "No data found" gets a short toast,
     * anything else a blocking alert dialog. The bar and dialog are then cleared so the screen can
     * be used again.
     */
    @Override
    public void onSoapError(String error) {
        Log.e("SoapError", "SoapError" + error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error.equals("No data found")) {
                    Utils.show_Toast(mContext,""+error);
                } else {
                    Utils.getAlertDialog(mContext, "" + error, new Handler()).show();
                }
            }
        });
        mPocketBar.progressiveStop();
        dialog.dismiss();
    }
    /**
     * Built as a field, so it uses the looper of the thread that constructs the fragment; replies
     * and error popups go through it so views are changed on that thread. msg.what is the request
     * tag and msg.obj the SoapObject reply.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message this class sends carries a SoapObject; the Runnables posted by
            // runOnUiThread run without reaching handleMessage, so this cast only meets replies.
            soapResponse = (SoapObject) msg.obj;
            switch (msg.what) {
                case Constants.WS_TAG_Purchase_Details: {
                    mPocketBar.progressiveStop();
                    // The reply is a DataSet diffgram: diffgram, then DataContainer, then one
                    // SoapObject per table, each reached by name.
                    SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");

                    SoapObject DataContainer = (SoapObject) diffgram.getProperty("DataContainer");

                    SoapObject tblPurchanseDetail = (SoapObject) DataContainer.getProperty("tblPurchanseDetail");
                    Log.e("message", tblPurchanseDetail.toString() + "");


                    // Each table is read in its own try, so a missing table or column only stops
                    // the rest of that table's fields; values assigned earlier in the block stay
                    // set.
                    try {

                        // ksoap2 renders an empty element as the text anyType{}; the replace turns
                        // that into an empty string so blank fields show nothing.
                        PackageId = tblPurchanseDetail.getPropertyAsString("PackageId").replace("anyType{}", "");
                        Description = tblPurchanseDetail.getPropertyAsString("Description").replace("anyType{}", "");
                        Type = tblPurchanseDetail.getPropertyAsString("Type").replace("anyType{}", "");
                        SessionCount = tblPurchanseDetail.getPropertyAsString("SessionCount").replace("anyType{}", "");
                        Price = tblPurchanseDetail.getPropertyAsString("Price").replace("anyType{}", "");
                        TermDate = tblPurchanseDetail.getPropertyAsString("TermDate").replace("anyType{}", "");
                        PaymentFrequency = tblPurchanseDetail.getPropertyAsString("PaymentFrequency").replace("anyType{}", "");
                        NumberofPayments = tblPurchanseDetail.getPropertyAsString("NumberofPayments").replace("anyType{}", "");
                        FirstPaymentAmount = tblPurchanseDetail.getPropertyAsString("FirstPaymentAmount").replace("anyType{}", "");
                        SecondPaymentAmount = tblPurchanseDetail.getPropertyAsString("SecondPaymentAmount").replace("anyType{}", "");
                        PackageInitFee = tblPurchanseDetail.getPropertyAsString("PackageInitFee").replace("anyType{}", "");
                        ServicePrice = tblPurchanseDetail.getPropertyAsString("ServicePrice").replace("anyType{}", "");
                        AmountDueToday = tblPurchanseDetail.getPropertyAsString("AmountDueToday").replace("anyType{}", "");
                        Restrictions = tblPurchanseDetail.getPropertyAsString("Restrictions").replace("anyType{}", "");
                        CloseAction = tblPurchanseDetail.getPropertyAsString("CloseAction").replace("anyType{}", "");

                        // The views are filled as soon as the package table is read, so a failure
                        // while reading tblPurchaserDetail still leaves the package shown.
                        getDetails();

                        // The purchaser labels are not shown here; switchFragment forwards them.
                        SoapObject tblPurchaserDetail = (SoapObject) DataContainer.getProperty("tblPurchaserDetail");
                        firstNameLabel = tblPurchaserDetail.getPropertyAsString("firstNameLabel").replace("anyType{}", "");
                        lastNameLabel = tblPurchaserDetail.getPropertyAsString("lastNameLabel").replace("anyType{}", "");
                        cityLabel = tblPurchaserDetail.getPropertyAsString("cityLabel").replace("anyType{}", "");
                        stateLabel = tblPurchaserDetail.getPropertyAsString("stateLabel").replace("anyType{}", "");
                        purchaserImage = tblPurchaserDetail.getPropertyAsString("purchaserImage").replace("anyType{}", "");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        // getProperty returns the first property of that name, so only one
                        // tblItemDetail row's values are kept.
                        SoapObject tblItemDetails = (SoapObject) DataContainer.getProperty("tblItemDetail");
                        Log.e("message", tblItemDetails.toString() + "");

                        ImageURLs = tblItemDetails.getPropertyAsString("ImageURL").replace("anyType{}", "");
                        Ids = tblItemDetails.getPropertyAsString("Id").replace("anyType{}", "");
                        Descriptions = tblItemDetails.getPropertyAsString("Description").replace("anyType{}", "");
                        Quantitys = tblItemDetails.getPropertyAsString("Quantity").replace("anyType{}", "");
                        Costs = tblItemDetails.getPropertyAsString("Cost").replace("anyType{}", "");
                        DiscountAmounts =tblItemDetails.getPropertyAsString("DiscountAmount").replace("anyType{}", "");
                        SubTotalAmounts =tblItemDetails.getPropertyAsString("SubTotalAmount").replace("anyType{}", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        // Totals for the items, kept only for switchFragment to forward.
                        SoapObject tblItemsTotalAmount = (SoapObject) DataContainer.getProperty("tblItemsTotalAmount");
                        Log.e("message", tblItemsTotalAmount.toString() + "");

                        subTotAmt = tblItemsTotalAmount.getPropertyAsString("subTotAmt").replace("anyType{}", "");
                        taxAmt = tblItemsTotalAmount.getPropertyAsString("taxAmt").replace("anyType{}", "");
                        totAmt = tblItemsTotalAmount.getPropertyAsString("totAmt").replace("anyType{}", "");
                        discountAmt = tblItemsTotalAmount.getPropertyAsString("discountAmt").replace("anyType{}", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Card and billing details for the user, kept only in fields and forwarded
                        // by switchFragment; they are not shown on this screen.
                        SoapObject tblPayDetail = (SoapObject) DataContainer.getProperty("tblPayDetail");
                        firstName = tblPayDetail.getPropertyAsString("firstName").toString().replace("anyType{}", "");
                        lastName = tblPayDetail.getPropertyAsString("lastName").toString().replace("anyType{}", "");
                        zipCode = tblPayDetail.getPropertyAsString("zipCode").toString().replace("anyType{}", "");
                        cardNumber = tblPayDetail.getPropertyAsString("cardNumber").toString().replace("anyType{}", "");
                        cardExpDate = tblPayDetail.getPropertyAsString("cardExpDate").toString().replace("anyType{}", "");
                        cardType = tblPayDetail.getPropertyAsString("cardType").toString().replace("anyType{}", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The agreement request goes out whether or not a card is on file (an empty
                    // tblPayDetail), so the agreement link or "Next" is always set up.
                    loadAgreement();
                    break;
                }


                // An ErrorMessage equal to NODATA, ignoring case, is taken as the code being
                // accepted: the reply carries the repriced package, which replaces the stored
                // fields and the views. Any other value is shown as the message and the entry is
                // reset for another try.
                case Constants.WS_TAG_Discount:
                    try {
                        dialog.dismiss();
                        mPocketBar.progressiveStop();
                        SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                        SoapObject DataContainer = (SoapObject) diffgram.getProperty("DataContainer");

                        SoapObject tblPurchanseDetail = (SoapObject) DataContainer.getProperty("tblPurchanseDetail");
                        Log.e("message", tblPurchanseDetail.toString() + "");

                        String errorMessage = tblPurchanseDetail.getPropertyAsString("ErrorMessage");
                        if (errorMessage.equalsIgnoreCase("NODATA")) {

                            PackageId = tblPurchanseDetail.getPropertyAsString("PackageId").replace("anyType{}", "");
                            Description = tblPurchanseDetail.getPropertyAsString("Description").replace("anyType{}", "");
                            Type = tblPurchanseDetail.getPropertyAsString("Type").replace("anyType{}", "");
                            SessionCount = tblPurchanseDetail.getPropertyAsString("SessionCount").replace("anyType{}", "");
                            Price = tblPurchanseDetail.getPropertyAsString("Price").replace("anyType{}", "");
                            TermDate = tblPurchanseDetail.getPropertyAsString("TermDate").replace("anyType{}", "");
                            PaymentFrequency = tblPurchanseDetail.getPropertyAsString("PaymentFrequency").replace("anyType{}", "");
                            NumberofPayments = tblPurchanseDetail.getPropertyAsString("NumberofPayments").replace("anyType{}", "");
                            FirstPaymentAmount = tblPurchanseDetail.getPropertyAsString("FirstPaymentAmount").replace("anyType{}", "");
                            SecondPaymentAmount = tblPurchanseDetail.getPropertyAsString("SecondPaymentAmount").replace("anyType{}", "");
                            PackageInitFee = tblPurchanseDetail.getPropertyAsString("PackageInitFee").replace("anyType{}", "");
                            ServicePrice = tblPurchanseDetail.getPropertyAsString("ServicePrice").replace("anyType{}", "");
                            AmountDueToday = tblPurchanseDetail.getPropertyAsString("AmountDueToday").replace("anyType{}", "");
                            Restrictions = tblPurchanseDetail.getPropertyAsString("Restrictions").replace("anyType{}", "");
                            CloseAction = tblPurchanseDetail.getPropertyAsString("CloseAction").replace("anyType{}", "");
                            CloseAction = tblPurchanseDetail.getPropertyAsString("CloseAction").replace("anyType{}", "");
                            // discountCodetext is the service's text for the accepted code, shown
                            // in result_msg beneath the coupon entry.
                            ResultMsg = tblPurchanseDetail.getPropertyAsString("discountCodetext").replace("anyType{}", "");

                            result_msg.setText(ResultMsg);

                            // The views are blanked here and then refilled by getDetails from the
                            // new fields.
                            package_id.setText("");
                            description.setText("");
                            type.setText("");
                            session_count.setText("");
                            price.setText("");
                            term_date.setText("");
                            payment_frequency.setText("");
                            no_of_payment.setText("");
                            first_payment.setText("");
                            second_payment.setText("");
                            initial_fee.setText("");
                            service_price.setText("");
                            amount_due.setText("");
                            restriction.setText("");
                            close_action.setText("");

                            getDetails();
                            // Swaps the entry and apply button for the remove control; the
                            // remove_coupon click reverses this.
                            coupon.setVisibility(View.GONE);
                            apply_coupon.setVisibility(View.GONE);
                            remove.setVisibility(View.VISIBLE);
                            result_msg.setVisibility(View.VISIBLE);
                            coupon.getText().clear();

                            // discountcode still holds the text captured when the request was
                            // sent, although the entry was cleared above; switchFragment forwards
                            // this as coupon.
                            CouponeCode = discountcode;

                            // Unlike the details case, these purchaser, item and total values are
                            // stored without stripping anyType{}.
                            SoapObject tblPurchaserDetail = (SoapObject) DataContainer.getProperty("tblPurchaserDetail");
                            firstNameLabel = tblPurchaserDetail.getPropertyAsString("firstNameLabel");
                            lastNameLabel = tblPurchaserDetail.getPropertyAsString("lastNameLabel");
                            cityLabel = tblPurchaserDetail.getPropertyAsString("cityLabel");
                            stateLabel = tblPurchaserDetail.getPropertyAsString("stateLabel");
                            purchaserImage = tblPurchaserDetail.getPropertyAsString("purchaserImage");

                            SoapObject tblItemDetails = (SoapObject) DataContainer.getProperty("tblItemDetail");
                            Log.e("message", tblItemDetails.toString() + "");
                            ImageURLs = tblItemDetails.getPropertyAsString("ImageURL");
                            Ids = tblItemDetails.getPropertyAsString("Id");
                            Descriptions = tblItemDetails.getPropertyAsString("Description");
                            Quantitys = tblItemDetails.getPropertyAsString("Quantity");
                            Costs = tblItemDetails.getPropertyAsString("Cost");
                            DiscountAmounts = tblItemDetails.getPropertyAsString("DiscountAmount");
                            SubTotalAmounts = tblItemDetails.getPropertyAsString("SubTotalAmount");

                            SoapObject tblItemsTotalAmount = (SoapObject) DataContainer.getProperty("tblItemsTotalAmount");
                            Log.e("message", tblItemsTotalAmount.toString() + "");
                            subTotAmt = tblItemsTotalAmount.getPropertyAsString("subTotAmt");
                            taxAmt = tblItemsTotalAmount.getPropertyAsString("taxAmt");
                            totAmt = tblItemsTotalAmount.getPropertyAsString("totAmt");
                            discountAmt = tblItemsTotalAmount.getPropertyAsString("discountAmt");

                            // This break leaves the whole switch, so the lines below run only when
                            // ErrorMessage is not NODATA. The agreement is not requested again, so
                            // the checkbox row and link from the first load stay as they were.
                            break;
                        }
                        // A rejected code clears the entry, shows the service's message, and keeps
                        // the entry and apply button visible.
                        coupon.getText().clear();
                        result_msg.setVisibility(View.VISIBLE);
                        result_msg.setText(errorMessage);
                        coupon.setVisibility(View.VISIBLE);
                        apply_coupon.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;


                case Constants.WS_Member_Purchase_service:
                    try {
                       dialog.dismiss();
                        mPocketBar.progressiveStop();
                        SoapObject diffgram = (SoapObject) soapResponse.getProperty("diffgram");
                        System.out.println("soapParams:" + diffgram);
                        Log.e("message", diffgram.toString() + "");
                        // A DocumentElement means an agreement exists: the checkbox row appears
                        // and Next stays hidden until the box is ticked. Without one the row is
                        // hidden and Next shows at once.
                        if (diffgram.hasProperty("DocumentElement")) {
                            ll_chk_box.setVisibility(View.VISIBLE);

                        } else {
                            ll_chk_box.setVisibility(View.GONE);
                            next.setVisibility(View.VISIBLE);
                        }

                        // Reads the first tblServiceAgreement row; the link text uses TemplateName
                        // when present and Description otherwise.
                        SoapObject documentElement = (SoapObject) diffgram.getProperty("DocumentElement");
                        Log.e("message", documentElement.toString() + "");

                        SoapObject tblServiceAgreement = (SoapObject) documentElement.getProperty("tblServiceAgreement");
                        Log.e("message", tblServiceAgreement.toString() + "");

                         String Description= tblServiceAgreement.getPropertyAsString("Description");
                        tblServiceAgreement.getPropertyAsString("Filename");
                        String PathFile= tblServiceAgreement.getPropertyAsString("PathFile");

                        if (tblServiceAgreement.hasProperty("TemplateName")) {
                           String TemplateName= tblServiceAgreement.getPropertyAsString("TemplateName");
                            shapenetterms.setText(TemplateName);
                        } else {
                            shapenetterms.setText(Description);
                        }
                        // Kept in a field so the click listener below reads the latest path when
                        // tapped.
                        FinalPath =PathFile;

                        // Replaces the listener set in initViews, so a tap on the link opens
                        // WebViewActivity with the file path under the key brochure.
                        shapenetterms.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, WebViewActivity.class);
                                intent.putExtra("brochure", FinalPath);
                                mContext.startActivity(intent);
                            }
                        });
                                       } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }

    };

    /**
     * Named like the Activity method but posts to handler, so the runnable is always queued, even
     * when already on the handler's thread, and runs after messages already waiting.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Copies the package fields into their views. It runs after each details reply or accepted
     * discount and again before Next, so the views show what the fields last held; a field never
     * set stays null, which setText shows as empty.
     */
    private void getDetails() {

        coupon.getText().toString();

        package_id.setText(PackageId);
        description.setText(Description);
        type.setText(Type);
        session_count.setText(SessionCount);
        price.setText(Price);
        term_date.setText(TermDate);
        payment_frequency.setText(PaymentFrequency);
        no_of_payment.setText(NumberofPayments);
        first_payment.setText(FirstPaymentAmount);
        second_payment.setText(SecondPaymentAmount);
        initial_fee.setText(PackageInitFee);
        service_price.setText(ServicePrice);
        amount_due.setText(AmountDueToday);
        restriction.setText(Restrictions);
        close_action.setText(CloseAction);
    }

    /**
     * Puts every stored purchaser, item, total and card field into the target's arguments under
     * fixed keys, then shows it in frame_container. The target's class name serves as both
     * back-stack name and tag. If an entry of that name is on the back stack, or a fragment with
     * that tag is already added, nothing new is added and the arguments just built are not used.
     */
    public void switchFragment(Fragment fragment) {
        Bundle arguments = new Bundle();
        // coupon is null when no code was accepted or after the code was removed.
        arguments.putString("coupon", CouponeCode);
        arguments.putString("packageType", id);
        arguments.putString("firstNameLabel", firstNameLabel);
        arguments.putString("lastNameLabel", lastNameLabel);
        arguments.putString("cityLabel", cityLabel);
        arguments.putString("stateLabel", stateLabel);
        arguments.putString("purchaserImage", purchaserImage);


        arguments.putString("ImageURLs", ImageURLs);
        arguments.putString("Ids", Ids);
        arguments.putString("Descriptions", Descriptions);
        arguments.putString("Quantitys", Quantitys);
        arguments.putString("Costs", Costs);
        arguments.putString("DiscountAmounts", DiscountAmounts);
        arguments.putString("SubTotalAmounts", SubTotalAmounts);

        arguments.putString("subTotAmt", subTotAmt);
        arguments.putString("taxAmt", taxAmt);
        arguments.putString("totAmt", totAmt);
        arguments.putString("discountAmt", discountAmt);
        arguments.putString("firstName", firstName);
        arguments.putString("lastName", lastName);
        arguments.putString("zipCode", zipCode);
        arguments.putString("cardExpDate", cardExpDate);
        arguments.putString("cardType", cardType);
        arguments.putString("cardNumber", cardNumber);
        fragment.setArguments(arguments);
        String backStateName = fragment.getClass().getName();

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Flag 0 pops the entries above the named one and leaves that entry on top; true means
        // such an entry existed.
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);
        boolean fragmentExists = (fragmentManager.findFragmentByTag(backStateName) != null) ? fragmentManager.findFragmentByTag(backStateName).isAdded() : false;
        if (!fragmentPopped && !fragmentExists) {
            // add keeps this fragment underneath, so it returns when the back stack pops. For
            // example, the first Next press adds the target; after going back its entry is popped
            // and the fragment removed, so a later press adds a fresh one.
            fragmentManager.beginTransaction().add(R.id.frame_container, fragment, backStateName).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(backStateName).commit();
        }
    }

    /**
     * Handles the views registered with this; the agreement link only reaches here before the
     * agreement reply installs its own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
                            case R.id.apply_coupon:
                   // Sends the typed code; the result comes back tagged WS_TAG_Discount.
                   checkDiscountCode();
                                      break;

            case R.id.remove_coupon:
                // Clearing CouponeCode first means switchFragment forwards no coupon;
                // loadPurchaseDetail fetches the undiscounted details and, through that reply,
                // requests the agreement again.
                CouponeCode = null;
                coupon.setVisibility(View.VISIBLE);
                apply_coupon.setVisibility(View.VISIBLE);
                result_msg.setVisibility(View.GONE);
                remove.setVisibility(View.GONE);
                loadPurchaseDetail();
                                break;

            case R.id.next_details:
                // Refreshes the views from the fields just before leaving, then forwards those
                // same fields to the next fragment.
                getDetails();
                switchFragment(new PurchaseWholeDetailsFragment());
                break;
        }

    }


}
