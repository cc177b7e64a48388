/*
 * Runs a local RatesServer that serves a temporary text file of currency lines, points the
 * rates_url preference at it, and presses the refresh button on the add-expense and expense
 * screens. setUpServer runs before each test so the table file and the preference exist;
 * stopServer then stops the server and deletes the file. Table rates are units per USD and results
 * are held in KRW, so KRW 1300 and JPY 150 give 1300 / 150 = 8.666667 KRW per yen. Checks on
 * stored rates read through a newly built HandtripRepository.
 */
package com.zalvinor.util.handtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import ratesserver.RatesServer;

/** Rates refreshed from the rates server, and a manual rate that later refreshes keep. */
public class RatesTest extends AppTestCase {
    private RatesServer server;
    private File table;
    private int trip;

    @Before
    public void setUpServer() throws Exception {
        // Each test gets its own temp file, which writeTable rewrites whenever the served rates
        // must change.
        table = File.createTempFile("rates", ".txt");
        writeTable("USD 1", "KRW 1300", "JPY 150");
        server = new RatesServer(0, table);
        server.start();
        // getUrl is stored as rates_url so the app's refresh requests reach this server.
        prefs().edit().putString("rates_url", server.getUrl()).apply();
        trip = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
    }

    @After
    public void stopServer() {
        server.stop();
        table.delete();
    }

    @Test
    public void refreshRatesSaveWithThemAndKeepAManualRate() throws Exception {
        final AddItemActivity add = openAddExpense();
        assertEquals("JPY", text(add, R.id.editText8));
        click(add, R.id.refresh_button);
        // The answer arrives asynchronously, so the test polls until the shown rate becomes 1300 /
        // 150 = 8.666667.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(add, R.id.exchange_rate_textview).equals("8.666667");
            }
        });
        assertTrue(text(add, R.id.exchange_update_textview).startsWith(context.getString(R.string.update)));
        save(add, "Ramen", "300");
        assertEquals(8.666667, repository.getExpenses(trip, "", "", "").get(0).getRate(), 1e-9);
        // 300 yen at 8.666667 is 2600.0001 KRW, which is within the 0.01 tolerance.
        assertEquals(2600, repository.sumExpenses(trip), 0.01);

        // A typed rate is kept for JPY as a manual one.
        AddItemActivity manual = openAddExpense();
        // The next new expense opens with the refreshed rate, which is now stored for JPY.
        assertEquals("8.666667", text(manual, R.id.exchange_rate_textview));
        // Typing 9 over the rate makes the saved JPY rate a manual one.
        type(manual, R.id.exchange_rate_textview, "9");
        save(manual, "Sushi", "100");
        ExpenseItem sushi = repository.getExpenses(trip, "", "", "").get(0);
        assertEquals("Sushi", sushi.getTitle());
        assertEquals(9.0, sushi.getRate(), 1e-9);
        assertJpyManualAt(9.0);

        // A refresh from a USD expense's screen updates the others but leaves the manual JPY rate.
        writeTable("USD 1", "KRW 1300", "JPY 160", "EUR 0.8");
        addExpense(trip, "Taxi", 10, "USD", 1300, 0, 0, "2026-03-03 09:00:00");
        // getMaxExpenseId picks the Taxi just added, so the screen opens on a USD expense.
        Intent open = new Intent(context, ItemActivity.class).putExtra("p_idx", trip)
                .putExtra("m_idx", repository.getMaxExpenseId(trip));
        final ItemActivity item = start(ItemActivity.class, open);
        assertEquals("USD", text(item, R.id.editText8));
        click(item, R.id.refresh_button);
        // The end of the refresh is detected by the update stamp gaining text, because the shown
        // USD rate stays 1300 either way.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(item, R.id.exchange_update_textview).length() > 0;
            }
        });
        assertEquals("1300", text(item, R.id.exchange_rate_textview));
        // EUR 0.8 becomes 1300 / 0.8 = 1625 KRW, even though the refresh started from a USD
        // expense.
        assertEquals(1625, new HandtripRepository(context, "KRW").getCurrency("EUR").getRate(), 1e-6);
        // JPY stays at the manual 9.0 instead of taking 8.125.
        assertJpyManualAt(9.0);
    }

    @Test
    public void noNetworkOrNoServerLeavesTheRate() throws Exception {
        final AddItemActivity add = openAddExpense();
        String before = text(add, R.id.exchange_rate_textview);
        double stored = repository.getCurrency("JPY").getRate();

        // The mobile network info is saved so it can be restored after the offline half of the
        // test.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        click(add, R.id.refresh_button);
        // The network error toast is checked right after the click, before any looper time passes.
        assertEquals(context.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        // A second of idling would give a request time to change the rate if one had been sent.
        idleFor(1000);
        assertEquals(before, text(add, R.id.exchange_rate_textview));

        // Connected, but nothing listens at the rates address: the failure changes nothing.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // Binding port 0 and closing the socket yields a local port with nothing listening, so the
        // request cannot connect.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        prefs().edit().putString("rates_url", "http://127.0.0.1:" + closedPort + RatesServer.PATH).apply();
        click(add, R.id.refresh_button);
        idleFor(2000);
        assertEquals(context.getString(R.string.error_rates), ShadowToast.getTextOfLatestToast());
        // On failure the refresh button's animation must be cleared and the update stamp left
        // empty.
        assertNull(add.findViewById(R.id.refresh_button).getAnimation());
        assertEquals(before, text(add, R.id.exchange_rate_textview));
        assertEquals("", text(add, R.id.exchange_update_textview));
        assertEquals(stored, new HandtripRepository(context, "KRW").getCurrency("JPY").getRate(), 1e-9);
    }

    /** The add-expense screen as the trip's list starts it. */
    private AddItemActivity openAddExpense() {
        return start(AddItemActivity.class, new Intent(context, AddItemActivity.class).putExtra("p_idx", trip));
    }

    /**
     * Overloads the inherited save(activity). It fills in the title and price first, and a
     * finishing activity shows the save was accepted.
     */
    private static void save(AddItemActivity add, String title, String price) {
        type(add, R.id.edittext1, title);
        type(add, R.id.edittext2, price);
        save(add);
        assertTrue(add.isFinishing());
    }

    private void assertJpyManualAt(double rate) {
        CurrencyInfo jpy = new HandtripRepository(context, "KRW").getCurrency("JPY");
        assertEquals(rate, jpy.getRate(), 1e-9);
        assertTrue(jpy.isManualRate());
    }

    private void writeTable(String... lines) throws Exception {
        // Lines are joined with newlines, with no trailing one, and replace the file's whole
        // contents.
        Files.write(table.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    /** android-async-http answers only while the main looper idles. */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // The deadline is ten seconds. Each loop runs the main looper and sleeps 20 ms so the
        // server thread can answer.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer from the rates server");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Idles for a fixed time, for cases where no visible change marks the end.
     */
    private static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }
}
