/*
 * Runs the site-patrol screen: the user writes an inspection note, adds up to nine photos by
 * camera or album, and the device location is fetched through GPSInfoProvider, whose callbacks
 * fill the location label and the coordinates. Each new photo is queued in photoAllListdefault,
 * and an UploadPicTask uploads the queue. Each successful upload is appended to allPic and
 * photoAllList in the same order, so the grid and the URL list share indices. checkBtnStatus
 * recolors the submit button whenever the text length or uploaded-photo count crosses the minimums
 * that onCreate reads from role info. Submitting checks network, text and photo counts, then posts
 * the coordinates, user name, comma-joined photo URLs, position text, order id and cleaned text,
 * and closes the screen when the server reports success.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Activity;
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Geocoder;
import com.pelmetro.homecloud.entity.PictureImageInfo;
import com.pelmetro.homecloud.entity.RequestResult;
import com.pelmetro.homecloud.entity.RoleAuthInfo;
import com.pelmetro.homecloud.entity.UploadSitePicture;
import com.pelmetro.homecloud.entity.zxb.LocationInfo;
import com.pelmetro.homecloud.manager.AuthDBManager;
import com.pelmetro.homecloud.manager.XmlParserManager;
import com.pelmetro.homecloud.nethome.AgentApi;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.AlbumAndComera;
import com.pelmetro.homecloud.utils.GPSInfoProvider;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.utils.RoleAuthInfoUtils;
import com.pelmetro.homecloud.utils.SFRegexes;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.SolvivoDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 工地巡查界面
 */
public class SiteCheckActivity extends ZXBBaseActivity implements GPSInfoProvider.BLocationListener{

    @ViewInject(id = R.id.site_station)
    private TextView site_station;

    @ViewInject(id = R.id.sitecheck_edit)
    private EditText sitecheck_edit;

    @ViewInject(id = R.id.sitecheck_inputNum)
    private TextView sitecheck_inputNum;

    @ViewInject(id = R.id.sitecheck_camera)
    private ImageView sitecheck_camera;

    @ViewInject(id = R.id.sitecheck_phote)
    private ImageView sitecheck_phote;

    @ViewInject(id = R.id.ll_station)
    private LinearLayout ll_station;


    @ViewInject(id = R.id.tv_sumbit)
    private TextView tv_sumbit;

    @ViewInject(id = R.id.sitecheck_gv)
    private GridView sitecheck_gv;

