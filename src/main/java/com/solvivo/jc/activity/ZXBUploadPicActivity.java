/*
 * Lets the user attach a contract's first page, its signing page and up to seven extra photos,
 * then stores the joined picture URLs in a SignContractDetail cached under the order id. Each tap
 * sets picType. The picker result arrives in onActivityResult, which files the paths into the list
 * for that type, records uploadingPicType and starts a PictureUploader batch. onUploadFinished
 * then fills firstPageUrl, signPageUrl, contractUrls or extraUrls. In update modes 1 and 2 the
 * screen is pre-filled by splitting the passed contractimages string on ";". saveContract joins
 * contractUrls and then extraUrls, and returns a result code chosen by updateMode.
 */
package com.solvivo.jc.activity;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.SignContractDetail;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.jc.utils.BitmapUtils2;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LocalStore;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.PictureUploader;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.solvivo.jc.widget.GridViewInScrollView;
import com.solvivo.jc.widget.PictureImageInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 申请装修保签约
 * 
 */
public class ZXBUploadPicActivity extends BaseActivity implements PictureUploader.UploadCallback{
	@ViewInject(id=R.id.iv_contract_first_page)private ImageView firstPageView;
	@ViewInject(id=R.id.iv_contract_first_delete)private ImageView firstDeleteView;
	@ViewInject(id=R.id.iv_contract_sign_page)private ImageView signPageView;
	@ViewInject(id=R.id.iv_contract_sign_delete)private ImageView signDeleteView;
	@ViewInject(id=R.id.gv_contract_pics)private GridViewInScrollView picGridView;
	@ViewInject(id=R.id.tv_upload_go_on)private TextView goOnView;
	@ViewInject(id=R.id.btn_save)private Button saveButton;

	private Dialog confirmDialog;
	private PictureUploader picAdapter;    //图片上传类
	private SignContractDetail contractDetail;     //合同展示页实体类
	private int updateMode;    //判断是否是修改页面   0为提交时默认的不修改  1为要保存的已修改   2为发申请后再修改的提交
	private int picType;   //图片类型  0网点照片   1合同首页  2合同签字页
	private int uploadingPicType;   //正在上传的图片类型，上传回调据此处理
	private int picLimit;    //图片选择最大张数
	private PicGridAdapter gridAdapter;   //签约合同的Adapter
	private String orderId;    //订单编号

	private List<PictureImageInfo> firstPagePics = new ArrayList<PictureImageInfo>();      //合同首页
	private List<PictureImageInfo> signPagePics = new ArrayList<PictureImageInfo>();     //签字盖章合同页
	private List<PictureImageInfo> savedPics = new ArrayList<PictureImageInfo>();         //GridView展示网点照片
	private List<PictureImageInfo> pendingPics = new ArrayList<PictureImageInfo>();      //网点照片选择

	/**
	 * First page sits at index 0 and the signing page after it; onUploadFinished and clearPicture
	 * keep that order by inserting and removing at fixed positions.
	 */
	private ArrayList<String> contractUrls = new ArrayList<String>();   //合同扫描件
	private ArrayList<String> extraUrls = new ArrayList<String>();      //网点照片
	
	private List<PictureImageInfo> currentPics = new ArrayList<PictureImageInfo>();    //创建upload上传数据

	/**
	 * Set only in update modes 1 and 2; onBackPressed compares its first two entries with the
	 * current page URLs.
	 */
	String[] contractParts;     //合同扫描件的URL数组

	String[] backupParts;

