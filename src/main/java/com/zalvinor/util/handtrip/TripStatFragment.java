/*
 * Fills a trip statistics screen from HandtripRepository. It shows trip dates, length and flag, a
 * category pie chart, a daily-spending bar chart, and per-currency totals with expense and fee
 * percentages. onCreateView reads the arguments and sets up the shared fields (repository,
 * tripIndex, currency code and symbol, category tables), then calls populateTripInfo and
 * populateCurrencyStats; refresh repeats those two calls. Tapping a slice, a bar, a currency row
 * or a percentage opens SearchActivity with a filter extra through launchSearch. createShareImage
 * composes a header and a snapshot of the statistics view into one bitmap, and it relies on trip
 * and rootView already being set.
 */
package com.zalvinor.util.handtrip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.PercentFormatter;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class TripStatFragment extends BaseFragment {

    /**
     * categoryNames and categoryColors2 are parallel resource arrays indexed by built-in category
     * key.
     */
    private String categoryNames[], categoryColors2[];
    private String currencyCode, currencySymbol;
    private int tripIndex;
    Project trip;
    private View rootView;
    /**
     * Custom categories keyed by their index; pie-chart keys of 100 and above are looked up here
     * after subtracting 100.
     */
    SparseArray<Category> categoriesById = new SparseArray<Category>();
    ArrayList<Category> categories2;
    private Context context;
    private LayoutInflater layoutInflater;
    private HandtripRepository repository;

    /**
     * Renders the view at its current laid-out size. A view with zero width or height makes
     * Bitmap.createBitmap throw, so it must already have been measured.
     */
    private static Bitmap captureView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    public static TripStatFragment newInstance(int idx, Bundle bundle) {
        TripStatFragment fragment = new TripStatFragment();
        // Only the bundle is kept. onCreateView reads targetCurrency and p_idx from it.
        fragment.setArguments(bundle);
        return fragment;
    }

    public TripStatFragment() {

    }

    private void populatePieChart(float totalAmount) {
        PieChart chart = (PieChart) rootView.findViewById(R.id.chart1);

        chart.setHoleColor(Color.rgb(235, 235, 235));
        chart.setHoleRadius(40);

        chart.setDescription("");
        chart.setDrawCenterText(false);

        chart.setDrawHoleEnabled(true);
        chart.setRotationAngle(0);

        // The sums are keyed by category key. An empty result leaves the chart styled but without
        // data.
        SparseArray<Float> categorySums = repository.getCategorySums(tripIndex);
        if(categorySums.size()==0) return;
        final String[] labels = new String[categorySums.size()];
        final int[] categoryKeys = new int[categorySums.size()];
        float amount;
        int categoryIndex;
        ArrayList<Entry> entries = new ArrayList<Entry>();
        ArrayList<String> categoryLabels = new ArrayList<String>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        int color;
        String categoryLabel, label;
        for (int i = 0; i < categorySums.size(); i++) {
            categoryIndex = categorySums.keyAt(i);
            amount = categorySums.get(categoryIndex);

            // keys of 100 and above refer to custom categories
            boolean isCustomCategory = categoryIndex >= 100;
            if (isCustomCategory) {
                // Maps a custom key to its index in categoriesById. For example, key 103 becomes
                // custom category 3; key 7 stays built-in category 7.
                categoryIndex -= 100;
            }

            if (isCustomCategory) {
                categoryLabel = categoriesById.get(categoryIndex).getLabel();
            } else {
                categoryLabel = categoryNames[categoryIndex];
            }

            // color
            if (isCustomCategory) {
                // A custom category's color is read from getColor().
                color = categoriesById.get(categoryIndex).getColor();
            } else {
                color = Color.parseColor(categoryColors2[categoryIndex]);
            }

            // totalAmount is nonzero here, because populateTripInfo calls this only when the trip
            // total is not 0.
            float percent = amount / totalAmount;
            categoryLabels.add(categoryLabel);
            entries.add(new Entry(amount, i));
            colors.add(color);
            label = String.format("%s %s - %s%s", categoryLabel,
                    NumberFormat.getPercentInstance().format(percent),
                    AppUtils.formatAmount(amount, currencyCode),
                    currencySymbol);
            // labels and categoryKeys share the slice order, so the dialog position picked later
            // maps back to the same category.
            labels[i] = label;
            // Stores the unadjusted key, before the 100 offset is removed, so the dialog handler
            // repeats the custom check itself.
            categoryKeys[i] = categorySums.keyAt(i);

        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(10.0f);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueFormatter(new PercentFormatter());
        dataSet.setColors(colors);

        PieData data = new PieData(categoryLabels, dataSet);

        chart.setData(data);
        // Clears any highlight left from an earlier fill, because refresh can repopulate the same
        // chart.
        chart.highlightValues(null);
        chart.setUsePercentValues(true);
        chart.setRotationEnabled(false);
        chart.setDrawSliceText(false);

        Legend legend = chart.getLegend();
        legend.setFormSize(8f);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(10f);
        legend.setTextSize(12f);
        legend.setTextColor(getResources().getColor(R.color.gray));
        legend.setFormToTextSpace(25f);

        chart.invalidate();
        chart.animateY(1200);

        // Selecting any slice opens a list of every category line rather than just the tapped one.
        // Picking a line searches this trip by that category's label.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                new MaterialDialog.Builder(context)
                        .title(context.getString(R.string.detail_item))
                        .items(labels).itemsCallback(new MaterialDialog.ListCallback() {

                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView,
                                          int position, CharSequence charSequence) {
                                dialog.dismiss();

                                int categoryIndex = categoryKeys[position];
                                boolean isCustomCategory = categoryIndex >= 100;

                                String category;
                                if (isCustomCategory) {
                                    category = categoriesById.get(categoryIndex - 100).getLabel();
                                } else {
                                    category = categoryNames[categoryIndex];

                                }
                                launchSearch("categoryStr", category);
                            }
                        }).show();
            }

            @Override
            public void onNothingSelected() {
                // nothing selected
            }
        });
    }

    /**
     * Every search is a filter within this trip: isFilter and p_idx are always set, plus one
     * criterion named by paramName. It uses request code 2.
     */
    private void launchSearch(String paramName, String param) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("isFilter", true);
        intent.putExtra("p_idx", tripIndex);
        intent.putExtra(paramName, param);
        startActivityForResult(intent, 2);
    }

    private Drawable getFlagDrawable(String currency) {
        // The resource name is built from the lowercased currency code. For example, USD becomes
        // flag_usd.
        final String drawableName = "flag_" + currency.toLowerCase();
        int flagId = getDrawableId(drawableName);
        return context.getResources().getDrawable(flagId);
    }

    private void populateTripInfo() {
        trip = repository.getProject(tripIndex);
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String date = format.format(trip.getStartDate()) + " ~ " + format.format(trip.getEndDate());
        String place;
        // Whole days between the dates, truncated. For example, a start on the 1st and an end on
        // the 4th give 3, shown as 3 nights and 4 days.
        int countDays = (int) ((trip.getEndDate().getTime() - trip.getStartDate().getTime()) / (1000 * 60 * 60 * 24));
        float totalExpense = repository.sumExpenses(tripIndex);
        // The KRW and JPY layouts put nights before days, and JPY has no space between them. Every
        // other currency shows days first, then nights.
        if (currencyCode.equals("KRW")) {
            place = String.format("%s %d%s %d%s", trip.getCountry(), countDays,
                    context.getString(R.string.nights),
                    countDays + 1, context.getString(R.string.days));
        } else if (currencyCode.equals("JPY")) {
            place = String.format("%s %d%s%d%s", trip.getCountry(), countDays,
                    context.getString(R.string.nights),
                    countDays + 1, context.getString(R.string.days));
        } else {
            place = String.format("%s %d%s %d%s", trip.getCountry(), countDays + 1,
                    context.getString(R.string.days),
                    countDays, context.getString(R.string.nights));
        }
        ((TextView) rootView.findViewById(R.id.trip_date)).setText(date);
        ((TextView) rootView.findViewById(R.id.trip_place)).setText(place);
        int tripFlagResId = getResources().getIdentifier("flag_" + trip.getCountryCode().toLowerCase(), "drawable", context.getPackageName());
        ((ImageView) rootView.findViewById(R.id.tripFlagImageView)).setImageResource(tripFlagResId);

        // A zero total switches the whole section to the empty-state view and skips both charts.
        if (totalExpense == 0) { // No result
            rootView.findViewById(R.id.linearLayout1).setVisibility(View.GONE);
            rootView.findViewById(R.id.chart1).setVisibility(View.GONE);
            rootView.findViewById(R.id.chart2).setVisibility(View.GONE);
            rootView.findViewById(R.id.imageView1).setVisibility(View.GONE);
            rootView.findViewById(R.id.include).setVisibility(View.VISIBLE);
            ((ImageView) rootView.findViewById(R.id.emptyImageView)).setImageResource(R.drawable.ic_equalizer_grey600_48dp);
            ((ImageView) rootView.findViewById(R.id.emptyImageView)).setColorFilter(getResources().getColor(R.color.hint_text_color));
            ((TextView) rootView.findViewById(R.id.emptyTextView)).setText(getString(R.string.empty_stat));
            ((TextView) rootView.findViewById(R.id.emptyTextView)).setTextColor(getResources().getColor(R.color.hint_text_color));
        } else {
            rootView.findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.chart1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.chart2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.include).setVisibility(View.GONE);

            // The flag is looked up through the repository's currency record and then its code.
            CurrencyInfo ci = repository.getCurrency(currencyCode);
            ((ImageView) rootView.findViewById(R.id.flagImageView)).setImageDrawable(getFlagDrawable(ci.getCode()));
            ((TextView) rootView.findViewById(R.id.target_currency_textview)).setText(currencyCode);
            ((TextView) rootView.findViewById(R.id.total_textview)).setText(String.format("%s %s",
                    AppUtils.formatAmount(totalExpense, currencyCode),
                    currencySymbol));
            populatePieChart(totalExpense);
            populateBarChart();
        }
    }

    private void populateCurrencyStats() {
        float totalIncome, totalExpense, totalBalance, totalCreditFee;
        totalIncome = totalExpense = totalBalance = totalCreditFee = 0;
        HashMap<String, BudgetItem> budgetMap = repository.getBudgetComparison(tripIndex);
        LinearLayout container = (LinearLayout) rootView.findViewById(R.id.container);
        container.removeAllViews();
        // With no budget entries, the container and its header and divider are hidden; the
        // percentage labels keep their previous values.
        if (budgetMap.size() == 0) {
            container.setVisibility(View.GONE);
            rootView.findViewById(R.id.currencyStatLayout1).setVisibility(View.GONE);
            rootView.findViewById(R.id.imageView2).setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.currencyStatLayout1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
            // Each currency adds one tappable row, and the totals are accumulated in the same
            // pass.
            for (String defaultCurrency : budgetMap.keySet()) {
                final BudgetItem item = budgetMap.get(defaultCurrency);
                // The layout is inflated without a parent because it is added to the container
                // explicitly below.
                LinearLayout item_layout = (LinearLayout) layoutInflater.inflate(R.layout.listview_basic_budget, null);

                int drawableResId = getDrawableId("flag_" + repository.getCountryCode(item.getUnit()).toLowerCase());
                // The flag is set only when a resource id above 0 was found, so a row without a
                // flag keeps its layout default.
                if (drawableResId > 0) {
                    ((ImageView) item_layout.findViewById(R.id.flagImageView))
                            .setImageResource(drawableResId);
                }
                ((TextView) item_layout.findViewById(R.id.textView1)).setText(item.getUnit());
                ((TextView) item_layout.findViewById(R.id.textView2)).setText(String.format("%s %s",
                        AppUtils.formatMoney(item.getExpense() + item.getRefund()),
                        item.getSymbol()));
                // The trip's own currency contributes its expense, budget, remaining and refund.
                // Other currencies contribute their outflow, income, balance and fee.
                if (item.getUnit().equals(currencyCode)) {
                    totalExpense += item.getExpense();
                    totalIncome += item.getBudget();
                    totalBalance += item.getRemaining();
                    totalCreditFee += item.getRefund();
                } else {
                    totalExpense += item.getOutflow();
                    totalIncome += item.getIncome();
                    totalBalance += item.getBalance();
                    totalCreditFee += item.getFee();
                }
                container.addView(item_layout);
                item_layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        launchSearch("iso", item.getUnit());
                    }
                });
            }

            float baseValue = totalCreditFee + totalExpense;
            int totalValue = totalIncome > 0 ? 100 : 0;
            // The percentage is truncated to an int, and the fee share is its complement. For
            // example, expense 90 and fee 10 give 90% and 10%. If both are 0, the division yields
            // NaN, which casts to 0, so the labels read 0% and 100%.
            int expensePercent = (int) (totalExpense / baseValue * 100);
            int creditFeePercent = 100 - expensePercent;
            int balancePercent = totalValue != 0 ? totalValue - expensePercent : 0;

            TextView expensePercentTextView = (TextView) rootView.findViewById(R.id.expensePercent_textview);
            TextView creditPercentTextView = (TextView) rootView.findViewById(R.id.creditPercent_textview);
            // The larger share gets the darker gray. When the two shares are equal, the colors
            // from the previous fill stay.
            if (expensePercent > creditFeePercent) {
                expensePercentTextView.setTextColor(context.getResources().getColor(R.color.gray));
                creditPercentTextView.setTextColor(context.getResources().getColor(R.color.gray_500));
            } else if (expensePercent < creditFeePercent) {
                expensePercentTextView.setTextColor(context.getResources().getColor(R.color.gray_500));
                creditPercentTextView.setTextColor(context.getResources().getColor(R.color.gray));
            }
            expensePercentTextView.setText(String.valueOf(expensePercent) + "%");
            creditPercentTextView.setText(String.valueOf(creditFeePercent) + "%");

            expensePercentTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Expense and fee searches are told apart by category1 values 0 and 1.
                    launchSearch("category1", "0");
                }
            });

            creditPercentTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    launchSearch("category1", "1");
                }
            });
        }
    }

    private void populateBarChart() {
        BarChart barChart = (BarChart) rootView.findViewById(R.id.chart2);

        // One DailyTotal per day, in list order; bar index i is list index i.
        final ArrayList<DailyTotal> dailyTotals = repository.getDailyTotals(tripIndex);

        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<BarEntry> valueSet1 = new ArrayList<>();
        String label, day;
        int activeMaximum;
        int activeMinimum;
        final String[] labels2 = new String[dailyTotals.size()];
        int[] dailyTotalIds = new int[dailyTotals.size()];

        DailyTotal dailyTotal;
        // sdf_short gives only the day of month for every bar except the first.
        SimpleDateFormat sdf_short = new SimpleDateFormat("dd");
        SimpleDateFormat sdf_long = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
        // date pattern without the year part
        String pattern = sdf_long.toPattern().replaceAll("\\W?[Yy]+\\W?", "");

        int[] colorList = new int[dailyTotals.size()];
        activeMinimum = -1;
        // A large starting value means the first day always becomes the minimum, and a later day
        // replaces it only if strictly lower.
        float minimumBalance = 1e16f;
        for (int i = 0; i < dailyTotals.size(); i++) {
            dailyTotal = dailyTotals.get(i);
            if (i == 0) { // if first date,
                labels.add(new SimpleDateFormat(pattern).format(dailyTotal
                        .getDate()));
            } else {
                labels.add(sdf_short.format(dailyTotal.getDate()));
            }
            valueSet1.add(new BarEntry(dailyTotal.getTotal(), i));

            if(minimumBalance>dailyTotal.getTotal()) {
                activeMinimum = i;
                minimumBalance = dailyTotal.getTotal();
            }
            day = sdf_long.format(dailyTotal.getDate());
            label = String.format("%s - %s%s", day,
                    AppUtils.formatAmount(dailyTotal.getTotal(), currencyCode),
                    currencySymbol);
            labels2[i] = label;
        }

        // pad the chart to at least a week
        for (int i = dailyTotals.size(); i < 7; i++) {
            labels.add("");
            valueSet1.add(new BarEntry(0f, i));
        }

        BarDataSet barDataSet1 = new BarDataSet(valueSet1, "dataset1");
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(barDataSet1);

        // Read after padding, so the padded zero bars are included in the max. The comparison
        // below truncates totals to int, and every day matching that value is colored red.
        activeMaximum = (int) barDataSet1.getYMax();

        for (int i = 0; i < dailyTotals.size(); ++i) {
            if (activeMaximum == (int) dailyTotals.get(i).getTotal()) {
                colorList[i] = getResources().getColor(R.color.red);
            } else if(activeMinimum>-1 && i==activeMinimum){
                colorList[i] = getResources().getColor(R.color.blue);
            } else {
                colorList[i] = getResources().getColor(R.color.gray);
            }
        }
        barDataSet1.setColors(colorList);

        BarData data = new BarData(labels, dataSets);
        barChart.setData(data);
        barChart.setDrawValueAboveBar(true);
        barChart.setDescription("");
        barChart.setMaxVisibleValueCount(7);
        barChart.setPinchZoom(false);
        barChart.getLegend().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);

        barChart.setDoubleTapToZoomEnabled(false);
        barChart.getData().setValueTextSize(10f);

        XAxis xAxis = barChart
                .getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.gray));
        xAxis.setTextSize(12f);

        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setLabelCount(8);
        yAxisLeft.setValueFormatter(new AxisSymbolFormatter(currencySymbol));
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxisLeft.setTextColor(getResources().getColor(R.color.gray));

        barChart.invalidate();

        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            // Like the pie chart, any bar opens the full day list. The picked position indexes
            // dailyTotals, because labels2 was built in the same order.
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                new MaterialDialog.Builder(context)
                        .title(context.getString(R.string.detail_item)).items(labels2)
                        .itemsCallback(new MaterialDialog.ListCallback() {

                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView,
                                          int position, CharSequence charSequence) {
                                dialog.dismiss();

                                String searchKeyword = dailyTotals.get(
                                        position).getDay();
                                launchSearch("day", searchKeyword);
                            }
                        }).show();
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    void loadCategories() {
        // Clears first so that repeated calls do not keep stale categories.
        categoriesById.clear();
        categories2 = repository.getCategories();
        for (Category item : categories2) {
            categoriesById.append(item.getIndex(), item);
        }
    }

    public void refresh() {
        populateTripInfo();
        populateCurrencyStats();
    }

    public Bitmap createShareImage() {
        View currencyTotal = rootView.findViewById(R.id.statView);
        Bitmap backImage = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.logo_share)).getBitmap();
        Bitmap gpImage = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.logo_share_gp)).getBitmap();

        float x, y;
        int spacing = dpToPx(16);

        // Layout from the top: a yellow bar holding both logos, right-aligned with spacing between
        // them, then a hint-colored strip holding the trip title, then the captured statistics
        // view.
        int left = spacing;
        int right = currencyTotal.getWidth();
        x = right - gpImage.getWidth() - spacing;
        float backX = x - backImage.getWidth() - spacing;
        y = spacing;
        int navigationbarHeight = backImage.getHeight() + spacing * 2;
        // Header height is the bar plus two spacings plus 16 dp for the title text.
        int height = spacing * 2 + navigationbarHeight + (int) (16 * getResources().getDisplayMetrics().density);

        Bitmap bitmap = Bitmap.createBitmap(right, height + currencyTotal.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.yellow));
        canvas.drawRGB(238, 238, 238);
        canvas.drawRect(0, 0, right, navigationbarHeight, paint);
        canvas.drawBitmap(gpImage, x, y, null);
        canvas.drawBitmap(backImage, backX, y, null);
        paint.setColor(getResources().getColor(R.color.hint_text_color));
        canvas.drawRect(0, navigationbarHeight, right, height, paint);

        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        // Draws the title with its baseline one spacing above the header's bottom edge. trip must
        // have been loaded by populateTripInfo.
        canvas.drawText(trip.getTitle(), left, height - spacing, paint);

        // The snapshot is scaled into a rect starting 25 px from the left, so it is narrowed
        // slightly rather than cropped.
        canvas.drawBitmap(captureView(currencyTotal), null, new Rect(25,
                height, right, height + currencyTotal.getHeight()), null);
        canvas.save();
        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stat, container,
                false);
        rootView = view;

        Bundle args = getArguments();
        layoutInflater = inflater;
        // The context comes from the inflated view, and later dialogs and intents use it.
        context = view.getContext();
        currencyCode = args.getString("targetCurrency");
        currencySymbol = getPref("country_currency_symbol");
        // The repository must exist before loadCategories, which reads categories from it.
        repository = new HandtripRepository(context, currencyCode);
        loadCategories();
        tripIndex = args.getInt("p_idx");
        // Both category arrays must be loaded before populateTripInfo, because the pie chart
        // indexes them.
        categoryNames = context.getResources().getStringArray(R.array.item_category);
        categoryColors2 = context.getResources().getStringArray(R.array.cat2_color);
        // display

        populateTripInfo();
        populateCurrencyStats();

        return view;
    }

}
