/*
 * Lets a user compose and publish a post containing either up to nine pictures or one video, along
 * with a store, a house, a content tag and an optional activity. Pictures and video come back from
 * the DouFang SDK into onActivityResult, which fills mPicList or videoUrl. The other choices come
 * from picker activities started with the CHOOSE_* request codes. Publishing is a chain of
 * AsyncTasks: a video is uploaded once to get videoId, new pictures are compressed on a thread and
 * then uploaded, non-empty text goes through a bad-word check, and finally the video or picture
 * publish request is sent. mPicList carries a trailing "upload" placeholder item, which the grid
 * shows as its add tile and which is removed before the SDK is opened from the add buttons or the
 * grid.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.hc.SearchDFLoupanActivity;
import com.pelmetro.homecloud.entity.PublishInfo;
import com.pelmetro.homecloud.entity.PublishShakingHouseEntity;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.net.NetManager;
import com.pelmetro.homecloud.utils.AlbumAndComera;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.pelmetro.homecloud.utils.LoaderImageExpandUtil;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.utils.uploadvideo.BaiduFileUpLoadTask;
import com.pelmetro.homecloud.view.MyGridView;
import com.google.gson.Gson;
import com.solvivo.app.doufang.DouFangManager;
import com.solvivo.app.doufang.entity.Configuration;
import com.solvivo.app.doufang.entity.DFImageItem;
import com.solvivo.app.doufang.utils.Constants;

import fang.transaction.view.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishHouseSceneActivity extends BaseActivity {

    /**
     * Request codes for the picker activities, matched in onActivityResult. The DouFang SDK's
     * picture and video result arrives there under 1004 instead.
     */
    private static final int CHOOSE_STORE = 104;
    private static final int CHOOSE_HOUSE = 105;
    private static final int CHOOSE_TYPE = 106;
    private static final int CHOOSE_ACTIVITY = 200;
    EditText et_content;
    ImageView iv_item, iv_delete, iv_add_video, iv_add_photo, iv_paly_video;
    RelativeLayout rl_pic;
    private LinearLayout ll_choice;
    private Button bt_publish_df;

    private MyGridView gv_select_pic;
    private UploadAdapter mAdapter;
    private TextView tv_show_msg;

    private Dialog uploadDialog;

    private String companyId;
    private String companyName;
    private String cityName;
    private String cityId;
    private String projName;
    private String newCode;
    private String tagName;
    private String tagId;
    /**
     * Category returned by the house picker. Both publish tasks map "10" to businessType "1" and
     * "1" to "2". Anything else, including null or the "" set after a store change, maps to "3".
     */
    private String category = null;

    String title, content;
    /**
     * Local path of the chosen video. When it is non-empty, the publish button takes the video
     * branch and ignores the picture list.
     */
    private String videoUrl;
    private RelativeLayout rlChooseType;
    private RelativeLayout rlChooseHouse;
    private RelativeLayout rlChooseDianpu;
    private TextView tvDianpu;
    private TextView tvCity;
    private TextView tvHouse;
    private TextView tvType;
    private RelativeLayout rl_choose_activity;
    private TextView tvActivity;
    private String activityName;
    private String activityId;
    /**
     * Identifier returned by the video upload. Once it is set, UploadVideoTask skips uploading
     * again, so a retry after a failed content check or publish reuses it. FiterContentTask also
     * reads it to choose between the video and picture publish. It is cleared together with
     * videoUrl when the video is deleted.
     */
    private String videoId;

    /**
     * Set in initData from the user's identity type. initDouFangSdk and several click cases read
     * it, so it must be set before they run.
     */
    private boolean isDesigner;
    private DouFangManager douFangManager;

    /**
     * Every selected picture, followed by the "upload" placeholder whenever there are fewer than
     * nine. An empty url marks a picture not yet uploaded. A size of 1 therefore means only the
     * placeholder is left, and checkSubmit and checkEdit treat that as no pictures.
     */
    private ArrayList<DFImageItem> mPicList = new ArrayList<>();
    /**
     * Pictures that have a server url, excluding the placeholder, rebuilt by resetNetPic or
     * UploadPicTask. PublishWithUrlTask sends exactly these, in this order.
     */
    private ArrayList<DFImageItem> mNetPicList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first because initData and registerListener use the views it finds.
        // initDouFangSdk runs last because it reads isDesigner, which initData sets.
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_publish_house_scene, true);
        setTitle("抖房");
        setRight1Drawable(R.drawable.title_doubt);
        initView();
        initData();
        registerListener();
        initDouFangSdk();
    }

    private void initDouFangSdk() {
        douFangManager = DouFangManager.getInstance();
        Map<String, String> map = new HashMap<>();
        map.put("type", "music");
        // The SDK material address uses http in test builds and https otherwise. Its query string
        // is built from type=music by NetManager.buildUrl.
        String url = (UtilsLog.isTest ? "http://" : "https://") + UtilsLog.HTTP_HOST_XF + "interface/v2/sdk/getsdkmaterial.aspx" + new NetManager().buildUrl(map);
        Configuration configuration = new Configuration(Constants.JIAJUYUNAPP, url);
        douFangManager.init(configuration);

        // Non-designers are taken straight into the SDK with mode 1, the same value the add-video
        // button uses; the choice comes back through onActivityResult. mPicList is still empty at
        // this point, so no placeholder needs removing.
        if (!isDesigner) {

            douFangManager.startDouFangActivityForResult(this, mPicList, 1);
        }
    }

    @Override
    protected void handleHeaderEventRight1(View v) {
        super.handleHeaderEventRight1(v);
        Intent intent = new Intent(mContext, BaseWebActivity.class);
        // The help page base address comes from the solvivo.server system property, with a fixed
        // default when the property is unset.
        intent.putExtra("url", System.getProperty("solvivo.server", "https://m.portal.example") + "/esf/?c=esf&a=appProtocol&type=4");
        intent.putExtra("useWebTitle", true);
        startActivity(intent);
    }

    @Override
    protected void handleHeaderEventlift() {
        super.handleHeaderEventlift();
        // The header back button goes through the same discard check as the system back key.
        checkEdit();
    }

    /**
     * The publish button is not registered here; initData attaches mOnClick to it only for
     * non-designers.
     */
    private void registerListener() {
        rl_pic.setOnClickListener(mOnClick);
        iv_delete.setOnClickListener(mOnClick);
        iv_add_photo.setOnClickListener(mOnClick);
        iv_add_video.setOnClickListener(mOnClick);
        rlChooseHouse.setOnClickListener(mOnClick);
        rlChooseType.setOnClickListener(mOnClick);
        rlChooseDianpu.setOnClickListener(mOnClick);
        rl_choose_activity.setOnClickListener(mOnClick);
    }

    /**
     * 事件监听实现
     */
    View.OnClickListener mOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_pic:
                    // Opens the player on the local video path. rl_pic is only visible while a
                    // video is chosen.
                    startActivity(
                            new Intent(mContext, PlayVideoActivity.class)
                                    .putExtra("path", videoUrl));
                    break;
                case R.id.iv_delete:
                    // The SDK is told to drop the video through an item that carries only its
                    // path. Clearing videoId as well forces a fresh upload for the next video
                    // chosen.
                    DFImageItem infoItem = new DFImageItem();
                    infoItem.videourl = videoUrl;
                    douFangManager.deletePicItem(infoItem);

                    ll_choice.setVisibility(View.VISIBLE);
                    rl_pic.setVisibility(View.GONE);
                    videoUrl = "";
                    videoId = "";
                    break;

                case R.id.iv_add_photo:
                    // The placeholder is removed so the SDK receives only real pictures;
                    // onActivityResult puts it back. Mode 0 is used here and mode 1 for video.
                    removeUpload();
                    douFangManager.startDouFangActivityForResult(PublishHouseSceneActivity.this, mPicList, 0);
                    break;

                case R.id.iv_add_video:
                    removeUpload();
                    douFangManager.startDouFangActivityForResult(PublishHouseSceneActivity.this, mPicList, 1);
                    break;

                case R.id.rl_choose_dianpu:
                    startActivityForResult(
                            new Intent(mContext, GetCompanyStoreActivity.class)
                                    .putExtra("type", "store"), CHOOSE_STORE);
                    break;

                case R.id.rl_choose_house:
                    // Designers search in their own city, which initData sets. Everyone else must
                    // pick a store first, because that pick supplies cityName.
                    if (isDesigner) {
                        startActivityForResult(
                                new Intent(mContext, SearchDFLoupanActivity.class)
                                        .putExtra("cityname", cityName), CHOOSE_HOUSE);
                    } else {
                        if (StringUtils.isNullOrEmpty(companyName) || StringUtils.isNullOrEmpty(cityName)) {
                            Utils.toast(mContext, "请选择绑定门店");
                        } else {
                            startActivityForResult(
                                    new Intent(mContext, SearchDFLoupanActivity.class)
                                            .putExtra("cityname", cityName), CHOOSE_HOUSE);
                        }
                    }
                    break;

                case R.id.rl_choose_type:
                    startActivityForResult(
                            new Intent(mContext, GetCompanyStoreActivity.class)
                                    .putExtra("type", "tag"), CHOOSE_TYPE);
                    break;


                case R.id.rl_choose_activity:
                    startActivityForResult(
                            new Intent(mContext, ShakingRoomHuoDongtActivity.class), CHOOSE_ACTIVITY);
                    break;


                case R.id.bt_publish_df:
                    // Besides validating, checkSubmit stores the trimmed text in content, which
                    // every later task reads.
                    if (checkSubmit()) {
                        if (!StringUtils.isNullOrEmpty(videoUrl)) {
                            // Without a videoId the video is uploaded first, and UploadVideoTask
                            // continues the chain itself. With one, the upload is skipped.
                            if (StringUtils.isNullOrEmpty(videoId)) {
                                uploadVideoTask = new UploadVideoTask();
                                uploadVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoUrl);
                            } else {
                                // Non-empty text must pass FiterContentTask, which then starts the
                                // right publish task on success.
                                if (!StringUtils.isNullOrEmpty(content)) {
                                    new FiterContentTask().execute();
                                } else {
                                    new PublishWithVideoTask().execute();
                                }
                            }
                        } else {

                            // A picture with an empty url has not been uploaded yet. The
                            // placeholder's url is "upload", so it never counts. For example, two
                            // uploaded pictures and one newly picked one give true, which sends
                            // everything through compressPic and UploadPicTask.
                            boolean isHaveNewPic = false;
                            for (int i = 0; i < mPicList.size(); i++) {
                                if (StringUtils.isNullOrEmpty(mPicList.get(i).url)) {
                                    isHaveNewPic = true;
                                    break;
                                }

                            }
                            if (isHaveNewPic) {
                                compressPic();
                            } else {
                                // Every picture already has a server url, so mNetPicList is
                                // rebuilt from them and no upload is needed.
                                resetNetPic();
                                if (!StringUtils.isNullOrEmpty(content)) {
                                    new FiterContentTask().execute();
                                } else {
                                    new PublishWithUrlTask().execute();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };
    private UploadVideoTask uploadVideoTask;

    private void initData() {
        // The identity type "4" sets isDesigner. Any other value, including null, leaves it false.
        if ("4".equals(mApp.getUserInfo().identityTypeVosId)) {
            isDesigner = true;
        } else {
            isDesigner = false;
        }

        if (isDesigner) {
            // Designers get a notice, a greyed publish button with no click listener, no store
            // row, and their own BCity as the city.
            Utils.toast(mContext, "独立设计师抖房将于近期发布敬请期待");
            bt_publish_df.setClickable(false);
            bt_publish_df.setBackgroundResource(R.drawable.shape_arc_background_ffbdc3c4);
            rlChooseDianpu.setVisibility(View.GONE);
            cityName = mApp.getUserInfo().BCity;
            tvCity.setText(cityName);
        } else {
            bt_publish_df.setClickable(true);
            bt_publish_df.setOnClickListener(mOnClick);
        }

    }

    private void initView() {
        et_content = (EditText) findViewById(R.id.et_content);
        rl_pic = (RelativeLayout) findViewById(R.id.rl_pic);
        iv_item = (ImageView) findViewById(R.id.iv_item);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_delete.setVisibility(View.GONE);
        iv_add_video = (ImageView) findViewById(R.id.iv_add_video);
        iv_add_photo = (ImageView) findViewById(R.id.iv_add_photo);
        iv_paly_video = (ImageView) findViewById(R.id.iv_paly_video);
        ll_choice = (LinearLayout) findViewById(R.id.ll_choice);
        gv_select_pic = (MyGridView) findViewById(R.id.gv_select_pic);
        tv_show_msg = (TextView) findViewById(R.id.tv_show_msg);
        // The picture limit is kept by addUpload, which stops adding the placeholder once the list
        // holds nine items.
        tv_show_msg.setText("图片视频二选一必传，图片 0＜ n ≤ 9张，视频 3 ≤ n ≤ 30s");
        bt_publish_df = (Button) findViewById(R.id.bt_publish_df);
        rlChooseDianpu = (RelativeLayout) findViewById(R.id.rl_choose_dianpu);
        rlChooseHouse = (RelativeLayout) findViewById(R.id.rl_choose_house);
        rlChooseType = (RelativeLayout) findViewById(R.id.rl_choose_type);
        tvDianpu = (TextView) findViewById(R.id.tv_dianpu);
        tvHouse = (TextView) findViewById(R.id.tv_house);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvCity = (TextView) findViewById(R.id.tv_city);
        rl_choose_activity = (RelativeLayout) findViewById(R.id.rl_choose_activity);
        tvActivity = (TextView) findViewById(R.id.tv_choose_activity);
    }

    /**
     * checkSubmit 描述：发布时的各种校验
     */
    private boolean checkSubmit() {
        // Checks run in order, and only the first failure shows its toast.
        content = et_content.getText().toString().trim();

        // Text is optional, but when present it must be at least 5 characters after trimming:
        // "abc" fails, while "" passes.
        if (!StringUtils.isNullOrEmpty(content) && content.length() < 5) {
            Utils.toast(mContext, "发布内容不能少于5个字");
            return false;
        } else if ((mPicList.size() == 0 || mPicList.size() == 1) && StringUtils.isNullOrEmpty(videoUrl)) {
            // A list of size 0 or 1 holds at most the placeholder, so without a video there is
            // nothing to publish. The store is then required only for non-designers and the tag
            // for everyone. House and activity are optional.
            Utils.toast(mContext, "还没上传图片或视频哦～", Toast.LENGTH_SHORT);
            return false;
        } else if (!isDesigner && StringUtils.isNullOrEmpty(companyName)) {
            Utils.toast(mContext, "请选择绑定门店", Toast.LENGTH_SHORT);
            return false;
        } else if (StringUtils.isNullOrEmpty(tagName)) {
            Utils.toast(mContext, "请选择内容类别", Toast.LENGTH_SHORT);
            return false;
        } else {
            return true;
        }

    }

    public void onBackPressed() {
        checkEdit();
    }


    private void checkEdit() {
        // The screen closes at once only when nothing has been entered: no text, at most the
        // placeholder in mPicList, and no video, store, house or tag. Otherwise the user must
        // confirm discarding the edit.
        if (StringUtils.isNullOrEmpty(et_content.getText().toString().trim())
                && mPicList.size() <= 1 && StringUtils.isNullOrEmpty(videoUrl)
                && StringUtils.isNullOrEmpty(companyName) && StringUtils.isNullOrEmpty(projName)
                && StringUtils.isNullOrEmpty(tagName)) {
            finish();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("是否确定放弃本次编辑？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            alertDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHOOSE_STORE:
                if (resultCode == RESULT_OK) {
                    // Extras are stored as returned, even when null. The labels change only for
                    // non-empty names, so an empty city keeps the previous label text.
                    companyName = data.getStringExtra("companyname");
                    companyId = data.getStringExtra("companyid");
                    cityName = data.getStringExtra("cityname");
                    cityId = data.getStringExtra("cityid");
                    if (!StringUtils.isNullOrEmpty(companyName)) {
                        tvDianpu.setText(companyName);
                    }
                    if (!StringUtils.isNullOrEmpty(cityName)) {
                        tvCity.setText(cityName);

                    }
                    //清空楼盘
                    projName = "";
                    // The house picker searches by cityName, so a new store and city invalidate
                    // the earlier house. category becomes "", which the publish tasks map to
                    // businessType "3".
                    newCode = "";
                    category = "";
                    tvHouse.setText("选择楼盘");
                }
                break;
            case CHOOSE_HOUSE:
                // The house picker reports success with result code 1, not RESULT_OK, so that is
                // the only value accepted here.
                if (resultCode == 1) {
                    projName = data.getStringExtra("projectName");
                    newCode = data.getStringExtra("newcode");
                    category = data.getStringExtra("category");
                    tvHouse.setText(projName);
                }
                break;
            case CHOOSE_TYPE:
                if (resultCode == RESULT_OK) {
                    tagName = data.getStringExtra("tagName");
                    tagId = data.getStringExtra("tagId");
                    tvType.setText(tagName);
                }
                break;
            case CHOOSE_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    activityName = data.getStringExtra("activityName");
                    activityId = data.getStringExtra("activityId");
                    // An empty activity name resets the label, so the picker can also be used to
                    // clear the activity.
                    if (StringUtils.isNullOrEmpty(activityName)) {
                        tvActivity.setText("请选择活动");
                    } else {
                        tvActivity.setText(activityName);
                    }
                }
                break;
            // 抖房SDK选择图片或视频返回
            case 1004:
                // On success, the video path and the picture list are read independently, and
                // either may be absent.
                if (resultCode == RESULT_OK) {
                    //选中的信息变化,changecheckedState
                    DouFangManager.getInstance().setCheckedStateChange();
                    //处理播放
                    videoUrl = data.getStringExtra("videopath");
                    // A chosen video switches the screen from the add buttons to its thumbnail,
                    // which comes from the SDK, together with a delete icon.
                    if (!StringUtils.isNullOrEmpty(videoUrl)) {
                        String videoThumbnail = DouFangManager.getInstance().getVideoThumbnail(videoUrl);
                        rl_pic.setVisibility(View.VISIBLE);
                        ll_choice.setVisibility(View.GONE);
                        LoaderImageExpandUtil.displayImage("file://" + videoThumbnail, iv_item);
                        iv_delete.setVisibility(View.VISIBLE);
                    }
                    //处理图片
                    ArrayList<DFImageItem> picturesPathList = (ArrayList<DFImageItem>) data.getSerializableExtra("picturespath");
                    if (picturesPathList != null && picturesPathList.size() > 0) {
                        // The placeholder is taken off before appending so that it ends up last,
                        // then re-added if fewer than nine items remain, and a new adapter shows
                        // the result. Example: 2 pictures plus placeholder, then 3 more chosen,
                        // gives 5 pictures plus placeholder.
                        removeUpload();
                        mPicList.addAll(picturesPathList);
                        addUpload();
                        initAdapter();
                    }
                } else {
                    // On any other result, the placeholder removed before the SDK was opened is
                    // put back.
                    addUpload();
                }
                break;

        }
    }

    /**
     * A fresh adapter is set each time instead of notifying the old one. It reads mPicList
     * directly, so the grid always reflects the current list.
     */
    private void initAdapter() {
        ll_choice.setVisibility(View.GONE);
        gv_select_pic.setVisibility(View.VISIBLE);
        mAdapter = new UploadAdapter();
        gv_select_pic.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compressed copies made by compressPic are temporary files and are removed here. Original
        // picture paths are left alone.
        for (int i = 0; i < mPicList.size(); i++) {
            if (!StringUtils.isNullOrEmpty(mPicList.get(i).compressBitmapPath)) {
                deletePicFile(mPicList.get(i).compressBitmapPath);
            }
        }
        // Releases the SDK only after the temporary files are gone.
        douFangManager.onDestroy();
    }

    private void removeUpload() {
        // Removes only the first placeholder found. The loop stops right after the removal, so the
        // shifted indices are never read.
        for (int i = 0; i < mPicList.size(); i++) {
            if ("upload".equals(mPicList.get(i).url)) {
                mPicList.remove(i);
                break;
            }
        }
    }

    private void addUpload() {
        DFImageItem item = new DFImageItem();
        item.url = "upload";
        // The placeholder is appended only if none exists and the list holds fewer than nine
        // items. So 8 pictures become 9 items, while 9 pictures stay at 9 with no add tile.
        boolean isHaveUpload = false;
        for (int i = 0; i < mPicList.size(); i++) {
            if ("upload".equals(mPicList.get(i).url)) {
                isHaveUpload = true;
                break;
            }
        }
        if (!isHaveUpload && mPicList.size() < 9) {
            mPicList.add(item);
        }

    }

    private void resetNetPic() {
        mNetPicList.clear();
        // Keeps the list order and skips the placeholder and pictures without a url. For example,
        // [A with url, B empty, placeholder] gives [A].
        for (int i = 0; i < mPicList.size(); i++) {
            if (!StringUtils.isNullOrEmpty(mPicList.get(i).url) && !"upload".equals(mPicList.get(i).url))
                mNetPicList.add(mPicList.get(i));
        }
    }

    private void compressPic() {
        // Compression runs on a plain thread so the progress dialog keeps drawing. UploadPicTask
        // dismisses uploadDialog when it finishes.
        uploadDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < mPicList.size(); i++) {
                    // Only local pictures that are neither uploaded nor already compressed are
                    // handled, so a retry after a failed upload reuses earlier compressed files.
                    // Each one gets a new temp file from AlbumAndComera, filled by
                    // ImageUtils.compress with the value 1920, and its path is recorded on the
                    // item.
                    if (!StringUtils.isNullOrEmpty(mPicList.get(i).path)
                            && StringUtils.isNullOrEmpty(mPicList.get(i).url) && StringUtils.isNullOrEmpty(mPicList.get(i).compressBitmapPath)) {
                        String image_new = AlbumAndComera.getTempPath().getAbsolutePath();
                        ImageUtils.compress(mPicList.get(i).path, 1920, image_new);
                        mPicList.get(i).compressBitmapPath = image_new;
                    }
                }
                new UploadPicTask().execute();
            }
        }).start();

    }

    /**
     * Uploads mPicList through HttpApi.uploadPics, then decides on the main thread whether
     * publishing can go on.
     */
    private class UploadPicTask extends AsyncTask<String, Void, ArrayList<DFImageItem>> {
        private boolean isCancel;

        @Override
        protected ArrayList<DFImageItem> doInBackground(String... params) {
            ArrayList<DFImageItem> resultPic = null;
            if (!isCancel) {
                try {
                    // Any exception leaves the result null, which onPostExecute handles the same
                    // way as an empty list.
                    resultPic = HttpApi.uploadPics(mPicList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return resultPic;
        }

        @Override
        protected void onPostExecute(ArrayList<DFImageItem> result) {
            super.onPostExecute(result);
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
            // The placeholder is re-added and the grid rebuilt even when the upload fails, so the
            // user can retry. Publishing continues only if every picture now has a server url;
            // one whose upload failed keeps an empty url.
            if (!isCancel && !isFinishing()) {
                // The returned list only decides whether mNetPicList is filled at all; the
                // contents are rebuilt from mPicList itself.
                if (result != null && result.size() != 0) {
                    resetNetPic();
                } else {
                    mNetPicList.clear();
                }
                for (int i = 0; i < mPicList.size(); i++) {
                    if (StringUtils.isNullOrEmpty(mPicList.get(i).url)) {
                        mNetPicList.clear();
                        break;
                    }
                }
                addUpload();
                initAdapter();
                if (mNetPicList != null && mNetPicList.size() > 0) {
                    if (!StringUtils.isNullOrEmpty(content)) {
                        new FiterContentTask().execute();
                    } else {
                        new PublishWithUrlTask().execute();
                    }
                } else {
                    Utils.toast(mContext, "有部分图片上传失败，请重新提交");
                }
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // isCancel is checked both before the upload in doInBackground and before any
            // follow-up in onPostExecute.
            cancel(true);
            isCancel = true;
        }
    }


    /**
     * Uploads the local video through BaiduFileUpLoadTask. If an id comes back, it continues to
     * the content check or the video publish.
     */
    private class UploadVideoTask extends BaiduFileUpLoadTask implements DialogInterface.OnDismissListener {
        private Dialog mProcessDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up for the whole upload and is dismissed in onPostExecute.
            mProcessDialog = Utils.showProcessDialog(mContext, "正在上传视频...");
        }

        @Override
        protected String doInBackground(String... strings) {
            // The id is written into the activity field, so later publish attempts see it and skip
            // the upload. An empty result is returned as null.
            if (StringUtils.isNullOrEmpty(videoId)) {
                videoId = super.doInBackground(strings);
            }
            return !StringUtils.isNullOrEmpty(videoId) ? videoId : null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            // A cancelled task does nothing further. An empty id shows the failure toast and
            // leaves videoId empty, so the next tap retries the upload.
            if (!isCancelled()) {
                if (!StringUtils.isNullOrEmpty(s)) {
                    if (!StringUtils.isNullOrEmpty(content)) {
                        new FiterContentTask().execute();
                    } else {
                        new PublishWithVideoTask().execute();
                    }

                } else {
                    Utils.toast(mContext, "视频上传失败");
                }
            }
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            cancel(true);
        }
    }

    /**
     * Sends the form fields for an already uploaded video to the video-info endpoint and reports
     * the server's answer.
     */
    class PublishWithVideoTask extends AsyncTask<String, Void, PublishInfo> {
        private Dialog mProcessDialog;
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProcessDialog = Utils.showProcessDialog(mContext, "正在发布...");
            // Dismissing the progress dialog cancels the task.
            mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    cancel(true);
                }
            });
        }

        @Override
        protected PublishInfo doInBackground(String... params) {
            HashMap<String, String> maps = new HashMap<>();

            maps.put("videoid", videoId);
            maps.put("callfrom", "home_df");
            maps.put("name", "家居云抖房视频");
            maps.put("bid", mApp.getUserInfo().customerId);
            maps.put("agentid", mApp.getUserInfo().PassportID);
            maps.put("shopid", companyId);
            maps.put("cityname", cityName);
            maps.put("username", mApp.getUserInfo().PassportUserName);
            maps.put("realname", mApp.getUserInfo().displayName);

            maps.put("tag", tagName);//标签名称
            maps.put("newcode", newCode);
            maps.put("description", content);
            maps.put("tagid", tagId);
            maps.put("lpname", projName);
            maps.put("activityid", activityId);
            maps.put("activityname", activityName);
            // Example of the mapping: category "10" sends businessType "1", "1" sends "2", and a
            // null category sends "3".
            if ("10".equals(category)) {
                maps.put("businessType", "1");
            } else if ("1".equals(category)) {
                maps.put("businessType", "2");
            } else {
                maps.put("businessType", "3");
            }


            PublishInfo bean = null;
            try {
                bean = HttpApi.getBeanByPullXml("/ksf/interface/v2/addvideoinfo.aspx", maps, PublishInfo.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(PublishInfo publashInfo) {
            super.onPostExecute(publashInfo);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            if (publashInfo != null) {
                // This endpoint marks success with result "100". The success dialog cannot be
                // cancelled, and confirming it closes the screen.
                if ("100".equals(publashInfo.result)) {

                    new AlertDialog.Builder(mContext).setTitle("抖房发布成功。视频转码需要15分钟左右，稍后您可在[发布记录]里查看。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setCancelable(false).show();

                } else {
                    // On failure the server's message is shown and the user stays on the screen to
                    // try again.
                    Utils.toast(mContext, publashInfo.message);
                }
            } else {
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            }
        }
    }

    ;

    /**
     * Builds the picture post from the selections and mNetPicList, sends it as JSON, and reports
     * the server's answer.
     */
    class PublishWithUrlTask extends AsyncTask<String, Void, PublishInfo> {
        private Dialog mProcessDialog;
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProcessDialog = Utils.showProcessDialog(mContext, "正在发布...");
            mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    cancel(true);
                }
            });
        }

        @Override
        protected PublishInfo doInBackground(String... params) {
            PublishShakingHouseEntity publishShakingHouseEntity = new PublishShakingHouseEntity();
            publishShakingHouseEntity.setCity(cityName);
            publishShakingHouseEntity.setContent(content);
            publishShakingHouseEntity.setCustomerId(mApp.getUserInfo().customerId);
            // Media type 1 is used both for the post and for each picture entry below.
            publishShakingHouseEntity.setMediatype(1);
            publishShakingHouseEntity.setNewCode(newCode);
            publishShakingHouseEntity.setPassportId(mApp.getUserInfo().PassportID);
            publishShakingHouseEntity.setPassportName(mApp.getUserInfo().PassportUserName);
            publishShakingHouseEntity.setProjname(projName);
            if ("10".equals(category)) {
                publishShakingHouseEntity.businessType = "1";
            } else if ("1".equals(category)) {
                publishShakingHouseEntity.businessType = "2";
            } else {
                publishShakingHouseEntity.businessType = "3";
            }
            publishShakingHouseEntity.deptid = companyId;
            publishShakingHouseEntity.tagid = tagId;
            publishShakingHouseEntity.source = "jiajuyun";
            publishShakingHouseEntity.activityid = activityId;
            publishShakingHouseEntity.activitynm = activityName;

            List<DFImageItem> listNewPic = new ArrayList<>();
            listNewPic.addAll(mNetPicList);
            List<PublishShakingHouseEntity.MideasBean> mideas = new ArrayList<>();
            // Each uploaded picture becomes one media entry with its url, width, height and size,
            // sorted from 1 in list order: three pictures get sort values 1, 2 and 3.
            for (int i = 0; i < listNewPic.size(); i++) {
                PublishShakingHouseEntity.MideasBean mideasBean = new PublishShakingHouseEntity.MideasBean();
                mideasBean.setMediaType(1);
                mideasBean.setSort(i + 1);
                mideasBean.setUrl(listNewPic.get(i).url);
                mideasBean.setXSize(listNewPic.get(i).bitmapWidth);
                mideasBean.setYSize(listNewPic.get(i).bitmapHeight);
                mideasBean.setSize(listNewPic.get(i).bitmapSize);
                mideas.add(mideasBean);
            }

            publishShakingHouseEntity.setMideas(mideas);
            Gson gson = new Gson();
            // The entity is serialized with Gson and passed to HttpApi.HttpGet as its json
            // argument. A test=0 map and a map with the user's sfyt and sfut values go as the
            // other two maps.
            String json = gson.toJson(publishShakingHouseEntity);
            Map<String, String> map_test = new HashMap<>();
            map_test.put("test", "0");
            Map<String, String> map = new HashMap<>();
            map.put("sfyt", mApp.getUserInfo().sfyt);
            map.put("sfut", mApp.getUserInfo().SfutCookie);

            PublishInfo bean = null;
            try {
                bean = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "/doufang/addDouFang", true, map_test, map, json, PublishInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(PublishInfo publashInfo) {
            super.onPostExecute(publashInfo);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            if (publashInfo != null) {
                // Unlike the video endpoint, this one marks success with code "1".
                if ("1".equals(publashInfo.code)) {

                    new AlertDialog.Builder(mContext).setTitle("抖房发布成功。可在[发布记录]里查看。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setCancelable(false).show();

                } else {
                    Utils.toast(mContext, publashInfo.message);
                }
            } else {
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            }
        }
    }

    ;

    /**
     * Sends the user's BCity and the text to the bad-word endpoint. Only rescode "100" lets the
     * publish go on.
     */
    class FiterContentTask extends AsyncTask<String, Void, PublishInfo> {
        private Dialog mProcessDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProcessDialog = Utils.showProcessDialog(mContext, "正在发布...");
            mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    cancel(true);
                }
            });
        }

        @Override
        protected PublishInfo doInBackground(String... params) {
            HashMap<String, String> maps = new HashMap<>();
            maps.put("city", mApp.getUserInfo().BCity);
            maps.put("content", content);

            PublishInfo bean = null;
            try {
                bean = HttpApi.getBeanByPullXml("/kfs/house/webinterface/getContentBadWords.php", maps, PublishInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(PublishInfo publashInfo) {
            super.onPostExecute(publashInfo);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            if (publashInfo != null) {
                if ("100".equals(publashInfo.rescode)) {
                    // An empty videoId means a picture post. This matches the branch that started
                    // the check, because a video post reaches here only after videoId is set.
                    if (StringUtils.isNullOrEmpty(videoId)) {
                        new PublishWithUrlTask().execute();
                    } else {
                        new PublishWithVideoTask().execute();
                    }

                } else {
                    // A rejection shows the server's reason and publishes nothing, so the user can
                    // edit the text and tap again.
                    Utils.toast(mContext, publashInfo.resmsg);
                }
            } else {
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            }
        }
    }


    /**
     * Shows mPicList in the grid, with the placeholder included as the add tile.
     */
    private class UploadAdapter extends BaseAdapter {
        private ViewHolder holder;

        @Override
        public int getCount() {
            return mPicList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.pic_upload_item, null);
                holder.iv_item = (ImageView) convertView
                        .findViewById(R.id.iv_item);

                holder.iv_delete = (ImageView) convertView
                        .findViewById(R.id.iv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Images load from the local path, with ic_add_pic as the drawable passed for when no
            // image is available.
            LoaderImageExpandUtil.displayImage("file://"+mPicList.get(position).path, holder.iv_item, R.drawable.ic_add_pic);

            // The delete icon is hidden on the placeholder and shown on every real picture.
            if ("upload".equals(mPicList.get(position).url)) {
                holder.iv_delete.setVisibility(View.GONE);
            } else {
                holder.iv_delete.setVisibility(View.VISIBLE);
            }

            // Listeners are set again on every bind because a reused view must capture its new
            // position.
            holder.iv_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the placeholder reacts to a tap. It is removed before the SDK opens in
                    // photo mode 0.
                    if ("upload".equals(mPicList.get(position).url)) {
                        removeUpload();
                        douFangManager.startDouFangActivityForResult(PublishHouseSceneActivity.this, mPicList, 0);
                    }
                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // With nine pictures there is no placeholder, so one is appended before an
                    // item is removed. 9 pictures become 8 pictures plus placeholder, which keeps
                    // the add tile available.
                    if (mPicList.size() == 9 && !"upload".equals(mPicList.get(8).url)) {
                        DFImageItem item = new DFImageItem();
                        item.url = "upload";
                        mPicList.add(item);
                    }

                    // The SDK is told about the removal first, while the item is still at this
                    // position.
                    douFangManager.deletePicItem(mPicList.get(position));
                    mPicList.remove(position);

                    // Size 1 means only the placeholder is left, so the grid gives way to the add
                    // buttons again.
                    if (mPicList.size() == 1) {
                        ll_choice.setVisibility(View.VISIBLE);
                        gv_select_pic.setVisibility(View.GONE);
                    } else {
                        notifyDataSetChanged();
                    }
                }
            });
            int screenWidth = ScreenUtils.getScreenPix(mContext).widthPixels;
            ViewGroup.LayoutParams layoutParams = holder.iv_item.getLayoutParams();
            if (layoutParams == null)
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Tiles are square, each a third of the screen width less 20 dp. On a 1080 px screen
            // where 20 dp is 60 px, each tile is 340 px.
            layoutParams.width = (screenWidth - Utils.dip2px(20)) / 3;
            layoutParams.height = (screenWidth - Utils.dip2px(20)) / 3;
            holder.iv_item.setLayoutParams(layoutParams);

            return convertView;
        }

        private class ViewHolder {
            ImageView iv_item;
            ImageView iv_delete;
        }
    }


    /**
     * Missing paths and directories are ignored, and the result of delete is not checked.
     */
    private void deletePicFile(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }


}
