/*
 * Edits one entry of the static categories list, chosen by the categoryIndex extra; the caller
 * fills that list before launch. onCreate loads the entry's label, icon index and colour into the
 * form. The icon picker dialog, the colour picker dialog and the six-digit hex field all write the
 * shared iconIndex and color fields, then call updateIconPreview. Saving checks the title against
 * built-in names and the other entries' names, then returns index, title, icon and color to the
 * caller as the result; the list itself is not changed here. Closing or going back returns
 * RESULT_CANCELED with the launch intent.
 */
package com.zalvinor.util.handtrip;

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
import yuku.ambilwarna.AmbilWarnaDialog;

import java.util.ArrayList;

public class EditCategoryActivity extends BaseActivity {
	private Intent launchIntent;
	public EditText titleInput;
	public ImageView iconView;
	public EditText iconEdit;
	public EditText colorEdit;
	public LinearLayout colorView;
	private int categoryIndex;
	private int iconIndex;
	/**
	 * Full ARGB int; the hex field and the preview use only its low six hex digits.
	 */
	private int color;
	/**
	 * Shared with the launching screen. It must hold an entry at categoryIndex before onCreate
	 * runs, since List.get there throws otherwise.
	 */
	public static ArrayList<Category> categories;

	
	/**
	 * Rejects an empty title, a title equal to any item_category string, and a title equal to the
	 * label of any other entry. The entry at categoryIndex is skipped, so keeping its own name
	 * passes. For example, renaming entry 2 to the label of entry 0 shows error_category_exist and
	 * keeps the screen open.
	 */
	void saveCategory() {
		if (titleInput.getText().toString().isEmpty() == false) {
			String title = titleInput.getText().toString();
			String[] default_categories = getResources().getStringArray(R.array.item_category);
			boolean exist = false;

			for (String str : default_categories) {
				if (str.equals(title)) {
					exist = true;
					break;
				}
			}

			// i tracks each entry's position so that the entry being edited can be skipped in the
			// name check.
			int i = 0;

			for (Category c : categories) {
				if (categoryIndex != i && c.getLabel().equals(title)) {
					exist = true;
					break;
				}

				i++;
			}

			if (exist) {
				Toast.makeText(this, R.string.error_category_exist,
						Toast.LENGTH_SHORT).show();

				return;
			}

			// The extras are returned and the activity finished only when every check passes; the
			// caller applies them to its own list.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("index", categoryIndex);
			resultIntent.putExtra("title", titleInput.getText().toString());
			resultIntent.putExtra("icon", iconIndex);
			resultIntent.putExtra("color", color);
			setResult(RESULT_OK, resultIntent);
			finish();
		} else {
			Toast.makeText(this, R.string.error_category_name,
					Toast.LENGTH_SHORT).show();
		}
	}

	void updateIconPreview() {
		Drawable drawable = AppUtils.tintDrawable(
				getResources(),
				CategoryIconRegistry.getIconResource(iconIndex),
				R.color.white);
		// Integer.toHexString gives eight digits for an opaque colour, so dropping two removes the
		// alpha byte: 0xFF3366CC gives "ff3366cc", then "#3366cc".
		String hex = '#' + Integer.toHexString(color).substring(2);

		iconView.setBackground(AppUtils.createOvalDrawable(hex));
		iconView.setImageDrawable(drawable);
	}

	public void showIconDialog() {
		// The adapter starts with the current icon marked. iconIndex changes only on confirm, so
		// cancelling keeps the old icon.
		final IconPickerAdapter adapter = new IconPickerAdapter(this, iconIndex);
		MaterialDialog dialog = new MaterialDialog.Builder(this)
				.title(getString(R.string.category_icon_select))
				.customView(R.layout.icons_layout, false)
				.positiveText(getString(R.string.confirm_button))
				.negativeText(getString(R.string.cancel_button))
				.positiveColorRes(R.color.blue)
				.negativeColorRes(R.color.blue)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						iconIndex = adapter.getSelectedIcon().id;
						updateIconPreview();
					}
				})
				.build();
		// The custom view can be reached only after build(), so the five-column grid is wired
		// here, before show().
		RecyclerView content = (RecyclerView) dialog.getCustomView()
				.findViewById(R.id.icons);

		content.setAdapter(adapter);
        content.setLayoutManager(new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false));
        dialog.show();
	}

	@Override
	public void onBackPressed() {
		// When this screen is hosted inside a parent activity, the result must go to the parent;
		// the toolbar close button repeats this same logic.
		if (getParent() == null) {
			setResult(RESULT_CANCELED, launchIntent);
		} else {
			getParent().setResult(RESULT_CANCELED, launchIntent);
		}

		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_category);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		toolbar.setTitle(R.string.item_category_list);
		toolbar.hideOverflowMenu();
		toolbar.setNavigationIcon(R.drawable.close_button);
		toolbar.inflateMenu(R.menu.add_item);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	                if(getParent() == null) {
	                	setResult(RESULT_CANCELED, launchIntent);
	                } else {
	                	getParent().setResult(RESULT_CANCELED, launchIntent);
	                }
	                
	                finish();
	            }
	        });

		launchIntent = getIntent();
		// Defaults to 0, the first entry, when the extra is missing.
		categoryIndex = launchIntent.getIntExtra("categoryIndex", 0);
		titleInput = (EditText) findViewById(R.id.edittext1);
		titleInput.setText(EditCategoryActivity.categories.get(categoryIndex).getLabel());
		// getIcon holds the icon index and getColor the ARGB colour for an entry, matching the
		// icon and color extras returned on save.
		iconIndex = EditCategoryActivity.categories.get(categoryIndex).getIcon();
		color = EditCategoryActivity.categories.get(categoryIndex).getColor();
		iconView = (ImageView) findViewById(R.id.category_icon_view);
		iconEdit = (EditText) findViewById(R.id.editText8);
		iconEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);
		// Returning false leaves the touch to the EditText as well; the dialog opens only when the
		// finger lifts.
		iconEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
	            	if (event.getAction() == MotionEvent.ACTION_UP) {
	            		showIconDialog();
	            }

                return false;
            }
        });

		colorEdit = (EditText) findViewById(R.id.edittext2);

		String hex = Integer.toHexString(color);

		// The text is set before the watcher is attached, so it does not fire while colorView is
		// still unassigned.
		colorEdit.setText(hex.substring(2));
		colorEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only a full six-digit value is applied; shorter text and parse failures leave
				// color unchanged. Adding 0xFF000000 sets full alpha: "3366cc" becomes 0x003366CC
				// + 0xFF000000 = 0xFF3366CC.
				if (s.length() == 6) {
					try {
						color = Integer.parseInt(s.toString(), 16) + 0xFF000000;
						colorView.setBackgroundColor(color);
						updateIconPreview();
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		colorView = (LinearLayout) findViewById(R.id.colorView);
		colorView.setBackgroundColor(color);
		updateIconPreview();
		findViewById(R.id.color_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AmbilWarnaDialog(EditCategoryActivity.this, color, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {}

					@Override
					public void onOk(AmbilWarnaDialog dialog, int t) {
						// Setting colorEdit below fires the watcher, which parses the same six
						// digits back with full alpha and refreshes the preview a second time.
						color = t;
						colorView.setBackgroundColor(color);

						String hex = Integer.toHexString(color);

						colorEdit.setText(hex.substring(2));
						updateIconPreview();
					}
				}).show();
			}
		});
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.action_save) {
					saveCategory();
				}

				return false;
			}
		});
	}
}
