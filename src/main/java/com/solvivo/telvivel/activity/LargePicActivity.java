/*
 * Shows one chat image full screen. It downloads img_url with FilePostDown into a file in the
 * cache manager's video directory, then displays that local file. Without an SD card it only shows
 * a toast. Tapping the background closes the screen, and the more icon opens a popup that saves
 * the local copy to the gallery path, forwards its path to RecentContactActivity, or just closes.
 */
package com.solvivo.telvivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.callback.PostBackCallback;
import com.solvivo.home.R;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.telvivel.fileoption.FilePostDown;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.solvivo.telvivel.utils.Utils;

import java.io.File;

/**
 * 大图界面
 * 
 */
public class LargePicActivity extends Activity implements OnClickListener {
	private View bgView;
	private ImageView largePicIV, moreIV;
	private Chat chat;
	private String img_url,img_sd_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.telvivel_large_picture);
		initView();
		initData();
	}

	private void initView() {
		bgView = findViewById(R.id.telvivel_large_picture_rl);
		largePicIV = (ImageView) findViewById(R.id.large_pic_iv);
		moreIV = (ImageView) findViewById(R.id.large_pic_more_iv);
		moreIV.setOnClickListener(this);
		bgView.setOnClickListener(this);
	}

	private void initData() {
		chat = (Chat) getIntent().getSerializableExtra("chat");
		img_url = getIntent().getStringExtra("img_url");
		
        // img_sd_path is set only on this branch; both the save and the forward actions read it.
        if(Utils.checkSDCardPresent()){
    	   // The download target is the cache manager's video directory plus a name from
    	   // createVideoFile.
    	   img_sd_path=ChatFileCacheManager.getInstance().getVideoPath()+ File.separator+ 
    								ChatFileCacheManager.getInstance().createVideoFile();
			new FilePostDown(new PostBackCallback() {
				
				@Override
				public void onPostBack(String data, boolean isSuccess, Object object) {
					ImageUtils.displayImage("file://" + img_sd_path, largePicIV, R.drawable.telvivel_chat_not_load_or_upload);
				}
			}
								,null, largePicIV , chat).execute(img_url,
										img_sd_path);
        }else{
        	Utils.toast(this, "手机无SD卡,该功能无法使用");
        }

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.telvivel_large_picture_rl:
			finish();
			break;
		case R.id.large_pic_more_iv:
			showPopupWindowForOpPic();
		}
	}

	private void showPopupWindowForOpPic() {
		View popview = LayoutInflater.from(this).inflate(R.layout.telvivel_pop_pic_operation, null);
		final PopupWindow opPicPopupWindow = new PopupWindow(popview,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A background drawable together with setOutsideTouchable lets touches outside the popup
		// dismiss it; the interceptor returns false, so touches are handled normally.
		opPicPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.telvivel_im_anzhu_n));
		opPicPopupWindow.setTouchable(true);
		opPicPopupWindow.setOutsideTouchable(true);
		opPicPopupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		int location[] = new int[2];
		int location_moreIV[] = new int[2];
		moreIV.getLocationOnScreen(location_moreIV);
		location[0] = location_moreIV[0] + moreIV.getWidth() / 2;
		location[1] = location_moreIV[1];
		// With BOTTOM gravity the y offset counts up from the bottom edge, so the popup is
		// centered and raised by the icon height plus 15 pixels.
		opPicPopupWindow.showAtLocation((View) findViewById(R.id.telvivel_large_picture_rl),
				Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, moreIV.getHeight()+15);
		TextView savePicTextView = (TextView) popview.findViewById(R.id.tv_pop_pic_op_save);
		savePicTextView.setClickable(true);
		TextView forwardTextView = (TextView) popview.findViewById(R.id.tv_pop_pic_op_forward);
		forwardTextView.setClickable(true);
		TextView cancelPicTextView = (TextView) popview.findViewById(R.id.tv_pop_pic_op_cancel);
		cancelPicTextView.setClickable(true);
		savePicTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				final ChatFileCacheManager mChatFileCacheManager =ChatFileCacheManager.getInstance();
				String imgFileName=mChatFileCacheManager.createImgFile();
				// The destination is the cache manager's save-picture directory plus a name from
				// createImgFile.
				final String path =mChatFileCacheManager.getSavePicPath()+ File.separator+imgFileName;
				// The copy runs on its own thread so the click returns at once; the toast below
				// may appear before the copy has finished.
				new Thread(new Runnable() {
					@Override
					public void run() {
						mChatFileCacheManager.saveImageToGallery(LargePicActivity.this,img_sd_path,path);
					}
				}).start();
				
					Toast.makeText(LargePicActivity.this, "图片路径 "
							+ path, Toast.LENGTH_LONG).show();
				if (opPicPopupWindow.isShowing()) {
					opPicPopupWindow.dismiss();
				}
			}

		});
		forwardTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LargePicActivity.this, 
					RecentContactActivity.class);
				// Only the local file path is forwarded, not the Chat object.
				intent.putExtra("imgPath", img_sd_path);
				startActivity(intent);
				if (opPicPopupWindow.isShowing()) {
					opPicPopupWindow.dismiss();
				}
			}

		});
		cancelPicTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (opPicPopupWindow.isShowing()) {
					opPicPopupWindow.dismiss();
				}
			}

		});
	}
}
