/*
 * Form for a project's title, country and start and end dates, saved through HandtripRepository.
 * Touching a date field records it in activeDateField and opens showDatePicker; onDateSet later
 * reads that same field to decide where the picked date goes and which ordering check applies.
 * Touching the country field starts SelectCountryActivity, whose result in onActivityResult fills
 * countryCode, countryName and the flag image. Saving parses both date fields with the shared
 * dateFormat, inserts or updates the project, then restarts the task at MainActivity.
 */
package com.zalvinor.util.handtrip;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.datetimepicker.date.DatePickerDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Edits the stored project given by p_idx, or creates a new one when started without p_idx. It
 * also receives the date picked in the dialog for whichever date field was touched last.
 */
public class EditProjectActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
	/**
	 * Locale medium-style format used both to show and to parse the date fields, so any text in
	 * those fields must match it to parse.
	 */
	private DateFormat dateFormat;
	/**
	 * Shared between showDatePicker and onDateSet; it holds the last seeded or picked date.
	 */
	private Calendar calendar;
	/**
	 * Null until a date field is touched; a touch listener sets it just before each date dialog
	 * opens.
	 */
	private EditText activeDateField;
	private HandtripRepository database;
	private Context appContext;
	private int projectIndex;
	private EditText titleEdit;
	private EditText countryEdit;
	private EditText startDateEdit;
	private EditText endDateEdit;
	/**
	 * Both come from the loaded project or the last country pick. countryName, not the text in
	 * countryEdit, is what gets saved.
	 */
	private String countryCode;
	private String countryName;
	private InputMethodManager inputMethodManager;
	
	/**
	 * Requires a non-blank title and country field. If either date fails to parse, nothing is
	 * written and the screen stays open with a notice.
	 */
	private void saveProject(){
		String title = titleEdit.getText().toString();
		String country = countryName;

		// The country check reads the field text, so a new project with no picked country stops
		// here; the value actually stored is countryName.
		if (title.trim().length() == 0) {
			Toast.makeText(appContext, getResources().getString(R.string.empty_title), Toast.LENGTH_SHORT).show();
		} else if (countryEdit.getText().toString().trim().length() == 0) {
			Toast.makeText(appContext, getResources().getString(R.string.empty_memo), Toast.LENGTH_SHORT).show();
		} else {
			Date sDate = null;
			Date eDate = null;
			
			try {
				// An empty or malformed field throws ParseException before any database call, so
				// nothing partial is written.
				sDate = dateFormat.parse(startDateEdit.getText().toString());
				eDate = dateFormat.parse(endDateEdit.getText().toString());
				
				// The currency comes from the saved country_currency setting, not from the chosen
				// country. Without p_idx (index 0) a new project is inserted.
				if (projectIndex == 0) database.insertProjectWithDateObjects(title, country, sDate, eDate, countryCode, getPreferenceString("country_currency"));
				else database.updateProject(projectIndex, title, country, sDate, eDate, countryCode, getPreferenceString("country_currency"));
			} catch (ParseException e) {
				e.printStackTrace();
				Toast.makeText(appContext, getResources().getString(R.string.empty_date), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// makeRestartActivityTask starts MainActivity as the root of a fresh task, clearing
			// this screen and the others below it.
			Intent mIntent = Intent.makeRestartActivityTask(new ComponentName(appContext, MainActivity.class));
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
		}
	}

	/**
	 * Seeds calendar from the text of the touched field. If that text is empty or does not parse,
	 * calendar keeps its previous date, which is today on first use.
	 */
	public void showDatePicker() {
		try {
			if (activeDateField.getId() == startDateEdit.getId()) {
				calendar.setTime(dateFormat.parse((startDateEdit.getText().toString())));
			} else {
				calendar.setTime(dateFormat.parse((endDateEdit.getText().toString())));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Calendar months count from 0, as the picker expects, so no offset is needed.
		DatePickerDialog dialog = DatePickerDialog.newInstance(
			this,
			calendar.get(Calendar.YEAR),
			calendar.get(Calendar.MONTH),
			calendar.get(Calendar.DAY_OF_MONTH)
		);

		dialog.setCancelable(true);
        
        dialog.show(getFragmentManager(), "datePicker");
	}

	@Override
	public void onDateSet(DatePickerDialog datePicker, int year, int monthOfYear, int dayOfMonth) {
		// set changes only year, month and day. The time of day stays from the last setTime
		// (midnight after a parse) or from creation, and the checks below compare full timestamps.
		calendar.set(year, monthOfYear, dayOfMonth);

        String date = dateFormat.format(calendar.getTime());
        
        // 시작일과 종료일의 순서가 틀린 경우
        if (activeDateField.getId() == startDateEdit.getId() && endDateEdit.getText().length() > 0) {
        	try {
        		if (dateFormat.parse(endDateEdit.getText().toString()).before(calendar.getTime())) {
        			Toast.makeText(appContext, getResources().getString(R.string.error_start_date), Toast.LENGTH_SHORT).show();
        			activeDateField.getText().clear();
        			
        			return;
        		}
        	} catch (Exception e) {
				// If the other field fails to parse, the check is skipped and the picked date is
				// accepted.
				e.printStackTrace();
			}
        } else if (activeDateField.getId() == endDateEdit.getId() && startDateEdit.getText().length() > 0) {
        	try {
        		if (dateFormat.parse(startDateEdit.getText().toString()).after(calendar.getTime())) {
        			Toast.makeText(appContext, getResources().getString(R.string.error_start_date), Toast.LENGTH_SHORT).show();
        			activeDateField.getText().clear();
        			
        			return;
        		}
        	} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        activeDateField.setText(date);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
	
	    // Any request that returns RESULT_OK is read as a country pick; the country request is the
	    // only one started here.
	    if (resultCode == RESULT_OK) {
	    	countryCode = imageReturnedIntent.getStringExtra("code");
	    	countryName = imageReturnedIntent.getStringExtra("country");
	    	
	    	// Looks up a drawable named flag_ plus the lower-cased code, such as flag_fr for "FR";
	    	// getIdentifier returns 0 when no such drawable exists.
	    	int resourceId = getResources().getIdentifier(
				String.format("flag_%s", countryCode.toLowerCase()), "drawable",
				getPackageName()
			);
	    	ImageView imageView = (ImageView) findViewById(R.id.flagImageView);
	        imageView.setImageResource(resourceId);
	        imageView.setBackgroundResource(R.drawable.circle);

	        // The six leading spaces are display text only. saveProject trims the field for its
	        // check and stores the unpadded countryName.
	        countryEdit.setText(String.format("      %s", countryName));
	    }
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_project);
		
		database = new HandtripRepository(this, "");
		appContext = getApplicationContext();
		dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		calendar = Calendar.getInstance();
		
		Intent intent = getIntent();
		
		// 0 means no project was passed. It selects the new-project title, skips loading and makes
		// saveProject insert.
		projectIndex = intent.getIntExtra("p_idx", 0);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		
        toolbar.setTitle(projectIndex == 0 ? R.string.new_project_title : R.string.edit_project_title);
        toolbar.hideOverflowMenu();
        toolbar.setNavigationIcon(R.drawable.close_button);
        toolbar.inflateMenu(R.menu.add_item);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();
				
				if (id == R.id.action_save) {
					saveProject();
				}

				return false;
			}
		});
        

		titleEdit = (EditText) findViewById(R.id.editText1);
		countryEdit = (EditText) findViewById(R.id.editText4);
		startDateEdit = (EditText) findViewById(R.id.editText2);
		endDateEdit = (EditText) findViewById(R.id.editText3);
		
		countryEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);
		startDateEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);
		endDateEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);

    	Project project = database.getProject(projectIndex);
    	
		// A new project (no p_idx) has nothing to load.
		if (project != null) {
		titleEdit.setText(project.getTitle());
		countryEdit.setText(project.getCountry());
		startDateEdit.setText(dateFormat.format(project.getStartDate()));
		endDateEdit.setText(dateFormat.format(project.getEndDate()));
		countryCode = project.getCountryCode();
        countryName = project.getCountry();
		}
        
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
		// Each date listener sets activeDateField before calling showDatePicker, because both the
		// seeding and onDateSet depend on it. Returning false lets the EditText handle the touch
		// too.
		startDateEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
	            	if (event.getAction() == MotionEvent.ACTION_UP) {
	            		activeDateField = startDateEdit;
	            		showDatePicker();
	            }

                return false;
            }
        });
		endDateEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
	            	if (event.getAction() == MotionEvent.ACTION_UP) {
	            		activeDateField = endDateEdit;
	            		showDatePicker();
	            }

                return false;
            }
        });
		// Enter hides the soft keyboard; returning false still passes the key on to the field.
		titleEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
				
		countryEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
	            	if (event.getAction() == MotionEvent.ACTION_UP) {
	            		Intent intent = new Intent(appContext, SelectCountryActivity.class);
	            		// Request code 0; the reply is handled in onActivityResult.
	            		startActivityForResult(intent, 0);
	            }

                return false;
            }
        });
	}

	/**
	 * Inflates into the window's action bar, separately from the add_item menu placed on the
	 * toolbar in onCreate.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.new_project, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
}
