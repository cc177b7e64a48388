/*
 * Shows the currency list for SelectCurrencyActivity, taken from a HandtripRepository built for
 * the given currency code. Each row has a flag found by resource name from the item's code, a
 * "country ( iso )" label and the currency symbol beside it. filter swaps in the repository's
 * search results and keeps the text so that matches are highlighted. A tap marks the item's code
 * as used and returns three values from the current list to the activity.
 */
package com.zalvinor.util.handtrip;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CurrencyAdapter extends RecyclerView.Adapter {
    private SelectCurrencyActivity activity;
    private int layoutId;
    private HandtripRepository repository;
    private String countryCode = "KR";
    private String currencyCode = "KRW";
    private String searchText = "";
    private ArrayList<CurrencyInfo> currencies;

    /**
     * Highlights the first case-insensitive match of searchText: "Japan ( JPY )" with "jap" colors
     * characters 0 to 2 in blue, and with no match the text stays plain.
     */
    private SpannableStringBuilder highlightMatch(String str) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(str);
        int start = str.toLowerCase().indexOf(this.searchText.toLowerCase());

        if(start < 0)
            return spannable;

        spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue)), start, start+this.searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public CurrencyAdapter(int layoutId, SelectCurrencyActivity activity, String currencyCode) {
        this.layoutId = layoutId;
        this.activity = activity;

        this.currencyCode = currencyCode;

        repository = new HandtripRepository(activity.getApplicationContext(), currencyCode);
        // The initial list comes from getCountries and search results from searchCountries, and
        // both give CurrencyInfo items.
        currencies = repository.getCountries();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return currencies == null ? 0 : currencies.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CurrencyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    // Create new views (invoked by the layout manager)
    public CurrencyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);

        CurrencyViewHolder vh = new CurrencyViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    public void bindItem(CurrencyViewHolder holder, final int position) {
        final CurrencyInfo currency = currencies.get(position);
        // The flag name is built from getCode in lower case, so code "JP" looks up "flag_jp", and
        // a missing drawable gives id 0.
        int flagId = activity.getResources().getIdentifier(String.format("flag_%s", currency.getCode().toLowerCase()), "drawable", activity.getPackageName());

        // The label combines getCountryName and getIso, while the second text view shows
        // getSymbol.
        String displayText = String.format("%s ( %s )", currency.getCountryName(), currency.getIso());

        if(searchText.length() > 0)
            holder.nameText.setText(highlightMatch(displayText));
        else
            holder.nameText.setText(displayText);

        holder.detailText.setText(currency.getSymbol());
        holder.flagImage.setImageResource(flagId);

        // Holders are reused, so the tag carries the position of the latest bind to the click
        // handler.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                // returnResult receives getCode, then getCountryName, then getIso, all read from
                // the list as it is at click time.
                String currencyName = currencies.get(position).getCountryName();
                String currencyCode = currencies.get(position).getCode();
                String countryName = currencies.get(position).getIso();

                repository.markCountryUsed(currencyCode);
                activity.returnResult(currencyCode, currencyName, countryName);
            }
        });
    }

    public void filter(String searchText) {
        this.searchText = searchText;
        // The text is stored first so the following redraw highlights with it.
        currencies = repository.searchCountries(searchText);
        notifyDataSetChanged();
    }

    public static class CurrencyViewHolder extends RecyclerView.ViewHolder {
        public ImageView flagImage;
        public TextView nameText;
        public TextView detailText;
        public CurrencyViewHolder(View view) {
            super(view);
            flagImage = (ImageView) view.findViewById(R.id.flagImageView);
            nameText = (TextView) view.findViewById(R.id.textView1);
            detailText = (TextView) view.findViewById(R.id.textView2);
        }
    }
}
