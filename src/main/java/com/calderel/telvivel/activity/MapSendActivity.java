package com.calderel.telvivel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 发送位置 (stand-in for the map SDK's location picker): the phone's last known position; the result
 * holds "latlng" ("lng,lat"), "title" and "img", a small picture of the position for the chat.
 */
public class MapSendActivity extends BaseActivity {

	private double lat = -1;
	private double lng = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		setContentView(tv);
		setTitle("位置");
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null) {
					lat = l.getLatitude();
					lng = l.getLongitude();
					break;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		tv.setText(lat == -1 ? "无法获取当前位置" : "我的位置\n" + lng + "," + lat);
		tv.setOnClickListener(this);
	}

	@Override
	public void onClick(android.view.View v) {
		super.onClick(v);
		if (lat == -1) {
			finish();
			return;
		}
		String title = "我的位置";
		String img = ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator + "location_" + System.currentTimeMillis() + ".jpg";
		try {
			Bitmap bitmap = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.parseColor("#E8F0E0"));
			Paint paint = new Paint();
			paint.setColor(Color.DKGRAY);
			paint.setTextSize(22);
			canvas.drawText(title, 20, 70, paint);
			canvas.drawText(lng + "," + lat, 20, 110, paint);
			new File(img).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(img);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent data = new Intent();
		data.putExtra("img", img);
		data.putExtra("title", title);
		data.putExtra("latlng", lng + "," + lat);
		setResult(RESULT_OK, data);
		finish();
	}
}
