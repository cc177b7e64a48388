package com.zalvinor.util.handtrip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Base of the app's tests: a fresh database and home currency KRW (Korea) for each test, and small
 * helpers to drive screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Context context;
    protected HandtripRepository repository;

    @Before
    public void setUpApp() throws Exception {
        resetDatabase();
        // FileProvider keeps the storage roots of the test that used it first
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        Locale.setDefault(Locale.KOREA);
        context = RuntimeEnvironment.getApplication();
        prefs().edit().putString("country_currency", "KRW").putString("country_code", "KR")
                .putString("country_currency_symbol", "₩").apply();
        repository = new HandtripRepository(context, "KRW");
    }

    @After
    public void tearDownApp() throws Exception {
        resetDatabase();
    }

    /** The repository keeps one connection in static fields: each test starts on a new database. */
    protected static void resetDatabase() throws Exception {
        for (String name : new String[]{"dbHelper", "database"}) {
            Field field = HandtripRepository.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof android.database.sqlite.SQLiteOpenHelper) {
                ((android.database.sqlite.SQLiteOpenHelper) value).close();
            }
            field.set(null, null);
        }
    }

    /**
     * Under Robolectric the public folders do not lie under the external storage directory, so
     * FileProvider's external-path roots could not serve files in them: both are pointed at one
     * folder here, which is returned.
     */
    protected static File useExternalStorage() throws Exception {
        Path root = RuntimeEnvironment.getTempDirectory().create("external-storage");
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
        return root.toFile();
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(context, cls));
    }

    /** The intent the activity started last, for the screen the app moves to. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers the request made with that intent with RESULT_OK and the started screen's result. */
    protected static void reply(Activity activity, Intent request, Intent result) {
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        idle();
    }

    /** Presses the save item of the screen's toolbar. */
    protected static void save(Activity activity) {
        ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.action_save, 0);
        idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the positive button of the latest dialog, a MaterialDialog or a platform one. */
    protected static void confirm() {
        Dialog dialog = latestDialog();
        if (dialog instanceof MaterialDialog) {
            ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    /** Picks an entry of the latest dialog's list, a MaterialDialog's or a platform one's. */
    protected static void pickItem(int position) {
        Dialog dialog = latestDialog();
        if (dialog instanceof MaterialDialog) {
            RecyclerView list = ((MaterialDialog) dialog).getRecyclerView();
            list.measure(0, 0);
            list.layout(0, 0, 1000, 4000);
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        } else {
            shadowOf((AlertDialog) dialog).clickOnItem(position);
        }
        idle();
    }

    protected static void clickMenu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** All text the view tree shows, joined by new lines. */
    protected static String shownText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** A trip saved the way the new-trip screen saves it, returning its id. */
    protected int addTrip(String title, String start, String end) throws Exception {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        repository.insertProjectWithDateObjects(title, "Japan", format.parse(start), format.parse(end), "JP", "KRW");
        return lastProjectId();
    }

    /** An expense stored the way the add-expense screen stores it. */
    protected void addExpense(int tripId, String title, double price, String iso, double rate, int payment,
                              int category, String dateTime) {
        ExpenseItem item = new ExpenseItem();
        item.setProjectId(tripId);
        item.setTitle(title);
        item.setMemo("");
        item.setPrice(price);
        item.setUnit(iso);
        item.setRate(rate);
        item.setCheckoutType(payment);
        item.setCategoryIndex(category);
        item.setDate(dateTime);
        repository.insertExpense(item);
    }

    protected int lastProjectId() {
        int id = -1;
        for (Project project : repository.getProjects()) {
            id = Math.max(id, project.getProjectId());
        }
        return id;
    }
}
