/*
 * Shows customer totals and a line chart of members over time for a day, week or month period.
 * Checking a radio button sets the period text and requests data. Tapping the calendar text opens
 * ProfitStatisticDateSelectActivity with request code 7, and its result requests the picked date.
 * getTotalCustomer sends token, type and time through RetrofitService on an IO thread, then on the
 * main thread fills three count labels and rebuilds the chart through setData(List). The pending
 * request is kept in totalSubscribe and released in onDestroy.
 */
package com.galretec.buckle.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.ChartInfo;
import com.galretec.buckle.beans.ChartItem;
import com.galretec.buckle.beans.MyChartData;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.ui.ProfitStatisticDateSelectActivity;
import com.galretec.buckle.utils.L;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.TDevice;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 客户界面
 */

public class CustomerStatisticFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, OnChartGestureListener, OnChartValueSelectedListener {
    // the ARG_PARAM1 to pass mParam1
    private static final String ARG_PARAM1 = "param1";
    // the ARG_PARAM2 to pass mParam2
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read back from the arguments bundle in onCreate, so they survive the framework recreating
     * the fragment.
     */
    private String mParam1;
    private String mParam2;
    private RadioGroup radioGroupTag;
    private TextView showDateTv;
    private TextView tv_profit_statistic_calendar;
    private TextView customerSumTv;
    private TextView customerOldTv;
    private TextView customerNewTv;

    /**
     * Loading indicator, shown from a request's onStart and closed on completion or error. It must
     * exist before the first request, which initWidget fires.
     */
    private QMUITipDialog tipDialog;
    private LineChart chart;

    private void initWidget(View view) {
        // Built before anything else because the performClick below starts a request, and that
        // request's onStart shows this dialog.
        tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        radioGroupTag = view.findViewById(R.id.rg_profit_statistic_filter);
        showDateTv = view.findViewById(R.id.tv_profit_statistic_display);
        radioGroupTag.setOnCheckedChangeListener(this);
        tv_profit_statistic_calendar = view.findViewById(R.id.tv_profit_statistic_calendar);
        tv_profit_statistic_calendar.setOnClickListener(this);
        customerSumTv = view.findViewById(R.id.tv_customer_statistic_sum);
        customerOldTv = view.findViewById(R.id.tv_customer_statistic_old);
        customerNewTv = view.findViewById(R.id.tv_customer_statistic_new);
        // Clicking the first radio button checks it, which fires onCheckedChanged and the initial
        // request; this needs showDateTv and the listener set above. The reply comes through the
        // main-thread scheduler after initWidget returns, by which time chart is assigned below.
        // If that button is already checked, no change event fires and no request is made.
        View childAt = radioGroupTag.getChildAt(0);
        childAt.performClick();
        chart = view.findViewById(R.id.chart1);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);

