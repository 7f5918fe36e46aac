/*
 * Shows one construction-node follow-up record fetched by source id, and when the "dealId" extra
 * is "0" lets the user write text, attach up to nine photos and submit the follow-up. Any other
 * value binds the server's photos instead, and "1" also makes the text box unfocusable. Camera and
 * gallery pictures are queued in pendingPics and uploaded in the background by UploadPicturesTask.
 * Only successful ones are appended to the shared lists that LocalPhotoAdapter renders. Position
 * comes from the cache helper's location callbacks or from the fetched record. submitFollow sends
 * text, joined photo URLs and position, and closes the screen when the server reports success.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.activity.AllStandardActivity;
import com.solvivo.jc.entity.ConstructionSchemeInfo;
import com.solvivo.home.entity.LocationInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.jc.utils.BitmapUtils;
import com.solvivo.home.utils.EncodeUtils;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.home.utils.LocationHelper;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.CustomDialog;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 跟进 工作节点 二级页面
 */
public class FollowWorkNodeActivity extends BaseActivity implements LocationHelper.LocationCallback {

    /*
     * 工程节点标题
     */
    @ViewInject(id = R.id.followwork_workStaion)
    private TextView workStationText;
    /*
     * 当前状态
     */
    @ViewInject(id = R.id.followwork_state)
    private TextView stateText;
    /*
     * 提示
     */
    @ViewInject(id = R.id.followwork_message)
    private TextView messageText;

    /*
     * 提醒内容
     */
    @ViewInject(id = R.id.followwork_edit)
    private EditText contentEdit;
    /*
     * 已输入字数
     */
    @ViewInject(id = R.id.followwork_inputNum)
    private TextView inputNumText;

    /*
     * 图片列表
     */
    @ViewInject(id = R.id.followwork_photo_gv)
    private GridView photoGrid;

    /*
     * 打开照相机
     */
    @ViewInject(id = R.id.followwork_camera)
    private ImageView cameraButton;
    /*
     * 打开图片库
     */
    @ViewInject(id = R.id.followwork_phote)
    private ImageView photoButton;
    /*
     * 位置信息
     */
    @ViewInject(id = R.id.followwork_station)
    private TextView stationText;
    /*
     * 上传 标准
     */
    @ViewInject(id = R.id.tv_uploadStandard)
    private TextView uploadStandardView;
    /*
     * 施工 标准
     */
    @ViewInject(id = R.id.tv_constructionStandard)
    private TextView constructionStandardView;
    /*
	 * 验收 标准
	 */
    @ViewInject(id = R.id.tv_acceptanceStandard)
    private TextView acceptanceStandardView;
    /**
     * Tapping this row restarts location lookup, but only in edit mode (dealId "0").
     */
    @ViewInject(id = R.id.ll_station)
    private LinearLayout stationLayout;
    /*
     *确认 按钮
     */
    @ViewInject(id = R.id.followwork_sure)
    private Button sureButton;
    /**
     * Readable place description sent as "Postion"; set by onLocationSuccess, or from the record
     * when dealId is "1".
     */
    private String position;
    /**
     * Two coordinates joined by a vertical bar, built both in onLocationSuccess and from the
     * record's posx/posy.
     */
    private String positionXY;
    /*
     * 图片路径
     */
    private String picsUrls;
    /**
     * Target file handed to the camera intent; onActivityResult reads it back for request 101, so
     * it must be set before the camera starts.
     */
    private File cameraFile;
    /**
     * Stays 0.0 until a location fix or record coordinates arrive; submitted as PosX, with
     * longitude as PosY.
     */
    private double latitude;
    private double longitude;
    private LocationHelper locationHelper;
    /**
     * Dialog for submitFollow only, kept in a field so the request callbacks can dismiss it;
     * UploadPicturesTask owns a separate one.
     */
    private Dialog progressDialog;
    /**
     * Mirrors the edit box through the watcher, including when handleResponse fills it from the
     * record.
     */
    private String content;
    /**
     * Only used to render the counter text, e.g. "12/150".
     */
    private int maxLength = 150;
    private String locationText;
    private String address;
    /**
     * Location-failure message whose exclamation mark is drawn in red; built once in initData.
     */
    private SpannableString locationFailedText;
    /*
     * 用户本地上传图片列表
     */
    private List<UploadSitePicture> uploadedPics = new ArrayList<UploadSitePicture>();
    /**
     * Picture info for successfully uploaded photos, in upload order; LocalPhotoAdapter renders it
     * and the nine-picture limit counts it.
     */
    private List<PictureImageInfo> localPics = new ArrayList<PictureImageInfo>();
    /**
     * Pictures waiting for upload; every UploadPicturesTask iterates it and then clears it,
     * whether the batch succeeded or not.
     */
    private List<PictureImageInfo> pendingPics = new ArrayList<PictureImageInfo>();
    /**
     * URLs of uploaded photos, appended in step with uploadedPics and localPics.
     */
    private List<String> uploadedUrls = new ArrayList<String>();
    /**
     * Builder reused for the "discard this addition?" confirmation on the back button.
     */
    private CustomDialog.CustomDialogBuilder commonDialog;
    /*
     * 网络请求 返回的 url 图片列表
     */
    private List<String> netPicUrls;
    /*
     * 工程节点阶段标识
     */
    private String stageId;
    /**
     * Order id taken from the fetched record and submitted as "Orderid".
     */
    private String orderId;
    /**
     * Read from the "sourceid" extra; keys both the detail request and the submission.
     */
    private String sourceId;
    /*
     * 上传、施工、验收标准内容
     */
    private String uploadStandard;
    private String constructionStandard;
    private String acceptanceStandard;
    /*
     * 用来判断是 查看跟进信息 还是 去跟进
     */
    private String dealId = "0";
    /**
     * Shows server photo URLs, bound when dealId is not "0".
     */
    private NetPhotoAdapter netAdapter;
    /**
     * Shows this session's uploaded photos, bound when dealId is "0".
     */
    private LocalPhotoAdapter localAdapter;
    /*
     * 初始内容
     */
    private String originalContent;
    /**
     * Becomes true only after a successful fetch; until then the back button closes the screen
     * without asking.
     */
    private boolean isLoaded;

