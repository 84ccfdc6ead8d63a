/*
 * Shows a trainer's availability entries from a SOAP "ViewAvailability" call and lets the trainer
 * delete one. Entries can be filtered by a preset in spinner1 or by a custom query built from an
 * operator and one or two dates. onCreateView finds the views, then setSpinnerData selects "Future
 * Availability" and sends the first search. After that, spinner changes and date picks call
 * searchAvailability, which turns the labels into Qry/Opt codes and starts a SoapData request.
 * Replies reach onSoapResponse, which posts them to handler1 to be parsed into scheduleList or
 * handled as a removal result. The static alertUser and removeAvailability rely on act and
 * fragment, so onCreateView must run before either is called.
 */
package com.quanelin.fitness.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quanelin.fitness.R;
import com.quanelin.fitness.adapter.AvailabilityAdapter;
import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;
import com.quanelin.fitness.model.ViewAvailabilityModel;
import com.quanelin.fitness.utils.Utils;
import com.quanelin.fitness.utils.UtilsNew;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ViewAvailability extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, SoapListener
{
    private TextView date, date1, text_search;
    private Spinner spinner1, spinner2;
    private int year, month, day;
    private DatePickerDialog datePicker;
    private Calendar calendar;
    private ArrayList<String> common_data_list;
    /**
     * Records which date field the shared picker fills: 1 is the From date (date) and 2 is the To
     * date (date1). onClick sets it before showing the picker, and showDate reads it.
     */
    private static int dateSelected;
    private SmoothProgressBar mPocketBar;
    /**
     * Rows of the last view-availability reply. The list is cleared and refilled only when the
     * reply's diffgram has properties, and each refill is handed to a new AvailabilityAdapter.
     */
    ArrayList<ViewAvailabilityModel> scheduleList = new ArrayList<ViewAvailabilityModel>();
    private ListView availability_list_view;
    private RelativeLayout spinner_rel;
    /**
     * Holds the dialog from Utils.showDialog during a removal; the removal's reply or error dismisses it.
     */
    private static Dialog dialog;
    /**
     * Set in onCreateView. The static alertUser and removeAvailability build their dialogs on this
     * activity and pass fragment as the SOAP listener; both are null until a view has been
     * created.
     */
    private static Activity act;
    private static ViewAvailability fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.view_availability, container, false);
        mPocketBar = (SmoothProgressBar) rootView.findViewById(R.id.pocketProgressBar);
        mPocketBar.setSmoothProgressDrawableCallbacks(new SmoothProgressDrawable.Callbacks()
        {
            @Override
            public void onStop()
            {
                mPocketBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStart()
            {
                mPocketBar.setVisibility(View.VISIBLE);
            }
        });
        common_data_list = new ArrayList<>();
        date = (TextView) rootView.findViewById(R.id.date);
        date1 = (TextView) rootView.findViewById(R.id.date1);
        date.setOnClickListener(this);
        date1.setOnClickListener(this);
        spinner1 = (Spinner) rootView.findViewById(R.id.spinner1);
        spinner_rel = (RelativeLayout) rootView.findViewById(R.id.spinner_rel);
        spinner2 = (Spinner) rootView.findViewById(R.id.spinner2);
        availability_list_view = (ListView) rootView.findViewById(R.id.availability_list_view);

        // These assignments must precede any call to alertUser or removeAvailability, because
        // those static methods read act and fragment.
        act = getActivity();
        fragment = this;

        // This call already sends a search, so every view that searchAvailability reads has to be
        // found before this point.
        setSpinnerData();

        return rootView;

    }

    private void setSpinnerData()
    {
        common_data_list.clear();
        common_data_list.add("All Availability");
        common_data_list.add("Current Month");
        common_data_list.add("Future Availability");
        common_data_list.add("Next Month");
        common_data_list.add("Today");
        common_data_list.add("CUSTOM QUERY...");
        Log.e("classList", "classList" + common_data_list.size());
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, common_data_list);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(categoryAdapter);
        spinner1.setOnItemSelectedListener(this);
        // Position 2 is "Future Availability". searchAvailability reads spinner1's selected item,
        // so the selection must be in place before the search below runs.
        spinner1.setSelection(2);
        searchAvailability();
        // The picker opens on today's date, taken from Calendar.getInstance. Both date fields
        // share this one dialog, so datePicker is null until this line has run.
        initializeDatePickers();
    }

    @Override
    public void onClick(View v)
    {
        // Only the two date fields register this listener. Each one records its slot in
        // dateSelected and then opens the shared picker.
        switch (v.getId())
        {
            case R.id.date:
                dateSelected = 1;
                datePicker.show();
                break;
            case R.id.date1:
                dateSelected = 2;
                datePicker.show();
                break;
            default:
                break;
        }
    }

    private void initializeDatePickers()
    {
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        datePicker = new DatePickerDialog(getActivity(), new DateTimeListener(), year, month, day);
    }

    /**
     * Only onDateSet does anything; it passes the picked date to showDate. onTimeSet is empty and
     * no time picker is created here.
     */
    private class DateTimeListener implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener
    {

        @Override
        public void onDateSet(DatePicker d, int year, int month, int day)
        {
            showDate(year, month, day);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
        }
    }

    /**
     * DatePicker months run 0–11, so one is added. Writes MM-dd-yyyy with zero padding, for
     * example year 2024, month 2, day 5 becomes "03-05-2024". The custom query is then sent;
     * searchAvailability swaps "-" for "/".
     */
    private void showDate(int year, int month, int day)
    {

        String monthValue = (month + 1 < 10) ? "0" + (month + 1) : "" + (month + 1);
        String dayValue = day < 10 ? "0" + day : "" + day;
        if (dateSelected == 1)
        {
            date.setText(new StringBuilder().append(monthValue).append("-").append(dayValue).append("-").append(year));
        }
        else
        {
            date1.setText(new StringBuilder().append(monthValue).append("-").append(dayValue).append("-").append(year));
        }
        // Every pick sends a search, including the From date in "btwn" mode. If the To date is
        // still empty at that point, searchAvailability shows "Please select To Date." instead of
        // sending.
        searchAvailability();
    }

    /**
     * A preset, or an operator once the From date is picked, sends a new request right away. The
     * custom query itself waits for its date: picking one sends it (showDate).
     */
    @Override
    public void onItemSelected(AdapterView<?> p, View v, int position, long id)
    {
        switch (p.getId())
        {
            case R.id.spinner1:
                // The match is on the label text, so these strings must stay identical to those
                // added in setSpinnerData and compared in searchAvailability.
                if (p.getItemAtPosition(position).toString().equals("CUSTOM QUERY..."))
                {
                    spinner_rel.setVisibility(View.VISIBLE);
                    // The order of these operators lines up with the Opt codes 1 to 6 that
                    // searchAvailability sends; for example, "btwn" becomes "6".
                    List<String> spinnerArray = new ArrayList<>();
                    spinnerArray.add("=");
                    spinnerArray.add("<");
                    spinnerArray.add(">");
                    spinnerArray.add("<=");
                    spinnerArray.add(">=");
                    spinnerArray.add("btwn");

                    ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
                    categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner2.setAdapter(categoryAdapter);
                    // Setting the adapter selects the first operator, "=", which triggers another
                    // onItemSelected for spinner2; it searches only once a From date is picked.
                    spinner2.setOnItemSelectedListener(this);
                }
                else
                {
                    // spinner1 already reports the new preset, so the search uses it. The
                    // custom-query row is hidden because presets send no Opt or dates.
                    searchAvailability();
                    spinner_rel.setVisibility(View.GONE);
                }
                break;
            case R.id.spinner2:
                String spinner2_value = p.getItemAtPosition(position).toString();
                // Without a From date, changing the operator only updates the visibility of the To
                // field; no request is sent.
                if (date.getText().toString().trim().length() > 0)
                {
                    searchAvailability();
                }
                // Only "btwn" needs a second date, so the To field is shown for that operator
                // alone.
                if (spinner2_value.equals("btwn"))
                {
                    date1.setVisibility(View.VISIBLE);
                }
                else
                {
                    date1.setVisibility(View.GONE);
                }

                break;
            default:
                String date = p.getItemAtPosition(position).toString();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> p)
    {

    }

    /**
     * Holds the reply currently being handled. handler1 overwrites it from each message's obj
     * before reading it.
     */
    SoapObject soapResponse;
    /*Queries       Option
    * 1 All Availability    =
    * 2 Today               <
    * 3 Current month       >
    * 4 Next Month          <=
    * 5 Future Availability >=
    * SHOW_CUSTOM Custom query   6 btwn
    */

    private void searchAvailability()
    {
        // Builds the request from the current state of the spinners and fields and sends it. The
        // reply arrives later in onSoapResponse (or onSoapError), tagged WS_TAG_VIEW_AVAILABILITY.
        try
        {
            String Qry = "";
            String Opt = "";
            String SDate = "";
            String SDate2 = "";
            // The preset labels map to server query codes; for example, "Next Month" sends Qry "4"
            // with no Opt and no dates.
            if (spinner1.getSelectedItem().equals("All Availability"))
            {
                Qry = "1";
            }
            else if (spinner1.getSelectedItem().equals("Current Month"))
            {
                Qry = "3";
            }
            else if (spinner1.getSelectedItem().equals("Future Availability"))
            {
                Qry = "5";
            }
            else if (spinner1.getSelectedItem().equals("Next Month"))
            {
                Qry = "4";
            }
            else if (spinner1.getSelectedItem().equals("Today"))
            {
                Qry = "2";
            }
            else if (spinner1.getSelectedItem().equals("CUSTOM QUERY..."))
            {
                // Only the custom query reads spinner2, whose operator labels are turned into Opt
                // codes "1" to "6" below.
                Opt = spinner2.getSelectedItem() + "";
                if (Opt.equalsIgnoreCase("="))
                {
                    Opt = "1";
                }
                else if (Opt.equalsIgnoreCase("<"))
                {
                    Opt = "2";
                }
                else if (Opt.equalsIgnoreCase(">"))
                {
                    Opt = "3";
                }
                else if (Opt.equalsIgnoreCase("<="))
                {
                    Opt = "4";
                }
                else if (Opt.equalsIgnoreCase(">="))
                {
                    Opt = "5";
                }
                else if (Opt.equalsIgnoreCase("btwn"))
                {
                    Opt = "6";
                }
                // Opt "6" (between) sends two dates; every other operator sends only the From
                // date.
                if (Opt.equals("6"))
                {
                    SDate = date.getText().toString();
                    SDate2 = date1.getText().toString();
                }
                else
                {
                    SDate = date.getText().toString();
                }
                // The custom query is sent with the literal Qry value "SHOW_CUSTOM" rather than a
                // number.
                Qry = "SHOW_CUSTOM";
            }
            // Both date checks return before the network check, so an incomplete custom query
            // shows an alert and never starts the progress bar.
            if (Qry.equals("SHOW_CUSTOM") && date.getText().toString().trim().length() < 1)
            {
                Utils.getAlertDialog(getActivity(), "Please select From Date.", new Handler()).show();
                return;
            }
            if (Qry.equals("SHOW_CUSTOM") && Opt.equals("6") && date1.getText().toString().trim().length() < 1)
            {
                Utils.getAlertDialog(getActivity(), "Please select To Date.", new Handler()).show();
                return;
            }

            if (Utils.isNetWorking(getActivity()))
            {
                mPocketBar.progressiveStart();
                final String NAMESPACE = "http://www.soap-service.example/";
                String SOAPACTION = NAMESPACE + "ViewAvailability";
                String METHOD_NAME = "ViewAvailability";
                String URL = Constants.TRAINER_URL;
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                // The user id is read from the "UserId" preference and sent with every search.
                String TrainerId = UtilsNew.getPreferenceString(getActivity(), "UserId", "");
                request.addProperty("UserId", TrainerId);
                request.addProperty("Qry", Qry);
                // Opt and the dates are added only for the custom query. Each "-" in a date
                // becomes "/", so "03-05-2024" is sent as "03/05/2024".
                if (Qry.equals("SHOW_CUSTOM"))
                {
                    request.addProperty("Opt", Opt);
                    if (Opt.equals("6"))
                    {
                        request.addProperty("SDate", SDate.toString().trim().replace("-", "/"));
                        request.addProperty("SDate2", SDate2.toString().trim().replace("-", "/"));
                    }
                    else
                    {
                        request.addProperty("SDate", SDate.toString().trim().replace("-", "/"));
                    }
                }

                Log.e("Opt", Opt);
                Log.e("SDate", SDate.toString().trim().replace("-", "/"));
                Log.e("SDate2", SDate2.toString().trim().replace("-", "/"));
                // The tag given here returns as responseKey in onSoapResponse, and handler1 uses
                // it to choose the view-availability branch.
                SoapData soapData = new SoapData(SOAPACTION, METHOD_NAME, NAMESPACE, URL, request, this, Constants.WS_TAG_VIEW_AVAILABILITY);
                soapData.start();
            }
            else
            {
                Utils.getAlertDialog(getActivity(), "No internet connection.", new Handler()).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * The response is posted with its message through handler1, so the parsing and list updates
     * happen on the thread that owns handler1.
     */
    @Override
    public void onSoapResponse(SoapObject soapResponse, int responseKey)
    {
        // The bar is stopped here and again in handler1's branches.
        mPocketBar.progressiveStop();
        Log.e("SoapResponse", "SoapResponse" + soapResponse);
        // The reply travels with its message, as a search and a removal can be out at once.
        handler1.sendMessage(handler1.obtainMessage(responseKey, soapResponse));
    }

    @Override
    public void onSoapError(final String errorMsg)
    {
        Log.e("SoapError", "SoapError" + errorMsg);
        mPocketBar.progressiveStop();
        // onSoapError receives no tag, so it dismisses the removal dialog for search errors as
        // well.
        Utils.dismissDialog(dialog);
        // The message box is shown through the activity's UI thread, because this callback does
        // not state which thread it runs on.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // "No data found" appears only as a short toast; any other error text opens an
                // alert.
                if (errorMsg.equals("No data found"))
                {
                    Utils.show_Toast(getActivity(), "" + errorMsg);
                }
                else
                {
                    Utils.getAlertDialog(getActivity(), "" + errorMsg, new Handler()).show();
                }
            }
        });
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates this
     * fragment. Replies are parsed there, which lets the branches touch views.
     */
    Handler handler1 = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            soapResponse = (SoapObject) msg.obj;
            switch (msg.what)
            {
                case Constants.WS_TAG_VIEW_AVAILABILITY:
                    mPocketBar.progressiveStop();
                    try
                    {
                        SoapObject diffObj = (SoapObject) soapResponse.getProperty("diffgram");
                        // If the diffgram is present but has no properties, the list is hidden and
                        // scheduleList keeps its old rows.
                        if (diffObj != null && diffObj.getPropertyCount() > 0)
                        {
                            SoapObject docObj = (SoapObject) diffObj.getProperty("DocumentElement");
                            scheduleList.clear();
                            // Each child of DocumentElement is one availability row, and its
                            // fields are read by name. If a field is missing, an exception jumps
                            // to the outer catch before the adapter is replaced.
                            for (int i = 0; i < docObj.getPropertyCount(); i++)
                            {
                                SoapObject newObj = (SoapObject) docObj.getProperty(i);
                                String date = ((SoapPrimitive) newObj.getProperty("Date")).toString();
                                String day = ((SoapPrimitive) newObj.getProperty("Day")).toString();
                                String trainerId = ((SoapPrimitive) newObj.getProperty("TrainerId")).toString();
                                String avail = ((SoapPrimitive) newObj.getProperty("Availability")).toString();
                                String notes = ((SoapPrimitive) newObj.getProperty("Notes")).toString();
                                ViewAvailabilityModel model = new ViewAvailabilityModel(date, day, trainerId, avail, notes);
                                scheduleList.add(model);
                            }
                            try
                            {
                                // A new adapter is built on each reply, and the list is made
                                // visible again in case an empty reply had hidden it.
                                AvailabilityAdapter adapter1 = new AvailabilityAdapter(scheduleList, getActivity());
                                availability_list_view.setAdapter(adapter1);
                                adapter1.notifyDataSetChanged();
                                availability_list_view.setVisibility(View.VISIBLE);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            Log.e("scheduleListSize", "scheduleListSize=" + scheduleList.size());
                        }
                        else
                        {
                            availability_list_view.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    break;
                // A removal reply carries a single Message inside the
                // tblRemoveAvailabilityByViewAvailability element. The progress dialog that
                // removeAvailability opened is closed first.
                case Constants.WS_TAG_REMOVE_AVAILABILITY:
                    mPocketBar.progressiveStop();
                    Utils.dismissDialog(dialog);
                    try
                    {
                        SoapObject diffObj = (SoapObject) soapResponse.getProperty("diffgram");
                        Log.e("message", "" + diffObj.toString());
                        SoapObject docObj = (SoapObject) diffObj.getProperty("DocumentElement");
                        Log.e("message", "" + docObj.toString());
                        SoapObject newObj = (SoapObject) docObj.getProperty("tblRemoveAvailabilityByViewAvailability");
                        Log.e("message", "" + newObj.toString());
                        String message = newObj.getPropertyAsString("Message");
                        Log.e("message", "" + message);
                        // Only a message starting with "Removed" counts as success. It triggers a
                        // new search with the current filter, which refreshes the list; any other
                        // text appears in an alert.
                        if (message.startsWith("Removed"))
                        {
                            Utils.show_Toast(getActivity(), message);
                            searchAvailability();
                        }
                        else
                        {
                            Log.e("message", "" + message);
                            Utils.getAlertDialog(getActivity(), "" + message, new Handler()).show();
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks for confirmation before a removal. "Delete" is on the negative button and "Cancel" on
     * the positive one; only "Delete" calls removeAvailability. The dialog cannot be cancelled, so
     * one of the two buttons must be pressed.
     */
    public static void alertUser(final String date, final String trainerId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("Are you sure!");
        builder.setMessage("You want to delete this Availability?")
                .setCancelable(false)
                .setNegativeButton("Delete",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                removeAvailability(date, trainerId);
                            }
                        })
                .setPositiveButton("Cancel",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends RemoveAvailabilityByViewAvailability for a single entry, using the trainer id and the
     * date exactly as passed in, with no "-" to "/" conversion. The reply returns to the stored
     * fragment tagged WS_TAG_REMOVE_AVAILABILITY.
     */
    public static void removeAvailability(String date, String trainerId)
    {
        try
        {
            if (Utils.isNetWorking(act))
            {
                // The dialog is kept in the static field so that handler1's removal branch or
                // onSoapError can dismiss it.
                dialog = Utils.showDialog(act);
                final String NAMESPACE = "http://www.soap-service.example/";
                String SOAPACTION = NAMESPACE + "RemoveAvailabilityByViewAvailability";
                String METHOD_NAME = "RemoveAvailabilityByViewAvailability";
                String URL = Constants.TRAINER_URL;
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("TrainerId", trainerId);
                request.addProperty("Date", date);
                request.addProperty("Action", "single");
                Log.e("TrainerId", "" + trainerId);
                Log.e("Date", date);
                SoapData soapData = new SoapData(SOAPACTION, METHOD_NAME, NAMESPACE, URL, request, fragment, Constants.WS_TAG_REMOVE_AVAILABILITY);
                soapData.start();
            }
            else
            {
                Utils.getAlertDialog(act, "No internet connection.", new Handler()).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
