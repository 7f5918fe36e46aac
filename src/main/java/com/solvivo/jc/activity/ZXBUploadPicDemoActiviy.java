/*
 * Shows a sample of the contract page being requested and relays the photo picker's result back to
 * the caller. onCreate reads picType (default 1) and picCount (default 1) from the intent, and
 * showSample shows the first-page or signing-page sample. Tapping the upload text opens
 * ShowPhotoActivity with picCount as the limit. Whatever that returns is passed back with result
 * code 102 and this activity finishes, so the caller's onActivityResult gets the selected paths.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 图片选择样例及选择的activity
 * 
 */
public class ZXBUploadPicDemoActiviy extends BaseActivity{
	@ViewInject(id=R.id.iv_ht)private ImageView contractImage;
	@ViewInject(id=R.id.iv_sfz)private ImageView idCardImage;
	@ViewInject(id=R.id.tv_contract_first_page)private TextView firstPageLabel;
	@ViewInject(id=R.id.tv_contract_sign_page)private TextView signPageLabel;
	@ViewInject(id=R.id.rl_id_face)private RelativeLayout idFaceLayout;
	@ViewInject(id=R.id.rl_id_back)private RelativeLayout idBackLayout;
	@ViewInject(id=R.id.tv_uploadpic)private TextView uploadText;
	
	private int picType;
	private int picCount;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The data is relayed unchanged with code 102 whatever the request or result code, even
		// when it is null.
		setResult(102, data);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_zxb_uploadpic_demo);
		setTitle("示例");
		setLeft1("返回");
		
		picType = getIntent().getIntExtra("picType", 1);
		picCount = getIntent().getIntExtra("picCount", 1);
		
		showSample(picType);
		
		uploadText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ShowPhotoActivity.class);
				intent.putExtra("count", picCount);
				startActivityForResult(intent, 102);
			}
		});
		
	}
	
	/**
	 * @param picType 
	 * 图片展示样例选择判断
	 * 1合同首页  2合同签字页
	 */
	private void showSample(int picType){
		// Only types 1 and 2 change the layout; the ID-card views are hidden in both, and any
		// other value leaves the views as the layout defines them.
		switch(picType){
		case 1:
			firstPageLabel.setVisibility(View.VISIBLE);
			signPageLabel.setVisibility(View.GONE);
			idFaceLayout.setVisibility(View.GONE);
			idBackLayout.setVisibility(View.GONE);
			idCardImage.setVisibility(View.GONE);
			contractImage.setVisibility(View.VISIBLE);
			contractImage.setBackgroundResource(R.drawable.hetongzhengwen);
			break;
		case 2:
			firstPageLabel.setVisibility(View.GONE);
			signPageLabel.setVisibility(View.VISIBLE);
			idFaceLayout.setVisibility(View.GONE);
			idBackLayout.setVisibility(View.GONE);
			idCardImage.setVisibility(View.GONE);
			contractImage.setVisibility(View.VISIBLE);
			contractImage.setBackgroundResource(R.drawable.hetong_qianziye);
			break;
		}
	}
}
