/*
 * Opens a trip with a 1000 JPY cash expense at rate 9.0 and a 20 USD card expense at 1300, then
 * checks the statistics tab. The checks cover its KRW total, pie and bar charts, per-currency rows
 * and cash and card shares, what tapping each of these opens, and the image the share menu writes.
 * layOut sizes a chart to 800 × 600 so tap coordinates land on known parts; tap sends a down and
 * an up at one point and then idles. The last test checks the repository's category and day sums
 * directly.
 */
package com.zalvinor.util.handtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A trip's statistics, their taps into the search, and the shared image. */
public class StatsTest extends AppTestCase {
    private int trip;

    /**
     * The trip id is kept in the field so later assertions can compare extras with it. By their
     * last two integer arguments, Sushi is cash in category 0 and Taxi is card in category 2.
     */
    private ListActivity openTrip() throws Exception {
        trip = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        addExpense(trip, "Sushi", 1000, "JPY", 9.0, 0, 0, "2026-03-02 12:00:00");
        addExpense(trip, "Taxi", 20, "USD", 1300, 1, 2, "2026-03-03 09:00:00");
        return start(ListActivity.class,
                new Intent(context, ListActivity.class).putExtra("p_idx", trip).putExtra("title", "Tokyo"));
    }

    @Test
    public void statisticsShowTotalChartsAndCurrencies() throws Exception {
        View stat = statView(openTrip());
        // 9,000 from Sushi plus 20 × 1300 = 26,000 from Taxi.
        assertEquals("35,000 ₩", ((TextView) stat.findViewById(R.id.total_textview)).getText().toString());
        PieChart pie = stat.findViewById(R.id.chart1);
        // Slices follow category order: Food is category 0 and Transport is category 2.
        assertEquals(Arrays.asList("Food", "Transport"), pie.getData().getXVals());
        List<Entry> slices = pie.getData().getDataSet().getEntries();
        assertEquals(9000f, slices.get(0).getVal(), 0.01);
        assertEquals(26000f, slices.get(1).getVal(), 0.01);
        BarChart bars = stat.findViewById(R.id.chart2);
        List<? extends Entry> days = bars.getData().getDataSets().get(0).getEntries();
        // There are seven bars: the first two are 03-02 and 03-03, and the third is zero.
        assertEquals(7, days.size());
        assertEquals(9000f, days.get(0).getVal(), 0.01);
        assertEquals(26000f, days.get(1).getVal(), 0.01);
        assertEquals(0f, days.get(2).getVal(), 0.01);
        String currencies = shownText(stat.findViewById(R.id.container));
        assertTrue(currencies, currencies.contains("JPY") && currencies.contains("1,000 ¥")
                && currencies.contains("USD") && currencies.contains("20 $"));
        // cash 9,000 against card 26,000
        assertEquals("25%", ((TextView) stat.findViewById(R.id.expensePercent_textview)).getText().toString());
        // 9,000 / 35,000 is 25.7% and 26,000 / 35,000 is 74.3%, yet the labels read 25% and 75%,
        // which add up to 100.
        assertEquals("75%", ((TextView) stat.findViewById(R.id.creditPercent_textview)).getText().toString());
    }

    @Test
    public void statisticsTapsOpenFilteredSearch() throws Exception {
        ListActivity list = openTrip();
        View stat = statView(list);
        PieChart pie = stat.findViewById(R.id.chart1);
        layOut(pie);
        // the left side of the pie lies in the second slice (clockwise from 3 o'clock)
        tap(pie, 800 / 2f - 100, 600 / 2f);
        pickItem(1);
        Intent search = nextStarted(list);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("isFilter", false));
        assertEquals(trip, search.getIntExtra("p_idx", 0));
        assertEquals("Transport", search.getStringExtra("categoryStr"));

        BarChart bars = stat.findViewById(R.id.chart2);
        layOut(bars);
        // x ≈ 171 is the middle of the second of seven 800/7 px slots if the bars spread over the
        // full width; that bar is 03-03.
        tap(bars, 1.5f * 800 / 7, 300);
        pickItem(1);
        search = nextStarted(list);
        assertEquals(trip, search.getIntExtra("p_idx", 0));
        // the search opened for the day shows that day's expenses
        SearchActivity daySearch = start(SearchActivity.class, search);
        RecyclerView rows = daySearch.findViewById(R.id.search_container).findViewById(R.id.mListView);
        // This is the same measure and layout as ListTest's helper, needed before any rows exist.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // Taxi is the only expense on 03-03.
        assertEquals(1, rows.getChildCount());
        assertEquals("Taxi", ((TextView) rows.getChildAt(0).findViewById(R.id.mHeadText)).getText().toString());

