/*
 * Feeds a RecyclerView with one period's expense rows from HandtripRepository, drawing each row
 * with its category color and icon, title, amount, time and status glyphs. Rows flagged as headers
 * use a separate view type and layout that also shows the date. reloadRows and applyFilters each
 * replace the whole row list, followed by notifyDataSetChanged, and calculateTotal sums the
 * current list for the host fragment. A confirmed delete removes the row from the repository and
 * the list, then tells the host through notifyListener. Custom categories are stored as 100 plus
 * their own index and resolved through a SparseArray rebuilt from the repository.
 */
package com.zalvinor.util.handtrip;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DateFormat;
import java.util.ArrayList;

public class ItemListAdapter extends RecyclerView.Adapter {
    private HandtripRepository dataSource;
    /**
     * Keyed by each category's own index. A row's category index minus 100 is looked up here.
     */
    private SparseArray<Category> categoriesById = new SparseArray<>();
    private ArrayList<Category> categories;
    private ArrayList<ExpenseItem> rows;
    private ItemListFragment host;
    private Context context;
    private DateFormat timeFormat;
    private DateFormat dateFormat;
    private String[] categoryColors;
    private TypedArray categoryIcons;

    /**
     * Period read from the "p_idx" argument; every query passes it.
     */
    private int periodIndex;
    /**
     * These three are passed as empty strings to getExpenses by the constructor and reloadRows.
     */
    private String categoryFilter = "";
    private String dateFilter = "";
    private String currencyFilter = "";
    /**
     * Set by applyFilters. When non-empty, it colors the match in titles and is handed to
     * ItemActivity.
     */
    private String searchQuery = "";
    /**
     * createItemView treats any type other than itemViewType as a header.
     */
    private int headerViewType = 1;
    private int itemViewType = 0;
    private float total = 0;
    private Typeface iconTypeface;
    /**
     * Glyphs drawn in photoText with iconTypeface.
     */
    private final String photoIconText = "\ue600";
    private final String checkIconText = "\ue601";

    private int itemLayoutRes = R.layout.listview_item;
    private int headerLayoutRes = R.layout.listview_heder;
    /**
     * The fragment's argument bundle. The click handler writes into it before sending it to
     * ItemActivity, so values from one click remain for the next.
     */
    private Bundle arguments;

    public ItemListAdapter(ItemListFragment listFragment, Context ctx, Bundle arguments) {
        this.host = listFragment;
        context = ctx;
        this.periodIndex = arguments.getInt("p_idx");
        this.arguments = arguments;

        dataSource = new HandtripRepository(context, "");
        rows = dataSource.getExpenses(this.periodIndex, categoryFilter,
                dateFilter, currencyFilter);

        rebuildCategories();

        // Rows pointing at a custom category that no longer exists fall back to category 9
        for (int i = 0; i < rows.size(); i++) {
            int catIndex = rows.get(i).getCategoryIndex();
            if (catIndex >= 100) {
                // Example: index 103 refers to custom category 3. If 3 is absent, the row becomes
                // category 9 and is saved back.
                int custIndex = catIndex - 100;
                int idx = categoriesById.indexOfKey(custIndex);
                if (idx < 0) {
                    rows.get(i).setCategoryIndex(9);
                    dataSource.updateExpense(rows.get(i));
                }
            }
        }

        // Short time for each row and medium date for header rows, both in the default locale.
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // Built-in colors and icons, indexed directly by a category index below 100.
        categoryColors = context.getResources().getStringArray(R.array.cat2_color);
        categoryIcons = context.getResources().obtainTypedArray(R.array.cat2_icon);

        iconTypeface = Typeface.createFromAsset(context.getAssets(), "icomoon.ttf");
    }

