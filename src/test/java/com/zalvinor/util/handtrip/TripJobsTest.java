package com.zalvinor.util.handtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

/** Jobs 1 to 4 and 19: the trip list, new, edited and deleted trips, the home currency. */
public class TripJobsTest extends AppTestCase {
    @Test
    public void startListsTripsWithTheirTotal() throws Exception {
        int trip = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        addExpense(trip, "Sushi", 1000, "JPY", 9.0, 0, 0, "2026-03-02 12:00:00");
        MainActivity main = start(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.trip_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String shown = shownText(list);
        assertTrue(shown, shown.contains("Tokyo"));
        assertTrue(shown, shown.contains("9,000"));
    }
}