        // Only the left value axis is shown: the right axis and the x-axis line and grid are
        // hidden, and x labels sit below the plot.
        chart.getAxisRight().setEnabled(false);
        chart.getAxisRight().setDrawAxisLine(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getXAxis().setDrawAxisLine(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        // no pinch zoom: x and y axis scale separately
        chart.setPinchZoom(false);
        // This text shows until setData(List) first gives the chart a dataset. The legend is laid
        // out but then disabled, so the dataset label is never drawn.
        chart.setNoDataText("暂无图表数据");
        Legend leg = chart.getLegend();
        leg.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        leg.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        leg.setOrientation(Legend.LegendOrientation.VERTICAL);
        leg.setDrawInside(false);
        leg.setEnabled(false);

    }

    /**
     * Puts both strings into the arguments bundle; the public no-argument constructor below is
     * kept because the framework recreates fragments through it.
     */
    public static CustomerStatisticFragment newInstance(String param1, String param2) {
        CustomerStatisticFragment fragment = new CustomerStatisticFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CustomerStatisticFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_customer_statistic, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWidget(view);
    }

    @Override
    public void onClick(View v) {
        // The picker is told the current period, and the extra is left out if no button is
        // checked. Request code 7 pairs with the check in onActivityResult.
        if (v.getId() == R.id.tv_profit_statistic_calendar) {
            int checkedRadioButtonId = radioGroupTag.getCheckedRadioButtonId();
            Intent intent = new Intent(getActivity(), ProfitStatisticDateSelectActivity.class);
            if (checkedRadioButtonId == R.id.rb_profit_statistic_day) {
                //日
                intent.putExtra("statistic-date-type", "day");
            } else if (checkedRadioButtonId == R.id.rb_profit_statistic_week) {
                //周
                intent.putExtra("statistic-date-type", "week");
            } else if (checkedRadioButtonId == R.id.rb_profit_statistic_month) {
                //月
                intent.putExtra("statistic-date-type", "month");
            }
            startActivityForResult(intent, 7);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are ignored unless the picker returned RESULT_OK with an intent, and only
        // request code 7 is handled.
        if (Activity.RESULT_OK == resultCode && null != data) {
            if (requestCode == 7) {
                // The picked string is both shown and sent unchanged as the time parameter. The
                // type comes from the checked button and is an empty string if none is checked.
                String dateSelect = data.getStringExtra("statistic-date-select");
                showDateTv.setText(dateSelect);
                int checkedRadioButtonId = radioGroupTag.getCheckedRadioButtonId();
                String type = "";
                if (checkedRadioButtonId == R.id.rb_profit_statistic_day) {
                    //日
                    type = "day";
                } else if (checkedRadioButtonId == R.id.rb_profit_statistic_week) {
                    //周
                    type = "week";
                } else if (checkedRadioButtonId == R.id.rb_profit_statistic_month) {
                    //月
                    type = "month";
                }
                //获取数据
                getTotalCustomer(type, dateSelect);
            }
        }
    }

    /**
     * Holds only the most recent request's subscription; onDestroy unsubscribes it so no reply
     * reaches the views after the fragment is gone.
     */
    private Subscription totalSubscribe;

    private void getTotalCustomer(String type, String time) {
        // LinkedHashMap sends token, type and time in insertion order; the token is read from
        // GalreTecApplication each time this runs.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("type", type);
        params.put("time", time);


        RetrofitUtils retrofitUtils = RetrofitUtils.getInstance();
        RetrofitService retrofitService = retrofitUtils.create(RetrofitService.class);
        // The network call runs on an IO thread, and onNext, onError and onCompleted run on the
        // main thread, so views and the dialog are touched directly. onStart runs during subscribe
        // on the calling thread, which is the main thread for each caller here.
        totalSubscribe = retrofitService.statisticCustomer(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyChartData>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }

                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the dialog closes and the error is only logged; the counts
                        // and chart keep their previous contents.
                        tipDialog.dismiss();
                        L.e("33", e.toString());
                    }

                    @Override
                    public void onNext(MyChartData myChartData) {
                        // Status 0000 fills the screen, 0002 opens the re-login dialog, and any
                        // other status shows the server's message as a toast. Example: an
                        // all_member of 12 is formatted as 12人 in the total label.
                        String status = myChartData.getStatus();
                        if ("0000".equals(status)) {
                            ChartInfo info = myChartData.getInfo();
                            customerSumTv.setText(String.format("%1$s人", info.getAll_member()));
                            customerOldTv.setText(String.format("%1$s人", info.getOld_member()));
                            customerNewTv.setText(String.format("%1$s人", info.getNew_member()));
                            // setData replaces the chart entries with the returned list, and
                            // invalidate redraws with them.
                            setData(info.getList());
                            chart.invalidate();
                        } else if (TextUtils.equals("0002", status)) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(getActivity(), myChartData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // These defaults apply to a checked id outside the three buttons: the request then goes
        // out as day with an empty time.
        String type = "day";
        String timeRange = "";
        if (checkedId == R.id.rb_profit_statistic_day) {
            //日
            type = "day";
            // Day and month send exactly the text shown, built from the current date on each call:
            // year.month.day for day, year.month for month.
            showDateTv.setText(new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
            timeRange = showDateTv.getText().toString();
        } else if (checkedId == R.id.rb_profit_statistic_week) {
            //周
            type = "week";
            // For week, the label and the request value are built separately: the label joins
            // Monday and the getSundayOfThisWeek2 result with a dash, and the request joins Monday
            // and the getSundayOfThisWeek result with a comma.
            String mondayOfThisWeek = TDevice.getMondayOfThisWeek();
            String sundayOfThisWeek2 = TDevice.getSundayOfThisWeek2();
            showDateTv.setText(TextUtils.concat(mondayOfThisWeek, "-", sundayOfThisWeek2));
            String sundayOfThisWeek = TDevice.getSundayOfThisWeek();
            timeRange = TextUtils.concat(mondayOfThisWeek, ",", sundayOfThisWeek).toString();
        } else if (checkedId == R.id.rb_profit_statistic_month) {
            //月
            type = "month";
            showDateTv.setText(new SimpleDateFormat("yyyy.MM").format(new Date()));
            timeRange = showDateTv.getText().toString();
        }
        // Each check change, including the programmatic click in initWidget, sends one request.
        getTotalCustomer(type, timeRange);
    }

    /**
     * The gesture callbacks below only log, except onChartGestureEnd, which also clears highlights
     * after any gesture other than a single tap.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);

        // un-highlight values after the gesture is finished and no single-tap
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            chart.highlightValues(null);
    }


    @Override
    public void onChartLongPressed(MotionEvent me) {
        Log.i("LongPress", "Chart long pressed.");
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        Log.i("DoubleTap", "Chart double-tapped.");
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        Log.i("SingleTap", "Chart single-tapped.");
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        Log.i("Fling", "Chart fling. VelocityX: " + velocityX + ", VelocityY: " + velocityY);
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY);
    }

    /**
     * Logs the tapped entry's y value, its x index and its dataset index; selection has no other
     * effect, and onNothingSelected does nothing.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("VAL SELECTED",
                "Value: " + e.getY() + ", xIndex: " + e.getX()
                        + ", DataSet index: " + h.getDataSetIndex());
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Seven fixed sample values, read by the no-argument setData, one for each x index from 0 to
     * 6.
     */
    float[] arr = new float[]{10f, 45f, 180f, 75f, 69f, 289f, 6f};

    /**
     * Charts arr with x set to the array index. The first call creates a styled dataset labelled
     * 十月-0 to 十月-6, and later calls only swap the values in dataset 0.
     */
    private void setData() {

        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            values.add(new Entry(i, arr[i]));
        }


        // Reusing dataset 0 keeps its styling. The notify calls at dataset, data and chart level
        // recompute the min, max and axis ranges for the new values.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) ((LineData) chart.getData()).getDataSetByIndex(0);
            set1.setValues(values);
            set1.notifyDataSetChanged();
            ((LineData) chart.getData()).notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(values, "DataSet 1");

            set1.setDrawIcons(false);

            // blue line and black points
            set1.setColor(Color.BLUE);
            set1.setCircleColor(Color.BLACK);

            // line thickness and point size
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);

            // draw points as solid circles
            set1.setDrawCircleHole(false);

            // customize legend entry
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);

            // text size of values
            set1.setValueTextSize(9f);

            // draw selection line as dashed
            set1.enableDashedHighlightLine(10f, 5f, 0f);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            XAxis xAxis = chart.getXAxis();
            final String[] month = new String[7];
            for (int i = 0; i < 7; i++) {
                month[i] = "十月-" + i;
            }
            ValueFormatter xAxisFormatter = new ValueFormatter() {

                @Override
                public String getFormattedValue(float value) {

                    // The cast truncates the axis value to an index; granularity 1 keeps labels at
                    // whole steps, so each maps to one slot of month.
                    return month[(int) value];
                }
            };
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(xAxisFormatter);

            // set data
            chart.setData(data);
        }

    }

