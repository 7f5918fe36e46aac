package com.calderel.telvivel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;

import org.json.JSONObject;

/**
 * 查看位置 (stand-in for the map SDK's map view): the place of a location message (extra "chat":
 * title from msgContent, "lng,lat" in message); a tap opens it in the phone's map app.
 */
public class MapReadActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		setContentView(tv);
		setTitle("位置");
		TelviVel chat = (TelviVel) getIntent().getSerializableExtra("chat");
		String title = "";
		String lonlat = "";
		if (chat != null) {
			lonlat = chat.message == null ? "" : chat.message;
			try {
				title = new JSONObject(chat.msgContent).optString("title");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		tv.setText(title + "\n" + lonlat);
		final String[] ll = lonlat.split(",");
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ll.length == 2) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + ll[1] + "," + ll[0]));
					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent);
					}
				}
			}
		});
	}
}
