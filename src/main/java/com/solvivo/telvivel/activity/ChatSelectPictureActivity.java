package com.solvivo.telvivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.telvivel.manager.image.ImageUtils;

import java.util.ArrayList;

/**
 * Picks pictures from the phone's album for the chat: the album's pictures in a grid, a tap selects or
 * unselects one, "确定" returns the selected files' paths (extra "imagePaths").
 */
public class ChatSelectPictureActivity extends Activity {
	private final ArrayList<String> paths = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		btn_ok = new Button(this);
		btn_ok.setText("确定");
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra("imagePaths", selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(btn_ok);
		final GridView grid = new GridView(this);
		grid.setNumColumns(3);
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);

		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
			while (cursor != null && cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法读取相册", Toast.LENGTH_SHORT).show();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(ChatSelectPictureActivity.this);
				iv.setLayoutParams(new AbsListViewParams(grid.getWidth() / 3));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String path = paths.get(position);
				ImageUtils.displayImage("file://" + path, iv, R.drawable.telvivel_chat_not_load_or_upload);
				iv.setBackgroundColor(selected.contains(path) ? Color.BLUE : Color.TRANSPARENT);
				iv.setPadding(4, 4, 4, 4);
				return iv;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (!selected.remove(path)) {
					selected.add(path);
				}
				btn_ok.setText(selected.isEmpty() ? "确定" : "确定(" + selected.size() + ")");
				adapter.notifyDataSetChanged();
			}
		});
	}

	private static class AbsListViewParams extends android.widget.AbsListView.LayoutParams {
		AbsListViewParams(int size) {
			super(ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : 200);
		}
	}
}
