/*
 * Reads and writes one shared SQLite database of trip projects, expenses (money_tab), budgets,
 * images, categories and countries, and turns rows into app objects and back. The constructor
 * opens the database once per process through the static fields, then setCurrency loads the base
 * currency's rate. That base currency and rate feed convertRate, which every CurrencyInfo read
 * uses to express a country's rate against the base, and they also choose Korean or English
 * country names when the base is KRW. Inserts that return an id pair database.insert with
 * lastInsertId, summaries multiply price by the stored rate column currency so amounts in
 * different currencies add up, and deletes remove images before expenses and expenses before
 * projects.
 */
package com.zalvinor.util.handtrip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * SQL access to the app's tables: projects, expenses, budgets, images, categories and countries.
 */
public class HandtripRepository {
    /**
     * Shared by every instance because it is static; only the first constructor call creates it,
     * so the Context passed to any later constructor is not used to open the database.
     */
    private static CurrencyDbHelper dbHelper;
    /**
     * The one writable connection that every method of every instance uses; it is opened together
     * with dbHelper and is not closed anywhere in this class.
     */
    private static SQLiteDatabase database;
    /**
     * ISO code of the base currency; convertRate compares country iso values with it, and the
     * country reads check it for "KRW" to pick the country_kr name column instead of country_en.
     */
    private String currency;
    /**
     * country_tab rate of the base currency, loaded by setCurrency; it stays 0 until a matching
     * row is found, and convertRate divides it by other currencies' rates, so a base with no row
     * makes every converted rate 0 except the base's own 1.0.
     */
    private double rate;

    public final int zeroValue = 0;
    public final int oneValue = 1;
    /**
     * The text form written to start_datetime and end_datetime, with a space between date and
     * time; searchExpenses builds its date bounds in the same layout so plain string comparison
     * orders them, and it formats in the device's default time zone.
     */
    private SimpleDateFormat dateFormat;

    /**
     * currency and rate are reset before setCurrency runs, so the base rate always comes from the
     * database and not from an earlier instance.
     */
    public HandtripRepository(Context context, String currency) {
        this.currency = "";
        this.rate = 0;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Only the first instance opens the database; every later instance reuses the same static
        // helper and connection.
        if (dbHelper == null) {
            dbHelper = new CurrencyDbHelper(context);
            database = dbHelper.getWritableDatabase();

        }
        // Runs the full currency switch on construction, which can rewrite project currencies and
        // expense rates as well as loading the base rate.
        setCurrency(currency);
    }

    /**
     * Turns a country's raw table rate into its rate against the base currency: the base itself
     * gives 1.0, USD gives the base's own rate, and any other code gives base rate divided by its
     * rate. With a base rate of 1300 and a JPY rate of 150, JPY becomes 1300 / 150 ≈ 8.67 and USD
     * becomes 1300, whatever rate was passed for it.
     */
    private double convertRate(String code, double rate) {
        double output = 0.0;
        if (code.equals(currency)) {
            // same as the base currency
            output = 1.0;
        } else if (code.equals("USD")) {
            // USD: the base currency's own rate
            output = this.rate;
        } else {
            // others: base currency's rate divided by this currency's rate
            output = this.rate / rate;
        }

        return output;
    }

    /**
     * Asks SQLite for last_insert_rowid on the shared connection, so it must run straight after
     * the insert it reports on; if that insert failed, SQLite still holds the id of the previous
     * successful insert, and -1 is only returned if the query yields no row.
     */
    private int lastInsertId() {
        Cursor queryCursor = database.rawQuery("select last_insert_rowid()", new String[]{});
        int rowid = -1;
        while (queryCursor.moveToNext()) {
            rowid = queryCursor.getInt(0);
        }
        queryCursor.close();
        return rowid;
    }

    /**
     * Insert a new category into category_tab.
     *
     * @param category the category
     * @return the auto-incremented row ID
     */
    public int insertCategory(Category category) {
        // Builds the row from the category's label, icon and color; c_idx is left for SQLite to
        // assign and is read back through lastInsertId.
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", category.getLabel());
        contentValues.put("icon", category.getIcon());
        contentValues.put("color", category.getColor());
        // The row id returned by insert is not used; the method reports lastInsertId instead.
        database.insert("category_tab", null, contentValues);
        return lastInsertId();
    }

    /**
     * Insert a new project into project_tab.
     *
     * @param title           the title
     * @param memo            the memo
     * @param startDateTime   the start datetime
     * @param endDateTime     the end datetime
     * @param code            the country code
     * @param currencyCountry the iso code
     * @return the auto-incremented row ID
     */
    public int insertProject(String title, String memo, int startDateTime, int endDateTime, String code, String currencyCountry) {
        // Takes start and end as epoch seconds and stores them as formatted text, unlike
        // insertProjectWithDates, which stores the caller's strings as they are.
        ContentValues contentValues = new ContentValues();
        // Multiplying by 1000L makes the product long, so seconds convert to milliseconds without
        // int overflow; 1700000000 * 1000 would overflow an int but fits a long.
        String startDate = dateFormat.format(new Date(startDateTime * 1000L));
        String endDate = dateFormat.format(new Date(endDateTime * 1000L));
        contentValues.put("title", title);
        contentValues.put("memo", memo);
        contentValues.put("start_datetime", startDate);
        contentValues.put("end_datetime", endDate);
        contentValues.put("code", code);
        contentValues.put("country_currency", currencyCountry);
        database.insert("project_tab", null, contentValues);
        return lastInsertId();
    }

    /**
     * Insert a new project into project_tab.
     *
     * @param title           the title
     * @param memo            the memo
     * @param startDate       the start datetime
     * @param endDate         the end datetime
     * @param code            the country code
     * @param currencyCountry the iso code
     * @return the auto-incremented row ID
     */
    public int insertProjectWithDates(String title, String memo, String startDate, String endDate, String code, String currencyCountry) {
        // Stores the date strings untouched, so callers must already use the yyyy-MM-dd HH:mm:ss
        // layout for the string comparisons and sorting elsewhere to work.
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        contentValues.put("memo", memo);
        contentValues.put("start_datetime", startDate);
        contentValues.put("end_datetime", endDate);
        contentValues.put("code", code);
        contentValues.put("country_currency", currencyCountry);
        database.insert("project_tab", null, contentValues);
        return lastInsertId();
    }

    /**
     * Get an expense from money_tab.
     *
     * @param rowid the rowid
     * @return the expense, or null if not found
     */
    public ExpenseItem getExpense(int rowid) {
        ExpenseItem item = null;
        // Reads one expense by its m_idx; cat1 becomes the checkout type, cat2 the category index,
        // the currency column the rate, and date_time (index 9) the date, while the date column at
        // index 6 is not read.
        Cursor queryCursor = database.rawQuery("select cat1,  cat2, price, title, memo, p_idx, date, unit, currency,date_time from money_tab where m_idx=?",
                new String[]{String.valueOf(rowid)});
        // m_idx identifies a single row, so moveToLast sees that row or nothing; when nothing
        // matches, null is returned instead of an empty item.
        if (queryCursor.moveToLast()) {
            item = new ExpenseItem();
            item.setCheckoutType(queryCursor.getInt(0));
            item.setCategoryIndex(queryCursor.getInt(1));
            item.setPrice(queryCursor.getDouble(2));
            item.setTitle(queryCursor.getString(3));
            item.setMemo(queryCursor.getString(4));
            item.setProjectId(queryCursor.getInt(5));
            item.setDate(queryCursor.getString(9));
            item.setUnit(queryCursor.getString(7));
            item.setRate(queryCursor.getDouble(8));
            item.setRowId(rowid);
        }
        queryCursor.close();
        return item;
    }

