/*
 * A dialog with three text options: tv_1 places a phone call, tv_3 opens SuggestionActivity and
 * tv_4 only closes the dialog. show() widens the window to the screen width and moves it down
 * after the base show. The context must be an Activity, since it is cast and used to start
 * activities.
 */
package com.pelmetro.homecloud.popupwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.hc.SuggestionActivity;

public class SuggestionPopWindow extends Dialog implements
android.view.View.OnClickListener {

	private View mContentView;
	private Activity mContent;
	
	
	public SuggestionPopWindow(Context context) {
		super(context, R.style.AlertDialogStyle);
		mContent = (Activity) context;
		mContentView = View.inflate(context, R.layout.suggestionpop, null);
		initContentView(mContentView);
		setContentView(mContentView);
		
	}

	private void initContentView(View view){
		TextView tv1 = (TextView) view.findViewById(R.id.tv_1);
		TextView tv3 = (TextView) view.findViewById(R.id.tv_3);
		TextView tv4 = (TextView) view.findViewById(R.id.tv_4);
		tv1.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
	};

	@Override
	public void show() {
		// The window attributes are changed after super.show(), and the new width and offset take
		// effect when setAttributes runs.
		super.show();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
//获取屏幕信息;
		WindowManager manager = (WindowManager) mContent.
				getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		lp.width = dm.widthPixels;//宽度
		lp.y = dm.heightPixels;//距离底部的长度
		// The offset is the screen height minus 500 px, e.g. 1920 − 500 = 1420.
		lp.y = lp.y-500;
		
		getWindow().setAttributes(lp);
	}


	@Override
	public void onClick(View v) {
		// Every click dismisses before branching, so even an unmatched id closes the dialog.
		dismiss();
		switch (v.getId()) {
		case R.id.tv_1:
			//拨号功能  1.指定动作(拨打电话)  2.指定数据(电话号码)
			Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"400-555-0100"));
			//启动Activity
			mContent.startActivity(dialIntent);
			break;
		case R.id.tv_3:
			Intent sIntent = new Intent(mContent,SuggestionActivity.class);
			mContent.startActivity(sIntent);
			break;
		case R.id.tv_4:
			break;

		default:
			break;
		}
		
	}

}
