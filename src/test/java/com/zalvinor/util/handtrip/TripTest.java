/*
 * Drives the trip screens under Robolectric: each test seeds trips, expenses or rates, starts an
 * activity, acts on its views, menus and dialogs, then checks what was stored through repository
 * and the preferences. Child screens are never launched for real: nextStarted returns the intent
 * an activity asked to start, and reply answers that request with a result intent, so country and
 * currency picks are supplied by hand. RecyclerViews are measured and laid out before their rows
 * are read or clicked, and touch and pickDate call idle so that posted work has run before the
 * assertions.
 */
package com.zalvinor.util.handtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;

/** The trip list, new, edited and deleted trips, the home currency. */
public class TripTest extends AppTestCase {
    @Test
    public void startListsTripsWithTheirTotal() throws Exception {
        // addTrip returns the new trip's id, which links the expense below to it and is later
        // compared with the p_idx extra and repository lookups.
        int trip = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        addExpense(trip, "Sushi", 1000, "JPY", 9.0, 0, 0, "2026-03-02 12:00:00");
        MainActivity main = start(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.trip_list);
        // A RecyclerView creates its row views only during layout, so without measure and layout
        // shownText would find no rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String shown = shownText(list);
        assertTrue(shown, shown.contains("Tokyo"));
        assertTrue(shown, shown.contains("9,000"));
    }

