/*
 * Takes an expense through its screens under Robolectric: adding it with each picker, attaching a
 * gallery or camera photo, editing it, deleting it and deleting its photo in the preview. Each
 * test checks the rows the repository then holds. Screens are chained by hand: nextStarted takes
 * the Intent a screen launched, and the test starts the target and feeds its result back with
 * reply or receiveResult. The touch helpers send ACTION_UP and then idle, so a field's dialog is
 * showing before the test reads latestDialog. A content provider registered for the media
 * authority answers MediaStore queries, and the last tests call the repository directly for the
 * currency shortlist and the home-rate rules.
 */
package com.zalvinor.util.handtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.Function;

import thirdparty.widget.image.BorderedImageView;

/** Adding, editing and deleting an expense, the photo preview, and the rules of input, currencies and rates. */
public class ExpenseTest extends AppTestCase {

    /** Rates as the rates server stores them (units per USD): 1 THB = 30 KRW, 1 JPY = 8 KRW. */
    private int tripWithRates() throws Exception {
        // The dollar rates are stored as given; the division by KRW's 1200 that yields 8 and 30
        // happens in the repository, as the rate test at the end checks.
        repository.updateCountryRate("KRW", 1200);
        repository.updateCountryRate("JPY", 150);
        repository.updateCountryRate("THB", 40);
        return addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
    }

    private Intent tripIntent(int trip) {
        return new Intent(context, ListActivity.class).putExtra("p_idx", trip).putExtra("title", "Tokyo");
    }