    /**
     * Colors only the first case-insensitive match. For example, "Taxi" with query "ax" colors
     * characters 1 to 2. When there is no match, the text is returned unstyled.
     */
    private SpannableStringBuilder highlightSearch(String origStr) {
        SpannableStringBuilder sb = new SpannableStringBuilder(origStr);
        int i = origStr.toLowerCase().indexOf(searchQuery.toLowerCase());
        if (i >= 0) {
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), i
                    , i + searchQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /**
     * HeaderViewHolder extends ItemViewHolder, so bindItem fills both kinds the same way and adds
     * the date only for headers.
     */
    public ItemViewHolder createItemView(ViewGroup viewGroup, int viewType) {
        if (viewType == itemViewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(itemLayoutRes, viewGroup, false);

            return new ItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(headerLayoutRes, viewGroup, false);
            return new HeaderViewHolder(v);
        }
    }

    /**
     * Clears first so deleted categories don't linger. append is fastest for ascending keys but
     * also accepts others.
     */
    void rebuildCategories() {
        categoriesById.clear();
        categories = dataSource.getCategories();
        for (Category cat : categories) {
            categoriesById.append(cat.getIndex(), cat);
        }
    }

    /**
     * Positions after the removed row shift down. The full notifyDataSetChanged rebinds every row,
     * so the position tags on delete buttons are refreshed.
     */
    public void onItemRemoved(int position) {
        rows.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
        host.notifyListener();
    }

    public void bindItem(ItemViewHolder holder, final int position) {
        ExpenseItem expense = rows.get(position);
        final int rowId = expense.getRowId();

        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerText.setText(dateFormat.format(expense.getDate()));
        }
        // Each click writes this row's id as m_idx into the shared bundle. It then starts
        // ItemActivity from the fragment with request code 1, so the result returns to the
        // fragment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ItemActivity.class);
                arguments.putInt("m_idx", rowId);
                if (searchQuery.length() > 0) {
                    arguments.putString("searchText", searchQuery);
                }
                intent.putExtras(arguments);
                host.startActivityForResult(intent, 1);

            }

        });
        String memo = expense.getTitle();
        Log.d("info", "DATE:" + expense.getDisplayDate());
        String dateString = timeFormat.format(expense.getDate());
        String priceString = AppUtils.formatMoney(expense
                .getPrice());
        String catString = expense.getSymbol();
        // The amount followed by the row's symbol, separated by one space.
        String costString = String.format("%s %s", priceString, catString);
        int cat = expense.getCategoryIndex();
        int customIndex = cat - 100;
        boolean isCustomIcon = cat >= 100 ? true : false;
        // Custom colors are ARGB ints. For example, 0xFF2196F3 gives "ff2196f3", and substring(2)
        // drops the alpha to make "#2196f3". The custom category must be present in
        // categoriesById.
        String colorCode = isCustomIcon ? "#" + Integer.toHexString(categoriesById.get(customIndex).getColor()).substring(2)
                : categoryColors[cat];
        // A custom category's stored icon is mapped through CategoryIconRegistry. Built-in ones
        // come from cat2_icon, which gives 0 when the entry is missing.
        int resId = isCustomIcon ? CategoryIconRegistry.getIconResource(categoriesById.get(customIndex).getIcon()) :
                categoryIcons.getResourceId(cat, 0);

        // Cleared first because holders are recycled. The check icon appears when checkoutType is 1, and
        // the photo icon is appended after it when the row has photos.
        holder.photoText.setText("");
        if (expense.getCheckoutType() == 1) {
            holder.photoText.setText(checkIconText);
            holder.photoText.setTypeface(iconTypeface);
        }
        if (expense.getPhotoCount() > 0) {
            String oldText = holder.photoText.getText().toString();
            holder.photoText.setText(oldText + photoIconText);
            holder.photoText.setTypeface(iconTypeface);
        }
        if (searchQuery.length() > 0) {
            holder.headText.setText(highlightSearch(memo));
        } else {
            holder.headText.setText(memo);
        }
        holder.footerText.setText(costString);
        holder.lineText.setText(dateString);

        // The icon is tinted white and drawn over an oval filled with the category color.
        Drawable drawable = AppUtils.tintDrawable(context.getResources(), resId, R.color.white);
        holder.leftImage.setBackground(AppUtils.createOvalDrawable(colorCode));
        holder.leftImage.setImageDrawable(drawable);

        // The position is stored in the tag and read when clicked, so the value from the latest
        // bind is used.
        holder.deleteButton.setTag(position);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = context.getResources().getString(R.string.delete_title);
                String message = context.getResources().getString(R.string.delete_item_message);
                String yes = context.getResources().getString(R.string.delete_button);
                String no = context.getResources().getString(R.string.cancel_button);
                final int pos = (int) view.getTag();
                // rId is read when the dialog opens, and pos is reused if the delete is confirmed.
                // Only the positive button acts.
                final int rId = rows.get(pos).getRowId();
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
                dialogBuilder.title(title)
                        .content(message)
                        .positiveText(yes)
                        .negativeText(no)
                        .positiveColorRes(R.color.blue)
                        .negativeColorRes(R.color.blue)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {

                                // Removes the row from storage first, then from the list and
                                // views.
                                dataSource.deleteExpense(rId);

                                onItemRemoved(pos);

                            }
                        }).show();
            }
        });
    }

    /**
     * A category code of "-1" and a start of "null" become empty strings before the search; end is
     * passed unchanged. The query is kept so bindItem can highlight it.
     */
    public void applyFilters(String start, String end, String catCode, String catIdx, String payIdx, String search) {
        if (catCode.equals("-1")) {
            catCode = "";
        }
        if (start.equals("null")) {
            start = "";
        }

        searchQuery = search;
        rows = dataSource.searchExpenses(periodIndex, catCode, catIdx, payIdx, start,
                end, search);
        notifyDataSetChanged();
    }

    /**
     * Sums rate × price over every row, header rows included. Rows 2 × 3.5 and 1 × 10 give
     * 17.
     */
    public float calculateTotal() {
        total = 0;
        int count = rows.size();
        for (int i = 0; i < count; i++) {
            total += rows.get(i).getRate() * rows.get(i).getPrice();
        }
        return total;
    }

    public void reloadRows() {
        // Reruns the base query and rebuilds categories so edited custom colors and icons show.
        // searchQuery is left as it is.
        rows = dataSource.getExpenses(this.periodIndex, categoryFilter,
                dateFilter, currencyFilter);
        rebuildCategories();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).isHeader() ? headerViewType : itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Every holder this adapter creates is an ItemViewHolder, so the cast holds.
        bindItem((ItemViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemView(viewGroup, i);
    }

    /**
     * Looks up the row's views once per holder, so bindItem only sets their contents.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView headText;
        public TextView lineText;
        public TextView footerText;
        public ImageView leftImage;
        public ImageButton deleteButton;
        public TextView photoText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            headText = (TextView) itemView.findViewById(R.id.mHeadText);
            lineText = (TextView) itemView.findViewById(R.id.mLineText);
            footerText = (TextView) itemView.findViewById(R.id.mFooterText);
            leftImage = (ImageView) itemView.findViewById(R.id.mLeftBlank);
            deleteButton = (ImageButton) itemView.findViewById(R.id.delete_btn);

            photoText = (TextView) itemView.findViewById(R.id.mPhotoText);
        }
    }

    /**
     * Inner, non-static class, so each header holder keeps a reference to its adapter.
     */
    public class HeaderViewHolder extends ItemViewHolder {
        public TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.mHeaderText);
        }
    }
}
