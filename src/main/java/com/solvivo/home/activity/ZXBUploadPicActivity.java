/*
 * Collects contract images for one order in three slots and saves them into the cached
 * SignContractDetail: the contract first page, the signing page and up to seven extra pages. Each
 * pick goes to a picker screen and comes back in onActivityResult as local paths. PictureUploader
 * then uploads them, and onUploadFinished records the returned URLs in firstPageUrl, signPageUrl,
 * contractUrls and extraUrls. contractUrls keeps the first page before the signing page, so saving
 * joins contractUrls and then extraUrls with semicolons into contractimages. The "update" extra
 * selects the mode: 1 or 2 loads the existing image list for editing, and each mode sets its own
 * result code on save.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.jc.entity.SignContractDetail;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.jc.utils.BitmapUtils;
import com.solvivo.home.utils.CacheManager;
import com.solvivo.jc.activity.ZXBUploadPicDemoActiviy;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.jc.utils.PictureUploader;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.ConfirmDialog;
import com.solvivo.jc.widget.GridViewInScrollView;
import com.solvivo.jc.widget.PictureImageInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ZXBUploadPicActivity extends BaseActivity implements PictureUploader.UploadCallback {
	@ViewInject(id=R.id.iv_contract_first_page)
	private ImageView firstPageView;
	@ViewInject(id=R.id.iv_contract_first_delete)
	private ImageView firstDeleteView;
	@ViewInject(id=R.id.iv_contract_sign_page)
	private ImageView signPageView;
	@ViewInject(id=R.id.iv_contract_sign_delete)
	private ImageView signDeleteView;
	@ViewInject(id=R.id.gv_contract_pics)
	private GridViewInScrollView picGridView;
	@ViewInject(id=R.id.tv_upload_go_on)
	private TextView goOnView;
	@ViewInject(id=R.id.tv_save)
	private TextView saveView;
	
	private Dialog confirmDialog;
	private PictureUploader uploader;
	/**
	 * Detail passed in as "scd"; its contractimages is read in edit modes and overwritten on save,
	 * so saving expects this extra to be present.
	 */
	private SignContractDetail contractDetail;
	/**
	 * 0 when the extra is absent; 1 and 2 both load the existing images, and on save they differ
	 * in the update mark and in the result sent back.
	 */
	private int updateType;
	/**
	 * Records which slot the running pick and upload belong to: 0 for extras, 1 for the first
	 * page, 2 for the signing page. The async callbacks read uploadingPicType, which keeps the
	 * slot of the upload that was started.
	 */
	private int picType;
	private int uploadingPicType;
	/**
	 * Limit passed to the single-page picker; it is set to 1 before each page pick.
	 */
	private int pickCount;
	private PictureAdapter picAdapter;
	private String orderId;
	/**
	 * Local picks for each page slot; refreshPreview shows entry 0, and clearPicture empties the
	 * list.
	 */
	private List<PictureImageInfo> firstPagePics = new ArrayList<PictureImageInfo>();
	private List<PictureImageInfo> signPagePics = new ArrayList<PictureImageInfo>();
	/**
	 * Local extras whose upload succeeded; this list backs the grid in new mode and is
	 * index-aligned with extraUrls.
	 */
	private List<PictureImageInfo> uploadedPics = new ArrayList<PictureImageInfo>();
	/**
	 * Local extras from the latest pick only; it is cleared before each extras result is read.
	 */
	private List<PictureImageInfo> pendingPics = new ArrayList<PictureImageInfo>();
	/**
	 * Uploaded page URLs, first page before signing page; holds zero to two entries.
	 */
	private ArrayList<String> contractUrls = new ArrayList<String>();
	private ArrayList<String> extraUrls = new ArrayList<String>();
	/**
	 * List handed to the uploader; it points at whichever slot list the latest pick filled.
	 */
	private List<PictureImageInfo> currentPics = new ArrayList<PictureImageInfo>();
	/**
	 * Image list as loaded in edit mode; onBackPressed compares its first two entries with the
	 * current page URLs.
	 */
	String[] contractUrlArray;
	String[] pictureUrlArray;
	/**
	 * An empty value means the slot has no uploaded image; onClick, saveContract and onBackPressed
	 * all test this.
	 */
	private String firstPageUrl = "",signPageUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_zxb_uploadpic);
		setTitle("申请装修保签约");
		setLeft1("返回");
		initData();
		bindListeners();
	}
	private void initData() {
		contractDetail=(SignContractDetail) getIntent().getSerializableExtra("scd");
		updateType=getIntent().getIntExtra("update", 0);
		orderId=getIntent().getStringExtra("orderId");
		CacheManager cacheUtils=CacheManager.get(mContext, "ZXBao");
		SignContractDetail scdetail=(SignContractDetail) cacheUtils.getAsObject(orderId);
		//缓存中已有该订单的信息时显示保存，否则显示提交
		if(scdetail!=null){
			saveView.setText("保存");
		}else{
			saveView.setText("提交");
		}
		// Edit modes expect contractimages to hold at least two entries; for example "A;B;C;D"
		// gives first page A, signing page B, and extras C and D.
		if(updateType==1||updateType==2){
			contractUrlArray = contractDetail.contractimages.split(";");
			firstPageUrl = contractUrlArray[0];
			ImageLoader.getInstance().displayImage(StringUtils.getResizedUrl(firstPageUrl, 100, 100, true), firstPageView);
			contractUrls.add(contractUrlArray[0]);
			signPageUrl = contractUrlArray[1];
			ImageLoader.getInstance().displayImage(StringUtils.getResizedUrl(signPageUrl, 100, 100, true), signPageView);
			contractUrls.add(contractUrlArray[1]);
			if(contractUrlArray.length>2){
				for(int i=2;i<contractUrlArray.length;i++){
					extraUrls.add(contractUrlArray[i]);
				}
			}
			if(extraUrls.size()>0){
				picGridView.setVisibility(View.VISIBLE);
				picAdapter = new PictureAdapter(mContext);
				picGridView.setAdapter(picAdapter);
				// Transparent selector, so tapping a cell shows no highlight.
				picGridView.setSelector(new ColorDrawable(0));	
			}
			firstDeleteView.setVisibility(View.VISIBLE);
			signDeleteView.setVisibility(View.VISIBLE);
		}
	}
	private void bindListeners() {
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		firstPageView.setOnClickListener(this);
		signPageView.setOnClickListener(this);
		firstDeleteView.setOnClickListener(this);
		signDeleteView.setOnClickListener(this);
		goOnView.setOnClickListener(this);
		saveView.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_contract_first_page:
			picType = 1;
			//未上传合同首页时选择一张图片，否则预览
			if(TextUtils.isEmpty(firstPageUrl)){
				pickCount = 1;
				// leastNum 0 means the picker is allowed exactly pickCount images, here one.
				openPicker(picType, 0);
			}else{
				openPagePreview(picType);
			}
			break;
		case R.id.iv_contract_first_delete:
			picType = 1;
			clearPicture(picType);
			break;
		case R.id.iv_contract_sign_page:
			picType = 2;
			//未上传合同签字页时选择一张图片，否则预览
			if(TextUtils.isEmpty(signPageUrl)){
				pickCount = 1;
				openPicker(picType, 0);
			}else{
				openPagePreview(picType);
			}
			break;
		case R.id.iv_contract_sign_delete:
			picType = 2;
			clearPicture(picType);
			break;
		case R.id.tv_upload_go_on:
			picType = 0;
			//当未上传合同首页或签字页时，提示不能继续上传
			if(TextUtils.isEmpty(firstPageUrl)||TextUtils.isEmpty(signPageUrl)){
				ToastUtils.showToast(mContext, "请先上传合同首页和签字页");
			}else{
				// Remaining room among the seven extra slots; with 3 extras already present, the
				// picker is allowed 4 more.
				int leastNum = 0;
				if(extraUrls.size()>0){
					leastNum = extraUrls.size();
				}
			    Intent p=new Intent(mContext,ShowPhotoActivity.class);
			    p.putExtra("count", 7-leastNum);
			    // Request code 102 is also used by the page picker; onActivityResult tells them
			    // apart only by the picType field.
			    startActivityForResult(p, 102);
			}
			break;
		case R.id.tv_save:
			saveContract();
			break;
		default:
			break;
		}
	}
	/**
	 * The picType parameter shadows the field; only slots 1 and 2 add the page URL list.
	 */
	private void openPagePreview(int picType) {
    	Intent intent = new Intent();
        intent.setClass(mContext, ImagePagerActivity.class);
        if(picType == 1||picType == 2){
        	// With both pages present, the signing page is the last index.
        	if(picType == 2&&contractUrls.size()>1){
        		intent.putExtra("position", contractUrls.size()-1);
        	}
        	intent.putStringArrayListExtra("url", contractUrls);
        }
      	startActivity(intent);
		
	}
	private void saveContract() {
		if(TextUtils.isEmpty(firstPageUrl)){
			ToastUtils.showToast(mContext, "请上传至少两张两方合同页");
		}else if(TextUtils.isEmpty(signPageUrl)){
			ToastUtils.showToast(mContext, "请上传至少两张两方合同页");
		}else{
			// Example: contractUrls [A, B] and extras [C] build "A;B;C;", and the substring drops
			// the trailing semicolon to give "A;B;C".
			StringBuilder contracts = new StringBuilder("");
			for(String path : contractUrls){
				contracts.append(path+";");
			}
			for(String path : extraUrls){
				contracts.append(path+";");
			}
			contractDetail.contractimages = contracts.toString().substring(0, contracts.length()-1);
			CacheManager cacheUtils=CacheManager.get(mContext, "ZXBao");
			//在修改情况下获取上一个"scd"，用来在点击取消保存时，存入缓存修改前的"SignContractDetail"
			SignContractDetail oldScdetail=null;
			//获取缓存中是否已有该订单的签约申请的信息
			SignContractDetail scdetail=(SignContractDetail) cacheUtils.getAsObject(orderId);
			if(scdetail!=null){
				cacheUtils.remove(orderId);
			}
			//修改时保留修改前的信息，并标记为已修改
			if(updateType==1){
				oldScdetail=scdetail;
				// The "updated" mark is what makes ZXBCheckActivity ask before leaving and restore
				// oldScdetail.
				contractDetail.update="updated";
			}else{
				contractDetail.update="unupdated";
			}
			scdetail=contractDetail;
			cacheUtils.put(orderId, scdetail);
			// The entry is read back to confirm the put succeeded before reporting success. The
			// log line after it also runs when the read returned null.
			scdetail=(SignContractDetail) cacheUtils.getAsObject(orderId);
			if(scdetail!=null){
				ToastUtils.showToast(mContext, "保存成功");
				// Result codes: 888 with the pre-edit detail for update 1, 111 with the new detail
				// and issave=1 for update 2, and 666 for a new application.
				if(updateType==1){
					Intent intent = new Intent();
					intent.putExtra("oldScdetail", oldScdetail);
					setResult(888, intent);
				}else if(updateType==2){
					Intent intent = new Intent();
					intent.putExtra("SignContractDetail", scdetail);
					intent.putExtra("issave", 1);
					setResult(111, intent);
				}else{
					setResult(666);
				}
				finish();
			}else{
				ToastUtils.showToast(mContext, "保存失败");
			}
			UtilsLog.i("ZXBUploadPicActivity", String.valueOf(scdetail));
		}
	}
    /**
     * Sends the allowed count and the slot type to the picker screen; callers here pass leastNum
     * 0.
     */
    private void openPicker(int picType,int leastNum){
        Intent p=new Intent(mContext,ZXBUploadPicDemoActiviy.class);
        p.putExtra("count", pickCount-leastNum);
        p.putExtra("picType", picType);
        startActivityForResult(p, 102);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//处理返回数据
		if(data!=null){
			ArrayList<String> paths = data.getStringArrayListExtra("paths");
			if(picType==0){
				pendingPics.clear();
			}
			// Each path becomes a local image of Type 2, the type the grid adapter draws as a
			// bitmap.
			if(paths != null && paths.size()>0){
				for(String path : paths){
					PictureImageInfo info = new PictureImageInfo();
					info.ImagePath = path;
					info.Type = 2;
					info.uri = Uri.parse(path);
					addPicture(info);
				}
			
				if(picType==0){
					 currentPics = pendingPics;
				}
				//上传图片
			    uploadingPicType = picType;
			    // A new uploader is built for each pick, holding the list that this pick filled.
			    uploader = new PictureUploader(mContext, currentPics);
			    uploader.upload();
			    // Page slots show the local image at once, before the upload returns; extras
			    // appear only after the upload succeeds.
			    refreshPreview();
		        UtilsLog.i("ZXBUploadPicActivity","选择图片--------"+currentPics.size());
			}
		}
	}
	
	/**
	 * Appends to the current slot's list; for page slots it also points currentPics at that list,
	 * while for extras onActivityResult does that.
	 */
	private void addPicture(PictureImageInfo info) {
    	if(picType==0){
    		pendingPics.add(info);
    	}else if(picType==1){
    		firstPagePics.add(info);
    		currentPics = firstPagePics;
    	}else if(picType==2){
    		signPagePics.add(info);
    		currentPics = signPagePics;
    	}
	}
	private void refreshPreview(){
		if(picType==1){
			// Decodes entry 0 and scales it to 100 by 100 for the thumbnail.
			firstPageView.setImageBitmap(BitmapUtils.zoomBitmap(BitmapUtils.loadBitmap(firstPagePics.get(0).ImagePath),100,100));
		}else if(picType==2){
			signPageView.setImageBitmap(BitmapUtils.zoomBitmap(BitmapUtils.loadBitmap(signPagePics.get(0).ImagePath),100,100));
		}
	}
	private void clearPicture(int picType){
		if(picType == 1){
			// The first page is inserted at the front of contractUrls, so when present it is at
			// index 0.
			if(!TextUtils.isEmpty(firstPageUrl) && contractUrls.size() > 0){
				contractUrls.remove(0);
			}
			firstPageUrl = "";
			firstPagePics.clear();
			firstDeleteView.setVisibility(View.GONE);
			// Resets to the placeholder and hides delete, so the next tap opens the picker again.
			firstPageView.setImageResource(R.drawable.shangchuanhetong);
		}else if(picType == 2){
			// The signing page is at index 1 when both pages exist, or at 0 when the first page
			// was cleared: [A, B] becomes [A], and [B] becomes [].
			if(!TextUtils.isEmpty(signPageUrl) && contractUrls.size() > 1){
				contractUrls.remove(1);
			}else if(!TextUtils.isEmpty(signPageUrl) && contractUrls.size()>0){
				contractUrls.remove(0);
			}
			signPageUrl = "";
			signPagePics.clear();
			signDeleteView.setVisibility(View.GONE);
			signPageView.setImageResource(R.drawable.shangchuanhetong);
		}
	}
	@Override
	public void onUploadFinished(List<PictureImageInfo> mLocalPic,List<UploadSitePicture> mNetPic) {
		// A null or empty reply counts as a failed upload; a page slot is cleared so it can be
		// picked again, while for extras clearPicture changes nothing.
		if(mNetPic == null||mNetPic.size()==0){
			ToastUtils.showToast(mContext, "网络连接异常，请稍后重试");
			clearPicture(uploadingPicType);
		}else{
			if(uploadingPicType==0){
				// Only the latest batch is appended, because pendingPics was reset before that
				// pick.
				uploadedPics.addAll(pendingPics);
				for(UploadSitePicture usp : mNetPic){
					extraUrls.add(usp.picurl);
				}
				picGridView.setVisibility(View.VISIBLE);
				// A fresh adapter is set rather than notifying, which also creates the grid
				// adapter the first time.
				picAdapter = new PictureAdapter(mContext);
				picGridView.setAdapter(picAdapter);
				picGridView.setSelector(new ColorDrawable(0));		
				// Continue is hidden once extras reach the limit of seven.
				if(extraUrls.size() == 7){
					goOnView.setVisibility(View.GONE);
				}else{
					goOnView.setVisibility(View.VISIBLE);
				}
			}else if(uploadingPicType==1){
				// A page slot uses only the first returned URL; the first page goes to the front
				// of contractUrls and the signing page to the end.
				firstPageUrl = mNetPic.get(0).picurl;
				contractUrls.add(0,mNetPic.get(0).picurl);
				firstDeleteView.setVisibility(View.VISIBLE);
			}else if(uploadingPicType==2){
				signPageUrl = mNetPic.get(0).picurl;
				contractUrls.add(mNetPic.get(0).picurl);
				signDeleteView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	 private class PictureAdapter extends BaseAdapter {
		 private LayoutInflater inflater;

		 public PictureAdapter(Context ctx) {
		     inflater=LayoutInflater.from(ctx);
		 }

		 @Override
		 public int getCount() {
			 // New mode lists local uploaded pictures; edit modes list extra URLs, including ones
			 // loaded from the cached image list.
			 if(updateType!=1&&updateType!=2){
				 return uploadedPics.size();
			 }
		     return extraUrls.size();
		 }

		 @Override
		 public Object getItem(int position) {
			 if(updateType!=1&&updateType!=2){
				 return uploadedPics.get(position);
			 }
		     return extraUrls.get(position);
		 }

		 @Override
		 public long getItemId(int position) {
			 return position;
		 }

		 @Override
		 public View getView(final int position, View convertView, ViewGroup parent) {
		     ViewHolder holder;
		     if (convertView == null) {
		         holder =new ViewHolder();
		         convertView =inflater.inflate(R.layout.zxb_upload_item, null);
		         holder.photoView =(ImageView) convertView.findViewById(R.id.iv_sitephoto);
		         holder.deleteView =(ImageView) convertView.findViewById(R.id.iv_sitephoto_delete);
		         convertView.setTag(holder);
		     }else{ 
		    	 holder =(ViewHolder) convertView.getTag();
		     }
		     //本地选择的图片进行展示
		     if(updateType!=1&&updateType!=2){
		    	 PictureImageInfo pii =uploadedPics.get(position);
			     //判断图片类型
			     if(pii.Type==2){
			    	 holder.photoView.setImageBitmap(BitmapUtils.zoomBitmap(BitmapUtils.loadBitmap(pii.ImagePath),100,100));
			     }
			 //网络图片进行展示
		     }else{
		    	 String url = extraUrls.get(position);
		    	 ImageLoader.getInstance().displayImage(StringUtils.getResizedUrl(url, 100, 100, true), holder.photoView);
		     }
		     holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
			 	public void onClick(View v) {
					//修改情况下只有extraUrls中的url，uploadedPics不删除
					if(updateType!=1&&updateType!=2){
						uploadedPics.remove(position);
					}
					// In new mode both lists lose the same index, which keeps them aligned.
					extraUrls.remove(position);
					picAdapter.notifyDataSetChanged();
					if(extraUrls.size()<7){
						goOnView.setVisibility(View.VISIBLE);
					}
				}
		      });
		     holder.photoView.setOnClickListener(new View.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View v) {
	    		        	Intent intent = new Intent();
	    		        	intent.setClass(mContext, ImagePagerActivity.class);
	    		        	// Preview always uses extraUrls, so the position matches the grid in
	    		        	// both modes while the lists stay aligned.
	    		        	intent.putExtra("position", position);
	    		        	intent.putStringArrayListExtra("url", extraUrls);
	    		          	startActivity(intent);
	    			}
	    	  });
		     
		     return convertView;
		 }     
		 class ViewHolder{
			 private ImageView photoView;
			 private ImageView deleteView;
		 }
	}
	 
	@Override
	    public void onBackPressed() {
			//修改时首页和签字页未变，或新建时都未上传，直接退出
			if(updateType==1||updateType==2){
				// Only the page URLs are compared; changing extras alone leaves without asking.
				if(contractUrlArray[0].equals(firstPageUrl)&&contractUrlArray[1].equals(signPageUrl)){
					finish();
				}else{
					showExitConfirm();
				}
			}else if(TextUtils.isEmpty(firstPageUrl)&&TextUtils.isEmpty(signPageUrl)){
				finish();
			}else{
				showExitConfirm();
			}
	    }
	private void showExitConfirm() {
		confirmDialog = new ConfirmDialog(mContext,"","离开后信息将不会保存，确定离开?","确定", "取消",new ConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void rightClick() {
				confirmDialog.dismiss();
			}
			
			@Override
			public void leftClick(String content) {
				// Leaving writes nothing to the cache, so nothing picked on this visit is saved.
				finish();
			}
		});
		confirmDialog.show();
	} 
}
