package com.solvivo.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmetro.homecloud.db.ContactInfo;
import com.pelmetro.homecloud.utils.ConstactUtil;
import com.solvivo.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录：列出手机联系人的名字和号码，点选的号码以 RESULT_OK 放在 "phonenumber" 里返回
 */
public class AddressBookActivity extends BaseActivity {
	private List<ContactInfo> contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.attendancecity);
		setLeft1("返回");
		setTitle("通讯录");
		contacts = ConstactUtil.getAllCallRecord(mContext, 0);
		List<String> rows = new ArrayList<String>();
		for (ContactInfo contact : contacts) {
			rows.add(contact.getName() + "  " + contact.getPhoneNumber());
		}
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, rows));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("phonenumber", contacts.get(position).getPhoneNumber());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
