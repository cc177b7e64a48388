/*
 * Lists expense categories in a RecyclerView in one of two modes fixed at construction. In edit
 * mode each row is one custom Category from items and has a delete button. Otherwise the rows show
 * the built-in categories from the resource arrays, then the custom ones, then a final entry for
 * adding a new category. Colors are turned into "#rrggbb" strings and icons are looked up through
 * CategoryIconRegistry, then drawn as a white-tinted image on an oval background. Row taps and
 * delete taps are passed by adapter position to the CategoryListener given to setListener, when
 * one is set.
 */
package com.zalvinor.util.handtrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {
    Context context;
    boolean editable;
    ArrayList<Category> items;

    interface CategoryListener {
        void onItemClick(int position);
        void onItemDelete(int position);
    }

    CategoryListener listener;

    /**
     * categoryNames, colorCodes and icons are parallel resource arrays indexed by the same
     * built-in position, so entry i of each describes one built-in category.
     */
    String[] categoryNames;
    String[] colorCodes;
    TypedArray icons;

    public CategoryAdapter(Context context, ArrayList<Category> items) {
        init(context, items, false);
    }

    public CategoryAdapter(Context context, ArrayList<Category> items, boolean editable) {
        init(context, items, editable);
    }

    void init(Context context, ArrayList<Category> items, boolean editable) {
        this.context = context;
        this.editable = editable;
        this.items = items;

        categoryNames = context.getResources().getStringArray(R.array.item_category);
        colorCodes = context.getResources().getStringArray(R.array.cat2_color);
        icons = context.getResources().obtainTypedArray(R.array.cat2_icon);
    }

    void setListener(CategoryListener listener ) {
        this.listener = listener;
    }

    /**
     * The adapter keeps the caller's list rather than a copy, so later changes to that list appear
     * only after a notify call such as the one below.
     */
    void setItems(ArrayList<Category> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Outside edit mode the extra row is the add entry: 10 built-in names and 2 custom items
        // give 13 rows.
        if(editable)
            return items.size();
        else
            return categoryNames.length + items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    // Create new views (invoked by the layout manager)
    public CategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Edit mode inflates the layout that holds the item_delete view, which the holder wires up
        // only in that mode.
        if(editable) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_basic3, parent, false);
            CategoryViewHolder vh = new CategoryViewHolder(v, this);

            return vh;
        }
        else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_basic2, parent, false);
            CategoryViewHolder vh = new CategoryViewHolder(v, this);

            return vh;
        }

    }

    // In edit mode only the custom categories are listed; otherwise the built-in ones,
    // then the custom ones, then an entry for adding a new category
    public void bindItem(CategoryViewHolder holder, int position) {
        if(editable) {
            // Dropping the first two hex digits strips the alpha byte, so 0xFF2196F3 gives
            // "ff2196f3" and then "#2196f3". This expects an alpha of at least 0x10 so that the
            // string has all eight digits.
            String color = "#" + Integer.toHexString(items.get(position).getColor()).substring(2);
            int icon = CategoryIconRegistry.getIconResource(items.get(position).getIcon());

            holder.iconView.setBackground(AppUtils.createOvalDrawable(color));
            holder.iconView.setImageDrawable(AppUtils.tintDrawable(context.getResources(), icon, R.color.white));
            holder.labelView.setText(items.get(position).getLabel());
            holder.labelView.setTextColor(Color.BLACK);
        }
        else {
            // The last position, categoryNames.length + items.size(), is the add entry, drawn with
            // a plus icon on a light gray circle.
            if(position == categoryNames.length + items.size()) {
                String color = "#" + Integer.toHexString(context.getResources().getColor(R.color.light_gray)).substring(2);

                holder.iconView.setBackground(AppUtils.createOvalDrawable(color));
                holder.iconView.setImageResource(R.drawable.ic_add_white_24dp);
                holder.labelView.setText(context.getString(R.string.item_category_new));
                holder.labelView.setTextColor(Color.WHITE);
            }
            else {
                // Positions below categoryNames.length are built-in; the rest map to custom items
                // through index. With 10 built-ins, position 11 gives index 1 and so items.get(1).
                boolean isAdded = position >= categoryNames.length;
                int index = position - categoryNames.length;

                String color, label;
                int icon;

                if(isAdded) {
                    color = "#" + Integer.toHexString(items.get(index).getColor()).substring(2);
                    icon = CategoryIconRegistry.getIconResource(items.get(index).getIcon());
                }
                else {
                    // Built-in color and icon come from the parallel arrays by position, and an
                    // icon entry without a resource id falls back to 0.
                    color = colorCodes[position];
                    icon = icons.getResourceId(position, 0);
                }

                int size = context.getResources().getDimensionPixelSize(R.dimen.category_icon_padding);

                holder.iconView.setBackground(AppUtils.createOvalDrawable(color));
                // Icon padding is applied only outside edit mode.
                holder.iconView.setPadding(size, size, size, size);
                holder.iconView.setImageDrawable(AppUtils.tintDrawable(context.getResources(), icon, R.color.white));
                holder.labelView.setText(isAdded ? items.get(index).getLabel():categoryNames[position]);
                holder.labelView.setTextColor(Color.WHITE);
            }
        }
    }

    // Provide a reference to the views for each data item
    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView labelView;
        CategoryAdapter adapter;

        public CategoryViewHolder(View v, CategoryAdapter adapter) {
            super(v);
            this.adapter = adapter;
            iconView = (ImageView) v.findViewById(R.id.flagImageView);
            labelView = (TextView) v.findViewById(R.id.textView1);
            // The row, the icon and the label all go to the same onClick, so a tap on any of them
            // reports the same position.
            v.setOnClickListener(this);
            iconView.setOnClickListener(this);
            labelView.setOnClickListener(this);

            // This inner holder reads the outer adapter's editable flag, so the delete button is
            // wired only in edit mode.
            if(editable) {
                v.findViewById(R.id.item_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In edit mode the adapter position indexes directly into items.
                        if( adapter.listener != null )
                            adapter.listener.onItemDelete(getAdapterPosition());
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            if( adapter.listener != null ) {
                // Outside edit mode the position includes the built-in rows, so a listener must
                // subtract categoryNames.length before it indexes into items.
                adapter.listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
