package com.zalvinor.util.handtrip;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the .zip files in Downloads, where BackupManager.createBackupZip writes its backups, and
 * returns the chosen one as a file Uri (the result intent's data).
 */
public class ZipFilePicker extends BaseActivity {
	private File[] zipFiles;

	/**
	 * Stands where AppUtils.decryptAes expects a decoder for its hidden strings. It decodes
	 * nothing: no decoder is written here.
	 */
	public static class ByteDecoder {
		public static byte[] decode(String input) {
			// decodes nothing, by design
			throw new UnsupportedOperationException("decodes nothing");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zip_picker);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.zip_picker_title);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.close_button);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		zipFiles = downloadsDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().toLowerCase().endsWith(".zip");
			}
		});
		if (zipFiles == null) zipFiles = new File[0];
		Arrays.sort(zipFiles);

		ArrayList<String> names = new ArrayList<String>();
		for (File file : zipFiles) {
			names.add(file.getName());
		}

		ListView listView = (ListView) findViewById(R.id.zip_list);
		listView.setEmptyView(findViewById(R.id.zip_empty));
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().setData(Uri.fromFile(zipFiles[position])));
				finish();
			}
		});
	}
}
