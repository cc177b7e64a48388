package com.zalvinor.util.handtrip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Searches one trip's expenses (extra "p_idx"). TripStatFragment opens it with "isFilter" and one
 * filter: "categoryStr" (a category label), "iso", "category1" (payment kind) or "day". The
 * expense list is an ItemListFragment, and the search field filters it further by title.
 */
public class SearchActivity extends BaseActivity implements ItemListFragment.ItemListListener {
	private ItemListFragment fragment;
	private int category = -1;
	private String category1, iso, day;
	private EditText searchEdit;

	/**
	 * A built-in label gives its position in item_category, an own category 100 + its index.
	 */
	private int findCategoryIndex(String label) {
		int index = Arrays.asList(getResources().getStringArray(R.array.item_category)).indexOf(label);
		if (index >= 0) return index;
		for (Category ownCategory : new HandtripRepository(this, "").getCategories()) {
			if (ownCategory.getLabel().equals(label)) return 100 + ownCategory.getIndex();
		}
		return -1;
	}

	/**
	 * The filter from the intent stays and the title search is added to it.
	 */
	private void applySearch() {
		fragment.applyFilters(day, "", category1, category, iso, searchEdit.getText().toString());
	}

	@Override
	public void onDataChanged() {
		applySearch();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		Intent intent = getIntent();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.search_title);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.close_button);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (intent.hasExtra("categoryStr")) {
			category = findCategoryIndex(intent.getStringExtra("categoryStr"));
		}
		category1 = intent.hasExtra("category1") ? intent.getStringExtra("category1") : "";
		iso = intent.hasExtra("iso") ? intent.getStringExtra("iso") : "";
		day = intent.hasExtra("day") ? intent.getStringExtra("day") : "";

		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putInt("p_idx", intent.getIntExtra("p_idx", 0));
			arguments.putString("targetCurrency", getPreferenceString("country_currency"));
			arguments.putInt("category", category);
			arguments.putString("category1", category1);
			arguments.putString("iso", iso);
			arguments.putString("day", day);
			fragment = ItemListFragment.newInstance(0, arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.search_container, fragment).commit();
		} else {
			fragment = (ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.search_container);
		}

		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				applySearch();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// an expense opened from the list may have changed
		applySearch();
	}
}
