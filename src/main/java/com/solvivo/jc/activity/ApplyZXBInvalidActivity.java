/*
 * Screen where a user writes a reason and attaches up to nine pictures to ask for a given 装修保
 * record to be voided, then submits the request. Pictures come from the gallery picker or the
 * camera through the popup window and go to PictureUploader. They come back through
 * onUploadFinished and are appended to netPics, which the grid adapter and the image viewer both
 * read. The text watcher keeps hasInputContent in step with the reason box; that flag gates
 * submitting and decides whether leaving asks for confirmation. Submitting sends the ids, the
 * reason and the picture URLs joined by semicolons to AbolishSubmit, and the screen closes when
 * the success flag is "1".
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UploadSitePicture;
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
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * @description 申请装修保作废及提交审核界面
 */
public class ApplyZXBInvalidActivity extends BaseActivity implements OnClickListener, PictureUploader.UploadCallback {

    @ViewInject(id = R.id.tv_wordcount_tip)
    private TextView tvWordCountTip;  // 文字计数显示

    @ViewInject(id = R.id.et_rejectreason)
    private EditText etRejectReason; // 作废理由编辑框

    @ViewInject(id = R.id.gv_img_ar)
    private GridView gvImages; // 图片缩略显示控件

    @ViewInject(id = R.id.btn_commitaudit)
    private Button btnCommitAudit; // 提交按钮

    private PopupWindow popupWindow; // 弹出对话框

    /**
     * Holds only the batch just picked or shot; it is cleared before each new batch, so pictures
     * already uploaded are not handed to the uploader again.
     */
    private List<PictureImageInfo> localPics; // 待上传图片

    private File tempFile; // 临时文件媒介

    private Dialog loadingDialog; // 正在提交进度对话框

    private String zhuangXiuBaoId; // 装修保ID

    private String orderId; // 订单号

    private ConfirmDialog confirmDialog; // 确认退出Dialog

    /**
     * Feeds the grid, the image viewer, the gallery limit and the submitted images parameter; it
     * grows in onUploadFinished and shrinks when a delete icon is tapped.
     */
    private ArrayList<UploadSitePicture> netPics = new ArrayList<UploadSitePicture>(); // 已上传图片URL地址

    private PictureAdapter picAdapter = null; // 缩略图适配器

    /**
     * True only while the trimmed reason is non-empty; the text watcher sets it, and the submit
     * and exit handling read it.
     */
    private boolean hasInputContent = false; // 主体内容输入标识

