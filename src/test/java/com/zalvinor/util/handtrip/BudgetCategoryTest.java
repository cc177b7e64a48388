/*
 * Drives the budget and own-category screens of a trip under Robolectric, and checks both what the
 * screens show and the repository rows they leave behind. Each test seeds the repository inherited
 * from the base class and starts a screen. It then takes the Intent that screen launched with
 * nextStarted, starts the target by hand and hands the result back with reply, so screens are
 * chained without a real activity stack. Helpers lay views out at a fixed size so RecyclerView and
 * ListView bind their rows, which the tests then find by tag or adapter position. The later tests
 * call the repository directly for per-currency totals, home-currency comparisons and the fallback
 * of deleted categories.
 */
package com.zalvinor.util.handtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Budgets and own categories, and the rules of budget totals and categories. */
public class BudgetCategoryTest extends AppTestCase {

    /**
     * The values are dollar rates, with KRW at 1200 as home, so JPY works out to 1200 / 150 = 8
     * KRW and THB to 1200 / 40 = 30 KRW. That is why the expenses below pass rate 8 for JPY and 30
     * for THB.
     */
    private int tripWithRates() throws Exception {
        repository.updateCountryRate("KRW", 1200);
        repository.updateCountryRate("JPY", 150);
        repository.updateCountryRate("THB", 40);
        return addTrip("Tokyo", "2026-03-01 00:00:00", "2026-03-05 00:00:00");
    }

    /**
     * The list screen gets the trip's row id under p_idx, the same key the add screens below take
     * for the trip.
     */
    private ListActivity openTrip(int trip) {
        return start(ListActivity.class, new Intent(context, ListActivity.class).putExtra("p_idx", trip).putExtra("title", "Tokyo"));
    }


