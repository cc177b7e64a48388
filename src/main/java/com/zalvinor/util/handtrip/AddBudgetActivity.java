/*
 * Screen for entering or editing a budget amount in a chosen currency, with its value converted
 * into the home currency. onCreate wires the views, reads the project index from the intent, then
 * either loads a stored budget (edit mode, from "b_idx") or picks a starting currency. Text
 * watchers on the price and rate fields keep the fields price and rate current, and each change
 * recomputes the converted amount. setCurrency, loadBudget and the rate refresh set rate and
 * baseRate together, so saveBudget can tell a hand-edited rate from a loaded one. The date and
 * time pickers write into one shared Calendar and two read-only fields that saveBudget parses back
 * into a single Date.
 */
package com.zalvinor.util.handtrip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddBudgetActivity extends BaseActivity
		implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener
{
	private Context appContext;
	private Project wallet;

	/**
	 * Values for editMode: new budgets are inserted and edited ones updated by id.
	 */
	private final int modeNew = 0;
	private final int modeEdit = 1;

	/**
	 * Project index from the "p_idx" extra; it selects the wallet and is passed to every insert
	 * and update.
	 */
	private int itemIndex;
	private int editMode;
	private int budgetId;

	private EditText priceEdit;
	private EditText noteView;
	private EditText extraView;
	private EditText rateView;
	private EditText currencyEdit;

	private HandtripRepository dataManager;
	private NetworkChecker networkChecker;
	/**
	 * Last EditText that gained focus, kept so hideKeyboard has a window token.
	 */
	private EditText focusedField;

	private DateFormat dateFormat;
	private DateFormat timeFormat;
	private SimpleDateFormat timestampFormat;
	private EditText dateEdit;
	private EditText timeEdit;

	private CurrencyInfo selectedCurrency;

	private ImageView flagView;
	private Animation spinAnimation;

	private String currencyName;
	private Calendar calendar;
	private Date selectedDate;
	private String defaultCurrency;

	private ArrayList<CurrencyInfo> currencies;

