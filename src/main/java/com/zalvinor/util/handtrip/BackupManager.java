/*
 * Backs up, restores and exports the trip projects, expense items, budgets, custom categories and
 * images kept by HandtripRepository, with all output files going to the public Downloads folder.
 * createBackupZip fills five CSV tables and an image path list, then zips them flat under their
 * base names. restoreBackup unzips such an archive into restoreDir and reads it back in a fixed
 * order: images first, then categories, then each project with its items and budgets, so that old
 * row ids can be remapped to new ones. Custom categories are stored on items as their category
 * index plus 100. Below 100 the value is an index into the built-in item_category array, and every
 * export and the restore use the same offset. The CSV and XLS exports turn each expense into one
 * row of 13 readable columns.
 */
package com.zalvinor.util.handtrip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nononsenseapps.filepicker.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jxl.Workbook;
import jxl.format.CellFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Holds one repository, the resource string arrays, the category caches and the formats for every
 * operation, and the restore state is kept in fields between calls: images is filled by loadImages
 * and read by restoreImage, while categories and categoryById are rebuilt by reloadCaches and
 * extended by findOrAddCategory.
 */
public class BackupManager {

    /**
     * Scratch folder Downloads/handtrip_restore that restoreBackup unzips into; restoreFile takes
     * image files from it and deleteRestoreDir empties it after each restore.
     */
    final File restoreDir;
    File downloadsDir;
    private Context context;
    private HandtripRepository dataSource;
    private String[] checkoutTypes;
    private String[] itemCategories;
    private String[] exportHeaders;
    private ArrayList<Category> categories;
    /**
     * Maps a category's own index, without the +100 offset, to its Category; exports look up a
     * stored value of 105 here under key 5.
     */
    private SparseArray<Category> categoryById = new SparseArray<>();
    private DateFormat localDateTimeFormat;
    private DateFormat localDateFormat;
    /**
     * The date as yyyyMMdd, fixed once in the constructor, so every file this instance writes
     * carries that day in its name even if the instance lives past midnight.
     */
    private String fileTimestamp;
    private CellFormat dateTimeCellFormat;
    private CellFormat twoDecimalCellFormat;
    private CellFormat sixDecimalCellFormat;
    /**
     * Base names of the five tables inside a backup archive; restoreBackup looks for exactly these
     * names in restoreDir because zipFiles stores entries under their base names only.
     */
    private final String projectFileName = "handtrip_project.csv";
    private final String itemFileName = "handtrip_item.csv";
    private final String budgetFileName = "handtrip_budget.csv";
    private final String imageFileName = "handtrip_image.csv";
    private final String categoryFileName = "handtrip_category.csv";
    private SimpleDateFormat fileDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Image rows read from the backup for the current restore; restoreBackup replaces the list on
     * each call so rows from an earlier restore are not attached again.
     */
    private ArrayList<ListRow> images;

    /**
     * The Activity or other Context passed in is kept and used for resources, dialogs and toasts;
     * showToast and loadImages cast it to Activity, so those paths need an Activity.
     */
    public BackupManager (Context context) {
        this.context = context;
        this.dataSource = new HandtripRepository(this.context, "");

        // Needs dataSource assigned above, because it reads the category table through it.
        reloadCaches();

        this.checkoutTypes = this.context.getResources().getStringArray(R.array.checkout_type);
        this.itemCategories = this.context.getResources().getStringArray(R.array.item_category);
        this.exportHeaders = this.context.getResources().getStringArray(R.array.export_header);

        // append currency label to header
        SharedPreferences sharedPref = this.context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // When a currency code is saved, the twelfth export header (index 11, the total column)
        // gets the currency symbol in parentheses; with symbol "$" a header "Total" becomes
        // "Total($)". The XLS exports use this array, and an empty preference leaves the header
        // unchanged.
        String currency = sharedPref.getString("country_currency", "");
        if (!currency.equals("")) {
            String currencySymbol = dataSource.getCurrencySymbol(currency);
            this.exportHeaders[11] += "(" + currencySymbol + ")";
        }
        this.localDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        this.localDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // yyyyMMdd keeps names sortable and free of path-unsafe characters, e.g.
        // handtrip_20xx0101_all.csv style names built from this value.
        fileTimestamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
        dateTimeCellFormat = new WritableCellFormat(new jxl.write.DateFormat("yyyy-MM-dd hh:mm:ss"));
        sixDecimalCellFormat = new WritableCellFormat(new jxl.write.NumberFormat("#.000000"));
        twoDecimalCellFormat = new WritableCellFormat(new jxl.write.NumberFormat("#.00"));
        // All exports, backups and the restore scratch folder live under the public Downloads
        // directory.
        downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        restoreDir = new File(downloadsDir.getAbsolutePath().concat("/handtrip_restore"));
    }

    /**
     * Returns the stored index of the first category whose label matches exactly. If none matches,
     * it inserts a new category with the given icon and color, parsed as integers, and adds it to
     * both caches so later rows with the same label reuse it. A non-numeric icon or color throws
     * NumberFormatException to the caller.
     */
    private int findOrAddCategory(String label, String icon, String color) {
        int index = 0;
        boolean found = false;
        // index counts loop positions here, but it is replaced by s.getIndex() on a match and by
        // the insert result otherwise, so the position count never reaches the caller.
        for(Category s: this.categories) {

            if (s.getLabel().equals(label)) {
                found = true;
                index = s.getIndex();
                break;
            }
            index++;
        }
        Category category;
        // The cache updates keep a second row with the same label inside one restore from creating
        // a duplicate category.
        if (!found) {
            category = new Category();
            category.setLabel(label);
            category.setIcon(Integer.parseInt(icon));
            category.setColor(Integer.parseInt(color));
            // The repository's returned id becomes the category index, which loadCategories then
            // offsets by 100.
            index = this.dataSource.insertCategory(category);
            category.setIndex(index);
            this.categories.add(category);
            this.categoryById.append(index, category);
        }
        return index;
    }