    /**
     * Get the countries from country_tab.
     *
     * @return the country info
     */
    public ArrayList<CurrencyInfo> getCountries() {
        // Returns every country row as CurrencyInfo with its rate converted against the base
        // currency, in the same order the country pickers use.
        ArrayList<CurrencyInfo> countries = new ArrayList<CurrencyInfo>();
        // Orders countries most recently marked by markCountryUsed first (select_date desc), then
        // by rank descending, then alphabetically by English name.
        Cursor queryCursor = database.rawQuery("select country_en, rate, iso, symbol, code, country_kr from country_tab order by select_date desc, rank desc, country_en asc", null);
        while (queryCursor.moveToNext()) {
            CurrencyInfo mCountryInfo = new CurrencyInfo();
            //condition := use korean or other nationality
            if (this.currency.equals("KRW")) {
                mCountryInfo.setCountryName(queryCursor.getString(5));
            }
            else {
                mCountryInfo.setCountryName(queryCursor.getString(0));
            }
            // The iso must be set before convertRate below, because the conversion reads it back
            // through getIso to decide between base, USD and other currencies.
            mCountryInfo.setIso(queryCursor.getString(2));
            mCountryInfo.setSymbol(queryCursor.getString(3));
            mCountryInfo.setCode(queryCursor.getString(4));
            //this.rate for USD rate
            mCountryInfo.setRate(convertRate(mCountryInfo.getIso(), queryCursor.getDouble(1)));
            countries.add(mCountryInfo);
        }
        queryCursor.close();
        return countries;
    }

    /**
     * Get the expenses of a project from money_tab.
     *
     * @param projectId the project id
     * @param category  the category
     * @param selectCat the type
     * @param iso       the iso code
     * @return the list
     */
    public ArrayList<ExpenseItem> getExpenses(int projectId, String category, String selectCat, String iso) {
        // Lists one project's expenses newest first; each of category, selectCat and iso narrows
        // the result only when non-empty, so passing "" for all three returns every expense that
        // joins to a currency row.
        ArrayList<ExpenseItem> expenses = new ArrayList<ExpenseItem>();

        // Arguments are gathered in the same order their " and ...=?" clauses are appended,
        // starting with the project id, so each placeholder binds to the right value.
        ArrayList<String> args = new ArrayList<String>();
        args.add(String.valueOf(projectId));
        String routeCategory = "";
        // An empty string means no filter on cat1; a null string would throw here, so callers pass
        // "" rather than null.
        if (category.length() != 0) {
            routeCategory = " and cat1=?";
            args.add(category);
        }
        String routeSelectCat = "";
        if (selectCat.length() != 0) {
            routeSelectCat = " and cat2=?";
            args.add(selectCat);
        }
        String routeIso = "";
        if (iso.length() != 0) {
            routeIso = " and unit=?";
            args.add(iso);
        }
        // The join keeps only expenses whose unit matches a country_tab ISO flagged is_currency =
        // 1, which supplies the currency symbol; the correlated subquery counts the images
        // attached to each expense.
        String sql = "select m.cat1, " +
                " m.cat2, m.price, m.currency, m.unit, m.date, m.date_time, m.title, m.memo, m.m_idx, c.symbol, (select count(*) from image_tab where m_idx= " +
                "m.m_idx) from money_tab as m, country_tab c where m.unit = c.ISO and c.is_currency = 1 and " +
                " m.p_idx = ? " + routeCategory + routeSelectCat + routeIso + " order by date_time desc, m_idx desc ";

        Log.d("info", sql);
        Cursor queryCursor = database.rawQuery(sql, args.toArray(new String[args.size()]));
        ExpenseItem rowData;

        // 0 means no day seen yet, so the first row always gets a header; day-of-month values
        // start at 1 and never collide with it.
        int preDate = 0;
        int currentDate;
        while (queryCursor.moveToNext()) {
            rowData = new ExpenseItem();
            Log.d("info", queryCursor.getString(6));

            rowData.setCheckoutType(queryCursor.getInt(0));
            rowData.setCategoryIndex(queryCursor.getInt(1));
            rowData.setPrice(queryCursor.getDouble(2));
            rowData.setRate(queryCursor.getDouble(3));
            rowData.setUnit(queryCursor.getString(4));
            // date_time feeds both the date and the display date; the date is then read back
            // through getDate for the header check below.
            rowData.setDate(queryCursor.getString(6));
            rowData.setDisplayDate(queryCursor.getString(6));
            rowData.setTitle(queryCursor.getString(7));
            rowData.setMemo(queryCursor.getString(8));
            rowData.setRowId(queryCursor.getInt(9));
            rowData.setSymbol(queryCursor.getString(10));
            rowData.setPhotoCount(queryCursor.getInt(11));

            // A fresh Calendar per row turns the parsed date into its day of month for comparison
            // with the row before it.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(rowData.getDate());

            // a header starts each new day of the month
            currentDate = calendar.get(Calendar.DAY_OF_MONTH);
            // Rows arrive newest first, so the header flag marks the first expense of each run of
            // rows that share a day of month; for days 7, 7, 6 the flags are true, false, true.
            if (preDate == 0 || preDate != currentDate) {
                preDate = currentDate;
                rowData.setHeader(true);
            } else {
                rowData.setHeader(false);
            }
            expenses.add(rowData);
        }
        queryCursor.close();
        return expenses;
    }

    /**
     * Search the expenses of a project.
     *
     * @param iref      the project id
     * @param category  the category of money
     * @param selectCat the cat2 filter, empty for all
     * @param iso       the iso code
     * @param startDate the start date
     * @param endDate   the end date
     * @param search    the search word
     * @return the list
     */
    public ArrayList<ExpenseItem> searchExpenses(int iref, String category, String selectCat, String iso, String startDate, String endDate, String search) {
        // Works like getExpenses with three more optional filters, a date range and a title
        // substring; any empty argument disables its filter.
        ArrayList<ExpenseItem> expenses = new ArrayList<ExpenseItem>();

        ArrayList<String> args = new ArrayList<String>();
        // iref is bound to m.p_idx, the first placeholder in the query.
        args.add(String.valueOf(iref));
        String routeCategory = "";
        if (category.length() != 0) {
            routeCategory = " and cat1=?";
            args.add(category);
        }
        String routeSelectCat = "";
        if (selectCat.length() != 0) {
            routeSelectCat = " and cat2=?";
            args.add(selectCat);
        }
        String routeIso = "";
        if (iso.length() != 0) {
            routeIso = " and unit=?";
            args.add(iso);
        }
        String routeStartDate = "";
        // A start day D becomes "D 00:00:00" and an end day becomes "D 23:59:59", so with
        // date_time stored as yyyy-MM-dd HH:mm:ss the string comparison includes both whole days.
        if (startDate.length() != 0) {
            routeStartDate = " and  date_time >= ?";
            args.add(startDate + " 00:00:00");
        }
        String routeEndDate = "";
        if (endDate.length() != 0) {
            routeEndDate = " and date_time <= ?";
            args.add(endDate + " 23:59:59");
        }
        String routeSerach = "";
        // The word is wrapped in % on both sides for a substring match on title; a % or _ inside
        // the word itself acts as a LIKE wildcard.
        if (search.length() != 0) {
            routeSerach = " and  title like ?";
            args.add("%" + search + "%");
        }
        // Same select list, join and ordering as getExpenses, so the cursor column indexes below
        // match it.
        String sql = "select m.cat1, " +
                " m.cat2, m.price, m.currency, m.unit, m.date, m.date_time, m.title, m.memo, m.m_idx, c.symbol, (select count(*) from image_tab where m_idx= " +
                "m.m_idx) from money_tab as m, country_tab c where m.unit = c.ISO and c.is_currency = 1 and m.p_idx = ? " + routeCategory +
                routeSelectCat + routeIso + routeStartDate + routeEndDate + routeSerach +
                " order by date_time desc, m_idx desc";

        // the filters are bound as parameters after the project id, in the order they appear
        Cursor queryCursor = database.rawQuery(sql, args.toArray(new String[args.size()]));
        // Header detection as in getExpenses: 0 forces a header on the first row, and later rows
        // get one whenever their day of month differs from the previous row's.
        int preDate = 0;
        ExpenseItem rowData;
        while (queryCursor.moveToNext()) {
            rowData = new ExpenseItem();
            rowData.setCheckoutType(queryCursor.getInt(0));
            rowData.setCategoryIndex(queryCursor.getInt(1));
            rowData.setPrice(queryCursor.getDouble(2));
            rowData.setRate(queryCursor.getDouble(3));
            rowData.setUnit(queryCursor.getString(4));
            rowData.setDate(queryCursor.getString(6));
            rowData.setTitle(queryCursor.getString(7));
            rowData.setMemo(queryCursor.getString(8));
            rowData.setRowId(queryCursor.getInt(9));
            rowData.setSymbol(queryCursor.getString(10));
            rowData.setPhotoCount(queryCursor.getInt(11));

            // Date.getDate returns the day of the month, the same value getExpenses takes from
            // Calendar.DAY_OF_MONTH.
            if (preDate == 0 || preDate != rowData.getDate().getDate()) {
                preDate = rowData.getDate().getDate();
                rowData.setHeader(true);
            } else {
                rowData.setHeader(false);
            }
            expenses.add(rowData);
        }
        queryCursor.close();
        return expenses;
    }

