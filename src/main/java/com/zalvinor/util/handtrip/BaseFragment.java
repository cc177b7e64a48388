/*
 * Base fragment that loads the shared category arrays and the "pref" preferences in onCreate. It
 * gives subclasses dp conversion, preference lookup and drawable lookup by name. getPref works
 * only after onCreate has set prefs.
 */
package com.zalvinor.util.handtrip;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

public class BaseFragment extends Fragment {
    SharedPreferences prefs;

    //밀도 픽셀->화면 픽셀 변환
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Rounds to the nearest pixel: 15dp at density 1.5 is 22.5, which gives 23.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    public String getPref(String key) {
        // An absent key reads as the empty string.
        return this.prefs.getString(key, "");
    }

    public int getDrawableId(String fileName) {
        // Returns 0 when no drawable has that name, and needs an attached activity for the package
        // name.
        return getResources().getIdentifier(fileName, "drawable", getActivity().getPackageName());
    }

    /**
     * These are static, so every instance shares one copy, replaced whenever any BaseFragment runs
     * onCreate.
     */
    public static String[] categories;
    public static String[] itemCategories;
    public static String[] categoryColors;

    public final int firstKind = 0;
    public final int secondKind = 1;
    public final int thirdKind = 2;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categories = getResources().getStringArray(R.array.cat1);
        itemCategories = getResources().getStringArray(R.array.item_category);

        categoryColors = getResources().getStringArray(R.array.cat2_color);

        prefs = getActivity().getSharedPreferences("pref", MainActivity.MODE_PRIVATE);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
