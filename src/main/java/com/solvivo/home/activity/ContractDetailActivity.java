/*
 * Shows an order's contract photos in a grid split across four tabs, each tab fetching its own
 * list from the server once and caching it in a per-tab list. The grid adapter reads displayPics,
 * which copies the current tab's cache plus one trailing empty Pics drawn as the add tile; edit
 * mode removes that tile and shows delete badges. Adding a photo runs popup, then camera or picker
 * activity, then onActivityResult, PictureUploader, onUploadFinished and addPic, whose success
 * calls loadPics(true) to refresh the tab. Deleting sends the picture id, then removes the same
 * index from displayPics and from the tab's cache. Tabs are made unclickable during requests and
 * in edit mode, so currentPicType cannot change while a callback still depends on it.
 */
package com.solvivo.home.activity;

import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.entity.OrderPics;
import com.solvivo.jc.entity.Pics;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.utils.PictureUploader;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements PictureUploader.UploadCallback so the uploader created in onActivityResult can hand
 * back its results through onUploadFinished.
 */
public class ContractDetailActivity extends BaseActivity implements PictureUploader.UploadCallback {
    private static final String TAG = "ContractDetailActivity";
    private TextView designTab;
    private TextView constructTab;
    private TextView materialTab;
    private TextView addTab;
    private GridView gridView;

    private View popupView;
    private PopupWindow popupWindow;

    private File cameraFile;
    private ImageView popupCloseButton;
    private LinearLayout pictureButton;
    private LinearLayout photographButton;

    private PhotoGridAdapter photoAdapter;
    /**
     * Holds the files from the latest camera or picker result. It is cleared before each batch and
     * then passed to PictureUploader, and UploadPicTask also reads it.
     */
    private List<PictureImageInfo> localPics = new ArrayList<PictureImageInfo>();
    /**
     * Per-tab caches, filled by loadPics and shortened by successful deletes. Their sizes set how
     * many more photos the picker may return.
     */
    private List<Pics> designPics = new ArrayList<Pics>();
    private List<Pics> constructPics = new ArrayList<Pics>();
    private List<Pics> materialPics = new ArrayList<Pics>();
    private List<Pics> addPics = new ArrayList<Pics>();
    /**
     * The list the adapter renders. Outside edit mode its last element is an empty Pics used as
     * the add tile, so the real photo count is size minus one.
     */
    private List<Pics> displayPics = new ArrayList<Pics>();

    /**
     * These codes are sent as Pictype. currentPicType is only ever assigned from these fields, so
     * the == checks in the picker and delete handlers compare the very same references.
     */
    private String DESIGN_TYPE = "11";
    private String CONSTRUCT_TYPE = "12";
    private String MATERIAL_TYPE = "13";
    private String ADD_TYPE = "14";
    private String currentPicType = DESIGN_TYPE;
    /**
     * Toggled by the header's right button. While true, cells show delete badges and item clicks
     * are ignored.
     */
    private boolean editMode = false;

    /**
     * Each flag turns false only after a successful load that returned a non-null list. Until
     * then, tapping that tab fetches from the server instead of using the cache.
     */
    private boolean designLoadNeeded = true;
    private boolean constructLoadNeeded = true;
    private boolean materialLoadNeeded = true;
    private boolean addLoadNeeded = true;

    private ImageLoader imageLoader;

    private RelativeLayout loadingContainer;
    private LinearLayout reloadLayer; // 重试布局
    private ProgressBar progressBar; // 进度条组件
    private Dialog loadingDialog;