	private String firstPageUrl = "";     //合同首页的URL
	private String signPageUrl = "";      //签字盖章页的URL

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_zxb_uploadpic);
		setTitle("申请装修保签约");
		setLeft1("返回");

		loadContractData();
		bindListeners();
	}

	/**
	 * 合同展示页数据加载
	 */
	private void loadContractData() {
		Intent intent = getIntent();
		contractDetail = (SignContractDetail)intent.getSerializableExtra("scd");    //详细信息
		updateMode = intent.getIntExtra("update", 0);                               //  状态判断
		orderId = intent.getStringExtra("orderId");                                 //订单编号
		LocalStore cacheUtils = LocalStore.getInstance(mContext);               //以orderId为键将实体类对象保存到Cache中
		// The button label reflects whether a detail is already cached for this order: "保存" if one
		// exists, "提交" otherwise.
		SignContractDetail scdetail = (SignContractDetail)cacheUtils.loadObject(orderId);
		if(scdetail!=null){
			saveButton.setText("保存");
		}else{
			saveButton.setText("提交");
		}
		if(updateMode==1||updateMode==2){      //1和2的区别在于1是保存   2是提交
			// For example "a;b;c;d" gives first page a, signing page b and extra photos c and d;
			// indexes 0 and 1 are read without a length check, so at least two parts are expected.
			contractParts = contractDetail.contractimages.split(";");
			firstPageUrl = contractParts[0];
			ImageLoader2.getInstance().displayImage(mContext, firstPageUrl, firstPageView);
			contractUrls.add(contractParts[0]);   
			signPageUrl = contractParts[1];
			ImageLoader2.getInstance().displayImage(mContext, signPageUrl, signPageView);
			contractUrls.add(contractParts[1]);
			if(contractParts.length>2){
				for(int i = 2;i<contractParts.length;i++){
					extraUrls.add(contractParts[i]);
				}
			}
			// The grid is built here only when extras already exist; otherwise onUploadFinished
			// builds it after the first extra batch uploads.
			if(extraUrls.size()>0){
				picGridView.setVisibility(View.VISIBLE);
				gridAdapter = new PicGridAdapter(mContext);
				picGridView.setAdapter(gridAdapter);
				picGridView.setSelector(new ColorDrawable(0));
			}
			firstDeleteView.setVisibility(View.VISIBLE);
			signDeleteView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 注册监听
	 */
	private void bindListeners() {
		/**
		 * 返回按钮监听
		 */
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
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// An empty page slot opens the sample/picker with a limit of one picture, while a filled
		// slot opens the pager on the uploaded URLs.
		switch(v.getId()){
		case R.id.btn_save:
			saveContract();
			break;
		case R.id.iv_contract_first_page:
			picType = 1;
			if(TextUtils.isEmpty(firstPageUrl)){
				picLimit = 1;
				openPicker(picType, 0);
			}else{
				openImagePager(picType);
			}
			break;
		case R.id.iv_contract_first_delete:
			picType = 1;
			clearPicture(picType);
			break;
		case R.id.iv_contract_sign_page:
			picType = 2;
			if(TextUtils.isEmpty(signPageUrl)){
				picLimit = 1;
				openPicker(picType, 0);
			}else{
				openImagePager(picType);
			}
			break;
		case R.id.iv_contract_sign_delete:
			picType = 2;
			clearPicture(picType);
			break;
		case R.id.tv_upload_go_on:
			picType = 0;
			// Extra photos are allowed only after both contract pages have uploaded URLs.
			if(TextUtils.isEmpty(firstPageUrl)||TextUtils.isEmpty(signPageUrl)){
				ToastUtils2.showToast(mContext, "请先上传合同首页和签字页");
			}else{
				int leastNum;
				if(extraUrls.size()>0){
					leastNum = extraUrls.size();
				}else{
					leastNum = 0;
				}
				Intent intent = new Intent(mContext,ShowPhotoActivity.class);
				// The picker limit is seven minus the extras already held, so with 3 extras the
				// user may pick 4 more.
				intent.putExtra("count", 7-leastNum);
				startActivityForResult(intent, 102);
			}
			break;
		}
	}

	/**
	 * 打开图片详细浏览
	 * @param picType
	 */
	private void openImagePager(int picType){
		Intent intent = new Intent();
		intent.setClass(mContext, ImagePagerActivity.class);
		if(picType==1||picType==2){
			// Opens the pager on the signing page when the first page is also present. The
			// position passed is the last index.
			if(picType==2&&contractUrls.size()>1){
				intent.putExtra("position", contractUrls.size()-1);
			}
			intent.putStringArrayListExtra("url", contractUrls);
		}
		startActivity(intent);
	}
	
	/**
	 * 提交/检查
	 */
	private void saveContract() {
		if(TextUtils.isEmpty(firstPageUrl)){
			ToastUtils2.showToast(mContext, "请上传至少两张两方合同页");
		}else if(TextUtils.isEmpty(signPageUrl)){
			ToastUtils2.showToast(mContext, "请上传至少两张两方合同页");
		}else{
			// Example: contractUrls [a,b] and extraUrls [c] build "a;b;c;", and the substring
			// drops the trailing ";" to give "a;b;c".
			StringBuilder contracts = new StringBuilder("");
			for(String path:contractUrls){
				contracts.append(path+";");
			}
			for(String path:extraUrls){
				contracts.append(path+";");
			}
			contractDetail.contractimages = contracts.toString().substring(0, contracts.length()-1);
			LocalStore cacheUtils = LocalStore.getInstance(mContext);
			SignContractDetail scdetail = (SignContractDetail)cacheUtils.loadObject(orderId);
			SignContractDetail oldScdetail = null;
			// Any cached copy is removed before the new one is saved; in mode 1 that old copy is
			// handed back to the caller as oldScdetail.
			if(scdetail!=null){
				cacheUtils.remove(orderId);		
			}
			if(updateMode==1){
				oldScdetail = scdetail;   //传递原来保存的合同出去
				contractDetail.update = "updated";
			}else{
				contractDetail.update = "unupdated";
			}
			scdetail = contractDetail;
			cacheUtils.saveObject(orderId, scdetail);
			// Reloading from the cache is how success is confirmed; a null read shows the failure
			// toast and keeps the screen open.
			scdetail = (SignContractDetail)cacheUtils.loadObject(orderId);
			if(scdetail!=null){
				ToastUtils2.showToast(mContext, "保存成功");
				// Result codes by mode: 888 with the old cached copy for mode 1, 111 with the new
				// detail and issave=1 for mode 2, and 666 for any other mode.
				if(updateMode==1){
					Intent data = new Intent();
					data.putExtra("oldScdetail", oldScdetail);
					setResult(888, data);
				}else if(updateMode==2){
					Intent data = new Intent();
					data.putExtra("SignContractDetail", scdetail);
					data.putExtra("issave",1);
					setResult(111, data);
				}else{
					setResult(666);
				}
				finish();
			}else{
				ToastUtils2.showToast(mContext, "保存失败");
			}
			LogUtils.log("ZXBUploadPicActivity", String.valueOf(scdetail));
		}
	}

	/**
	 * 打开图片选择器
	 */
	private void openPicker(int picType,int leastNum){
		Intent intent = new Intent(mContext,ZXBUploadPicDemoActiviy.class);
		// Both callers pass leastNum 0, so the count sent equals picLimit, which they set to 1.
		intent.putExtra("count", picLimit-leastNum);
		intent.putExtra("picType", picType);
		startActivityForResult(intent, 102);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Neither requestCode nor resultCode is checked; any result that carries data is treated
		// as a picker result for the current picType.
		if (data != null) {
			ArrayList<String> paths = data.getStringArrayListExtra("paths");
			// pendingPics holds only the batch being uploaded; successful batches are copied into
			// savedPics in onUploadFinished.
			if(picType==0){
				pendingPics.clear();
			}
			if (paths != null && paths.size() > 0) {
				for (String path : paths) {
					PictureImageInfo picInfo = new PictureImageInfo();
					picInfo.ImagePath = path;
					picInfo.Type = 2;
					picInfo.uri = Uri.parse(paths.get(0));
					addPicture(picInfo);
				}
				if(picType==0){
					// For types 1 and 2, addPicture has already pointed currentPics at the
					// matching page list.
					currentPics = pendingPics;
				}
				// Captured so the upload callback handles the type that was chosen at upload time,
				// even if another tap changes picType meanwhile.
				uploadingPicType = picType;
				picAdapter = new PictureUploader(mContext, currentPics);
				picAdapter.upload();
				// Shows the local file as a 100x100 thumbnail before the upload has returned a
				// URL.
				refreshThumbnail();
				LogUtils.log("ZXBUploadPicActivity", "选择图片--------"+currentPics.size());
			}
		}
	}

	/**
	 * 创建上传图片列表
	 * @param pInfo
	 */
	private void addPicture(PictureImageInfo pInfo){
		// The page lists keep accumulating across picks until clearPicture empties them; the
		// thumbnail always uses entry 0.
		if(picType==0){
			pendingPics.add(pInfo);
		}else if(picType==1){
			firstPagePics.add(pInfo);
			currentPics = firstPagePics;
		}else if(picType==2){
			signPagePics.add(pInfo);
			currentPics = signPagePics;
		}
	}

	/**
	 * 选择前显示选择的图片
	 */
	private void refreshThumbnail(){
		if(picType==1){
			firstPageView.setImageBitmap(BitmapUtils2.zoomBitmap(BitmapUtils2.loadBitmap(firstPagePics.get(0).ImagePath),100,100));
		}else if(picType==2){
			signPageView.setImageBitmap(BitmapUtils2.zoomBitmap(BitmapUtils2.loadBitmap(signPagePics.get(0).ImagePath),100,100));
		}
	}

	/**
	 * 清除图片缓存
	 * @param picType 合同首页与签字页的标识
	 */
	private void clearPicture(int picType){
		if(picType==1){
			// The first page is always at index 0 of contractUrls when its URL is set.
			if(!TextUtils.isEmpty(firstPageUrl)&&contractUrls.size()>0){
				contractUrls.remove(0);
			}
			firstPageUrl = "";
			firstPagePics.clear();
			firstDeleteView.setVisibility(View.GONE);
			firstPageView.setImageResource(R.drawable.shangchuanhetong);
		}else if(picType==2){
			// With both pages present the signing page is at index 1; if the first page was
			// deleted earlier it has shifted to index 0. Example: [first, sign] becomes [sign]
			// after deleting the first page, so deleting the signing page then removes index 0.
			if(!TextUtils.isEmpty(signPageUrl)&&contractUrls.size()>1){
				contractUrls.remove(1);
			}else if(!TextUtils.isEmpty(signPageUrl)&&contractUrls.size()>0){
				contractUrls.remove(0);
			}
			signPageUrl = "";
			signPagePics.clear();
			signDeleteView.setVisibility(View.GONE);
			signPageView.setImageResource(R.drawable.shangchuanhetong);
		}
	}


	@Override
	public void onUploadFinished(List<PictureImageInfo> mLocalPic, List<UploadSitePicture> mNetPic) {
		// A null or empty network list counts as a failed upload and resets the slot; for type 0,
		// clearPicture changes nothing.
		if(mNetPic==null||mNetPic.size()==0){
			ToastUtils2.showToast(mContext, "网络连接异常，请稍后重试");
			clearPicture(uploadingPicType);
		}else{
			if(uploadingPicType==0){
				savedPics.addAll(pendingPics);    //保存网点照片
				for (UploadSitePicture usp : mNetPic) {
					extraUrls.add(usp.picurl);
				}
				picGridView.setVisibility(View.VISIBLE);
				// A new adapter is set on each extra batch so the grid picks up the enlarged
				// savedPics/extraUrls.
				gridAdapter = new PicGridAdapter(mContext);
				picGridView.setAdapter(gridAdapter);
				picGridView.setSelector(new ColorDrawable(0));
				// Seven extra photos is the cap, matching the 7 used to compute the picker count.
				if(extraUrls.size()==7){
					goOnView.setVisibility(View.GONE);
				}else{
					goOnView.setVisibility(View.VISIBLE);
				}
			}else if(uploadingPicType==1){
				firstPageUrl = mNetPic.get(0).picurl;
				contractUrls.add(0,mNetPic.get(0).picurl);    //将首页插在第一的位置
				firstDeleteView.setVisibility(View.VISIBLE);
			}else if(uploadingPicType==2){
				signPageUrl = mNetPic.get(0).picurl;
				// Appending puts the signing page after the first page when that is present, so it
				// ends up at index 1.
				contractUrls.add(mNetPic.get(0).picurl);   
				signDeleteView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// In update modes the user leaves without a prompt only when both page URLs still match
		// the passed contract; extra photos are not compared.
		if(updateMode==1||updateMode==2){
			if(contractParts[0].equals(firstPageUrl)&&contractParts[1].equals(signPageUrl)){
				finish();
			}else{
				confirmLeave();
			}
		}else if(TextUtils.isEmpty(firstPageUrl)&&TextUtils.isEmpty(signPageUrl)){	
			finish();
		}else{
			confirmLeave();
		}
	}
	
	private void confirmLeave() {
		// leftClick closes the activity and discards changes, while rightClick only dismisses the
		// dialog.
		confirmDialog = new ConfirmDialog(mContext,"","离开后信息将不会保存，确定离开?","确定","取消",
				new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void rightClick() {
				confirmDialog.dismiss();
			}
			@Override
			public void leftClick(String content) {
				finish();
			}
		});
		confirmDialog.show();
	}

	/**
	 * 网点照片的Adapter
	 */
	private class PicGridAdapter extends BaseAdapter{

		private LayoutInflater inflater;

		public PicGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Outside modes 1 and 2 the grid shows local files from savedPics; in those modes it
			// shows remote URLs from extraUrls.
			if(updateMode!=1&&updateMode!=2){
				return savedPics.size();
			}
			return extraUrls.size();
		}

		@Override
		public Object getItem(int position) {
			if(updateMode!=1&&updateMode!=2){
				return savedPics.get(position);
			}
			return extraUrls.get(position);
		}

		@Override
		public long getItemId(int position) {	
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in the view tag, so listeners are reassigned
			// on every bind.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.zxb_upload_item, null);
				holder.thumbView = (ImageView)convertView.findViewById(R.id.iv_sitephoto);
				holder.deleteView = (ImageView)convertView.findViewById(R.id.iv_sitephoto_delete);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(updateMode!=1&&updateMode!=2){
				PictureImageInfo info = savedPics.get(position);
				// Only Type 2 entries get a bitmap; every entry built in onActivityResult is Type
				// 2.
				if(info.Type==2){
					holder.thumbView.setImageBitmap(BitmapUtils2.zoomBitmap(BitmapUtils2.loadBitmap(info.ImagePath),100,100));
				}
			}else{
				String url = extraUrls.get(position);
				ImageLoader2.getInstance().displayImage(mContext, url, holder.thumbView);
			}
			holder.deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removing the same position from both lists keeps local files and URLs
					// aligned; in update modes savedPics may be shorter, hence the size check.
					if(savedPics!=null&&savedPics.size()>position){
						savedPics.remove(position);
					}
					extraUrls.remove(position);
					gridAdapter.notifyDataSetChanged();
					// Dropping below seven extras shows the add-more link again.
					if(extraUrls.size()<7){
						goOnView.setVisibility(View.VISIBLE);
					}
				}
			});
			holder.thumbView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, ImagePagerActivity.class);
					// The pager opens on the tapped index of extraUrls.
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("url", extraUrls);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder{
			private ImageView thumbView;
			private ImageView deleteView;
		}
	}
}