    /**
     * Insert a new budget into budget_tab.
     *
     * @param pIndex   the project id
     * @param budget   the budget,
     * @param rate     the exchange rate
     * @param iso      the iso code
     * @param title    the title
     * @param memo     the memo
     * @param dateTime the date time
     */
    public void insertBudget(int pIndex, double budget, double rate, String iso, String title, String memo, String dateTime) {
        // Adds a budget row; the symbol is looked up from country_tab by ISO, so an ISO with no
        // row stores a null currency_symbol.
        ContentValues budgetBody = new ContentValues();
        String currencySymbol = getCurrencySymbol(iso);
        budgetBody.put("budget", budget);
        // The exchange rate lives in the column named currency, which getBudgets, getBudget and
        // the budget summaries read back as the rate.
        budgetBody.put("currency", rate);
        budgetBody.put("p_idx", pIndex);
        budgetBody.put("unit", iso);
        budgetBody.put("title", title);
        budgetBody.put("memo", memo);
        budgetBody.put("date_time", dateTime);
        budgetBody.put("currency_symbol", currencySymbol);
        database.insert("budget_tab", null, budgetBody);
    }

    /**
     * Update (distinguish by projectId and rowId) from budget_tab.
     *
     * @param pIndex   the project id
     * @param bIndex   the b index
     * @param budget   the budget
     * @param rate     the exchange rate
     * @param iso      the iso code
     * @param title    the title
     * @param memo     the memo
     * @param dateTime the datetime
     * @param currency the currency symbol
     */
    public void updateBudget(int pIndex, int bIndex, double budget, double rate, String iso, String title, String memo, String dateTime, String currency) {
        // Rewrites a budget matched by both project id and budget id, so a b_idx belonging to
        // another project changes nothing; the symbol is taken from the caller, not looked up as
        // in insertBudget.
        ContentValues budgetBody = new ContentValues();
        budgetBody.put("budget", budget);
        budgetBody.put("currency", rate);
        budgetBody.put("unit", iso);
        budgetBody.put("title", title);
        budgetBody.put("memo", memo);
        budgetBody.put("date_time", dateTime);
        budgetBody.put("currency_symbol", currency);
        database.update("budget_tab", budgetBody,
                "p_idx=? and b_idx=?",
                new String[]{String.valueOf(pIndex), String.valueOf(bIndex)});
    }

    /**
     * Insert a new image to Expense from image_tab.
     *
     * @param expenseId the expense id
     * @param file      the image url
     */
    public void insertImage(int expenseId, String file) {
        // Adds one image path for an expense; i_idx is assigned by SQLite and getImageUrls orders
        // by it.
        ContentValues imageUrl = new ContentValues();
        imageUrl.put("m_idx", expenseId);
        imageUrl.put("imageurl", file);
        database.insert("image_tab", null, imageUrl);
    }

    /**
     * Update a project and projectId into project_tab.
     *
     * @param rowid         the projectId
     * @param title         the title
     * @param memo          the memo
     * @param startDate     the start datetime
     * @param endDate       the end datetime
     * @param code          the country code
     * @param currencyIndex the iso code
     */
    public void updateProject(int rowid, String title, String memo, Date startDate, Date endDate, String code, String currencyIndex) {

        // Formats both Date values with the shared yyyy-MM-dd HH:mm:ss pattern before writing
        // them, matching insertProject and insertProjectWithDateObjects.
        ContentValues contentValues = new ContentValues();
        String startDateStr = dateFormat.format(startDate);
        String endDateStr = dateFormat.format(endDate);

        contentValues.put("title", title);
        contentValues.put("memo", memo);
        contentValues.put("start_datetime", startDateStr);
        contentValues.put("end_datetime", endDateStr);
        contentValues.put("code", code);
        contentValues.put("country_currency", currencyIndex);

        // p_idx alone selects the row, so an unknown id updates nothing and raises no error.
        database.update("project_tab", contentValues, "p_idx=?",
                new String[]{String.valueOf(rowid)});

    }

    /**
     * Replace all images of an expense.
     *
     * @param expenseId  the expense id
     * @param photoImage the image urls
     */
    public void replaceImages(int expenseId, ArrayList<String> photoImage) {
        // Removes every image of the expense and then inserts the list in order, so the new i_idx
        // values follow list order; an empty list leaves the expense with no images.
        database.delete("image_tab", "m_idx=?", new String[]{String.valueOf(expenseId)});
        for (int i = 0; i < photoImage.size(); i++) {
            insertImage(expenseId, photoImage.get(i));
        }
    }

    /**
     * Insert a new expense into money_tab.
     *
     * @param rowData the expense item
     */
    public void insertExpense(ExpenseItem rowData) {
        // Fields map to columns as follows: checkoutType to cat1, categoryIndex to cat2, projectId
        // to p_idx and rate to currency; the others go to the columns of their names. getExpense
        // and the list queries read them back the same way.
        ContentValues contentValues = new ContentValues();
        contentValues.put("cat1", rowData.getCheckoutType());
        contentValues.put("cat2", rowData.getCategoryIndex());
        contentValues.put("price", rowData.getPrice());
        contentValues.put("title", rowData.getTitle());
        contentValues.put("memo", rowData.getMemo());
        contentValues.put("p_idx", rowData.getProjectId());
        // date_time comes from formatDate here, while insertExpenseAndGetId stores getDisplayDate
        // instead.
        contentValues.put("date_time", rowData.formatDate());
        contentValues.put("unit", rowData.getUnit());
        contentValues.put("currency", rowData.getRate());
        database.insert("money_tab", null, contentValues);
    }

    /**
     * Deletes by path, so every image row holding this path is removed, whichever expense it
     * belongs to.
     */
    public void deleteImage(String imageUrl) {
        database.delete("image_tab", "imageurl=?", new String[]{imageUrl});
    }

    /**
     * Update the country from country_tab.
     *
     * @param code the country code
     * @param rate the rate
     */
    public void updateCountryRate(String code, double rate) {
        // Stores the raw rate for an ISO; rows with manual_update = 1, set by setManualRate, are
        // skipped so a user-entered rate is not overwritten.
        ContentValues contentValues = new ContentValues();
        contentValues.put("rate", rate);
        database.update("country_tab", contentValues, "iso=? and manual_update=0", new String[]{code});
    }

