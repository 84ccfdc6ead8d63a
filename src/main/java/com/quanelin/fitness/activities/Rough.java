/*
 * Shows two pickers from the bundled month picker dialog. One picks only a month and writes its
 * number into a text view. The other picks only a year between 2000 and 2099 and remembers it in
 * choosenYear, so the next opening starts from the last pick.
 */
package com.quanelin.fitness.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.whiteelephant.monthpicker.MonthPickerDialog;

import java.util.Calendar;

public class Rough extends AppCompatActivity {

    /**
     * Starts as the current calendar year and is replaced on each year selection.
     */
    int choosenYear = Calendar.getInstance().get(Calendar.YEAR);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rough);
        chooseMonthOnly();
        chooseYearOnly();
    }

    private void chooseMonthOnly() {
        final TextView month = (TextView) findViewById(R.id.month);
        findViewById(R.id.choose_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(Rough.this, new MonthPickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int selectedMonth, int selectedYear) {
                        // Shown one higher than the callback value, so 4 displays as 5 and months
                        // read 1 to 12 if the dialog reports them from 0.
                        month.setText(Integer.toString(selectedMonth + 1));

                    }
                }, 3, 5);

                builder.showMonthOnly().build().show();
            }
        });
    }

    private void chooseYearOnly() {

        final TextView year = (TextView) findViewById(R.id.year);
        findViewById(R.id.choose_year).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(Rough.this, new MonthPickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int selectedMonth, int selectedYear) {
                        year.setText(Integer.toString(selectedYear));
                        // Kept so the builder below opens at this year the next time the view is
                        // tapped.
                        choosenYear = selectedYear;

                    }
                }, choosenYear, 0);

                builder.showYearOnly().setYearRange(2000, 2099).build().show();
            }
        });
    }


}
