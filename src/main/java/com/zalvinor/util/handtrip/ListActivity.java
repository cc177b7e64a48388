package com.zalvinor.util.handtrip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One trip (extras "p_idx" and "title") in three tabs: expenses, budgets and statistics. The tabs
 * are refreshed when the screen comes back and when the expense list reports a change.
 */
public class ListActivity extends BaseActivity implements ItemListFragment.ItemListListener {
	private static final int REQUEST_CHANGE = 1;
	private int projectIndex;

	/**
	 * Works on the fragments the manager holds, so it also finds them after a recreation.
	 */
	private void refreshTabs() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment.getView() == null) continue;
			if (fragment instanceof ItemListFragment) {
				((ItemListFragment) fragment).reload();
			} else if (fragment instanceof BudgetFragment) {
				((BudgetFragment) fragment).refresh();
			} else if (fragment instanceof TripStatFragment) {
				((TripStatFragment) fragment).refresh();
			}
		}
	}

	private TripStatFragment findStatFragment() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof TripStatFragment) return (TripStatFragment) fragment;
		}
		return null;
	}

	/**
	 * Writes the statistics image into Pictures (a FileProvider path) and offers it to share.
	 */
	private void shareStatImage() {
		TripStatFragment statFragment = findStatFragment();
		if (statFragment == null) return;
		Bitmap bitmap = statFragment.createShareImage();

		// Pictures under the external storage root, the FileProvider's external-path "Pictures/"
		File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, String.format("handtrip_stat_%d.png", projectIndex));
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		Uri contentUri = FileProvider.getUriForFile(this, "com.zalvinor.util.handtrip.provider", file);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, contentUri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, getString(R.string.share_menu)));
	}

	@Override
	public void onDataChanged() {
		refreshTabs();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		Intent intent = getIntent();
		projectIndex = intent.getIntExtra("p_idx", 0);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(intent.getStringExtra("title"));
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.close_button);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final Bundle arguments = new Bundle();
		arguments.putInt("p_idx", projectIndex);
		arguments.putString("targetCurrency", getPreferenceString("country_currency"));
		final String[] titles = {getString(R.string.tab_expense), getString(R.string.tab_budget),
				getString(R.string.tab_stat)};

		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// each fragment gets its own copy: ItemListAdapter writes into its bundle
				if (position == 0) return ItemListFragment.newInstance(position, new Bundle(arguments));
				if (position == 1) return BudgetFragment.newInstance(position, new Bundle(arguments));
				return TripStatFragment.newInstance(position, new Bundle(arguments));
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});

		((SlidingTabLayout) findViewById(R.id.sliding_tabs)).setViewPager(viewPager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshTabs();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refreshTabs();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_add_expense) {
			Intent intent = new Intent(this, AddItemActivity.class);
			intent.putExtra("p_idx", projectIndex);
			startActivityForResult(intent, REQUEST_CHANGE);
			return true;
		} else if (id == R.id.action_add_budget) {
			Intent intent = new Intent(this, AddBudgetActivity.class);
			intent.putExtra("p_idx", projectIndex);
			startActivityForResult(intent, REQUEST_CHANGE);
			return true;
		} else if (id == R.id.action_search) {
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("p_idx", projectIndex);
			startActivityForResult(intent, REQUEST_CHANGE);
			return true;
		} else if (id == R.id.action_share_stat) {
			shareStatImage();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