    /**
     * Camera output file, chosen just before the shot intent starts and read back in
     * onActivityResult to compress and preview the photo.
     */
    private File tempFile;
    /**
     * Only uploads whose returned URL starts with http are appended, always together with the
     * matching entry in photoAllList, so index i in both lists is the same photo.
     */
    private List<UploadSitePicture> allPic = new ArrayList<UploadSitePicture>();//图片地址
    private GridAdapter adapter;//照片墙adapter
    private List<PictureImageInfo> photoAllList = new ArrayList<PictureImageInfo>();//该list用来显示图片
    /**
     * Acts as a pending queue: onActivityResult adds to it, UploadPicTask uploads every entry, and
     * onPostExecute clears it so the next batch does not upload the same photos again.
     */
    private List<PictureImageInfo> photoAllListdefault = new ArrayList<PictureImageInfo>();//该list用来上传图片
    private List<String> photolist = new ArrayList<String>();//已上传图片地址
    private String content,orderid;
    private String picurls,businessarea,locationnew,Content;
    public String newlocation ;
    private double longitude,latitude;
    private SpannableString sp;
    private boolean isNETWORK;
    private Dialog dialog;
    private static final int TAKE_PICTURE = 101;// 照相
    private static final int GETPHOTO = 102;    // 本地相簿
    /**
     * Submit thresholds: index 0 is the minimum photo count and index 1 is the minimum text
     * length, both counted after SFRegexes.delSpan cleaning.
     */
    private int[] arr = new int[2];
    private int status = 0;//提交按钮的状态 0==灰色 上传图片和输入文字必须全部满足  1==常规色
    /** 在 HC 里运行 (H、J 也打开本页, 它们的 Application 不是 SolviVoApplication, mApp 为空) */
    private boolean inHc;
    private GPSInfoProvider locator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.sitecheck);
        setLeft1("返回");
        setTitle("工地巡查");
        initListener();
        orderid = getIntent().getStringExtra("orderId");
        adapter = new GridAdapter(mContext);
        sitecheck_gv.setAdapter(adapter);
        sitecheck_gv.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉GRIDVIEW的SELECT虚线框


        // The HC-only AuthDBManager setup and the mApp location and user calls further down depend
        // on this flag, because mApp is empty in the other hosts.
        inHc = getApplication() instanceof SolviVoApplication;
        if (inHc) {
            new AuthDBManager(mContext);
        }
        RoleAuthInfo.RoleInfo role = RoleAuthInfoUtils.getRoleInfo("POLLING");
        // Defaults of 6 photos and 20 characters apply when the POLLING role is missing. If either
        // parse fails, both values are reset, so MinImageCount "3" with MinTextLength "abc" still
        // ends up as 6 and 20.
        arr[0] = 6;
        arr[1] = 20;
        if(role != null){
            try{
                arr[0] = Integer.valueOf(role.MinImageCount);
                arr[1] = Integer.valueOf(role.MinTextLength);
            }catch(Exception e){
                arr[0] = 6;
                arr[1] = 20;
            }
        }
        UtilsLog.d("haha",arr[0]+"fgthth");
        UtilsLog.d("haha",arr[1]+"大家赶快发几个了几个");
        // Failure text for the location label. The span colors the character at index 4, the
        // exclamation mark, red; the trailing space lets the span end at index 5.
        sp = new SpannableString("定位失败！ ");
        sp.setSpan(new ForegroundColorSpan(Color.RED), 4, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // The listener is set again between stop and start, so results from a running request are
        // delivered to this activity.
        // H、J 里用本程序的定位
        locator = inHc ? mApp.getLocation() : new GPSInfoProvider(getApplication());
        locator.stopLocation();
        locator.setLocationListener(SiteCheckActivity.this);
        locator.startLocation();

        // This progress dialog stays up until locationSuccess or locationError dismisses it.
        dialog = Utils.showProcessDialog(mContext, "正在定位...");
    }

    /**
     * 验证是否达到提交标准
     */
    private void checkBtnStatus(int textNum,int imagNum,TextView btn){
        // Example with thresholds 6 and 20: 25 characters and 5 uploaded photos keeps status 0.
        // Caching status means the background is only reset when the state actually flips.
        if(textNum >= arr[1] && imagNum >= arr[0]){
            if(status != 1) {
                status = 1;
                btn.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
            }
        }else{
            if(status != 0) {
                status = 0;
                btn.setBackgroundResource(R.drawable.btn_confirmcomoletion_normal);
            }
        }
    }


    private void initListener() {
        sitecheck_edit.addTextChangedListener(new TextWatcher() {
            private int MAX_LENGTH = 150;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // content is null until the first edit, which is why confirmReturn and the other
                // checkBtnStatus callers test it for empty.
                content = sitecheck_edit.getText().toString();
                // The counter shows the raw length, while the button check below uses the
                // delSpan-cleaned length. The two numbers can differ when delSpan removes
                // characters.
                sitecheck_inputNum.setText(content.length() + "/" + MAX_LENGTH);

                // The photo count comes from allPic, so photos still uploading do not count toward
                // the minimum.
                checkBtnStatus(StringUtils.isNullOrEmpty(content)?0:SFRegexes.delSpan(content).length(),allPic != null?allPic.size():0,tv_sumbit);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmReturn();
            }
        });

        tv_sumbit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order (network, then text length, then photo count), and the
                // first failure shows its toast and stops the submit.
                content = sitecheck_edit.getText().toString();
                if (!Utils.isNetConn(mContext)) {
                    Utils.toast(SiteCheckActivity.this, "网络异常，请检查网络！");
                    return;
                }

                if(SFRegexes.delSpan(content).length() < arr[1]){
                    Utils.toast(SiteCheckActivity.this, "内容不得少于"+arr[1]+"个字");
                    return;
                }

                if(allPic != null && allPic.size() < arr[0]){
                    Utils.toast(SiteCheckActivity.this, "图片不得少于"+arr[0]+"张");
                    return;
                }

                submit();

            }
        });
        sitecheck_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The nine-photo limit counts only displayed (already uploaded) photos in
                // photoAllList.
                if (photoAllList != null && photoAllList.size() < 9) {
                    tempFile = AlbumAndComera.getTempPath();
                    if (tempFile == null) {
                        Utils.toast(mContext, "sd卡不可用");
                        return;
                    }

                    startActivityForResult(IntentUtils.createShotIntent(tempFile),
                            TAKE_PICTURE);
                } else {
                    Utils.toast(mContext, "图片不得超过9张");
                }
            }
        });

        sitecheck_phote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoAllList != null && photoAllList.size() < 9) {
                    Intent in2 = new Intent(mContext,
                            com.solvivo.jc.activity.ShowPhotoActivity.class);
                    int count = photoAllList.size();
                    // Passes the number of free slots to the picker; with 4 photos shown it allows
                    // 5 more.
                    in2.putExtra("count", 9 - count);
                    startActivityForResult(in2, GETPHOTO);
                } else {
                    Utils.toast(mContext, "图片不得超过9张");
                }


            }
        });
        // The activity's onClick handles the location row by restarting location.
        ll_station.setOnClickListener(this);

    }

    /**
     * 提交
     */
    private void submit(){
        // Builds picurls from allPic before the parameters are assembled, so the request carries
        // the current comma-joined URL list.
        getpics(allPic);
        HashMap<String, String> paris = new HashMap<String, String>();

        // If no location result has arrived yet, longitude and latitude are still their default
        // 0.0.
        paris.put("PosX",String.valueOf(longitude));
        paris.put("PosY",String.valueOf(latitude));
        paris.put("FollowType","0");
        // H、J 里是本程序登录的用户
        paris.put("opusername", inHc ? mApp.getUserInfo()
                .getPassportUserName() : ((com.solvivo.jc.AgentApp) getApplication()).getUserInfo2().soufunname);
        paris.put("pics",picurls);
        paris.put("Postion", businessarea);
        // orderid comes from the "orderId" intent extra read in onCreate.
        paris.put("Orderid", orderid);
        paris.put("content", SFRegexes.delSpan(content));
        mHttpApi.post(paramFactory("v3.7", false, "ConstructionInspection", paris, true),new AjaxCallBack<String>(){
            // This dialog belongs to the request callback and hides the activity's locating dialog
            // inside it. onStart creates it and the result callbacks dismiss it.
            private Dialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = Utils.showProcessDialog(mContext, "正在提交...");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dialog.dismiss();
                Utils.toast(mContext, "网络连接失败，请检查网络设置后重试");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (t != null) {
                    try {
                        RequestResult bean = JsonUtils.getJson(t, RequestResult.class);
                        if (bean != null) {
                            if (!StringUtils.isNullOrEmpty(bean.issuccess)) {
                                // Only issuccess "1" closes the screen. Any other non-empty value
                                // shows the server's errormessage and leaves the form as it is.
                                if ("1".equals(bean.issuccess)) {

                                    dialog.dismiss();
                                    finish();

                                } else {
                                    Utils.toast(SiteCheckActivity.this, bean.errormessage);
                                    dialog.dismiss();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.toast(SiteCheckActivity.this, "网络异常！");
                    dialog.dismiss();
                }
            }

        },0);
    }

    /**
     * 放弃此次添加
     */
    private void confirmReturn(){
        SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
        // With no typed text and no displayed photos there is nothing to lose, so the screen
        // closes without asking.
        if (StringUtils.isNullOrEmpty(content) && photoAllList.size() <= 0) {

            finish();

        } else {


            builder.setTitle("提示").setMessage("是否放弃本次添加")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {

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
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.ll_station:
                // Shows a progress label until locationSuccess or locationError replaces it.
                // Stopping before re-registering the listener restarts the request for this
                // activity.
                site_station.setText("正在获取位置信息...");
                locator.stopLocation();
                locator.setLocationListener(SiteCheckActivity.this);
                locator.startLocation();
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TAKE_PICTURE) {// 如果是照相
            if (resultCode == Activity.RESULT_OK) {

                // The compressed copy is what gets uploaded, while uri still points at the
                // original tempFile, which the grid uses for Type 1 previews.
                String compressBitmap = AlbumAndComera.compressBitmap(tempFile);
                UtilsLog.e("message", compressBitmap);
                PictureImageInfo info = new PictureImageInfo();
                info.ImagePath = compressBitmap;
                info.Type = 1;
                info.uri = Uri.fromFile(tempFile);
                if (info != null) {
                    photoAllListdefault.add(info);
                }
                // The grid refresh below runs before the upload ends. The new photo only appears
                // once onPostExecute adds it to photoAllList.
                new UploadPicTask().execute();
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
            }

        }
        // Album results do not check resultCode; a cancelled pick is skipped only because it
        // returns no data.
        if (requestCode == GETPHOTO) {
            if (data == null) {
                return;
            }
            ArrayList<String> list = data
                    .getStringArrayListExtra("paths");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    String url = list.get(i);

                    PictureImageInfo info = new PictureImageInfo();
                    info.ImagePath = url;
                    // Type 2 marks an album path. The adapter decodes it into a thumbnail instead
                    // of loading it by URI.
                    info.Type = 2;
                    info.uri = Uri.parse(url);

                    photoAllListdefault.add(info);
                }

                new UploadPicTask().execute();
            }

        }

    }

    /**
     * 设置gridview
     */
    private void setGridView() {
        int size = photoAllList.size();
        int length = 100;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Sizes the grid as one row holding every photo. Example: 3 photos at density 2.0 give a
        // width of 3 × 104 × 2 = 624 px, 200 px columns and 3 columns.
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        sitecheck_gv.setLayoutParams(params); // 重点
        sitecheck_gv.setColumnWidth(itemWidth); // 重点
        sitecheck_gv.setHorizontalSpacing(5); // 间距
        sitecheck_gv.setStretchMode(GridView.NO_STRETCH);
        sitecheck_gv.setNumColumns(size); // 重点

    }

    private class GridAdapter extends BaseAdapter {

        class ViewHolder {
            private ImageView iv_sitephoto;
            private ImageView iv_sitephoto_delete;
        }

        private Context context;
        private LayoutInflater inflater;

        public GridAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);

        }

        public int getCount() {
            // Backed by photoAllList, so only successfully uploaded photos are shown.
            return photoAllList.size();
        }

        public Object getItem(int position) {
            return photoAllList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {

                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.nodeacceptance_item, null);
                holder.iv_sitephoto = (ImageView) convertView.findViewById(R.id.iv_sitephoto);
                holder.iv_sitephoto_delete = (ImageView) convertView.findViewById(R.id.iv_sitephoto_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            PictureImageInfo bean = photoAllList.get(position);
            // Type 1 (camera) loads the original file by URI and stretches it with FIT_XY; Type 2
            // (album) is decoded and cut to a 100 × 100 thumbnail.
            if (bean != null && bean.Type == 1) {

                holder.iv_sitephoto.setImageURI(bean.uri);
                holder.iv_sitephoto.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            if (bean.Type == 2) {

                holder.iv_sitephoto.setImageBitmap(ImageUtils.extractThumbnail(ImageUtils.fitSizeImg(bean.ImagePath), 100, 100));
            }
            holder.iv_sitephoto_delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    // Removing the same index from both lists depends on UploadPicTask appending
                    // to them in step. After the removal the button state and grid width are
                    // recomputed for the smaller count.
                    photoAllList.remove(position);
                    allPic.remove(position);
                    checkBtnStatus(StringUtils.isNullOrEmpty(content)?0:SFRegexes.delSpan(content).length(),allPic != null?allPic.size():0,tv_sumbit);
                    setGridView();
                    adapter.notifyDataSetChanged();

                }
            });
            return convertView;
        }

    }

    private class UploadPicTask extends AsyncTask<Void, Void, List<UploadSitePicture>> {
        /**
         * Created in the field initializer, which runs on the UI thread when onActivityResult
         * constructs the task, and shown in onPreExecute.
         */
        Dialog showDialog = Utils.showProcessDialog(mContext, "正在提交...");


        public UploadPicTask() {
        }

        protected void onPreExecute() {

            super.onPreExecute();
            showDialog.show();
        }

        @Override
        protected List<UploadSitePicture> doInBackground(Void... params) {

            String picurl;
            try {
                for (int i = 0; i < photoAllListdefault.size(); i++) {
                    PictureImageInfo bean = photoAllListdefault.get(i);
                    UtilsLog.i("----图片的路径--", bean.ImagePath);
                    // getSize returns whole kilobytes, so files over 500 KB go through the
                    // compressing upload and smaller ones are sent as they are.
                    long size = getSize(bean.ImagePath);
                    UtilsLog.i("----图片的大小--", size + "");
                    if (size > 500) {
                        picurl = AgentApi.uploadCompressImage(bean.ImagePath);
                    } else {
                        picurl = AgentApi.uploadFilen(bean.ImagePath);
                    }

                    if (!StringUtils.isNullOrEmpty(picurl)) {
                        // A result that starts with "http" counts as a successful upload. The
                        // photo is then appended to allPic, photoAllList and photolist at the same
                        // time.
                        if (("http").equals(picurl.substring(0, 4))) {
                            UploadSitePicture picbean = new UploadSitePicture();
                            picbean.picurl = picurl;
                            allPic.add(picbean);
                            photoAllList.add(bean);
                            photolist.add(picurl);

                        } else {
                            Utils.toast(SiteCheckActivity.this, "第" + (i + 1) + "张上传失败！");
                        }
                    } else {
                        Utils.toast(SiteCheckActivity.this, "添加图片失败，检查网络！");
                    }

                }
            } catch (Exception e) {

            }

            // Returns the shared allPic field itself, not only this batch, so onPostExecute
            // re-lays the grid for all uploaded photos.
            return allPic;
        }

        protected void onPostExecute(List<UploadSitePicture> result) {
            super.onPostExecute(result);
            // The dialog is only dismissed while the activity is still active.
            if (SiteCheckActivity.this != null && !SiteCheckActivity.this.isFinishing()) {
                showDialog.dismiss();
            }

            // Clearing the queue here means each pending photo is tried once per task, whether its
            // upload worked or not.
            photoAllListdefault.clear();
            if (result != null) {

                setGridView();
                adapter.notifyDataSetChanged();

                checkBtnStatus(StringUtils.isNullOrEmpty(content)?0:SFRegexes.delSpan(content).length(),allPic != null?allPic.size():0,tv_sumbit);
            } else {
                Utils.toast(SiteCheckActivity.this, "网络有问题，请重新上传！");
            }


        }
    }

    /**
     * Reverse-geocodes the stored coordinates in the background and, on the UI thread, fills the
     * location label, businessarea and newlocation from the parsed XML result.
     */
    class GetBusinesAsyncTask extends AsyncTask<Void, Void, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = Utils.showProcessDialog(mContext, "正在获取位置信息...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String isFromRTSUC = null;
            Map<String, String> parame = new HashMap<String, String>();
            parame.put("messagename", "geocoder");
            parame.put("output", "xml");
            parame.put("key", "YOUR_GEOCODER_KEY");

            // Puts the smaller value first: latitude 31.2 and longitude 121.5 give "31.2,121.5",
            // and swapped inputs would give the same string.
            if (latitude < longitude) {
                parame.put("location", latitude + "," + longitude);
            } else {
                parame.put("location", longitude + "," + latitude);
            }
            try {
                // A failed request leaves the result null, and onPostExecute then shows the red
                // failure text.
                isFromRTSUC = AgentApi.getString(parame);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return isFromRTSUC;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            if (string != null) {
                Geocoder bean = null;
                try {
                    bean = XmlParserManager.getBean(string, "result", Geocoder.class);
                    String location = null;

                    // An empty formatted_address is replaced by the failure text, and the equality
                    // check below then picks the red version of it for the label.
                    if (StringUtils.isNullOrEmpty(bean.formatted_address)) {
                        location = "定位失败！";

                    } else {
                        location = bean.formatted_address;
                    }

                    businessarea = bean.business;
                    if (location.equals("定位失败！")) {

                        site_station.setText(sp);
                        dialog.dismiss();
                    } else {


                        site_station.setText(location);
                        dialog.dismiss();
                    }
                    // Keeps the shown text URL-encoded in gb2312 in the public newlocation field.
                    newlocation = URLEncoder.encode(location.trim(), "gb2312");
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }

            } else {
                site_station.setText(sp);
                dialog.dismiss();
            }
        }
    }

    /**
     * Example: URLs a and b give "a,b," and the last character is cut to leave "a,b". An empty
     * list leaves picurls unchanged.
     */
    private void getpics(List<UploadSitePicture> allPic) {
        if (allPic.size() > 0) {
            picurls = "";
            for (UploadSitePicture bean : allPic) {
                picurls = picurls + bean.picurl + ",";
            }
            picurls = picurls.substring(0, picurls.length() - 1);
        }
    }

    /**
     * Integer division by 1024: 600,000 bytes gives 585 and 512,000 bytes gives 500, which is not
     * over the 500 threshold.
     */
    private long getSize(String path) {
        File f = new File(path);
        long size = f.length();

        return size / 1024;
    }

    @Override
    public void locationSuccess(LocationInfo locationInfo) {
        // Closes the locating dialog from onCreate. Later calls after a location-row tap dismiss
        // it again.
        dialog.dismiss();
        if (!StringUtils.isNullOrEmpty(locationInfo.getLocationDesc())) {
            site_station.setText(locationInfo.getLocationDesc());
        } else {
            site_station.setText(sp);
        }
        // The description is stored even when empty, because it is sent as the Postion parameter
        // on submit.
        businessarea = locationInfo.getLocationDesc();
        // These coordinates become PosX and PosY on submit.
        longitude = locationInfo.getLongitude();
        latitude = locationInfo.getLatitude();
    }

    @Override
    public void locationError() {
        // A failed fix leaves longitude and latitude at their earlier values, or at 0.0 if no fix
        // has succeeded yet.
        dialog.dismiss();
        site_station.setText(sp);
    }


}
