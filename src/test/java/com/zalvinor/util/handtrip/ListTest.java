/*
 * Drives a trip's screens under Robolectric against expenses stored through the inherited helpers.
 * A trip card opens the three-tab list, the tabs reload after a resume or a deletion, the menu
 * opens the search screen, and intent extras narrow that search. Rows are read back through
 * layOut, which must run before a RecyclerView has any child views, and through titles, which
 * reads each row's title text from top to bottom. The repository test calls searchExpenses and
 * getExpenses directly; an empty string argument turns that filter off. Every asserted list comes
 * out newest expense first.
 */
package com.zalvinor.util.handtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A trip's tabs and the expense search. */
public class ListTest extends AppTestCase {
    @Test
    public void openTripFromCardShowsThreeTabs() throws Exception {
        int trip = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        addExpense(trip, "Sushi", 1000, "JPY", 9.0, 0, 0, "2026-03-02 12:00:00");
        MainActivity main = start(MainActivity.class);
        RecyclerView cards = main.findViewById(R.id.trip_list);
        // Only the first card is clicked, so this relies on the single trip added above sitting at
        // position 0.
        layOut(cards).getChildAt(0).performClick();
        Intent next = nextStarted(main);
        assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
        // The trip id and name travel as the extras p_idx and title; the later tests set these by
        // hand to open ListActivity without going through the card.
        assertEquals(trip, next.getIntExtra("p_idx", 0));
        assertEquals("Tokyo", next.getStringExtra("title"));

        ListActivity list = start(ListActivity.class, next);
        assertEquals("Tokyo", ((Toolbar) list.findViewById(R.id.toolbar)).getTitle().toString());
        String tabs = shownText(list.findViewById(R.id.sliding_tabs));
        // The tab strip is checked through the text shownText collects from it, so the three
        // labels only have to appear somewhere in it, in any order.
        assertTrue(tabs, tabs.contains(list.getString(R.string.tab_expense))
                && tabs.contains(list.getString(R.string.tab_budget)) && tabs.contains(list.getString(R.string.tab_stat)));
        assertNotNull(fragment(list, BudgetFragment.class));
        assertNotNull(fragment(list, TripStatFragment.class));
        assertEquals(Arrays.asList("Sushi"), titles(expenseList(list)));
    }

    @Test
    public void tabsRefreshOnResumeAndDataChanged() throws Exception {
        int trip = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        addExpense(trip, "Sushi", 1000, "JPY", 9.0, 0, 0, "2026-03-02 12:00:00");
        // setup() brings the activity to resumed. Keeping the controller lets the test pause and
        // resume this same instance later.
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class,
                new Intent(context, ListActivity.class).putExtra("p_idx", trip).putExtra("title", "Tokyo")).setup();
        idle();
        ListActivity list = controller.get();
        // Ramen is stored after the screen has loaded, so it can only show up if pause and resume
        // make the tabs reload.
        addExpense(trip, "Ramen", 500, "JPY", 9.0, 0, 0, "2026-03-03 12:00:00");
        controller.pause().resume();
        idle();
        RecyclerView rows = expenseList(list);
        // Ramen on 03-03 sorts above Sushi on 03-02.
        assertEquals(Arrays.asList("Ramen", "Sushi"), titles(rows));
        // 1000 JPY at 9.0 plus 500 JPY at 9.0 gives 9,000 + 4,500 = 13,500.
        assertEquals("13,500 ₩", statTotal(list));