    /**
     * Each item becomes an entry whose x is its list position and whose y is getMember parsed as a
     * float; getTime is collected as the x label. A member string that is not a number makes
     * Float.parseFloat throw NumberFormatException. Example: items (t0, 3) and (t1, 5) give
     * entries (0, 3) and (1, 5), and x = 1 is labelled t1. An empty list gives no entries.
     */
    private void setData(List<ChartItem> chartItems) {
        //变量定义
        final List<String> timePoints = new ArrayList<>();
        ArrayList<Entry> values = new ArrayList<>();
        int size = chartItems.size();
        for (int i = 0; i < size; i++) {
            ChartItem chartItem = chartItems.get(i);
            values.add(new Entry(i, Float.parseFloat(chartItem.getMember())));
            timePoints.add(chartItem.getTime());
        }


        // After the first load, dataset 0 is reused, and its values and the x formatter are
        // replaced together. The old formatter still reads the previous call's timePoints list, so
        // it would mislabel the new points or index past that list's end.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) ((LineData) chart.getData()).getDataSetByIndex(0);
            set1.setValues(values);
            set1.notifyDataSetChanged();
            //x坐标值
            XAxis xAxis = chart.getXAxis();

            ValueFormatter xAxisFormatter = new ValueFormatter() {

                @Override
                public String getFormattedValue(float value) {

                    // timePoints is final so the anonymous formatter can capture it; the truncated
                    // axis value picks the label of the entry at that x.
                    return timePoints.get((int) value);
                }
            };
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(xAxisFormatter);


            ((LineData) chart.getData()).notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(values, "DataSet 1");

            set1.setDrawIcons(false);

            // blue line and black points
            set1.setColor(Color.BLUE);
            set1.setCircleColor(Color.BLACK);

            // line thickness and point size
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);

            // draw points as solid circles
            set1.setDrawCircleHole(false);

            // customize legend entry
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);

            // text size of values
            set1.setValueTextSize(9f);

            // draw selection line as dashed
            set1.enableDashedHighlightLine(10f, 5f, 0f);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            XAxis xAxis = chart.getXAxis();
            ValueFormatter xAxisFormatter = new ValueFormatter() {

                @Override
                public String getFormattedValue(float value) {

                    return timePoints.get((int) value);
                }
            };
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(xAxisFormatter);

            // set data
            chart.setData(data);
        }

    }

    /**
     * Unsubscribing the last request stops a late onNext or onError from touching the views, the
     * dialog or the chart after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (totalSubscribe != null && !totalSubscribe.isUnsubscribed()) {
            totalSubscribe.unsubscribe();
        }
    }
}
