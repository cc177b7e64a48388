package com.zalvinor.util.handtrip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Currency;
import java.util.Locale;

/**
 * Launcher: lists the trips as cards, or the empty state when there are none. The options menu
 * creates a trip, backs up, restores, exports all trips, opens the own categories and changes the
 * home currency.
 */
public class MainActivity extends BaseActivity {
	private static final int REQUEST_RESTORE = 1;
	private static final int REQUEST_CURRENCY = 2;
	private RecyclerView recyclerView;
	private TripCardAdapter adapter;

	public interface ConfirmCallback {
		void onConfirm();
	}

	/**
	 * Asks before going on; only the confirm button runs the callback.
	 */
	public static void confirmThenRun(Context context, final ConfirmCallback callback) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.confirm_run_title)
				.setMessage(R.string.confirm_run_message)
				.setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm();
					}
				})
				.setNegativeButton(R.string.cancel_button, null)
				.show();
	}

	/**
	 * Nothing else writes the home currency, so the first run takes it from the device locale,
	 * the same way CurrencyDbHelper's upgrade picks the currency of existing trips.
	 */
	private void initHomeCurrency() {
		if (getPreferenceString("country_currency").equals("")) {
			Locale locale = Locale.getDefault();
			Currency currency = AppUtils.localCurrency();
			setPreferenceString("country_currency", currency.getCurrencyCode());
			setPreferenceString("country_code", locale.getCountry());
			setPreferenceString("country_currency_symbol", currency.getSymbol(locale));
		}
	}

	public void updateEmptyState() {
		if (adapter.getItemCount() == 0) {
			recyclerView.setVisibility(View.GONE);
			findViewById(R.id.include).setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			findViewById(R.id.include).setVisibility(View.GONE);
		}
	}

	private void startNewTrip() {
		startActivity(new Intent(this, EditProjectActivity.class));
	}

	private void showSavedFile(String path) {
		if (path == null || path.equals("")) {
			Toast.makeText(this, getString(R.string.file_write_failed), Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.backup_menu_complete_title)
				.setMessage(getString(R.string.backup_message) + "\n\n" + path)
				.setPositiveButton(R.string.confirm_button, null)
				.show();
	}

	private void exportAll() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.backup_menu_title)
				.setItems(getResources().getStringArray(R.array.backup_type_item), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BackupManager backup = new BackupManager(MainActivity.this);
						// 0 is XLS, 1 is CSV
						showSavedFile(which == 0 ? backup.exportAllXls() : backup.exportAllCsv());
					}
				})
				.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initHomeCurrency();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.app_name);
		setSupportActionBar(toolbar);

		recyclerView = (RecyclerView) findViewById(R.id.trip_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new TripCardAdapter(R.layout.listview_trip, this, this);
		recyclerView.setAdapter(adapter);

		((TextView) findViewById(R.id.emptyTextView)).setText(getString(R.string.empty_project));
		findViewById(R.id.emptyImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startNewTrip();
			}
		});
		updateEmptyState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.reloadItems();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) return;

		if (requestCode == REQUEST_RESTORE) {
			// BackupManager reads the zip through its file Uri string.
			if (new BackupManager(this).restoreBackup(data.getData().toString())) {
				Toast.makeText(this, getString(R.string.restore_complete), Toast.LENGTH_SHORT).show();
			}
			adapter.reloadItems();
		} else if (requestCode == REQUEST_CURRENCY) {
			String iso = data.getStringExtra("iso");
			HandtripRepository repository = new HandtripRepository(this, "");
			setPreferenceString("country_currency", iso);
			setPreferenceString("country_code", data.getStringExtra("code"));
			setPreferenceString("country_currency_symbol", repository.getCurrencySymbol(iso));
			// moves every trip to the new home currency
			repository.setCurrency(iso);
			adapter.reloadItems();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_new_trip) {
			startNewTrip();
			return true;
		} else if (id == R.id.action_backup_all) {
			showSavedFile(new BackupManager(this).createBackupZip());
			return true;
		} else if (id == R.id.action_restore) {
			startActivityForResult(new Intent(this, ZipFilePicker.class), REQUEST_RESTORE);
			return true;
		} else if (id == R.id.action_export_all) {
			exportAll();
			return true;
		} else if (id == R.id.action_categories) {
			startActivity(new Intent(this, CategoryListActivity.class));
			return true;
		} else if (id == R.id.action_home_currency) {
			startActivityForResult(new Intent(this, SelectCurrencyActivity.class), REQUEST_CURRENCY);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
