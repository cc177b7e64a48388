/*
 * Shows the saved projects as coloured cards in a RecyclerView and handles their menus. The list
 * comes from HandtripRepository at construction and on reloadItems. Each bind writes the row
 * position into view tags, which the shared click listeners read to find the project. A card tap
 * opens ListActivity, while the more button opens a popup whose edit, delete and backup actions
 * act on selectedPosition. That position is recorded when the popup opens and read again when a
 * dialog later calls back. reloadItems and removeItem also ask MainActivity to update its empty
 * state.
 */
package com.zalvinor.util.handtrip;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DateFormat;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class TripCardAdapter extends
		RecyclerView.Adapter<TripCardAdapter.TripViewHolder> {
	/**
	 * Request code sent with the storage permission request; the answer goes to the activity
	 * passed to requestPermissions.
	 */
	private final int permissionRequestCode = 999;
	private int layoutId;
	private String[] colors;
	private Context context;
	private ArrayList<Project> items;
	private HandtripRepository tripStore;
	private MainActivity activity;
	private PopupMenu moreMenu;
	/**
	 * Stays -1 until a more button is tapped, then holds the position of the card whose popup
	 * opened last.
	 */
	private int selectedPosition = -1;

	public TripCardAdapter(int layoutId, Context context, MainActivity activity) {
		this.layoutId = layoutId;
		this.context = context;
		// Built with an empty currency; this adapter only lists and deletes projects through it.
		this.tripStore = new HandtripRepository(this.context, "");
		this.items = this.tripStore.getProjects();
		this.activity = activity;
		this.colors = context.getResources().getStringArray(
				R.array.tripcard_color);
	}

	@Override
	public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				this.layoutId, parent, false);

		return new TripViewHolder(view);
	}

	/**
	 * 기존의 Adapter를 업데이트 하는 것과 같은 효과를 낸다. 
	 */
	public void reloadItems() {
		// Replaces the whole list with a fresh read and rebinds every card.
		this.items = this.tripStore.getProjects();
		// Notify any registered observers that the data set has changed.
		this.notifyDataSetChanged();
		this.activity.updateEmptyState();
	}
	
	public void removeItem(int position) {
		// Only the in-memory list changes here; the delete callback removes the project from the
		// store before calling this.
		this.items.remove(position);
		notifyItemRemoved(position);
		// Notify any registered observers that the data set has changed.
		this.notifyDataSetChanged();
		this.activity.updateEmptyState();
	}
	
	public static class TripViewHolder extends RecyclerView.ViewHolder {
		public ImageView flagImage;
		public TextView titleText;
		public TextView amountText;
		public TextView dateText;
		public ImageButton moreButton;

		public TripViewHolder(View view) {
			super(view);
			flagImage = (ImageView) view.findViewById(R.id.flagImageView);
			titleText = (TextView) view.findViewById(R.id.textview1);
			dateText = (TextView) view.findViewById(R.id.textview3);
			amountText = (TextView) view.findViewById(R.id.textview2);
			moreButton = (ImageButton) view.findViewById(R.id.more_button);
		}
	}

	@Override
	public void onBindViewHolder(TripViewHolder holder, int position) {
		Project project = this.items.get(position);
		// Uses the medium date style in the device locale, so the range text varies by locale.
		DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
		String period = String.format("%s ~ %s", dateFormatter.format(project.getStartDate()),
				dateFormatter.format(project.getEndDate()));

		// A blank country code is replaced by "KR" on the Project itself, so the flag lookup below
		// never sees null or empty.
		if (project.getCountryCode() == null || project.getCountryCode().equals(""))
			project.setCountryCode("KR");

		int flagId = context.getResources().getIdentifier(
				String.format("flag_%s", project.getCountryCode().toLowerCase()),
				"drawable", context.getPackageName());

		holder.titleText.setText(project.getTitle());
		holder.dateText.setText(period);
		holder.amountText.setText(project.getAmountText());
		holder.flagImage.setImageResource(flagId);

		// Tags carry the position at bind time, and both click listeners rely on them.
		holder.itemView.setTag(position);
		holder.moreButton.setTag(position);
		holder.moreButton.setOnClickListener(this.moreClickListener);
		holder.itemView.setOnClickListener(this.itemClickListener);

		// Ids are expected to start at 1 so the cycle begins at the first colour. With five
		// colours, ids 1 and 6 both use index 0 and id 7 uses index 1. An id of 0 would give -1,
		// because Java's % keeps the sign.
		int colorIndex = (project.getProjectId() - 1) % this.colors.length;
		int color = Color.parseColor(this.colors[colorIndex]);
		holder.itemView.findViewById(R.id.relativeLayout1).setBackgroundColor(
				color);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return (items == null)?0:items.size();
	}

	private View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedPosition = (Integer) v.getTag();
			moreMenu = new PopupMenu(context, v);
			moreMenu.inflate(R.menu.popup_menu);
			moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					if (item.getItemId() == R.id.item_edit) {
						Intent intent = new Intent(context, EditProjectActivity.class);
						// The edit screen receives the project id, not the list position.
						intent.putExtra("p_idx", items.get(selectedPosition).getProjectId());
						context.startActivity(intent);
					} else if (item.getItemId() == R.id.item_delete) {
						String title = context.getResources().getString(R.string.delete_title);
						String msg = context.getResources().getString(R.string.delete_project_message);
						String delete = context.getResources().getString(R.string.delete_button);
						String cancel = context.getResources().getString(R.string.cancel_button);

						new MaterialDialog.Builder(context).title(title)
								.content(msg).positiveText(delete)
								.negativeText(cancel).positiveColorRes(R.color.blue)
								.negativeColorRes(R.color.blue)
								.callback(new MaterialDialog.ButtonCallback() {
										@Override
										public void onPositive(MaterialDialog materialdialog) {
											Project pj;
											// Returns quietly when no card position has been
											// recorded.
											if (selectedPosition < 0) return;
											pj = items.get(selectedPosition);
											// The store deletes first; removeItem then updates the
											// list and the cards.
											tripStore.deleteProject(pj.getProjectId());
											 removeItem(selectedPosition);
										}
								})
								.show();
					} else if (item.getItemId() == R.id.item_backup) {
						final String[] menuItems = context.getResources().getStringArray(R.array.backup_type_item);
						// Checked once when the backup entry is chosen, then used by both export
						// cases below.
						final int permissionStatus = ContextCompat.checkSelfPermission(context,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
						final BackupManager backup = new BackupManager(activity);

						new MaterialDialog.Builder(activity)
								.title(context.getString(R.string.backup_menu_title))
								.items(menuItems)
								.itemsCallback(new MaterialDialog.ListCallback() {
									@Override
									public void onSelection(MaterialDialog materialdialog, View view, int i, CharSequence charsequence) {
						        		materialdialog.dismiss();
										// Index 0 of the backup list calls exportProjectXls and
										// index 1 calls exportProjectCsv; other indexes do
										// nothing.
										switch(i) {
										case 0:
							        		// When write access is denied, read and write access
							        		// are requested and the export is dropped. Choosing
							        		// the entry again after access is granted runs it.
							        		if (permissionStatus == PackageManager.PERMISSION_DENIED) {
							        			ActivityCompat.requestPermissions(activity, new String[] {
							        					    Manifest.permission.READ_EXTERNAL_STORAGE,
									        				Manifest.permission.WRITE_EXTERNAL_STORAGE
									        			}, permissionRequestCode);
							        			return;
							        		}
							            	MainActivity.confirmThenRun(context, new MainActivity.ConfirmCallback() {
							            		public void onConfirm() {
						        			    	// selectedPosition is read when the user confirms,
						        			    	// not when the menu opened.
						        			    	Project pj = items.get(selectedPosition);
						                    		backup.exportProjectXls(pj.getProjectId());
						                    	}
							            	});
				                    		break;
										case 1:
							        		if (permissionStatus == PackageManager.PERMISSION_DENIED) {
							        			ActivityCompat.requestPermissions(activity, new String[] {
							        					    Manifest.permission.READ_EXTERNAL_STORAGE,
									        				Manifest.permission.WRITE_EXTERNAL_STORAGE
									        			}, permissionRequestCode);
							        			return;
							        		}
							            	MainActivity.confirmThenRun(context, new MainActivity.ConfirmCallback() {
							            		@Override
							            		public void onConfirm() {
						        			    	Project pj = items.get(selectedPosition);
						                    		backup.exportProjectCsv(pj.getProjectId());
						                    	}
							            	});
				                    		break;
										}
									}
								}).show();
					}
					// Returning false leaves the menu click unconsumed.
					return false;
				}
			});
			moreMenu.show();
		}
	};

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Project project = items.get(position);

			// The list screen receives the project id and title.
			Intent intent = new Intent(activity, ListActivity.class);
			intent.putExtra("p_idx", project.getProjectId());
			intent.putExtra("title", project.getTitle());
			activity.startActivity(intent);
		}
	};
}
