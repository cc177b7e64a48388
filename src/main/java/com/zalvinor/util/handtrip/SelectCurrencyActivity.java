package com.zalvinor.util.handtrip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Full currency list with a search field. A tapped row comes back as RESULT_OK with the extras
 * "code" (country code), "country" (the row's country name) and "iso" (currency iso).
 */
public class SelectCurrencyActivity extends BaseActivity {
    private CurrencyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_currency);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.select_currency_title);
        toolbar.setNavigationIcon(R.drawable.close_button);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new CurrencyAdapter(R.layout.listview_flag_row, this, getPreferenceString("country_currency"));
        RecyclerView list = (RecyclerView) findViewById(R.id.select_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        EditText searchEdit = (EditText) findViewById(R.id.select_search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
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