    private static void touch(Activity activity, int id) {
        // Fields here open their pickers on a lifted finger, so only ACTION_UP is sent. idle runs
        // the posted work so the dialog exists when the caller looks for it.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }


    /** The rows of the RecyclerView under root (a dialog's list or a tab), laid out. */
    private static RecyclerView list(View root) {
        // The first RecyclerView found depth first is measured and laid out 1000 by 4000 so its
        // rows are bound. The method returns null if root holds none.
        if (root instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) root;
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 4000);
            return rv;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView rv = list(((ViewGroup) root).getChildAt(i));
                if (rv != null) return rv;
            }
        }
        return null;
    }

    private static View row(RecyclerView rv, int position) {
        // The position must already be laid out; otherwise findViewHolderForAdapterPosition gives
        // null and reading itemView throws.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView expenseTab(ListActivity list) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            // The expense tab is the ItemListFragment's mListView; the method returns null when no
            // such fragment is attached.
            if (f instanceof ItemListFragment) return list(f.getView().findViewById(R.id.mListView));
        }
        return null;
    }

    private File writeImage(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        // A 64 by 64 solid red PNG is a real, decodable image, and its byte length is later
        // compared with the stored file.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void addExpenseThroughItsPickers() throws Exception {
        int trip = tripWithRates();
        Category snacks = new Category();
        snacks.setLabel("Snacks");
        snacks.setIcon(3);
        snacks.setColor(0xff3366cc);
        // insertCategory returns the id that a saved expense stores as 100 plus it.
        int snacksId = repository.insertCategory(snacks);
        ListActivity list = start(ListActivity.class, tripIntent(trip));
        clickMenu(list, R.id.action_add_expense);
        Intent addIntent = nextStarted(list);
        AddItemActivity add = start(AddItemActivity.class, addIntent);

        type(add, R.id.edittext1, "Ramen");
        touch(add, R.id.editText6);
        // Item 1 of the payment picker is saved as checkout type 1.
        pickItem(1);
        // currency: the shortlist's last entry opens the full list, searched for THB
        touch(add, R.id.editText8);
        RecyclerView shortlist = list(latestDialog().getWindow().getDecorView());
        // The shortlist's last row stands for no currency of its own and starts the full currency
        // list.
        row(shortlist, shortlist.getAdapter().getItemCount() - 1).findViewById(R.id.textView1).performClick();
        Intent selectIntent = nextStarted(add);
        SelectCurrencyActivity select = start(SelectCurrencyActivity.class, selectIntent);
        type(select, R.id.select_search_edit, "THB");
        row(list(select.findViewById(R.id.select_list)), 0).performClick();
        reply(add, selectIntent, shadowOf(select).getResultIntent());
        assertEquals("THB", text(add, R.id.editText8));
        // Picking THB fills in its rate against KRW, 1200 / 40 = 30; the typed 35 replaces it for
        // this expense.
        assertEquals("30", text(add, R.id.exchange_rate_textview));
        type(add, R.id.exchange_rate_textview, "35");

        // Months count from 0, so month 2 is March; the stored time is checked after saving.
        pickDateTime(add, 2026, 2, 3, 19, 30);

        click(add, R.id.calc_button);
        Intent calcIntent = nextStarted(add);
        CalcActivity calc = start(CalcActivity.class, calcIntent);
        // Keys 1, 2, times, 3 and done compute 12 x 3 = 36, which comes back as the price extra.
        for (int id : new int[]{R.id.calc_1, R.id.calc_2, R.id.calc_mul, R.id.calc_3, R.id.calc_done}) click(calc, id);
        assertEquals("36", shadowOf(calc).getResultIntent().getStringExtra("price"));
        reply(add, calcIntent, shadowOf(calc).getResultIntent());
        assertEquals("36", text(add, R.id.edittext2));

        touch(add, R.id.editText7);
        int builtIn = context.getResources().getStringArray(R.array.item_category).length;
        // Own categories follow the built-in array, so position builtIn is the first own category,
        // Snacks.
        row(list(latestDialog().getWindow().getDecorView()), builtIn).performClick();
        assertEquals("Snacks", text(add, R.id.editText7));
        save(add);

        assertTrue(add.isFinishing());
        ArrayList<ExpenseItem> rows = repository.getExpenses(trip, "", "", "");
        assertEquals(1, rows.size());
        ExpenseItem row = rows.get(0);
        assertEquals("Ramen", row.getTitle());
        assertEquals(36, row.getPrice(), 0);
        assertEquals("THB", row.getUnit());
        assertEquals(35, row.getRate(), 1e-9);
        assertEquals(1, row.getCheckoutType());
        assertEquals(100 + snacksId, row.getCategoryIndex());
        assertEquals("2026-03-03 19:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(row.getDate()));
        // the typed rate is kept as THB's manual rate
        CurrencyInfo thb = new HandtripRepository(context, "KRW").getCurrency("THB");
        assertEquals(35, thb.getRate(), 1e-9);
        assertTrue(thb.isManualRate());

        // Even a cancelled result leaves the list showing the saved row once it is bound again.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(shownText(expenseTab(list)).contains("Ramen"));
    }

    /** Stands in for MediaStore: each query answers one row, made from the Uri asked for. */
    private static void mediaAnswers(final String[] columns, final Function<Uri, Object[]> row) {
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(row.apply(u));
                return cursor;
            }
            // Writes do nothing here: insert gives null, and delete and update report no rows.
            public String getType(Uri u) { return "image/png"; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    @Test
    public void addExpenseWithGalleryPhoto() throws Exception {
        final File image = writeImage("meal.png");
        // broken.png holds text, not image data.
        Files.write(new File(context.getCacheDir(), "broken.png").toPath(), "not an image".getBytes());
        // the gallery answers with a media Uri whose DATA column is the file, as MediaStore does
        mediaAnswers(new String[]{MediaStore.MediaColumns.DATA},
                u -> new Object[]{new File(context.getCacheDir(), u.getLastPathSegment()).getAbsolutePath()});
        // the gallery needs no camera permission
        int trip = tripWithRates();
        AddItemActivity add = start(AddItemActivity.class, new Intent(context, AddItemActivity.class).putExtra("p_idx", trip));

        // a picked file that is no image is left out, so the photos and thumbnails stay in step
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        for (String name : new String[]{"broken.png", "meal.png"}) {
            click(add, R.id.camera_frame1);
            // Item 1 of the photo picker is the gallery, and the reply Uri's last segment names
            // the file in the cache folder.
            pickItem(1);
            reply(add, nextStarted(add), new Intent().setData(Uri.parse("content://media/external/images/media/" + name)));
        }
        // The first frame now holds the one good photo as a thumbnail.
        assertTrue(((FrameLayout) add.findViewById(R.id.camera_frame1)).getChildAt(0) instanceof BorderedImageView);
        type(add, R.id.edittext1, "Ramen");
        type(add, R.id.edittext2, "900");
        save(add);

        int id = repository.getExpenses(trip, "", "", "").get(0).getRowId();
        ArrayList<String> stored = repository.getImageUrls(id);
        assertEquals(1, stored.size());
        // The stored path has the same size as meal.png, so the good photo, not the broken one,
        // was saved.
        assertEquals(image.length(), new File(stored.get(0)).length());
    }

    @Test
    public void cameraShotThatCannotBeCopiedStaysWhereTheCameraPutIt() throws Exception {
        useExternalStorage();
        // the photo folder cannot be written: a plain file stands in its place
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain file named handtrip where the folder would go makes creating that folder fail.
        Files.write(new File(pictures, "handtrip").toPath(), new byte[0]);
        // the camera saved its shot elsewhere, and MediaStore's last image row names it
        final File shot = writeImage("shot.png");
        mediaAnswers(new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media._ID},
                u -> new Object[]{shot.getAbsolutePath(), 7});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddItemActivity add = start(AddItemActivity.class, new Intent(context, AddItemActivity.class).putExtra("p_idx", tripWithRates()));

        click(add, R.id.camera_frame1);
        // Item 0 of the photo picker is the camera, allowed by the CAMERA permission granted
        // above.
        pickItem(0);
        Intent camera = nextStarted(add);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's reply carries no data, so the screen has to find the shot through
        // MediaStore, and the shot must still exist afterwards.
        reply(add, camera, new Intent());
        assertTrue(shot.exists());
    }

    @Test
    public void rowTapOpensExpenseAndSavesNewPrice() throws Exception {
        int trip = tripWithRates();
        addExpense(trip, "Sushi", 1000, "JPY", 8, 0, 0, "2026-03-02 12:00:00");
        ListActivity list = start(ListActivity.class, tripIntent(trip));
        // Tapping a row opens ItemActivity for that expense.
        row(expenseTab(list), 0).performClick();
        Intent open = nextStarted(list);
        ItemActivity item = start(ItemActivity.class, open);
        assertEquals("Sushi", text(item, R.id.edittext1));

        type(item, R.id.edittext2, "2500");
        save(item);

        assertTrue(item.isFinishing());
        ExpenseItem stored = repository.getExpenses(trip, "", "", "").get(0);
        assertEquals(2500, stored.getPrice(), 0);
        // Only the price changes; the stored rate stays at 8.
        assertEquals(8, stored.getRate(), 0);
        reply(list, open, shadowOf(item).getResultIntent());
        // Passing back the result rebinds the tab, which shows the new price with a grouping
        // comma.
        assertTrue(shownText(expenseTab(list)).contains("2,500"));
    }

    @Test
    public void rowDeleteButtonRemovesExpenseAfterConfirm() throws Exception {
        int trip = tripWithRates();
        addExpense(trip, "Sushi", 1000, "JPY", 8, 0, 0, "2026-03-02 12:00:00");
        addExpense(trip, "Ramen", 900, "JPY", 8, 0, 0, "2026-03-03 12:00:00");
        ListActivity list = start(ListActivity.class, tripIntent(trip));
        RecyclerView rv = expenseTab(list);
        View sushi = null;
        // The row is picked by its heading text rather than its position, so the test does not
        // rest on how the tab sorts the two expenses.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (((TextView) child.findViewById(R.id.mHeadText)).getText().toString().equals("Sushi")) sushi = child;
        }
        sushi.findViewById(R.id.delete_btn).performClick();
        // idle lets the confirmation dialog show, and the row is deleted only after confirm.
        idle();
        confirm();

        ArrayList<ExpenseItem> rows = repository.getExpenses(trip, "", "", "");
        assertEquals(1, rows.size());
        assertEquals("Ramen", rows.get(0).getTitle());
        String shown = shownText(expenseTab(list));
        assertFalse(shown, shown.contains("Sushi"));
        assertTrue(shown, shown.contains("Ramen"));
    }

    @Test
    public void previewDeletesPhotoOfExpense() throws Exception {
        int trip = tripWithRates();
        addExpense(trip, "Sushi", 1000, "JPY", 8, 0, 0, "2026-03-02 12:00:00");
        int id = repository.getExpenses(trip, "", "", "").get(0).getRowId();
        // The image row is added straight to the repository, so ItemActivity shows it as the
        // thumbnail in the first frame.
        repository.insertImage(id, writeImage("a.png").getAbsolutePath());
        ItemActivity item = start(ItemActivity.class,
                new Intent(context, ItemActivity.class).putExtra("p_idx", trip).putExtra("m_idx", id));

        ((FrameLayout) item.findViewById(R.id.camera_frame1)).getChildAt(0).performClick();
        Intent previewIntent = nextStarted(item);
        ImagePreviewActivity preview = start(ImagePreviewActivity.class, previewIntent);
        ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        idle();
        confirm();

        assertTrue(preview.isFinishing());
        assertEquals(0, repository.getImageUrls(id).size());
        reply(item, previewIntent, shadowOf(preview).getResultIntent());
        // Once the preview's result comes back, the thumbnail is removed from the frame.
        assertFalse(((FrameLayout) item.findViewById(R.id.camera_frame1)).getChildAt(0) instanceof BorderedImageView);
    }

    /** Picks a date and a time (month from 0) in the screen's pickers, as a user does. */
    private static void pickDateTime(Activity screen, int year, int month, int day, int hour, int minute) {
        // edittext3 opens the date dialog and edittext4 the time dialog. Each value is set on its
        // dialog and the positive button pressed, and idle lets the field update before the next
        // touch.
        touch(screen, R.id.edittext3);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        touch(screen, R.id.edittext4);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void savesPickedDateAndTimeWhereLocaleJoinsThemWithComma() throws Exception {
        // The default locale is fixed before any screen formats the picked values. Add, edit and
        // budget must each read back the exact minute that was picked.
        Locale.setDefault(Locale.US);
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        int trip = tripWithRates();
        ListActivity list = start(ListActivity.class, tripIntent(trip));
        clickMenu(list, R.id.action_add_expense);
        AddItemActivity add = start(AddItemActivity.class, nextStarted(list));
        type(add, R.id.edittext1, "Matcha");
        type(add, R.id.edittext2, "750");
        pickDateTime(add, 2026, 2, 3, 19, 30);
        save(add);
        ExpenseItem stored = repository.getExpenses(trip, "", "", "").get(0);
        assertEquals("2026-03-03 19:30", minutes.format(stored.getDate()));

        ItemActivity item = start(ItemActivity.class, new Intent(context, ItemActivity.class)
                .putExtra("p_idx", trip).putExtra("m_idx", stored.getRowId()));
        // Editing the same row through ItemActivity must also save the new pick.
        pickDateTime(item, 2026, 2, 4, 8, 15);
        save(item);
        assertEquals("2026-03-04 08:15", minutes.format(repository.getExpense(stored.getRowId()).getDate()));

        clickMenu(list, R.id.action_add_budget);
        AddBudgetActivity budget = start(AddBudgetActivity.class, nextStarted(list));
        type(budget, R.id.edittext1, "50000");
        pickDateTime(budget, 2026, 2, 1, 9, 5);
        save(budget);
        // The budget screen saves in JPY, this trip's starting currency, so the budget is read
        // back under JPY.
        assertEquals("2026-03-01 09:05", minutes.format(repository.getBudgets(trip, "JPY").get(0).getDate()));
    }

    @Test
    public void saveRefusesMissingTitleOrPrice() throws Exception {
        int trip = tripWithRates();
        AddItemActivity add = start(AddItemActivity.class, new Intent(context, AddItemActivity.class).putExtra("p_idx", trip));
        // Title is checked before price: with only a price typed, the title error shows.
        type(add, R.id.edittext2, "5");
        save(add);
        assertEquals(context.getString(R.string.error_title), ShadowToast.getTextOfLatestToast());
        type(add, R.id.edittext1, "Tea");
        type(add, R.id.edittext2, "");
        save(add);
        assertEquals(context.getString(R.string.error_price), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, repository.getExpenses(trip, "", "", "").size());

        addExpense(trip, "Sushi", 1000, "JPY", 8, 0, 0, "2026-03-02 12:00:00");
        int id = repository.getExpenses(trip, "", "", "").get(0).getRowId();
        ItemActivity item = start(ItemActivity.class,
                new Intent(context, ItemActivity.class).putExtra("p_idx", trip).putExtra("m_idx", id));
        type(item, R.id.edittext1, "");
        save(item);
        assertEquals(context.getString(R.string.error_title), ShadowToast.getTextOfLatestToast());
        assertFalse(item.isFinishing());
        // A refused edit leaves the stored row unchanged.
        assertEquals("Sushi", repository.getExpense(id).getTitle());
    }

    @Test
    public void shortlistPutsTripCountryAndHomeFirstThenRecent() throws Exception {
        tripWithRates();
        HandtripRepository rates = new HandtripRepository(context, "KRW");
        // For a trip in JP the list has six entries: the trip's currency first, home KRW second,
        // and a last entry with no country code that opens the full list.
        ArrayList<CurrencyInfo> list = rates.getCountryShortlist("JP");
        assertEquals(6, list.size());
        assertEquals("JPY", list.get(0).getIso());
        assertEquals("KRW", list.get(1).getIso());
        assertEquals(null, list.get(5).getCode());

        // A country just used moves to third place, after the trip's and the home currency.
        rates.markCountryUsed("TH");
        list = rates.getCountryShortlist("JP");
        assertEquals("TH", list.get(2).getCode());
        // a trip in the home country lists KRW once
        list = rates.getCountryShortlist("KR");
        assertEquals("KRW", list.get(0).getIso());
        // The loop stops before the last entry, the one that opens the full list.
        for (int i = 1; i < list.size() - 1; i++) assertFalse("KRW".equals(list.get(i).getIso()));
    }

    @Test
    public void ratesConvertToHomeAndManualRateWinsUntilReset() throws Exception {
        tripWithRates();
        HandtripRepository rates = new HandtripRepository(context, "KRW");
        // Rates are in home units: KRW itself is 1, USD is KRW's dollar rate of 1200, and JPY is
        // 1200 / 150 = 8.
        assertEquals(1.0, rates.getCurrency("KRW").getRate(), 1e-9);
        assertEquals(1200, rates.getCurrency("USD").getRate(), 1e-9);
        assertEquals(8, rates.getCurrency("JPY").getRate(), 1e-9);

        // A manual rate wins: a later update to JPY's dollar rate leaves it at 10.
        rates.setManualRate("JPY", "JP", 10);
        assertEquals(10, rates.getCurrency("JPY").getRate(), 1e-9);
        assertTrue(rates.getCurrency("JPY").isManualRate());
        rates.updateCountryRate("JPY", 100);
        assertEquals(10, rates.getCurrency("JPY").getRate(), 1e-9);

        // After the reset the next update applies again: 1200 / 100 = 12.
        rates.resetManualUpdate("JPY", "JP");
        rates.updateCountryRate("JPY", 100);
        assertEquals(12, rates.getCurrency("JPY").getRate(), 1e-9);
        assertFalse(rates.getCurrency("JPY").isManualRate());
    }
}