    /**
     * Clears the manual flag so updateCountryRate may overwrite the row again; the first argument
     * is matched against the iso column and the second against code, the same order getCountry and
     * setManualRate use.
     */
    public void resetManualUpdate(String code, String iso) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("manual_update", "0");
        database.update("country_tab", contentValues, "iso=? and code=?", new String[]{code, iso});
    }

    public void setManualRate(String code, String iso, double rate) {

        ContentValues contentValues = new ContentValues();
        // Stores the base rate divided by the entered rate, the reverse of convertRate: with a
        // base rate of 1300 and an entered 8.67, about 150 is stored, and convertRate later gives
        // 1300 / 150 ≈ 8.67 for a currency other than the base and USD.
        contentValues.put("rate", this.rate / rate);
        // The flag makes updateCountryRate leave this row alone until resetManualUpdate clears it.
        contentValues.put("manual_update", "1");
        database.update("country_tab", contentValues, "iso=? and code=?", new String[]{code, iso});
        Log.d("info", String.format("Manual Update %s %s", code, iso));

    }

    /**
     * Same as updateProject's formatting but inserts a new row and returns no id; callers needing
     * the id use insertProject or insertProjectWithDates.
     */
    public void insertProjectWithDateObjects(String title, String memo, Date startDate, Date endDate, String code, String currencyIndex) {

        ContentValues contentValues = new ContentValues();
        String startDateStr = dateFormat.format(startDate);
        String endDateStr = dateFormat.format(endDate);
        contentValues.put("title", title);
        contentValues.put("memo", memo);
        contentValues.put("start_datetime", startDateStr);
        contentValues.put("end_datetime", endDateStr);
        contentValues.put("code", code);
        contentValues.put("country_currency", currencyIndex);
        database.insert("project_tab", null, contentValues);
    }

    /**
     * Appends images without deleting existing ones, unlike replaceImages; the argument order is
     * reversed compared with insertImage.
     */
    public void insertImages(ArrayList<String> photoImage, int expenseId) {
        for (int i = 0; i < photoImage.size(); i++) {
            insertImage(expenseId, photoImage.get(i));
        }
    }

    /**
     * Insert a new expense into money_tab.
     *
     * @param rowData the expense item
     * @return the auto-incremented row ID
     */
    public int insertExpenseAndGetId(ExpenseItem rowData) {
        // Same column mapping as insertExpense, but it writes date_time from getDisplayDate and
        // returns the new m_idx through lastInsertId.
        ContentValues contentValues = new ContentValues();
        contentValues.put("cat1", rowData.getCheckoutType());
        contentValues.put("cat2", rowData.getCategoryIndex());
        contentValues.put("price", rowData.getPrice());
        contentValues.put("title", rowData.getTitle());
        contentValues.put("memo", rowData.getMemo());
        contentValues.put("p_idx", rowData.getProjectId());
        contentValues.put("date_time", rowData.getDisplayDate());
        contentValues.put("unit", rowData.getUnit());
        contentValues.put("currency", rowData.getRate());
        database.insert("money_tab", null, contentValues);
        return lastInsertId();
    }

    /**
     * Looks up one country by iso (first argument) and code (second); when no row matches, an
     * empty CurrencyInfo is returned rather than null.
     */
    public CurrencyInfo getCountry(String code, String iso) {

        CurrencyInfo mCountryInfo = new CurrencyInfo();
        // manual_update is read here so callers can tell a user-entered rate from a refreshed one.
        Cursor queryCursor = database.rawQuery("select country_en, rate, iso, symbol, code, country_kr, manual_update from country_tab where iso=? and code=?", new String[]{code,
                iso});
        if (queryCursor.moveToNext()) {
            if (this.currency.equals("KRW")) {

                mCountryInfo.setCountryName(queryCursor.getString(5));
            } else {
                mCountryInfo.setCountryName(queryCursor.getString(0));
            }
            mCountryInfo.setIso(queryCursor.getString(2));
            mCountryInfo.setSymbol(queryCursor.getString(3));
            mCountryInfo.setCode(queryCursor.getString(4));
            mCountryInfo.setManualRate(queryCursor.getInt(6)); //manual update
            mCountryInfo.setRate(convertRate(mCountryInfo.getIso(), queryCursor.getDouble(1)));
        }
        queryCursor.close();
        return mCountryInfo;
    }

    /**
     * Returns every category row in the database's natural order; the query has no order by
     * clause.
     */
    public ArrayList<Category> getCategories() {

        ArrayList<Category> categories = new ArrayList<Category>();
        String sql = "select c_idx, title, icon, color from category_tab";
        Cursor queryCursor = database.rawQuery(sql, null);
        while (queryCursor.moveToNext()) {
            Category category = new Category();
            category.setIndex(queryCursor.getInt(0));
            category.setLabel(queryCursor.getString(1));
            category.setIcon(queryCursor.getInt(2));
            category.setColor(queryCursor.getInt(3));

            categories.add(category);
        }
        queryCursor.close();
        return categories;
    }

    /**
     * Returns only the paths, ordered by i_idx, which is the order they were inserted in.
     */
    public ArrayList<String> getImageUrls(int expenseId) {
        ArrayList<String> imageUrls = new ArrayList<String>();
        String sql = "select m_idx, i_idx, imageurl from image_tab where m_idx=? order by i_idx";
        Cursor queryCursor = database.rawQuery(sql, new String[]{String.valueOf(expenseId)});
        while (queryCursor.moveToNext()) {
            imageUrls.add(queryCursor.getString(2));
        }
        queryCursor.close();
        return imageUrls;
    }

    /**
     * Get budget
     *
     * @param projectId the project id
     * @param unit      the unit
     * @return the budgets
     */
    public ArrayList<BudgetItem> getBudgets(int projectId, String unit) {
        // Lists one project's budgets in one currency, newest first; expense and refund start at
        // zero because this query does not read money_tab.
        ArrayList<BudgetItem> budgets = new ArrayList<BudgetItem>();

        String sql = "select budget, currency, currency_symbol, unit, title, memo, date_time, b_idx from budget_tab b where p_idx=? and unit = ? order by date_time desc, b_idx desc";
        Cursor queryCursor = database.rawQuery(sql, new String[]{String.valueOf(projectId), unit});

        while (queryCursor.moveToNext()) {
            BudgetItem budget = new BudgetItem();

            budget.setBudget(queryCursor.getDouble(0));
            budget.setRate(queryCursor.getDouble(1));
            budget.setSymbol(queryCursor.getString(2));
            budget.setUnit(queryCursor.getString(3));
            budget.setExpense(0D);
            budget.setRefund(0D);
            budget.setTitle(queryCursor.getString(4));
            budget.setMemo(queryCursor.getString(5));
            // date_time is handed to parseDate as text; the budget object does its own parsing.
            budget.parseDate(queryCursor.getString(6));
            budget.setBudgetId(queryCursor.getInt(7));
            budgets.add(budget);
        }
        queryCursor.close();
        return budgets;
    }


    /**
     * Update a category in category_tab.
     *
     * @param category the category
     */

    public void updateCategory(Category category) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("title", category.getLabel());
        contentValues.put("icon", category.getIcon());
        contentValues.put("color", category.getColor());

        // c_idx selects the row, so the category's index must already come from the database.
        database.update("category_tab", contentValues, "c_idx=?", new String[]{Integer.toString(category.getIndex())});
    }

    /**
     * Switches the base currency: loads its rate, then for each project whose currency differs,
     * sets country_currency to the new base and rewrites each of its expenses' stored rate to the
     * unit's rate against that base.
     */
    public void setCurrency(String currency) {
        if (this.currency != currency) {
            this.currency = currency;
            // If the ISO has no country_tab row, the rate keeps its previous value, which is 0
            // right after construction.
            Cursor queryCursor = database.rawQuery("select rate from country_tab where iso=?", new String[]{currency});
            if (queryCursor.moveToNext()) {
                // The rate must be loaded before the loop, because getCurrency converts each
                // expense unit through convertRate, which divides by this value.
                this.rate = queryCursor.getDouble(0); // set rate
            }
            queryCursor.close();

            // move every project in another currency to the new one and refresh its expense rates
            ArrayList<Project> projects = getProjects();
            for (int i = 0; i < projects.size(); i++) {
                Project project = projects.get(i);

                // Projects already in the new currency are skipped, and so are their expenses'
                // rates.
                if (!project.getCountryCurrency().equals(currency)) {
                    ContentValues projectValues = new ContentValues();
                    projectValues.put("country_currency", currency);
                    database.update("project_tab", projectValues, "p_idx=?", new String[]{Integer.toString(project.getProjectId())});

                    // Empty filters fetch all of the project's expenses; only expenses whose unit
                    // joins to an is_currency row are returned and updated.
                    ArrayList<ExpenseItem> expenses = getExpenses(project.getProjectId(), "", "", "");

                    for (int index = 0; index < expenses.size(); index++) {
                        ExpenseItem expense = expenses.get(index);
                        ContentValues contentValues = new ContentValues();
                        // For example, after switching to a base with rate 1300, a JPY expense
                        // with a JPY rate of 150 gets a stored rate of 1300 / 150 ≈ 8.67, so later
                        // price * currency sums are in the new base.
                        contentValues.put("currency", getCurrency(expense.getUnit()).getRate());
                        String file = Integer.toString(expense.getRowId());
                        database.update("money_tab", contentValues, "m_idx=?", new String[]{file});

                    }
                }

            }
        }
    }

    /**
     * Lists all countries as CountryInfo without rate conversion; the constructor receives iso,
     * code, country_kr, country_en and symbol in that order, whatever the local variable names
     * say.
     */
    public ArrayList<CountryInfo> getCountryInfos() {

        ArrayList<CountryInfo> countries = new ArrayList<CountryInfo>();
        // Sorted by last use, then rank, then Korean name, whichever base currency is set.
        String sql = "select iso, code, country_kr, country_en, symbol from country_tab order by select_date desc,  rank desc, country_kr asc";
        Cursor queryCursor = database.rawQuery(sql, null);
        while (queryCursor.moveToNext()) {
            String code = queryCursor.getString(0);
            String symbol = queryCursor.getString(1);
            String countryName = queryCursor.getString(2);
            String currencyName = queryCursor.getString(3);
            String currency = queryCursor.getString(4);
            CountryInfo countryInfo = new CountryInfo(code, symbol, countryName, currencyName, currency);
            countries.add(countryInfo);
        }
        queryCursor.close();
        return countries;
    }

    /**
     * Search the countries.
     *
     * @param name the key word
     * @return the countries
     */
    public ArrayList<CurrencyInfo> searchCountries(String name) {

        // With a blank or whitespace-only name, the query lists every country and args stays null;
        // otherwise it matches the name as a substring of the ISO or of the country name.
        ArrayList<CurrencyInfo> countries = new ArrayList<CurrencyInfo>();
        String sql = "select country_en, rate, iso, symbol, code, country_kr from country_tab ";
        String[] args = null;
        if (name.trim().length() > 0) {
            // The name column searched depends on the base currency, matching the column the
            // results are displayed with below.
            sql = "select country_en, rate, iso, symbol, code, country_kr from country_tab where " +
                    " iso like ? or " + (this.currency.equals("KRW") ?
                    "country_kr like ?" : "country_en like ?");
            // Both placeholders get the same %name% pattern, one for iso and one for the name
            // column; the untrimmed name is used even though the test above trims it.
            args = new String[]{"%" + name + "%", "%" + name + "%"};
        }
        // The ordering is appended after any where clause, so both branches sort the same way.
        sql += " order by select_date desc, rank desc, country_en asc";
        Cursor queryCursor = database.rawQuery(sql, args);
        while (queryCursor.moveToNext()) {
            CurrencyInfo mCountryInfo = new CurrencyInfo();
            //ko : = use korean or other nationality
            if (this.currency.equals("KRW")) {
                mCountryInfo.setCountryName(queryCursor.getString(5));
            }
            //en
            else {
                mCountryInfo.setCountryName(queryCursor.getString(0));
            }
            mCountryInfo.setIso(queryCursor.getString(2));
            mCountryInfo.setSymbol(queryCursor.getString(3));
            mCountryInfo.setCode(queryCursor.getString(4));
            mCountryInfo.setRate(convertRate(mCountryInfo.getIso(), queryCursor.getDouble(1)));
            countries.add(mCountryInfo);
        }
        queryCursor.close();
        return countries;
    }

    public void deleteExpense(int expenseId) {

        // Images are removed first, while the m_idx they point to is still known to the caller.
        database.delete("image_tab", "m_idx=?", new String[]{String.valueOf(expenseId)});
        database.delete("money_tab", "m_idx=?", new String[]{String.valueOf(expenseId)});

    }

    public void deleteCategory(Category category) {
        // Deleting the category row happens before the money_tab update; both use the category's
        // index.
        database.delete("category_tab", "c_idx=?", new String[]{Integer.toString(category.getIndex())});
        // expenses of the deleted category (cat2 = index + 100) fall back to cat2 9
        ContentValues expenseValues = new ContentValues();
        expenseValues.put("cat2", 9);
        // For example, deleting the category with index 3 moves every expense with cat2 103 to
        // cat2 9.
        database.update("money_tab", expenseValues, "cat2=?", new String[]{String.valueOf(category.getIndex() + 100)});
    }

    public void updateExpense(ExpenseItem mExpense) {

        // Rewrites every stored field of an expense except p_idx, so an update cannot move an
        // expense to another project.
        ContentValues contentValues = new ContentValues();
        contentValues.put("cat1", mExpense.getCheckoutType());
        contentValues.put("cat2", mExpense.getCategoryIndex());
        contentValues.put("price", mExpense.getPrice());
        contentValues.put("title", mExpense.getTitle());
        contentValues.put("memo", mExpense.getMemo());
        // date_time comes from formatDate, as in insertExpense.
        contentValues.put("date_time", mExpense.formatDate());
        contentValues.put("unit", mExpense.getUnit());
        contentValues.put("currency", mExpense.getRate());

        database.update("money_tab", contentValues, "m_idx=?", new String[]{String.valueOf(mExpense.getRowId())});

    }

    /**
     * count(*) always returns one row, so value ends as the number of projects.
     */
    public int countProjects() {
        String sql = "select count(*) from project_tab";
        Cursor queryCursor = database.rawQuery(sql, null);
        int value = 0;
        while (queryCursor.moveToNext()) {
            value = queryCursor.getInt(0);
        }
        queryCursor.close();
        return value;
    }

    /**
     * Looks up a currency by ISO, limited to rows flagged is_currency = 1, and returns an empty
     * CurrencyInfo when none matches; setCurrency and getCountryShortlist rely on its converted
     * rate.
     */
    public CurrencyInfo getCurrency(String iso) {
        CurrencyInfo mCountryInfo = new CurrencyInfo();
        Cursor queryCursor = database.rawQuery("select country_en, rate, iso, symbol, code, country_kr, manual_update from country_tab where iso=? and is_currency=1", new
                String[]{iso});
        if (queryCursor.moveToNext()) {
            if (this.currency.equals("KRW")) {
                mCountryInfo.setCountryName(queryCursor.getString(5));
            } else {
                mCountryInfo.setCountryName(queryCursor.getString(0));
            }
            mCountryInfo.setIso(queryCursor.getString(2));
            mCountryInfo.setSymbol(queryCursor.getString(3));
            mCountryInfo.setCode(queryCursor.getString(4));
            mCountryInfo.setManualRate(queryCursor.getInt(6));
            // The rate is expressed against the base currency through convertRate, so for the base
            // itself it is 1.0.
            mCountryInfo.setRate(convertRate(mCountryInfo.getIso(), queryCursor.getDouble(1)));
        }
        queryCursor.close();
        return mCountryInfo;
    }

    /**
     * Delete the budget with the given b_idx.
     *
     * @param bIndex the row id
     */
    public void deleteBudget(int bIndex) {
        // Deletes by b_idx alone, without checking the project.
        database.delete("budget_tab", "b_idx=?", new String[]{String.valueOf(bIndex)});
    }

    /**
     * Reads the highest m_idx among the project's expenses through the max aggregate, which
     * returns exactly one row.
     */
    public int getMaxExpenseId(int idx) {
        int value = 0;
        Cursor queryCursor = database.rawQuery("select max(m_idx) from money_tab where p_idx=?", new String[]{String.valueOf(idx)});
        while (queryCursor.moveToNext()) {
            value = queryCursor.getInt(0) + 0;
        }
        queryCursor.close();
        return value;
    }

    /**
     * Looks up a country by its code column rather than iso, with the same name choice and rate
     * conversion as getCountry; no match gives an empty CurrencyInfo.
     */
    public CurrencyInfo getCountryByCode(String code) {
        CurrencyInfo mCountryInfo = new CurrencyInfo();
        Cursor queryCursor = database.rawQuery("select country_en, rate, iso, symbol, code,country_kr, manual_update from country_tab where code=?", new String[]{code});
        if (queryCursor.moveToNext()) {
            if (this.currency.equals("KRW")) {
                mCountryInfo.setCountryName(queryCursor.getString(5));
            } else {
                mCountryInfo.setCountryName(queryCursor.getString(0));
            }
            mCountryInfo.setIso(queryCursor.getString(2));
            mCountryInfo.setSymbol(queryCursor.getString(3));
            mCountryInfo.setCode(queryCursor.getString(4));
            mCountryInfo.setManualRate(queryCursor.getInt(6));
            mCountryInfo.setRate(convertRate(mCountryInfo.getIso(), queryCursor.getDouble(1)));

        }
        queryCursor.close();
        return mCountryInfo;
    }

    /**
     * Lists projects newest first by p_idx, and for each one runs sumExpenses and
     * getCurrencySymbol, so one call costs two extra queries per project.
     */
    public ArrayList<Project> getProjects() {
        ArrayList<Project> projects = new ArrayList<Project>();
        Cursor queryCursor = database.rawQuery("select p_idx, title, memo, start_date, end_date, code, country_currency, start_datetime, end_datetime from project_tab order by" +
                " p_idx desc", null);
        while (queryCursor.moveToNext()) {
            int index = queryCursor.getInt(0);
            String title = queryCursor.getString(1);
            String memo = queryCursor.getString(2);
            // The start and end values come from start_datetime and end_datetime (indexes 7 and
            // 8); the start_date and end_date columns at indexes 3 and 4 are not read.
            String dateBegin = queryCursor.getString(7);
            String dateEnd = queryCursor.getString(8);
            String code = queryCursor.getString(5);
            String iso = queryCursor.getString(6);
            Project projectAssist = new Project();
            projectAssist.setTitle(title);
            // The memo column is passed to setCountry; getProject and getSortedProjects do the
            // same.
            projectAssist.setCountry(memo);
            projectAssist.setStartDatetime(dateBegin);
            projectAssist.setEndDatetime(dateEnd);
            projectAssist.setStartDate(dateBegin);
            projectAssist.setEndDate(dateEnd);
            projectAssist.setProjectId(index);
            projectAssist.setCountryCode(code);
            projectAssist.setCountryCurrency(iso);
            // the card amount: the trip's total in its (home) currency, formatted as the other totals
            projectAssist.setAmountText(String.format("%s %s", AppUtils.formatAmount(sumExpenses(index), iso), getCurrencySymbol(iso)));
            projects.add(projectAssist);
        }
        queryCursor.close();
        return projects;
    }

    public float sumExpenses(int projectId) {
        // Each expense is converted by its own stored rate before summing: 1000 at rate 0.9 plus
        // 20 at rate 1.0 gives 920, returned as a float.
        Cursor queryCursor = database.rawQuery("select sum(price * currency) from money_tab where p_idx=?", new String[]{String.valueOf(projectId)});

        float expenseFee = 0.00f;
        while (queryCursor.moveToNext()) {
            expenseFee = queryCursor.getFloat(0);
        }
        queryCursor.close();

        return expenseFee;
    }

    public ArrayList<ListRow> getImages() {
        ArrayList<ListRow> images = new ArrayList<ListRow>();
        // Returns every image of every expense, with ids and paths, in no particular order.
        Cursor queryCursor = database.rawQuery("select i_idx, m_idx, imageurl from image_tab ", new String[]{});
        while (queryCursor.moveToNext()) {
            ListRow image = new ListRow();
            image.setId(queryCursor.getInt(0));
            image.setExpenseId(queryCursor.getInt(1));
            image.setPath(queryCursor.getString(2));
            images.add(image);
        }
        queryCursor.close();
        return images;
    }

    /**
     * Builds a short list for a currency picker: the country with code memo, then the base
     * currency unless that country already uses it, then recently used countries up to five
     * entries, then an empty CurrencyInfo at the end.
     */
    public ArrayList<CurrencyInfo> getCountryShortlist(String memo) {

        ArrayList<CurrencyInfo> shortlist = new ArrayList<CurrencyInfo>();
        // The query runs before the first two entries are looked up; it has the same order as
        // getCountries.
        Cursor queryCursor = database.rawQuery("select country_en, rate, iso, symbol, code, country_kr, manual_update from country_tab order by select_date desc, rank desc, " +
                "country_en asc", null);
        // the country with the given code comes first
        shortlist.add(getCountryByCode(memo));

        // then the base currency, unless the first entry already uses it
        if (!shortlist.get(0).getIso().equals(this.currency)) {
            shortlist.add(getCurrency(this.currency));
        }
        // fill up to five entries from the most recently selected countries
        while (queryCursor.moveToNext()) {
            // The size is checked before a row is added, so the loop adds nothing once five
            // entries exist.
            if (shortlist.size() == 5) {
                break;
            }
            CurrencyInfo mCountryInfo = new CurrencyInfo();
            if (this.currency.equals("KRW")) {
                mCountryInfo.setCountryName(queryCursor.getString(5));
            } else {
                mCountryInfo.setCountryName(queryCursor.getString(0));
            }
            mCountryInfo.setIso(queryCursor.getString(2));
            mCountryInfo.setSymbol(queryCursor.getString(3));
            mCountryInfo.setCode(queryCursor.getString(4));
            mCountryInfo.setManualRate(queryCursor.getInt(6)); //manual update

            mCountryInfo.setRate(convertRate(mCountryInfo.getIso(), queryCursor.getDouble(1)));

            // Rows matching the first entry's code or the base currency are skipped so those
            // entries do not appear twice.
            if (mCountryInfo.getCode().equals(memo)) {
                continue;
            } else if (mCountryInfo.getIso().equals(this.currency))
            {
                continue;
            } else {
                shortlist.add(mCountryInfo);
            }
        }
        queryCursor.close();


        // The empty CurrencyInfo is added after the limit, so the list can reach six entries: for
        // example, a memo country in the base currency, four recent countries, then the empty
        // entry.
        shortlist.add(new CurrencyInfo());
        return shortlist;
    }

    /**
     * Totals a project's expenses per cat2 in the base currency, keyed by category index.
     */
    public SparseArray<Float> getCategorySums(int projectId) {
        SparseArray<Float> categoryTotals = new SparseArray<Float>();
        Cursor queryCursor = database.rawQuery("select cat2, sum(price*currency) from money_tab where p_idx=? group by cat2 order by cat2",
                new String[]{String.valueOf(projectId)});
        while (queryCursor.moveToNext()) {
            // Rows come ordered by cat2, so append always adds keys in ascending order, which
            // SparseArray.append handles by adding at the end.
            categoryTotals.append(queryCursor.getInt(0), queryCursor.getFloat(1));
        }
        queryCursor.close();
        return categoryTotals;
    }

    public void markCountryUsed(String iso) {
        // Stores the current time as epoch seconds in an int; the country lists sort by
        // select_date descending, so this moves the country to the front.
        int time = (int) (new Date().getTime() / 1000L);
        ContentValues contentValues = new ContentValues();
        contentValues.put("select_date", time);
        // The argument named iso is matched against the code column.
        database.update("country_tab", contentValues, "code=?", new String[]{iso});
    }

    public ArrayList<DailyTotal> getDailyTotals(int projectId) {
        ArrayList<DailyTotal> totals = new ArrayList<DailyTotal>();
        // strftime reduces date_time to its yyyy-MM-dd day, so each day with expenses yields one
        // converted total; days without expenses do not appear.
        Cursor queryCursor = database.rawQuery("select strftime('%Y-%m-%d', date_time) as day, sum(price*currency) as price from money_tab where p_idx=? group by day order by day asc",new String[]{String.valueOf(projectId)});
        while (queryCursor.moveToNext()) {
            DailyTotal daily = new DailyTotal();
            daily.setDay(queryCursor.getString(0));
            daily.setTotal(queryCursor.getFloat(1));
            totals.add(daily);
        }
        queryCursor.close();
        return totals;
    }

    /**
     * Search the countries by code or name.
     */
    public ArrayList<CountryInfo> searchCountryInfos(String query) {

        // Works like searchCountries but returns CountryInfo without rates, matches the query
        // against the code column instead of iso, and sorts without rank.
        ArrayList<CountryInfo> countries = new ArrayList<CountryInfo>();
        String sql = "select iso, code, country_kr, country_en, symbol from country_tab";
        String[] args = null;
        if (query.trim().length() > 0) {
            sql = "select iso, code, country_kr, country_en, symbol from country_tab where " +
                    "code like ? or " + (this.currency.equals("KRW") ?
                    "country_kr like ?" : "country_en like ?");
            args = new String[]{"%" + query + "%", "%" + query + "%"};
        }
        // Sorted by last use and then Korean name, whichever base currency is set.
        sql += " order by select_date desc, country_kr asc";
        Cursor queryCursor = database.rawQuery(sql, args);
        while (queryCursor.moveToNext()) {
            String code = queryCursor.getString(0);
            String symbol = queryCursor.getString(1);
            String countryName = queryCursor.getString(2);
            String currencyName = queryCursor.getString(3);
            String currency = queryCursor.getString(4);
            CountryInfo countryInfo = new CountryInfo(code, symbol, countryName, currencyName, currency);
            countries.add(countryInfo);
        }
        queryCursor.close();
        return countries;
    }

    /**
     * Get a budget by its b_idx.
     */
    public BudgetItem getBudget(int bIndex) {

        // Reads one budget by b_idx; if none matches, the returned BudgetItem keeps its initial
        // values apart from the country code.
        String sql = "select budget, currency, currency_symbol, unit, title, memo, date_time, b_idx from budget_tab b where b_idx=?";
        Cursor queryCursor = database.rawQuery(sql, new String[]{String.valueOf(bIndex)});
        BudgetItem budget = new BudgetItem();
        if (queryCursor.moveToNext()) {
            budget.setBudget(queryCursor.getDouble(0));
            budget.setRate(queryCursor.getDouble(1));
            budget.setSymbol(queryCursor.getString(2));
            budget.setUnit(queryCursor.getString(3));
            budget.setExpense(0D);
            budget.setRefund(0D);
            budget.setTitle(queryCursor.getString(4));
            budget.setMemo(queryCursor.getString(5));
            budget.parseDate(queryCursor.getString(6));
            budget.setBudgetId(queryCursor.getInt(7));
        }
        queryCursor.close();

        // The country code is looked up from the budget's unit after the cursor is closed, using
        // getCountryCode's EUR rule.
        budget.setCountryCode(getCountryCode(budget.getUnit()));
        return budget;
    }

    /**
     * Get projects sorted asc or desc.
     *
     * @param projectSort the sort order ("asc" or "desc")
     * @return the project in the arraylist
     */
    public ArrayList<Project> getSortedProjects(String projectSort) {
        // projectSort is concatenated into the SQL, so it must be exactly "asc" or "desc"; unlike
        // getProjects, no amount text is computed.
        ArrayList<Project> projects = new ArrayList<Project>();
        Cursor queryCursor = database.rawQuery("select p_idx, title, memo, start_datetime, end_datetime, code, country_currency from project_tab order by p_idx " + projectSort,
                null);
        while (queryCursor.moveToNext()) {
            int index = queryCursor.getInt(0);
            String title = queryCursor.getString(1);
            String memo = queryCursor.getString(2);
            String dateBegin = queryCursor.getString(3);
            String dateEnd = queryCursor.getString(4);
            String code = queryCursor.getString(5);
            String iso = queryCursor.getString(6);
            Project projectAssist = new Project();
            projectAssist.setTitle(title);
            projectAssist.setCountry(memo);
            projectAssist.setStartDatetime(dateBegin);
            projectAssist.setEndDatetime(dateEnd);
            projectAssist.setStartDate(dateBegin);
            projectAssist.setEndDate(dateEnd);
            projectAssist.setProjectId(index);
            projectAssist.setCountryCode(code);
            projectAssist.setCountryCurrency(iso);
            projects.add(projectAssist);
        }
        queryCursor.close();
        return projects;
    }

    public Project getProject(int projectId) {
        Project project = null;

        // Returns null when the id is unknown, and fills the same fields as getSortedProjects.
        Cursor queryCursor = database.rawQuery("select p_idx, title, memo, start_datetime, end_datetime, code, country_currency from project_tab where p_idx=?",
                new String[]{String.valueOf(projectId)});
        if (queryCursor.moveToNext()) {
            int id = queryCursor.getInt(0);
            String title = queryCursor.getString(1);
            String memo = queryCursor.getString(2);
            String startDate = queryCursor.getString(3);
            String endDate = queryCursor.getString(4);
            String code = queryCursor.getString(5);
            String currencyCode = queryCursor.getString(6);
            project = new Project();
            project.setTitle(title);
            project.setCountry(memo);
            project.setStartDatetime(startDate);
            project.setEndDatetime(endDate);
            project.setStartDate(startDate);
            project.setEndDate(endDate);
            project.setProjectId(id);
            project.setCountryCode(code);
            project.setCountryCurrency(currencyCode);
        }
        queryCursor.close();
        return project;
    }

    /**
     * EUR maps straight to "EU" without a query; other units take the code of the first
     * country_tab row with that ISO, or "" when none exists.
     */
    public String getCountryCode(String unit) {
        String countryCode = "";
        if (unit.equals("EUR")) countryCode = "EU";
        else {
            Cursor queryCursor = database.rawQuery("select code from country_tab m where iso=?", new String[]{String.valueOf(unit)});
            if (queryCursor.moveToNext()) {
                countryCode = queryCursor.getString(0);
            }
            queryCursor.close();
        }

        return countryCode;
    }

    public String getCurrencySymbol(String unit) {
        // Returns null, not "", when the ISO has no row; insertBudget and the budget summaries
        // store or show that value as it is.
        Cursor queryCursor = database.rawQuery("select symbol from country_tab where iso=?", new String[]{unit});
        String currency = null;
        if (queryCursor.moveToNext()) {
            currency = queryCursor.getString(0);
        }
        queryCursor.close();
        return currency;
    }

    public ArrayList<TripEntry> getBudgetItems(int projectId) {
        // Returns a project's budgets as TripEntry objects in the database's natural order, with
        // the rate read from the currency column.
        Cursor queryCursor = database.rawQuery("select b_idx, p_idx, budget, unit, currency, currency_symbol, title, memo, date_time from budget_tab b where p_idx=?",
                new String[]{String.valueOf(projectId)});

        ArrayList<TripEntry> notes = new ArrayList<TripEntry>();

        while (queryCursor.moveToNext()) {
            TripEntry note = new TripEntry();
            note.setBudgetId(queryCursor.getInt(0));
            note.setProjectId(queryCursor.getInt(1));
            note.setAmount(queryCursor.getDouble(2));
            note.setUnit(queryCursor.getString(3));
            note.setRate(queryCursor.getDouble(4));
            note.setSymbol(queryCursor.getString(5));
            note.setTitle(queryCursor.getString(6));
            note.setMemo(queryCursor.getString(7));
            note.setDateTime(queryCursor.getString(8));
            notes.add(note);
        }
        queryCursor.close();

        return notes;
    }

    /**
     * Builds one BudgetItem per currency unit: budget rows are summed per unit first, then raw
     * expense sums per unit and cat1 fill expense (cat1 0) or refund (any other cat1), in that
     * unit's own currency.
     */
    public HashMap<String, BudgetItem> getBudgetTotalsByUnit(int projectId) {

        HashMap<String, BudgetItem> budgets = new HashMap<String, BudgetItem>();
        // Budgets in one unit are added together, their rates averaged and the largest symbol
        // kept; budgets of 100 and 50 in one unit give one entry with budget 150.
        Cursor queryCursor = database.rawQuery("select sum(budget), avg(currency), max(currency_symbol), unit from budget_tab b where p_idx=? group by unit",
                new String[]{String.valueOf(projectId)});
        while (queryCursor.moveToNext()) {
            BudgetItem budget = new BudgetItem();

            budget.setBudget(queryCursor.getFloat(0));
            budget.setRate(queryCursor.getFloat(1));
            budget.setSymbol(queryCursor.getString(2));
            budget.setUnit(queryCursor.getString(3));
            budget.setExpense(0D);
            budget.setRefund(0D);
            budgets.put(budget.getUnit(), budget);
        }
        queryCursor.close();

        Cursor queryCursor1 = database.rawQuery("select unit, cat1, sum(price), avg(currency) from money_tab m where p_idx=? group by unit, cat1",
                new String[]{String.valueOf(projectId)});
        while (queryCursor1.moveToNext()) {
            String unit = queryCursor1.getString(0);
            int category = queryCursor1.getInt(1);
            Double price = queryCursor1.getDouble(2);
            Log.d("info", String.valueOf(price));

            // With a USD budget, a USD cat1 0 sum of 30 sets expense to 30 and a cat1 1 sum of 5
            // sets refund to 5.
            if (budgets.containsKey(unit)) {
                if (category == 0)
                    budgets.get(unit).setExpense(price);
                else
                    budgets.get(unit).setRefund(price);

            } else {
                // A unit with expenses but no budget gets a zero budget, the average rate of its
                // expenses and a symbol from country_tab; its next cat1 row then takes the branch
                // above.
                BudgetItem budget = new BudgetItem();
                String symbol = getCurrencySymbol(unit);

                budget.setBudget(0D);
                budget.setRate(queryCursor1.getFloat(3));
                budget.setSymbol(symbol);
                budget.setUnit(unit);
                budget.setExpense(0D);
                budget.setRefund(0D);

                if (category == 0)
                    budget.setExpense(price);
                else
                    budget.setRefund(price);
                budgets.put(budget.getUnit(), budget);
            }
        }
        queryCursor1.close();

        return budgets;
    }

    /**
     * Like getBudgetTotalsByUnit, but also keeps base-currency amounts: income is budget times
     * rate, and outflow and fee are the expense and refund sums converted by each expense's stored
     * rate.
     */
    public HashMap<String, BudgetItem> getBudgetComparison(int projectId) {
        HashMap<String, BudgetItem> budgets = new HashMap<String, BudgetItem>();
        Cursor queryCursor = database.rawQuery("select budget, currency, currency_symbol, unit from budget_tab where p_idx=?",
                new String[]{String.valueOf(projectId)});
        while (queryCursor.moveToNext()) {
            BudgetItem budget = new BudgetItem();

            budget.setBudget(queryCursor.getFloat(0));
            budget.setRate(queryCursor.getFloat(1));
            budget.setSymbol(queryCursor.getString(2));
            budget.setUnit(queryCursor.getString(3));
            budget.setExpense(0D);
            budget.setOutflow(0D);
            budget.setRefund(0D);
            budget.setFee(0D);
            // A budget of 100 at rate 1.1 gives an income of 110; the merged entry keeps the first
            // row's rate and symbol.
            budget.setIncome(budget.getBudget() * budget.getRate());
            // Several budgets in one currency add up, as in getBudgetTotalsByUnit.
            BudgetItem sameUnit = budgets.get(budget.getUnit());
            if (sameUnit != null) {
                sameUnit.setBudget(sameUnit.getBudget() + budget.getBudget());
                // Merging 100 at 1.1 with 50 at 1.2 gives a budget of 150 and an income of 110 +
                // 60 = 170.
                sameUnit.setIncome(sameUnit.getIncome() + budget.getIncome());
                continue;
            }
            budgets.put(budget.getUnit(), budget);
        }
        queryCursor.close();

        // Index 2 is the raw sum in the unit's currency, index 4 the sum converted with each
        // expense's own rate.
        Cursor queryCursor1 = database.rawQuery("select unit, cat1, sum(price), avg(currency), sum(price*currency) from money_tab where p_idx=? group by unit, cat1",
                new String[]{String.valueOf(projectId)});
        while (queryCursor1.moveToNext()) {
            String unit = queryCursor1.getString(0);
            int category = queryCursor1.getInt(1);
            float price = queryCursor1.getFloat(2);

            if (budgets.containsKey(unit)) {
                // cat1 0 fills expense and outflow; any other cat1 fills refund and fee.
                if (category == 0) {
                    budgets.get(unit).setExpense(price);
                    budgets.get(unit).setOutflow(queryCursor1.getFloat(4));

                } else {
                    budgets.get(unit).setRefund(price);
                    budgets.get(unit).setFee(queryCursor1.getFloat(4));

                }

            } else {
                // A unit spent in but never budgeted gets a zero budget and the average expense
                // rate, with only the fields of its first cat1 group set.
                BudgetItem budget = new BudgetItem();
                String symbol = getCurrencySymbol(unit);

                budget.setBudget(0D);
                budget.setRate(queryCursor1.getFloat(3));
                budget.setSymbol(symbol);
                budget.setUnit(unit);
                if (category == 0) {
                    budget.setExpense(price);
                    budget.setOutflow(queryCursor1.getFloat(4));

                } else {
                    budget.setRefund(price);
                    budget.setFee(queryCursor1.getFloat(4));

                }
                budgets.put(budget.getUnit(), budget);
            }
        }
        queryCursor1.close();
        return budgets;
    }

    public void deleteProject(int projectId) {
        // The subquery finds the project's expenses, so it has to run before those expenses are
        // deleted.
        String imageSql =
                "delete from image_tab where m_idx in (select m_idx from money_tab where p_idx=?)";

        database.execSQL(imageSql, new String[]{String.valueOf(projectId)});
        database.delete("money_tab", "p_idx=?", new String[]{String.valueOf(projectId)});
        // The project row goes last, after its expenses and their images.
        database.delete("project_tab", "p_idx=?", new String[]{String.valueOf(projectId)});
    }

}
