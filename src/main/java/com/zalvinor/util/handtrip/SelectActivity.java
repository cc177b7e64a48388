/*
 * Builds a pick-list screen whose subclass supplies the title, the adapter and the filtering.
 * onCreate closes the screen from the toolbar's close icon, puts the subclass's adapter into a
 * vertical RecyclerView and sends every text change of the search field to filter. createAdapter
 * runs inside onCreate, before any text can be typed, so a subclass that keeps its adapter in a
 * field, as SelectCountryActivity does, has it set before filter is first called.
 */
package com.zalvinor.util.handtrip;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * A list to pick from with a search field above it; the rows come from the subclass's adapter,
 * and the typed text goes to its filter.
 */
public abstract class SelectActivity extends BaseActivity {

    protected abstract int titleId();

    protected abstract RecyclerView.Adapter createAdapter();

    /**
     * Receives the whole current text of the search field, which is the empty string once the
     * field is cleared.
     */
    protected abstract void filter(String text);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(titleId());
        toolbar.setNavigationIcon(R.drawable.close_button);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView list = (RecyclerView) findViewById(R.id.select_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(createAdapter());

        EditText searchEdit = (EditText) findViewById(R.id.select_search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The full text s is passed, not just the changed range, so filter needs no memory
                // of earlier calls.
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
