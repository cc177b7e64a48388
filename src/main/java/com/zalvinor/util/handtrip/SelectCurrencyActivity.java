package com.zalvinor.util.handtrip;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

/**
 * Full currency list with a search field. A tapped row comes back as RESULT_OK with the extras
 * "code" (country code), "country" (the row's country name) and "iso" (currency iso).
 */
public class SelectCurrencyActivity extends SelectActivity {
    private CurrencyAdapter adapter;

    @Override
    protected int titleId() {
        return R.string.select_currency_title;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        adapter = new CurrencyAdapter(R.layout.listview_flag_row, this, getPreferenceString("country_currency"));
        return adapter;
    }

    @Override
    protected void filter(String text) {
        adapter.filter(text);
    }

    /**
     * Called by CurrencyAdapter with the row's country code, country name and currency iso.
     */
    public void returnResult(String code, String name, String iso) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.putExtra("country", name);
        intent.putExtra("iso", iso);
        setResult(RESULT_OK, intent);
        finish();
    }
}
