/*
 * Shows one photo, chosen by the pos extra from the path list in the list extra, and lets the user
 * delete it. Deleting removes the path through PhotoManager and writes the shorter list to the
 * repository when m_idx names a memo. It also returns that list as the list result. Closing
 * without deleting finishes with no result set, so the caller sees RESULT_CANCELED.
 */
package com.zalvinor.util.handtrip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class ImagePreviewActivity extends BaseActivity {
	private ArrayList<String> photoPaths;
	private PhotoManager photoAdapter;
	private HandtripRepository database;
	/**
	 * -1 means no position was given; deletion then does nothing.
	 */
	private int position = -1;
	private int memoIndex = -1;
	
	public void showDeleteDialog() {
		new MaterialDialog.Builder(this)
				.title(getString(R.string.delete_title))
				.content(getString(R.string.delete_photo_message))
				.positiveText(getString(R.string.delete_button))
				.negativeText(getString(R.string.cancel_button))
				.positiveColorRes(R.color.blue)
				.negativeColorRes(R.color.blue)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						if (position != -1) {
							photoAdapter.removeAt(position);

                            Intent resultIntent = new Intent();

                            resultIntent.putExtra("list", photoAdapter.getPaths());

	                        // Only indexes above 0 are written to the repository; otherwise the
	                        // caller receives just the updated list.
	                        if (memoIndex > 0) {
		                        database = new HandtripRepository(ImagePreviewActivity.this, "");
		                        database.replaceImages(memoIndex, photoAdapter.getPaths());
	                        }

                            dialog.dismiss();
							setResult(RESULT_OK, resultIntent);
							finish();
						}
					}
				})
				.show();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");

		// pos must be a valid index into list, because photoPaths.get below throws otherwise.
		position = intent.getIntExtra("pos", -1);
		memoIndex = intent.getIntExtra("m_idx", -1);
		photoPaths = intent.getStringArrayListExtra("list");

		String imagePath = photoPaths.get(position);

		// Built with the screen size and given the full list, so that removeAt and getPaths work
		// on that list later.
		photoAdapter = new PhotoManager(this, getScreenWidth(), getScreenHeight());

		photoAdapter.setPaths(photoPaths);

		ImageView imageView = (ImageView) findViewById(R.id.imageView1);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		toolbar.setTitle(title);
        toolbar.hideOverflowMenu();
        toolbar.setNavigationIcon(R.drawable.back_button);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
		        finish();
	        }
        });
		toolbar.inflateMenu(R.menu.image_menu);
		// The toolbar's delete item opens the confirm dialog; only its positive button changes
		// anything.
		imageView.setImageBitmap(photoAdapter.loadRotatedThumbnail(imagePath));
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();

				if (id == R.id.action_delete) {
					showDeleteDialog();
				}

				return false;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.image_preview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
