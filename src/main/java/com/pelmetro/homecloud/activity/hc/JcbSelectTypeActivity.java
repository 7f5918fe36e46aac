package com.pelmetro.homecloud.activity.hc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.entity.JcbSelectTypeDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择品类: 列出 JcbProductBugActivity 传来的 "typeList", 点选后以结果码 1 带回 "selectTypePosition"。
 */
public class JcbSelectTypeActivity extends BaseActivity {

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<JcbSelectTypeDataInfo> typeList = (List<JcbSelectTypeDataInfo>) getIntent().getSerializableExtra("typeList");
		List<String> names = new ArrayList<>();
		if (typeList != null) {
			for (JcbSelectTypeDataInfo info : typeList) {
				names.add(info.productnameString);
			}
		}
		ListView lv = new ListView(this);
		lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(1, new Intent().putExtra("selectTypePosition", position));
				finish();
			}
		});
		setContentView(lv);
	}
}
