/*
 * Shows the signed-in user's profile page. onCreate looks up the views, takes the user record from
 * the application and fills the texts. The avatar is loaded on a background thread and handed as a
 * Bitmap in a Message to the handler, which sets it on the main thread. initview must run before
 * fillData, since fillData writes into the views it finds.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;

public class MyCenterActivity extends BaseActivity {
	private Dialog mProcessDialog;
	LinearLayout clickReloadLayer;
	ProgressBar loadingProgress;
	RelativeLayout pageloadingContainer;

	ImageView imgDesignerFace;
	TextView tvDesignerName, tvDesignerComm, my_area, my_username, my_email;
	RelativeLayout to_bidrecord;
	UserInfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.my_center);
		setTitle("个人中心");
		baseLayout.setLeft1("返回");
		initview();
		// user must be set before fillData, which reads its fields without a null check.
		user = mApp.getUserInfo();
		fillData();
	}

	private void initview() {
		imgDesignerFace = (ImageView) findViewById(R.id.imgDesignerFace);
		tvDesignerName = (TextView) findViewById(R.id.tvDesignerName);
		tvDesignerComm = (TextView) findViewById(R.id.tvDesignerComm);
		to_bidrecord = (RelativeLayout) findViewById(R.id.to_bidrecord);
		my_area = (TextView) findViewById(R.id.my_area);
		my_username = (TextView) findViewById(R.id.my_username);
		my_email = (TextView) findViewById(R.id.my_email);
		to_bidrecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BidRecordActivity.class);
				intent.putExtra("from", 5);
				startActivity(intent);
			}
		});

	}

	private void fillData() {
		// The thread's Runnable reads this final copy, and no thread starts when the logo is null
		// or empty.
		final String url = user.logo;
		if (!StringUtils.isNullOrEmpty(url)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap b = ImageUtils.loadImageFromUrl(url);
						// Views may only be changed on the main thread, so the bitmap is passed
						// through the handler instead of set here.
						Message msg = handler.obtainMessage();
						msg.obj = b;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		// A null field shows as an empty text rather than the text "null".
		tvDesignerName.setText(user.realname == null ? "" : user.realname);
		tvDesignerComm.setText(user.companyname == null ? "" : user.companyname);
		my_username.setText(user.soufunname == null ? "" : user.soufunname);
		// Example: cityname "A" and area "B" show "A-B"; with only one of them set, that one shows
		// alone; with neither, the text is empty.
		if(!StringUtils.isNullOrEmpty(user.cityname)&&!StringUtils.isNullOrEmpty(user.area)){
			my_area.setText(user.cityname+"-"+user.area);
		}else if(!StringUtils.isNullOrEmpty(user.cityname)&&StringUtils.isNullOrEmpty(user.area)){
			my_area.setText(user.cityname);
		}else if(StringUtils.isNullOrEmpty(user.cityname)&&!StringUtils.isNullOrEmpty(user.area)){
			my_area.setText(user.area);
		}else{
			my_area.setText("");
		}
		
		my_email.setText(user.email == null ? "" : user.email);
	}

	/**
	 * Built with no Looper argument while the activity is created, this handler is bound to the
	 * main thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bitmap b = (Bitmap) msg.obj;
			// A null bitmap leaves the image as the layout set it.
			if (b != null) {
				UtilsLog.i("msg", "success");
				imgDesignerFace.setImageBitmap(b);
			}
			super.handleMessage(msg);
		}

	};

}
