/*
 * Shows the country list for SelectCountryActivity, loaded from a HandtripRepository built for the
 * given currency code. Each row shows a flag found by resource name and a "name ( CODE )" label.
 * The Korean name is used when the currency code is "KRW" and the English name otherwise. filter
 * replaces the list with the repository's search results and keeps the search text so that
 * bindItem can highlight the match. A tap marks the country as used in the repository and returns
 * its code and label to the activity.
 */
package com.zalvinor.util.handtrip;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter {
    private SelectCountryActivity activity;
    private int layoutId;
    private HandtripRepository repository;
    private String countryCode = "KR";
    private String currencyCode = "KRW";
    private String searchText = "";
    private ArrayList<CountryInfo> countries;

    /**
     * Colors only the first case-insensitive occurrence of searchText in blue. For "Japan ( JP )"
     * and "pan", start is 2, so characters 2 to 4 are colored; with no match the plain text is
     * returned.
     */
    private SpannableStringBuilder highlightMatch(String str) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(str);
        int start = str.toLowerCase().indexOf(this.searchText.toLowerCase());

        if(start < 0)
            return spannable;

        spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue)), start, start+this.searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public CountryAdapter(int layoutId, SelectCountryActivity activity, String currencyCode) {
        this.layoutId = layoutId;
        this.activity = activity;

        this.currencyCode = currencyCode;

        Log.d("info", currencyCode);
        repository = new HandtripRepository(activity.getApplicationContext(), currencyCode);
        countries = repository.getCountryInfos();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return countries == null ? 0 : countries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CountryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    // Create new views (invoked by the layout manager)
    public CountryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);

        CountryViewHolder vh = new CountryViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    public void bindItem(CountryViewHolder holder, final int position) {
        final CountryInfo country = countries.get(position);
        // Looks up a drawable named "flag_" plus the lower-case code, so "JP" gives "flag_jp";
        // getIdentifier returns 0 when no such drawable exists.
        int flagId = activity.getResources().getIdentifier(String.format("flag_%s", country.getCode().toLowerCase()), "drawable", activity.getPackageName());

        String displayText = String.format("%s ( %s )", currencyCode.equals("KRW") ? country.getKoreanName() : country.getEnglishName(), country.getCode());

        // Highlighting is skipped while the search text is empty.
        if(searchText.length() > 0)
            holder.nameText.setText(highlightMatch(displayText));
        else
            holder.nameText.setText(displayText);

        holder.flagImage.setImageResource(flagId);

        // Views are recycled, so the position is stored as a tag and each bind overwrites it; the
        // click handler reads the tag back.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();

                // Reads from the list as it is at click time, which filter may have replaced since
                // binding; the label follows the same Korean or English rule as the row text.
                String label = currencyCode.equals("KRW") ? countries.get(position).getKoreanName() : countries.get(position).getEnglishName();
                String code = countries.get(position).getCode();

                repository.markCountryUsed(code);
                activity.returnResult(code, label);
            }
        });
    }

    public void filter(String searchText) {
        this.searchText = searchText;
        // The text is stored before the list is swapped, so the redraw that follows highlights
        // with the new text.
        countries = repository.searchCountryInfos(searchText);
        notifyDataSetChanged();
    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder {
        public ImageView flagImage;
        public TextView nameText;
        public CountryViewHolder(View view) {
            super(view);
            flagImage = (ImageView) view.findViewById(R.id.flagImageView);
            nameText = (TextView) view.findViewById(R.id.textView1);
        }
    }
}
