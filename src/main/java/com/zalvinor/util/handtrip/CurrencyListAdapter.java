/*
 * Lists currencies in a RecyclerView, each row showing a flag image and "country name (ISO)" text.
 * An item whose code is null is shown as an add-more entry. Taps on the flag or the name reach the
 * listener set through setItemClickListener, together with the row's adapter position.
 */
package com.zalvinor.util.handtrip;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CurrencyListAdapter extends RecyclerView.Adapter<CurrencyListAdapter.CurrencyViewHolder> {
	private ArrayList<CurrencyInfo> items;
	private OnItemClickListener itemClickListener;
	private final Context context;

	interface OnItemClickListener {
		void onItemClick(int position);
	}

	public CurrencyListAdapter(Context context, ArrayList<CurrencyInfo> items) {
		this.context = context;
		// The list is kept by reference, so changes to it need a notify call before they show.
		this.items = items;
	}

	@Override
	public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_basic2, parent, false);

		return new CurrencyViewHolder(view, this);
	}

	void setItemClickListener(OnItemClickListener listener) { this.itemClickListener = listener; }

	@Override
	public void onBindViewHolder(CurrencyViewHolder holder, int position) {
		CurrencyInfo item = items.get(position);
		// A null code marks the add-more row, which gets a plus icon and the select-more text
		// instead of a flag.
		if (item.getCode() == null) {
			holder.flagImage.setImageResource(R.drawable.ic_add_white_24dp);
			holder.nameText.setText(context.getString(R.string.select_more_currency));
		} else {
			// getIdentifier returns 0 when no flag_ drawable matches the lowercased code.
			int flagId = context.getResources().getIdentifier("flag_"+item.getCode().toLowerCase(), "drawable", context.getPackageName());
			holder.flagImage.setImageResource(flagId);
			holder.nameText.setText(item.getCountryName() + " (" + item.getIso() + ")");
		}
		
		holder.nameText.setTextColor(Color.WHITE);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Static, so it keeps its own adapter reference to reach the listener.
	 */
	static class CurrencyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		final ImageView flagImage;
		final TextView nameText;
		final CurrencyListAdapter adapter;

		CurrencyViewHolder(View view, CurrencyListAdapter adapter) {
			super(view);
			flagImage = (ImageView) view.findViewById(R.id.flagImageView);
			nameText = (TextView) view.findViewById(R.id.textView1);
			this.adapter = adapter;

			flagImage.setOnClickListener(this);
			nameText.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// With no listener set, taps are ignored. The position can be RecyclerView.NO_POSITION
			// while the row is being removed.
			if (adapter.itemClickListener != null)
				adapter.itemClickListener.onItemClick(this.getAdapterPosition());
		}
	}
}