    /**
     * Collects, depth first and in pre-order, every view under root that is an instance of type,
     * root included. It appends to out and returns that same list, so a caller can chain get(0).
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }

    private static RecyclerView laidOut(View view) {
        // Measure specs of 0 are UNSPECIFIED, and the layout then gives a 1000 by 4000 frame. That
        // is tall enough for list views to bind the rows the tests reach by position; without it
        // findViewHolderForAdapterPosition and getChildAt find nothing.
        view.measure(0, 0);
        view.layout(0, 0, 1000, 4000);
        // A ListView or a dialog's decor view is still laid out, but the caller gets null and
        // keeps its own reference.
        return view instanceof RecyclerView ? (RecyclerView) view : null;
    }

    /**
     * Returns the budget tab's row tagged with the currency code, or null when no BudgetFragment
     * is attached. Rows are found by tag inside the container rather than by position, since a
     * currency with spending but no budget also gets a row.
     */
    private static View budgetRow(ListActivity list, String unit) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof BudgetFragment) return f.getView().findViewById(R.id.container).findViewWithTag(unit);
        }
        return null;
    }

    /**
     * Builds an unsaved category; insertCategory returns its id, and expenses refer to an own
     * category as 100 plus that id.
     */
    private Category category(String label, int icon, int color) {
        Category category = new Category();
        category.setLabel(label);
        category.setIcon(icon);
        category.setColor(color);
        return category;
    }

    @Test
    public void addBudgetFromTripMenuShowsCurrencyTotals() throws Exception {
        int trip = tripWithRates();
        // The arguments after the title are price, currency, rate, checkout type, category index
        // and time. Checkout type 0 is spending, so these 2000 JPY are what the JPY row later
        // shows as spent.
        addExpense(trip, "Sushi", 2000, "JPY", 8, 0, 0, "2026-03-02 12:00:00");
        addExpense(trip, "Tuk-tuk", 300, "THB", 30, 0, 2, "2026-03-02 13:00:00");
        ListActivity list = openTrip(trip);
        clickMenu(list, R.id.action_add_budget);
        Intent addIntent = nextStarted(list);
        AddBudgetActivity add = start(AddBudgetActivity.class, addIntent);
        // The add screen starts on JPY for this trip, and the saved budget takes JPY's current
        // rate of 8 rather than one typed here.
        assertEquals("JPY", text(add, R.id.editText8));
        type(add, R.id.edittext1, "50000");
        type(add, R.id.edittext2, "Cash");
        save(add);

        assertTrue(add.isFinishing());
        ArrayList<BudgetItem> budgets = repository.getBudgets(trip, "JPY");
        assertEquals(1, budgets.size());
        assertEquals(50000, budgets.get(0).getBudget(), 0);
        assertEquals(8, budgets.get(0).getRate(), 0);
        assertEquals("Cash", budgets.get(0).getTitle());
        reply(list, addIntent, shadowOf(add).getResultIntent());
        String jpy = shownText(budgetRow(list, "JPY"));
        // The JPY row shows the budget of 50,000, the spent 2,000 and what is left, 50,000 - 2,000
        // = 48,000, all with grouping commas.
        assertTrue(jpy, jpy.contains("50,000") && jpy.contains("48,000") && jpy.contains("2,000"));
        // a currency spent without budget gets its own row
        assertTrue(shownText(budgetRow(list, "THB")).contains("300"));
    }

    @Test
    public void budgetListEditsOnTapAndDeletesOnLongPress() throws Exception {
        int trip = tripWithRates();
        repository.insertBudget(trip, 30000, 8, "JPY", "ATM", "", "2026-03-01 10:00:00");
        repository.insertBudget(trip, 20000, 8, "JPY", "Exchange", "", "2026-03-02 10:00:00");
        ListActivity list = openTrip(trip);
        // Tapping a currency row opens the budget list for that currency, carrying the sum of its
        // budgets, 30000 + 20000 = 50000.
        budgetRow(list, "JPY").performClick();
        Intent listIntent = nextStarted(list);
        assertEquals("JPY", listIntent.getStringExtra("unit"));
        assertEquals(50000, listIntent.getDoubleExtra("budget", 0), 0);
        // Built with a controller rather than start, so the test can later pause and resume it to
        // make it reload.
        ActivityController<BudgetListActivity> controller = Robolectric.buildActivity(BudgetListActivity.class, listIntent).setup();
        BudgetListActivity budgetList = controller.get();
        ListView rows = budgetList.findViewById(R.id.budget_list);
        laidOut(rows);
        assertEquals(2, rows.getCount());

        // newest first: the tap edits "Exchange"
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent editIntent = nextStarted(budgetList);
        // The edit Intent carries the tapped budget's row id under b_idx, which is then used to
        // read the stored value back.
        int exchangeId = editIntent.getIntExtra("b_idx", 0);
        AddBudgetActivity edit = start(AddBudgetActivity.class, editIntent);
        assertEquals("20000", text(edit, R.id.edittext1));
        type(edit, R.id.edittext1, "25000");
        save(edit);
        assertEquals(25000, repository.getBudget(exchangeId).getBudget(), 0);
        // Pausing and resuming reloads the rows from the repository; the ListView is laid out
        // again so the new text is bound.
        controller.pause().resume();
        laidOut(rows);
        assertTrue(shownText(rows).contains("25,000"));

        // Row 1 is ATM, the older budget. The long press only asks, and confirm performs the
        // delete, after which Exchange alone is left in both the table and the adapter.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
        confirm();
        ArrayList<BudgetItem> left = repository.getBudgets(trip, "JPY");
        assertEquals(1, left.size());
        assertEquals("Exchange", left.get(0).getTitle());
        assertEquals(1, rows.getCount());
    }

    @Test
    public void addOwnCategoryWithIconAndColour() throws Exception {
        MainActivity main = start(MainActivity.class);
        clickMenu(main, R.id.action_categories);
        CategoryListActivity categories = start(CategoryListActivity.class, nextStarted(main));
        clickMenu(categories, R.id.action_add);
        Intent addIntent = nextStarted(categories);
        AddCategoryActivity add = start(AddCategoryActivity.class, addIntent);

        // The icon field reacts to a lifted finger, so an ACTION_UP touch opens the icon dialog,
        // and idle lets it show.
        add.findViewById(R.id.editText8).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        RecyclerView icons = laidOut(latestDialog().findViewById(R.id.icons));
        // The icon at adapter position 4 is stored as icon 5, one more than its position.
        icons.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.image_icon).performClick();
        confirm();
        // the colour picker: hue 120, full saturation and brightness is green
        click(add, R.id.color_button);
        View picker = latestDialog().getWindow().getDecorView();
        laidOut(picker);
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // A touch two thirds down the hue bar, then one at the square's full width and top edge,
        // are the two points that give the colour named above.
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, hue.getMeasuredHeight() * 2f / 3, 0));
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getMeasuredWidth(), 0, 0));
        confirm();
        assertEquals("00ff00", text(add, R.id.edittext2));
        // The typed hex carries no alpha; the stored colour gains a full alpha byte, so 3366cc
        // becomes 0xff3366cc.
        type(add, R.id.edittext2, "3366cc");
        type(add, R.id.edittext1, "Snacks");
        save(add);

        // Handing the add screen's result to the category list lets it show the new entry.
        reply(categories, addIntent, shadowOf(add).getResultIntent());
        ArrayList<Category> stored = repository.getCategories();
        assertEquals(1, stored.size());
        assertEquals("Snacks", stored.get(0).getLabel());
        assertEquals(5, stored.get(0).getIcon());
        assertEquals(0xff3366cc, stored.get(0).getColor());
        assertTrue(shownText(laidOut(categories.findViewById(R.id.category_list))).contains("Snacks"));
    }

    @Test
    public void editAndDeleteOwnCategory() throws Exception {
        int trip = tripWithRates();
        int id = repository.insertCategory(category("Snacks", 5, 0xff3366cc));
        // The own category is referenced as 100 plus its id, while the built-in 2 on Bus is an
        // index into the built-in array.
        addExpense(trip, "Chips", 300, "JPY", 8, 0, 100 + id, "2026-03-02 12:00:00");
        addExpense(trip, "Bus", 200, "JPY", 8, 0, 2, "2026-03-02 13:00:00");
        CategoryListActivity categories = start(CategoryListActivity.class);
        RecyclerView rows = laidOut(categories.findViewById(R.id.category_list));

        // The only category sits at position 0; tapping its row opens the edit screen filled with
        // its data.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent editIntent = nextStarted(categories);
        EditCategoryActivity edit = start(EditCategoryActivity.class, editIntent);
        assertEquals("Snacks", text(edit, R.id.edittext1));
        type(edit, R.id.edittext1, "Treats");
        save(edit);
        reply(categories, editIntent, shadowOf(edit).getResultIntent());
        Category stored = repository.getCategories().get(0);
        assertEquals("Treats", stored.getLabel());
        // Only the label was changed; icon and colour come through the edit unchanged.
        assertEquals(5, stored.getIcon());
        assertEquals(0xff3366cc, stored.getColor());

        laidOut(rows);
        // Each row has its own delete button, and nothing is removed until the dialog is
        // confirmed.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_delete).performClick();
        confirm();
        assertEquals(0, repository.getCategories().size());
        assertEquals(0, rows.getAdapter().getItemCount());
        HashMap<String, Integer> cats = new HashMap<>();
        for (ExpenseItem e : repository.getExpenses(trip, "", "", "")) cats.put(e.getTitle(), e.getCategoryIndex());
        // Deleting the category moves its expenses to built-in 9, while Bus keeps 2.
        assertEquals(9, (int) cats.get("Chips"));
        assertEquals(2, (int) cats.get("Bus"));
    }

    @Test
    public void budgetTotalsAndComparisonPerCurrency() throws Exception {
        int trip = tripWithRates();
        // Two JPY budgets of 1000 and 3000 make this trip's JPY budget 4000. The other trip's 9000
        // budget is kept out of these totals.
        repository.insertBudget(trip, 1000, 8, "JPY", "a", "", "2026-03-01 10:00:00");
        repository.insertBudget(trip, 3000, 8, "JPY", "b", "", "2026-03-01 11:00:00");
        addExpense(trip, "cash", 500, "JPY", 8, 0, 0, "2026-03-02 12:00:00");
        addExpense(trip, "cash2", 100, "JPY", 8, 0, 0, "2026-03-02 13:00:00");
        // Checkout type 1 counts as refund, not spending: JPY expense is 500 + 100 = 600, and the
        // refund is the card's 200.
        addExpense(trip, "card", 200, "JPY", 8, 1, 0, "2026-03-02 14:00:00");
        addExpense(trip, "tuk-tuk", 300, "THB", 30, 0, 2, "2026-03-02 15:00:00");
        int other = addTrip("Bangkok", "2026-04-01 00:00:00", "2026-04-05 00:00:00");
        repository.insertBudget(other, 9000, 8, "JPY", "c", "", "2026-04-01 10:00:00");

        HashMap<String, BudgetItem> totals = repository.getBudgetTotalsByUnit(trip);
        assertEquals(2, totals.size());
        BudgetItem jpy = totals.get("JPY");
        assertEquals(4000, jpy.getBudget(), 0);
        assertEquals(600, jpy.getExpense(), 0);
        assertEquals(200, jpy.getRefund(), 0);
        // Remaining subtracts expense only, 4000 - 600 = 3400, and the percent is 600 / 4000 = 15.
        assertEquals(3400, jpy.getRemaining(), 0);
        assertEquals(15, jpy.getExpensePercent());
        BudgetItem thb = totals.get("THB");
        assertEquals(0, thb.getBudget(), 0);
        assertEquals(300, thb.getExpense(), 0);
        assertEquals("฿", thb.getSymbol());
        // With no budget the percent is shown as 100 rather than a division by 0.
        assertEquals(100, thb.getExpensePercent());

        HashMap<String, BudgetItem> comparison = repository.getBudgetComparison(other);
        assertEquals(1, comparison.size());
        // The comparison converts to the home currency at each budget's rate: 9000 x 8 = 72000
        // income for the other trip.
        assertEquals(72000, comparison.get("JPY").getIncome(), 0);
        comparison = repository.getBudgetComparison(trip);
        jpy = comparison.get("JPY");
        assertEquals(4000, jpy.getBudget(), 0);
        // Here income is 4000 x 8 = 32000, outflow is the expense 600 x 8 = 4800, fee is the
        // refund 200 x 8 = 1600, and the THB outflow below is 300 x 30 = 9000.
        assertEquals(32000, jpy.getIncome(), 0);
        assertEquals(600, jpy.getExpense(), 0);
        assertEquals(4800, jpy.getOutflow(), 0);
        assertEquals(200, jpy.getRefund(), 0);
        assertEquals(1600, jpy.getFee(), 0);
        assertEquals(9000, comparison.get("THB").getOutflow(), 0);
    }

    @Test
    public void zeroBudgetIsRefused() throws Exception {
        int trip = tripWithRates();
        AddBudgetActivity add = start(AddBudgetActivity.class, new Intent(context, AddBudgetActivity.class).putExtra("p_idx", trip));
        // A budget of 0 is refused with the price error toast; the screen stays open and no budget
        // row is written.
        type(add, R.id.edittext1, "0");
        save(add);
        assertEquals(context.getString(R.string.error_price), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, repository.getBudgetItems(trip).size());
    }

    @Test
    public void deletedOwnCategoryFallsBackToOther() throws Exception {
        int trip = tripWithRates();
        int id = repository.insertCategory(category("Snacks", 5, 0xff3366cc));
        // a row left pointing at a category that no longer exists is moved to 9 when the list opens
        addExpense(trip, "Orphan", 100, "JPY", 8, 0, 150, "2026-03-02 12:00:00");
        openTrip(trip);
        // Merely opening the list rewrites the stored row, not just how it is shown.
        assertEquals(9, repository.getExpenses(trip, "", "", "").get(0).getCategoryIndex());

        // the add screen drops a selection deleted in the category list it opened
        AddItemActivity add = start(AddItemActivity.class, new Intent(context, AddItemActivity.class).putExtra("p_idx", trip));
        add.findViewById(R.id.editText7).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        RecyclerView choices = laidOut(find(latestDialog().getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0));
        // Own categories follow the built-in ones in the chooser, so position builtIn is Snacks
        // and builtIn + 1 is the entry that opens the category list.
        int builtIn = context.getResources().getStringArray(R.array.item_category).length;
        choices.findViewHolderForAdapterPosition(builtIn).itemView.performClick();
        assertEquals("Snacks", text(add, R.id.editText7));
        add.findViewById(R.id.editText7).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        choices = laidOut(find(latestDialog().getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0));
        choices.findViewHolderForAdapterPosition(builtIn + 1).itemView.performClick();
        Intent listIntent = nextStarted(add);
        assertEquals(CategoryListActivity.class.getName(), listIntent.getComponent().getClassName());
        // The category is deleted while the add screen waits on the category list, so the
        // cancelled result alone must make the add screen drop its choice.
        repository.deleteCategory(repository.getCategories().get(0));
        shadowOf(add).receiveResult(listIntent, Activity.RESULT_CANCELED, null);
        idle();
        // Index 9 of the built-in array is the label the field falls back to.
        String other = context.getResources().getStringArray(R.array.item_category)[9];
        assertEquals(other, text(add, R.id.editText7));
        type(add, R.id.edittext1, "Gum");
        type(add, R.id.edittext2, "50");
        save(add);
        // Both Orphan and the new Gum end up on category 9.
        for (ExpenseItem e : repository.getExpenses(trip, "", "", "")) assertEquals(9, e.getCategoryIndex());
    }

    @Test
    public void categoryNameMustBeNewAndNotEmpty() throws Exception {
        repository.insertCategory(category("Snacks", 5, 0xff3366cc));
        repository.insertCategory(category("Treats", 6, 0xff00ff00));
        // Both screens check names against a static list, so it is filled from the repository
        // before each screen starts.
        AddCategoryActivity.categories = repository.getCategories();
        AddCategoryActivity add = start(AddCategoryActivity.class);
        String builtIn = context.getResources().getStringArray(R.array.item_category)[0];
        // A name equal to an own category or to a built-in one is refused with the same error.
        for (String name : new String[]{"Snacks", builtIn}) {
            type(add, R.id.edittext1, name);
            save(add);
            assertEquals(context.getString(R.string.error_category_exist), ShadowToast.getTextOfLatestToast());
        }
        type(add, R.id.edittext1, "");
        save(add);
        assertEquals(context.getString(R.string.error_category_name), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // editing: another entry's name is refused, keeping its own name is not
        EditCategoryActivity.categories = repository.getCategories();
        EditCategoryActivity edit = start(EditCategoryActivity.class,
                new Intent(context, EditCategoryActivity.class).putExtra("categoryIndex", 0));
        type(edit, R.id.edittext1, "Treats");
        save(edit);
        assertEquals(context.getString(R.string.error_category_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        type(edit, R.id.edittext1, "Snacks");
        save(edit);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }
}
