/*
 * Shows an order's photos in a grid split into four categories picked by tabs, fetching each
 * category's list from the server once and then reusing a per-category cache. The grid's backing
 * list, currentPics, holds the shown category's photos plus one trailing empty Pics that draws as
 * the "add" tile; edit mode removes that entry and shows delete buttons. New photos come from the
 * camera or gallery through onActivityResult, go to PictureUploader, come back in
 * onUploadFinished, are registered with addOrderPic and then reloaded with loadOrderPics(true).
 * Deletion asks the server first and then removes the same index from currentPics and the category
 * cache. Tabs are made unclickable while editing and when a load, upload or delete starts, so
 * currentType cannot change under a pending request.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.OrderPics;
import com.solvivo.jc.entity.Pics;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.PictureUploader;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements PictureUploader's callback so that onUploadFinished receives the uploaded pictures
 * and turns their URLs into one OrderPicAdd request.
 */
public class ContractDetailActivity extends BaseActivity implements PictureUploader.UploadCallback {
    private static final String TAG = "ContractDetailActivity";
    private TextView designTab, constructTab, materialTab, addTab;
    private GridView photoGrid;
    private PopupWindow popupWindow;
    private View popupView;
    private ImageView closeButton;
    private LinearLayout pictureButton, photographButton;
    private File photoFile;
    private PhotoGridAdapter photoAdapter;
    private RelativeLayout loadingContainer;
    private ProgressBar progressBar;
    private LinearLayout reloadLayer;
    private Dialog progressDialog;
    /**
     * Local images for the current upload batch only. Each camera or gallery result clears and
     * refills it, and UploadPicturesTask reads the same list.
     */
    private List<PictureImageInfo> uploadPictures = new ArrayList<PictureImageInfo>();
    /**
     * Outside edit mode, currentPics ends with one empty Pics used as the add tile and the caches
     * hold only real photos. Delete indexes therefore line up between currentPics and a cache only
     * in edit mode, where that extra entry is removed.
     */
    private List<Pics> designPics = new ArrayList<Pics>(), 
    				   constructPics = new ArrayList<Pics>(), 
    				   materialPics = new ArrayList<Pics>(), 
    				   addPics = new ArrayList<Pics>(), 
    				   currentPics = new ArrayList<Pics>();
    /**
     * currentType is always assigned from one of the four fields above, so the == comparisons
     * elsewhere match on the same String instance. Its starting value makes the first load fetch
     * the category held in designType.
     */
    private String designType = "11", constructType = "12", materialType = "13", addType = "14", currentType = "11";
    /**
     * A true *Loaded flag means the category still has to be fetched. loadOrderPics sets it to
     * false once a non-null list arrives, and from then on tab clicks rebuild the grid from the
     * cache without a request.
     */
    private boolean editMode = false,         
    				designLoaded = true, 
    				constructLoaded = true,
    				materialLoaded = true,
    				addLoaded = true;
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored in edit mode, where cells act only through their delete buttons.
            if (!editMode) {
                int count = currentPics.size();
                // The last cell is the add tile. Example: with 3 photos, count is 4. Position 3
                // opens the picker popup, and positions 0 to 2 open the pager with 3 URLs at the
                // tapped index.
                if (position == count - 1) {
                    Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-合同照片", "点击", "添加");
                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                } else {
                    Intent intent = new Intent(ContractDetailActivity.this, ImagePagerActivity.class);
                    ArrayList<String> urls = new ArrayList<String>();
                    // Stops before count - 1 so the add tile's empty URL is not passed to the
                    // pager.
                    for (int i = 0; i < count - 1; i++) {
                        urls.add(currentPics.get(i).picurl);
                    }
                    intent.putStringArrayListExtra("url", urls);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            }
        }
    };
    /**
     * Stays empty when the intent carries no usable "orderId". It is sent with every load, add and
     * delete request.
     */
    private String orderId = "";
    /**
     * Carries the tapped index from deleteOrderPic into its asynchronous response handler, which
     * removes that index from both lists.
     */
    private int deletePosition = 0;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.contractdetail);
		setTitle("合同详情");
		setLeft1("返回");
		setRight1("编辑");
		findViews();
		bindListeners();
		Intent intent = getIntent();
		String id = intent.getStringExtra("orderId");
		// A missing or empty extra leaves orderId at its empty default.
		if(!StringUtils.isNullOrEmpty(id)){
			orderId = id;
		}
		initData();
		initPopup();

        // Set up after findViews, because the grid must exist. The first load then fills
        // currentPics and shows the full-page loader.
        photoAdapter = new PhotoGridAdapter();
        photoGrid.setAdapter(photoAdapter);
		loadOrderPics(false);
		
	}
    
	private void initData() {
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void bindListeners() {
		designTab.setOnClickListener(this);
		constructTab.setOnClickListener(this);
		materialTab.setOnClickListener(this);
		addTab.setOnClickListener(this);
		photoGrid.setOnItemClickListener(itemClickListener);
		// The reload layer is shown by showError, and tapping it retries the load for currentType.
		reloadLayer.setOnClickListener(this);
	}
	
	private void findViews() {
		designTab = (TextView) findViewById(R.id.tv_design);
		constructTab = (TextView) findViewById(R.id.tv_construct);
		materialTab = (TextView) findViewById(R.id.tv_material);
		addTab = (TextView) findViewById(R.id.tv_add);
		photoGrid = (GridView) findViewById(R.id.gv);
		loadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		reloadLayer = (LinearLayout) findViewById(R.id.clickReloadLayer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.clickReloadLayer:
			loadOrderPics(false);
			break;
		// Header right button toggles edit mode, and its label switches between edit and done.
		case R.id.ll_header_right://编辑
			if (editMode) {
                setRight1("编辑");
                editMode = false;
//                結束編輯，加入一個虛擬照片
                currentPics.add(new Pics());
                photoGrid.setAdapter(photoAdapter);
                enableTabs();
            } else {
                // currentPics is empty only before a load has succeeded. Removing its last element
                // then would throw, so edit mode is refused.
                if (currentPics.isEmpty()) {
                    break;
                }
                editMode = true;
                setRight1("完成");
//              開始編輯，刪除虛擬照片
                currentPics.remove(currentPics.size()-1);
                photoGrid.setAdapter(photoAdapter);
                disableTabs();
            }
			break;
		case R.id.tv_design:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-合同照片", "点击", "设计合同");

			designTab.setBackgroundResource(R.drawable.change_left2);
            designTab.setTextColor(getResources().getColor(R.color.white));
            constructTab.setBackgroundResource(R.drawable.change_mid1);
            constructTab.setTextColor(getResources().getColor(R.color.blue_04));
            materialTab.setBackgroundResource(R.drawable.change_mid1);
            materialTab.setTextColor(getResources().getColor(R.color.blue_04));
            addTab.setBackgroundResource(R.drawable.change_right1);
            addTab.setTextColor(getResources().getColor(R.color.blue_04));  
            // Each tab case follows the same steps: restyle the four tabs, switch currentType,
            // then either fetch from the server or rebuild the grid from the cache and append the
            // add tile.
            currentType = designType;
            if(designLoaded){
            	loadOrderPics(false);
            }else{
            	 currentPics.clear();
                 currentPics.addAll(designPics);
                 currentPics.add(new Pics());
                 // The cached list is copied into currentPics, so later edits to currentPics do
                 // not touch designPics; deletes update both lists explicitly.
                 photoGrid.setAdapter(photoAdapter);
            }
			
			break;
		case R.id.tv_construct:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-合同照片", "点击", "施工合同");
			designTab.setBackgroundResource(R.drawable.change_left1);
            designTab.setTextColor(getResources().getColor(R.color.blue_04));
            constructTab.setBackgroundResource(R.drawable.change_mid2);
            constructTab.setTextColor(getResources().getColor(R.color.white));
            materialTab.setBackgroundResource(R.drawable.change_mid1);
            materialTab.setTextColor(getResources().getColor(R.color.blue_04));
            addTab.setBackgroundResource(R.drawable.change_right1);
            addTab.setTextColor(getResources().getColor(R.color.blue_04));    
            // Fetches only while constructLoaded is still true; otherwise the grid is rebuilt from
            // constructPics.
            currentType = constructType;
            if(constructLoaded){
            	loadOrderPics(false);
            }else{
            	 currentPics.clear();
                 currentPics.addAll(constructPics);
                 currentPics.add(new Pics());
                 photoGrid.setAdapter(photoAdapter);
            }
			break;
		case R.id.tv_material:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-合同照片", "点击", "主材合同");
			designTab.setBackgroundResource(R.drawable.change_left1);
            designTab.setTextColor(getResources().getColor(R.color.blue_04));
            constructTab.setBackgroundResource(R.drawable.change_mid1);
            constructTab.setTextColor(getResources().getColor(R.color.blue_04));
            materialTab.setBackgroundResource(R.drawable.change_mid2);
            materialTab.setTextColor(getResources().getColor(R.color.white));
            addTab.setBackgroundResource(R.drawable.change_right1);
            addTab.setTextColor(getResources().getColor(R.color.blue_04));       
            // Fetches only while materialLoaded is still true; otherwise the grid is rebuilt from
            // materialPics.
            currentType = materialType;
            if(materialLoaded){
             	loadOrderPics(false);
             }else{
	           	 currentPics.clear();
	             currentPics.addAll(materialPics);
	             currentPics.add(new Pics());
	             photoGrid.setAdapter(photoAdapter);
            }
			break;
		case R.id.tv_add:  
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-合同照片", "点击", "增项合同"); 
			designTab.setBackgroundResource(R.drawable.change_left1);
            designTab.setTextColor(getResources().getColor(R.color.blue_04));
            constructTab.setBackgroundResource(R.drawable.change_mid1);
            constructTab.setTextColor(getResources().getColor(R.color.blue_04));
            materialTab.setBackgroundResource(R.drawable.change_mid1);
            materialTab.setTextColor(getResources().getColor(R.color.blue_04));
            addTab.setBackgroundResource(R.drawable.change_right2);
            addTab.setTextColor(getResources().getColor(R.color.white)); 
            // Fetches only while addLoaded is still true; otherwise the grid is rebuilt from
            // addPics.
            currentType = addType;
            if(addLoaded){
             	loadOrderPics(false);
             }else{
	           	 currentPics.clear();
	             currentPics.addAll(addPics);
	             currentPics.add(new Pics());
	             photoGrid.setAdapter(photoAdapter);
            }
            
			break;
		default:
			break;
		}
	}
	
	/**
	 * setClickable(false) makes the tab views ignore taps, so onClick never sees their ids while
	 * this holds.
	 */
	private void disableTabs() {
		designTab.setClickable(false);
		constructTab.setClickable(false);
		materialTab.setClickable(false);
		addTab.setClickable(false);
    }

    private void enableTabs() {
    	designTab.setClickable(true);
    	constructTab.setClickable(true);
    	materialTab.setClickable(true);
		addTab.setClickable(true);
    }

    private void initPopup() {
        popupView = LayoutInflater.from(this).inflate(R.layout.change_sitephoto_select, null);
        // Full-screen popup with three actions: close, choose from the gallery, or take a photo.
        popupWindow = new PopupWindow(popupView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        closeButton = (ImageView) popupView.findViewById(R.id.iv_site_select_close);
        pictureButton = (LinearLayout) popupView.findViewById(R.id.ll_site_picture);
        photographButton = (LinearLayout) popupView.findViewById(R.id.ll_site_photograph);

        // 取消
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // 从相册中选择
        pictureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContractDetailActivity.this, ShowPhotoActivity.class);
                int count = 0;
                // The picker gets the number of free slots out of 9. Example: 7 cached photos
                // gives count 2. If currentType matched none of the codes, count would stay 0.
                if (currentType == designType) {
                    count = 9 - designPics.size();
                }
                if (currentType == constructType) {
                    count = 9 - constructPics.size();
                }
                if (currentType == materialType) {
                	count = 9 - materialPics.size();
                }
                if (currentType == addType) {
                	count = 9 - addPics.size();
                }
                intent.putExtra("count", count);
                // Request code 102 marks a gallery result in onActivityResult.
                startActivityForResult(intent, 102);
                popupWindow.dismiss();
            }
        });
        // 拍一张
        photographButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Kept in a field because the camera intent returns no path; onActivityResult
                // reads the image back from this file under request code 101.
                photoFile = ImageFileUtils.createImageFile(); // 创建用来保存照片的文件
                startActivityForResult(CameraIntentUtils.getCameraIntent(photoFile), 101);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first and leaves the screen only when no popup is showing.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not consulted; the upload starts whenever the target file exists after
        // request 101.
        if (requestCode == 101 && photoFile != null && photoFile.exists()) {
            String path = photoFile.getAbsolutePath();
            LogUtils.d("MainActivity", path);
            PictureImageInfo pictureImageInfo = new PictureImageInfo();
            pictureImageInfo.ImagePath = path;
            // Within this method, Type 1 marks a camera capture and Type 2 a gallery pick.
            pictureImageInfo.Type = 1;
            pictureImageInfo.uri = Uri.fromFile(photoFile);
    		// Cleared so that only this capture is uploaded, not an earlier batch.
    		uploadPictures.clear();
    		uploadPictures.add(pictureImageInfo);
    		PictureUploader uploadPicUtils = new PictureUploader(mContext, uploadPictures);
    		// Tabs are locked because addOrderPic later sends currentType; switching tabs
    		// mid-upload would file the pictures under another category.
    		disableTabs();
    		uploadPicUtils.upload();
        }
        if (requestCode == 102 && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("paths");
            LogUtils.info("paths", String.valueOf(paths));
            // A null or empty selection starts no upload and leaves the tabs as they were.
            if (paths != null && paths.size() > 0) {
    			uploadPictures.clear();
    			for (String imagePath : paths) {
    				PictureImageInfo pictureImageInfo = new PictureImageInfo();
    				pictureImageInfo.ImagePath = imagePath;
    				pictureImageInfo.Type = 2;
    				// Gallery paths are parsed as URIs as they stand, while the camera path is
    				// built with Uri.fromFile.
    				pictureImageInfo.uri = Uri.parse(imagePath);
    				uploadPictures.add(pictureImageInfo);
    			}
    			PictureUploader uploadPicUtils = new PictureUploader(mContext, uploadPictures);
    			disableTabs();
    			uploadPicUtils.upload();
            }
        }
    }

    /**
     * position indexes currentPics in edit mode, where it has no add tile, so the same index is
     * valid in the active category cache.
     */
    private void deleteOrderPic(int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderid", orderId);
        deletePosition = position;
        params.put("picid", (currentPics.get(position)).picid);
        LogUtils.info("tag", StringUtils.mapToString(params));
        AfinalHttpApi.getInstance().sendRequestWithInterface(paramFactory("v3.7", true, "DeletePic", params, true),
                new AjaxCallBack() {

                    @Override
                    public void onSuccess(Object t) {
                        handleResponse((String) t);
                    }

                    @Override
                    public void onStart() {
                        showDeleteDialog();
                        super.onStart();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        hideDeleteDialog();
                        ToastUtils2.showToast(mContext, "网络连接异常，请稍后重试");
                        super.onFailure(t, errorNo, strMsg);
                    }

                    public void handleResponse(String t) {
                        hideDeleteDialog();
                        if (!StringUtils.isNullOrEmpty(t)) {
                            RequestResult requestResult = JsonParser.parse(t, RequestResult.class);
                            if (requestResult != null) {
                                if ("1".equals(requestResult.issuccess)) {
                                    // On success the same index is removed from both the grid list
                                    // and the matching cache, keeping them aligned for later
                                    // deletes.
                                    currentPics.remove(deletePosition);
                                    if (currentType == designType){
                                    	designPics.remove(deletePosition);
                                    }else if (currentType == constructType){
                                    	constructPics.remove(deletePosition);
                                    }else if (currentType == materialType){
                                    	materialPics.remove(deletePosition);
                                    }else if (currentType == addType){
                                    	addPics.remove(deletePosition);
                                    }
                                    // setAdapter rebinds every cell, so each delete button is
                                    // rebuilt with its shifted position.
                                    photoGrid.setAdapter(photoAdapter);
                                    ToastUtils2.showToast(mContext, "删除成功");
                                } else {
                                    ToastUtils2.showToast(mContext, requestResult.errormessage);
                                }
                            } else {
                                ToastUtils2.showToast(mContext, "服务器异常，请稍后重试");
                            }
                        } else {
                            ToastUtils2.showToast(mContext, "服务器异常，请稍后重试");
                        }
                        // hideDeleteDialog leaves the tabs disabled, which matches edit mode still
                        // being active; they are re-enabled when editing ends.
                        super.onSuccess(t);
                    }
                }, true);
    }
    /**
     * Fetches the list for currentType. isUpload true means the call refreshes after an add, so
     * the full-page loader is skipped and the upload dialog stays until the response.
     */
    private void loadOrderPics(final boolean isUpload) {
    	HashMap<String,String> params = new HashMap<String,String>();
    	params.put("OrderId", orderId);
    	params.put("Pictype", currentType+"");
    	params.put("RootPictype", "1");
    	LogUtils.info("tag",StringUtils.mapToString(params));
        AfinalHttpApi.getInstance().sendRequestWithInterface(paramFactory("v3.7", true, "OrderPics", params, true),
        		new AjaxCallBack() {

        	@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			}

			@Override
			public void onStart() {
				if(!isUpload){
					showLoading();
				}				
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			    // Dismisses whichever dialog progressDialog last referenced before showing the
			    // reload layer.
			    if(progressDialog!=null){
			    	progressDialog.dismiss();
			    }
				showError();
				super.onFailure(t, errorNo, strMsg);
			}

			// hideUploadDialog runs on every response, which dismisses any dialog and re-enables
			// tabs. showContent then enables them again on success.
			public void handleResponse(String t) {
				hideUploadDialog();
				if(!StringUtils.isNullOrEmpty(t)){
					OrderPics result = JsonParser.parse(t, OrderPics.class);
					
					if(result!=null){

						if("1".equals(result.issuccess)){
							showContent();
							ArrayList<Pics> pics = result.pic;
							
							// The response is applied to the category current when it arrives;
							// tabs were locked during the request, so this is the requested
							// category.
							if (currentType.equals(designType)) {
								// A null pic list leaves the flag true and the cache untouched, so
								// the next visit to this tab fetches again; the grid then shows
								// only the add tile.
								if(pics!=null){
									designLoaded = false;
									designPics.clear();
									designPics.addAll(pics);
								}	
							}else if(currentType.equals(constructType)){
								if(pics!=null){
									constructLoaded = false;
									constructPics.clear();
									constructPics.addAll(pics);
								}
							} else if (currentType.equals(materialType)) {
								if(pics!=null){
									materialLoaded = false;
									materialPics.clear();
									materialPics.addAll(pics);
								}						
							} else if (currentType.equals(addType)) {
								if(pics!=null){
									addLoaded = false;
									addPics.clear();
									addPics.addAll(pics);
								}	
							}
							currentPics.clear();
							if(pics!=null){
								currentPics.addAll(pics);
							}
							
							// The add tile is always appended last, whatever the server returned.
							currentPics.add(new Pics());
							photoGrid.setAdapter(photoAdapter);
							
						}else{
							showError();
						}
						
					}else{
						showError();
					}					
				}else{
					showError();
				}
				super.onSuccess(t);
			}}, true);
    }

    /**
     * url may hold several comma-joined URLs from one batch. On success the category is reloaded,
     * so the new pictures appear with the server-side picid that deletion needs.
     */
    private void addOrderPic(String url) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderid", orderId);
        params.put("pictype", currentType + "");
        params.put("picurl", url);
        LogUtils.info("tag", StringUtils.mapToString(params));
        AfinalHttpApi.getInstance().postRequest(paramFactory("v3.7", false, "OrderPicAdd", params, true),
                new AjaxCallBack() {

                    @Override
                    public void onSuccess(Object t) {
                        handleResponse((String) t);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        hideUploadDialog();
                        ToastUtils2.showToast(mContext, "网络连接异常，请稍后重试");
                        super.onFailure(t, errorNo, strMsg);
                    }

                    public void handleResponse(String t) {
                        hideUploadDialog();
                        if (!StringUtils.isNullOrEmpty(t)) {
                            RequestResult requestResult = JsonParser.parse(t, RequestResult.class);
                            if (requestResult != null) {
                                if ("1".equals(requestResult.issuccess)) {
                                	// Tabs are locked again before the reload because
                                	// hideUploadDialog just re-enabled them.
                                	disableTabs();
                                	loadOrderPics(true);
                                } else {
                                    ToastUtils2.showToast(mContext, requestResult.errormessage);
                                }
                            } else {
                                ToastUtils2.showToast(mContext, "服务器异常，请稍后重试");
                            }
                        } else {
                            ToastUtils2.showToast(mContext, "服务器异常，请稍后重试");
                        }
                        super.onSuccess(t);
                    }
                }, true);
    }

    /**
     * Uploads each picture in uploadPictures on a background thread and returns the http URLs it
     * got back, joined with commas. onPostExecute then registers them through addOrderPic.
     */
    class UploadPicturesTask extends AsyncTask<String, Void, String> {
        private String lastUploadUrl;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showUploadDialog();
        }

		@Override
        protected String doInBackground(String... params) {
            String paths = "";
            // Counts only non-null paths, starting at 1, for the per-picture messages.
            int pictureNumber = 1;
            for (int i = 0; i < uploadPictures.size(); i++) {
                String path = uploadPictures.get(i).ImagePath;
                try {
                    if (path != null) {
                        lastUploadUrl = ImageUploader.upload(uploadPictures.get(i).ImagePath);
                        if (!StringUtils.isNullOrEmpty(lastUploadUrl)) {
                            if (lastUploadUrl.startsWith("http://")) {
                                LogUtils.d("MainActivity", "第" + pictureNumber + "图片上传成功" + lastUploadUrl);
                                if (i == 0) {
                                    paths += lastUploadUrl;
                                } else {
                                    paths += "," + lastUploadUrl;
                                }
                            } else {
                                ToastUtils2.showToast(mContext, "第" + pictureNumber + "图片上传失败");
                            }
                        } else {
                            ToastUtils2.showToast(mContext, "第" + pictureNumber + "图片上传失败");
                        }
                      pictureNumber++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogUtils.d("MainActivity", paths.toString());
            return paths;
        }

		@Override
        protected void onPostExecute(String paths) {
            super.onPostExecute(paths);
            // An empty result means no picture succeeded, so the dialog is closed and a network
            // error is shown instead of an add request.
            if(!StringUtils.isNullOrEmpty(paths)){
            	 addOrderPic(paths);
            }else{
            	hideUploadDialog();
            	ToastUtils2.showToast(mContext, "网络连接异常，请稍后重试");
            }
           
        }
    }

    private class PhotoGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Shows at most 9 cells. Example: 9 photos plus the add tile is 10 entries, so the add
            // tile is cut off once the category is full. In edit mode exactly 9 photos still show.
            return currentPics.size() <= 9 ? currentPics.size() : 9;
        }

        @Override
        public Object getItem(int position) {
            return currentPics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            if (convertView == null) {
                holder = new GridItemHolder();
                convertView = LayoutInflater.from(ContractDetailActivity.this).inflate(R.layout.contractdetail_gridview_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_photo);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            // Resets the image first because convertView is recycled and may still show another
            // cell's picture.
            holder.imageView.setImageResource(R.drawable.site_photobackground);
            if (editMode) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                // A fresh listener on every bind captures this call's position, so a recycled
                // button deletes the item it now shows.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	deleteOrderPic(position);
                    }

                });
                LogUtils.debug(TAG, "删除:" + StringUtils.getResizedImageUrl(currentPics.get(position).picurl, 100, 100, true));
                ImageLoader2.getInstance().displayImage(mContext, currentPics.get(position).picurl, holder.imageView);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                if (currentPics.isEmpty() || currentPics == null) {
                    // 异常
                } else if (position == currentPics.size() - 1) {
                    holder.imageView.destroyDrawingCache();
                    holder.imageView.setImageResource(R.drawable.site_add);
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER);

                } else {
                    LogUtils.debug(TAG, "normal:" + StringUtils.getResizedImageUrl(currentPics.get(position).picurl, 100, 100, true));
                    ImageLoader2.getInstance().displayImage(mContext, currentPics.get(position).picurl, holder.imageView);
                }
            }

            return convertView;
        }

        private class GridItemHolder {
            private ImageView imageView;
            private ImageView deleteButton;
        }
    }

	/**
	 * 显示上传图片等待框
	 */
	private void showUploadDialog() {
		// Replaces the shared progressDialog reference, which the hide methods and the load
		// failure path dismiss.
		progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在上传图片");
		disableTabs();
	}

	/**
	 * 隐藏上传图片等待框
	 */
	private void hideUploadDialog() {
		// Re-enables the tabs, so it also ends the lock set in onActivityResult and showLoading.
		if (progressDialog != null)
			progressDialog.dismiss();
		enableTabs();
	}

	private void showDeleteDialog() {
		progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在删除图片");
		disableTabs();
	}
	private void hideDeleteDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
		disableTabs();
	}
	/**
	 * Exceptions from the view updates are swallowed, so a missing view does not stop the caller.
	 */
	protected void showLoading() {
		try {
			reloadLayer.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.VISIBLE);
			disableTabs();
		} catch (Exception e) {
		}
	}

	protected void showContent() {
		try {
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			enableTabs();
		} catch (Exception e) {
		}
	}

	/**
	 * The loading container stays visible, showing the reload layer instead of the spinner, and
	 * tapping that layer retries the load.
	 */
	protected void showError() {
		try {
			loadingContainer.setVisibility(View.VISIBLE);
			reloadLayer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			enableTabs();
		} catch (Exception e) {
		}
	}
	@Override
	public void onUploadFinished(List<PictureImageInfo> mLocalPic,
			List<UploadSitePicture> mNetPic) {
		// Joins the returned URLs with commas. Example: two pictures with URLs a and b give "a,b".
		// A null or empty result closes the dialog, unlocks the tabs and shows a network error.
		if(mNetPic!=null && mNetPic.size()!=0){
			StringBuffer sb=new StringBuffer();
			for (int i = 0; i < mNetPic.size(); i++) {
				if(i==0){
					sb.append(mNetPic.get(i).picurl);
				}else{
					sb.append(","+mNetPic.get(i).picurl);
				}				
			}
			addOrderPic(sb.toString());
		}else{
			hideUploadDialog();
			ToastUtils2.showToast(mContext, "网络连接异常，请稍后重试");
		}
		
	}
}