    /**
     * Outside edit mode, a tap on the last cell opens the add popup and a tap on any other cell
     * opens a full-screen pager.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!editMode) {
                int size = displayPics.size();
                // 最后一项为添加按钮
                if (position == size - 1) {
                    Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-合同照片", "点击", "添加");
                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                } else {
                    Intent intent = new Intent(ContractDetailActivity.this, ImagePagerActivity.class);
                    List<String> urlList = new ArrayList<String>();
                    // The loop stops before size - 1 to skip the add tile, so each URL's index
                    // equals the grid position passed below. For example, 3 photos plus the tile
                    // give size 4, and tapping position 2 opens the third URL.
                    for (int i = 0; i < size - 1; i++) {
                        Pics pic = displayPics.get(i);
                        urlList.add(pic.picurl);
                    }
                    intent.putStringArrayListExtra("url", (ArrayList<String>) urlList);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.contractdetail);
        setHeaderTitle("合同详情");
        setLeft1("返回");
        setRight1("编辑");
        findViews();
        bindListeners();
        // The order id comes from the launching Intent and replaces the empty default only when it
        // is non-empty.
        String orderId2 = getIntent().getStringExtra("orderid");
        if (!StringUtils.isNullOrEmpty(orderId2)) {
            orderId = orderId2;
        }
        initImageLoader();
        initPopup();
        photoAdapter = new PhotoGridAdapter();
        gridView.setAdapter(photoAdapter);
        // currentPicType starts as DESIGN_TYPE, so the first fetch fills the design tab, with the
        // full-page loading overlay.
        loadPics(false);
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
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
        gridView.setOnItemClickListener(itemClickListener);
        // The reload layer is shown by showError; tapping it retries the fetch for whichever tab
        // is current.
        reloadLayer.setOnClickListener(this);
    }

    private void findViews() {
        designTab = (TextView) findViewById(R.id.tv_design);
        constructTab = (TextView) findViewById(R.id.tv_construct);
        materialTab = (TextView) findViewById(R.id.tv_material);
        addTab = (TextView) findViewById(R.id.tv_add);

        gridView = (GridView) findViewById(R.id.gv);

        loadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
        reloadLayer = (LinearLayout) findViewById(R.id.clickReloadLayer);// 网络不通畅时需要显示的组件
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.clickReloadLayer:
            // 重新加载网络
            loadPics(false);
            break;
        // Header right button: switches between normal and edit mode and keeps the add tile in
        // step with the mode.
        case R.id.ll_header_right:
            if (editMode) {
                setRight1("编辑");
                editMode = false;
                // Leaving edit mode puts the add tile back at the end. Setting the adapter again
                // makes the grid rebuild every cell with the new editMode.
                displayPics.add(new Pics());
                gridView.setAdapter(photoAdapter);
                enableTabs();
            } else {
                // displayPics is empty only before any successful load. With nothing to remove,
                // edit mode is not entered.
                if (displayPics.isEmpty()) {
                    break;
                }
                editMode = true;
                setRight1("完成");
                // Removing the add tile makes displayPics match the tab's cache index for index,
                // which deletePic relies on.
                displayPics.remove(displayPics.size() - 1);
                gridView.setAdapter(photoAdapter);
                disableTabs();
            }
            break;
        // Each tab case highlights its own tab and resets the others, sets currentPicType, and
        // then either fetches or rebuilds displayPics from the cache plus a fresh add tile.
        case R.id.tv_design:
            Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-合同照片", "点击", "设计合同");
            designTab.setBackgroundResource(R.drawable.change_left2);
            designTab.setTextColor(getResources().getColor(R.color.white));
            constructTab.setBackgroundResource(R.drawable.change_mid1);
            constructTab.setTextColor(getResources().getColor(R.color.blue_04));
            materialTab.setBackgroundResource(R.drawable.change_mid1);
            materialTab.setTextColor(getResources().getColor(R.color.blue_04));
            addTab.setBackgroundResource(R.drawable.change_right1);
            addTab.setTextColor(getResources().getColor(R.color.blue_04));

            currentPicType = DESIGN_TYPE;
            // A cached tab is shown without a request. Its contents are refreshed only by loadPics
            // after an upload, or updated by a delete.
            if (designLoadNeeded) {
                loadPics(false);
            } else {
                displayPics.clear();
                displayPics.addAll(designPics);
                displayPics.add(new Pics());
                gridView.setAdapter(photoAdapter);
            }
            break;
        // Same steps as the design tab, for the construct tab's code and cache.
        case R.id.tv_construct:
            Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-合同照片", "点击", "施工合同");
            designTab.setBackgroundResource(R.drawable.change_left1);
            designTab.setTextColor(getResources().getColor(R.color.blue_04));
            constructTab.setBackgroundResource(R.drawable.change_mid2);
            constructTab.setTextColor(getResources().getColor(R.color.white));
            materialTab.setBackgroundResource(R.drawable.change_mid1);
            materialTab.setTextColor(getResources().getColor(R.color.blue_04));
            addTab.setBackgroundResource(R.drawable.change_right1);
            addTab.setTextColor(getResources().getColor(R.color.blue_04));

            currentPicType = CONSTRUCT_TYPE;
            if (constructLoadNeeded) {
                loadPics(false);
            } else {
                displayPics.clear();
                displayPics.addAll(constructPics);
                displayPics.add(new Pics());
                gridView.setAdapter(photoAdapter);
            }
            break;
        // Same steps as the design tab, for the material tab's code and cache.
        case R.id.tv_material:
            Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-合同照片", "点击", "主材合同");
            designTab.setBackgroundResource(R.drawable.change_left1);
            designTab.setTextColor(getResources().getColor(R.color.blue_04));
            constructTab.setBackgroundResource(R.drawable.change_mid1);
            constructTab.setTextColor(getResources().getColor(R.color.blue_04));
            materialTab.setBackgroundResource(R.drawable.change_mid2);
            materialTab.setTextColor(getResources().getColor(R.color.white));
            addTab.setBackgroundResource(R.drawable.change_right1);
            addTab.setTextColor(getResources().getColor(R.color.blue_04));

            currentPicType = MATERIAL_TYPE;
            if (materialLoadNeeded) {
                loadPics(false);
            } else {
                displayPics.clear();
                displayPics.addAll(materialPics);
                displayPics.add(new Pics());
                gridView.setAdapter(photoAdapter);
            }
            break;
        // Same steps as the design tab, for the add tab's code and cache.
        case R.id.tv_add:
            Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-合同照片", "点击", "增项合同");
            designTab.setBackgroundResource(R.drawable.change_left1);
            designTab.setTextColor(getResources().getColor(R.color.blue_04));
            constructTab.setBackgroundResource(R.drawable.change_mid1);
            constructTab.setTextColor(getResources().getColor(R.color.blue_04));
            materialTab.setBackgroundResource(R.drawable.change_mid1);
            materialTab.setTextColor(getResources().getColor(R.color.blue_04));
            addTab.setBackgroundResource(R.drawable.change_right2);
            addTab.setTextColor(getResources().getColor(R.color.white));

            currentPicType = ADD_TYPE;
            if (addLoadNeeded) {
                loadPics(false);
            } else {
                displayPics.clear();
                displayPics.addAll(addPics);
                displayPics.add(new Pics());
                gridView.setAdapter(photoAdapter);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Called whenever a request or edit mode is active, so a tab switch cannot change
     * currentPicType in the middle of an operation.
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

    /**
     * Builds the full-screen add popup once. It has a close button, a gallery picker that returns
     * through request code 102, and a camera option that returns through 101.
     */
    private void initPopup() {
        popupView = LayoutInflater.from(this).inflate(R.layout.change_sitephoto_select, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        popupCloseButton = (ImageView) popupView.findViewById(R.id.iv_site_select_close);
        pictureButton = (LinearLayout) popupView.findViewById(R.id.ll_site_picture);
        photographButton = (LinearLayout) popupView.findViewById(R.id.ll_site_photograph);

        popupCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        pictureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContractDetailActivity.this, ShowPhotoActivity.class);
                // The picker may return only as many paths as keep the tab at 9 photos. For
                // example, 4 cached photos give a count of 5.
                int count = 0;
                if (currentPicType == DESIGN_TYPE) {
                    count = 9 - designPics.size();
                }
                if (currentPicType == CONSTRUCT_TYPE) {
                    count = 9 - constructPics.size();
                }
                if (currentPicType == MATERIAL_TYPE) {
                    count = 9 - materialPics.size();
                }
                if (currentPicType == ADD_TYPE) {
                    count = 9 - addPics.size();
                }
                intent.putExtra("count", count);
                startActivityForResult(intent, 102);
                popupWindow.dismiss();
            }
        });
        photographButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The target file is kept in a field so that onActivityResult can locate the
                // captured image after the camera returns.
                cameraFile = ImageFileUtils.createImageFile();
                startActivityForResult(IntentUtils2.getCameraIntent(cameraFile), 101);
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Back closes the popup first if it is open, and only otherwise leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result is accepted when the target file exists; resultCode is not checked.
        if (requestCode == 101 && cameraFile != null && cameraFile.exists()) {
            String imagePath = cameraFile.getAbsolutePath();
            LogUtils.debug("MainActivity", imagePath);
            PictureImageInfo info = new PictureImageInfo();
            info.ImagePath = imagePath;
            // Type 1 marks a camera capture here, and the picker branch below uses 2 for each
            // path.
            info.Type = 1;
            info.uri = Uri.fromFile(cameraFile);
            localPics.clear();
            localPics.add(info);
            PictureUploader uploadPicUtils = new PictureUploader(context, localPics);
            disableTabs();
            uploadPicUtils.upload();
        }
        if (requestCode == 102 && data != null) {
            // The picker returns its selected paths in the "paths" extra. A null or empty list
            // starts no upload.
            ArrayList<String> result = data.getStringArrayListExtra("paths");
            LogUtils.info("paths", String.valueOf(result));
            if (result != null && result.size() > 0) {
                localPics.clear();
                for (String string : result) {
                    PictureImageInfo info = new PictureImageInfo();
                    info.ImagePath = string;
                    info.Type = 2;
                    // Each path is parsed directly as a Uri string, while the camera branch uses
                    // Uri.fromFile.
                    info.uri = Uri.parse(string);
                    localPics.add(info);
                }
                PictureUploader uploadPicUtils = new PictureUploader(context, localPics);
                disableTabs();
                uploadPicUtils.upload();
            }
        }
    }

    /**
     * Sent as the order id in every request. It stays empty unless the launching Intent supplied
     * one.
     */
    private String orderId = "";

    /**
     * Reachable only from the delete badge, which is shown only in edit mode. There displayPics
     * has no add tile, so position indexes both displayPics and the tab's cache.
     */
    private void deletePic(int position) {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("orderid", orderId);
        // The index is stored in a field because the asynchronous callback reads it after this
        // method returns.
        deletePosition = position;
        parameter.put("picid", displayPics.get(position).picid);
        com.solvivo.home.utils.LogUtils.info("tag", StringUtils.mapToString(parameter));
        AfinalHttpApi.getInstance().get(buildRequestUrl("3.7.0", true, "DeletePic", parameter, true), new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                showDeleteDialog();
                super.onStart();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                hideDialog();
                ToastUtils.showToast(context, "网络连接异常，请稍后重试");
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                hideDialog();
                if (!StringUtils.isNullOrEmpty(t)) {
                    RequestResult result = JsonParser.parse(t, RequestResult.class);
                    if (result != null) {
                        // The server signals success with issuccess equal to "1". Any other value
                        // shows the server's errormessage, and a null or unparseable body shows a
                        // generic error toast.
                        if ("1".equals(result.issuccess)) {
                            // The same index is removed from the display list and from the current
                            // tab's cache, keeping the two aligned for later deletes.
                            displayPics.remove(deletePosition);
                            if (currentPicType == DESIGN_TYPE) {
                                designPics.remove(deletePosition);
                            } else if (currentPicType == CONSTRUCT_TYPE) {
                                constructPics.remove(deletePosition);
                            } else if (currentPicType == MATERIAL_TYPE) {
                                materialPics.remove(deletePosition);
                            } else if (currentPicType == ADD_TYPE) {
                                addPics.remove(deletePosition);
                            }
                            gridView.setAdapter(photoAdapter);
                            ToastUtils.showToast(context, "删除成功");
                        } else {
                            ToastUtils.showToast(context, result.errormessage);

                        }
                    } else {
                        ToastUtils.showToast(context, "服务器异常，请稍后重试");
                    }
                } else {
                    ToastUtils.showToast(context, "服务器异常，请稍后重试");
                }
                super.onSuccess(t);
            }
        }, true);
    }

    /**
     * Fetches the current tab's photos and rebuilds the grid. isUpload is true for the refresh
     * after an upload, which skips the full-page loading overlay because a progress dialog may
     * already be showing.
     */
    private void loadPics(final boolean isUpload) {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("OrderId", orderId);
        parameter.put("Pictype", "" + currentPicType);
        parameter.put("RootPictype", "1");
        com.solvivo.home.utils.LogUtils.info("tag", StringUtils.mapToString(parameter));
        AfinalHttpApi.getInstance().get(buildRequestUrl("3.7.0", true, "OrderPics", parameter, true), new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                if (!isUpload) {
                    showLoading();
                }
                super.onStart();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On network failure, any progress dialog is dismissed before the retry layer is
                // shown.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                showError();
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                // hideLoading dismisses any upload dialog and makes the tabs clickable again
                // before the response is examined.
                hideLoading();
                if (!StringUtils.isNullOrEmpty(t)) {
                    OrderPics result = JsonParser.parse(t, OrderPics.class);
                    if (result != null) {
                        if ("1".equals(result.issuccess)) {
                            showContent();
                            ArrayList<Pics> beanList = result.pic;
                            if (currentPicType.equals(DESIGN_TYPE)) {
                                // A null list leaves the cache and its load flag untouched, so
                                // that tab fetches again next time. The grid then shows only the
                                // add tile.
                                if (beanList != null) {
                                    designLoadNeeded = false;
                                    designPics.clear();
                                    designPics.addAll(beanList);
                                }
                            } else if (currentPicType.equals(CONSTRUCT_TYPE)) {
                                if (beanList != null) {
                                    constructLoadNeeded = false;
                                    constructPics.clear();
                                    constructPics.addAll(beanList);
                                }
                            } else if (currentPicType.equals(MATERIAL_TYPE)) {
                                if (beanList != null) {
                                    materialLoadNeeded = false;
                                    materialPics.clear();
                                    materialPics.addAll(beanList);
                                }
                            } else if (currentPicType.equals(ADD_TYPE)) {
                                if (beanList != null) {
                                    addLoadNeeded = false;
                                    addPics.clear();
                                    addPics.addAll(beanList);
                                }
                            }
                            displayPics.clear();
                            if (beanList != null) {
                                displayPics.addAll(beanList);
                            }
                            // The add tile is appended after every successful load, and
                            // gridView.setAdapter rebuilds the grid to match.
                            displayPics.add(new Pics());
                            gridView.setAdapter(photoAdapter);
                        } else {
                            showError();
                        }
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
                super.onSuccess(t);
            }
        }, true);

    }

    /**
     * Registers uploaded image URLs with the order under the current tab's code. picUrl may hold
     * several URLs joined by commas.
     */
    private void addPic(String picUrl) {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("orderid", orderId);
        parameter.put("pictype", "" + currentPicType);
        parameter.put("picurl", picUrl);
        com.solvivo.home.utils.LogUtils.info("tag", StringUtils.mapToString(parameter));
        AfinalHttpApi.getInstance().post(buildRequestUrl("3.7.0", false, "OrderPicAdd", parameter, true), new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                hideLoading();
                ToastUtils.showToast(context, "网络连接异常，请稍后重试");
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                hideLoading();
                if (!StringUtils.isNullOrEmpty(t)) {
                    RequestResult result = JsonParser.parse(t, RequestResult.class);
                    if (result != null) {
                        if ("1".equals(result.issuccess)) {
                            disableTabs();
                            // On success the tab is reloaded from the server, with tabs disabled
                            // during the fetch, so new photos appear in both the cache and the
                            // grid.
                            loadPics(true);
                        } else {
                            ToastUtils.showToast(context, result.errormessage);

                        }
                    } else {
                        ToastUtils.showToast(context, "服务器异常，请稍后重试");
                    }
                } else {
                    ToastUtils.showToast(context, "服务器异常，请稍后重试");
                }
                super.onSuccess(t);
            }
        }, true);
    }

    /**
     * Used by UploadPicTask.onPreExecute; it keeps the dialog in loadingDialog so that hideLoading
     * can dismiss it.
     */
    private void showUploadDialog() {
        loadingDialog = ToastUtils.showProgressDialog(context, "正在上传图片");
        disableTabs();
    }

    /**
     * Closes whichever progress dialog loadingDialog holds and makes the tabs clickable again.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        enableTabs();
    }

    /**
     * Called from the delete request's onStart. The dialog is stored in loadingDialog so
     * hideDialog can close it.
     */
    private void showDeleteDialog() {
        loadingDialog = ToastUtils.showProgressDialog(context, "正在删除图片");
        disableTabs();
    }

    /**
     * Used by the delete callbacks. Unlike hideLoading it leaves the tabs unclickable, which fits
     * edit mode, where tabs are already disabled.
     */
    private void hideDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        disableTabs();
    }

    /**
     * 显示载入的动画<br/>
     * 其中progressBar、loadingContainer组件必须有
     */
    protected void showLoading() {
        // Any exception from a missing view is caught and ignored, so a layout without these ids
        // shows no overlay instead of crashing.
        try {
            reloadLayer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.VISIBLE);
            disableTabs();
        } catch (Exception e) {
        }
    }

    /**
     * 显示主内容
     */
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
     * 显示加载失败提示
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

    /**
     * An empty or null result counts as a network failure. Otherwise the uploaded URLs are joined
     * with commas and registered, so uploads of a and b send "a,b".
     */
    @Override
    public void onUploadFinished(List<PictureImageInfo> mLocalPic, List<UploadSitePicture> mNetPic) {
        if (mNetPic == null || mNetPic.size() == 0) {
            hideLoading();
            ToastUtils.showToast(context, "网络连接异常，请稍后重试");
            return;
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < mNetPic.size(); i++) {
            if (i == 0) {
                result.append(mNetPic.get(i).picurl);
            } else {
                result.append("," + mNetPic.get(i).picurl);
            }
        }
        addPic(result.toString());
    }

    /**
     * Uploads the paths in localPics one by one in the background, then hands the comma-joined
     * URLs to addPic. A progress dialog is shown before the task starts.
     */
    class UploadPicTask extends AsyncTask<String, Void, String> {
        private String url;

        @Override
        protected String doInBackground(String... params) {
            return uploadImages(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onUploaded(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showUploadDialog();
        }

        protected String uploadImages(String... params) {
            String upLoadUrl = "";
            int flag = 1;
            for (int i = 0; i < localPics.size(); i++) {
                String s = localPics.get(i).ImagePath;
                try {
                    if (s != null) {
                        url = ApiClient.uploadImage(localPics.get(i).ImagePath);
                        if (!StringUtils.isNullOrEmpty(url)) {
                            if (url.startsWith("http://")) {
                                LogUtils.debug("MainActivity", "第" + flag + "图片上传成功" + url);
                                if (i == 0) {
                                    upLoadUrl = upLoadUrl + url;
                                } else {
                                    upLoadUrl = upLoadUrl + "," + url;
                                }
                            } else {
                                ToastUtils.showToast(context, "第" + flag + "图片上传失败");
                            }
                        } else {
                            ToastUtils.showToast(context, "第" + flag + "图片上传失败");
                        }
                        flag = flag + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            LogUtils.debug("MainActivity", upLoadUrl.toString());
            return upLoadUrl;
        }

        /**
         * A non-empty result is registered through addPic. An empty one means nothing uploaded, so
         * the dialog is closed and an error toast is shown.
         */
        protected void onUploaded(String result) {
            super.onPostExecute(result);
            if (!StringUtils.isNullOrEmpty(result)) {
                addPic(result);
            } else {
                hideLoading();
                ToastUtils.showToast(context, "网络连接异常，请稍后重试");
            }
        }
    }

    /**
     * Set by deletePic and read by its success callback to remove the same index from both lists.
     */
    private int deletePosition = 0;

    /**
     * Renders displayPics into the grid. The last cell is the add tile outside edit mode, and
     * every cell has a delete badge in edit mode.
     */
    private class PhotoGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Caps the grid at 9 cells. For example, 9 photos plus the add tile make size 10, so
            // only the 9 photos are drawn.
            return displayPics.size() <= 9 ? displayPics.size() : 9;
        }

        @Override
        public Object getItem(int position) {
            return displayPics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ContractDetailActivity.this).inflate(R.layout.contractdetail_gridview_item, null);
                holder.photoView = (ImageView) convertView.findViewById(R.id.iv_photo);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled cells may still show an earlier image, so each cell is reset to the
            // placeholder background before its own image loads.
            holder.photoView.setImageResource(R.drawable.site_photobackground);

            if (editMode) {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position captured when the view is bound is the index deletePic
                        // removes if the request succeeds.
                        deletePic(position);
                    }
                });
                com.solvivo.home.utils.LogUtils.debug(TAG, "删除:" + StringUtils.getResizedImageUrl(displayPics.get(position).picurl, 100, 100, true));
                imageLoader.displayImage(StringUtils.getResizedImageUrl(displayPics.get(position).picurl, 100, 100, true), holder.photoView);
            } else {
                holder.deleteView.setVisibility(View.GONE);
                if (!displayPics.isEmpty() && displayPics != null) {
                    // The last position is the add tile, drawn centred from a local drawable
                    // instead of a loaded URL.
                    if (position == displayPics.size() - 1) {
                        holder.photoView.destroyDrawingCache();
                        holder.photoView.setImageResource(R.drawable.site_add);
                        holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
                    } else {
                        LogUtils.debug(TAG, "normal:" + StringUtils.getResizedImageUrl(displayPics.get(position).picurl, 100, 100, true));
                        // Photos are loaded through the shared ImageLoader using a 100 by 100
                        // resized URL built from the server picurl.
                        imageLoader.displayImage(StringUtils.getResizedImageUrl(displayPics.get(position).picurl, 100, 100, true), holder.photoView);
                    }
                }
            }
            return convertView;
        }

        /**
         * Caches the two child views in the cell's tag so that recycled cells skip findViewById.
         */
        private class ViewHolder {
            private ImageView photoView;
            private ImageView deleteView;
        }
    }
}
