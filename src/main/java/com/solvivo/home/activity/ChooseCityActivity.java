package com.solvivo.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.manager.ToolsDatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：列出字典表 citylist 的城市，点选的城市以 RESULT_OK 放在 "info" 里返回
 */
public class ChooseCityActivity extends BaseActivity {
	private List<ItemInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.attendancecity);
		setLeft1("返回");
		setTitle("选择城市");
		list = new ToolsDatabaseManager(mContext, ToolsDatabaseManager.Citylist).GetList();
		List<String> names = new ArrayList<String>();
		for (ItemInfo info : list) {
			names.add(info.name);
		}
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("info", list.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
