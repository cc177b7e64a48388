/*
 * Runs the form for adding one expense item to a trip, saving it together with any attached
 * photos. onCreate reads the home currency and the trip given by the "p_idx" extra, loads
 * categories and the currency shortlist, and wires every field. The price and rate fields'
 * watchers write into the shared item and refresh the converted amount. Currency, category,
 * payment, date, time and photos are chosen through dialogs or other activities whose results
 * return to onActivityResult. saveItem validates the form, fills the rest of the item, inserts it
 * and its images, then finishes. A categoryIndex of 100 or more stands for a custom category whose
 * index is categoryIndex - 100.
 */
package com.zalvinor.util.handtrip;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import thirdparty.widget.image.BorderedImageView;

/**
 * Acts as its own listener for the date and time pickers, so onDateSet and onTimeSet receive their
 * results.
 */
public class AddItemActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private Context context;
    private Activity activity;
    /**
     * Target file of the camera capture now in progress. It is set just before the capture intent
     * starts, and the requestCamera result reads it back.
     */
    protected File photoFile;
    private String categoryName;
    private String currencySymbol;
    private String[] checkoutTypes;
    private String[] categories;
    /**
     * Shared by both pickers: each one opens at this calendar's fields and writes its choice back
     * into it, so later picks keep the earlier ones.
     */
    private Calendar calendar;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private EditText dateEdit;
    private EditText timeEdit;

    private PhotoManager photos;
    /**
     * Names captured photos by their capture time, down to the second, followed by ".jpg".
     */
    private SimpleDateFormat fileNameFormat;
    /**
     * Icons that line up with the item_category names, so a built-in categoryIndex picks both the
     * label and the icon.
     */
    private TypedArray category2Icons;
    /**
     * Request codes for startActivityForResult. requestCamera is also the permission request code,
     * so onRequestPermissionsResult can resume the capture.
     */
    private final int requestCamera = 1;
    private final int requestGallery = 2;
    private final int requestCurrency = 3;
    private final int requestPreview = 4;
    private final int requestCalc = 5;
    private final int requestCategory = 6;

    private ArrayList<CurrencyInfo> currencies;
    private ArrayList<Category> categoryList;
    /**
     * Custom categories keyed by their own index; filled only by reloadCategories.
     */
    private SparseArray<Category> categoryById = new SparseArray<>();
    private HandtripRepository dataManager;
    /**
     * The trip being added to; its country code picks the currency shortlist.
     */
    private Project expense;
    private int tripIndex;
    /**
     * The expense being built. The price and rate watchers update it while the user types, and
     * saveItem fills the remaining fields just before inserting it.
     */
    private ExpenseItem item;
    private CurrencyInfo currency;
    /**
     * Read from the "country_currency" preference; converted amounts are shown in this currency.
     */
    private String homeCurrency;
    private EditText priceEdit;
    private EditText exchangeRateEdit;
    private EditText currencyEdit;
    private EditText paymentEdit;
    private EditText categoryEdit;
    /**
     * -1 means nothing has been chosen; onCreate and saveItem both turn that into entry 0. Values
     * below categories.length are built-in categories, and 100 or more are custom ones.
     */
    private int paymentIndex = -1;
    private int categoryIndex = -1;
    /**
     * The rate as loaded for the current currency, kept apart from the editable field so saveItem
     * can tell whether the user typed over it.
     */
    private double exchangeRate;
    /**
     * Set only by onDateSet; saveItem stores it in a preference only when the user picked a date.
     */
    private Date selectedDate;
    private NetworkChecker networkChecker;

    /**
     * Shows the icon and label for categoryIndex. A custom index must be present in categoryById,
     * so reloadCategories has to run first. Example: categoryIndex 103 reads custom category 3
     * from the map, while 4 reads the fifth built-in name and icon.
     */
    private void updateCategoryIcon() {
        boolean custom = categoryIndex >= 100;
        int customIndex = categoryIndex - 100;

        // A custom category takes its icon from the registry, keyed by its icon value. A
        // built-in one takes it from the cat2_icon array at the same position as its name.
        int resource = custom ? CategoryIconRegistry.getIconResource(
                categoryById.get(customIndex).getIcon()) :
                category2Icons.getResourceId(categoryIndex, 0);
        // The chosen icon is tinted gray before it is shown.
        Drawable drawable = AppUtils.tintDrawable(getResources(), resource, R.color.gray);
        ImageView icon2iv = (ImageView) findViewById(R.id.category2_imageView);
        icon2iv.setImageDrawable(drawable);
        categoryEdit.setText(custom ? categoryById.get(customIndex).getLabel() : categories[categoryIndex]);
    }

    /**
     * The last registered text field to gain focus; hideKeyboard uses its window token.
     */
    private EditText focusedEditText;

    /**
     * Only focus gain is recorded, so the reference survives focus loss and the keyboard can still
     * be hidden from that window.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                focusedEditText = (EditText) view;
            }
        }
    };

    /**
     * Does nothing until one of the title, memo or price fields has been focused at least once.
     */
    private void hideKeyboard() {
        if (focusedEditText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedEditText.getWindowToken(), 0);
        }
    }

    /**
     * Reloads the shortlist for the trip's country each time it opens, so the list reflects
     * currencies marked used since the last time.
     */
    private void showCurrencyDialog() {
        currencies = dataManager.getCountryShortlist(expense.getCountryCode());
        final CurrencyListAdapter adapter = new CurrencyListAdapter(context, currencies);

        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(context.getString(R.string.item_currency))
                .adapter(adapter, null)
                .build();

        adapter.setItemClickListener(new CurrencyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The last row opens the full currency list; its result comes back under
                // requestCurrency.
                if (position == currencies.size() - 1) {
                    Intent i = new Intent(context, SelectCurrencyActivity.class);
                    startActivityForResult(i, requestCurrency);
                } else {
                    // The code is written to the preference before refreshCurrency, because
                    // refreshCurrency looks the currency up from that preference.
                    currency = currencies.get(position);
                    String countryCode = currency.getCode();
                    setPreferenceString("selected_currency_code", countryCode);
                    refreshCurrency();
                    dataManager.markCountryUsed(currency.getCode());
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Picks the currency whose code matches the saved "selected_currency_code", or the first
     * shortlist entry when nothing is saved. If a code is saved but absent from the list, the
     * previous currency stays, and the first entry is used only when there was none. It then
     * updates the flag, currency text, rate rows, symbol, rate and converted amount.
     */
    private void refreshCurrency() {
        if (getPreferenceString("selected_currency_code") != null &&
                (getPreferenceString("selected_currency_code").length() > 0)) {
            String savedCurrencyCode = getPreferenceString("selected_currency_code");
            for (int i = 0; i < currencies.size(); i++) {
                if (currencies.get(i) != null && currencies.get(i).getCode() != null) {
                    if (currencies.get(i).getCode().equals(savedCurrencyCode)) {
                        currency = currencies.get(i);
                        break;
                    }
                }
            }
        } else {
            currency = currencies.get(0);
        }
        if (currency == null) {
            currency = currencies.get(0);
        }

        // The flag is keyed by country code and everything else by ISO code. Every euro currency
        // shares one flag: a code of "DE" with ISO "EUR" looks up flag_EU.
        String countryCode = currency.getCode(); // for flag
        String currencyCode = currency.getIso(); // for others

        if (currencyCode.equals("EUR")) {
            countryCode = "EU";
        }
        currencyEdit.setText(currency.getIso());

        // A non-positive id means no flag drawable exists, and the previous flag is left showing.
        int drawableId = getDrawableIdByName("flag_" + countryCode);
        if (drawableId > 0) {
            ImageView flagIv = (ImageView) findViewById(R.id.country_flag_small);
            flagIv.setImageResource(drawableId);
        }

        // The rate row and the update-time label are shown only when the chosen currency differs
        // from the home currency.
        if (currencyCode.equals(homeCurrency)) {
            findViewById(R.id.linearlayout3).setVisibility(View.GONE);
            findViewById(R.id.exchange_update_textview).setVisibility(View.GONE);
        } else {
            findViewById(R.id.linearlayout3).setVisibility(View.VISIBLE);
            findViewById(R.id.exchange_update_textview).setVisibility(View.VISIBLE);
        }
        currencySymbol = currency.getSymbol();

        final double rate = currency.getRate();
        exchangeRate = currency.getRate();

        // setRate and set to view
        item.setRate(rate);
        // Setting this text also fires the rate field's watcher, which parses it back into the
        // rate.
        exchangeRateEdit.setText(AppUtils.formatPlain(rate));

        TextView symbolTv = (TextView) findViewById(R.id.textView3);
        symbolTv.setText(currencySymbol);
        updateConvertedAmount();
    }

    /**
     * Checks the title and then the price, showing one toast for the first that is empty and
     * saving nothing. Otherwise it defaults any unchosen category or payment to entry 0, parses
     * the date and time, records a manually typed rate, and fills and inserts the item. It then
     * attaches photos, remembers a picked date and closes.
     */
    private void saveItem() {
        EditText edit_title = (EditText) findViewById(R.id.edittext1);
        String title = edit_title.getText().toString().trim();
        EditText edit_memo = (EditText) findViewById(R.id.edittext5);
        String memo = edit_memo.getText().toString().trim();

        // Single quotes are doubled before storage, e.g. "Joe's" becomes "Joe''s".
        title = title.replaceAll("'", "''");
        memo = memo.replaceAll("'", "''");

        // Holds the ISO currency code, which is stored as the item's unit.
        String countryCode = currency.getIso();

        if (title.length() == 0) {
            Toast.makeText(context, getString(R.string.error_title), Toast.LENGTH_SHORT).show();
        } else if (priceEdit.getText().toString().length() == 0) {
            Toast.makeText(context, getString(R.string.error_price), Toast.LENGTH_SHORT).show();
        } else {
            // 카테고리와 지불 방법을 선택하지 않아도 잘 저장되도록
            // 별도의 선택모드를 표시하지 않도록 함
            if (categoryIndex == -1) {
                categoryIndex = 0;
                categoryName = categories[categoryIndex];
            }
            if (paymentIndex == -1) {
                paymentIndex = 0;
            }

            try {
                // The date and time fields are joined with a space and parsed with the patterns of
                // dateFormat and timeFormat joined the same way. A parse failure lands in the
                // catch, shows "Error" and saves nothing.
                DateFormat format = new SimpleDateFormat(((SimpleDateFormat) dateFormat).toPattern() + " " + ((SimpleDateFormat) timeFormat).toPattern());
                String checkIn = dateEdit.getText().toString() + " " + timeEdit.getText().toString();
                Date checkInTime = format.parse(checkIn);

                // The rate field is compared as text with the formatted loaded rate. Any
                // difference is saved as a manual rate for this currency and used for the item; if
                // the text is unchanged, the item keeps the rate the watcher already set.
                if (!exchangeRateEdit.getText().toString().equals(AppUtils.formatPlain(exchangeRate))) {
                    double userRate = AppUtils.parseDoubleSafe(exchangeRateEdit.getText().toString());
                    dataManager.setManualRate(currency.getIso(), currency.getCode(), userRate);
                    item.setRate(userRate);
                }

                item.setTitle(title);
                item.setMemo(memo);
                item.setUnit(countryCode);
                item.setProjectId(tripIndex);
                // The parsed moment is stored in storageDateFormat rather than in the locale
                // display format used by the fields.
                item.setDate(storageDateFormat.format(checkInTime));
                item.setCheckoutType(paymentIndex);
                item.setCategoryIndex(categoryIndex);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                return;
            }

            // The item is inserted only after every field is set, and only when the parse above
            // succeeded.
            dataManager.insertExpense(item);

            if (photos.getPaths().size() > 0) {
                // The new row's id is read back as the trip's largest expense id, so the images
                // must be inserted right after insertExpense.
                int expenseId = dataManager.getMaxExpenseId(tripIndex);
                dataManager.insertImages(photos.getPaths(), expenseId);
            }

            if (selectedDate != null) {
                setPreferenceString("selected_date", dateFormat.format(selectedDate));
            }

            // Reached only on the success path; validation failures and parse errors keep the form
            // open.
            finish();
        }
    }

    /**
     * Shows when the rates were last fetched, read as epoch milliseconds from "currency_update"
     * and formatted as a medium date with a short time.
     */
    private void updateRateTime() {
        long time = getPreferenceLong("currency_update");
        String last_update = getString(R.string.update);
        TextView updateView = (TextView) findViewById(R.id.exchange_update_textview);
        updateView.setText(String.format("%s %s", last_update,
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time))));
    }

    /**
     * Multiplies the item's price by its rate and shows the result to six decimals with the home
     * currency's symbol. Example: price 1000 at rate 0.0009 shows 0.9 formatted with six decimals.
     */
    private void updateConvertedAmount() {
        double price = item.getPrice();
        double exchange = item.getRate();
        double converted = price * exchange;
        TextView converted_view = (TextView) findViewById(R.id.exchangeaftertextview);
        converted_view.setText(String.format("%s %s", AppUtils.formatSixDecimals(converted), dataManager.getCurrencySymbol(homeCurrency)));
    }

    /**
     * Rebuilds the six photo slots, camera_frame1 to camera_frame6. The first slots hold
     * thumbnails that open the preview, and the rest hold a camera placeholder that opens the
     * capture menu. Each slot is a square a third of the screen width minus 66dp: on a 1080px
     * screen at density 3, (1080 - 198) / 3 = 294px.
     */
    private void refreshPhotos() {
        ArrayList<Bitmap> bitmaps = photos.getThumbnails();

        int photoCount = 6;
        int photoSpace = getScreenWidth() - dpToPx(66);
        int width = photoSpace / 3;

        for (int i = 0; i < photoCount; i++) {
            int id = getResources().getIdentifier("camera_frame" + String.valueOf(i + 1), "id", getPackageName());
            FrameLayout frameLayout = (FrameLayout) findViewById(id);
            // Clearing the frame first lets this run after every change without stacking views.
            frameLayout.removeAllViews();

            if (i < bitmaps.size()) {
                // A filled frame stops taking clicks itself; the thumbnail's own listener handles
                // taps.
                frameLayout.setClickable(false);
                Bitmap bitmap = bitmaps.get(i);
                BorderedImageView image = new BorderedImageView(this);
                // The slot position is kept in the tag so the click handler can tell the preview
                // which photo to open.
                image.setTag(i);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width);
                image.setLayoutParams(params);
                image.setImageBitmap(bitmap);
                image.setBorderColor(getResources().getColor(R.color.photo_background_color));
                image.setBorderWidth(dpToPx(2));
                image.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int pos = (int) v.getTag();
                                Intent intent = new Intent(context, ImagePreviewActivity.class);

                                EditText edit_title = (EditText) findViewById(R.id.edittext1);

                                intent.putExtra("title", edit_title.getText().toString());
                                // The whole path list goes to the preview; the list it returns
                                // replaces photos' paths under requestPreview.
                                intent.putExtra("list", photos.getPaths());
                                intent.putExtra("pos", pos);

                                startActivityForResult(intent, requestPreview);
                            }
                        }
                );
                frameLayout.addView(image);
            } else {
                ImageView image = new ImageView(this);
                image.setImageResource(R.drawable.ic_photo_camera_grey600_48dp);
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setBackground(AppUtils.createOvalDrawable("#E0E0E0"));
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width);
                image.setLayoutParams(params);

                frameLayout.addView(image);

                // Each empty slot opens the same menu, and any new photo takes the next free slot
                // on refresh.
                frameLayout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] items = getResources().getStringArray(R.array.camera_menu);

                                hideKeyboard();

                                // Permission is read when the menu opens. If it was denied, the
                                // camera choice requests it and the camera starts once it is
                                // granted; the gallery needs no camera permission.
                                int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

                                new MaterialDialog.Builder(context)
                                        .title(R.string.item_photo_title)
                                        .items(items)
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                // Entry 0 is the camera and entry 1 the gallery.
                                                // When camera permission is missing, it is requested
                                                // under requestCamera, and
                                                // onRequestPermissionsResult then starts the
                                                // capture.
                                                if (which == 0 && permission == PackageManager.PERMISSION_DENIED) {
                                                    ActivityCompat.requestPermissions(activity,
                                                            new String[]{Manifest.permission.CAMERA},
                                                            requestCamera);
                                                } else {
                                                    if (which == 0) {
                                                        try {
                                                            String imageFileName = fileNameFormat.format(new Date()) + ".jpg";
                                                            photoFile = photos.getPhotoFile(imageFileName);

                                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                            intent.addCategory(Intent.CATEGORY_DEFAULT);

                                                            // Passing a FileProvider URI makes the camera write
                                                            // the full image into photoFile, which the
                                                            // requestCamera result adds to photos.
                                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                                                    activity,
                                                                    "com.zalvinor.util.handtrip.provider",
                                                                    photoFile));
                                                            startActivityForResult(intent, requestCamera);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                    } else if (which == 1) {
                                                        // Gallery pick through a chooser; the picked image's
                                                        // URI comes back under requestGallery.
                                                        Intent intent = new Intent();
                                                        intent.setAction(Intent.ACTION_PICK);
                                                        intent.setType("image/*");
                                                        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)),
                                                                requestGallery);
                                                    }
                                                }
                                            }
                                        })
                                        .show();
                            }
                        }
                );
            }
        }
    }

    void reloadCategories() {
        // The map is cleared first, so slots removed in the category list stop resolving. It is
        // keyed by category index, matching categoryIndex - 100.
        categoryById.clear();
        // Custom categories follow the built-ins in the category dialog, in this list's order.
        categoryList = dataManager.getCategories();
        for (Category s : categoryList) {
            categoryById.append(s.getIndex(), s);
        }
    }

    /**
     * Sets the year, month and day but keeps the calendar's time of day. The month is zero-based,
     * as in Calendar.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        calendar.set(year, month, day);
        Date time = calendar.getTime();
        String datetimeStr = dateFormat.format(time);
        dateEdit.setText(datetimeStr);
        selectedDate = calendar.getTime();
    }

    /**
     * Changes only the hour and minute; the date field and selectedDate are left as they are.
     */
    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        String timeStr = timeFormat.format(calendar.getTime());
        timeEdit.setText(timeStr);
    }

    /**
     * Results are handled only for RESULT_OK, except that the category screen is checked on any
     * result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestCamera:  // camera
                    if (resultCode != RESULT_CANCELED) {
                        try {
                            // photoFile is the file set when the capture started. Any failure is
                            // logged and the slots stay as they were.
                            photos.addPhotoFile(photoFile);
                            refreshPhotos();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case requestGallery: // gallery
                    if (resultCode != RESULT_CANCELED) {
                        if (null != data) {
                            Uri uri = data.getData();
                            try {
                                photos.addPhotoFromUri(uri);
                                refreshPhotos();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case requestCurrency: // currency
                    // The shortlist is reloaded before the lookup so refreshCurrency can find the
                    // newly picked code; if it is still missing, the previous currency stays.
                    String countryCode = data.getStringExtra("code");
                    String countryName = data.getStringExtra("country");

                    currencies = dataManager.getCountryShortlist(expense.getCountryCode());

                    setPreferenceString("selected_currency_code", countryCode);
                    refreshCurrency();

                    break;
                case requestPreview:
                    Log.d("info", "ImagePreview");
                    // Replaces the path list with the preview's list, e.g. after a photo was
                    // removed there.
                    photos.setPaths(data.getStringArrayListExtra("list"));
                    refreshPhotos();
                    break;
                case requestCalc:
                    String price = data.getStringExtra("price");
                    // Setting the text runs the price watcher, which updates the item's price and
                    // the converted amount.
                    priceEdit.setText(price);
                    break;
                case requestCategory:
                    // Categories are reloaded before the icon update so a newly chosen custom
                    // category resolves in categoryById.
                    reloadCategories();
                    updateCategoryIcon();
                    break;
            }
        } else {
            if (requestCode == requestCategory) {
                // a custom category may have been deleted meanwhile
                reloadCategories();
                // If the selected custom category no longer exists, the selection falls back to
                // built-in index 9.
                if (categoryIndex >= 100 && categoryById.indexOfKey(categoryIndex - 100) < 0) {
                    categoryIndex = 9;
                    categoryName = categories[categoryIndex];
                    updateCategoryIcon();
                }
            }
        }
    }

    /**
     * Order matters here: the home currency comes before the repository, the categories and their
     * arrays before any category display, and the currency shortlist and the rate, currency and
     * price fields before refreshCurrency. Defaults for payment and category are applied after
     * photos and currency are first drawn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);
        context = this;
        activity = this;

        calendar = Calendar.getInstance();

        homeCurrency = getPreferenceString("country_currency");

        dataManager = new HandtripRepository(this, homeCurrency);

        // Defaults to trip 0 when the intent carries no "p_idx".
        tripIndex = getIntent().getIntExtra("p_idx", 0);
        item = new ExpenseItem();

        expense = dataManager.getProject(tripIndex);

        reloadCategories();

        checkoutTypes = getResources().getStringArray(R.array.checkout_type);
        categories = getResources().getStringArray(R.array.item_category);
        category2Icons = getResources().obtainTypedArray(R.array.cat2_icon);

        networkChecker = new NetworkChecker(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_item_title);
        toolbar.hideOverflowMenu();
        toolbar.setNavigationIcon(R.drawable.close_button);
        toolbar.inflateMenu(R.menu.add_item);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The initial shortlist must exist before refreshCurrency, which reads from it.
        currencies = dataManager.getCountryShortlist(expense.getCountryCode());

        photos = new PhotoManager(this);
        fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

        paymentEdit = (EditText) findViewById(R.id.editText6);
        categoryEdit = (EditText) findViewById(R.id.editText7);

        paymentEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);
        categoryEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);
        // The dialog opens on ACTION_UP; returning false still lets the field handle the touch
        // itself.
        paymentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    hideKeyboard();
                    new MaterialDialog.Builder(context)
                            .title(context.getString(R.string.item_check_title))
                            .items(checkoutTypes)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    paymentIndex = which;

                                    Drawable drawable;

                                    // Entry 0 gets the ATM icon and every other entry the payment
                                    // icon.
                                    if (which == 0) {
                                        drawable = AppUtils.tintDrawable(getResources(),
                                                R.drawable.ic_local_atm_white_24dp, R.color.gray);
                                    } else {
                                        drawable = AppUtils.tintDrawable(getResources(),
                                                R.drawable.ic_payment_grey600_24dp, R.color.gray);
                                    }

                                    ImageView icon = (ImageView) findViewById(R.id.category1_imageView);
                                    icon.setImageDrawable(drawable);

                                    paymentEdit.setText(text);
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

                    // The adapter lists the built-ins first, then the custom categories, then one
                    // extra row that opens the category manager. With 10 built-ins and 2 custom
                    // categories, position 12 opens the manager and position 11 selects 100 plus
                    // the second custom category's index.
                    final CategoryAdapter adapter = new CategoryAdapter(context, categoryList);

                    final MaterialDialog dialog = new MaterialDialog.Builder(context)
                            .title(context.getString(R.string.item_category_title))
                            .adapter(adapter, null)
                            .build();
                    adapter.setListener(new CategoryAdapter.CategoryListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (position == categories.length + categoryList.size()) {
                                Intent i = new Intent(context, CategoryListActivity.class);
                                startActivityForResult(i, requestCategory);
                            } else {
                                categoryIndex = position < categories.length ? position : 100 + categoryList.get(position - categories.length).getIndex();
                                categoryName = position < categories.length ? categories[categoryIndex] : categoryById.get(categoryIndex - 100).getLabel();

                                updateCategoryIcon();
                            }
                            dialog.dismiss();
                        }

                        // Deleting from this dialog does nothing.
                        @Override
                        public void onItemDelete(int position) {
                        }
                    });
                    dialog.show();
                }
                return false;
            }
        });
        exchangeRateEdit = (EditText) findViewById(R.id.exchange_rate_textview);
        currencyEdit = (EditText) findViewById(R.id.editText8);
        currencyEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);
        currencyEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    hideKeyboard();
                    showCurrencyDialog();
                }
                return false;
            }
        });
        // Needs a network connection. A manual rate for the current currency is cleared first so
        // the fetched rate applies, and the button spins until the success or the failure callback
        // stops it.
        ImageButton imageButton = (ImageButton) findViewById(R.id.refresh_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!networkChecker.isConnected()) {
                    Toast.makeText(context, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                } else {
                    if (currency.isManualRate()) {
                        dataManager.resetManualUpdate(currency.getIso(),
                                currency.getCode());
                    }
                    // 최신 환율 데이터 loader
                    ExchangeRateLoader loader = new ExchangeRateLoader(context, homeCurrency);
                    final Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
                    v.startAnimation(animation);

                    // fetch
                    loader.fetchRates(new Runnable() {
                        @Override
                        public void run() {
                            // A fresh repository rereads the home currency's rate the fetch stored.
                            dataManager = new HandtripRepository(context, homeCurrency);
                            setPreferenceLong("currency_update", new Date().getTime());

                            currencies = dataManager.getCountryShortlist(expense.getCountryCode());
                            // The current currency is reread by its ISO code so it picks up the
                            // fetched rate, which then goes into the item and the field.
                            currency = dataManager.getCurrency(currency.getIso());
                            exchangeRate = currency.getRate();

                            double rate = currency.getRate();
                            item.setRate(rate);
                            // This text also runs the rate watcher; exchangeRate is set to the
                            // same value first, so saveItem does not treat it as a manual edit.
                            exchangeRateEdit.setText(AppUtils.formatPlain(rate));

                            v.clearAnimation();

                            updateRateTime();
                            updateConvertedAmount();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            v.clearAnimation();
                        }
                    });
                }
            }
        });

        priceEdit = (EditText) findViewById(R.id.edittext2);
        priceEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Text that fails to parse leaves the price at 0.
                double parsed = 0;
                try {
                    parsed = AppUtils.parseDoubleSafe(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                item.setPrice(parsed);
                updateConvertedAmount();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        exchangeRateEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Unlike the price watcher, no exception handling surrounds this parse.
                double parsed = AppUtils.parseDoubleSafe(s.toString());
                item.setRate(parsed);
                updateConvertedAmount();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        Date dt = new Date();

        dateEdit = (EditText) findViewById(R.id.edittext3);
        timeEdit = (EditText) findViewById(R.id.edittext4);

        dateEdit.setCompoundDrawablesWithIntrinsicBounds(null,
                null, getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);
        timeEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_24dp), null);

        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        // With no key listener these fields cannot be typed into, so their text changes only
        // through the pickers and keeps the format saveItem parses.
        dateEdit.setKeyListener(null);
        timeEdit.setKeyListener(null);

        // Both fields start at the current moment, in the locale's medium date and short time
        // formats.
        dateEdit.setText(dateFormat.format(dt));
        dateEdit.setText(dateFormat.format(dt));
        timeEdit.setText(timeFormat.format(dt));

        dateEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    hideKeyboard();
                    showDatePicker();
                }
                return false;
            }
        });
        timeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    hideKeyboard();
                    showTimePicker();
                }
                return false;
            }
        });

        // Only the save item does anything; it runs the whole validate-and-insert path.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_save) {
                    saveItem();
                }
                return false;
            }
        });

        refreshPhotos();
        refreshCurrency();

        // Only these three fields feed focusedEditText; the dialog fields never become the focus
        // target.
        findViewById(R.id.edittext1).setOnFocusChangeListener(focusListener);
        findViewById(R.id.edittext5).setOnFocusChangeListener(focusListener);
        priceEdit.setOnFocusChangeListener(focusListener);

        // Replaces the -1 "none chosen" markers, so the form opens showing the first payment type
        // and the first category.
        paymentIndex = 0;
        categoryIndex = 0;
        categoryName = categories[categoryIndex];

        paymentEdit.setText(checkoutTypes[paymentIndex]);
        categoryEdit.setText(categories[categoryIndex]);

        // The calculator returns its result as a "price" extra under requestCalc.
        findViewById(R.id.calc_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, CalcActivity.class);
                startActivityForResult(i, requestCalc);
            }
        });
        findViewById(R.id.edittext1).requestFocus();
    }

    /**
     * Opens at the calendar's current date, so reopening shows the last pick.
     */
    public void showDatePicker() {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        datePickerDialog.setCancelable(true);
        datePickerDialog.show(getFragmentManager(), "datePicker");
    }

    /**
     * Opens at the calendar's hour and minute; the last argument turns 24-hour mode off.
     */
    public void showTimePicker() {
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false);
        timePickerDialog.show(getFragmentManager(), "timePicker");
    }

    /**
     * The same menu is also inflated into the toolbar in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_item, menu);
        return true;
    }

    /**
     * action_settings is consumed without any action; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first parameter carries the request code given to requestPermissions, so requestCamera
     * here resumes the capture that the camera menu had to defer.
     */
    @Override
    public void onRequestPermissionsResult(final int grantResult, String[] permissions, int[] results) {
        // A denial only shows a warning; the camera does not start.
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, getString(R.string.warn_permission), Toast.LENGTH_SHORT).show();
        } else {
            switch (grantResult) {
                case requestCamera:
                    try {
                        // Same launch as in the camera menu: a timestamped file, then a
                        // FileProvider URI as the capture output.
                        String imageFileName = fileNameFormat.format(new Date()) + ".jpg";
                        photoFile = photos.getPhotoFile(imageFileName);

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                activity,
                                "com.zalvinor.util.handtrip.provider",
                                photoFile));
                        startActivityForResult(intent, requestCamera);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
