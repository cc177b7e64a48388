package com.zalvinor.util.handtrip;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;

/**
 * Base of every activity: settings in the SharedPreferences file "pref", drawable lookup by name,
 * the stored date format and screen measures.
 */
public class BaseActivity extends AppCompatActivity {
    SharedPreferences prefs;
    /**
     * Format of every date stored in the database.
     */
    SimpleDateFormat storageDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("pref", MODE_PRIVATE);
    }

    public String getPreferenceString(String key) {
        return prefs.getString(key, "");
    }

    public void setPreferenceString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public long getPreferenceLong(String key) {
        return prefs.getLong(key, 0);
    }

    public void setPreferenceLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * The name is looked up in lower case, so "flag_EU" finds flag_eu. 0 when there is none.
     */
    public int getDrawableIdByName(String name) {
        return getResources().getIdentifier(name.toLowerCase(), "drawable", getPackageName());
    }

    //밀도 픽셀->화면 픽셀 변환 (same formula as BaseFragment)
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }
}
