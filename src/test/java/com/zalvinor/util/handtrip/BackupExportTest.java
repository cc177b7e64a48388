/*
 * Drives MainActivity the way a user does through the export and backup menus, then checks the
 * written files and the repository. setUpStorage points the public folders at one temp folder and
 * grants storage permissions, so the exported and backup files can be found on disk. savedPath
 * reads each file's location from the "saved" dialog. restoreFromPicker opens ZipFilePicker with
 * MainActivity's own request and sends the picker's result back. The backup test wipes the
 * database and restores twice. The export tests check the XLS and CSV columns and the amount in
 * the home currency.
 */
package com.zalvinor.util.handtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupMenu;

import au.com.bytecode.opencsv.CSVReader;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** One trip exported from its card, the backup zip and its restore, all trips exported. */
public class BackupExportTest extends AppTestCase {
    private File storage;
    private String[] header;

    @Before
    public void setUpStorage() throws Exception {
        storage = useExternalStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The header labels are read from resources, so the assertions do not depend on the
        // locale's wording.
        header = context.getResources().getStringArray(R.array.export_header);
    }

    @Test
    public void exportOneTripFromItsCardAsXlsAndCsvAndShareIt() throws Exception {
        int trip = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        addExpense(trip, "Ramen", 1234, "JPY", 9.5, 1, 0, "2026-03-02 12:30:00");
        MainActivity main = start(MainActivity.class);

        exportFromCard(main, 0);
        // The path is read while the "saved" dialog is the latest one, before confirm presses its
        // button.
        File xls = new File(savedPath());
        confirm();
        // Confirming the "saved" dialog is what starts the share chooser, which wraps the SEND
        // intent.
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/xls", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream is a content Uri for the exported file, served through FileProvider with the
        // roots set up in AppTestCase.
        assertTrue(stream.toString(), stream.getPath().endsWith(xls.getName()));

        jxl.Sheet sheet = jxl.Workbook.getWorkbook(xls).getSheet(0);
        // There are two rows: the header and the single expense.
        assertEquals(2, sheet.getRows());
        // The home-currency column's header carries the "₩" symbol that AppTestCase stores in the
        // preferences.
        assertEquals(header[11] + "(₩)", sheet.getCell(11, 0).getContents());
        assertEquals("Tokyo", sheet.getCell(0, 1).getContents());
        assertEquals("2026-03-01", sheet.getCell(1, 1).getContents());
        assertEquals("2026-03-05", sheet.getCell(2, 1).getContents());
        assertEquals("Japan", sheet.getCell(3, 1).getContents());
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The cell is formatted in GMT, which gives back the stored wall time 12:30.
        assertEquals("2026-03-02 12:30:00", utc.format(((jxl.DateCell) sheet.getCell(4, 1)).getDate()));
        assertEquals(context.getResources().getStringArray(R.array.checkout_type)[1], sheet.getCell(5, 1).getContents());
        assertEquals(context.getResources().getStringArray(R.array.item_category)[0], sheet.getCell(6, 1).getContents());
        assertEquals("Ramen", sheet.getCell(7, 1).getContents());
        assertEquals("JPY", sheet.getCell(8, 1).getContents());
        assertEquals(1234, ((jxl.NumberCell) sheet.getCell(9, 1)).getValue(), 1e-9);
        assertEquals(9.5, ((jxl.NumberCell) sheet.getCell(10, 1)).getValue(), 1e-9);
        // The column holds the price in the home currency: 1234 × 9.5 = 11723.
        assertEquals(11723, ((jxl.NumberCell) sheet.getCell(11, 1)).getValue(), 1e-9);

        exportFromCard(main, 1);
        List<String[]> rows = readCsv(new File(savedPath()));
        assertEquals(2, rows.size());
        assertTrue(rows.get(0)[11], rows.get(0)[11].startsWith(header[11]));
        assertEquals(header[0], rows.get(0)[0]);
        String[] row = rows.get(1);
        SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals("Tokyo", row[0]);
        // CSV dates use the default locale's medium formats (Korea, set in AppTestCase), unlike
        // the plain "2026-03-01" in the XLS.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(stored.parse("2026-03-01 00:00:00")), row[1]);
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(stored.parse("2026-03-02 12:30:00")), row[4]);
        assertEquals("Ramen", row[7]);
        assertEquals("JPY", row[8]);
        assertEquals(1234, Double.parseDouble(row[9]), 1e-9);
        assertEquals(9.5, Double.parseDouble(row[10]), 1e-9);
        assertEquals(11723, Double.parseDouble(row[11]), 1e-9);
    }

    @Test
    public void backUpAllTripsThenRestoreThemTwice() throws Exception {
        int trip = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        // Snacks is used by no expense. The later restore is expected to bring back only Souvenir.
        addCategory("Snacks", 1, 0xff00ff00);
        int souvenir = addCategory("Souvenir", 4, 0xffcc3366);
        // An own category is stored on an expense as 100 + its index.
        addExpense(trip, "Charm", 1200, "JPY", 9.5, 1, 100 + souvenir, "2026-03-02 12:30:00");
        repository.insertBudget(trip, 50000, 9.0, "JPY", "Food money", "cash", "2026-03-01 10:00:00");
        File photo = new File(storage, "Pictures/handtrip_photo_1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        // getMaxExpenseId gives the id of the expense just added, so the photo belongs to "Charm".
        repository.insertImage(repository.getMaxExpenseId(trip), photo.getAbsolutePath());

        MainActivity main = start(MainActivity.class);
        clickMenu(main, R.id.action_backup_all);
        File zip = new File(savedPath());
        // "Download" is the downloads folder under the shared temp root.
        assertTrue(zip.getPath(), zip.isFile() && zip.getParentFile().getName().equals("Download"));

        // The database is emptied and the original photo deleted, so everything asserted below
        // must come from the zip.
        freshDatabase();
        photo.delete();
        main = start(MainActivity.class);
        restoreFromPicker(main, zip);
        assertEquals(context.getString(R.string.restore_complete), ShadowToast.getTextOfLatestToast());

        ArrayList<Project> trips = repository.getProjects();
        assertEquals(1, trips.size());
        Project restored = trips.get(0);
        assertEquals("Tokyo", restored.getTitle());
        assertEquals("Japan", restored.getCountry());
        assertEquals("JP", restored.getCountryCode());
        assertEquals("2026-03-01 00:00:00", restored.getStartDatetime());
        assertEquals("2026-03-05 00:00:00", restored.getEndDatetime());
        ArrayList<Category> categories = repository.getCategories();
        assertEquals(1, categories.size());
        Category category = categories.get(0);
        assertEquals("Souvenir", category.getLabel());
        assertEquals(4, category.getIcon());
        assertEquals(0xffcc3366, category.getColor());
        ExpenseItem expense = repository.getExpenses(restored.getProjectId(), "", "", "").get(0);
        assertEquals("Charm", expense.getTitle());
        assertEquals(1200, expense.getPrice(), 1e-9);
        assertEquals("JPY", expense.getUnit());
        assertEquals(9.5, expense.getRate(), 1e-9);
        assertEquals(1, expense.getCheckoutType());
        assertEquals("2026-03-02 12:30:00", expense.getDisplayDate());
        // The restored expense points at the category's new index, not at the index saved in the
        // backup.
        assertEquals(100 + category.getIndex(), expense.getCategoryIndex());
        TripEntry budget = repository.getBudgetItems(restored.getProjectId()).get(0);
        assertEquals(50000, budget.getAmount(), 1e-9);
        assertEquals(9.0, budget.getRate(), 1e-9);
        assertEquals("JPY", budget.getUnit());
        assertEquals("Food money", budget.getTitle());
        assertEquals("cash", budget.getMemo());
        assertEquals("2026-03-01 10:00:00", budget.getDateTime());
        assertEquals(1, repository.getImages().size());
        assertEquals(expense.getRowId(), repository.getImages().get(0).getExpenseId());
        // the photo comes back into the app's photo folder, whatever folder the backup names
        File restoredPhoto = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "handtrip/handtrip_photo_1.jpg");
        assertEquals(restoredPhoto.getAbsolutePath(), repository.getImages().get(0).getPath());
        assertEquals(4, Files.readAllBytes(restoredPhoto.toPath()).length);
        // The photo is written to the app's photo folder, not back to its old place.
        assertFalse(photo.exists());
        assertTrue(shownText(main.findViewById(R.id.trip_list)).contains("Tokyo"));

        // A second restore adds the trip again, reusing the own category that now exists.
        restoreFromPicker(main, zip);
        // The second restore appends the trip rather than replacing it.
        assertEquals(2, repository.getProjects().size());
        // The category count stays at 1 because the existing "Souvenir" is reused.
        assertEquals(1, repository.getCategories().size());
        ExpenseItem again = repository.getExpenses(lastProjectId(), "", "", "").get(0);
        assertEquals(100 + category.getIndex(), again.getCategoryIndex());
    }

    @Test
    public void exportAllTripsAsXlsAndCsv() throws Exception {
        int tokyo = addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
        int souvenir = addCategory("Souvenir", 4, 0xffcc3366);
        addExpense(tokyo, "Charm", 1000, "JPY", 9.5, 0, 100 + souvenir, "2026-03-02 12:30:00");
        int paris = addTrip("Paris", "2026-04-01 00:00:00", "2026-04-03 00:00:00");
        addExpense(paris, "Museum", 20, "EUR", 1450, 1, 2, "2026-04-02 10:00:00");
        MainActivity main = start(MainActivity.class);

        clickMenu(main, R.id.action_export_all);
        // 0 chooses XLS; 1 below chooses CSV.
        pickItem(0);
        jxl.Sheet sheet = jxl.Workbook.getWorkbook(new File(savedPath())).getSheet(0);
        // There are three rows: the header and one expense per trip. The trips' order is not
        // assumed, so each row is checked by its title.
        assertEquals(3, sheet.getRows());
        assertEquals(header[11] + "(₩)", sheet.getCell(11, 0).getContents());
        String[] categories = context.getResources().getStringArray(R.array.item_category);
        for (int r = 1; r < 3; r++) {
            boolean isParis = sheet.getCell(0, r).getContents().equals("Paris");
            assertEquals(isParis ? "Museum" : "Charm", sheet.getCell(7, r).getContents());
            assertEquals(isParis ? categories[2] : "Souvenir", sheet.getCell(6, r).getContents());
            // Paris gives 20 × 1450 = 29000 and Tokyo gives 1000 × 9.5 = 9500.
            assertEquals(isParis ? 29000 : 9500, ((jxl.NumberCell) sheet.getCell(11, r)).getValue(), 1e-9);
        }
        // The two data rows belong to different trips, so neither trip is listed twice.
        assertTrue(!sheet.getCell(0, 1).getContents().equals(sheet.getCell(0, 2).getContents()));

        clickMenu(main, R.id.action_export_all);
        pickItem(1);
        List<String[]> rows = readCsv(new File(savedPath()));
        assertEquals(3, rows.size());
        assertEquals(header[7], rows.get(0)[7]);
        StringBuilder titles = new StringBuilder();
        for (String[] row : rows.subList(1, 3)) {
            // Parsing and re-appending the amount gives "29000.0" whatever number format the CSV
            // used.
            titles.append(row[0]).append(':').append(row[6]).append(':').append(Double.parseDouble(row[11])).append(' ');
        }
        assertTrue(titles.toString(), titles.toString().contains("Paris:" + categories[2] + ":29000.0"));
        assertTrue(titles.toString(), titles.toString().contains("Tokyo:Souvenir:9500.0"));
    }

    /** Card menu → backup → XLS (0) or CSV (1) → confirm. */
    private static void exportFromCard(MainActivity main, int type) {
        RecyclerView list = main.findViewById(R.id.trip_list);
        // Measuring and laying out makes the RecyclerView create its rows; without this,
        // getChildAt(0) has no card to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.more_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the backup item, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item_backup));
        idle();
        // This picks the format, then confirm presses the positive button of the dialog that
        // follows.
        pickItem(type);
        confirm();
    }

    /** The file path the "saved" dialog shows after the blank line. */
    private static String savedPath() {
        Dialog dialog = latestDialog();
        String message = (dialog instanceof MaterialDialog ? ((MaterialDialog) dialog).getContentView().getText()
                : shadowOf((AlertDialog) dialog).getMessage()).toString();
        // The path is the text after the last new line, for example "…\n\n/x/a.xls" gives
        // "/x/a.xls"; with no new line, lastIndexOf gives -1 and the whole message is returned.
        return message.substring(message.lastIndexOf('\n') + 1);
    }

    private void restoreFromPicker(MainActivity main, File zip) {
        clickMenu(main, R.id.action_restore);
        Intent request = nextStarted(main);
        // The picker is started with the intent MainActivity sent, as the system would start it.
        ZipFilePicker picker = start(ZipFilePicker.class, request);
        ListView files = picker.findViewById(R.id.zip_list);
        // This holds only while the backup is the one .zip in the downloads folder.
        assertEquals(1, files.getAdapter().getCount());
        assertEquals(zip.getName(), files.getAdapter().getItem(0));
        // Clicking position 0 sets RESULT_OK with the file Uri and finishes the picker.
        files.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Feeding the picker's result back to MainActivity is what runs the restore.
        reply(main, request, shadowOf(picker).getResultIntent());
        // Laying out again lets shownText see the trip cards added by the restore.
        RecyclerView list = main.findViewById(R.id.trip_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }

    private int addCategory(String label, int icon, int colour) {
        Category category = new Category();
        category.setLabel(label);
        category.setIcon(icon);
        category.setColor(colour);
        // The returned value is used as the category's index in the 100 + index encoding.
        return repository.insertCategory(category);
    }

    /** Starts again on an empty database, as on a new phone. */
    private void freshDatabase() throws Exception {
        resetDatabase();
        // resetDatabase has already closed the static connection, so the database file can be
        // deleted and is created again empty.
        context.deleteDatabase("smtm.db");
        repository = new HandtripRepository(context, "KRW");
        assertEquals(0, repository.getProjects().size());
    }

    private static List<String[]> readCsv(File file) throws Exception {
        CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        List<String[]> rows = reader.readAll();
        reader.close();
        return rows;
    }
}