	/**
	 * rate and price mirror the rate and price fields through their watchers; baseRate is the rate
	 * last loaded for the currency.
	 */
	private double rate = 0.0;
	private double price = 0.0;
	private double baseRate;

	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (hasFocus)
			{
				focusedField = (EditText) v;
			}
		}
	};

	/**
	 * Looks the currency up by iso and code, shows its flag and symbol, and makes its stored rate
	 * both the current rate and baseRate.
	 */
	private void setCurrency(String iso, String code)
	{
		selectedCurrency = dataManager.getCountry(iso, code);
		int flag_id;
		// The euro has one shared flag; any other currency uses its lowercased code, so code "US"
		// gives "flag_us".
		if (selectedCurrency.getIso().equals("EUR"))
		{
			flag_id = getDrawableIdByName("flag_eu");
		}
		else
		{
			flag_id = getDrawableIdByName("flag_" + selectedCurrency.getCode().toLowerCase());
		}

		// Only a positive id is applied, so when no drawable is found the previous flag stays on
		// screen.
		if (flag_id > 0)
		{
			flagView.setImageResource(flag_id);
		}

		currencyName = selectedCurrency.getSymbol();
		rate = selectedCurrency.getRate();
		baseRate = selectedCurrency.getRate();

		currencyEdit.setText(iso);
		// Setting this text also fires the rate watcher, which parses it back into rate and
		// refreshes the conversion.
		rateView.setText(AppUtils.formatPlain(rate));

		TextView currency = (TextView) findViewById(R.id.textView2);
		currency.setText(currencyName);
		updateConversion();

		// Hides the rate row when the chosen currency is the home currency.
		toggleExchangeViews(iso);
	}

	private void showCurrencyPicker()
	{
		// Picker over the wallet country's shortlist; picking the last entry opens the full
		// currency list instead of choosing it.
		currencies = dataManager.getCountryShortlist(wallet.getCountryCode());
		final CurrencyListAdapter adapter = new CurrencyListAdapter(appContext, currencies);

		final MaterialDialog dialog = new MaterialDialog.Builder(this)
				.title(appContext.getString(R.string.item_currency))
				.adapter(adapter, null)
				.build();

		adapter.setItemClickListener(new CurrencyListAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
				// The last row launches SelectCurrencyActivity with request code 1, and its result
				// comes back through onActivityResult.
				if (position == currencies.size() - 1)
				{
					Intent intent = new Intent(appContext, SelectCurrencyActivity.class);
					startActivityForResult(intent, 1);
				}
				else
				{
					selectedCurrency = currencies.get(position);
					String code = selectedCurrency.getCode();
					// The chosen code is remembered as a preference and marked used in the
					// repository before the dialog closes.
					setPreferenceString("selected_currency_code", code);
					setCurrency(selectedCurrency.getIso(), selectedCurrency.getCode());
					dataManager.markCountryUsed(selectedCurrency.getCode());
				}

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Fills the form from a stored budget in edit mode. Its saved rate overrides the
	 * current rate for that currency.
	 */
	private void loadBudget(String iso)
	{
		BudgetItem budget = dataManager.getBudget(budgetId);
		// This local shadows the price field; the field is updated only when priceEdit's text is
		// set below and its watcher runs.
		double price = budget.getBudget();

		// A missing date or the epoch value 0 falls back to the project's start date.
		if (budget.getDate() == null || budget.getDate().getTime() == 0)
		{
			budget.setDate(wallet.getStartDate());
		}

		// A null title becomes empty so the replaceAll call below has a string to work on.
		if (budget.getTitle() == null)
		{
			budget.setTitle("");
		}

		int flag_id;
		if (iso.toUpperCase().equals("EUR"))
		{
			flag_id = getDrawableIdByName("flag_eu");
		}
		else
		{
			// The flag comes from the budget's own country code, not from a fresh currency lookup.
			flag_id = getDrawableIdByName("flag_" + budget.getCountryCode().toLowerCase());
		}

		if (flag_id > 0)
		{
			flagView.setImageResource(flag_id);
		}

		priceEdit.setText(AppUtils.formatPlain(price));
		priceEdit.setSelection(priceEdit.length());

		// Doubled single quotes in the stored title are shown as one, so "it''s" displays as
		// "it's".
		noteView.setText(budget.getTitle().replaceAll("\'\'", "\'"));
		extraView.setText(budget.getMemo());
		dateEdit.setText(dateFormat.format(budget.getDate()));
		timeEdit.setText(timeFormat.format(budget.getDate()));
		currencyEdit.setText(iso);

		TextView currency = (TextView) findViewById(R.id.textView2);
		currency.setText(budget.getSymbol());
		rateView.setText(AppUtils.formatPlain(budget.getRate()));

		currencyName = budget.getSymbol();
		rate = budget.getRate();
		baseRate = budget.getRate();

		selectedCurrency = dataManager.getCountry(iso, budget.getCountryCode());
		// The currency object takes the budget's saved rate, so a later refresh or save starts
		// from that rate.
		selectedCurrency.setRate(budget.getRate());

		updateConversion();
		toggleExchangeViews(iso);
	}

	private void toggleExchangeViews(final String iso)
	{
		// Rate row and update time are hidden for the home currency, which needs no conversion.
		if (iso.equals(defaultCurrency))
		{
			findViewById(R.id.linearlayout4).setVisibility(View.GONE);
			findViewById(R.id.exchange_update_textview).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.linearlayout4).setVisibility(View.VISIBLE);
			findViewById(R.id.exchange_update_textview).setVisibility(View.VISIBLE);
		}
	}

	private void saveBudget()
	{
		// A price of 0 is rejected with a toast, and the screen stays open.
		if (price == 0)
		{
			Toast.makeText(appContext, getString(R.string.error_price), Toast.LENGTH_SHORT)
					.show();
		}
		else
		{
			// Any failure, such as an unparseable date, shows "Error" and returns without
			// finishing, so the form keeps its input.
			try
			{
				String iso = selectedCurrency.getIso();
				String currency = selectedCurrency.getSymbol();

				EditText source = (EditText) findViewById(R.id.edittext2);
				EditText memo = (EditText) findViewById(R.id.edittext5);

				// The date and time fields are parsed back together, with the patterns of the
				// dateFormat and timeFormat that fill them joined by the same space.
				String dateStr = dateEdit.getText().toString() + " " + timeEdit.getText().toString();
				Date date = new SimpleDateFormat(((SimpleDateFormat) dateFormat).toPattern() + " " + ((SimpleDateFormat) timeFormat).toPattern()).parse(dateStr);

				// A rate text that differs from the formatted baseRate counts as a hand edit; it
				// is parsed into rate and stored as the currency's manual rate.
				if (!rateView.getText().toString().equals(AppUtils.formatPlain(baseRate)))
				{
					rate = AppUtils.parseDoubleSafe(rateView.getText().toString());
					dataManager.setManualRate(selectedCurrency.getIso(), selectedCurrency.getCode(), rate);
				}

				if (editMode == modeNew)
				{
					// The parsed date is reformatted with storageDateFormat before the repository
					// stores it.
					dataManager.insertBudget(itemIndex, price, rate, iso, source.getText().toString(), memo.getText().toString(), storageDateFormat.format(date));
				}
				else if (editMode == modeEdit)
				{
					// Edits also pass budgetId and the currency symbol, which insertion does not
					// take.
					dataManager.updateBudget(itemIndex, budgetId, price, rate, iso, source.getText().toString(), memo.getText().toString(), storageDateFormat.format(date), currency);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(appContext, "Error", Toast.LENGTH_SHORT).show();
				return;
			}

			// The activity closes only after the store call returns without an exception.
			this.finish();
		}
	}

	private void updateConversion()
	{
		double after = rate;
		// Converted amount is rate times price, so rate 0.5 and price 200 show 100 with the home
		// currency's symbol.
		after = (rate * price);

		TextView exchangeResult = (TextView) findViewById(R.id.exchangeaftertextview);

		exchangeResult.setText(String.format("%s %s", AppUtils.formatMoney(after), dataManager.getCurrencySymbol(defaultCurrency)));
	}

	private void updateRateTimestamp()
	{
		// "currency_update" holds the millisecond time of the last successful refresh, shown as a
		// medium date with a short time.
		long timestamp = getPreferenceLong("currency_update");
		String update = getString(R.string.update);
		TextView updateString = (TextView) findViewById(R.id.exchange_update_textview);
		updateString.setText(String.format("%s %s", update, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(timestamp))));
	}

	private void hideKeyboard()
	{
		// With no field focused yet there is no window token, so nothing is hidden.
		if (focusedField != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusedField.getWindowToken(), 0);
		}
	}

	public void showDatePicker()
	{
		// The picker starts at the calendar's date unless a "selected_date" preference parses with
		// dateFormat; a parse failure keeps the calendar's values.
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentDay = calendar.get(Calendar.DATE);

		if (getPreferenceString("selected_date") != null)
		{
			String selectedDateString = getPreferenceString("selected_date");
			try
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(dateFormat.parse(selectedDateString));
				currentYear = cal.get(Calendar.YEAR);
				currentMonth = cal.get(Calendar.MONTH);
				currentDay = cal.get(Calendar.DATE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		DatePickerDialog dialog = DatePickerDialog.newInstance(this, currentYear, currentMonth, currentDay);
		dialog.setCancelable(true);
		dialog.show(getFragmentManager(), "datePicker");
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int month, int day)
	{
		// Only year, month and day change, so a time chosen earlier on the same calendar is kept.
		calendar.set(year, month, day);
		final String date = dateFormat.format(calendar.getTime());
		dateEdit.setText(date);
		selectedDate = calendar.getTime();
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute)
	{
		// Hour and minute go onto the same calendar, so a date chosen earlier is kept.
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		final String time = timeFormat.format(calendar.getTime());
		timeEdit.setText(time);
	}

	public void showTimePicker()
	{
		// The last argument false asks the picker for its 12-hour layout.
		TimePickerDialog dialog = TimePickerDialog.newInstance(this,
										   calendar.get(Calendar.HOUR_OF_DAY),
										   calendar.get(Calendar.MINUTE),
										   false);
		dialog.show(getFragmentManager(), "timePicker");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The request code is not checked; any OK result with "code" and "iso" extras is applied
		// as the new currency.
		if (resultCode == RESULT_OK)
		{
			String code = data.getStringExtra("code");
			String iso = data.getStringExtra("iso");
			currencies = dataManager.getCountryShortlist(wallet.getCountryCode());
			setPreferenceString("selected_currency_code", code);
			setCurrency(iso, code);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_budget);

		appContext = getApplicationContext();
		networkChecker = new NetworkChecker(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.add_budget_title));
		toolbar.hideOverflowMenu();
		toolbar.inflateMenu(R.menu.add_item);
		toolbar.setNavigationIcon(R.drawable.close_button);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AddBudgetActivity.this.finish();
			}
		});

		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// The result carrying the currency iso is set before saving, and saveBudget
				// finishes the activity only if the store succeeds.
				if (item.getItemId() == R.id.action_save)
				{
					Intent i = new Intent();
					i.putExtra("iso", selectedCurrency.getIso());
					setResult(RESULT_OK, i);
					saveBudget();
				}
				return false;
			}
		});

		// Home currency from preferences; conversions are shown in it, and the repository is built
		// for it.
		defaultCurrency = getPreferenceString("country_currency");
		dataManager = new HandtripRepository(this, defaultCurrency);

		Intent intent = getIntent();
		// Without a "p_idx" extra the index defaults to 0.
		itemIndex = intent.getIntExtra("p_idx", 0);

		spinAnimation = AnimationUtils.loadAnimation(appContext, R.anim.rotate);

		wallet = dataManager.getProject(itemIndex);
		currencies = dataManager.getCountryShortlist(wallet.getCountryCode());

		flagView = (ImageView) findViewById(R.id.country_flag_small);
		currencyEdit = (EditText) findViewById(R.id.editText8);
		currencyEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);
		currencyEdit.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Acts on finger-up and returns false, so the field still handles the touch
				// itself.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					showCurrencyPicker();
				}
				return false;
			}
		});

		noteView = (EditText) findViewById(R.id.edittext2);

		extraView = (EditText) findViewById(R.id.edittext5);

		rateView = (EditText) findViewById(R.id.exchange_rate_textview);

		ImageButton refreshButton = (ImageButton) findViewById(R.id.refresh_button);

		refreshButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View view)
			{
				if (!networkChecker.isConnected())
				{
					Toast.makeText(appContext, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A manual rate is cleared before fetching, so the refreshed rate replaces it.
					if (selectedCurrency.isManualRate())
					{
						dataManager.resetManualUpdate(selectedCurrency.getIso(), selectedCurrency.getCode());
					}

					view.startAnimation(spinAnimation);

					ExchangeRateLoader loader = new ExchangeRateLoader(appContext, defaultCurrency);
					loader.fetchRates(new Runnable()
					{
						@Override
						public void run()
						{
							// A fresh repository rereads the home currency's rate the fetch stored.
							dataManager = new HandtripRepository(appContext, defaultCurrency);
							setPreferenceLong("currency_update", new Date().getTime());
							currencies = dataManager.getCountryShortlist(wallet.getCountryCode());
							selectedCurrency = dataManager.getCountry(selectedCurrency.getIso(), selectedCurrency.getCode());
							// baseRate takes the fetched rate, so the rate text set next matches
							// it and saveBudget does not store it as manual.
							baseRate = selectedCurrency.getRate();
							double newRate = selectedCurrency.getRate();
							rateView.setText(AppUtils.formatPlain(newRate));
							view.clearAnimation();
							updateRateTimestamp();
							updateConversion();
						}
					},
					new Runnable()
					{
						@Override
						public void run()
						{
							// On a failed fetch only the spin stops; the shown rate is left as it
							// was.
							view.clearAnimation();
						}
					});
				}
			}
		});

		priceEdit = (EditText) findViewById(R.id.edittext1);
		// The typed fields report their focus, so that hideKeyboard has a window to hide it from.
		priceEdit.setOnFocusChangeListener(focusListener);
		findViewById(R.id.edittext2).setOnFocusChangeListener(focusListener);
		findViewById(R.id.edittext5).setOnFocusChangeListener(focusListener);
		priceEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
				price = AppUtils.parseDoubleSafe(arg0.toString());
				updateConversion();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

		});

		rateView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
				rate = AppUtils.parseDoubleSafe(arg0.toString());
				updateConversion();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}
		});

		calendar = new GregorianCalendar();
		timestampFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date date = new Date();

		dateEdit = (EditText) findViewById(R.id.edittext3);
		timeEdit = (EditText) findViewById(R.id.edittext4);

		dateEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);
		timeEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);

		// Locale date and time formats; saveBudget joins their patterns to parse the two fields
		// back into one Date.
		dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

		// A null key listener stops typing, so the date and time change only through the pickers.
		dateEdit.setKeyListener(null);
		timeEdit.setKeyListener(null);

		dateEdit.setText(dateFormat.format(date));
		timeEdit.setText(timeFormat.format(date));

		dateEdit.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					hideKeyboard();
					showDatePicker();
				}

				return false;
			}
		});

		timeEdit.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					hideKeyboard();
					showTimePicker();
				}

				return false;
			}
		});

		// Edit mode needs a "b_idx" extra; an id of 0 returns at once.
		if (intent.hasExtra("b_idx"))
		{
			budgetId = intent.getIntExtra("b_idx", 0);
			if (budgetId == 0)
			{
				return;
			}

			String iso = intent.getStringExtra("iso");
			editMode = modeEdit;
			toolbar.setTitle(getString(R.string.edit_budget_title));
			loadBudget(iso);
		}
		else
		{
			editMode = modeNew;
			// A new budget starts with the currency from the "iso" extra, or otherwise with the
			// first shortlist entry.
			if (intent.hasExtra("iso"))
			{
				String iso = intent.getStringExtra("iso");
				Log.d("info", "ISO:" + iso);
				selectedCurrency = dataManager.getCurrency(iso);
			}
			else
			{
				selectedCurrency = currencies.get(0);
			}
			setCurrency(selectedCurrency.getIso(), selectedCurrency.getCode());
		}

		findViewById(R.id.edittext1).requestFocus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_budget, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// The settings item is consumed here with no action, and other items go to the superclass.
		if (id == R.id.action_settings)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