        // deleting a row reports the change: the statistics follow
        rows.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        // Row 0 is Ramen, so after confirm() only Sushi's 1000 × 9.0 = 9,000 remains.
        confirm();
        assertEquals("9,000 ₩", statTotal(list));
        assertEquals(Arrays.asList("Sushi"), titles(expenseList(list)));
    }

    @Test
    public void searchFromMenuFiltersByTitle() throws Exception {
        int trip = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        addExpense(trip, "Sushi", 1000, "JPY", 9.0, 0, 0, "2026-03-02 12:00:00");
        addExpense(trip, "Taxi", 20, "USD", 1300, 1, 1, "2026-03-03 09:00:00");
        ListActivity list = start(ListActivity.class,
                new Intent(context, ListActivity.class).putExtra("p_idx", trip).putExtra("title", "Tokyo"));
        // The search is started from the options menu, and the trip id must be passed on to it as
        // p_idx.
        clickMenu(list, R.id.action_search);
        Intent next = nextStarted(list);
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(trip, next.getIntExtra("p_idx", 0));

        SearchActivity search = start(SearchActivity.class, next);
        // With no text typed, the search lists every expense of the trip, newest first: Taxi on
        // 03-03, then Sushi.
        assertEquals(Arrays.asList("Taxi", "Sushi"), titles(searchList(search)));
        // Lowercase sus still matches Sushi, so the title match ignores case.
        type(search, R.id.search_edit, "sus");
        // idle() runs pending main-looper work so the list reflects the typed text before it is
        // read.
        idle();
        assertEquals(Arrays.asList("Sushi"), titles(searchList(search)));
    }

    @Test
    public void searchExtrasFilterByCategoryCurrencyPaymentAndDay() throws Exception {
        int trip = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        addExpense(trip, "Sushi", 1000, "JPY", 9.0, 0, 0, "2026-03-02 12:00:00");
        addExpense(trip, "Taxi", 20, "USD", 1300, 1, 2, "2026-03-03 09:00:00");
        addExpense(trip, "Ramen", 800, "JPY", 9.0, 1, 0, "2026-03-03 20:00:00");
        // The day extra is the date in the device's medium date format, the same format the list
        // headers use.
        String day = DateFormat.getDateInstance(DateFormat.MEDIUM)
                .format(new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-03"));
        // Index 0 of item_category names category 0. Sushi and Ramen carry that category as their
        // seventh addExpense argument, and Taxi carries 2.
        String food = context.getResources().getStringArray(R.array.item_category)[0];
        // Each case holds the extra name, the extra value, the titles expected before typing and
        // the titles expected after typing a. category1 matches the sixth addExpense argument, 1,
        // which Ramen and Taxi share. The day case keeps Ramen at 20:00 and Taxi at 09:00 on
        // 03-03, with Ramen first.
        String[][] cases = {
                {"categoryStr", food, "Ramen,Sushi", "Ramen"},
                {"iso", "USD", "Taxi", "Taxi"},
                {"category1", "1", "Ramen,Taxi", "Ramen,Taxi"},
                {"day", day, "Ramen,Taxi", "Ramen,Taxi"}};
        for (String[] c : cases) {
            // A fresh SearchActivity is started for each case, so no filter or typed text carries
            // over from the previous one.
            SearchActivity search = start(SearchActivity.class, new Intent(context, SearchActivity.class)
                    .putExtra("isFilter", true).putExtra("p_idx", trip).putExtra(c[0], c[1]));
            assertEquals(c[0], Arrays.asList(c[2].split(",")), titles(searchList(search)));
            // the title search adds to the filter
            type(search, R.id.search_edit, "a");
            idle();
            // Typing a drops Sushi, the only expense here without an a, so the food case shrinks
            // to Ramen while the other cases keep their rows.
            assertEquals(c[0], Arrays.asList(c[3].split(",")), titles(searchList(search)));
        }
    }

    @Test
    public void searchAndListRulesFilterAndKeepWholeDays() throws Exception {
        int trip = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        int other = addTrip("Paris", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        addExpense(trip, "Early", 1, "JPY", 9.0, 0, 0, "2026-03-02 00:00:00");
        addExpense(trip, "Late", 2, "JPY", 9.0, 1, 3, "2026-03-03 23:59:59");
        addExpense(trip, "Next", 3, "USD", 1300, 0, 3, "2026-03-04 00:00:00");
        addExpense(other, "Louvre", 4, "JPY", 9.0, 0, 0, "2026-03-03 10:00:00");

        // The range 03-02 to 03-03 includes Late at 23:59:59 on the end day but not Next at
        // 00:00:00 on 03-04, so the end date covers its whole day. Louvre belongs to the other
        // trip and is never returned.
        assertEquals(Arrays.asList("Late", "Early"),
                names(repository.searchExpenses(trip, "", "", "", "2026-03-02", "2026-03-03", "")));
        assertEquals(Arrays.asList("Late"),
                names(repository.searchExpenses(trip, "", "", "", "2026-03-03", "2026-03-03", "")));
        // An empty end date leaves the range open, so Next on 03-04 is included.
        assertEquals(Arrays.asList("Next", "Late"), names(repository.searchExpenses(trip, "", "", "", "2026-03-03", "", "")));
        // The second argument matches the seventh addExpense value, 3, which Late and Next hold.
        // The title text x then leaves only Next.
        assertEquals(Arrays.asList("Next"), names(repository.searchExpenses(trip, "", "3", "", "", "", "x")));
        // A first argument of 1 matches the sixth addExpense value and JPY matches the currency;
        // only Late has both.
        assertEquals(Arrays.asList("Late"), names(repository.searchExpenses(trip, "1", "", "JPY", "", "", "")));
        // getExpenses takes the same three leading filters without dates or text, and each empty
        // one matches everything.
        assertEquals(Arrays.asList("Next", "Late", "Early"), names(repository.getExpenses(trip, "", "", "")));
        assertEquals(Arrays.asList("Next", "Early"), names(repository.getExpenses(trip, "0", "", "")));
        assertEquals(Arrays.asList("Next", "Late"), names(repository.getExpenses(trip, "", "3", "")));
        assertEquals(Arrays.asList("Late", "Early"), names(repository.getExpenses(trip, "", "", "JPY")));
    }

    @Test
    public void expenseListStartsEachDayWithHeader() throws Exception {
        int trip = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        addExpense(trip, "Sushi", 1000, "JPY", 9.0, 0, 0, "2026-03-02 12:00:00");
        addExpense(trip, "Tea", 300, "JPY", 9.0, 0, 0, "2026-03-02 15:00:00");
        addExpense(trip, "Taxi", 20, "USD", 1300, 1, 2, "2026-03-03 09:00:00");
        ListActivity list = start(ListActivity.class,
                new Intent(context, ListActivity.class).putExtra("p_idx", trip).putExtra("title", "Tokyo"));
        RecyclerView rows = expenseList(list);
        assertEquals(Arrays.asList("Taxi", "Tea", "Sushi"), titles(rows));
        DateFormat medium = DateFormat.getDateInstance(DateFormat.MEDIUM);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Taxi opens 03-03 and Tea opens 03-02, while Sushi shares Tea's day and has no header
        // view at all.
        String[] headers = {medium.format(day.parse("2026-03-03")), medium.format(day.parse("2026-03-02")), null};
        for (int i = 0; i < 3; i++) {
            TextView header = rows.getChildAt(i).findViewById(R.id.mHeaderText);
            assertEquals(headers[i], header == null ? null : header.getText().toString());
        }
    }

    private static RecyclerView layOut(RecyclerView list) {
        // measure(0, 0) passes unspecified specs. The fixed 1000 × 2000 layout pass is what makes
        // RecyclerView create its row views, and only rows that fit that height are counted.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static <T extends Fragment> T fragment(ListActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first attached fragment of the class, or null when there is none, so a
            // missing tab fails later on a null.
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }

    private static RecyclerView expenseList(ListActivity activity) {
        // The expense rows live in the ItemListFragment tab's view under the mListView id.
        return layOut((RecyclerView) fragment(activity, ItemListFragment.class).getView().findViewById(R.id.mListView));
    }

    private static RecyclerView searchList(SearchActivity activity) {
        // Search results use the same mListView id, inside search_container.
        return layOut((RecyclerView) activity.findViewById(R.id.search_container).findViewById(R.id.mListView));
    }

    private static String statTotal(ListActivity activity) {
        return ((TextView) fragment(activity, TripStatFragment.class).getView().findViewById(R.id.total_textview))
                .getText().toString();
    }

    /** The expense titles the list shows, top to bottom. */
    private static List<String> titles(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        // A list that is not visible yields no titles even if it still holds child views, so a
        // hidden list reads the same as an empty one.
        if (rows.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row must contain an mHeadText view; a row without one throws a
            // NullPointerException here.
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.mHeadText)).getText().toString());
        }
        return out;
    }

    private static List<String> names(List<ExpenseItem> items) {
        List<String> out = new ArrayList<>();
        // The repository's order is kept, so the assertions check sorting as well as membership.
        for (ExpenseItem item : items) out.add(item.getTitle());
        return out;
    }
}
