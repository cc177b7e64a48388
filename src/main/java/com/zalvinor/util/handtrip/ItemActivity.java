/*
 * Screen for editing one saved expense item of a trip. onCreate reads the trip and item indexes
 * from the launching intent, builds the repository, the views and their listeners, and then calls
 * loadItem to fill the form from the stored item. The shared item object is kept current while the
 * user edits: the price and rate text watchers write into it, and updateExchangeAfter multiplies
 * its price by its rate to show the home-currency amount. Sub-screens (currency list, calculator,
 * category list, photo preview, camera, gallery) report back through onActivityResult by request
 * code. saveItem checks the fields, writes the item and its photos, and finishes.
 */
package com.zalvinor.util.handtrip;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import thirdparty.widget.image.BorderedImageView;

/**
 * Implements the date and time picker callbacks so that onDateSet and onTimeSet can write the
 * chosen values into the shared calendar and the date and time fields.
 */
public class ItemActivity extends BaseActivity
        implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Both context and activity are set to this in onCreate, so the anonymous listeners can use
     * them in place of an outer-class reference.
     */
    private Context context;
    private Intent resultIntent;
    private Activity activity;

    /**
     * Read in onCreate from the "p_idx" and "m_idx" intent extras, which default to 0. itemIndex
     * is the row that is loaded, updated and given the photos.
     */
    private int tripIndex, itemIndex;
    /**
     * Set at the start of loadItem. The price and rate watchers dereference it, so it must be
     * loaded before any of those fields receive text.
     */
    private ExpenseItem item;
    /**
     * Scratch calendar that each picker resets to the item's stored date. Only the field text is
     * changed here; the item's date changes only when saveItem parses that text.
     */
    private Calendar calendar;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    /**
     * Turns the current time into a file name for each new camera photo.
     */
    private SimpleDateFormat fileNameFormat;
    /**
     * Replaced with a new instance after a successful rate refresh, so later reads see the fetched
     * rates.
     */
    private HandtripRepository itemStore;
    private EditText priceText;
    private EditText checkoutTypeEdit;
    private EditText categoryEdit;
    private EditText dateEdit;
    private EditText timeEdit;

    /**
     * Home currency, taken from the "country_currency" preference. Amounts are converted into it,
     * and the rate row is hidden when the item is already in it.
     */
    private String homeCurrencyCode;
    /**
     * Despite its name, this holds the currency symbol shown next to the rate, not a currency
     * code.
     */
    private String currencyCode;
    private Project trip;
    private NetworkChecker networkChecker;
    private ArrayList<CurrencyInfo> currencies;
    private CurrencyInfo currency;
    private PhotoManager photoManager;
    private File photoFile;

    /**
     * Rate last loaded from the currency. saveItem compares the rate field's text with this value,
     * formatted, to tell whether the user typed a rate by hand.
     */
    private double exchangeRate;
    private EditText exchangeRateText;
    private String[] checkoutTypes;
    private String[] categoryNames;
    private String categoryName;
    /**
     * Icon resources for built-in categories, indexed by categoryIndex when it is below 100.
     */
    private TypedArray cat2Icons;
    /**
     * Custom categories keyed by their own index. A categoryIndex of 100 or more selects key
     * categoryIndex - 100.
     */
    private SparseArray<Category> customCategories = new SparseArray<>();
    private ArrayList<Category> categories;
    private EditText currencyEdit;
    /**
     * Set only when the camera or gallery adds a photo. saveItem replaces the stored images only
     * when this is true.
     */
    private boolean photoChanged = false;

    /**
     * Last of the title, memo and price fields to gain focus. hideKeyboard uses its window token.
     */
    private EditText focusedEditText;

    /**
     * REQUEST_CAMERA serves as both the activity request code and the permission request code, so
     * the capture can be restarted after the user grants the permission.
     */
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_GALLERY = 2;
    private final int REQUEST_CURRENCY = 3;
    private final int REQUEST_PREVIEW = 4;
    private final int REQUEST_CALCULATOR = 5;
    private final int REQUEST_CATEGORY = 6;
    /**
     * A value of -1 means nothing is chosen, and saveItem refuses to save while either one is -1.
     * A category value of 100 or more refers to a custom category.
     */
    private int checkoutIndex = -1, categoryIndex = -1; //선택된 결제수단 아이디, 카테고리 아이디 지정

    /**
     * Focus is recorded only when a field gains it, so the reference keeps the last focused field
     * even after focus moves elsewhere.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focused) {
            if (focused) {
                focusedEditText = (EditText) view;
            }
        }
    };


    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse. Here it is
     * only called with a fixed hex value for the empty photo slots.
     */
    private ShapeDrawable createOvalDrawable(String color) {
        ShapeDrawable oval = new ShapeDrawable();
        oval.setShape(new OvalShape());
        oval.getPaint().setColor(Color.parseColor(color));
        return oval;
    }

    /**
     * The currency shortlist is reloaded for the trip's country each time the dialog opens, so the
     * positions the adapter reports match the list in currencies.
     */
    private void showCurrencyDialog() {
        currencies = itemStore.getCountryShortlist(trip.getCountryCode());
        final CurrencyListAdapter adapter = new CurrencyListAdapter(context, currencies);
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(context.getString(R.string.item_currency))
                .adapter(adapter, null)
                .build();
        adapter.setItemClickListener(new CurrencyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The last shortlist row is never applied as a currency. It opens
                // SelectCurrencyActivity, and the code that comes back is handled under
                // REQUEST_CURRENCY.
                if (position == currencies.size() - 1) {
                    Intent intent = new Intent(context, SelectCurrencyActivity.class);
                    startActivityForResult(intent, REQUEST_CURRENCY);
                } else {
                    currency = currencies.get(position);
                    String code = currency.getCode();
                    // The preference must be written before updateCurrencyDisplay runs, because
                    // that method finds the currency by reading this preference back.
                    setPreferenceString("selected_currency_code", code);
                    updateCurrencyDisplay();
                    itemStore.markCountryUsed(currency.getCode());
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Does nothing if no field has been recorded yet. onCreate presets the title field so there is
     * always a token to use.
     */
    private void hideKeyboard() {
        if (focusedEditText != null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedEditText.getWindowToken(), 0);
        }
    }

    /**
     * When the saved code matches no entry in currencies, the loop leaves currency unchanged. When
     * no code is saved, the first entry of the shortlist is used.
     */
    private void updateCurrencyDisplay() {
        if (getPreferenceString("selected_currency_code") != null
                && getPreferenceString("selected_currency_code").length() > 0) {
            String code = getPreferenceString("selected_currency_code");
            for (int i = 0; i < currencies.size(); ++i) {
                if (currencies.get(i).getCode().equals(code)) {
                    currency = currencies.get(i);
                    break;
                }
            }
        } else {
            currency = currencies.get(0);
        }

        String code = currency.getCode(); //통화 정보
        String countryName = currency.getIso(); //국가 정보

        // When the ISO value is EUR, the flag is looked up as flag_EU rather than by the
        // currency's own code.
        if (countryName.equals("EUR")) {
            code = "EU";
        }

        currencyEdit.setText(currency.getIso()); //통화 에딧 text 에 표시
        int flagId = getDrawableIdByName("flag_" + code); //국가 flag 표시
        // A flag id of 0 or less means no drawable was found, and the flag already shown is kept.
        if (flagId > 0) {
            ImageView flagView = (ImageView) findViewById(R.id.country_flag_small);
            flagView.setImageResource(flagId);
        }

        // When the item currency equals the home currency, the rate row and the last-update text
        // are hidden. Otherwise both are shown.
        if (countryName.equals(homeCurrencyCode)) {
            findViewById(R.id.linearlayout3).setVisibility(View.GONE);
            findViewById(R.id.exchange_update_textview).setVisibility(View.GONE);
        } else {
            findViewById(R.id.linearlayout3).setVisibility(View.VISIBLE);
            findViewById(R.id.exchange_update_textview).setVisibility(View.VISIBLE);
        }

        currencyCode = currency.getSymbol();
        double rate = currency.getRate();
        exchangeRate = currency.getRate();
        // rate holds the exchange rate and price holds the price in the chosen currency.
        // updateExchangeAfter multiplies the two.
        item.setRate(rate);
        // This setText also fires the rate watcher, which parses the text back into item's rate
        // and recomputes the amount before the explicit updateExchangeAfter call below.
        exchangeRateText.setText(AppUtils.formatPlain(rate));
        ((TextView) findViewById(R.id.textView3)).setText(currencyCode);
        updateExchangeAfter();
    }

    //입력한 아이템 저장
    private void saveItem() {
        //각 edittext에서 입력받은값 저장
        String memo = ((EditText) findViewById(R.id.edittext1)).getText().toString().trim();
        // Each field is trimmed first, so a title made only of spaces counts as empty and fails
        // the check below.
        String desc = ((EditText) findViewById(R.id.edittext5)).getText().toString().trim();
        // Every single quote is doubled before the text is stored.
        memo = memo.replaceAll("'", "''");
        desc = desc.replaceAll("'", "''");
        // This local variable hides the currency field and holds only the ISO value that is stored
        // as the item's unit.
        String currency = this.currency.getIso();
        // The checks run in the order title, price, checkout type, category. Only the first
        // failure shows a toast, and nothing is saved.
        if (memo.length() == 0) {
            Toast.makeText(context, getString(R.string.error_title), Toast.LENGTH_SHORT).show();
        } else if (priceText.getText().toString().length() == 0) {
            Toast.makeText(context, getString(R.string.error_price), Toast.LENGTH_SHORT).show();
        } else if (checkoutIndex == -1) {
            Toast.makeText(context, getString(R.string.error_check), Toast.LENGTH_SHORT).show();
        } else if (categoryIndex == -1) {
            Toast.makeText(context, getString(R.string.error_category), Toast.LENGTH_SHORT).show();
        } else {
            try { //저장가능할시 저장 split 날짜
                String full = dateEdit.getText().toString() + " " + timeEdit.getText().toString();
                // The date text and the time text, written by dateFormat and timeFormat, are parsed
                // with their two patterns joined by one space. If parsing fails, the catch shows
                // "Error" and nothing is saved.
                DateFormat parser = new SimpleDateFormat(((SimpleDateFormat) dateFormat).toPattern() + " " + ((SimpleDateFormat) timeFormat).toPattern());
                Date date = parser.parse(full);
                // A rate is treated as manual only when its text differs from the loaded rate
                // formatted the same way. For example, with a loaded rate that formats as "1.2",
                // typing "1.25" stores 1.25 as a manual rate for this currency and on the item.
                if (!exchangeRateText.getText().toString().equals(AppUtils.formatPlain(exchangeRate))) {
                    double us = AppUtils.parseDoubleSafe(exchangeRateText.getText().toString());
                    itemStore.setManualRate(this.currency.getIso(),
                            this.currency.getCode(), us);
                    item.setRate(us);
                }
                item.setTitle(memo);
                item.setMemo(desc);
                item.setUnit(currency);
                // The parsed display date is rewritten in the storage format before it is kept on
                // the item.
                item.setDate(storageDateFormat.format(date));
                item.setCheckoutType(checkoutIndex);
                item.setCategoryIndex(categoryIndex);
                // The row id is set to the index this screen was opened with, so updateExpense
                // writes over the same row.
                item.setRowId(itemIndex);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                return;
            }
            // Runs only after the whole try block succeeds. A parse failure returns before
            // anything is written.
            itemStore.updateExpense(item);
            if (photoChanged) {
                // The full path list held by photoManager replaces the item's stored images. It is
                // not merged with them.
                itemStore.replaceImages(itemIndex,
                        photoManager.getPaths());
            }
            // When the screen is hosted in a parent activity, the result is set on the parent,
            // because that is the activity whose result the caller receives.
            if (getParent() != null) {
                getParent().setResult(RESULT_OK, resultIntent);
            } else {
                setResult(RESULT_OK, resultIntent);
            }
            finish();
        }
    }

    private void updateExchangeTime() {
        // The time is written by the rate refresh after it succeeds.
        long ts = getPreferenceLong("currency_update");
        String update = getString(R.string.update);
        DateFormat format = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.SHORT);
        TextView updateText = (TextView) findViewById(R.id.exchange_update_textview);
        updateText.setText(String.format("%s %s", update,
                format.format(new Date(ts))));
    }

    /**
     * Converts price times rate into the home currency. For example, price 12.5 at rate 1100 gives
     * 13750, formatted by formatMoney and followed by the home currency's symbol.
     */
    private void updateExchangeAfter() {
        double us = item.getPrice();
        double won = us * item.getRate();
        String am = AppUtils.formatMoney(won);
        String mt = itemStore.getCurrencySymbol(homeCurrencyCode);
        TextView convView = (TextView) findViewById(R.id.exchangeaftertextview);
        convView.setText(String.format("%s %s", am, mt));
    }

    private void loadItem() {
        // The item must be assigned before the setText calls below, because the price watcher on
        // edittext2 runs during them and writes into item.
        item = itemStore.getExpense(itemIndex);
        ((EditText) findViewById(R.id.edittext1)).setText(item.getTitle());
        ((EditText) findViewById(R.id.edittext2)).setText(AppUtils.formatPlain(item.getPrice()));
        ((EditText) findViewById(R.id.edittext3)).setText(dateFormat.format(item.getDate()));
        ((EditText) findViewById(R.id.edittext4)).setText(timeFormat.format(item.getDate()));
        ((EditText) findViewById(R.id.edittext5)).setText(item.getMemo());

        // Unlike updateCurrencyDisplay, the currency here comes from the item's stored unit, not
        // from the selected-currency preference.
        currency = itemStore.getCurrency(item.getUnit());
        // The stored rate replaces the repository rate, so an existing item keeps the rate
        // it was saved with rather than the current one.
        currency.setRate(item.getRate());
        currencyEdit.setText(item.getUnit());

        checkoutIndex = item.getCheckoutType();
        categoryIndex = item.getCategoryIndex();
        // Custom categories are resolved through customCategories, so reloadCategories must have
        // run first, as onCreate does before calling this method.
        categoryName = categoryIndex < 100 ?
                categoryNames[categoryIndex] :
                customCategories.get(categoryIndex - 100).getLabel();
        checkoutTypeEdit.setText(checkoutTypes[checkoutIndex]);

        Drawable cDrawable;
        // Checkout type 0 gets the cash icon and every other type gets the card icon. The checkout
        // dialog in onCreate uses the same rule.
        if (checkoutIndex == 0) {
            cDrawable = AppUtils.tintDrawable(getResources(), R.drawable.ic_local_atm_white_24dp, R.color.gray);
        } else {
            cDrawable = AppUtils.tintDrawable(getResources(), R.drawable.ic_payment_grey600_24dp, R.color.gray);
        }
        ((ImageView) findViewById(R.id.category1_imageView)).setImageDrawable(cDrawable);
        updateCategoryIcon();

        // These steps repeat the display part of updateCurrencyDisplay for the item's currency.
        // They do not toggle the last-update text.
        String code = currency.getCode();
        String countryName = currency.getIso();
        if (countryName.equals("EUR")) {
            code = "EU";
        }
        currencyEdit.setText(currency.getIso());
        int flagId = getDrawableIdByName("flag_" + code);
        if (flagId > 0) {
            ImageView flagView = (ImageView) findViewById(R.id.country_flag_small);
            flagView.setImageResource(flagId);
        }

        if (countryName.equals(homeCurrencyCode)) {
            findViewById(R.id.linearlayout3).setVisibility(View.GONE);
        } else {
            findViewById(R.id.linearlayout3).setVisibility(View.VISIBLE);
        }

        currencyCode = currency.getSymbol();
        double rate = currency.getRate();
        exchangeRate = currency.getRate();
        item.setRate(rate);
        exchangeRateText.setText(AppUtils.formatPlain(rate));
        ((TextView) findViewById(R.id.textView3)).setText(currencyCode);
        updateExchangeAfter();

        // photoManager already holds the item's stored image paths, set in onCreate before
        // loadItem runs.
        refreshPhotos();
    }

    /**
     * Rebuilds all six photo slots from scratch. Each frame is emptied, then gets thumbnail i if
     * there is one and a camera placeholder otherwise.
     */
    private void refreshPhotos() {
        ArrayList<Bitmap> thumbnails = photoManager.getThumbnails();
        // Sizes three square slots per row. For example, if the screen is 1080 px wide and
        // dpToPx(66) returns 198, each side is 294 px.
        int dimension = (getScreenWidth() - dpToPx(66)) / 3;
        int padding = dpToPx(2);
        for (int i = 0; i < 6; ++i) {
            // The frames are found by name, camera_frame1 through camera_frame6, so slot i maps to
            // frame i + 1.
            FrameLayout frame = (FrameLayout) findViewById(getResources()
                    .getIdentifier("camera_frame" + String.valueOf(i + 1), "id", getPackageName()));
            frame.removeAllViews();
            Bitmap bm = null;
            try {
                if (i < thumbnails.size()) {
                    bm = thumbnails.get(i);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (bm != null) {
                // A filled frame is made non-clickable so that the image view inside it handles
                // the tap, not the frame's camera menu.
                frame.setClickable(false);
                BorderedImageView picView = new BorderedImageView(this);
                // The slot index is stored as the tag, and the click handler reads it back as the
                // preview's starting position.
                picView.setTag(i);
                picView.setLayoutParams(new ViewGroup.LayoutParams(dimension, dimension));
                picView.setImageBitmap(bm);
                picView.setBorderColor(getResources().getColor(R.color.photo_background_color));
                picView.setBorderWidth(padding);
                picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (Integer) v.getTag();
                        Intent intent = new Intent(context, ImagePreviewActivity.class);
                        intent.putExtra("title",
                                ((TextView) findViewById(R.id.edittext1)).getText().toString());
                        // The preview gets every path, not just this slot's. It returns a possibly
                        // changed list, which is handled under REQUEST_PREVIEW.
                        intent.putExtra("list",
                                photoManager.getPaths());
                        intent.putExtra("pos", pos);
                        intent.putExtra("m_idx", itemIndex);
                        startActivityForResult(intent, REQUEST_PREVIEW);
                    }
                });
                frame.addView(picView);
            } else {
                ImageView cameraView = new ImageView(this);
                cameraView.setImageResource(R.drawable.ic_photo_camera_grey600_48dp);
                cameraView.setScaleType(ImageView.ScaleType.CENTER);
                cameraView.setBackground(createOvalDrawable("#E0E0E0"));
                cameraView.setLayoutParams(new ViewGroup.LayoutParams(dimension, dimension));

                frame.addView(cameraView);
                frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] items = getResources()
                                .getStringArray(R.array.camera_menu);
                        hideKeyboard();
                        // The camera permission is checked when the slot is tapped, before the
                        // menu appears, and that result is used when the camera row is chosen.
                        final int permission = ContextCompat.checkSelfPermission(context,
                                Manifest.permission.CAMERA);
                        new MaterialDialog.Builder(context)
                                .title(R.string.item_photo_title)
                                .items(items)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View v, int i, CharSequence t) {
                                        // Row 0 of the camera_menu array takes a photo and row 1
                                        // picks one from the gallery.
                                        if (i == 0) {
                                            if (permission == PackageManager.PERMISSION_DENIED) {
                                                // When the permission is denied, capture starts only
                                                // later, from onRequestPermissionsResult under the
                                                // same request code.
                                                ActivityCompat.requestPermissions(activity,
                                                        new String[]{Manifest.permission.CAMERA},
                                                        REQUEST_CAMERA);
                                            } else {
                                                try {
                                                    // The target file is kept in the field so that
                                                    // onActivityResult can add this same file once the
                                                    // capture returns.
                                                    photoFile = photoManager.getPhotoFile(fileNameFormat.format(new Date()) + ".jpg");
                                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                    // The camera writes to a content URI from
                                                    // FileProvider. The authority string must match the
                                                    // provider declared for this app, or getUriForFile
                                                    // throws, and the catch below only logs it.
                                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                            FileProvider.getUriForFile(activity,
                                                                    "com.zalvinor.util.handtrip.provider", photoFile));
                                                    startActivityForResult(intent, REQUEST_CAMERA);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else if (i == 1) {
                                            // Any image picker may answer through the chooser, and
                                            // the chosen URI is copied in under REQUEST_GALLERY.
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_PICK);
                                            intent.setType("image/*");
                                            startActivityForResult(Intent.createChooser(intent,
                                                    getString(R.string.select_picture)), REQUEST_GALLERY);
                                        }
                                    }
                                })
                                .show();
                    }
                });
            }
        }
    }

    /**
     * customCategories is keyed by each category's own index, which is not its position in categories.
     */
    void reloadCategories() {
        // Clearing first means categories deleted elsewhere do not linger as keys.
        customCategories.clear();
        categories = itemStore.getCategories();
        for (Category category : categories) customCategories.append(category.getIndex(), category);
    }


    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Months here are zero-based, like Calendar.MONTH, which is what showDatePicker passes in.
        // The calendar's time of day is kept from its last setTime.
        calendar.set(year, month, day);
        String dateString = dateFormat.format(calendar.getTime());
        dateEdit.setText(dateString);
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        // Only the time field is rewritten. The date field keeps whatever the user chose earlier.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        String timeString = timeFormat.format(calendar.getTime());
        timeEdit.setText(timeString);
    }

    void updateCategoryIcon() {
        int iconId;
        // 100 이상의 카테고리 번호는 사용자 카테고리
        boolean custom = categoryIndex >= 100;
        // For example, a categoryIndex of 103 gives catId 3, which is looked up as key 3 in
        // customCategories. catId is only used when the category is custom.
        int catId = categoryIndex - 100;
        if (!custom) {
            // A missing entry yields resource id 0.
            iconId = cat2Icons.getResourceId(categoryIndex, 0);
        } else {
            // The icon for a custom category is chosen by its icon value through
            // CategoryIconRegistry.
            iconId = CategoryIconRegistry.getIconResource(customCategories.get(catId).getIcon());
        }
        Drawable drawable = AppUtils.tintDrawable(getResources(), iconId, R.color.gray);
        ((ImageView) findViewById(R.id.category2_imageView)).setImageDrawable(drawable);
        categoryEdit.setText(custom ?
                customCategories.get(catId).getLabel() :
                categoryNames[categoryIndex]);
    }

    public void showDatePicker() {
        // The picker opens at the item's stored date, not at the date last picked, because the
        // item's date changes only on save.
        calendar.setTime(item.getDate());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        hideKeyboard();
        DatePickerDialog d = DatePickerDialog.newInstance(this,
                year, month, day);
        d.setCancelable(true);
        d.show(getFragmentManager(), "datePicker");
    }

    public void showTimePicker() {
        calendar.setTime(item.getDate());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        hideKeyboard();
        // The false argument asks for the 12-hour clock layout rather than the 24-hour one.
        TimePickerDialog.newInstance(this, hour, minute, false).show(getFragmentManager(), "timePicker");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results go through the switch. Any other result is acted on only for the
        // category list, in the else branch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    if (resultCode != RESULT_CANCELED) {
                        try {
                            // Adds the file chosen before the capture started.
                            photoManager.addPhotoFile(photoFile);
                            refreshPhotos();
                            // Setting this flag makes saveItem replace the stored image list.
                            photoChanged = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case REQUEST_GALLERY:
                    if (resultCode != RESULT_CANCELED && data != null) {
                        Uri selectedImage = data.getData();
                        try {
                            photoManager.addPhotoFromUri(selectedImage);
                            refreshPhotos();
                            photoChanged = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case REQUEST_CURRENCY:
                    String code = data.getStringExtra("code");
                    data.getStringExtra("country");
                    // The shortlist is reloaded before the display update, which looks the saved
                    // code up in currencies. If the code is not in the shortlist, the currency
                    // shown stays as it was.
                    currencies = itemStore.getCountryShortlist(trip.getCountryCode());
                    setPreferenceString("selected_currency_code", code);
                    updateCurrencyDisplay();
                    break;
                case REQUEST_PREVIEW:
                    Log.d("info", "ImagePreview");
                    // The preview's list replaces the held paths.
                    photoManager.setPaths(data.getStringArrayListExtra("list"));
                    refreshPhotos();
                    break;
                case REQUEST_CALCULATOR:
                    String p = data.getStringExtra("price");
                    // Setting the text fires the price watcher, which updates item's price and the
                    // converted amount.
                    priceText.setText(p);
                    break;
                case REQUEST_CATEGORY:
                    reloadCategories();
                    updateCategoryIcon();
                    break;
            }
        } else if (requestCode == REQUEST_CATEGORY) {
            reloadCategories();
            if (categoryIndex >= 100) {
                int c = categoryIndex - 100;
                // If the selected custom category is gone, the selection falls back to built-in
                // index 9. For example, a categoryIndex of 104 whose key 4 was deleted becomes 9.
                if (customCategories.indexOfKey(c) < 0) {
                    categoryIndex = 9;
                    categoryName = categoryNames[categoryIndex];
                    updateCategoryIcon();
                }
            }
            updateCategoryIcon();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_item_title);
        toolbar.hideOverflowMenu();
        toolbar.setNavigationIcon(R.drawable.close_button);
        toolbar.inflateMenu(R.menu.add_item);
        // The close button finishes with RESULT_OK and the original intent, but without calling
        // saveItem, so edits made on screen are not written.
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getParent() != null) {
                            getParent().setResult(RESULT_OK, resultIntent);
                        } else {
                            setResult(RESULT_OK, resultIntent);
                        }
                        finish();
                    }
                }
        );
        //초기 설정값
        resultIntent = getIntent();
        context = this;
        activity = this;
        tripIndex = resultIntent.getIntExtra("p_idx", 0);
        itemIndex = resultIntent.getIntExtra("m_idx", 0);
        homeCurrencyCode = getPreferenceString("country_currency");
        calendar = new GregorianCalendar();
        // The repository is built with the home currency, and it is rebuilt the same way after a
        // rate refresh.
        itemStore = new HandtripRepository(context, homeCurrencyCode);
        trip = itemStore.getProject(tripIndex);
        photoManager = new PhotoManager(this);
        // The stored paths must be set before loadItem, whose refreshPhotos call draws them.
        photoManager.setPaths(itemStore.getImageUrls(itemIndex));
        fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        networkChecker = new NetworkChecker(this);

        checkoutTypes = getResources().getStringArray(R.array.checkout_type);
        categoryNames = getResources().getStringArray(R.array.item_category);
        cat2Icons = getResources().obtainTypedArray(R.array.cat2_icon);
        currencies = itemStore.getCountryShortlist(trip.getCountryCode());
        // This must run before loadItem, which resolves custom category labels and icons through
        // customCategories.
        reloadCategories();
        checkoutTypeEdit = (EditText) findViewById(R.id.editText6);
        categoryEdit = (EditText) findViewById(R.id.editText7);
        checkoutTypeEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);
        categoryEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);
        // The touch listener returns false, so the EditText still processes the touch. The dialog
        // opens on ACTION_UP, once per tap.
        checkoutTypeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    hideKeyboard();
                    new MaterialDialog.Builder(context)
                            .title(context.getString(R.string.item_check_title))
                            .items(checkoutTypes)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View v, int i, CharSequence t) {
                                    // The selected row index becomes the stored checkout type, and
                                    // it indexes the same checkoutTypes array that loadItem reads.
                                    checkoutIndex = i;
                                    checkoutTypeEdit.setText(t);
                                    Drawable drawable;
                                    if (i == 0) {
                                        drawable = AppUtils.tintDrawable(getResources(),
                                                R.drawable.ic_local_atm_white_24dp, R.color.gray);
                                    } else {
                                        drawable = AppUtils.tintDrawable(getResources(),
                                                R.drawable.ic_payment_grey600_24dp, R.color.gray);
                                    }
                                    ((ImageView) findViewById(R.id.category1_imageView))
                                            .setImageDrawable(drawable);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                return false;
            }
        });
        categoryEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    hideKeyboard();
                    // The adapter lists the built-in names first, then the custom categories. The
                    // position just past both opens CategoryListActivity.
                    final CategoryAdapter adapter = new CategoryAdapter(context, categories);
                    final MaterialDialog dialog = new MaterialDialog.Builder(context)
                            .title(context.getString(R.string.item_category_title))
                            .adapter(adapter, null).build();
                    adapter.setListener(new CategoryAdapter.CategoryListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (position == categoryNames.length + categories.size()) {
                                Intent intent = new Intent(context, CategoryListActivity.class);
                                startActivityForResult(intent, REQUEST_CATEGORY);
                            } else {
                                // For a custom row the stored index is the category's own index plus
                                // 100, not its list position. With 10 built-ins, position 12 maps
                                // to categories.get(2).getIndex() + 100.
                                categoryIndex = position < categoryNames.length ? position :
                                        categories.get(position - categoryNames.length).getIndex() + 100;
                                // This branches on the position, not the index. For a custom row
                                // it uses customCategories, keyed by categoryIndex - 100.
                                categoryName = position < categoryNames.length ?
                                        categoryNames[categoryIndex] :
                                        customCategories.get(categoryIndex - 100).getLabel();
                                updateCategoryIcon();
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onItemDelete(int position) {
                        }
                    });
                    dialog.show();
                }
                return false;
            }
        });

        exchangeRateText = (EditText) findViewById(R.id.exchange_rate_textview);

        currencyEdit = (EditText) findViewById(R.id.editText8);
        currencyEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);
        currencyEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideKeyboard();
                    showCurrencyDialog();
                }
                return false;
            }
        });

        final ImageButton refreshButton = (ImageButton) findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Without a connection nothing is fetched and the current rate stays as it is.
                if (!networkChecker.isConnected()) {
                    Toast.makeText(context, getString(R.string.error_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // A manual rate is reset first, so that the fetched rate takes its place.
                    if (currency.isManualRate()) {
                        itemStore.resetManualUpdate(
                                currency.getIso(),
                                currency.getCode());
                    }
                    final ExchangeRateLoader loader = new ExchangeRateLoader(context, homeCurrencyCode);
                    RotateAnimation rotate = (RotateAnimation) AnimationUtils
                            .loadAnimation(context, R.anim.rotate);
                    // The spin started here is cleared both on success and on failure.
                    view.startAnimation(rotate);
                    loader.fetchRates(new Runnable() {
                        @Override
                        public void run() {
                            // A fresh repository rereads the home currency's rate the fetch stored.
                            itemStore = new HandtripRepository(context, homeCurrencyCode);
                            setPreferenceLong("currency_update",
                                    new Date().getTime()); //업데이트 시간 저장
                            currencies = itemStore.getCountryShortlist(trip.getCountryCode());
                            // The currency is read again by ISO from the new repository, so it
                            // carries the fetched rate, not a manual one.
                            currency = itemStore.getCurrency(currency.getIso());
                            exchangeRate = currency.getRate();
                            double rate = currency.getRate();
                            item.setRate(rate);
                            // This setText also fires the rate watcher, which sets the rate
                            // again and recomputes the amount.
                            exchangeRateText.setText(AppUtils.formatPlain(rate));
                            view.clearAnimation();
                            // The update text shows the time just stored in "currency_update".
                            updateExchangeTime();
                            updateExchangeAfter();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            view.clearAnimation();
                        }
                    });
                }
            }
        });

        priceText = (EditText) findViewById(R.id.edittext2);
        priceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If parsing throws, price stays 0, so an empty or unparseable field shows a zero
                // amount.
                double price = 0;
                try {
                    price = AppUtils.parseDoubleSafe(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each edit to the price updates item's price right away. saveItem writes that
                // value without reading the field again.
                item.setPrice(price);
                updateExchangeAfter();
            }
        });
        exchangeRateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This keeps item's rate in step with whatever is typed in the rate field.
                double rate = AppUtils.parseDoubleSafe(s.toString());
                item.setRate(rate);
                updateExchangeAfter();
            }
        });

        Date now = new Date();
        dateEdit = (EditText) findViewById(R.id.edittext3);
        timeEdit = (EditText) findViewById(R.id.edittext4);
        dateEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);
        timeEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                 getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);

        // These are the locale's display formats. They must be assigned before loadItem, and
        // saveItem builds its parser from their patterns.
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        // With no key listener the fields cannot be typed into, so their text only ever comes from
        // the pickers and loadItem.
        dateEdit.setKeyListener(null);
        timeEdit.setKeyListener(null);

        dateEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDatePicker();
                }
                return false;
            }
        });
        timeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showTimePicker();
                }
                return false;
            }
        });

        findViewById(R.id.calc_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CalcActivity.class);
                        startActivityForResult(intent, REQUEST_CALCULATOR);
                    }
                });

        // Called only after every view, format and watcher above is set up, because loadItem
        // writes to them and fires the watchers.
        loadItem();

        final EditText t1 = (EditText) findViewById(R.id.edittext1);
        final EditText t2 = (EditText) findViewById(R.id.edittext5);
        // Only the title, memo and price fields are tracked. The other fields either have no key
        // listener or open dialogs that call hideKeyboard themselves.
        t1.setOnFocusChangeListener(focusChangeListener);
        t2.setOnFocusChangeListener(focusChangeListener);
        priceText.setOnFocusChangeListener(focusChangeListener);
        // The title field is preset so the hideKeyboard call right after has a window token to
        // use.
        focusedEditText = t1;
        hideKeyboard();

        //toolbar의 저장 버튼
        toolbar.setOnMenuItemClickListener(
                new android.support.v7.widget.Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Only the save item is handled. A failed check leaves the screen open
                        // with a toast.
                        switch (menuItem.getItemId()){
                            case R.id.action_save:
                                saveItem();
                        }
                        return false;
                    }
                }
        );

        findViewById(R.id.edittext1).requestFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a first result of denied shows the warning. Any other outcome goes on to the
        // switch.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, getString(R.string.warn_permission),
                    Toast.LENGTH_SHORT).show();
        } else {
            switch (requestCode) {
                // Starts the same capture as the camera menu does, now that the permission request
                // has not been denied.
                case REQUEST_CAMERA:
                    try {
                        photoFile = photoManager
                                .getPhotoFile(fileNameFormat.format(new Date()) + ".jpg");
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(activity,
                                        "com.zalvinor.util.handtrip.provider", photoFile));
                        startActivityForResult(intent, REQUEST_CAMERA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
