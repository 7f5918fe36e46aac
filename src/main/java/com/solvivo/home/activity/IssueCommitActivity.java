/*
 * Collects one feedback submission: an issue type and an urgency chosen from fixed lists through
 * bottom popups, a free-text description with a live length counter, and up to nine pictures.
 * Pictures from the camera or an album picker come back through onActivityResult and go to
 * PictureUploader. Its results arrive in onUploadFinished, which appends them to netPictures, the
 * shared list behind the adapter, the grid width, the picture limit and the URLs sent on submit.
 * Submitting checks the description length, then posts type and level as 1-based list positions
 * and finishes on success. The camera path and uploaded pictures are kept across instance-state
 * saves.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.utils.PictureUploader;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.widget.DatePickerPopup;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 问题反馈提交页面
 * 
 */
public class IssueCommitActivity extends BaseActivity implements View.OnClickListener, PictureUploader.UploadCallback {

    @ViewInject(id = R.id.rl_issuetype)
    private RelativeLayout issueTypeLayout;
    @ViewInject(id = R.id.tv_issuedescription)
    private TextView issueTypeText;
    @ViewInject(id = R.id.rl_issuelevel)
    private RelativeLayout issueLevelLayout;
    @ViewInject(id = R.id.tv_issuelevel_content)
    private TextView issueLevelText;
    @ViewInject(id = R.id.et_issuedetails)
    private EditText detailEdit;
    /**
     * Mirrors the description as typed, set by the watcher; it stays null until the first edit,
     * and the submit check treats null as empty.
     */
    private String detailText;
    /**
     * Appears only as the denominator of the counter text, for example "25/500"; the watcher does
     * not cut input at this length.
     */
    private int maxDetailLength = 500;
    /**
     * Compared with the description's length after TextUtil.normalize, not with the raw text.
     */
    private final static int minDetailLength = 20;
    @ViewInject(id = R.id.tv_number)
    private TextView numberText;
    @ViewInject(id = R.id.gv_issuecommit_photo)
    private GridView photoGrid;
    @ViewInject(id = R.id.iv_issuecommit_usecamera)
    private ImageView cameraView;
    @ViewInject(id = R.id.iv_issuecommit_usealbum)
    private ImageView albumView;
    /**
     * Checked against netPictures before launching the camera or album, and used to tell the album
     * picker how many more it may return.
     */
    private final static int maxPictureCount = 9;
    /**
     * Holds only the batch being uploaded; each camera or album result clears it before adding its
     * own entries.
     */
    private List<PictureImageInfo> pictureList;
    private PictureAdapter pictureAdapter;
    /**
     * Accumulates every uploaded picture across batches; the adapter, the grid layout and
     * submitFeedback all read this list directly.
     */
    private ArrayList<UploadSitePicture> netPictures = new ArrayList<UploadSitePicture>();
    @ViewInject(id = R.id.btn_issue_commit)
    private Button commitButton;
    /**
     * Order matters: submitFeedback sends a type's index plus one, so "其他" goes as "1" and "产品建议"
     * as "8".
     */
    private List<String> issueTypes = new ArrayList<String>();
    private List<String> urgentLevels = new ArrayList<String>();
    /**
     * Shown when a submit starts and dismissed on every response path.
     */
    private Dialog progressDialog;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_issue_commit);
        setLeft1("返回");
        setTitle("问题反馈");

        bindListeners();

        pictureList = new ArrayList<PictureImageInfo>();
        Intent intent = getIntent();
        // The launching intent must carry extras, since getExtras() is dereferenced directly; its
        // "name" value becomes the initially shown issue type.
        String issueType = intent.getExtras().getString("name");
        issueTypeText.setText(issueType);
        // The adapter reads netPictures rather than its own copy, so it can be attached while no
        // picture exists yet.
        pictureAdapter = new PictureAdapter(mContext);
        photoGrid.setAdapter(pictureAdapter);

        // The lists are filled after the listeners are bound, which is harmless because the popups
        // read them only when clicked.
        initIssueTypes();
        initUrgentLevels();

    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        addDetailWatcher();
        issueTypeLayout.setOnClickListener(this);
        issueLevelLayout.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    /**
     * 监听问题详情的输入
     */
    private void addDetailWatcher() {
        detailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String details = s.toString();
                // Keeping this field in sync lets the submit check run without reading the
                // EditText.
                detailText = details;
                int length = details.length();
                // The counter reflects every change: typing 25 characters shows "25/500".
                numberText.setText(length + "/" + maxDetailLength);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 初始化问题类型
     */
    private List<String> initIssueTypes() {
        // Entries are inserted at explicit positions, and those positions become the questiontype
        // values sent to the server.
        issueTypes.add(0, "其他");
        issueTypes.add(1, "账号问题");
        issueTypes.add(2, "订单修改");
        issueTypes.add(3, "报价问题");
        issueTypes.add(4, "财务问题");
        issueTypes.add(5, "工程问题");
        issueTypes.add(6, "主材问题");
        issueTypes.add(7, "产品建议");
        return issueTypes;
    }

    /**
     * 初始化紧急程度
     */
    private List<String> initUrgentLevels() {
        // "普通" is sent as urgentlevelid "1" and "紧急" as "2".
        urgentLevels.add("普通");
        urgentLevels.add("紧急");
        return urgentLevels;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.rl_issuetype:
            Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "问题反馈提交页", "点击",
                    "修改反馈类型");
            // The placeholder text is not a list entry, so it is passed to the popup as null
            // instead.
            String issue = issueTypeText.getText().toString();
            if (issue.equals("请选择")) {
                issue = null;
            }
            // The cast holds because the field is created as an ArrayList; the popup's confirm
            // callback writes the chosen entry back into the text view, where submitFeedback later
            // looks it up.
            DatePickerPopup change = new DatePickerPopup(this, issue, (ArrayList<String>) issueTypes,
                    new DatePickerPopup.DateSelectListener() {

                        @Override
                        public void confirmClick(String date) {
                            issueTypeText.setText(date);
                        }
                    });
            change.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            break;
        case R.id.rl_issuelevel:
            Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "问题反馈提交页", "点击",
                    "修改紧急程度");
            String level = issueLevelText.getText().toString();
            if (level.equals("请选择")) {
                level = null;
            }
            DatePickerPopup change1 = new DatePickerPopup(this, level, (ArrayList<String>) urgentLevels,
                    new DatePickerPopup.DateSelectListener() {

                        @Override
                        public void confirmClick(String date) {
                            issueLevelText.setText(date);
                        }
                    });
            change1.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            break;
        case R.id.iv_issuecommit_usecamera:
            // The limit counts uploaded pictures only, so pictures still uploading do not count
            // yet.
            if (netPictures != null && netPictures.size() < maxPictureCount) {
                // A null result stops here with a toast, before the camera intent is built.
                cameraFile = ImageFileUtils.createImageFile();
                if (cameraFile == null) {
                    ToastUtils.showToast(mContext, "sd卡不可用");
                    return;
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // "kk" is a 24-hour field, so captures twelve hours apart within one day get
                // different file names.
                String mPictureFile = DateFormat.format("yyyyMMdd_kkmmss", Calendar.getInstance(Locale.CHINA))
                        + ".jpg";
                // Kept in a field because the result arrives later in onActivityResult, and saved
                // in onSaveInstanceState in case the activity is recreated while the camera is
                // open.
                cameraImagePath = ImageFileUtils.getImageDir() + "/" + mPictureFile;
                Uri imageUri = Uri.fromFile(new File(cameraImagePath));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                ToastUtils.showToast(mContext, "图片不能超过" + maxPictureCount + "张");
            }
            break;
        case R.id.iv_issuecommit_usealbum:
            if (netPictures != null && netPictures.size() < maxPictureCount) {
                Intent intent = new Intent(mContext, ShowPhotoActivity.class);
                // The picker receives the remaining room: with 3 uploaded pictures, count is 9 - 3
                // = 6.
                int leastNum = 0;
                if (netPictures != null && netPictures.size() > 0) {
                    leastNum = netPictures.size();
                }
                intent.putExtra("count", maxPictureCount - leastNum);
                startActivityForResult(intent, REQUEST_CODE_ALBUM);
            } else {
                ToastUtils.showToast(mContext, "图片不能超过" + maxPictureCount + "张");
            }
            break;
        case R.id.btn_issue_commit:
            Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "问题反馈提交页", "点击", "提交");
            // A description never typed into leaves detailText null, and it gets the same
            // minimum-length message.
            if (StringUtils.isNullOrEmpty(detailText)) {
                ToastUtils.showToast(mContext, "内容不得少于20字");
                break;
            } else if (!StringUtils.isNullOrEmpty(detailText) && TextUtil.normalize(detailText).length() < minDetailLength) {
                ToastUtils.showToast(mContext, "内容不得少于" + minDetailLength + "个字");
                break;
            }
            submitFeedback();
            break;
        }
    }

    // 拍照回调
    private static final int REQUEST_CODE_CAMERA = 101;
    // 选择照片回调
    private static final int REQUEST_CODE_ALBUM = 102;
    private File cameraFile;
    String cameraImagePath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        // Some camera apps return a data intent even when EXTRA_OUTPUT is set, others return null;
        // both branches upload one picture, reading the path from cameraImagePath.
        case REQUEST_CODE_CAMERA:
            // Only a successful capture is processed; a cancelled capture leaves pictures
            // unchanged.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String imagePath = cameraImagePath;
                    // Clearing first makes the uploader receive only this capture, not earlier
                    // batches.
                    pictureList.clear();
                    PictureImageInfo info = new PictureImageInfo();
                    info.ImagePath = imagePath;
                    // This branch marks the entry Type 1 and takes the uri from the returned
                    // intent, while the other branches use Type 2 and a uri parsed from the path.
                    info.Type = 1;
                    info.uri = data.getData();
                    if (info != null) {
                        pictureList.add(info);
                    }
                    PictureUploader uploadPicUtils = new PictureUploader(this, pictureList);
                    uploadPicUtils.upload();
                    // Refreshing here does not show the new picture yet, since the adapter reads
                    // netPictures, which changes only in onUploadFinished.
                    pictureAdapter.notifyDataSetChanged();
                    pictureAdapter.notifyDataSetInvalidated();
                } else {
                    pictureList.clear();
                    PictureImageInfo info = new PictureImageInfo();
                    info.ImagePath = cameraImagePath;
                    info.Type = 2;
                    info.uri = Uri.parse(cameraImagePath);
                    pictureList.add(info);
                    PictureUploader uploadPicUtils = new PictureUploader(this, pictureList);
                    uploadPicUtils.upload();
                }
            }
            break;
        case REQUEST_CODE_ALBUM:
            // This branch checks data and its "paths" list but not resultCode.
            if (data != null) {
                ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("paths");
                if (stringArrayListExtra != null) {
                    pictureList.clear();
                    // Each returned path becomes a Type 2 entry, and the whole batch goes to one
                    // uploader.
                    for (int i = 0; i < stringArrayListExtra.size(); i++) {
                        String string = stringArrayListExtra.get(i);
                        PictureImageInfo info = new PictureImageInfo();
                        info.ImagePath = string;
                        info.Type = 2;
                        info.uri = Uri.parse(string);
                        pictureList.add(info);
                    }
                    PictureUploader uploadPicUtils = new PictureUploader(this, pictureList);
                    uploadPicUtils.upload();
                }
            }
            break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so a drag or release never hides the keyboard by itself.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (v != null && isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        // The event is still passed on, so the view that was touched also receives it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window rectangle; any other focused view yields false.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int location[] = { 0, 0 };
            // 获取当前正处于编辑状态的输入框所占区域的左上角在窗口中的位置。
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on the border counts as outside.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // A view with no window token is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 更新图片gridview布局
     */
    private void updatePhotoGridLayout() {
        // With 3 pictures at density 2.0 the grid becomes 3 × 104 × 2 = 624 px wide with 200 px
        // columns, keeping every picture in one row.
        int size = netPictures.size();
        int length = 100;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Each item reserves 4 dp beyond its 100 dp width for the gap; with no pictures the width
        // is 0.
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
        photoGrid.setLayoutParams(params);
        photoGrid.setColumnWidth(itemWidth);
        // This spacing is in raw pixels, unlike the density-scaled widths above.
        photoGrid.setHorizontalSpacing(5);
        photoGrid.setStretchMode(GridView.NO_STRETCH);
        // One column per picture, matching the width computed above.
        photoGrid.setNumColumns(size);
    }

    /**
     * 提交意见反馈
     */
    private void submitFeedback() {
        progressDialog = ToastUtils.showProgressDialog(mContext, "正在提交...");
        HashMap<String, String> map = new HashMap<String, String>();
        // indexOf returns -1 for text not in the list, such as the placeholder, so questiontype is
        // then sent as "0"; the same holds for the level.
        int type = issueTypes.indexOf(issueTypeText.getText().toString());
        int level = urgentLevels.indexOf(issueLevelText.getText().toString());
        map.put("questiontype", "" + (type + 1));
        map.put("urgentlevelid", "" + (level + 1));
        // The description is read from the EditText here, not from detailText.
        map.put("questiondescription", detailEdit.getText().toString());
        // The guard keeps joinPictureUrls from receiving an empty list.
        if (netPictures.size() != 0) {
            String picUris = joinPictureUrls(netPictures);
            if (!StringUtils.isNullOrEmpty(picUris)) {
                map.put("questionimgs", picUris);
            }
        }
        httpClient.post(buildRequestUrl("3.9.0", false, "SubmitFeedback", map, true),
                new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // An empty body counts as a network problem.
                        if (!StringUtils.isNullOrEmpty(t)) {
                            RequestResult bean = JsonParser.parse(t, RequestResult.class);
                            // A response without issuccess, or one that does not parse, dismisses the
                            // progress dialog and shows a network message.
                            if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {
                                // Only issuccess "1" with an empty errormessage counts as success
                                // and closes the page; "1" with a message shows that message and
                                // stays.
                                if (bean.issuccess.equals("1")) {
                                    if (!StringUtils.isNullOrEmpty(bean.errormessage)) {
                                        progressDialog.dismiss();
                                        ToastUtils.showToast(mContext, bean.errormessage);
                                    } else {
                                        progressDialog.dismiss();
                                        ToastUtils.showToast(mContext, "提交成功！");
                                        finish();
                                    }
                                } else {
                                    // Any issuccess other than "1" shows the server's
                                    // errormessage.
                                    progressDialog.dismiss();
                                    ToastUtils.showToast(mContext, bean.errormessage);
                                }
                            } else {
                                progressDialog.dismiss();
                                ToastUtils.showToast(mContext, "网络异常，请稍后重试");
                            }
                        } else {
                            progressDialog.dismiss();
                            ToastUtils.showToast(mContext, "网络异常，请稍后重试");
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // Dismisses only when a dialog was created, then reports the failure.
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        ToastUtils.showToast(mContext, "提交失败，请再次尝试！");
                    }
                }, true);
    }

    /**
     * 将图片地址用“|”拼接起来
     */
    private String joinPictureUrls(List<UploadSitePicture> allPics) {
        // Builds "a|b|" for two URLs a and b, then drops the last character to give "a|b". Callers
        // must pass a non-empty list, because an empty one would make substring end at -1 and
        // throw.
        String allUrls = "";
        for (int i = 0; i < allPics.size(); i++) {
            allUrls += allPics.get(i).picurl + "|";
        }
        allUrls = allUrls.substring(0, allUrls.length() - 1);
        return allUrls;
    }

    @Override
    public void onUploadFinished(List<PictureImageInfo> mLocalPic, List<UploadSitePicture> mNetPic) {
        // Appends rather than replaces, so pictures from earlier batches stay until deleted.
        for (UploadSitePicture uploadSitePicture : mNetPic) {
            netPictures.add(uploadSitePicture);
        }
        // The grid is resized before the adapter refresh so the new column count matches the
        // picture count.
        updatePhotoGridLayout();
        pictureAdapter.notifyDataSetChanged();
        pictureAdapter.notifyDataSetInvalidated();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onRestoreInstanceState so a capture started before recreation still finds
        // its file path.
        outState.putString("filePath", cameraImagePath);
        Bundle b = new Bundle();
        // UploadSitePicture must be Parcelable to go into this list; it is nested in a bundle
        // under "b".
        b.putParcelableArrayList("list", netPictures);
        outState.putBundle("b", b);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored values fill only fields that are still empty.
        if (TextUtils.isEmpty(cameraImagePath)) {
            cameraImagePath = savedInstanceState.getString("filePath");
        }
        if (netPictures == null || netPictures.size() == 0) {
            // Expects the "b" bundle written by onSaveInstanceState above.
            netPictures = savedInstanceState.getBundle("b").getParcelableArrayList("list");
        }
    }

    /**
     * 图片适配器
     * 
     */
    private class PictureAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public PictureAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count follows netPictures directly, so callers must notify after changing that
            // list.
            return netPictures.size();
        }

        @Override
        public Object getItem(int pos) {
            return netPictures.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PictureViewHolder holder = null;
            if (convertView == null) {
                holder = new PictureViewHolder();
                // Inflated with no parent; the holder is stored in the tag so recycled rows skip
                // the lookups.
                convertView = inflater.inflate(R.layout.issuecommit_image_item, null);
                holder.pictureView = (ImageView) convertView.findViewById(R.id.iv_issuedetails_picture);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_issuedetails_picture_delete);
                convertView.setTag(holder);
            } else {
                holder = (PictureViewHolder) convertView.getTag();
            }

            UploadSitePicture info = netPictures.get(position);
            holder.pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Requests a 100 × 100 version of the picture URL, matching the 100 dp cells set by
            // updatePhotoGridLayout.
            ImageLoader.getInstance().displayImage(StringUtils.getResizedImageUrl(info.picurl, 100, 100, true), holder.pictureView);
            // The listener is replaced on every bind so a recycled row deletes the picture it now
            // shows.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the entry at the position bound when this row was last drawn, then
                    // resizes the grid and refreshes it.
                    netPictures.remove(position);
                    updatePhotoGridLayout();
                    pictureAdapter.notifyDataSetChanged();
                    pictureAdapter.notifyDataSetInvalidated();
                }
            });
            return convertView;
        }

        class PictureViewHolder {
            private ImageView pictureView;
            private ImageView deleteView;
        }
    }

}