    /**
     * Scans every backed-up image row and, for each one whose old expense id equals oldItemId,
     * links the image to newItemId in the database and copies its file back out of restoreDir.
     * Several images may belong to one item, so there is no break after the first match.
     */
    private void restoreImage(int oldImageId, int newItemId) {
        for(int i=0; i < this.images.size(); i++) {
            if (oldImageId == this.images.get(i).getExpenseId()) {
                ListRow image = this.images.get(i);
                this.dataSource.insertImage(newItemId, image.getPath());
                // The path was already rewritten by loadImages to point into this device's photo
                // folder; restoreFile derives the source name in restoreDir from the same base
                // name.
                this.restoreFile(image.getPath());
            }
        }
    }

    /**
     * Reads the whole budgets table and inserts, under newProjectId, only the rows whose project
     * id column equals oldProjectId. Columns follow createBackupZip: 0 project title, 1 budget id,
     * 2 project id, 3 amount, 4 unit, 5 rate, 6 symbol, 7 title, 8 memo, 9 date. Title and symbol
     * are not restored. Any bad row ends the loop, because the catch is outside it, and the
     * budgets inserted before that row stay.
     */
    private void loadBudgets(String budgetsFilePath, int oldProjectId, int newProjectId) {
        try {
            CSVReader reader = new CSVReader(new FileReader(budgetsFilePath));
            List<String[]> records = reader.readAll();
            reader.close();
            for (String[] entries :records) {
                // A non-numeric project id throws here, which also ends the loop for the remaining
                // rows.
                int projectId = Integer.parseInt(entries[2]);
                if(projectId == oldProjectId) {
                    double amount = Double.parseDouble(entries[3]);
                    String unit = entries[4];
                    double rate = Double.parseDouble(entries[5]);
                    String title = entries[7];
                    String memo = entries[8];
                    String updatedAt;
                    // An all-digit date is read as epoch seconds and turned into a "yyyy-MM-dd
                    // HH:mm:ss" string, e.g. "1500000000" becomes 1500000000000 ms before
                    // formatting. Any other text is passed on unchanged, on the assumption that it
                    // is already in that form.
                    if (AppUtils.isInteger(entries[9])) {
                        long timestamp = Integer.parseInt(entries[9]) * 1000L;
                        updatedAt = this.fileDateTimeFormat.format(new Date(timestamp));
                    } else {
                        updatedAt = entries[9];
                    }

                    dataSource.insertBudget(newProjectId, amount, rate, unit, title, memo, updatedAt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole items table and inserts, under newProjectId, only the rows of oldProjectId,
     * remapping custom category values through the map built by loadCategories. Columns: 0 project
     * id, 1 display date, 2 checkout type, 3 category value, 4 title, 5 unit, 6 price, 7 rate, 8
     * symbol, 9 old item id, 10 memo. As in loadBudgets, one unparsable row stops the rest.
     */
    private void loadItems(String itemsFilePath, int oldProjectId, int newProjectId, SparseArray<Integer> categories) {

        try {
            CSVReader reader = new CSVReader(new FileReader(itemsFilePath));
            List<String[]> records = reader.readAll();
            reader.close();
            for (String[] entries :records) {

                // restoreBackup calls this once per project and the file is read again each time,
                // so the cost grows with projects times item rows.
                int projectId = Integer.parseInt(entries[0]);
                if (projectId == oldProjectId) {
                    ExpenseItem item = new ExpenseItem();
                    item.setProjectId(newProjectId);
                    // Display dates may be all-digit epoch values or preformatted text, and each
                    // form goes through its own setter.
                    if (AppUtils.isInteger(entries[1])) {
                        item.setDisplayDateFromEpoch(Integer.parseInt(entries[1]));
                    } else {
                        item.setDisplayDate(entries[1]);
                    }
                    int category = Integer.parseInt(entries[3]);
                    item.setCheckoutType(Integer.parseInt(entries[2])); // checkout type
                    // A value found in the map is an old custom category (old index + 100) and is
                    // replaced by its new index + 100; e.g. the map 103 -> 107 turns 103 into 107.
                    // Built-in values such as 2 are not keys and pass through unchanged.
                    item.setCategoryIndex(categories.indexOfKey(category) >= 0 ? (int) categories.get(category) : category);
                    item.setTitle(entries[4]);
                    item.setUnit(entries[5]);
                    item.setPrice(Double.parseDouble(entries[6]));
                    item.setRate(Double.parseDouble(entries[7]));
                    item.setSymbol(entries[8]);
                    item.setMemo(entries[10]);
                    // The old row id is needed only to find this item's images, because image rows
                    // reference items by their pre-backup id.
                    int oldItemId = Integer.parseInt(entries[9]);
                    int newItemId = this.dataSource.insertExpenseAndGetId(item);
                    // attach the images of the old item to the restored one
                    restoreImage(oldItemId, newItemId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts each entry of the archive at the given URI string directly into destDir under the
     * entry's own name and returns true only if every entry was written. Subdirectories are not
     * created, so only flat archives such as those from zipFiles can be extracted. Any exception
     * is logged and gives false, possibly after some entries were already written.
     */
    private boolean unzip(String filePath, String destDir) {
        boolean result = false;
        byte[] buffer = new byte[1024];
        try{
            // The path arrives as a URI string from the file picker and is resolved to a File
            // through that library's Utils.
            Uri zipUri = Uri.parse(filePath);
            File file = Utils.getFileForUri(zipUri);
            FileInputStream is = new FileInputStream(file);
            ZipInputStream zis = new ZipInputStream(is);
            ZipEntry ze;
            // Canonical form lets the check below compare real paths after "..", "." and links are
            // resolved.
            File destRoot = new File(destDir).getCanonicalFile();

            while((ze = zis.getNextEntry()) != null){
                File outFile = new File(destRoot, ze.getName());
                // Rejects any entry whose resolved path is not strictly inside destRoot, e.g.
                // "../x.csv" or an absolute name. The trailing separator also rejects a sibling
                // folder that merely shares the prefix, such as handtrip_restore2, and the
                // exception aborts the whole extraction.
                if (!outFile.getCanonicalPath().startsWith(destRoot.getPath() + File.separator)) {
                    throw new IOException("Zip entry outside of target directory: " + ze.getName());
                }
                // An existing file of the same name is overwritten, so a leftover from an earlier
                // restore is replaced.
                FileOutputStream fout = new FileOutputStream(outFile);
                int length;
                while((length=zis.read(buffer)) > 0) {
                    fout.write(buffer, 0, length);
                }
                fout.close();
                zis.closeEntry();
                fout.close();
            }
            zis.close();
            // Reached only when the entry loop ran to the end; an archive with no entries also
            // gives true.
            result = true;
        } catch(Exception e){
            Log.e("Decompress", "unzip", e);
        }
        return result;
    }

    /**
     * Writes every listed file into one ZIP at zipFile, naming each entry by the text after the
     * last "/". Two sources with the same base name therefore give duplicate entry names, and
     * ZipOutputStream throws on a duplicate. On any failure the partial archive is deleted and
     * false is returned.
     */
    private boolean zipFiles(ArrayList<String> files, String zipFile) {
        boolean result = false;
        int BUFFER = 2048;
        Log.d("info", "zipPath:" + zipFile);
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            for(int i = 0; i < files.size(); i++) {
                Log.d("info", files.get(i));
                FileInputStream fi = new FileInputStream(files.get(i));
                origin = new BufferedInputStream(fi, BUFFER);

                // Base names keep the archive flat, which is what unzip and restoreBackup expect.
                ZipEntry entry = new ZipEntry(files.get(i).substring(files.get(i).lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            out.close();
            dest.close();
            result = true;
        } catch(Exception e) {
            e.printStackTrace();
            // Removing the half-written archive means a failed backup leaves no unusable zip
            // behind.
            File f = new File(zipFile);
            f.delete();
        }
        return result;
    }

    /**
     * Shows a short toast from any thread by posting it to the UI thread of the Activity held in
     * context.
     */
    private void showToast(final String label) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, label, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reloads the category caches, then reads the backup's category rows (label, icon, color, old
     * stored value) and returns a map from each old stored value to the new stored value. A
     * missing or unreadable file is caught and yields an empty or partial map, and items whose
     * category value is then absent from the map keep their raw values.
     */
    private SparseArray<Integer> loadCategories(String categoryFilePath) {
        SparseArray<Integer> result = new SparseArray<Integer>();
        int index=0;
        // Matching must run against the categories currently in the database, not against caches
        // from before earlier restores or edits.
        this.reloadCaches();

        String[] staticCategories = this.context.getResources().getStringArray(R.array.item_category);
        try {
            CSVReader reader = new CSVReader(new FileReader(categoryFilePath));
            List<String[]> records = reader.readAll();
            reader.close();
            for (String[] entries :records) {
                // An existing category with the same label is reused and its icon and color in the
                // backup are ignored; only unmatched labels are inserted.
                index = this.findOrAddCategory(entries[0], entries[1], entries[2]);
                if (index >= 0) {
                    int oldIndex = Integer.parseInt(entries[3]); // old category id
                    // Adds back the custom offset so map values are in the same stored form as
                    // item category values; e.g. new index 7 becomes 107 and is mapped from an old
                    // 103.
                    index = index + 100;
                    result.append(oldIndex, index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private String getLocalString(int input) {
        return this.context.getString(input);
    }

    /**
     * Appends one ListRow per backed-up image row (0 image id, 1 old item id, 2 old absolute path)
     * to images. The path is rebased onto this device's photo folder so files from another device
     * land in a valid place. One bad row stops reading the rest, and a missing file leaves the
     * list empty.
     */
    private void loadImages(String filePath) {
        CSVReader reader;
        // PhotoManager is built from the context cast to Activity, so this needs an Activity
        // context.
        File photoDir = new PhotoManager((Activity) context).getPhotoDirectory();
        try {
            reader = new CSVReader(new FileReader(filePath));
            List<String[]> records = new ArrayList<String[]>();
            records = reader.readAll();
            reader.close();
            for (String[] entries :records) {
                ListRow image = new ListRow();
                image.setId(Integer.parseInt(entries[0])); // image.id
                image.setExpenseId(Integer.parseInt(entries[1])); // image.item_id
                // image.absolutePath: the photo comes back into this device's photo folder, under its file name
                image.setPath(new File(photoDir, new File(entries[2]).getName()).getPath());
                this.images.add(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the files directly inside restoreDir and then the folder itself. Deeper levels are
     * not descended, which is enough because unzip writes only flat entries.
     */
    private void deleteRestoreDir(){
        if (restoreDir.exists()) {
            // a directory can only be deleted once it is empty
            File[] children = restoreDir.listFiles();
            if (children != null) {
                for (File child : children) {
                    child.delete();
                }
            }
            restoreDir.delete();
        }
    }

    /**
     * Copies the file with the same base name as targetFilePath from restoreDir to targetFilePath,
     * creating the target's folders if needed, then deletes the source copy. Missing sources and
     * I/O errors are only logged, so the image row inserted by restoreImage stays even when its
     * file is not copied.
     */
    private void restoreFile(String targetFilePath){

        try {
            File target = new File(targetFilePath);
            File parent = target.getParentFile();
            if(!parent.exists()) {
                parent.mkdirs();
            }

            // The source is looked up by base name only, matching how zipFiles stored it and how
            // loadImages rebuilt the target.
            File sourceFile = new File(this.restoreDir + "/" + new File(targetFilePath).getName());
            InputStream fin = new FileInputStream(sourceFile);
            OutputStream fout = new FileOutputStream(targetFilePath);
            byte[] buf = new byte[1024];
            int i;
            while ((i = fin.read(buf)) != -1) {
                fout.write(buf, 0, i);
            }
            fin.close();
            fout.flush();
            fout.close();
            // deleteSourceFile
            sourceFile.delete();
        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Produces one CSV of every project's expenses in Downloads named handtrip_<date>_all.csv and
     * returns its absolute path, or "" on any exception. The header row from export_header goes
     * first, then one 13-value row per expense.
     */
    public String exportAllCsv() {
        final ArrayList<String[]> csvRows = new ArrayList<>();
        final ArrayList<Project> projects = this.dataSource.getProjects();
        // csvRows carries only the header; item rows are passed one at a time inside the callback.
        csvRows.add(this.context.getResources().getStringArray(R.array.export_header));
        final a.a.a.a.a_2 csvWriter = a.a.a.a.a_2.a(',').a("UTF-8").b('"').a(1).a();

        // The leading "/" in the child name is harmless because File joins it onto the Downloads
        // path.
        File csvFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), String.format("/handtrip_%s_all.csv", this.fileTimestamp));
        try {
            csvWriter.a(csvFile, new a.a.a.a.e_2() {
                @Override
                public void a(a.a.a.a.f_2 csvBuild) {
                    csvBuild.a(csvRows);
                    Project project;
                    for (int i = 0; i<projects.size(); i++) {
                        project = projects.get(i);
                        // The three empty strings are passed as no-filter arguments, so every
                        // expense of the project is fetched.
                        ArrayList<ExpenseItem> items = dataSource.getExpenses(project.getProjectId(), "", "", "");

                        String beginDate = BackupManager.this.localDateFormat.format(project.getStartDate());
                        String endDate = BackupManager.this.localDateFormat.format(project.getEndDate());
                        for (int j = 0; j< items.size(); j++) {
                            ExpenseItem item = items.get(j);
                            int category = item.getCategoryIndex();
                            // Stored values of 100 or more are custom categories. The label comes
                            // from categoryById at value - 100 (e.g. 105 -> key 5), and smaller
                            // values index item_category directly (e.g. 3 -> itemCategories[3]).
                            boolean isCustom = category >= 100;
                            category -= 100;

                            // Columns match export_header; the twelfth value is price times rate,
                            // e.g. price 20 and rate 1.5 give "30.0", formatted by String.valueOf
                            // with no rounding.
                            csvBuild.a(
                                    project.getTitle(),
                                    beginDate,
                                    endDate,
                                    project.getCountry(),
                                    BackupManager.this.localDateTimeFormat.format(item.getDate()),
                                    BackupManager.this.checkoutTypes[item.getCheckoutType()],
                                    isCustom ? categoryById.get(category).getLabel() : BackupManager.this.itemCategories[item.getCategoryIndex()],
                                    item.getTitle(),
                                    item.getUnit(),
                                    String.valueOf(item.getPrice()),
                                    String.valueOf(item.getRate()),
                                    String.valueOf(item.getPrice() * item.getRate()),
                                    item.getMemo()
                            );
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Reached only when the builder call returned without an exception.
        return csvFile.getAbsolutePath();

    }

    /**
     * Builds the same 13-column rows as exportAllCsv for one project into
     * Downloads/handtrip_<date>_<projectId>.csv. It then shows a completion dialog whose positive
     * button shares the file and whose negative button only closes it. An unknown projectId does
     * nothing, and an exception during building returns before the dialog.
     */
    public void exportProjectCsv(int projectId) {
        final ArrayList<String[]> csvRows = new ArrayList<>();
        final Project project = this.dataSource.getProject(projectId);
        if (project != null) {
            csvRows.add(this.context.getResources().getStringArray(R.array.export_header));
            final a.a.a.a.a_2 csvWriter = a.a.a.a.a_2.a(',').a("UTF-8").b('"').a(1).a();

            // The project id in the name keeps exports of different projects on the same day
            // apart; the same project on the same day reuses the name.
            String csvFilePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath().concat(String.format("/handtrip_%s_%d.csv", this.fileTimestamp, project.getProjectId()));

            try {
                csvWriter.a(csvFilePath, new a.a.a.a.e_2() {
                    @Override
                    public void a(a.a.a.a.f_2 csvBuild) {
                        csvBuild.a(csvRows);
                        ArrayList<ExpenseItem> items = dataSource.getExpenses(project.getProjectId(), "", "", "");

                        String beginDate = BackupManager.this.localDateFormat.format(project.getStartDate());
                        String endDate = BackupManager.this.localDateFormat.format(project.getEndDate());
                        for (int i = 0; i< items.size(); i++) {
                            ExpenseItem item = items.get(i);
                            int category = item.getCategoryIndex();
                            boolean isCustom = category >= 100;
                            category -= 100;
                            csvBuild.a(
                                    project.getTitle(),
                                    beginDate,
                                    endDate,
                                    project.getCountry(),
                                    BackupManager.this.localDateTimeFormat.format(item.getDate()),
                                    BackupManager.this.checkoutTypes[item.getCheckoutType()],
                                    isCustom ? categoryById.get(category).getLabel() : BackupManager.this.itemCategories[item.getCategoryIndex()],
                                    item.getTitle(),
                                    item.getUnit(),
                                    String.valueOf(item.getPrice()),
                                    String.valueOf(item.getRate()),
                                    String.valueOf(item.getPrice() * item.getRate()),
                                    item.getMemo()
                            );
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // A final copy is needed so the anonymous callback below can read the path.
            final String finalCsvFilePath = csvFilePath;
            String confirmMessage = getLocalString(R.string.backup_message) + "\n\n" + csvFilePath;
            new MaterialDialog.Builder(context)
                    .title(getLocalString(R.string.backup_menu_complete_title))
                    .content(confirmMessage)
                    .positiveText(getLocalString(R.string.share_button))
                    .negativeText(getLocalString(R.string.confirm_button))
                    .positiveColorRes(R.color.blue)
                    .negativeColorRes(R.color.blue)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();

                            File file = new File(finalCsvFilePath);
                            Uri contentUri = FileProvider.getUriForFile(context, "com.zalvinor.util.handtrip.provider", file);

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("application/csv");
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            context.startActivity(Intent.createChooser(intent, getLocalString(R.string.share_menu)));
                        }
                    })
                    .show();
        }
    }

    /**
     * Restores the backup archive at the given URI string and returns true once at least one
     * project has been fully inserted. Missing archive, failed unzip or a missing project table
     * each show a toast and return false; codes 001 and 002 tell the last two apart. Restored rows
     * are added to the existing data with new ids, so restoring the same archive twice duplicates
     * them.
     */
    public boolean restoreBackup(String fromZipPath){
        SparseArray<Integer> categories;
        boolean result = false;
        // Cleared first because restoreImage searches this list for every item and must see only
        // this archive's image rows.
        this.images = new ArrayList<>();

        File archiveFile = Utils.getFileForUri(Uri.parse(fromZipPath));


        if(!archiveFile.exists()) {
            Log.d("info", fromZipPath);
            showToast(getLocalString(R.string.error_empty_file));
        } else {
            if(!restoreDir.exists()){
                restoreDir.mkdir();
            }

            // unzip reports false for a corrupt archive and for one whose entries would escape
            // restoreDir.
            if(!this.unzip(fromZipPath, restoreDir.getAbsolutePath())){
                showToast(getLocalString(R.string.error_restore_format) + " (001)");
            } else {
                // The project table is the one mandatory member; missing image, category, item or
                // budget tables only give empty results in their loaders.
                if(!(new File(restoreDir + "/" + projectFileName).exists())){
                    showToast(getLocalString(R.string.error_restore_format) + " (002)");
                }else{
                    CSVReader reader;
                    try{
                        // Order matters: images must be loaded before loadItems runs restoreImage,
                        // and the category map must exist before items are remapped.
                        loadImages(restoreDir + "/" + this.imageFileName);
                        categories = loadCategories(restoreDir + "/" + this.categoryFileName);

                        reader = new CSVReader(new FileReader(restoreDir + "/" + projectFileName));
                        List<String[]> records = reader.readAll();
                        reader.close();
                        int oldProjectId;
                        int newProjectId;
                        String projectName;
                        String projectMemo;
                        String projectDetail;
                        int createdAt;
                        int updatedAt;
                        String currency;
                        // Each row is one project, inserted first so its new id can be handed to
                        // the item and budget loaders.
                        for (String[] entries :records) {
                            // Payload data integrity check
                            if(entries.length < 6) {
                                // Returning here still runs the finally block. The value returned
                                // is whatever result already holds, so a short row after good rows
                                // returns true, and projects inserted before it stay.
                                showToast(getLocalString(R.string.error_restore_format));
                                return result;
                            }

                            oldProjectId = Integer.parseInt(entries[0]);
                            projectName = entries[1];
                            projectMemo = entries[2];
                            projectDetail = entries[3];
                            // Non-numeric or missing start and end values become 0 and choose the
                            // string-date branch below.
                            createdAt = AppUtils.isInteger(entries[4]) ? Integer.parseInt(entries[4]) : 0;
                            updatedAt = AppUtils.isInteger(entries[5]) ? Integer.parseInt(entries[5]) : 0;
                            Currency localCurrency = AppUtils.localCurrency();
                            // Backups with six columns carry no currency, so the device's local
                            // currency is used; createBackupZip writes seven.
                            if (entries.length < 7) {
                                currency = localCurrency.getCurrencyCode();
                            } else {
                                currency = entries[6];
                            }
                            // When the start column is not a positive integer, the raw column
                            // texts are passed on as dates instead of epoch values.
                            if (createdAt <= 0) {
                                newProjectId = dataSource.insertProjectWithDates(
                                        projectName,
                                        projectDetail,
                                        entries[4],
                                        entries[5],
                                        projectMemo,
                                        currency
                                );
                            } else {
                                newProjectId = dataSource.insertProject(
                                        projectName,
                                        projectDetail,
                                        createdAt,
                                        updatedAt,
                                        projectMemo,
                                        currency
                                );
                            }

                            // Both loaders re-read their whole file and keep only rows of
                            // oldProjectId, translating them to newProjectId.
                            loadItems(restoreDir + "/" + itemFileName,
                                    oldProjectId,
                                    newProjectId,
                                    categories
                            );

                            loadBudgets(restoreDir + "/" + budgetFileName,
                                    oldProjectId,
                                    newProjectId
                            );
                            // Set after each project, so the return value shows that the last
                            // project handled was inserted with its items and budgets attempted.
                            result = true;
                        }
                    }catch(Exception ex) {
                        showToast(getLocalString(R.string.error_restore_format));
                        deleteRestoreDir();
                        ex.printStackTrace();
                    } finally {
                                // Runs on success, on the early return and after the catch, so
                                // restoreDir is always emptied once the project table was found.
                                deleteRestoreDir();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes the project, item, category, budget and image tables into Downloads/handtrip_backup,
     * then zips them together with every existing image file into
     * Downloads/handtrip_backup_<date>.zip. Returns the zip path, or "" if any table step or the
     * zipping fails. The table files stay in handtrip_backup and are overwritten by the next
     * backup.
     */
    public String createBackupZip() {

        final ArrayList<String[]> projectsTable = new ArrayList<>();
        // Projects are listed in ascending order, so restore recreates them in that order.
        final ArrayList<Project> projects = this.dataSource.getSortedProjects("asc");

        final ArrayList<String> files = new ArrayList<>();

        projectsTable.add(this.context.getResources().getStringArray(R.array.export_header));
        final a.a.a.a.a_2 csvWriter = a.a.a.a.a_2.a(',').a("UTF-8").b('"').a(1).a();

        File backupDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/handtrip_backup");
        if (!backupDir.exists()) {
            backupDir.mkdir();
        }

        final String projectFilePath = backupDir.getAbsolutePath().concat(String.format("/%s", this.projectFileName));
        final String itemFilePath =backupDir.getAbsolutePath().concat(String.format("/%s", this.itemFileName));
        final String budgetFilePath = backupDir.getAbsolutePath().concat(String.format("/%s", this.budgetFileName));
        final String imageFilePath = backupDir.getAbsolutePath().concat(String.format("/%s", this.imageFileName));
        final String categoryFilePath = backupDir.getAbsolutePath().concat(String.format("/%s", this.categoryFileName));

        try {
            // Project rows carry seven columns: id, title, country code, country, start, end,
            // currency. restoreBackup reads them by position.
            csvWriter.a(projectFilePath, new a.a.a.a.e_2() {
                @Override
                public void a(a.a.a.a.f_2 csvBuild) {
                    for (int i = 0; i<projects.size(); i++) {
                        Project project = projects.get(i);
                        csvBuild.a(
                            String.valueOf(project.getProjectId()),
                            project.getTitle(),
                            project.getCountryCode(),
                            project.getCountry(),
                            String.valueOf(project.getStartDatetime()),
                            String.valueOf(project.getEndDatetime()),
                            project.getCountryCurrency()
                        );
                    }
                }
            });

            // Refreshes categoryById so the item step below can resolve every custom category in
            // use.
            this.reloadCaches();
            String[] staticCategories = this.context.getResources().getStringArray(R.array.item_category);

            // Collects only the custom categories some item uses, keyed by stored value (index +
            // 100). It is filled in the item step and read in the category step, so the item step
            // must run first.
            final SparseArray<Category> usedCategories = new SparseArray<Category>();

            //  Item
            csvWriter.a(itemFilePath, new a.a.a.a.e_2() {
                @Override
                public void a(a.a.a.a.f_2 csvBuild) {
                    Project project;
                    for (int i = 0; i<projects.size(); i++) {
                        project = projects.get(i);
                        ArrayList<ExpenseItem> items = dataSource.getExpenses(project.getProjectId(), "", "", "");

                        for (int j = 0; j<items.size(); j++) {
                            ExpenseItem item = items.get(j);

                            int category = item.getCategoryIndex();
                            if(category >= 100) {
                                // 100 is fixed margin for identifying custom category
                                // category item of sparseArray should be never overwritten by same id key.
                                if(usedCategories.indexOfKey(category) < 0 ) {
                                    // The map holds the Category under its stored value; e.g. an
                                    // item with 104 adds key 104 with categoryById.get(4).
                                    usedCategories.append(category, BackupManager.this.categoryById.get(category - 100));
                                }
                            }
                            csvBuild.a(
                                    String.valueOf(project.getProjectId()),
                                    String.valueOf(item.getDisplayDate()),
                                    String.valueOf(item.getCheckoutType()),
                                    String.valueOf(item.getCategoryIndex()),
                                    item.getTitle(),
                                    item.getUnit(),
                                    String.valueOf(item.getPrice()),
                                    String.valueOf(item.getRate()),
                                    item.getSymbol(),
                                    String.valueOf(item.getRowId()),
                                    item.getMemo()
                            );
                        }
                    }
                }
            });

            //  Category
            csvWriter.a(categoryFilePath, new a.a.a.a.e_2() {
                @Override
                public void a(a.a.a.a.f_2 csvBuild) {
                    Category category;
                    for (int i = 0; i< usedCategories.size(); i++) {
                        category = usedCategories.valueAt(i);
                        // The fourth column repeats the stored value (index + 100), which
                        // loadCategories uses as the key for remapping item rows.
                        csvBuild.a(
                            category.getLabel(),
                            Integer.toString(category.getIcon()),
                            Integer.toString(category.getColor()),
                            Integer.toString(category.getIndex() + 100)    // categoryId
                        );
                    }
                }
            });

            //  Budget
            csvWriter.a(budgetFilePath, new a.a.a.a.e_2() {
                @Override
                public void a(a.a.a.a.f_2 csvBuild) {
                    Project project;
                    for (int i = 0; i<projects.size(); i++) {
                        project = projects.get(i);
                        ArrayList<TripEntry> entries = dataSource.getBudgetItems(project.getProjectId());
                        for (int j = 0; j<entries.size(); j++) {
                            TripEntry entry = entries.get(j);
                            csvBuild.a(
                                project.getTitle(),
                                String.valueOf(entry.getBudgetId()),
                                String.valueOf(entry.getProjectId()),
                                String.valueOf(entry.getAmount()),
                                entry.getUnit(),
                                String.valueOf(entry.getRate()),
                                entry.getSymbol(),
                                entry.getTitle(),
                                entry.getMemo(),
                                String.valueOf(entry.getDateTime())
                            );
                        }
                    }
                }
            });

            //  Image
            csvWriter.a(imageFilePath, new a.a.a.a.e_2() {
                @Override
                public void a(a.a.a.a.f_2 csvBuild) {
                    ListRow row;
                    // Every image in the database is considered, and rows whose file no longer
                    // exists are left out of both the table and the archive.
                    ArrayList<ListRow> images = dataSource.getImages();
                    for (int i = 0; i<images.size(); i++) {
                        row = images.get(i);
                        File file = new File(row.getPath());

                        if(file.exists()) {
                            csvBuild.a(
                                String.valueOf(row.getId()),
                                String.valueOf(row.getExpenseId()),
                                row.getPath()
                            );

                            // The list check keeps a file shared by several image rows from being
                            // added twice, which would give duplicate zip entries.
                            if (!files.contains(row.getPath())) {
                                files.add(row.getPath());
                            }
                        }
                    }
                }
            });
            Log.d("info", imageFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // The five tables are appended after the image files, so every table reaches the archive
        // under its fixed base name.
        files.add(projectFilePath);
        files.add(categoryFilePath);
        files.add(itemFilePath);
        files.add(budgetFilePath);
        files.add(imageFilePath);

        final String zipPath = downloadsDir.getAbsolutePath().concat(String.format("/handtrip_backup_%s.zip", this.fileTimestamp));
        return !this.zipFiles(files, zipPath) ? "" : zipPath;

    }

    /**
     * Writes one project's expenses to Downloads/handtrip_<date>_<projectId>.xls with the header
     * in row 0 and item i in row i+1, then offers the same share dialog as exportProjectCsv. An
     * unknown project does nothing, and a write failure returns before the dialog.
     */
    public void exportProjectXls(int projectId) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final Project project = this.dataSource.getProject(projectId);

        if (project != null) {
            String xlsFilePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath().concat(String.format("/handtrip_%s_%d.xls", this.fileTimestamp, project.getProjectId()));
            final WritableWorkbook workbook;
            final WritableSheet sheet;
            final String confirmMessage = getLocalString(R.string.backup_message) + "\n\n" + xlsFilePath;
            // Fetched before the workbook exists, so a repository error throws before any file is
            // created.
            final ArrayList<ExpenseItem> items = this.dataSource.getExpenses(project.getProjectId(), "", "", "");
            String beginDate = sdf.format(project.getStartDate());
            String endDate = sdf.format(project.getEndDate());
            WritableCellFormat borderedCellFormat = new WritableCellFormat();
            WritableCellFormat borderedWrapCellFormat = new WritableCellFormat();
            try {
                borderedWrapCellFormat.setWrap(true);
            } catch (WriteException e) {
                e.printStackTrace();
            }
            try {
                workbook = Workbook.createWorkbook(new File(xlsFilePath));
                sheet = workbook.createSheet("Sheet1", 0);

                // Uses exportHeaders, which may carry the currency suffix added in the
                // constructor.
                for (int j = 0; j < this.exportHeaders.length; j++) {
                    String value = this.exportHeaders[j];
                    sheet.addCell(new Label(j, 0, value, borderedCellFormat));
                }

                for (int j = 0; j < items.size(); j++) {
                    ExpenseItem item = items.get(j);
                    int category = item.getCategoryIndex();
                    boolean isCustom = category >= 100;
                    category -= 100;
                    // Column layout matches export_header and the CSV exports, but start and end
                    // dates use a fixed yyyy-MM-dd pattern instead of the locale format.
                    sheet.addCell(new Label(0, j + 1, project.getTitle(), borderedCellFormat));
                    sheet.addCell(new Label(1, j + 1, beginDate, borderedCellFormat));
                    sheet.addCell(new Label(2, j + 1, endDate, borderedCellFormat));
                    sheet.addCell(new Label(3, j + 1, project.getCountry(), borderedCellFormat));
                    // Column 4 is a real date cell with its own format, so spreadsheet programs
                    // can sort and filter by it.
                    sheet.addCell(new DateTime(4, j + 1, item.getDate(), this.dateTimeCellFormat));
                    sheet.addCell(new Label(5, j + 1, this.checkoutTypes[item.getCheckoutType()], borderedCellFormat));
                    sheet.addCell(new Label(6, j + 1, (isCustom) ? this.categoryById.get(category).getLabel() : this.itemCategories[item.getCategoryIndex()], borderedCellFormat));
                    sheet.addCell(new Label(7, j + 1, item.getTitle(), borderedCellFormat));
                    sheet.addCell(new Label(8, j + 1, item.getUnit(), borderedCellFormat));
                    // Price, rate and total are numeric cells; rate shows six decimals and the
                    // total two, e.g. 20 × 1.5 is stored as 30 and shown as 30.00.
                    sheet.addCell(new jxl.write.Number(9, j + 1, item.getPrice(), borderedCellFormat));
                    sheet.addCell(new jxl.write.Number(10, j + 1, item.getRate(), this.sixDecimalCellFormat));
                    sheet.addCell(new jxl.write.Number(11, j + 1, item.getPrice() * item.getRate(), this.twoDecimalCellFormat));
                    sheet.addCell(new Label(12, j + 1, item.getMemo(), borderedWrapCellFormat));
                }
                workbook.write();
                workbook.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } catch (WriteException e) {
                e.printStackTrace();
                return;
            }

            // A final copy is needed so the dialog callback can read the path.
            final String finalXlsFilePath = xlsFilePath;
            new MaterialDialog.Builder(context)
                    .title(getLocalString(R.string.backup_menu_complete_title))
                    .content(confirmMessage)
                    .positiveText(getLocalString(R.string.share_button))
                    .negativeText(getLocalString(R.string.confirm_button))
                    .positiveColorRes(R.color.blue)
                    .negativeColorRes(R.color.blue)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();

                            File file = new File(finalXlsFilePath);
                            Uri contentUri = FileProvider.getUriForFile(context, "com.zalvinor.util.handtrip.provider", file);

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("application/xls");
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            context.startActivity(Intent.createChooser(intent, getLocalString(R.string.share_menu)));
                        }
                    })
                    .show();
        }
    }

    /**
     * Rebuilds the category list and the id map from the database, clearing the map first so
     * deleted categories leave no stale entries. It is called by the constructor, by
     * loadCategories and by createBackupZip before they rely on current categories.
     */
    void reloadCaches() {
        this.categoryById.clear();
        this.categories =  this.dataSource.getCategories();
        for(Category s: this.categories) {
            this.categoryById.append(s.getIndex(), s);
        }
    }


    /**
     * Writes every project's expenses into one sheet of Downloads/handtrip_<date>_all.xls and
     * returns its path, or "" on an I/O or write error. rowCounter is shared across projects, so
     * rows follow on without gaps.
     */
    public String exportAllXls() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<Project> projects = this.dataSource.getProjects();
        File xlsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File xlsFile = new File(xlsDir, String.format("/handtrip_%s_all.xls", this.fileTimestamp));
        final WritableWorkbook workbook;
        final WritableSheet sheet;
        int rowCounter = 0;
        WritableCellFormat borderedCellFormat = new WritableCellFormat();
        WritableCellFormat borderedWrapCellFormat = new WritableCellFormat();
        try {
            borderedWrapCellFormat.setWrap(true);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        try {
            workbook = Workbook.createWorkbook(xlsFile);

            sheet = workbook.createSheet("Sheet1", 0);

            for (int i = 0; i< projects.size(); i++) {
                Project project = projects.get(i);
                ArrayList<ExpenseItem> items = this.dataSource.getExpenses(project.getProjectId(), "", "", "");

                String beginDate = sdf.format(project.getStartDate());
                String endDate = sdf.format(project.getEndDate());
                // The header is written when the first project is reached and never again, so an
                // empty project list produces a sheet with no header.
                if (rowCounter == 0) {
                    for (int j = 0; j < this.exportHeaders.length; j++) {
                        String value = this.exportHeaders[j];
                        sheet.addCell(new Label(j, 0, value, borderedCellFormat));
                    }
                    rowCounter++;
                }
                for (int j = 0; j< items.size(); j++) {
                    ExpenseItem item = items.get(j);
                    int category = item.getCategoryIndex();
                    boolean isCustom = category >= 100;
                    category -= 100;
                    // Takes the next free row and advances the counter; e.g. two items in the
                    // first project fill rows 1 and 2, and three in the next fill rows 3 to 5.
                    int currentRow = rowCounter++;
                    sheet.addCell(new Label(0, currentRow, project.getTitle(), borderedCellFormat));
                    sheet.addCell(new Label(1, currentRow, beginDate, borderedCellFormat));
                    sheet.addCell(new Label(2, currentRow, endDate, borderedCellFormat));
                    sheet.addCell(new Label(3, currentRow, project.getCountry(), borderedCellFormat));
                    sheet.addCell(new DateTime(4, currentRow, item.getDate(), BackupManager.this.dateTimeCellFormat));
                    sheet.addCell(new Label(5, currentRow, BackupManager.this.checkoutTypes[item.getCheckoutType()], borderedCellFormat));
                    sheet.addCell(new Label(6, currentRow, (isCustom) ? BackupManager.this.categoryById.get(category).getLabel() : BackupManager.this.itemCategories[item.getCategoryIndex()], borderedCellFormat));
                    sheet.addCell(new Label(7, currentRow, item.getTitle(), borderedCellFormat));
                    sheet.addCell(new Label(8, currentRow, item.getUnit(), borderedCellFormat));
                    sheet.addCell(new jxl.write.Number(9, currentRow, item.getPrice(), borderedCellFormat));
                    sheet.addCell(new jxl.write.Number(10, currentRow, item.getRate(), BackupManager.this.sixDecimalCellFormat));
                    sheet.addCell(new jxl.write.Number(11, currentRow, item.getPrice() * item.getRate(), BackupManager.this.twoDecimalCellFormat));
                    sheet.addCell(new Label(12, currentRow, item.getMemo(), borderedWrapCellFormat));
                }
            }
            // Nothing reaches the file until write(), and close() is required to finish it, so an
            // exception before these lines returns "" and leaves an incomplete file.
            workbook.write();
            workbook.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (WriteException e) {
            e.printStackTrace();
            return "";
        }
        return xlsFile.getAbsolutePath();
    }
}