    @Test
    public void startWithoutTripsShowsEmptyState() {
        MainActivity main = start(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.trip_list).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.include).getVisibility());
        assertEquals(main.getString(R.string.empty_project), text(main, R.id.emptyTextView));
    }

    @Test
    public void firstRunTakesHomeCurrencyFromLocale() {
        // Clearing the preferences removes the stored home currency, so the start below behaves as
        // a first run.
        prefs().edit().clear().commit();
        Locale.setDefault(Locale.US);
        start(MainActivity.class);
        assertEquals("USD", prefs().getString("country_currency", ""));
        assertEquals("US", prefs().getString("country_code", ""));
        assertEquals("$", prefs().getString("country_currency_symbol", ""));
        // later runs keep it
        Locale.setDefault(Locale.JAPAN);
        start(MainActivity.class);
        assertEquals("USD", prefs().getString("country_currency", ""));
        // a locale that names no country falls back to the US dollar
        prefs().edit().clear().commit();
        Locale.setDefault(new Locale("ko"));
        start(MainActivity.class);
        assertEquals("USD", prefs().getString("country_currency", ""));
    }

    @Test
    public void upgradeGivesOldTripsTheLocaleCurrency() throws Exception {
        // a database of version 14, before trips had a currency and own categories
        resetDatabase();
        // The old file is removed and its folder made, since opening a database file fails when
        // its folder is missing.
        context.deleteDatabase("smtm.db");
        context.getDatabasePath("smtm.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("smtm.db"), null);
        // The Tokyo row inserted below sets only title, memo, code and the two datetimes, so
        // whatever currency it has afterwards comes from the upgrade alone.
        old.execSQL("create table project_tab (p_idx INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, memo TEXT, start_date INTEGER, end_date INTEGER, code TEXT, start_datetime TEXT, end_datetime TEXT)");
        old.execSQL("create table money_tab (m_idx INTEGER PRIMARY KEY AUTOINCREMENT, p_idx INTEGER, cat1 INTEGER, cat2 INTEGER, price REAL, unit TEXT, currency REAL, currency_symbol TEXT, date INTEGER, title TEXT, memo TEXT, date_time TEXT)");
        old.execSQL("create table budget_tab (b_idx INTEGER PRIMARY KEY AUTOINCREMENT, p_idx INTEGER, budget REAL, unit TEXT, currency REAL, currency_symbol TEXT, title TEXT, memo TEXT, date INTEGER, date_time TEXT)");
        old.execSQL("create table image_tab (i_idx INTEGER PRIMARY KEY AUTOINCREMENT, m_idx INTEGER, imageurl TEXT)");
        old.execSQL("create table country_tab (CODE TEXT PRIMARY KEY, ISO TEXT, country_kr TEXT, country_en TEXT, rank INTEGER, is_currency INTEGER, symbol TEXT, rate REAL, select_date INTEGER, manual_update INTEGER Default 0)");
        old.execSQL("insert into project_tab (title, memo, code, start_datetime, end_datetime) values ('Tokyo', 'Japan', 'JP', '2026-03-01 00:00:00', '2026-03-05 00:00:00')");
        // The version stored in the file is 14, lower than the repository's, so opening it runs
        // the upgrade under test.
        old.setVersion(14);
        // Closed so that the repository opens the file on its own connection.
        old.close();

        // a locale without a country: the trips take the US dollar
        Locale.setDefault(new Locale("ko"));
        HandtripRepository upgraded = new HandtripRepository(context, "");
        assertEquals("USD", upgraded.getProjects().get(0).getCountryCurrency());
    }

    @Test
    public void newTripFromMenuIsStored() {
        MainActivity main = start(MainActivity.class);
        clickMenu(main, R.id.action_new_trip);
        // The menu only asks for EditProjectActivity to start; the test starts it itself with that
        // same intent.
        Intent next = nextStarted(main);
        assertEquals(EditProjectActivity.class.getName(), next.getComponent().getClassName());
        EditProjectActivity edit = start(EditProjectActivity.class, next);
        type(edit, R.id.editText1, "Osaka");
        pickCountry(edit, "JP", "일본");
        // Months are zero-based, so 2026, 2, 1 is 1 March 2026 and is stored as "2026-03-01
        // 00:00:00".
        pickDate(edit, R.id.editText2, 2026, 2, 1);
        pickDate(edit, R.id.editText3, 2026, 2, 5);
        save(edit);

        ArrayList<Project> trips = repository.getProjects();
        assertEquals(1, trips.size());
        Project trip = trips.get(0);
        assertEquals("Osaka", trip.getTitle());
        assertEquals("JP", trip.getCountryCode());
        assertEquals("일본", trip.getCountry());
        assertEquals("2026-03-01 00:00:00", trip.getStartDatetime());
        assertEquals("2026-03-05 00:00:00", trip.getEndDatetime());
        // The currency is KRW although the picked country is Japan, so a new trip's currency is
        // not taken from its country.
        assertEquals("KRW", trip.getCountryCurrency());
        // After saving, the form asks for MainActivity to start.
        assertEquals(MainActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
    }

    @Test
    public void selectCountryReturnsTappedCountryAfterSearch() {
        SelectCountryActivity select = start(SelectCountryActivity.class);
        type(select, R.id.select_search_edit, "일본");
        // Laid out only after typing, so the rows reflect the filtered list.
        RecyclerView list = layOut(select, R.id.select_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // A row reads "name ( code )"; trim drops the padding around it.
        assertEquals("일본 ( JP )", shownText(list.getChildAt(0)).trim());
        list.getChildAt(0).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals("JP", result.getStringExtra("code"));
        assertEquals("일본", result.getStringExtra("country"));
        // a picked country moves to the top of the list
        assertEquals("JP", repository.getCountryInfos().get(0).getCode());
    }

    @Test
    public void editTripFromCardMenu() throws Exception {
        int trip = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        MainActivity main = start(MainActivity.class);
        cardMenu(main, R.id.item_edit);
        Intent next = nextStarted(main);
        assertEquals(EditProjectActivity.class.getName(), next.getComponent().getClassName());
        // The edit screen learns which trip to load from the p_idx extra.
        assertEquals(trip, next.getIntExtra("p_idx", 0));
        EditProjectActivity edit = start(EditProjectActivity.class, next);
        assertEquals("Tokyo", text(edit, R.id.editText1));
        type(edit, R.id.editText1, "Kyoto");
        save(edit);

        Project stored = repository.getProject(trip);
        assertEquals("Kyoto", stored.getTitle());
        // Country and code, set by addTrip, survive an edit that changes only the title.
        assertEquals("Japan", stored.getCountry());
        assertEquals("JP", stored.getCountryCode());
        assertEquals("2026-03-01 00:00:00", stored.getStartDatetime());
        assertEquals("2026-03-05 00:00:00", stored.getEndDatetime());
        // The edit updates the trip in place rather than adding a second one.
        assertEquals(1, repository.getProjects().size());
    }

    @Test
    public void deleteTripFromCardMenuAfterConfirm() throws Exception {
        int trip = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        addExpense(trip, "Sushi", 1000, "JPY", 9.0, 0, 0, "2026-03-02 12:00:00");
        MainActivity main = start(MainActivity.class);
        cardMenu(main, R.id.item_delete);
        // The delete takes effect only once the confirmation is accepted.
        confirm();
        assertEquals(0, repository.getProjects().size());
        // Deleting a trip removes its expenses too, not just the trip row.
        assertEquals(0, repository.getExpenses(trip, "", "", "").size());
        // The running activity switches to the empty state without being restarted.
        assertEquals(View.VISIBLE, main.findViewById(R.id.include).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.trip_list).getVisibility());
    }

    @Test
    public void selectCurrencyReturnsTappedRowAfterFilter() {
        SelectCurrencyActivity select = start(SelectCurrencyActivity.class);
        // Searching by the ISO code narrows the list to one row; the reply carries code, country
        // and iso.
        type(select, R.id.select_search_edit, "JPY");
        RecyclerView list = layOut(select, R.id.select_list);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals("JP", result.getStringExtra("code"));
        assertEquals("일본", result.getStringExtra("country"));
        assertEquals("JPY", result.getStringExtra("iso"));
    }

    @Test
    public void homeCurrencyChangeMovesTrips() throws Exception {
        setRates();
        int trip = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        // The rate 1300 / 150 ≈ 8.667 converts yen to the KRW home currency from the dollar-based
        // rates, so 1500 yen count as 13000 won.
        addExpense(trip, "Sushi", 1500, "JPY", 1300.0 / 150, 0, 0, "2026-03-02 12:00:00");
        MainActivity main = start(MainActivity.class);
        clickMenu(main, R.id.action_home_currency);
        Intent request = nextStarted(main);
        assertEquals(SelectCurrencyActivity.class.getName(), request.getComponent().getClassName());
        // Stands in for SelectCurrencyActivity returning the US dollar.
        reply(main, request, new Intent().putExtra("code", "US").putExtra("country", "미국").putExtra("iso", "USD"));

        assertEquals("USD", prefs().getString("country_currency", ""));
        assertEquals("US", prefs().getString("country_code", ""));
        assertEquals("$", prefs().getString("country_currency_symbol", ""));
        assertEquals("USD", repository.getProject(trip).getCountryCurrency());
        // Against USD the yen rate becomes 1 / 150, the dollar rate (1) over the yen's (150).
        assertEquals(1.0 / 150, repository.getExpenses(trip, "", "", "").get(0).getRate(), 1e-9);
        RecyclerView list = layOut(main, R.id.trip_list);
        String shown = shownText(list);
        // 1500 × 1/150 = 10, shown with two decimals and the symbol after the amount.
        assertTrue(shown, shown.contains("10.00 $"));
    }

    @Test
    public void tripFormRefusesBadInput() {
        EditProjectActivity edit = start(EditProjectActivity.class);
        // no title
        pickCountry(edit, "JP", "일본");
        pickDate(edit, R.id.editText2, 2026, 2, 1);
        pickDate(edit, R.id.editText3, 2026, 2, 5);
        save(edit);
        // The missing title is reported before anything else and nothing is stored.
        assertEquals(edit.getString(R.string.empty_title), ShadowToast.getTextOfLatestToast());
        assertEquals(0, repository.getProjects().size());

        // an end before the start is refused and cleared
        type(edit, R.id.editText1, "Osaka");
        // Month 1 is February, so the end 20 Feb 2026 falls before the start of 1 Mar 2026.
        pickDate(edit, R.id.editText3, 2026, 1, 20);
        assertEquals(edit.getString(R.string.error_start_date), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(edit, R.id.editText3));
        // a start after the end is refused likewise
        pickDate(edit, R.id.editText3, 2026, 2, 5);
        // The start 9 Mar 2026 falls after the end of 5 Mar 2026, so the start field is cleared.
        pickDate(edit, R.id.editText2, 2026, 2, 9);
        assertEquals("", text(edit, R.id.editText2));
        // saving without a start date keeps the screen, with a notice
        save(edit);
        assertEquals(edit.getString(R.string.empty_date), ShadowToast.getTextOfLatestToast());
        // No intent was started, so the form stays open.
        assertNull(nextStarted(edit));
        assertEquals(0, repository.getProjects().size());

        // no country
        EditProjectActivity other = start(EditProjectActivity.class);
        type(other, R.id.editText1, "Osaka");
        save(other);
        assertEquals(other.getString(R.string.empty_memo), ShadowToast.getTextOfLatestToast());
        assertEquals(0, repository.getProjects().size());
    }

    @Test
    public void setCurrencyMovesOnlyTripsInOtherCurrencies() throws Exception {
        setRates();
        int moved = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        addExpense(moved, "Sushi", 1500, "JPY", 8.0, 0, 0, "2026-03-02 12:00:00");
        // Both expenses carry rates to KRW: 8.0 per yen and 1300 per dollar.
        addExpense(moved, "Hotel", 100, "USD", 1300, 1, 0, "2026-03-02 13:00:00");
        // This trip is already in USD; its yen expense carries rate 0.5.
        repository.insertProjectWithDateObjects("NY", "USA", new java.util.Date(), new java.util.Date(), "US", "USD");
        int kept = lastProjectId();
        addExpense(kept, "Taxi", 20, "JPY", 0.5, 0, 0, "2026-03-02 12:00:00");

        // A second repository makes the change and the test reads through repository, so
        // setCurrency must write to the database rather than to one object.
        new HandtripRepository(context, "").setCurrency("USD");
        assertEquals("USD", repository.getProject(moved).getCountryCurrency());
        for (ExpenseItem item : repository.getExpenses(moved, "", "", "")) {
            // Rates are recomputed from the dollar-based table: the dollar expense gets 1 / 1 =
            // 1.0, the yen one 1 / 150.
            assertEquals(item.getUnit().equals("USD") ? 1.0 : 1.0 / 150, item.getRate(), 1e-9);
        }
        // a trip already in the new currency keeps its rates
        assertEquals(0.5, repository.getExpenses(kept, "", "", "").get(0).getRate(), 1e-9);
    }

    /** Rates as the rates server stores them: units per dollar. */
    private void setRates() {
        // Keyed by ISO code; the values are units of that currency per dollar.
        repository.updateCountryRate("USD", 1);
        repository.updateCountryRate("KRW", 1300);
        repository.updateCountryRate("JPY", 150);
    }

    private static RecyclerView layOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A spec of 0 is MeasureSpec.UNSPECIFIED, letting the list size itself before layout gives
        // it a 1000 × 2000 frame.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same moment and point (5, 5) form a tap, which reaches touch
        // listeners as well as the click that follows a completed press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs work posted by the tap, so a picker or request it opens exists before the caller
        // looks for it.
        idle();
    }

    /** Taps the country field and answers SelectCountryActivity as its returnResult does. */
    private static void pickCountry(EditProjectActivity edit, String code, String country) {
        touch(edit.findViewById(R.id.editText4));
        Intent request = nextStarted(edit);
        assertEquals(SelectCountryActivity.class.getName(), request.getComponent().getClassName());
        reply(edit, request, new Intent().putExtra("code", code).putExtra("country", country));
    }

    private static void pickDate(Activity activity, int field, int year, int month0, int day) {
        touch(activity.findViewById(field));
        // The cast holds because the datetimepicker fragment builds a platform
        // android.app.DatePickerDialog.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month0, day);
        // Pressing OK sends the date to the listener; idle lets the form handle it before the
        // caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the first card's more menu and picks an item. */
    private static void cardMenu(MainActivity main, int item) {
        RecyclerView list = layOut(main, R.id.trip_list);
        // Only the first card's more button is used, so the seeded trip must sit in the first row.
        list.getChildAt(0).findViewById(R.id.more_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is handed straight to the popup's listener, as the test clicks no popup view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }
}