        ViewGroup container = stat.findViewById(R.id.container);
        // Each currency row starts a search that carries the row's shown ISO code as iso.
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            row.performClick();
            String iso = ((TextView) row.findViewById(R.id.textView1)).getText().toString();
            assertEquals(iso, nextStarted(list).getStringExtra("iso"));
        }
        stat.findViewById(R.id.expensePercent_textview).performClick();
        // The cash share opens category1 0 and the card share opens category1 1.
        assertEquals("0", nextStarted(list).getStringExtra("category1"));
        stat.findViewById(R.id.creditPercent_textview).performClick();
        assertEquals("1", nextStarted(list).getStringExtra("category1"));
    }

    @Test
    public void shareStatisticsImage() throws Exception {
        ListActivity list = openTrip();
        clickMenu(list, R.id.action_share_stat);
        // The file name carries the trip id and sits under Pictures on external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/handtrip_stat_" + trip + ".png");
        assertTrue(file.exists());
        Bitmap image = BitmapFactory.decodeFile(file.getPath());
        assertNotNull(image);
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        // the statistics snapshot fills the image below the title strip, at its own height
        View stat = statView(list).findViewById(R.id.statView);
        // Robolectric's shadow bitmap records drawing as text. The trailing space keeps a height
        // such as 12 from matching 120.
        String drawn = shadowOf(statFragment(list).createShareImage()).getDescription();
        assertTrue(drawn, drawn.contains("with height=" + stat.getHeight() + " "));

        // The chooser started by the menu click wraps an ACTION_SEND of the PNG, addressed by a
        // content URI under the app's provider authority.
        Intent chooser = nextStarted(list);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.zalvinor.util.handtrip.provider", stream.getAuthority());
        assertTrue(stream.toString(), stream.getPath().endsWith("handtrip_stat_" + trip + ".png"));
    }

    @Test
    public void sumsGroupByCategoryAndDay() throws Exception {
        int trip = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        int other = addTrip("Paris", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        int empty = addTrip("Rome", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        addExpense(trip, "Sushi", 1000, "JPY", 9.0, 0, 0, "2026-03-02 10:00:00");
        // Tea at 23:59 still counts for 03-02, and Taxi at 00:00 counts for 03-03.
        addExpense(trip, "Tea", 500, "JPY", 9.0, 1, 0, "2026-03-02 23:59:00");
        addExpense(trip, "Taxi", 20, "USD", 1300, 1, 2, "2026-03-03 00:00:00");
        // Category 105 and Louvre in the other trip check that the sums accept any category id and
        // include only this trip.
        addExpense(trip, "Own", 10, "USD", 1300, 0, 105, "2026-03-05 08:00:00");
        addExpense(other, "Louvre", 100, "USD", 1300, 0, 0, "2026-03-02 10:00:00");

        SparseArray<Float> categories = repository.getCategorySums(trip);
        assertEquals(3, categories.size());
        // Category 0 is 1000 × 9 + 500 × 9 = 13,500, category 2 is 20 × 1300 = 26,000, and
        // category 105 is 10 × 1300 = 13,000.
        assertEquals(13500f, categories.get(0), 0.01);
        assertEquals(26000f, categories.get(2), 0.01);
        assertEquals(13000f, categories.get(105), 0.01);

        List<String> days = new ArrayList<>();
        List<Float> totals = new ArrayList<>();
        for (DailyTotal daily : repository.getDailyTotals(trip)) {
            days.add(new java.text.SimpleDateFormat("yyyy-MM-dd").format(daily.getDate()));
            totals.add(daily.getTotal());
        }
        // Only days with expenses get a total, so 03-04, which has none, is absent.
        assertEquals(Arrays.asList("2026-03-02", "2026-03-03", "2026-03-05"), days);
        assertEquals(Arrays.asList(13500f, 26000f, 13000f), totals);

        // 13,500 + 26,000 + 13,000 = 52,500.
        assertEquals(52500f, repository.sumExpenses(trip), 0.01);
        // A trip with no expenses sums to zero and yields empty groupings instead of failing.
        assertEquals(0f, repository.sumExpenses(empty), 0.01);
        assertEquals(0, repository.getCategorySums(empty).size());
        assertEquals(0, repository.getDailyTotals(empty).size());
    }

    private static View statView(ListActivity activity) {
        return statFragment(activity).getView();
    }

    private static TripStatFragment statFragment(ListActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TripStatFragment) return (TripStatFragment) f;
        }
        // Unlike ListTest's lookup, a missing statistics tab fails at once.
        throw new AssertionError("no statistics tab");
    }

    private static void layOut(View chart) {
        chart.measure(0, 0);
        // 800 × 600 is the size the tap coordinates assume.
        chart.layout(0, 0, 800, 600);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // idle() lets work posted by the touch run before the test looks for started intents.
        idle();
    }
}
