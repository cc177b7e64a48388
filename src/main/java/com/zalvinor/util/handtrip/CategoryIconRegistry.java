/*
 * Maps category icon ids to drawable resources through one static SparseArray that every instance
 * shares. The table is filled with ids 1 to 30 on first need, either by the constructor or by
 * getIconResource, whichever finds it empty first. getInstance keeps one instance that holds the
 * application context. getIcons hands out that same shared table to callers such as the icon
 * picker.
 */
package com.zalvinor.util.handtrip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;

public class CategoryIconRegistry {
    /**
     * The instance keeps only the application context taken in the constructor, not an activity
     * context.
     */
    @SuppressLint("StaticFieldLeak")
    private static CategoryIconRegistry instance = null;
    private final Context context;

    private static final String tag = CategoryIconRegistry.class.getSimpleName();
    /**
     * The table is static so that getIconResource can be used without an instance; its keys are
     * the values that Category.getIcon supplies in CategoryAdapter.
     */
    static SparseArray<CategoryIcon> icons = new SparseArray<CategoryIcon>();

    public CategoryIconRegistry(Context context) {
        this.context = context.getApplicationContext();
        // The emptiness check stops a second construction from loading the entries again.
        if(icons.size() == 0) {
            loadIcons();
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; once it exists, the
     * context passed to later calls is ignored.
     */
    public static synchronized CategoryIconRegistry getInstance(Context context) {
        if(instance == null) {
            instance = new CategoryIconRegistry(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Loads the table on demand, so static callers need no earlier getInstance call, then returns
     * the drawable id stored under the given key.
     */
    public static int getIconResource(int id) {
        if(icons.size() == 0) {
            loadIcons();
        }

        return icons.get(id).iconRes;
    }

    /**
     * Returns the live shared array, so a change made through it affects every later lookup.
     */
    SparseArray<CategoryIcon> getIcons() {
        return icons;
    }

    static void loadIcons() {
        // Keys are appended in ascending order, which SparseArray.append treats as a cheap add at
        // the end; new ids should keep increasing.
        icons.append(1, new CategoryIcon(1, R.drawable.ic_category_help));
        icons.append(2, new CategoryIcon(2, R.drawable.ic_category_star));
        icons.append(3, new CategoryIcon(3, R.drawable.ic_category_pets));
        icons.append(4, new CategoryIcon(4, R.drawable.ic_category_receipt));
        icons.append(5, new CategoryIcon(5, R.drawable.ic_category_people));
        icons.append(6, new CategoryIcon(6, R.drawable.ic_category_mail));
        icons.append(7, new CategoryIcon(7, R.drawable.ic_category_cut));
        icons.append(8, new CategoryIcon(8, R.drawable.ic_category_weekend));
        icons.append(9, new CategoryIcon(9, R.drawable.ic_category_headset));
        icons.append(10, new CategoryIcon(10, R.drawable.ic_category_laptop));
        icons.append(11, new CategoryIcon(11, R.drawable.ic_category_phone));
        icons.append(12, new CategoryIcon(12, R.drawable.ic_category_camera));
        icons.append(13, new CategoryIcon(13, R.drawable.ic_category_florist));
        icons.append(14, new CategoryIcon(14, R.drawable.ic_category_bike));
        icons.append(15, new CategoryIcon(15, R.drawable.ic_category_gas));
        icons.append(16, new CategoryIcon(16, R.drawable.ic_category_boat));
        icons.append(17, new CategoryIcon(17, R.drawable.ic_category_bar));
        icons.append(18, new CategoryIcon(18, R.drawable.ic_category_cafe));
        icons.append(19, new CategoryIcon(19, R.drawable.ic_category_convenience));
        icons.append(20, new CategoryIcon(20, R.drawable.ic_category_laundry));
        icons.append(21, new CategoryIcon(21, R.drawable.ic_category_library));
        icons.append(22, new CategoryIcon(22, R.drawable.ic_category_pharmacy));
        icons.append(23, new CategoryIcon(23, R.drawable.ic_category_hdr));
        icons.append(24, new CategoryIcon(24, R.drawable.ic_category_taxi));
        icons.append(25, new CategoryIcon(25, R.drawable.ic_category_child));
        icons.append(26, new CategoryIcon(26, R.drawable.ic_category_hottub));
        icons.append(27, new CategoryIcon(27, R.drawable.ic_category_pool));
        icons.append(28, new CategoryIcon(28, R.drawable.ic_category_smoking));
        icons.append(29, new CategoryIcon(29, R.drawable.ic_category_city));
        icons.append(30, new CategoryIcon(30, R.drawable.ic_category_movies));
    }


    /**
     * Pairs an icon id with its drawable resource; id repeats the key under which the icon is
     * stored in the table.
     */
    public static class CategoryIcon {
        public CategoryIcon(int id, int iconRes) {
            this.id = id;
            this.iconRes = iconRes;
        }
        public int id;
        public int iconRes;
    }



}
