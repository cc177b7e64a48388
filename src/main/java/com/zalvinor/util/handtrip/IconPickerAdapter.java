/*
 * Shows every icon from the shared CategoryIconRegistry table in a RecyclerView and tracks which
 * one is selected. The constructor builds one item per registry entry and takes the entry whose id
 * equals selectedIconId as the starting selection. Tapping an icon that could be tinted makes it
 * the selection and redraws all rows, so the gray highlight moves to it. getSelectedIcon returns
 * the current choice to the caller.
 */
package com.zalvinor.util.handtrip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class IconPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private CategoryIconRegistry registry;
    private List<IconCategories.CategoryIconItem> items;
    private CategoryIconRegistry.CategoryIcon selectedIcon;

    public IconPickerAdapter(Context context, int selectedIconId) {
        this.context = context;
        this.registry = CategoryIconRegistry.getInstance(this.context);

        this.items = buildItems(null);


        // If no id matches, selectedIcon stays null.
        for (IconCategories.CategoryIconItem item : items) {
            if(item.getId() == selectedIconId )
                selectedIcon = item.icon;
        }
    }

    /**
     * Walks the registry by index using keyAt, so items follow ascending icon ids.
     */
    private List<IconCategories.CategoryIconItem> buildItems(@Nullable String searchText) {
        List<IconCategories.CategoryIconItem> filteredItems = new ArrayList<>();
        SparseArray<CategoryIconRegistry.CategoryIcon> icons = registry.getIcons();

        for (int i = 0; i < icons.size(); i++) {
            CategoryIconRegistry.CategoryIcon icon = icons.get(icons.keyAt(i));
            filteredItems.add(new IconCategories.CategoryIconItem(icon));
        }

        return filteredItems;
    }

    public CategoryIconRegistry.CategoryIcon getSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The icon id serves as the item id instead of the position.
        return items.get(position).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IconCategories.CategoryIconItem item = items.get(position);
        IconViewHolder iconHolder = (IconViewHolder) holder;
        iconHolder.bind(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.icd_item_icon, parent, false);
        IconViewHolder iconViewHolder = new IconViewHolder(view);
        return iconViewHolder;
    }

    class IconViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;

        public IconViewHolder(View view) {
            super(view);
            iconImage = (ImageView) view.findViewById(R.id.image_icon);
        }

        void bind(final IconCategories.CategoryIconItem item) {
            // A null drawable marks the icon as unavailable: a placeholder image is shown at 30%
            // opacity and taps on it are ignored.
            final Drawable drawable = AppUtils.tintDrawable(context.getResources(), item.icon.iconRes, R.color.white);
            if(drawable == null) {
                iconImage.setImageResource(R.drawable.icd_ic_unavailable);
            } else {
                iconImage.setImageDrawable(drawable);
            }
            iconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(drawable == null) {
                        // Can't select that icon!
                        return;
                    }
                    selectedIcon = item.icon;
                    // Every row is redrawn because the previously selected row must lose its
                    // highlight and its position is not tracked.
                    notifyDataSetChanged();
                }
            });
            iconImage.setAlpha(drawable == null ? 0.3f : 1.0f);
            // Only the row whose id equals the selected icon's id gets the gray 0xffaaaaaa
            // background; all others stay transparent.
            iconImage.setBackgroundColor(item.getId() != selectedIcon.id ? Color.TRANSPARENT : 0xffaaaaaa);
        }
    }
}