    /**
     * initData must run first because it reads dealId, which the listeners, grid sizing and
     * adapter choice all depend on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.work_follow_node);
        setLeft1("返回");
        setHeaderTitle("跟进工程节点");
        initData();
        initListeners();
        initContentWatcher();
        loadFollowInfo();
        updateGridLayout();
        // Built after the first updateGridLayout, which at that point sizes the grid for zero
        // pictures.
        localAdapter = new LocalPhotoAdapter(mContext);
        netAdapter = new NetPhotoAdapter(mContext);
        // Edit mode shows local uploads; every other mode shows the server's picture list.
        if (dealId.equals("0")) {
            photoGrid.setAdapter(localAdapter);
        } else {
            photoGrid.setAdapter(netAdapter);
        }
        // A transparent selector removes the pressed highlight on thumbnails.
        photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * 初始化数据
     */
    private void initData() {
        Analytics.AnalyticsTracker.trackPage(LogUtils.appName+"-"+LogUtils.versionName+"-工作提醒详情");
        // The span from index 4 to 5 covers only the full-width exclamation mark, colouring it
        // red.
        locationFailedText = new SpannableString("定位失败！ ");
        locationFailedText.setSpan(new ForegroundColorSpan(Color.RED), 4, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        netPicUrls = new ArrayList<String>();
        commonDialog = new CustomDialog.CustomDialogBuilder(this);


        sourceId = getIntent().getStringExtra("sourceid");
        // Replaces the "0" field default with the caller's value.
        dealId = getIntent().getStringExtra("dealId");
        //根据传送过来的状态判断 是否可以编辑
        if (dealId.equals("0")) {
            // Location is requested only in edit mode; results come back through onLocationSuccess
            // or onLocationFailed.
            mApp.getCacheHelper().setLocationCallback(this);
            mApp.getCacheHelper().startLocation();
        } else if (dealId.equals("1")) {
            // View mode "1" blocks typing and restyles the confirm button.
            contentEdit.setFocusable(false);
            sureButton.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
            sureButton.setTextColor(Color.WHITE);
        }

    }

    /**
     * 初始化点击监听
     */
    private void initListeners() {
        cameraButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        uploadStandardView.setOnClickListener(this);
        constructionStandardView.setOnClickListener(this);
        acceptanceStandardView.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        stationLayout.setOnClickListener(this);
        // Replaces the header's back action so unsaved edits can be confirmed before leaving.
        baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dealId.equals("0")) {
                    if (isLoaded) {
                        // Because && binds tighter than ||, the prompt appears when the text
                        // differs from a non-empty original, or when any photo was uploaded.
                        // Example: original "abc", typed "abcd" prompts; an empty original plus
                        // typed text with no photos closes at once.
                        if (!StringUtils.isNullOrEmpty(content) && !StringUtils.isNullOrEmpty(originalContent) && !content.equals(originalContent) || uploadedPics.size() > 0) {
                            commonDialog.setTitle("提示").setMessage("是否放弃本次添加").setPositiveButton("是", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void updateGridLayout() {
        int count=0;
        // Counts the list the bound adapter renders, so width and columns match its item count.
        if (dealId.equals("0")) {
            count = localPics.size();
        } else {
            count = netPicUrls.size();
        }
        DisplayMetrics dm = new DisplayMetrics(); // 获取屏幕尺寸参数
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float scale = dm.density;

        int gridviewWidth = (int) (count * (100 + 4) * scale); //item的宽加Gridview cellpadding
        int itemWidth = (int) (100 * scale); // item width　
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        photoGrid.setLayoutParams(param);
        photoGrid.setColumnWidth(itemWidth); // 设置列表项宽
        // Raw pixel spacing, not scaled by density like the widths above.
        photoGrid.setHorizontalSpacing(5); // 设置列表项水平间距
        photoGrid.setStretchMode(GridView.NO_STRETCH);
        // With no pictures the column count and the grid width are both zero.
        photoGrid.setNumColumns(count); // 设置列数量=列表集合数
    }

    /**
     * 初始化 输入内容变化监听
     */
    private void initContentWatcher() {
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the programmatic setText in handleResponse.
                String text = s.toString();
                int len = text.length();
                inputNumText.setText(len + "/" + maxLength);
                content = text;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles its shared ids before this switch.
        super.onClick(v);
        switch (v.getId()) {

            /**用户重新定位*/
            case R.id.ll_station:
                // Shows a progress message, then re-registers the callback and restarts location.
                if (dealId.equals("0")) {
                    stationText.setText("正在获取位置信息...");
                    mApp.getCacheHelper().setLocationCallback(this);
                    mApp.getCacheHelper().startLocation();
                }

                break;

            /**照相机取新图片*/
            case R.id.followwork_camera:
                if (dealId.equals("0")) {
                    // The limit counts only pictures already uploaded, not ones still in
                    // pendingPics.
                    if (localPics != null && localPics.size() < 9) {
                        // A null file means no image file could be created, reported as the SD
                        // card being unavailable.
                        cameraFile = ImageFileUtils.createImageFile();
                        if (cameraFile == null) {
                            ToastUtils.showToast(mContext, "sd卡不可用");
                            return;
                        }
                        // Request code 101 routes the result to the camera branch of
                        // onActivityResult.
                        startActivityForResult(IntentUtils2.getCameraIntent(cameraFile), 101);
                    } else {
                        ToastUtils.showToast(mContext, "图片不能超过9张");
                    }
                }

                break;
            /**去图片库选取图片*/
            case R.id.followwork_phote:
                if (dealId.equals("0")) {
                    if (localPics != null && localPics.size() < 9) {
                        Intent cartIntent = new Intent(mContext, ShowPhotoActivity.class);
                        int localCount = 0;
                        if (localPics != null && localPics.size() > 0) {
                            localCount = localPics.size();
                        }
                        // Passes the remaining slots: with 4 pictures held the picker may return
                        // 5.
                        cartIntent.putExtra("count", 9 - localCount);
                        startActivityForResult(cartIntent, 102);
                    } else {
                        ToastUtils.showToast(mContext, "图片不能超过9张");
                    }
                }
                break;
            /**标准内容-上传标准-点击事件*/
            case R.id.tv_uploadStandard:
                Intent standardIntent = new Intent(FollowWorkNodeActivity.this, AllStandardActivity.class);
                standardIntent.putExtra("type", "上传标准");
                standardIntent.putExtra("Stands", uploadStandard);
                startActivity(standardIntent);
                break;
            /**标准内容-施工标准-点击事件*/
            case R.id.tv_constructionStandard:
                Intent constructionIntent = new Intent(FollowWorkNodeActivity.this, AllStandardActivity.class);
                constructionIntent.putExtra("type", "施工标准");
                constructionIntent.putExtra("Stands", constructionStandard);
                startActivity(constructionIntent);
                break;
            /**标准内容-验收标准-点击事件*/
            case R.id.tv_acceptanceStandard:
                Intent acceptanceIntent = new Intent(FollowWorkNodeActivity.this, AllStandardActivity.class);
                acceptanceIntent.putExtra("type", "验收标准");
                acceptanceIntent.putExtra("Stands", acceptanceStandard);
                startActivity(acceptanceIntent);
                break;

            case R.id.followwork_sure:
                if (dealId.equals("0")) {
                    // The 20 threshold applies to the length of the encoded text, the same value
                    // submitFollow sends as "Content".
                    if (EncodeUtils.encode(content).length() >= 20) {
                        submitFollow();
                    } else {
                        ToastUtils.showToast(mContext, "内容不得少于20个字");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 101 (camera) and 102 (gallery) match the ones used in onClick.
        switch (requestCode) {
            case 101:
                // Only the camera branch checks RESULT_OK; the gallery branch relies on the
                // returned Intent being non-null.
                if (resultCode == RESULT_OK) {
                    String imagePath = ImageFileUtils.getPath(cameraFile);
                    LogUtils.info("message", imagePath);
                    PictureImageInfo picture = new PictureImageInfo();
                    picture.ImagePath = imagePath;
                    // Type 1 marks a camera shot, displayed from its URI; Type 2 marks a gallery
                    // path, decoded and resized in LocalPhotoAdapter.
                    picture.Type = 1;
                    picture.uri = Uri.fromFile(cameraFile);
                    if (picture != null) {
                        pendingPics.add(picture);
                    }
                    // Each result starts its own task over the whole pending queue.
                    new UploadPicturesTask().execute();
                }
                break;
            case 102:
                if (data != null) {
                    // The gallery screen returns the chosen files as a "paths" string list.
                    ArrayList<String> addressList = data.getStringArrayListExtra("paths");
                    if (addressList != null) {
                        String path;
                        for (int i = 0; i < addressList.size(); i++) {
                            path = addressList.get(i);
                            PictureImageInfo picture = new PictureImageInfo();
                            picture.ImagePath = path;
                            picture.Type = 2;
                            picture.uri = Uri.parse(path);
                            pendingPics.add(picture);
                        }
                        new UploadPicturesTask().execute();
                    }
                }
                break;
        }
    }

    /**
     * Uploads every queued picture on a worker thread and, on the UI thread, appends the successes
     * to the activity's shared lists.
     */
    private class UploadPicturesTask extends AsyncTask<Void, Void, List<UploadSitePicture>> {
        /**
         * Created when the task is constructed on the UI thread and shown in onPreExecute.
         */
        Dialog progressDialog = ToastUtils.showProgressDialog(mContext, "正在提交...");
        /**
         * Per-batch buffers kept apart from the activity lists until the batch ends, so a thrown
         * exception leaves those lists untouched.
         */
        List<UploadSitePicture> batchPics = new ArrayList<UploadSitePicture>();
        List<PictureImageInfo> batchLocal = new ArrayList<PictureImageInfo>();
        List<String> batchUrls = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected List<UploadSitePicture> doInBackground(Void... params) {
            try {
                for (int i = 0; i < pendingPics.size(); i++) {
                    PictureImageInfo picture = pendingPics.get(i);
                    LogUtils.debug("----图片的路径--", picture.ImagePath);
                    // Integer division by 1024: 1,048,576 bytes gives 1024 KB and takes the
                    // large-image path; 512,000 bytes gives exactly 500 and takes the normal one.
                    long size = getFileSizeKb(picture.ImagePath);
                    LogUtils.debug("----图片的大小--", size + "");
                    String url;
                    // 大于500KB的图片走另一种上传方式
                    if (size > 500) {
                        url = ApiClient.uploadLargeImage(picture.ImagePath);
                    } else {
                        url = ApiClient.uploadImage(picture.ImagePath);
                    }
                    if (!StringUtils.isNullOrEmpty(url)) {
                        // A returned string counts as an uploaded URL only when it begins with
                        // "http".
                        if ("http".equals(url.substring(0, 4))) {
                            UploadSitePicture usp = new UploadSitePicture();
                            usp.picurl = url;
                            // These three lists grow together and only on success, so index i in
                            // uploadedPics, localPics and uploadedUrls refers to the same picture
                            // once onUploadFinished adds the batch to them. The delete handler in
                            // LocalPhotoAdapter relies on that alignment.
                            batchPics.add(usp);
                            batchLocal.add(picture);
                            batchUrls.add(url);
                        } else {
                            // doInBackground runs off the UI thread, so the toast is posted to it.
                            final String failure = "第" + (i + 1) + "张上传失败！";
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtils.showToast(FollowWorkNodeActivity.this, failure);
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtils.showToast(FollowWorkNodeActivity.this, "添加图片失败，检查网络！");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any exception discards the whole batch: the null result makes onUploadFinished
                // show the network toast and add nothing.
                return null;
            }
            // Returns only the pictures uploaded in this batch.
            return batchPics;
        }

        @Override
        protected void onPostExecute(List<UploadSitePicture> result) {
            // onPostExecute runs on the UI thread, so onUploadFinished may touch views and
            // adapters.
            onUploadFinished(result);
        }

        protected void onUploadFinished(List<UploadSitePicture> result) {
            super.onPostExecute(result);
            // The dialog is dismissed only while the activity is not finishing.
            if (FollowWorkNodeActivity.this != null && !FollowWorkNodeActivity.this.isFinishing()) {
                progressDialog.dismiss();
            }
            // The queue is emptied on both outcomes, so failed pictures are not retried by the
            // next task.
            pendingPics.clear();
            if (result != null) {
                // Appends the batch buffers rather than result; a non-null result is the same list
                // as batchPics.
                uploadedPics.addAll(batchPics);
                localPics.addAll(batchLocal);
                uploadedUrls.addAll(batchUrls);
                // The grid is resized before the adapter refreshes so the new column count is in
                // place.
                updateGridLayout();
                localAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.showToast(FollowWorkNodeActivity.this, "网络有问题，请重新上传！");
            }
        }
    }

    /**
     * 获取网络请求 详情信息
     */
    public void loadFollowInfo() {
        // loadStart, loadSuccess and loadFailure drive the base page's loading state; each failure
        // path passes a listener that calls this method again.
        loadStart();
        HashMap<String, String> paris = new HashMap<String, String>();
        paris.put("SourceId", sourceId);
        // GET to "ConstructionScheme" with version "3.7.0" and the source id as the only
        // parameter.
        httpClient.get(
                buildRequestUrl("3.7.0", true, "ConstructionScheme", paris, true),
                new AjaxCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        handleResponse((String) t);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        loadFailure(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadFollowInfo();
                            }
                        });
                    }

                    public void handleResponse(String t) {
                        super.onSuccess(t);
                        if (!StringUtils.isNullOrEmpty(t)) {
                            ConstructionSchemeInfo Info = JsonParser.parse(t, ConstructionSchemeInfo.class);
                            // Only issuccess == 1 fills the page; a parse failure or any other
                            // flag shows the retry view.
                            if (Info != null && Info.issuccess == 1) {
                                // 将内容填充到各控件上
                                workStationText.setText(Info.constructionname);
                                stateText.setText(Info.statename + "-" + Info.nodename);
                                messageText.setText(Info.constructionwarntext);
                                // This setText fires the watcher, which sets content and the
                                // counter.
                                contentEdit.setText(Info.content);

                                if (!StringUtils.isNullOrEmpty(Info.content)) {
                                    // Places the cursor after the loaded text.
                                    contentEdit.setSelection(Info.content.length());
                                }
                                // Baseline the back button compares against to detect edits.
                                originalContent = Info.content;
                                uploadStandard = Info.constructionupstandard;
                                constructionStandard = Info.constructionexecstandard;
                                acceptanceStandard = Info.auditexecstandard;

                                orderId = Info.orderid;
                                // The id is converted to a string for the submit parameters.
                                stageId = Info.genjinid + "";
                                /**施工标准存在，则显示;否则隐藏*/
                                if (!StringUtils.isNullOrEmpty(constructionStandard)) {
                                    constructionStandardView.setVisibility(View.VISIBLE);
                                } else {
                                    constructionStandardView.setVisibility(View.GONE);
                                }
                                /**验收标准存在，则显示;否则隐藏*/
                                if (!StringUtils.isNullOrEmpty(acceptanceStandard)) {
                                    acceptanceStandardView.setVisibility(View.VISIBLE);
                                } else {
                                    acceptanceStandardView.setVisibility(View.GONE);
                                }
                                // Coordinates are taken only when both are present;
                                // Double.parseDouble reads posx as latitude and posy as longitude.
                                if (!StringUtils.isNullOrEmpty(Info.posx) && !StringUtils.isNullOrEmpty(Info.posy)) {
                                    latitude = Double.parseDouble(Info.posx);
                                    longitude = Double.parseDouble(Info.posy);

                                    positionXY = Info.posx + "|" + Info.posy;
                                }

                                String pics = Info.pics;
                                /** 处理图片url,加到图片列表 */
                                if (!StringUtils.isNullOrEmpty(pics)) {
                                    // Comma-separated URLs, e.g. "a.jpg,b.jpg" becomes two entries
                                    // appended to netPicUrls.
                                    String[] netPics = pics.split(",");
                                    for (int i = 0; i < netPics.length; i++) {
                                        netPicUrls.add(netPics[i]);
                                    }
                                }
                                // In view mode the stored position replaces any live location.
                                if (dealId.equals("1")) {
                                    stationText.setText(Info.postion);
                                    position = Info.postion;
                                }
                                updateGridLayout();
                                netAdapter.notifyDataSetChanged();
                                // From here on the back button may ask before discarding edits.
                                isLoaded = true;
                                loadSuccess();
                            } else {
                                loadFailure(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        loadFollowInfo();
                                    }
                                });
                            }
                        } else {
                            loadFailure(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    loadFollowInfo();
                                }
                            });

                        }
                    }
                }, true);
    }

    /**
     * 获取图片的大小(KB)
     *
     * @param path
     * @return
     */
    private long getFileSizeKb(String path) {
        // File.length() is 0 for a missing file, giving 0 KB and the normal upload path.
        File picfile = new File(path);
        return picfile.length() / 1024;
    }

    /**
     * 构建 提交 图片地址串
     *
     * @param allPic
     */
    private void buildPicsString(List<UploadSitePicture> allPic) {
        // Joins URLs in upload order, e.g. two pictures give "u1,u2".
        if (allPic.size() > 0) {
            picsUrls = "";
            for (UploadSitePicture usp : allPic) {
                picsUrls += usp.picurl + ",";
            }

            // Drops the trailing comma, so "a,b," becomes "a,b". With an empty list, picsUrls
            // is reset to null.
            picsUrls = picsUrls.substring(0, picsUrls.length() - 1);
        } else {
            picsUrls = null;
        }
    }

    @Override
    public void onLocationSuccess(LocationInfo locationInfo) {
        // An empty description is treated like a failed fix and shows the red message.
        if (!StringUtils.isNullOrEmpty(locationInfo.getLocationDesc())) {
            stationText.setText(locationInfo.getLocationDesc());
            position = locationInfo.getLocationDesc();
            latitude = locationInfo.getLatitude();
            longitude = locationInfo.getLongitude();

            positionXY = locationInfo.getLongitude() + "|" + locationInfo.getLatitude();
        } else {
            stationText.setText(locationFailedText);
        }
    }

    @Override
    public void onLocationFailed() {
        stationText.setText(locationFailedText);
    }


    /**
     * 网络请求 提交 内容
     */
    public void submitFollow() {
        // The dialog is kept in the field so both callbacks can dismiss it.
        progressDialog = ToastUtils.showProgressDialog(mContext, "正在提交...");
        // Rebuilds picsUrls from the current uploaded list, so deleted thumbnails are left out.
        buildPicsString(uploadedPics);

        HashMap<String, String> paris = new HashMap<String, String>();
        paris.put("followStageId", stageId);
        paris.put("Orderid", orderId);
        paris.put("Content", EncodeUtils.encode(content));
        // Stays null when no photo was uploaded.
        paris.put("pics", picsUrls);
        paris.put("opusername", mApp.getUserInfo().soufunname);
        paris.put("Postion", position);
        paris.put("PosX", latitude + "");
        paris.put("PosY", longitude + "");
        paris.put("FollowType", "1");
        paris.put("SourceId", sourceId);
        // POST to "AddOrderFollow"; FollowType is fixed at "1".
        httpClient.post(
                buildRequestUrl("3.7.0", false, "AddOrderFollow", paris, true),
                new AjaxCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        handleResponse((String) t);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        progressDialog.dismiss();
                        ToastUtils.showToast(mContext, "网络连接失败请检查网络设置后重试");
                    }

                    public void handleResponse(String t) {
                        super.onSuccess(t);
                        if (!StringUtils.isNullOrEmpty(t)) {
                            RequestResult result = JsonParser.parse(t, RequestResult.class);
                            if (result != null && !StringUtils.isNullOrEmpty(result.issuccess)) {
                                // On "1" the server message is shown if present, otherwise a fixed
                                // success text, and the screen closes either way.
                                if (result.issuccess.equals("1")) {
                                    if (!StringUtils.isNullOrEmpty(result.errormessage)) {
                                        progressDialog.dismiss();
                                        ToastUtils.showToast(mContext, result.errormessage);
                                    } else {
                                        progressDialog.dismiss();
                                        ToastUtils.showToast(mContext, "提醒成功");
                                    }
                                    finish();
                                } else {
                                    // Other flags keep the screen open and show the server's error
                                    // message.
                                    progressDialog.dismiss();
                                    ToastUtils.showToast(mContext, result.errormessage);
                                }

                            }
                        }
                    }
                }, true);
    }

    /**
     * Read-only thumbnail adapter over netPicUrls; its delete icons are hidden.
     */
    class NetPhotoAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public NetPhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return netPicUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return netPicUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NetPhotoHolder holder;
            // Standard view-holder reuse: inflate and look up once, then recover the holder from
            // the tag.
            if (convertView == null) {
                holder = new NetPhotoHolder();
                convertView = inflater.inflate(R.layout.nodeacceptance_item, null);
                holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_sitephoto);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_sitephoto_delete);
                convertView.setTag(holder);
            } else {
                holder = (NetPhotoHolder) convertView.getTag();
            }
            // ImageLoader fetches and caches each URL asynchronously into the reused view.
            ImageLoader.getInstance().displayImage(netPicUrls.get(position), holder.thumbView);
            holder.deleteView.setVisibility(View.GONE);
            return convertView;
        }

        class NetPhotoHolder {
            private ImageView thumbView;
            private ImageView deleteView;
        }


    }

    /**
     * Thumbnail adapter over localPics whose delete icon removes a picture from the session's
     * lists.
     */
    class LocalPhotoAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public LocalPhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return localPics.size();
        }

        @Override
        public Object getItem(int position) {
            return localPics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LocalPhotoHolder holder;
            if (convertView == null) {
                holder = new LocalPhotoHolder();
                convertView = inflater.inflate(R.layout.nodeacceptance_item, null);
                holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_sitephoto);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_sitephoto_delete);
                convertView.setTag(holder);
            } else {
                holder = (LocalPhotoHolder) convertView.getTag();
            }
            PictureImageInfo info = localPics.get(position);
            // Camera pictures load straight from their file URI, stretched to fill the cell.
            if (info != null && info.Type == 1) {
                holder.thumbView.setImageURI(info.uri);
                holder.thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            if (info.Type == 2) {
                // Gallery pictures are decoded and scaled to 100×100 on every bind.
                holder.thumbView.setImageBitmap(BitmapUtils.resize(BitmapUtils.loadBitmap(info.ImagePath), 100, 100));
            }
            // A fresh listener is set on each bind so it captures this cell's current position.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the same index from localPics and uploadedPics, which submitFollow
                    // joins into the pics string.
                    localPics.remove(position);
                    uploadedPics.remove(position);
                    updateGridLayout();
                    localAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class LocalPhotoHolder {
            private ImageView thumbView;
            private ImageView deleteView;
        }


    }
}
