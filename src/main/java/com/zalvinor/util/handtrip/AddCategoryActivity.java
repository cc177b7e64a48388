/*
 * Form for creating a custom category from a name, an icon and a colour, sent back to the caller
 * as a RESULT_OK Intent with "title", "icon" and "color" extras. The icon comes from a grid picker
 * dialog or the onIconSelected callback. The colour comes from a hex text field or a colour-picker
 * dialog. Each of these sets iconId or colorValue and redraws the preview through updatePreview.
 * Saving rejects an empty name and any name already in the predefined category array or the static
 * categories list. The close button and back both return RESULT_CANCELED with the starting intent.
 */
package com.zalvinor.util.handtrip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

public class AddCategoryActivity extends BaseActivity implements IconCategories.IconSelectedListener
{
	/**
	 * This file only reads it; validateAndSave walks it for duplicate labels, so it must be set
	 * before saving.
	 */
	public static ArrayList<Category> categories;
	public ImageView iconView;
	public EditText nameEdit;
	public EditText iconEdit;
	public EditText colorEdit;
	public LinearLayout colorView;
	/**
	 * colorValue is a full ARGB int; iconId is an id known to CategoryIconRegistry.
	 */
	private int colorValue, iconId;
	private Intent requestIntent;

	void validateAndSave()
	{
		// Matching is exact and case-sensitive, so "food" does not clash with "Food".
		if (!nameEdit.getText().toString().isEmpty())
		{
			String catName = nameEdit.getText().toString();
			String[] predefined = getResources().getStringArray(R.array.item_category);
			boolean exists = false;

			for(String name : predefined)
			{
				if (name.equals(catName))
				{
					exists = true;
					break;
				}
			}

			for(Category category : categories)
			{
				if (category.getLabel().equals(catName))
				{
					exists = true;
					break;
				}
			}

			if (exists)
			{
				Toast.makeText(this, R.string.error_category_exist, Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent = new Intent();
			intent.putExtra("title", nameEdit.getText().toString());
			intent.putExtra("icon", iconId);
			intent.putExtra("color", colorValue);

			setResult(RESULT_OK, intent);
			finish();
		}
		else
		{
			Toast.makeText(this, R.string.error_category_name, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onIconSelected(CategoryIconRegistry.CategoryIcon categoryIcon)
	{
		iconId = categoryIcon.id;
		updatePreview();
	}
	void updatePreview()
	{
		Drawable d = AppUtils.tintDrawable(getResources(), CategoryIconRegistry.getIconResource(iconId), R.color.white);
		// The alpha byte is dropped from the hex form, so 0xff336699 gives "ff336699", then
		// "#336699".
		String hex = "#"+Integer.toHexString(colorValue).substring(2);
		iconView.setBackground(AppUtils.createOvalDrawable(hex));
		iconView.setImageDrawable(d);
	}

	public void showIconPicker()
	{
		final IconPickerAdapter adapter = new IconPickerAdapter(this, iconId);

		final MaterialDialog dialog = new MaterialDialog.Builder(this)
				.title(getString(R.string.category_icon_select))
				.customView(R.layout.icons_layout, false)
				.positiveText(getString(R.string.confirm_button))
				.negativeText(getString(R.string.cancel_button))
				.positiveColorRes(R.color.blue)
				.negativeColorRes(R.color.blue)
				.onPositive(new MaterialDialog.SingleButtonCallback()
				{
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
					{
						// The icon changes only on confirm; cancelling keeps the previous choice.
						iconId = adapter.getSelectedIcon().id;
						updatePreview();
					}
				})
				.build();

		RecyclerView recyclerView = (RecyclerView) dialog.getCustomView().findViewById(R.id.icons);
		recyclerView.setAdapter(adapter);

		// Icons are laid out five to a row, scrolling vertically.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false);

		recyclerView.setLayoutManager(layoutManager);

		dialog.show();
	}

	@Override
	public void onBackPressed()
	{
		// When hosted inside a parent activity the cancelled result is set on the parent.
		if (getParent() != null)
			getParent().setResult(Activity.RESULT_CANCELED, requestIntent);
		else
			setResult(Activity.RESULT_CANCELED, requestIntent);

		finish();

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_category);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.item_category_new);
		toolbar.hideOverflowMenu();
		toolbar.setNavigationIcon(R.drawable.close_button);
		toolbar.inflateMenu(R.menu.add_item);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (getParent() != null)
					getParent().setResult(Activity.RESULT_CANCELED, requestIntent);
				else
					setResult(Activity.RESULT_CANCELED, requestIntent);

				finish();
			}
		});

		requestIntent = getIntent();

		nameEdit = (EditText) findViewById(R.id.edittext1);
		// New categories start with icon id 1 and the gray colour.
		iconId = 1;
		colorValue = getResources().getColor(R.color.gray);
		iconView = (ImageView) findViewById(R.id.category_icon_view);
		iconEdit = (EditText) findViewById(R.id.editText8);
		iconEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);
		iconEdit.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					showIconPicker();
				}
				return false;
			}
		});

		colorEdit = (EditText) findViewById(R.id.edittext2);
		String hex = Integer.toHexString(colorValue);
		// The text is set before the watcher is added, so it does not fire while colorView is
		// still unassigned.
		colorEdit.setText(hex.substring(2));

		colorEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Only a complete six-digit entry is applied; text that does not parse is ignored
				// and the previous colour stays.
				if (s.length() == 6)
				{
					try
					{
						// Full alpha is added to the parsed RGB, so "336699" becomes 0xff336699.
						colorValue = 0xff000000 + Integer.parseInt(s.toString(), 16);
						colorView.setBackgroundColor(colorValue);
						updatePreview();
					}
					catch (Exception e) {}
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		colorView = (LinearLayout) findViewById(R.id.colorView);
		colorView.setBackgroundColor(colorValue);
		updatePreview();

		findViewById(R.id.color_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new AmbilWarnaDialog(AddCategoryActivity.this, colorValue, false, new AmbilWarnaDialog.OnAmbilWarnaListener()
				{
					@Override
					public void onCancel(AmbilWarnaDialog dialog)
					{

					}

					@Override
					public void onOk(AmbilWarnaDialog dialog, int color)
					{
						colorValue = color;
						colorView.setBackgroundColor(colorValue);
						String hex = Integer.toHexString(colorValue);
						// Writing the text fires the watcher, which parses the same colour back.
						colorEdit.setText(hex.substring(2));
						updatePreview();
					}
				}).show();
			}
		});

		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				if (item.getItemId() == R.id.action_save)
				{
					validateAndSave();
				}
				return false;
			}
		});
	}
}
