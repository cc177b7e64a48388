package com.zalvinor.util.handtrip;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

/**
 * Country list with a search field. A tapped row comes back as RESULT_OK with the extras "code"
 * (country code) and "country" (the country's name).
 */
public class SelectCountryActivity extends SelectActivity {
    private CountryAdapter adapter;

    @Override
    protected int titleId() {
        return R.string.select_country_title;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        adapter = new CountryAdapter(R.layout.listview_flag_row, this, getPreferenceString("country_currency"));
        return adapter;
    }

    @Override
    protected void filter(String text) {
        adapter.filter(text);
    }

    /**
     * Called by CountryAdapter with the row's country code and name.
     */
    public void returnResult(String code, String label) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.putExtra("country", label);
        setResult(RESULT_OK, intent);
        finish();
    }
}