    /**
     * Maps a grid position to the view first inflated for it, so each position is built once and
     * later binds reuse that view instead of the GridView's convertView.
     */
    private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_layout_applyreject);
        setTitle("申请装修保作废");
        setLeft1("返回");

        // 设置是否屏蔽输入状态栏隐藏操作
        isShouldHideInput(true);

        initListeners(); // 设置控件及相关事件的监听

        Intent intent = getIntent();

        // Both ids are put into the request map as zhuangxiubaoid and orderid; a missing extra
        // leaves the value null.
        zhuangXiuBaoId = intent.getStringExtra("ZhuangXiuBaoId"); // 获取装修保id

        orderId = intent.getStringExtra("orderId"); // Order Id

        localPics = new ArrayList<PictureImageInfo>();

        picAdapter = new PictureAdapter(this);

        gvImages.setAdapter(picAdapter); // 设置适配器

        // The popup is built here because onBackPressed and the grid's add cell use it without a
        // null check.
        initPopupWindow(); // 下方弹出对话框设置

        Analytics.EventTracker.trackPage(LogUtils.pagePrefix + "-" + LogUtils.pageSection +"-" +"申请装修保作废");
    }

    /**
     * Colours the remaining count red: the span starts at index 6, just after the six-character
     * prefix 您还可以输入, and ends before the final 字. For "您还可以输入12字" (length 9) it covers indices 6
     * to 8, the digits "12". A prompt in any other shape would move the coloured range off the
     * number.
     */
    private void showWordCountTip(String prompt) {
        SpannableString spanString = new SpannableString(
                prompt);

        ForegroundColorSpan span = new ForegroundColorSpan(
                Color.RED);
        spanString.setSpan(span, 6,
                prompt.length() - 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tvWordCountTip.setText(spanString);
    }

    @Override
    public void onBackPressed() {
        // 按返回键时先关闭照片选择弹窗
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        // 直接退出或者确认放弃作废申请
        if (hasInputContent) {
            // With a reason typed the confirm dialog decides; with none the screen closes
            // directly.
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    // 设置监听方法
    private void initListeners() {
        // 1、设置提交按钮
        btnCommitAudit.setOnClickListener(this);

        // 2、设置图片缩略控件的监听
        gvImages.setOnItemClickListener(itemClickListener);

        // 3、内容输入框触摸事件处理
        etRejectReason.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the reason box the parent is told not to intercept, so a
                // scrolling parent does not take drags meant for the box's own text; ACTION_UP
                // hands interception back to the parent.
                v.getParent().requestDisallowInterceptTouchEvent(true); // 将事件交到子控件处理，父控件不再拦截
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false); // 松掉，取回控制权
                        break;
                }
                // Returning false leaves the event to the EditText, so cursor placement and text
                // selection still work.
                return false;
            }
        });

        // 3、添加内容输入监听
        etRejectReason.addTextChangedListener(textWatcher);

        // 4、左上角返回按钮退出
        baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header's back area also goes through confirmExit, so a typed reason is not
                // discarded without asking.
                confirmExit();
            }
        });
    }

    /**
     * @description 退出前确认是否放弃作废申请
     */
    private void confirmExit() {
        // The dialog is built only when a reason is present; its left button dismisses and
        // finishes, and the right button only dismisses and keeps the screen.
        if (hasInputContent) {
            confirmDialog = new ConfirmDialog(this.mContext, "", "放弃作废申请？", -1, "确定", "取消", new ConfirmDialog.ConfirmDialogListener() {

                @Override
                public void rightClick() {
                    confirmDialog.dismiss();
                }

                @Override
                public void leftClick(String content) {
                    confirmDialog.dismiss();
                    finish();
                }
            });
            confirmDialog.show();
        } else {
            finish();
        }
    }

    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position equal to the picture count is the trailing add cell, which exists only
            // while there are fewer than nine pictures. Any lower position opens the viewer on all
            // uploaded URLs, starting at the tapped one: with 3 pictures, position 3 opens the
            // picker and position 1 shows the second picture.
            int size = netPics.size();

            if (position == size) {
                Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection +"-" +"申请装修保作废","点击","上传凭证");
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            } else {
                Intent intent = new Intent(ApplyZXBInvalidActivity.this, ImagePagerActivity.class);
                List<String> urlList = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    urlList.add(netPics.get(i).picurl);
                }
                intent.putStringArrayListExtra("url", (ArrayList<String>) urlList);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        }
    };

    private void initPopupWindow() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);

        View popView = null;

        popView = mLayoutInflater.inflate(R.layout.change_sitephoto_select, null);

        popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        ImageView iv_site_select_close = (ImageView) popView.findViewById(R.id.iv_site_select_close);

        LinearLayout ll_site_picture = (LinearLayout) popView.findViewById(R.id.ll_site_picture);

        LinearLayout ll_site_photograph = (LinearLayout) popView.findViewById(R.id.ll_site_photograph);
        // 弹窗需要自行设置关闭事件，否则无法取消
        iv_site_select_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        ll_site_picture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApplyZXBInvalidActivity.this, ShowPhotoActivity.class);
                // The picker is told how many more pictures may be chosen, so the total stays at
                // nine: with 4 uploaded, count is 5. The result returns under request code 102.
                int count = 9 - netPics.size();
                intent.putExtra("count", count);
                startActivityForResult(intent, 102);
                popupWindow.dismiss();
            }
        });

        ll_site_photograph.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes into a fresh file kept in tempFile; the camera's result intent
                // is not read, and onActivityResult reads this file under request code 101.
                tempFile = ImageFileUtils.createImageFile();
                startActivityForResult(CameraIntentUtils.getCameraIntent(tempFile), 101);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_commitaudit:
                // 点击了提交申请按钮
                Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection +"-" +"申请装修保作废","点击（其它位置）","提交审核");
                // Submission needs a non-blank reason; pictures are optional.
                if (!hasInputContent) {
                    ToastUtils2.showToast(this, "为了更好的解决问题，请您填写问题描述");
                } else {
                    // 正式提交审核
                    submitAbolish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result is accepted only with RESULT_OK and an existing file, and is uploaded as
        // a one-item batch with Type 1.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (tempFile != null && tempFile.exists()) {

                String imagePath = tempFile.getAbsolutePath();
                PictureImageInfo info = new PictureImageInfo();
                info.ImagePath = imagePath;
                info.Type = 1;
                info.uri = Uri.fromFile(tempFile);
                // Clearing before adding keeps earlier batches, already in netPics, out of this
                // upload.
                localPics.clear();
                localPics.add(info);
                PictureUploader uploadPicUtils = new PictureUploader(mContext, localPics);
                uploadPicUtils.upload();
            } else {
                ToastUtils2.showToast(mContext, "tempFile bu");
            }
        }
        // For a gallery result resultCode is not checked, only that data carries a non-empty
        // "paths" list. Each path becomes a Type 2 entry parsed as a Uri, and the whole batch goes
        // to one uploader.
        if (requestCode == 102 && data != null) {


            ArrayList<String> result = data.getStringArrayListExtra("paths");

            LogUtils.debug("paths", String.valueOf(result));
            if (result != null && result.size() > 0) {
                localPics.clear();
                for (String string : result) {
                    PictureImageInfo info = new PictureImageInfo();
                    info.ImagePath = string;
                    info.Type = 2;
                    info.uri = Uri.parse(string);
                    localPics.add(info);
                }
                PictureUploader uploadPicUtils = new PictureUploader(mContext, localPics);
                uploadPicUtils.upload();
            }
        }
    }

    /**
     * @description 提交作废申请
     */
    private void submitAbolish() {
        // 显示提交接口等待
        loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");

        // The request carries the ids, the reason under Desc, and images only when at least one
        // picture was uploaded.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("zhuangxiubaoid", zhuangXiuBaoId);
        map.put("orderid", orderId);

        // AbolishSubmit接口需要加的请求参数
        String desString = etRejectReason.getText().toString();

        // A null or empty reason is sent as an empty string rather than being left out.
        if (StringUtils.isNullOrEmpty(desString)) {
            desString = "";
        }

        map.put("Desc", desString);
        // The size check matters: joinPicUrls cuts its last character and needs at least one URL.
        if (netPics.size() != 0) {
            String picUris = joinPicUrls(netPics);
            if (!StringUtils.isNullOrEmpty(picUris))
                map.put("images", picUris);
        }

        // The loading dialog opened above is closed on both the success path and the failure path.
        mHttpApi.sendRequest(paramFactory("v4.4", false, "AbolishSubmit", map, true), new AjaxCallBack() {
            @Override
            public void onSuccess(Object o) {
                // 提交请求返回后
                handleSubmitResult((String) o);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // 请求失败处理
                super.onFailure(t, errorNo, strMsg);

                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
                ToastUtils2.showToast(mContext, "提交失败，请再次尝试！");
            }

            public void handleSubmitResult(String t) {
                // 处理结果
                // 取消progress
                super.onSuccess(t);

                loadingDialog.dismiss();

                // 对结果进行处理
                if (!StringUtils.isNullOrEmpty(t)) {
                    // Only issuccess equal to "1" counts as success and closes the screen. Any
                    // other value shows the server's errormessage, while an empty body or an
                    // unparsable result shows a generic network message.
                    RequestResult result = JsonParser.fromJson(t, RequestResult.class);
                    if (result != null) {
                        if ("1".equals(result.issuccess)) {
                            // 提交成功，提示toast
                            ToastUtils2.showToast(mContext, "您的申请已成功提交，可通过查看装修保按钮查看处理结果！");
                            finish();
                        } else {
                            ToastUtils2.showToast(mContext, result.errormessage);
                        }
                    } else {
                        ToastUtils2.showToast(mContext, "网络异常，请稍后重试");
                    }
                } else {
                    ToastUtils2.showToast(mContext, "网络异常，请稍后重试");
                }
            }
        }, true);
    }

    /**
     * Builds "url1;url2;...;" and then drops the trailing semicolon: for URLs a and b the result
     * is "a;b". The list must be non-empty, because the final cut assumes at least one appended
     * separator.
     */
    private String joinPicUrls(List<UploadSitePicture> allPics) {
        // 合并图片Urls为一个字符串
        String allUrls = "";
        for (int i = 0; i < allPics.size(); i++) {
            allUrls = allUrls + allPics.get(i).picurl + ";";
        }

        // 截取末尾的；
        allUrls = allUrls.substring(0, allUrls.length() - 1);

        return allUrls;
    }

    @Override
    public void onUploadFinished(List<PictureImageInfo> mLocalPic, List<UploadSitePicture> mNetPic) {
        // A missing or empty result is reported as a connection problem; whatever did come back is
        // still appended.
        if (mNetPic == null || mNetPic.size() == 0) {
            ToastUtils2.showToast(mContext, "网络连接异常，请稍后重试");
        }

        if (mNetPic != null) {
            for (UploadSitePicture uploadSitePicture : mNetPic) {
                netPics.add(uploadSitePicture);
            }
        }
        // Refreshes the grid so the new thumbnails appear and the add cell moves to the end.
        picAdapter.notifyDataSetChanged();
    }

    // 设置内容输入监听器
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Counts use the trimmed text, so leading and trailing spaces neither count as input
            // nor use up the 500 limit.
            if (StringUtils.isNullOrEmpty(s.toString().trim())) {
                // 用户删除完后，又继续删除
                hasInputContent = false;
                tvWordCountTip.setText("您还可以输入500字");
            } else {
                // 用户输入了信息
                hasInputContent = true;
                int wordCount = s.toString().trim().length();
                // From 50 remaining downward the tip switches to the red form: 460 trimmed
                // characters give 40 with red digits, while 400 give 100 in plain text.
                int canInput = 500 - wordCount;
                if (canInput <= 50) {
                    // 文字剩余量小于等于50的时候，动态显示剩余文字个数，并且变色
                    showWordCountTip("您还可以输入" + String.valueOf(canInput) + "字");
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append("您还可以输入").append(String.valueOf(canInput)).append("字");
                    tvWordCountTip.setText(builder);
                }
            }
        }
    };

    private class PictureAdapter extends BaseAdapter {

        class ViewHolder {
            private ImageView ivPicture;
            private ImageView ivDelete;
        }

        private LayoutInflater inflater;

        public PictureAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One extra cell holds the add button until nine pictures exist: 3 pictures give 4
            // cells, and 9 give exactly 9 with no add cell.
            return netPics.size() < 9 ? netPics.size() + 1 : 9;
        }

        @Override
        public Object getItem(int position) {
            return netPics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views come from viewCache by position rather than from convertView; the holder is
            // stored as the tag when the view is first inflated.
            if (viewCache.containsKey(position) && viewCache.get(position) != null) {
                convertView = viewCache.get(position);
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.issuecommit_image_item, null);
                holder.ivPicture = (ImageView) convertView.findViewById(R.id.iv_issuedetails_picture);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_issuedetails_picture_delete);
                convertView.setTag(holder);
                viewCache.put(position, convertView);
            }
            holder.ivPicture.setScaleType(ScaleType.FIT_XY);
            // An empty list and a position equal to the size both show the add image with the
            // delete icon hidden.
            if (netPics.isEmpty() || netPics == null) {
                // 图片不存在的时候
                holder.ivPicture.destroyDrawingCache();
                holder.ivPicture.setImageResource(R.drawable.add_evidence);
                holder.ivDelete.setVisibility(View.GONE);
            } else if (position == netPics.size()) {
                // 最后一张总是在图片不超过9张的情况下显示添加凭证的图片按钮
                holder.ivPicture.destroyDrawingCache();
                holder.ivPicture.setImageResource(R.drawable.add_evidence);
                holder.ivDelete.setVisibility(View.GONE);
            } else {
                holder.ivPicture.destroyDrawingCache();
                UploadSitePicture info = netPics.get(position);
                holder.ivDelete.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().displayImage(mContext, info.picurl, holder.ivPicture);
            }
            // The listener captures this bind's position. Removing an entry shifts the later
            // pictures down one place, and the refresh rebinds every cell.
            holder.ivDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    netPics.remove(position);
                    picAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

}
