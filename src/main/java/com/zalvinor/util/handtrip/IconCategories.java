package com.zalvinor.util.handtrip;

/**
 * The icon picker's types: the listener told of a picked icon and the grid item that wraps one
 * registered icon.
 */
public class IconCategories {

    public interface IconSelectedListener {
        void onIconSelected(CategoryIconRegistry.CategoryIcon categoryIcon);
    }

    public static class CategoryIconItem {
        public CategoryIconRegistry.CategoryIcon icon;

        public CategoryIconItem(CategoryIconRegistry.CategoryIcon icon) {
            this.icon = icon;
        }

        public int getId() {
            return icon.id;
        }
    }
}
