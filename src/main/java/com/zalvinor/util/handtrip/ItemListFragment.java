/*
 * Shows one period's expenses in a RecyclerView backed by ItemListAdapter, with a total bar, a
 * country flag, and an empty view that opens AddItemActivity. onCreateView reads the period and
 * target currency from the arguments, builds the adapter, applies any preset filter from those
 * arguments, attaches the adapter and then sets visibility. The hosting activity must implement
 * ItemListListener; onAttach casts it, and the adapter calls notifyListener after a delete.
 * Outside filter changes go through applyFilters, which turns a displayed date into yyyy-MM-dd
 * before the query and then refreshes the total.
 */
package com.zalvinor.util.handtrip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemListFragment extends BaseFragment {
    private ItemListAdapter adapter;
    private RecyclerView recyclerView;
    private int periodIndex;
    private ItemListListener listener;
    View rootView;
    private Context context;
    private String currencySymbol;
    private String targetCurrency;

    /**
     * The period travels inside arguments under "p_idx", which onCreateView reads.
     */
    public static ItemListFragment newInstance(int periodIndex, Bundle arguments) {
        ItemListFragment fragment = new ItemListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * With no rows, hides the list and total bar and shows the empty view. Otherwise it shows the
     * total and the drawable named "flag_" plus the lower-cased country_code preference, so "US"
     * gives flag_us. getIdentifier returns 0 when no such drawable exists.
     */
    private void updateVisibility() {
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            rootView.findViewById(R.id.include).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.linearLayout1).setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.include).setVisibility(View.GONE);
            rootView.findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
            showTotal(adapter.calculateTotal());
            int flagId = getResources().getIdentifier("flag_" + getPref("country_code").toLowerCase(),
                    "drawable", context.getPackageName());
            ((ImageView) rootView.findViewById(R.id.flagImageView)).setImageResource(flagId);
        }
    }

    /**
     * Reattaches the adapter so the list is rebuilt from the reloaded rows.
     */
    public void reload() {
        adapter.reloadRows();
        recyclerView.setAdapter(adapter);

        showTotal(adapter.calculateTotal());
        updateVisibility();
    }

    /**
     * textView2 gets the total formatted for targetCurrency followed by the symbol preference.
     * textView1 gets targetCurrency itself.
     */
    public void showTotal(float total) {
        TextView tv = (TextView) rootView.findViewById(R.id.textView1);
        TextView tvt = (TextView) rootView.findViewById(R.id.textView2);
        tvt.setText(String.format("%s %s", AppUtils.formatAmount(total, targetCurrency), currencySymbol));
        tv.setText(targetCurrency);
    }

    /**
     * Only the first key present is used, in this order: integer category, category1 code, iso
     * payment, day. The day is a medium-style date in the default locale. It is rewritten as
     * yyyy-MM-dd and used as both start and end; if parsing fails, both are empty.
     */
    public void applyArguments(Bundle bundle) {
        if (bundle.getInt("category", -1) > -1) {
            String category = String.valueOf(bundle.getInt("category"));
            adapter.applyFilters("", "", "", category, "", "");
        } else if (!bundle.getString("category1", "").equals("")) {
            adapter.applyFilters("", "", bundle.getString("category1"), "", "", "");
        } else if (!bundle.getString("iso", "").equals("")) {
            adapter.applyFilters("", "", "", "", bundle.getString("iso"), "");
        } else if (!bundle.getString("day", "").equals("")) {
            String newString = "";
            try {
                Date date = DateFormat.getDateInstance(DateFormat.MEDIUM).parse(bundle.getString("day"));
                newString = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.applyFilters(newString, newString, "", "", "", "");
        }
    }

    public void applyFilters(String dateStart, String dateEnd, String category1, int category, String payment, String search) {
        // A negative category means no category filter.
        String category2 = category >= 0 ? String.valueOf(category) : "";

        if (!dateStart.equals("")) {

            try {
                Date date = DateFormat.getDateInstance(DateFormat.MEDIUM).parse(dateStart);
                // A parsed start sets both bounds to that same day, so a range collapses to one
                // day. If parsing fails, both keep their passed values.
                dateStart = dateEnd = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        adapter.applyFilters(dateStart, dateEnd, category1, category2, payment, search);

        // Reattached after filtering, then the total is recomputed from the filtered rows.
        recyclerView.setAdapter(adapter);

        showTotal(adapter.calculateTotal());
    }

    public void notifyListener() {
        // listener is set in onAttach, so this needs the fragment attached.
        listener.onDataChanged();
    }

    public interface ItemListListener {
        void onDataChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a ClassCastException that names the activity when it doesn't implement
        // ItemListListener.
        try {
            listener = (ItemListListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_itemlist, container,
                false);
        context = rootView.getContext();
        final Bundle arguments = getArguments();
        periodIndex = arguments.getInt("p_idx");
        targetCurrency = arguments.getString("targetCurrency");
        // Appended after the amount in showTotal.
        currencySymbol = getPref("country_currency_symbol");
        rootView.findViewById(R.id.emptyImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddItemActivity.class);
                intent.putExtra("p_idx", periodIndex);
                // Request code 1, the same one the adapter uses for item clicks.
                startActivityForResult(intent, 1);
            }
        });
        TextView tv = (TextView) rootView.findViewById(R.id.emptyTextView);
        tv.setText(getString(R.string.empty_expense));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.mListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter must exist before applyArguments, which filters through it.
        adapter = new ItemListAdapter(this, context, arguments);

        applyArguments(arguments);

        recyclerView.setAdapter(adapter);

        // Runs after the preset filter, so the empty view reflects the filtered rows.
        updateVisibility();
        return rootView;
    }
}
