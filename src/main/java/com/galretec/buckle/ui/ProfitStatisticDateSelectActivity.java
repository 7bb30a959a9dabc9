/*
 * Lists statistic periods for the caller to choose from and returns the chosen one as the activity
 * result. onCreate reads the type from the launch intent, defaulting to day, builds the list with
 * the static periods method from the current Calendar, and on a tap puts the chosen string under
 * Key_Date_Select with RESULT_OK and finishes. periods uses no activity state, so it can be called
 * with any Calendar.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.utils.StatusUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picks the period of the statistics: for "statistic-date-type" day the last days (yyyy.MM.dd),
 * week the last weeks, Monday to Sunday (yyyy.MM.dd-yyyy.MM.dd), month the last months (yyyy.MM).
 * The chosen period goes back as "statistic-date-select".
 */
public class ProfitStatisticDateSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The type is read from the launch intent under Key_Date_Type, and the chosen string is
     * returned under Key_Date_Select.
     */
    public static final String Key_Date_Type = "statistic-date-type";
    public static final String Key_Date_Select = "statistic-date-select";
    /** How many periods back the list reaches. */
    private static final int PERIOD_COUNT = 24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit_statistic_date_select);
        initStatusBar();

        String type = getIntent().getStringExtra(Key_Date_Type);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("选择日期");
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);

        // A missing type falls back to day; any other unrecognised string also ends up in the day
        // branch of periods.
        final List<String> periods = periods(type == null ? "day" : type, Calendar.getInstance());
        ListView listView = findViewById(R.id.lv_statisticDate_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, periods));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // periods is final and unchanged after creation, so the tapped position indexes
                // the same list the adapter shows.
                data.putExtra(Key_Date_Select, periods.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * The periods of the type, the one holding today first.
     */
    static List<String> periods(String type, Calendar today) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
        List<String> periods = new ArrayList<>();
        // Works on a clone so the caller's Calendar is not moved.
        Calendar c = (Calendar) today.clone();
        if ("week".equals(type)) {
            // Monday is made the first day of the week before snapping to it, so setting
            // DAY_OF_WEEK lands on the Monday of the current Monday-to-Sunday week; a Sunday snaps
            // back six days rather than forward one.
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else if ("month".equals(type)) {
            // Starting from day 1 keeps the monthly step exact, since subtracting a month from the
            // 1st always gives the 1st.
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        // Each pass writes the current period and then steps c back one period, giving
        // PERIOD_COUNT entries, newest first.
        for (int i = 0; i < PERIOD_COUNT; i++) {
            if ("week".equals(type)) {
                Calendar sunday = (Calendar) c.clone();
                // The week's end is Monday plus six days; the add rolls over month and year ends,
                // so a week starting late in a month shows the next month's Sunday.
                sunday.add(Calendar.DAY_OF_MONTH, 6);
                periods.add(day.format(c.getTime()) + "-" + day.format(sunday.getTime()));
                c.add(Calendar.DAY_OF_MONTH, -7);
            } else if ("month".equals(type)) {
                // Months show only year and month, e.g. "2024.03"-style strings with the two-digit
                // month.
                periods.add(new SimpleDateFormat("yyyy.MM").format(c.getTime()));
                c.add(Calendar.MONTH, -1);
            } else {
                periods.add(day.format(c.getTime()));
                c.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        return periods;
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = StatusUtils.getStatusBarHeight(this);
        statusBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_toolbar_back) {
            finish();
        }
    }
}
