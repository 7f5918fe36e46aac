/*
 * Shows the photos of one album in a grid and lets the user toggle each one's selection. The
 * selected count, path list, id list and item list are all kept in step with each photo's select
 * flag, both when the screen opens and on every tap. The confirm button label shows how many items
 * are selected, and pressing the button shows the selected paths in a toast and writes them to the
 * log.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.PhotoGridAdapter;
import com.solvivo.jc.entity.PhotoAibum;
import com.solvivo.jc.entity.PhotoItem;

import java.util.ArrayList;

public class PhotoActivity extends BaseActivity {

	/**
	 * Read from the "aibum" intent extra in onCreate; grid positions index its photo list.
	 */
	private PhotoAibum album;
	private int selectedCount = 0;
	private Button confirmButton;
	private GridView photoGridView;
	private PhotoGridAdapter photoAdapter;
	private LayoutInflater inflater;
	private TextView countView;

	private ArrayList<PhotoItem> selectedItems = new ArrayList<PhotoItem>();

	PhotoGridAdapter initialAdapter = new PhotoGridAdapter(this, album, selectedItems);

	private ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * Ids are stored as strings, so remove("" + id) calls List.remove(Object), which matches by
	 * equals, rather than remove(int), which removes by index.
	 */
	private ArrayList<String> selectedIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_photoalbum_gridview);
		confirmButton = (Button) findViewById(R.id.btn_sure);

		album = (PhotoAibum) getIntent().getExtras().get("aibum");
		// Starts selectedCount, selectedPaths, selectedIds and selectedItems from the photos
		// already marked selected in the album, so the count matches the list sizes.
		for (int i = 0; i < album.getBitList().size(); i++) {
			if (album.getBitList().get(i).isSelect()) {
				selectedCount++;
				selectedPaths.add(album.getBitList().get(i).getPath());
				selectedIds.add("" + album.getBitList().get(i).getPhotoID());
				selectedItems.add(album.getBitList().get(i));
			}
		}
		photoGridView = (GridView) findViewById(R.id.photo_gridview);
		// Grid position n shows album.getBitList().get(n), which the click listener relies on.
		photoAdapter = new PhotoGridAdapter(this, album, null);
		photoGridView.setAdapter(photoAdapter);
		photoGridView.setOnItemClickListener(itemClickListener);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(PhotoActivity.this, selectedPaths.toString(),
						Toast.LENGTH_LONG).show();
				Log.e("info", selectedPaths.toString());
			}
		});
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			PhotoItem item = album.getBitList().get(position);
			if (album.getBitList().get(position).isSelect()) {
				album.getBitList().get(position).setSelect(false);
				// remove(Object) deletes the first entry equal to the photo's path, so each
				// removal drops one entry from each list.
				selectedPaths.remove(album.getBitList().get(position).getPath());
				selectedIds.remove(""
						+ album.getBitList().get(position).getPhotoID());
				selectedItems.remove(album.getBitList().get(position));
				selectedCount--;
				refreshSelection(album.getBitList().get(position),
						album.getBitList().get(position).isSelect());
			} else {
				album.getBitList().get(position).setSelect(true);
				selectedIds.add(""
						+ album.getBitList().get(position).getPhotoID());
				selectedPaths.add(album.getBitList().get(position).getPath());
				selectedItems.add(album.getBitList().get(position));
				selectedCount++;
				refreshSelection(album.getBitList().get(position),
						album.getBitList().get(position).isSelect());
			}
			// Redraws the grid so the toggled cell shows its new selection state.
			photoAdapter.notifyDataSetChanged();
		}
	};

	private void refreshSelection(PhotoItem item, boolean isSeclect) {
		if (isSeclect) {
			// Both branches show the size of selectedItems, so the button label reflects all
			// selected photos, including those already selected when the screen opened.
			confirmButton.setText("确定(" + selectedItems.size() + ")");
		} else {
			confirmButton.setText("确定(" + selectedItems.size() + ")");
		}
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

}
