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
 * Country list with a search field. A tapped row comes back as RESULT_OK with the extras "code"
 * (country code) and "country" (the country's name).
 */
public class SelectCountryActivity extends BaseActivity {
    private CountryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.select_country_title);
        toolbar.setNavigationIcon(R.drawable.close_button);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new CountryAdapter(R.layout.listview_flag_row, this, getPreferenceString("country_currency"));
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
